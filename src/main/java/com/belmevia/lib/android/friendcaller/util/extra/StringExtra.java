package com.belmevia.lib.android.friendcaller.util.extra;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers. Every method takes null without throwing.
 */
public class StringExtra {
	private static final char[] __hexChars = "0123456789abcdef".toCharArray();
	private static final SecureRandom __random = new SecureRandom();
	
	/**
	 * The GSM 03.38 default alphabet and its extension table. A text made only of these fits the
	 * 7-bit SMS coding; any other character needs UCS-2.
	 */
	private static final String __gsmChars =
			"@\u00a3$\u00a5\u00e8\u00e9\u00f9\u00ec\u00f2\u00c7\n\u00d8\u00f8\r\u00c5\u00e5"
			+ "\u0394_\u03a6\u0393\u039b\u03a9\u03a0\u03a8\u03a3\u0398\u039e\u00c6\u00e6\u00df\u00c9"
			+ " !\"#\u00a4%&'()*+,-./0123456789:;<=>?"
			+ "\u00a1ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00d1\u00dc\u00a7"
			+ "\u00bfabcdefghijklmnopqrstuvwxyz\u00e4\u00f6\u00f1\u00fc\u00e0"
			+ "\f^{}\\[~]|\u20ac";
	
	/**
	 * Characters that may stand in a phone number as people write it.
	 */
	private static final String __fuzzyNumberChars = "+0123456789 -/().";
	
	public static boolean isNullOrEmpty(CharSequence s) {
		return s == null || s.length() == 0;
	}
	
	/**
	 * True if either one is null or empty.
	 */
	public static boolean isNullOrEmpty(CharSequence s1, CharSequence s2) {
		return isNullOrEmpty(s1) || isNullOrEmpty(s2);
	}
	
	/**
	 * "" for null, else the object's text.
	 */
	public static String toNiceString(Object o) {
		return o == null ? "" : o.toString();
	}
	
	public static boolean isEqual(String s1, String s2) {
		return s1 == null ? s2 == null : s1.equals(s2);
	}
	
	/**
	 * A number as the app stores it: an optional leading "+" and digits only, e.g. "+4930123".
	 */
	public static boolean isPhonenumber(String s) {
		if(isNullOrEmpty(s)) {
			return false;
		}
		int start = s.charAt(0) == '+' ? 1 : 0;
		if(start == s.length()) {
			return false;
		}
		for(int i = start; i < s.length(); ++i) {
			if(s.charAt(i) < '0' || s.charAt(i) > '9') {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A number as a person may type it, with blanks, dashes, slashes, dots or brackets, e.g.
	 * "+49 (30) 123-45". It must hold at least one digit.
	 */
	public static boolean isFuzzyPhonenumber(String s) {
		if(isNullOrEmpty(s)) {
			return false;
		}
		boolean hasDigit = false;
		for(int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			if(__fuzzyNumberChars.indexOf(c) < 0) {
				return false;
			}
			hasDigit |= c >= '0' && c <= '9';
		}
		return hasDigit;
	}
	
	/**
	 * The items with sep between them; null for a null array.
	 */
	public static String join(String[] items, String sep) {
		if(items == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < items.length; ++i) {
			if(i > 0) {
				sb.append(sep);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}
	
	/**
	 * The arguments without the null and empty ones, in their order.
	 */
	public static String[] toNonEmptyStringArray(String... items) {
		List<String> result = new ArrayList<String>();
		if(items != null) {
			for(String cur : items) {
				if(!isNullOrEmpty(cur)) {
					result.add(cur);
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}
	
	/**
	 * Lower-case hex, two characters a byte; null for null.
	 */
	public static String toHexString(byte[] data) {
		if(data == null) {
			return null;
		}
		char[] result = new char[data.length * 2];
		for(int i = 0; i < data.length; ++i) {
			result[2 * i] = __hexChars[(data[i] >> 4) & 0x0f];
			result[2 * i + 1] = __hexChars[data[i] & 0x0f];
		}
		return new String(result);
	}
	
	/**
	 * 128 random bits as 32 hex characters.
	 */
	public static String getRandom128() {
		byte[] bytes = new byte[16];
		__random.nextBytes(bytes);
		return toHexString(bytes);
	}
	
	public static String trimIfNecessary(String s) {
		return s == null ? null : s.trim();
	}
	
	/**
	 * Shortens a text to at most maxLength characters, the last three of them "...".
	 */
	public static String toEclipseString(String s, int maxLength) {
		if(s == null || s.length() <= maxLength) {
			return s;
		}
		if(maxLength <= 3) {
			return s.substring(0, Math.max(maxLength, 0));
		}
		return s.substring(0, maxLength - 3) + "...";
	}
	
	/**
	 * True if the text holds a character outside the GSM 7-bit alphabet, so that an SMS has to be
	 * sent as UCS-2.
	 */
	public static boolean isWideString(String s) {
		if(s == null) {
			return false;
		}
		for(int i = 0; i < s.length(); ++i) {
			if(__gsmChars.indexOf(s.charAt(i)) < 0) {
				return true;
			}
		}
		return false;
	}
}
