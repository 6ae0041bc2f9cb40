/*
 * Stand-in for the AdWhirl SDK's AdWhirlManager: there is no ad configuration to fetch or expire.
 */
package com.adwhirl;

public class AdWhirlManager {

	public static void setConfigExpireTimeout(long timeout) {
	}
}
