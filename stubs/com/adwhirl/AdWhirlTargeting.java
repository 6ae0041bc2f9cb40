/*
 * Stand-in for the AdWhirl SDK's AdWhirlTargeting: ad targeting that no ad network reads here.
 */
package com.adwhirl;

public class AdWhirlTargeting {

	public static enum Gender {
		MALE
	}

	public static void setAge(int age) {
	}

	public static void setGender(Gender gender) {
	}
}
