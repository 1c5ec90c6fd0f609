/*
 * Writes to android.util.Log under the tag icc. error logs the exception's message, or "null" when
 * it has none, along with its stack trace.
 */
package com.garvalor.icc.util;

import android.util.Log;

/**
 * 日志输出 (android.util.Log)
 */
public class L {

	private static final String TAG = "icc";

	public static void info(Object msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void error(Throwable e) {
		Log.e(TAG, String.valueOf(e.getMessage()), e);
	}
}
