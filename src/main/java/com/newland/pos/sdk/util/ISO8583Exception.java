/*
 * Checked exception for ISO8583 message processing, optionally carrying a message.
 */
package com.newland.pos.sdk.util;

/**
 * ISO8583报文处理异常.
 */
public class ISO8583Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public ISO8583Exception() {
	}
	
	/**
	 * 构造方法.
	 * @param message 异常信息
	 */
	public ISO8583Exception(String message) {
		super(message);
	}

}
