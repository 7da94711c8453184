package com.newland.pos.sdk.util;

/**
 * JBIG图片格式转换工具
 */
public class JBigConvert {
	static {
		// Loads when the class is first used. A missing library throws UnsatisfiedLinkError.
		System.loadLibrary("jbigconvert");
	}
	/**
	 * JNI binds this by package, class and method name, so renaming breaks it.
	 */
	static native void convert(String input,String output);
	/**
	 * 转换图片格式
	 * @param input 输入文件路径（Jpeg文件路径）
	 * @param output 输出文件路径（Jbig格式文件路径）
	 */
    public static void convertToJBIG(String input,String output){
        convert(input,output);
    }
}
