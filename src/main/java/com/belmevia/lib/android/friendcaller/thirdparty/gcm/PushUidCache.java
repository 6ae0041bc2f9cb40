/*
 * Shares one String-to-String Cache, created with capacity 10, through instance(). The public
 * constructor still allows separate caches of any capacity.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.gcm;

import com.belmevia.lib.android.friendcaller.util.storage.Cache;

public class PushUidCache extends Cache<String, String> {
	private static final long serialVersionUID = -3324751270185931185L;
	private static final PushUidCache __instance = new PushUidCache(10);
	
	public static final PushUidCache instance(){
		return __instance;
	}

	
	public PushUidCache(int capacity) {
		super(capacity);
	}
	
	
}
