package com.newland.pos.sdk.emv;

/** An AID and a CA key as a terminal is given them, and a chip card for them (BER-TLV hex). */
public class EmvTestData {
	/** The usual AID tags: floor limit 50.00 (9F1B), and all four optional limits. */
	public static String aid(String aid) {
		return "9F06" + String.format("%02X", aid.length() / 2) + aid
				+ "9F09020020" + "DF1105D84000A800DF1205D84004F800DF13050010000000"
				+ "9F1B0400001388DF150400000000DF160199DF170120DF14039F3704DF180101DF010100"
				+ "9F7B06000000100000DF1906000000200000DF2006000000300000DF2106000000400000";
	}

	public static final String CUP_AID = aid("A000000333010101");

	/** DF05 as the ASCII digits of 20291231. */
	public static final String CAPK = "9F0605A000000333" + "9F220180" + "DF05083230323931323331" + "DF060101"
			+ "DF070101" + "DF0210C696034213D7D8546984579D1D0F0EA5" + "DF040103"
			+ "DF03140123456789ABCDEF0123456789ABCDEF01234567";
}
