/*
 * Keeps only friends-cursor rows whose _id the shared RecentCache reports as contained. Its label
 * comes from a string resource.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseCursorFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.RecentCache;

public class FilterRecent extends BaseCursorFilter {

	private final int _userId;

	public FilterRecent(Cursor cur) {
		super(cur);
		// The field holds the column index of the alias "friends__id", not an id itself. It is set
		// before initFilterMap(cur) is called.
		_userId = cur.getColumnIndex(
				BaseContactTable.Column.UserId.getAlias(FriendTable.NAME));
		initFilterMap(cur);
	}

	@Override
	protected boolean letPass(Cursor cur) {
		
		String id = cur.getString(_userId);
		return RecentCache.instance().contains(id);
	}

	@Override
	public String toString(Context ctx) {
		return ctx.getString(R.string.filter_recent_tostring);
	}

	
}
