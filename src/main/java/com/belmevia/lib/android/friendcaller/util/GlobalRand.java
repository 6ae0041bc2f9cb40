/*
 * Shares one java.util.Random across the app through static methods, so every value comes from the
 * same sequence.
 */
package com.belmevia.lib.android.friendcaller.util;

import java.util.Random;

/**
 * One random generator for the whole app.
 */
public class GlobalRand {
	private static final Random __random = new Random();
	
	public static int nextInt(int n) {
		return __random.nextInt(n);
	}
	
	public static long nextLong() {
		return __random.nextLong();
	}
	
	public static float nextFloat() {
		return __random.nextFloat();
	}
}
