/*
 * Event tagged Presence mapping keys to online status, built from a map passed by the caller.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;

import java.util.HashMap;
import java.util.Map;

public class PresenceEvent extends C2CallEvent {

	Map<String, OnlineStatus> _onlineStatusMap;
	
	
	public PresenceEvent(Map<String, OnlineStatus> onlineStatusMap){
		super(C2CallEventType.Presence);
		// Copies the entries into a new HashMap, so later changes to the caller's map don't reach
		// this event, and a null map throws NullPointerException here.
		_onlineStatusMap = new HashMap<String, OnlineStatus>(onlineStatusMap);
	}
	
	public Map<String, OnlineStatus> getOnlineStatusMap(){
		return _onlineStatusMap;
	}
	

}
