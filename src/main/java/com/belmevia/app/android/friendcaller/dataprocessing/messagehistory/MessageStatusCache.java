/*
 * Process-wide singleton map from message event id to a cached status code, read by the rich
 * message decorator when it checks for STATUS_ERROR.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.HashMap;

public class MessageStatusCache extends HashMap<String, Integer> {
	private static final long serialVersionUID = 2868284912778573595L;
	private static final MessageStatusCache __instance = new MessageStatusCache();
	public static MessageStatusCache instance(){ return __instance; }
	
	private MessageStatusCache() {
		
	}
	
	/**
	 * A null or empty id returns null without a lookup; an id that is not in the map also yields
	 * null.
	 */
	public Integer getCachedStatus(String id) {
		return !StringExtra.isNullOrEmpty(id) ? get(id) : null;
	}
}
