/*
 * Time-range filter for messages grouped by day; it decides whether an item belongs in a group.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messages;

import com.belmevia.lib.android.friendcaller.GroupFilters.TimeGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.ITimed;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.androidlog.Ln;

public class MessagesGroupfilter extends TimeGroupFilter<Message>{

	public MessagesGroupfilter(long minTime, long maxTime) {		
		super(minTime, maxTime);		
	}
	
	@Override
	public boolean letPass(ITimed timedObject) {
		boolean letPass = true;
		
		
		// Every branch returns the base time-range check, so membership depends only on minTime
		// and maxTime. A Message whose user id is not a phone number also logs the current call
		// stack as an error before that check.
		if(timedObject != null && timedObject instanceof Message) {
			Message m = (Message)timedObject;
			String userId = m.getUserid();
			
			if(StringExtra.isPhonenumber(userId)) {
				letPass = super.letPass(timedObject);
			}
			else {
				Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());				
				letPass = super.letPass(timedObject);
			}
		}
		else {
			letPass = super.letPass(timedObject);
		}

		return letPass;
	}
}
