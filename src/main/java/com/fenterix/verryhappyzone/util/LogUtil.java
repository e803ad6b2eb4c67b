package com.fenterix.verryhappyzone.util;

import android.util.Log;

/**
 * Debug log, written only while Constants.LOG_DEBUG is on.
 */
public class LogUtil {
	private static final String TAG = "verryhappyzone";

	public static void d(String msg) {
		if (Constants.LOG_DEBUG) {
			Log.d(TAG, msg);
		}
	}
}
