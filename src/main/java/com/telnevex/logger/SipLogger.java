package com.telnevex.logger;

import android.util.Log;

/**
 * Log of the SIP and RTP stack. Debug lines are written only while debug logging is enabled,
 * errors always.
 */
public class SipLogger {
	private static final String TAG = "SipLogger";

	private static boolean __isDebugEnabled = false;

	public static void enableDebug(boolean enable) {
		__isDebugEnabled = enable;
	}

	public static void debug(String msg) {
		if (__isDebugEnabled)
			Log.d(TAG, msg);
	}

	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	public static void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
	}
}
