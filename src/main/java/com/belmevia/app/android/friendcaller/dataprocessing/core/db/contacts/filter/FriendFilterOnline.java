/*
 * Lets through rows whose stored status value, converted to an OnlineStatus, reports online.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;

public class FriendFilterOnline extends BaseFriendFilter {

	public FriendFilterOnline() {
		super(FriendFilterType.Online);
	}
	
	private int _statusIdx = -1;

	@Override
	public boolean letPass(Cursor cursor) {
		// A null or closed cursor rejects the row before any column is read.
		if(cursor == null || cursor.isClosed())
		{
			return false;
		}
		
		if(_statusIdx < 0){
			_statusIdx = cursor.getColumnIndex(BaseContactTable.Column.Status.getAlias(FriendTable.NAME));
		}
				
		final int onlineStatusInt = cursor.getInt(_statusIdx);
		// The raw integer is turned into an OnlineStatus, which decides what counts as online; the
		// status column index is cached after the first row.
		final OnlineStatus onlineStatus = OnlineStatus.create(onlineStatusInt);
		
		return onlineStatus.isOnline();
	}
	
	@Override
	public String toString(Context context) {
		return context.getString(R.string.filter_online_tostring);
	}
}
