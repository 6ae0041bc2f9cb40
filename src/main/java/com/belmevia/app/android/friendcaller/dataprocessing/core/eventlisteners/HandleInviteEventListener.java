/*
 * Handles the answer to an open invite. For both Confirm and Reject it asks the service mediator
 * to refresh contacts and friends, then removes the invite by id from the open-invites provider
 * reached through the mediator's event listener.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.HandleInviteEvent;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class HandleInviteEventListener extends BaseEventListener {

	public HandleInviteEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if (event == null || event.getEventType() != C2CallEventType.HandleInvite)
			assert false;
		else {
			final HandleInviteEvent typedEvent = (HandleInviteEvent)event;
			// Actions other than Confirm and Reject match no case and leave everything unchanged.
			switch (typedEvent.getAction()) {
			case Confirm:
				confirm(typedEvent);
				break;
			case Reject:
				reject(typedEvent);
				break;
			}
		}
	}
	
	/**
	 * The refresh requests go out before the invite is taken off the open list; reject follows the
	 * same order.
	 */
	private void confirm(HandleInviteEvent event) {
		
		FriendCallerServiceMediator.instance().refreshContacts();
		FriendCallerServiceMediator.instance().refreshFriends();
		
		final OpenInvite invite = event.getInvite();

		FriendCallerServiceMediator.instance().getEventListener().getOpenInvitesProvider().removeItem(invite.getId());
	}
	
	private void reject(HandleInviteEvent event) {
		
		FriendCallerServiceMediator.instance().refreshContacts();
		FriendCallerServiceMediator.instance().refreshFriends();
		final OpenInvite invite = event.getInvite();

		FriendCallerServiceMediator.instance().getEventListener().getOpenInvitesProvider().removeItem(invite.getId());
	}

}
