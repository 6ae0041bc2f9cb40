/*
 * Applies online status updates to the presence provider and the stored contacts. handleEvent
 * feeds the status map, keyed by user id, to the presence provider. If any user id is not yet a
 * stored friend, relation events and friends are refreshed through the service mediator. If the
 * provider reported a change, the contact content provider receives the provider's full status
 * data.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.PresenceEvent;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;

public class PresenceEventListener extends BaseEventListener {

	public PresenceEventListener(C2CallEventListener parent) {
		super(parent);
	}


	/**
	 * Synchronized together with the map accessors, so status updates on one listener are applied
	 * one at a time.
	 */
	@Override
	public synchronized void handleEvent(C2CallEvent event) {
		if(event.getEventType() != C2CallEventType.Presence)
		{
			assert(false);
		}
		else
		{
			final PresenceEvent pe = (PresenceEvent)event;						
			final Map<String, OnlineStatus> onlineStatusMap = pe.getOnlineStatusMap();
			
			Ln.d("fc_tmp", "--------- PresenceEventListener - size: %d", onlineStatusMap.size());
			
			final boolean updated = Providers.getPresenceProvider().update(onlineStatusMap);
			
			final boolean newFriends = containsNewFriends(onlineStatusMap);

			Ln.d("fc_tmp", "--------- PresenceEventListener - new friends: %b", newFriends);
			
			if(newFriends){
				FriendCallerServiceMediator.instance().refreshRelationEvents();
				FriendCallerServiceMediator.instance().refreshFriends();
			}

			if(updated)
				ContactContentProvider.updateStatus(FriendCallerApp.getAppContext(), Providers.getPresenceProvider().getData());
		}
	}
	
	/**
	 * Queries the friends content URI for each user id and stops at the first one not found. For
	 * ids a and b where only a is stored, it returns true after two lookups. A null map or any
	 * exception gives false.
	 */
	private boolean containsNewFriends(Map<String, OnlineStatus> onlineStatusMap) {
		boolean result = false;
		
		try {
			if(onlineStatusMap != null) {
				for(String curUserid : onlineStatusMap.keySet()){
					
					if(ContactContentProvider.exists(FriendCallerApp.getAppContext(), ContactContentProvider.CONTENT_URI_FRIENDS, curUserid) == false){
						result = true;
						break;
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return result;
	}


	public synchronized Map<String, OnlineStatus> getOnlineStatusMap() {
		return _onlineStatusMap;
	}

	public synchronized void setOnlineStatusMap(Map<String, OnlineStatus> onlineStatusMap) {
		this._onlineStatusMap = onlineStatusMap;
	}


	//======= private members ============================================
	
	private Map<String, OnlineStatus> _onlineStatusMap;



}
