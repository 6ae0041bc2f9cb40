package com.belmevia.android.lib.contactapi.apis;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.Contacts.Phones;

import com.belmevia.android.lib.contactapi.common.Address;
import com.belmevia.android.lib.contactapi.common.Contact;
import com.belmevia.android.lib.contactapi.common.ContactList;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;

import java.util.ArrayList;

/**
 * Contact access facade. One implementation is chosen once per process by the static block and is
 * always the one returned by instance().
 */
public abstract class ContactAPI {
	/**
	 * ProgressListener
	 *
	 */
	public static interface IProgressListener {
		/**
		 * sent before and while collecting contacts
		 * @param total_counts number of total items to be collected
		 * @param current_count number of items that have already been collected
		 */
		public void onProgress(int total_counts, int current_count);
		
		/**
		 * sent after all contacts have been collected
		 * 
		 */
		public void onFinish();
	}
	
	/**
	 * At most one listener. When it is null, progress and finish callbacks are skipped.
	 */
	private IProgressListener _progressListener;
	
	/**
	 * @return IProgressListener
	 */
	public IProgressListener getProgressListener() {
		return _progressListener;
	}
	
	/**
	 * sets IProgressListener
	 * @param listener
	 */
	public void setProgressListener(IProgressListener listener) {
		this._progressListener = listener;
	}
	
	private static ContactAPI __instance = null;
        /**
         * Shared projection for getContactOfPhonenumber in both implementations. Columns are read
         * back by name, so their order does not matter.
         */
        protected static final String[] __colmunsNameId = { Phones.DISPLAY_NAME, Phones._ID };
	static {
		// Build.VERSION.SDK is a string. Level 5 and up gets the ContactsContract implementation,
		// older levels the legacy Contacts one.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
	    	__instance = new ContactAPISdk5();
	    }
	    else {
	    	__instance = new ContactAPISdk3();
	    }
	}
	
	/**
	 * instance() delivers a ContactAPI depending on the API Versions
	 * @return an instance of class ContactAPI or one of its derivatives
	 */
	public static ContactAPI instance() {
		return __instance;
	}
	
	/**
	 * Cursor left by the last newContactList call. It is not closed there, so whoever takes it
	 * owns closing it.
	 */
	public abstract Cursor getCuror();
	public abstract void setCuror(Cursor cur);

	/**
	 * returns an Intent to display the Contacts in the local address book
	 */
	public abstract Intent getContactIntent();
	
	/**
	 * build a ContactList containing the contacts from the local address book
	 * @return a ContactList containing the local address book contacts
	 */
	public abstract ContactList newContactList(Context context);
	
	/**
	 * get the displayName from the local address book
	 * @param context
	 * @param id
	 * @return contact displayName
	 */
	public abstract String getDisplayName(Context context, String id);
	
	/**
	 * get all phone numbers from the local address book of the given contact
	 * @param context
	 * @param id
	 * @return a ArrayList containing the phone numbers
	 */
	public abstract ArrayList<Phone> getPhoneNumbers(Context context, String id);

	/**
	 * get the column name for queries phone numbers
	 * @return column name for queries phone numbers
	 */
	public abstract String getPhoneNumberColumnName();
	
	/**
	 * Get a Cursor to all phone numbers from the local address book of the given contact
	 * @param contactId contact ID as String
	 * @return a Cursor to the phone numbers
	 */
	public abstract Cursor getPhoneNumberCursor(Context context, String contactId);
	
	/**
	 * get all email addresses from the local address book of the given contact
	 * @param context
	 * @param id
	 * @return a ArrayList containing the email addresses
	 */
	public abstract ArrayList<Email> getEmailAddresses(Context context, String id);
	
	/**
	 * Column in the getEmailAddressCursor result that holds the address text.
	 */
	public abstract String getEmailColumnName();
	

	/**
	 * Get a Cursor to all email addresses from the local address book of the given contact
	 * @param contactId contact ID as String
	 * @return a Cursor to the email addresses
	 */
	public abstract Cursor getEmailAddressCursor(Context context, String contactId);
	
	
	/**
	 * returns all addresses from the local address book of the given contact
	 * @param context
	 * @param id
	 * @return a ArrayList containing the addresses
	 */
	public abstract ArrayList<Address> getContactAddresses(Context context, String id);
	
	/**
	 * get a contact from phone number.
	 * @param phone
	 * @return a contact or null 
	 */
	public abstract Contact getContactOfPhonenumber(Context context, String phone);
	
	/**
	 * 
	 * @return  version number of this API version 
	 */
	public abstract int getVersion();
	
}
