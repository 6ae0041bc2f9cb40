/*
 * Holds one sender's unread-message state (event id, user id, unread count, text, time, name
 * fields and whether to play a sound), which the notifier turns into a per-user message
 * notification. getDisplayName falls back to the app's "unknown" label when no name can be built.
 */
package com.belmevia.app.android.friendcaller.services.notifier;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class MissedMessageNotification {
	public String eventid;
	public String userid;
	public int    missedEventCount;
	public String description;
	public long   timevalue;
	public String firstname;
	public String lastname;
	public String email;
	public boolean sound;
	
	public MissedMessageNotification() {	
	}
	
	public MissedMessageNotification(String eventid, String userid, int missedEventCount, String description, long timevalue,
			String firstname, String lastname, String email, boolean sound) {
		super();
		this.eventid = eventid;
		this.userid = userid;
		this.missedEventCount = missedEventCount;
		this.description = description;
		this.timevalue = timevalue;
		this.firstname = firstname;
		this.lastname = lastname;
		this.email = email;
		this.sound = sound;
	}
	
	/**
	 * Builds the name from first name, last name and email, and uses the CallHistoryLabelUnknown
	 * string when that result is null or empty. The label is read from the application-wide
	 * context, not from a caller's context.
	 */
	public String getDisplayName() {
		String result = ContactExtra.getDispalayName(firstname, lastname, email);
		if(StringExtra.isNullOrEmpty(result)) {
			result = FriendCallerApp.getAppContext().getString(R.string.CallHistoryLabelUnknown);
		}
		return result;
	}
}
