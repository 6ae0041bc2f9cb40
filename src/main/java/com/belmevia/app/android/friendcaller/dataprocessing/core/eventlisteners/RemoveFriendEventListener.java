/*
 * After a friend removal event, asks the service mediator to refresh the friend list only when the
 * event requests it, so a false flag means no further work. Null events or other event types only
 * reach an assert.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.RemoveFriendEvent;

public class RemoveFriendEventListener extends BaseEventListener {

	public RemoveFriendEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if(event != null && event.getEventType() == C2CallEventType.RemoveFriend){
			
			final RemoveFriendEvent rfe = (RemoveFriendEvent)event;
			
			if(rfe.getRefreshFriends())
				FriendCallerServiceMediator.instance().refreshFriends();
			
		}
		else
		{
			assert(false);
		}		
	}
	
}
