/*
 * Lets through rows whose user id is present in the shared RecentCache; the cache is consulted on
 * each row, while the user id column index is found once per instance.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.RecentCache;

public class FriendFilterRecent extends BaseFriendFilter {

	public FriendFilterRecent() {
		super(FriendFilterType.Recent);
	}
	
	private int _userId = -1;
	
	@Override
	public boolean letPass(Cursor cursor) {
		if(_userId < 0){
			_userId = cursor.getColumnIndex(BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));			
		}

		final String id = cursor.getString(_userId);
		return RecentCache.instance().contains(id);
	}
	

	@Override
	public String toString(Context context) {
		// Supplies a label, so this filter shows in the wrapper's description.
		return context.getString(R.string.filter_recent_tostring);
	}
}
