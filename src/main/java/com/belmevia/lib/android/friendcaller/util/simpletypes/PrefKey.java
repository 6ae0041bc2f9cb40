/*
 * Builds per-user keys by plain concatenation, e.g. user id "u1" and key "theme" give "u1theme".
 */
package com.belmevia.lib.android.friendcaller.util.simpletypes;

public class PrefKey {
	private String _userId;
	
	public PrefKey(String userId){
		_userId = userId;
	}
	
	public String getPersonalizedKey(String key){
		return _userId + key;
	}
}
