/*
 * Checks with one bit operation whether an int is a power of two.
 */
package com.belmevia.lib.android.friendcaller.util.math;

public class MathExtra {
	
	public static boolean isPowerOfTwo(int n) {
		// n & (n - 1) clears the lowest set bit, so zero means one bit was set (8 & 7 = 0);
		// Integer.MIN_VALUE also yields true.
		return n != 0 && ((n & (n - 1)) == 0);
	}

}
