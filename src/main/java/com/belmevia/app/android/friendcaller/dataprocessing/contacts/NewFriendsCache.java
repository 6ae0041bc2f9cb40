/*
 * Holds one process-wide set of strings, created when the class loads; every caller of instance()
 * reads and changes that same set.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import java.util.HashSet;

public class NewFriendsCache extends HashSet<String> {
	private static final long serialVersionUID = -7045009077229510181L;
	private static NewFriendsCache __instance = new NewFriendsCache();
	
	public static NewFriendsCache instance(){
		return __instance;
	}
	

}
