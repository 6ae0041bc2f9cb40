/*
 * Keeps only friends-cursor rows whose status, converted through OnlineStatus.create, reports
 * isOnline. Its label comes from a string resource.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseCursorFilter;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;

public class FilterOnline extends BaseCursorFilter {

	final private int _statusIdx;

	
	public FilterOnline(Cursor cur) {
		super(cur);
		// Resolves the alias "friends_status"; the column is declared INT1 and read here as an
		// int.
		_statusIdx = cur.getColumnIndex(
				BaseContactTable.Column.Status.getAlias(FriendTable.NAME));
	
		initFilterMap(cur);
	}

	@Override
	protected boolean letPass(Cursor cur) {
		
		int value = cur.getInt(_statusIdx);
		// The raw integer becomes an OnlineStatus, so the online test is decided by that class
		// rather than by a numeric comparison here.
		OnlineStatus status = OnlineStatus.create(value);
		
		return status.isOnline();
	}

	@Override
	public String toString(Context ctx) {
		return ctx.getString(R.string.filter_online_tostring);
	}

	
}
