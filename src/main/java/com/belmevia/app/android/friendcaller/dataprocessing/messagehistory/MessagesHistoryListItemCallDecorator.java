/*
 * Adds call-specific styling to a message history row on top of what
 * MessageHistoryListItemDecoratorBase does. After the base decoration, the row's header gets a
 * left icon chosen from whether the call was missed and from its direction. The button helpers
 * decide whether the video, call and message buttons are visible, based on the kind of contact.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

import android.view.View;
import android.widget.ImageButton;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.MissedEventHandler;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemCall;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ViewExtra;
import com.belmevia.lib.android.friendcaller.video.VideoManager;

public class MessagesHistoryListItemCallDecorator extends MessageHistoryListItemDecoratorBase {
	
	
	public MessagesHistoryListItemCallDecorator() {
		super();
	}

	public MessagesHistoryListItemCallDecorator(boolean showHeader, boolean showHFooter) {
		super(showHeader, showHFooter);
	}


	@Override
	public void decorate(MessagesHistoryListItemBase view, ResolvedEvent<Message> data) {
		// The base decoration runs before the null check, so it receives a null view or null data
		// unchanged. The cast below requires the row to be a MessagesHistoryListItemCall.
		super.decorate(view, data);
		if(view == null || data == null) {			
			return;
		}
		
		MessagesHistoryListItemCall typedView = (MessagesHistoryListItemCall) view;		
		decorateCallIcon(typedView, data);
	}
	
	
	private void decorateCallIcon(MessagesHistoryListItemCall typedView, ResolvedEvent<Message> data) {
		String id = data.contact.userid;
		// A call counts as missed when MissedEventHandler flags it for this user and timestamp, or
		// when its duration is zero. data.contact must be non-null here.
		boolean isMissed = MissedEventHandler.instance().isMissedCall(id, data.event.getTimestamp()) 
				|| data.event.getDuration() == 0;
		
		int icon = 0;;
		
		// Missed takes precedence over direction: a missed incoming call shows the missed icon,
		// and any event type other than CallIn that was not missed shows the outgoing icon.
		if(isMissed) {
			icon = R.drawable.view_call_histroy_icon_missedcall_src;
		}
		else if(data.event.getEventType() == MessageEventType.CallIn) {
			icon = R.drawable.view_call_histroy_icon_callin_online_src;
		}
		else {
			icon = R.drawable.view_call_histroy_icon_callout_online_src;
		}
				
		// Sets only the left drawable and clears the top, right and bottom ones.
		typedView.getHeader().setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
	}
	
	private void decorateButtons(MessagesHistoryListItemCall view, ResolvedEvent<Message> data) {
		ContactData contact = data.contact;		
		ImageButton video = view.getButtonVideo();
		ImageButton call 	= view.getButtonCall();
		ImageButton msg 	= view.getButtonMsg();
		
		// Without a contact, all three buttons are hidden.
		if(contact != null) {
			if(VideoManager.isVideoAvailable())
				video.setVisibility(View.VISIBLE);
			else
				video.setVisibility(View.GONE);
			call.setVisibility(View.VISIBLE);
			msg.setVisibility(View.VISIBLE);
			
			video.setVisibility(ViewExtra.getVisibility(isVideoButtonEnabled(contact)));
			call.setVisibility(ViewExtra.getVisibility(isCallButtonEnabled(contact)));
			msg.setVisibility(ViewExtra.getVisibility(isMsgEnabled(contact)));
			
			int callIconRef = getCallButtonIcon(contact.status);
			call.setImageResource(callIconRef);
		}
		else {
			video.setVisibility(View.GONE);
			call.setVisibility(View.GONE);
			msg.setVisibility(View.GONE);
		}

	}
		
	private int getCallButtonIcon(OnlineStatus status) {
		return R.drawable.std_btn_icon_call_src;
	}
	
	/**
	 * Messaging needs a user id that is not a phone number and a contact that is not the test
	 * call.
	 */
	private boolean isMsgEnabled(ContactData contact) {
		return !StringExtra.isPhonenumber(contact.userid) && !contact.isTestCall();
	}
	
	private boolean isCallButtonEnabled(ContactData contact) {
		return true;
	}
	
	/**
	 * Video needs a contact that is not an artificial user and whose id is not a phone number.
	 */
	private boolean isVideoButtonEnabled(ContactData contact) {
		return !contact.isArtificialUser() && !StringExtra.isPhonenumber(contact.userid);	
	}
}
