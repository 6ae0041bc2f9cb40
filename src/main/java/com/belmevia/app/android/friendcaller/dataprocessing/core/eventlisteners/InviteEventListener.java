/*
 * Reacts to an invite event by asking the service mediator to refresh the friend list. It then
 * extracts the comment from the event's API response and writes it to the SIP debug log.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.telnevex.logger.SipLogger;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InviteEvent;
import com.belmevia.lib.android.friendcaller.common.ApiResponseParser;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class InviteEventListener extends BaseEventListener{

	public InviteEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		// Null events and other event types skip all work and only reach an assert, which is
		// inactive unless assertions are enabled.
		if(event != null && event.getEventType() == C2CallEventType.Invite){
			final InviteEvent ie = (InviteEvent)event;
			FriendCallerServiceMediator.instance().refreshFriends();
			final String comment = getApiResponseComment(ie);
			
			SipLogger.debug(StringExtra.toNiceString(comment));
		}
		else
		{
			assert(false);
		}
	}

	
	/**
	 * Returns whatever comment ApiResponseParser extracts from the event's raw API response.
	 */
	public String getApiResponseComment(InviteEvent ie) {
		String comment = null;
		
		ApiResponseParser p = new ApiResponseParser(ie.getApiResponse());
		if(p != null)
			comment = p.getComment();
		
		return comment;
	}
}
