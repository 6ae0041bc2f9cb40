/*
 * Keeps the open invitations and their notification in step with each update event. The invites
 * are indexed by id, and the notification then shows the resulting count or is cancelled when none
 * remain. The map is handed to the provider set through setProvider. Without a provider the event
 * is ignored and the notification stays unchanged.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.openinvites.OpenInvitesProvider;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.OpenInvitesUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class OpenInvitesEventListener extends BaseEventListener{

	public OpenInvitesEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if(event != null && event.getEventType() == C2CallEventType.OpenInvites){
			
			if(this._provider != null){

				final OpenInvitesUpdateEvent inviteEvent = (OpenInvitesUpdateEvent)event;
				
				final Collection<OpenInvite> curOpenInvites = inviteEvent.getOpenInvites();
				// Keyed by invite id, so duplicates collapse: three invites where two share an id
				// give a count of two.
				final Map<String,OpenInvite> openMap  = new HashMap<String, OpenInvite>();
				
				for(OpenInvite oi : curOpenInvites){
					openMap.put(oi.getId(), oi);
				}
				
				// An empty update cancels any invitation notification that is still showing.
				if(openMap.size() > 0){
					Notifier.instance().invitationNotification(FriendCallerApp.getAppContext(), openMap.size());
				}
				else{
					Notifier.instance().cancelInvitationNotification(FriendCallerApp.getAppContext());
				}
				
				this._provider.feed(openMap);
			
			}
		}
		else
		{
			assert(false);
		}
	}

	
	
	//===== Provider
	
	private OpenInvitesProvider _provider;

	public void setProvider(OpenInvitesProvider provider) {
		this._provider = provider;
	}


	public OpenInvitesProvider getProvider() {
		return _provider;
	}
	
}
