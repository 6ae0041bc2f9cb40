/*
 * Integer and floating helpers for powers of two and clamping values into a range.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

public class MathExtra {
	
	public static boolean isPowerOfTwo(int x){
	    // x & (x - 1) clears the lowest set bit, so it is zero only when x has a single set bit: 8
	    // gives true, 6 gives false.
	    return (x != 0) && ((x & (x - 1)) == 0);
	}
	
	
	public static long getNextPowerOfTwo(final long value){
	    long result = 1;
	    if(value < 2)
	    	return result;
	    // Doubles from 1 until value is reached: 5 gives 1, 2, 4, 8; an exact power such as 8
	    // stays 8.
	    while(result < value)
	    	result <<= 1;
	    return result;
	}
	
	
	public static int clamp(int r, int min, int max){
		int result = r;
		if(r < min)
			result = min;
		else if(r > max)
			result = max;
		return result;
	}
	
	
	public static float clamp(float r, float min, float max){
		float result = r;
		if(r < min)
			result = min;
		else if(r > max)
			result = max;
		return result;
	}
	
}
