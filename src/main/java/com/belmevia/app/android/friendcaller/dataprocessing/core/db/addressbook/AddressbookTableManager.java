/*
 * Keeps one shared instance whose getCursor reads the device's Android contacts provider. It
 * returns only contacts with a phone number, sorted by display name using localized collation.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.addressbook;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.Observable;

public class AddressbookTableManager extends Observable {

	/******************************************************
	 * Static.
	 ******************************************************/
	private static final AddressbookTableManager __instance = new AddressbookTableManager();
	
	/**
	 * Get singleton instance
	 */
	public static AddressbookTableManager instance() {
		return __instance;
	}
	
	
	/******************************************************
	 * Ctors.
	 ******************************************************/
	
	private AddressbookTableManager() {
		super();
	}

	
	/******************************************************
	 * Public methods.
	 ******************************************************/
	public Cursor getCursor(Context context) {
		Cursor ret = null;

		try {
			ContentResolver cr = context.getContentResolver();
			String selectionClause = ContactsContract.Contacts.HAS_PHONE_NUMBER + "<>'0'";
			
			ret = cr.query(ContactsContract.Contacts.CONTENT_URI, null,  selectionClause, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		
		return ret;
	}
	
}
