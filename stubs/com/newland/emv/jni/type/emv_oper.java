/*
 * Stand-in for the terminal vendor's EMV kernel type: the callbacks that the kernel makes to the
 * application during a transaction. The real kernel is not available.
 */
package com.newland.emv.jni.type;

public interface emv_oper {
	int candidate_sel(candidate[] cs, int count, int times);

	int acctype_sel();

	int cert_confirm(byte certNoType, byte[] certNo, int certNoLen);

	int emv_ec_switch();

	int emv_get_bcdamt(byte type, byte[] nAmount, byte[] nCashBackAmount);

	int emv_get_pinentry(int type, byte[] pinData);

	int iss_ref(byte[] arg0, int arg1);

	int lcd_msg(String title, byte[] m, int mlen, int terminate_i, int wait_ms);

	int inc_tsc();

	int emv_icc_powerup(int[] irc);

	int emv_icc_rw(int slot, byte[] send_apdu, int apdu_len, byte[] rcv_apdu, int rcv_len);

	int emv_rf_powerdown(int irc);
}
