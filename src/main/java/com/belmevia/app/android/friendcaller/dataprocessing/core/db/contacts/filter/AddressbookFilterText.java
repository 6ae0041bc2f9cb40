/*
 * A text filter that matches against the phone contact display name column instead of the friend
 * sort name, and otherwise behaves like FriendFilterText.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.database.Cursor;
import android.provider.ContactsContract;

/**
 * Search in displayName
 */
public class AddressbookFilterText extends FriendFilterText {

	public AddressbookFilterText(String searchText) {
		super(searchText);
	}
	
	@Override
	protected int getSearchColumnIndex(Cursor cursor) {
		return cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
	}
}
