package com.telnevex.util;

import com.belmevia.lib.androidlog.Ln;

/**
 * The SIP library's logger; writes through Ln, so it follows Ln's switch.
 */
public class LOG {
	public static void d(String tag, String msg) {
		Ln.d(tag, msg);
	}
}
