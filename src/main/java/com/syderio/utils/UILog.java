package com.syderio.utils;

import android.util.Log;

/**
 * Log output of the table engine.
 */
public class UILog {
	private static final String TAG = "UILog";

	public static void e(Throwable t) {
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
