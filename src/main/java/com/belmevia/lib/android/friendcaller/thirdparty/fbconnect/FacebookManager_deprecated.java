/*
 * Holds one eagerly created instance of an otherwise empty class, shared through instance().
 */
package com.belmevia.lib.android.friendcaller.thirdparty.fbconnect;

public class FacebookManager_deprecated {

	private static FacebookManager_deprecated __instance = new FacebookManager_deprecated();
	
	
	public static FacebookManager_deprecated instance(){
		return __instance;
	}
}
