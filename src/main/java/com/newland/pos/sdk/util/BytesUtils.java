/*
 * Converts between byte arrays and uppercase hex strings, reads packed BCD, compares array
 * prefixes and encodes text as GBK. The hex and BCD readers all go through bytesToHex(byte[],
 * int), which maps each byte through HEX, so bcdToString gives the same text as bytesToHex for
 * non-null input.
 */
package com.newland.pos.sdk.util;

import java.nio.charset.Charset;

/**
 * 字节数组工具类
 */
public class BytesUtils {
	/**
	 * Indexed by a nibble value from 0 to 15.
	 */
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转大写十六进制字符串
	 */
	public static String bytesToHex(byte[] bytes) {
		// A null array fails here on bytes.length; only bcdToString checks for null first.
		return bytesToHex(bytes, bytes.length);
	}

	/**
	 * 前len个字节转大写十六进制字符串
	 */
	public static String bytesToHex(byte[] bytes, int len) {
		// A len larger than the array throws ArrayIndexOutOfBoundsException inside the loop.
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append(byteToHex(bytes[i]));
		}
		return sb.toString();
	}

	/**
	 * 单个字节转两位十六进制字符串
	 */
	public static String byteToHex(byte b) {
		// The mask after the shift drops the sign bits: byte 0xA5 is -91, -91 >> 4 is -6, and -6 &
		// 0x0F is 10, giving "A5".
		return new String(new char[] { HEX[(b >> 4) & 0x0F], HEX[b & 0x0F] });
	}

	/**
	 * 十六进制字符串转字节数组，每两位一个字节，如"001234"转为00 12 34
	 */
	public static byte[] hexStringToBytes(String hex) {
		// Integer division drops an odd trailing character: "ABC" gives one byte, 0xAB.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4)
					| Character.digit(hex.charAt(2 * i + 1), 16));
		}
		return bytes;
	}

	/**
	 * 与hexStringToBytes相同
	 */
	public static byte[] hexToBytes(String hex) {
		return hexStringToBytes(hex);
	}

	/**
	 * 压缩BCD转数字字符串，如MAC的8字节转为16位；null返回null
	 */
	public static String bcdToString(byte[] bcd) {
		// Callers log tags that may be missing, so null passes through.
		if (bcd == null) {
			return null;
		}
		return bytesToHex(bcd);
	}

	/**
	 * 单字节BCD转整数，如0x75转为75
	 */
	public static int bcdToInt(byte bcd) {
		// For 0x75, the high nibble 7 times 10 plus the low nibble 5 gives 75.
		return ((bcd >> 4) & 0x0F) * 10 + (bcd & 0x0F);
	}

	/**
	 * 比较两个数组的前len个字节
	 * @return 任一为null或长度不足len时返回false
	 */
	public static boolean compareBytes(byte[] a, byte[] b, int len) {
		// With len 0, two non-null arrays pass the checks and compare equal.
		if (a == null || b == null || a.length < len || b.length < len) {
			return false;
		}
		for (int i = 0; i < len; i++) {
			if (a[i] != b[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 字符串按GBK编码转字节数组
	 */
	public static byte[] getBytes(String str) {
		return str.getBytes(Charset.forName("GBK"));
	}
}
