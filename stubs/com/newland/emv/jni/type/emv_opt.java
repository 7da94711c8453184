/*
 * Stand-in for the terminal vendor's EMV kernel type: the options of one kernel start. The real
 * kernel is not available.
 */
package com.newland.emv.jni.type;

public class emv_opt {
	public byte _seq_to;
	public byte _request_amt;
	public byte _trans_type;
	public byte _force_online_enable;
	public byte _online_result;
	public byte[] _auth_resp_code = new byte[2];
	public byte[] _field55 = new byte[128];
	public int _field55_len;
}
