package com.fenvatia.android.config;

import android.util.Log;

/**
 * Debug logging of the download and install parts.
 */
public class Debug {
	private final static String TAG = "fenvatia";

	public static void println(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, Throwable tr) {
		Log.e(tag, tr.toString(), tr);
	}
}
