package com.belmevia.lib.android.friendcaller.util;

import com.belmevia.lib.androidlog.Ln;

/**
 * The older logger of this library; writes through Ln, so it follows Ln's switch.
 */
public class LOG {
	public static void d(String tag, String msg) {
		Ln.d(tag, msg);
	}
	
	public static void w(String tag, String msg) {
		Ln.w(tag, msg);
	}
	
	public static void e(String tag, String msg) {
		Ln.e(tag, msg);
	}
}
