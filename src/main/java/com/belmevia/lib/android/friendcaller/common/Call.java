/*
 * Call event that turns type strings into CallEventType and sorts newest first.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.database.Cursor;

import com.belmevia.lib.android.friendcaller.util.ITimed;
import com.belmevia.lib.androidlog.Ln;

public class Call extends Event<CallEventType> {

	@Override
	public CallEventType createEventType(String eventTypeString) {
		return CallEventType.create(eventTypeString);
	}

	
	public Call() {
		super();
	}
	
	public Call(Cursor cursor) {
		super(cursor);
		
		// This check runs only after super(cursor) has already used the cursor, so a null or
		// closed cursor is just logged here.
		if(cursor == null || cursor.isClosed()) {
			Ln.e("fc_error",  "* * * Error: Message(Cursor) - Cursor is alreay closed (or null)! - %s", new Object[] {cursor});
		}
	}
	
	public Call(String id, CallEventType callEventType, String from, long timestamp, long duration) {
		super(id, from, timestamp);
		setEventType(callEventType);
		setDuration(duration);
	}	
	
	@Override
	public int compareTo(ITimed another) {
		//Reverse order: the event with the latest timestamp sorts first
		final long r = this._timestamp - another.getTimestamp();
		// Example: this at 2000 and other at 1000 gives r = 1000 > 0, so the result is -1 and this
		// sorts first. Taking the sign avoids the overflow an int cast of a large long difference
		// could cause.
		return r == 0 ? 0 : r > 0 ? -1 : 1;
	}
}
