/*
 * Bit-mask helpers; isSet is true when flags and test share any bit, so 0b0101 with 0b0110 gives
 * true.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

public class Flags {

	public static boolean isSet(int flags, int test){
		return 0 != (flags & test);
	}
	
	public static int set(int flags, int test){
		return flags | test;
	}
	
	public static int unset(int flags, int test){
		return flags & ~test;
	}
}
