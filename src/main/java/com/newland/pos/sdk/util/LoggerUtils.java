/*
 * Thin wrappers that send debug, error and info messages to android.util.Log, all under the single
 * tag held in TAG.
 */
package com.newland.pos.sdk.util;

import android.util.Log;

/**
 * 日志工具类，所有日志使用同一个TAG输出
 */
public class LoggerUtils {
	private static final String TAG = "PosSdk";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
