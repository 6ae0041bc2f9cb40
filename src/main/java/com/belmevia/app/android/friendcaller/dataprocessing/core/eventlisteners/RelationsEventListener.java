/*
 * Stores the user ids of newly found relations and passes them on. For a NewRelationsEvent with a
 * non-null list, NewFriendsCache is emptied and refilled with exactly those ids before
 * NewRelationsHandler processes the same list. A null list leaves the cache as it was.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.NewFriendsCache;
import com.belmevia.app.android.friendcaller.util.NewRelationsHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.NewRelationsEvent;
import com.belmevia.lib.androidlog.Ln;

public class RelationsEventListener extends BaseEventListener {

	public RelationsEventListener(C2CallEventListener parent) {
		super(parent);
	}
	
	@Override
	public synchronized void handleEvent(C2CallEvent event) {
		if(event instanceof NewRelationsEvent) {
			final NewRelationsEvent type = (NewRelationsEvent)event;
			
			if(type.getRelations() != null)
			{
				Ln.d("fc_tmp", "NEW RELATIONS FOUND: %d", type.getRelations().size());
			
				NewFriendsCache.instance().clear();
				for(String cur : type.getRelations()){
					NewFriendsCache.instance().add(cur);
				}
				
				
				NewRelationsHandler.handleNewRelationsFound(type.getRelations());
			}			
		}
	}
}
