/*
 * Fills a call-history row with a title, a picture and a direction or missed icon from a resolved
 * call event. The title uses the raw userid for phone-number contacts, the display name otherwise,
 * and a localized unknown-user string when either is empty. For the icon, missed wins first, then
 * a contact known to be offline, then the online icon, which also covers contacts with no status.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.calls;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.MissedEventHandler;
import com.belmevia.app.android.friendcaller.views.callhistory.CallHistoryListItem;
import com.belmevia.app.android.friendcaller.views.core.IEventListItem;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.CallEventType;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;

public class CallHistoryListItemDecorator implements IDecorator<IEventListItem<Call>, ResolvedEvent<Call>> {

	@Override
	public void decorate(IEventListItem<Call> view, ResolvedEvent<Call> data) {
		// data.contact may be null for an unresolved contact. A failure in an earlier step aborts the
		// remaining steps, which is why the title is set first.
		if(view != null && data != null && data.event != null) {
			// The cast sits outside the try, so a view that is not a CallHistoryListItem throws
			// ClassCastException to the caller.
			CallHistoryListItem itemView = (CallHistoryListItem)view;
			try {
				this.decorateTitle(itemView, data); 
				this.decorateMissedIcon(itemView, data);
				this.decoratePicture(itemView, data);
				this.decorateCallIcon(itemView, data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void decorateCallIcon(CallHistoryListItem itemView,
			ResolvedEvent<Call> data) {
		String id = data.contact != null ? data.contact.userid : null;
		// Without a contact there is no userid to look up, so the call is treated as not missed.
		boolean isMissed = id != null && MissedEventHandler.instance().isMissedCall(id, data.event.getTimestamp());
		int icon = -1;
		if(isMissed) {
			icon = R.drawable.view_call_histroy_icon_missedcall_src;
		}
		else if(data.contact != null && data.contact.status != null && !data.contact.status.isOnline()) {
			if(data.event.getEventType() == CallEventType.In) {
				icon = R.drawable.view_call_histroy_icon_callin_offline_src;
			}
			else {
				icon = R.drawable.view_call_histroy_icon_callout_offline_src;				
			}
			
		}
		else {
			// Any event type other than In, not only Out, gets the outgoing icon.
			if(data.event.getEventType() == CallEventType.In) {
				icon = R.drawable.view_call_histroy_icon_callin_online_src;
			}
			else {
				icon = R.drawable.view_call_histroy_icon_callout_online_src;				
			}			
		}

		itemView.setCallIcon(icon);
	}

	private void decorateTitle(CallHistoryListItem view, ResolvedEvent<Call> data) {
		String userid;
		if(data.contact == null) {
			userid = null;
		}
		else if(data.contact.isPhoneNumberContact()) {
			userid = data.contact.userid;
		}
		else {
			userid = data.contact.getDisplayName();
		}
		// The timestamp and duration are passed through unchanged.
		view.setTitle(StringExtra.isNullOrEmpty(userid) ? view.getContext().getString(R.string.event_history_unknown_user) : userid, data.event.getTimestamp(), data.event.getDuration());
	}

	private void decorateMissedIcon(CallHistoryListItem view, ResolvedEvent<Call> data) {
	}

	private void decoratePicture(CallHistoryListItem view, ResolvedEvent<Call> data) {
		BitmapManager.instance().deleteListener(view);
		// The placeholder goes in before the request, so it stays when there is no contact or URL
		// and shows until a bitmap arrives.
		view.setDefaultPicture();
		if(data.contact != null) {
			String url = ContactExtra.getPictureUrl(data.contact, false);
			if(!StringExtra.isNullOrEmpty(url)) {
				BitmapManager.instance().getRemoteBitmap(url, view, data.contact);							
			}
		}
	}

}
