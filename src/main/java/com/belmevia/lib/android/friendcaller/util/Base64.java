package com.belmevia.lib.android.friendcaller.util;

/**
 * Base64 decoding, handed on to Android's android.util.Base64 (flags as there).
 */
public class Base64 {
	public static byte[] decode(byte[] input, int flags) {
		return android.util.Base64.decode(input, flags);
	}
}
