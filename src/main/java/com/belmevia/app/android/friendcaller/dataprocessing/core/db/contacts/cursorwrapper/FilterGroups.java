/*
 * Keeps only friends-cursor rows whose usertype equals the group type. Its toString gives the
 * filter a localized label.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.BaseCursorFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class FilterGroups extends BaseCursorFilter {

	final private int _userTypeIdx;

	
	public FilterGroups(Cursor cur) {
		super(cur);
		// The index comes from the alias "friends_usertype", so the cursor must be built with the
		// friends prefix.
		_userTypeIdx = cur.getColumnIndex(
				BaseContactTable.Column.UserType.getAlias(FriendTable.NAME));
	
		initFilterMap(cur);
	}

	@Override
	protected boolean letPass(Cursor cur) {
		
		// user type 2 marks a group
		return cur.getInt(_userTypeIdx) == Contact.TYPE_GROUP;
	}

	@Override
	public String toString(Context ctx) {
		// The label is read from the app's string resources, so it follows the device language.
		return ctx.getString(R.string.filter_groups_tostring);
	}

	
}
