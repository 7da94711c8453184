/*
 * Stand-in for the terminal vendor's EMV kernel type: one application in the candidate list.
 * The real kernel is not available.
 */
package com.newland.emv.jni.type;

public class candidate {
	public byte[] _aid = new byte[16];
	public byte _aid_len;
	public byte _enable;
	public byte[] _preferred_name = new byte[16];
	public byte _preferred_name_len;
}
