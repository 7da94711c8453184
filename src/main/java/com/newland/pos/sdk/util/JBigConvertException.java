/*
 * Unchecked exception carrying a message about converting Jpeg images to Jbig.
 */
package com.newland.pos.sdk.util;

/**
 * Jpeg转换Jbig异常.
 */
public class JBigConvertException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * 构造方法.
	 * @param message 异常信息
	 */
	public JBigConvertException(String message) {
		super(message);
	}

}
