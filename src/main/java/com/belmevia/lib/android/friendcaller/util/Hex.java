package com.belmevia.lib.android.friendcaller.util;

/**
 * Hex text to bytes.
 */
public class Hex {
	
	/**
	 * Two hex digits a byte, either case. An odd length or a character that is no hex digit
	 * throws IllegalArgumentException.
	 */
	public static byte[] decodeHex(char[] data) {
		if(data.length % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits");
		}
		byte[] result = new byte[data.length / 2];
		for(int i = 0; i < result.length; ++i) {
			result[i] = (byte) ((digit(data[2 * i]) << 4) | digit(data[2 * i + 1]));
		}
		return result;
	}
	
	private static int digit(char c) {
		int d = Character.digit(c, 16);
		if(d < 0) {
			throw new IllegalArgumentException("No hex digit: " + c);
		}
		return d;
	}
}
