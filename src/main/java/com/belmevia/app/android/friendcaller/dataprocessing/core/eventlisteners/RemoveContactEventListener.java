/*
 * After a contact removal event, refreshes the contact list through the service mediator, but only
 * when the event's refresh flag is set. Null or mismatched events only reach an assert, which is
 * inactive unless assertions are enabled.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.RemoveContactEvent;

public class RemoveContactEventListener  extends BaseEventListener{

	public RemoveContactEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if(event != null && event.getEventType() == C2CallEventType.RemoveContact){
			
			final RemoveContactEvent ince = (RemoveContactEvent)event;
			
			if(ince.doRefresh())
				FriendCallerServiceMediator.instance().refreshContacts();
		}
		else
		{
			assert(false);
		}		
	}
}
