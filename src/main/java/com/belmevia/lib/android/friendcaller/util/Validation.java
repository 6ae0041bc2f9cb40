/*
 * Returns false at the first null argument, true otherwise; with assertions enabled a null throws
 * AssertionError.
 */
package com.belmevia.lib.android.friendcaller.util;

public class Validation {

	public static boolean validateNotNull(Object...objects){
		boolean result = true;
		for(Object cur : objects){
			if(cur != null){
				result = true;
			}
			else {
				result = false;
				assert false;
				break;
			}
		}
		return result;
	}
}
