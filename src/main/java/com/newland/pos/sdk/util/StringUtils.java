package com.newland.pos.sdk.util;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * 判断字符串是否为空
	 * @param str
	 * @return null或""时返回true
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 与isEmpty规则相同
	 */
	public static boolean isNullOrEmpty(String str) {
		return isEmpty(str);
	}

	/**
	 * 判断字符串是否全为数字
	 * @param str
	 * @return 非空且只含0-9时返回true
	 */
	public static boolean isDigital(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) < '0' || str.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
}
