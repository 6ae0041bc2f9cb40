/*
 * Reads contacts through the ContactsContract provider and maps rows into the library's Contact,
 * Phone, Email, Address, IM and Organization objects. newContactList walks the aggregated contacts
 * table and reports progress through handleProgress to the listener inherited from ContactAPI,
 * finishing with onFinish. Phone and email lookups go through public cursor methods filtered by
 * CONTACT_ID. Notes, postal addresses, IM accounts and organization are read from the generic Data
 * table, filtered by contact id plus a MIME type. Most methods return null for a null context.
 */
package com.belmevia.android.lib.contactapi.apis;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;

import com.belmevia.android.lib.contactapi.common.Address;
import com.belmevia.android.lib.contactapi.common.Contact;
import com.belmevia.android.lib.contactapi.common.ContactList;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.IM;
import com.belmevia.android.lib.contactapi.common.Organization;
import com.belmevia.android.lib.contactapi.common.Phone;

import java.util.ArrayList;

public class ContactAPISdk5 extends ContactAPI {
	/**
	 * Cursor over the aggregated contacts opened by newContactList and exposed through
	 * getCuror/setCuror; each newContactList call overwrites it, and no method here closes it.
	 */
	private Cursor _cursor;

	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getCuror()
	 */
	public Cursor getCuror() {
		return _cursor;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#setCuror()
	 */
	public void setCuror(Cursor cur) {
		_cursor = cur;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getContactIntent()
	 */
	public Intent getContactIntent() {
		// ACTION_PICK on the contacts URI asks the system to let the user choose one aggregated
		// contact, whose URI is returned in the caller's activity result.
		return  new Intent(
				Intent.ACTION_PICK, 
				Contacts.CONTENT_URI);
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#newContactList(android.content.Context)
	 */
	public ContactList newContactList(Context context) {
		// Stays null when the context is null or the query yields no cursor; in both cases the
		// listener hears nothing.
		ContactList list = null;
		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			ContactList contacts = new ContactList();
			// All columns and no filter; each row is one aggregated contact, which may merge
			// entries from several accounts.
			_cursor = contentResolver.query(Contacts.CONTENT_URI, null, null, null, null);
			if(_cursor != null){
				int processedCount = 0;
				// Progress starts at (total, 0); with 2 rows the listener sees (2,0), (2,1), (2,2)
				// and then onFinish.
				handleProgress(_cursor.getCount(), processedCount);
				if (_cursor.getCount() > 0) {
					while (_cursor.moveToNext()) {
						try {
							Contact c = new Contact();
							// This _ID is the aggregated contact id, the value the CONTACT_ID
							// filters in the other methods expect.
							String id = _cursor.getString(_cursor.getColumnIndex(Contacts._ID));
							c.setId(id);
						
							String name= _cursor.getString(_cursor.getColumnIndex(Contacts.DISPLAY_NAME));
							c.setDisplayName(name);
						
							contacts.add(c);
						}catch(Exception e) {
							// A row that throws is logged and skipped, and the loop goes on.
							e.printStackTrace();
						}finally {
							// Counting in finally also advances progress for skipped rows, so the
							// last report equals the total.
							processedCount++;
							handleProgress(_cursor.getCount(), processedCount);
						}
					}	
				}
				// Sent even for an empty table, after the single (0, 0) report.
				if(getProgressListener() != null) {
					getProgressListener().onFinish();
				}
				// Assigned only after the loop, so a non-null result means the cursor was opened
				// and fully walked.
				list = contacts;
			}
		}		
		return list;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getDisplayName(android.content.Context, java.lang.String)
	 */
	public String getDisplayName(Context context, String id) { 
		String displayName = null;
		Cursor cursor = null;
		
		// Any exception, including one from a null context, is caught and gives null; a missing
		// row also leaves the name null.
		try{
			final ContentResolver contentResolver = context.getContentResolver();
			String where         = Contacts._ID +" = ?";
			cursor = contentResolver.query(Contacts.CONTENT_URI, null, where, new String[]{id}, null);
			
			if (cursor.moveToFirst()) {
				displayName   = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			}
			cursor.close();
		}catch(Exception e) {
			e.printStackTrace();
			displayName = null;
		}
		return displayName;
	}
	
	/**
	 * Forwards to the listener only when one is set, so loading works without a listener.
	 */
	public void handleProgress(int total, int current) {
		if(getProgressListener() != null) {
			getProgressListener().onProgress(total, current);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getPhoneNumbers(android.content.Context, java.lang.String)
	 */
	public ArrayList<Phone> getPhoneNumbers(Context context, String id) {
		
		if(context != null){
			
			ArrayList<Phone> phones = new ArrayList<Phone>();

			
			// Reuses the public cursor method, so this list and callers reading the cursor
			// directly see the same rows.
			Cursor pCur = getPhoneNumberCursor(context, id);	
						
			while (pCur.moveToNext()) 
			{
				// For the phone data kind DATA1 is the number and DATA2 its type; the integer type
				// code is read as text.
				Phone toAdd = new Phone(pCur.getString(pCur.getColumnIndex(CommonDataKinds.Phone.DATA1)),
						pCur.getString(pCur.getColumnIndex(CommonDataKinds.Phone.DATA2)));
				phones.add(toAdd);
			}
			pCur.close();
			return phones;
		}else{
			return null;
		}
	}
	
	/**
	 * Names the number column of the cursor from getPhoneNumberCursor, for callers that read that
	 * cursor directly.
	 */
	@Override
	public String getPhoneNumberColumnName(){return CommonDataKinds.Phone.DATA1;}
	
	public Cursor getPhoneNumberCursor(Context context, String contactId){
		
		Cursor pCur = null;
		
		if(context != null){

			final ContentResolver contentResolver = context.getContentResolver();
			String whereClause = null;
			String[] whereArgs = null;
			// A null contact id leaves the query unfiltered, covering the phone numbers of every
			// contact.
			if(contactId != null) {

			    	whereClause = CommonDataKinds.Phone.CONTACT_ID +" = ?";
			    	whereArgs = new String[]{contactId};
			}
			
			// This URI already limits Data rows to the phone MIME type, so only the contact filter
			// is needed.
			pCur = contentResolver.query(CommonDataKinds.Phone.CONTENT_URI, null, whereClause, whereArgs, null);
		}

		return pCur;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getEmailAddresses(android.content.Context, java.lang.String)
	 */
	public ArrayList<Email> getEmailAddresses(Context context, String id) {
		Cursor emailCur = null;

		if(context != null){
			ArrayList<Email> emails = new ArrayList<Email>(); 			
			
			emailCur = getEmailAddressCursor(context, id);
			while (emailCur.moveToNext()) 
			{
				// For the email data kind DATA1 is the address and DATA2 its type code, read as
				// text.
				final Email e = new Email(emailCur.getString(emailCur.getColumnIndex(CommonDataKinds.Email.DATA1)),
						emailCur.getString(emailCur.getColumnIndex(CommonDataKinds.Email.DATA2)));
				emails.add(e);
			}
			emailCur.close();
			return emails;
		}else{
			return null;
		}
	}
	
	/**
	 * Names the address column of the cursor from getEmailAddressCursor, for callers that read
	 * that cursor directly.
	 */
	@Override
	public String getEmailColumnName(){return CommonDataKinds.Email.DATA1;}

	public Cursor getEmailAddressCursor(Context context, String contactId){
		Cursor emailCur = null;
		if(context != null){

			final ContentResolver contentResolver = context.getContentResolver();
			String whereClause = null;
			String[] whereArgs = null;
			// A null contact id leaves the query unfiltered, covering the email rows of every
			// contact.
			if(contactId != null) {

			    	whereClause = CommonDataKinds.Email.CONTACT_ID +" = ?";
			    	whereArgs = new String[]{contactId};
			}
			
			emailCur = contentResolver.query(CommonDataKinds.Email.CONTENT_URI, null, whereClause, whereArgs, null);
		}

		return emailCur;
	}
	
	/**
	 * returns all notes from the local address book of the given contact
	 * @param context
	 * @param contactId
	 * @return a ArrayList containing the notes
	 */
	public ArrayList<String> getContactNotes(Context context, String contactId) {

		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			ArrayList<String> notes = new ArrayList<String>();
			
			// Binds the contact id and the note MIME type to the two placeholders in that order;
			// the same pattern selects the other Data kinds below.
			String[] whereParameters = new String[]{contactId, CommonDataKinds.Note.CONTENT_ITEM_TYPE};
			Cursor noteCur = contentResolver.query(Data.CONTENT_URI, 
				         null, 
				         ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", 
				         whereParameters, 
				         null);
			// Only the first note row is read and an empty note is skipped, so the list holds at
			// most one entry.
			if (noteCur.moveToFirst()) {
				String note = noteCur.getString(noteCur.getColumnIndex(CommonDataKinds.Note.NOTE));
				
				if(note.length() > 0){		    	
					notes.add(note);
				}
			}
			noteCur.close();
			return notes;
		}else{
			 return null;
		}
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getContactAddresses(android.content.Context, java.lang.String)
	 */
	public ArrayList<Address> getContactAddresses(Context context, String contactId) {

		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			ArrayList<Address> addrList = new ArrayList<Address>();			
			
			// The structured-postal MIME type restricts Data rows to postal addresses.
			String[] whereParameters = new String[]{contactId, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
			Cursor addrCur = contentResolver.query(Data.CONTENT_URI, 
				         null, 
				         ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", 
				         whereParameters, 
				         null);
			// Each postal row is split into its structured fields; a field with no value comes
			// back from getString as null and is passed to Address unchanged.
			while (addrCur.moveToNext()) {
				final String poBox = addrCur.getString(
				    		addrCur.getColumnIndex(CommonDataKinds.StructuredPostal.POBOX));
				final String street = addrCur.getString(
			    		addrCur.getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
				final String city = addrCur.getString(
			    		addrCur.getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
				final String region = addrCur.getString(
			    		addrCur.getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
				final String postcode = addrCur.getString(
			    		addrCur.getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
				final String country = addrCur.getString(
			    		addrCur.getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));
			    final String type = addrCur.getString(
					    		addrCur.getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));
			    Address a = new Address(poBox,street,city,region,postcode,country, type);
			    addrList.add(a);
			}
			addrCur.close();
			return addrList;
		}else{
			return null;
		}
	}
	
	/**
	 * returns all Instant Messenger Accounts from the local address book of the given contact
	 * @param context
	 * @param contactId
	 * @return a ArrayList containing the IM Accounts
	 */
	public ArrayList<IM> getIM(Context context, String contactId) {

		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			ArrayList<IM> imList = new ArrayList<IM>(); 
			
			// The IM MIME type restricts Data rows to instant-messenger accounts.
			String[] whereParameters = new String[]{contactId, CommonDataKinds.Im.CONTENT_ITEM_TYPE};
			Cursor imCur = contentResolver.query(Data.CONTENT_URI, 
				         null, 
				         ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", 
				         whereParameters, 
				         null);
			// Only the first row is read, so the list holds at most one account, and an account
			// with an empty handle is dropped.
			if (imCur.moveToFirst()) {
			    // For the IM kind DATA1 is the account handle and DATA2 its type code.
			    final String imName = imCur.getString(
			    		imCur.getColumnIndex(CommonDataKinds.Im.DATA1));
			    final String imType = imCur.getString(
			    		imCur.getColumnIndex(CommonDataKinds.Im.DATA2));
			    if (imName.length()>0) {
			    	IM im = new IM(imName, imType);
			    	imList.add(im);
				}
			}
			imCur.close();
			 return imList;
		}else{
			 return null;
		}
	}
	
	/**
	 * returns Organization name and title 
	 * @param context
	 * @param id
	 * @return Organization
	 */
	public Organization getContactOrg(Context context, String id) {
		
		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			// Returned even when no row matches, so a valid context yields an empty Organization
			// rather than null.
			Organization org = new Organization(); 
			// The organization MIME type restricts Data rows to company entries.
			String[] whereParameters = new String[]{id, CommonDataKinds.Organization.CONTENT_ITEM_TYPE};
			Cursor orgCur = contentResolver.query(Data.CONTENT_URI, 
				         null, 
				         ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", 
				         whereParameters, 
				         null);
			if (orgCur.moveToFirst()) {
			    // For the organization kind DATA1 is the company name.
			    final String orgName = orgCur.getString(
			    		orgCur.getColumnIndex(CommonDataKinds.Organization.DATA1));
			    final String title = orgCur.getString(
			    		orgCur.getColumnIndex(CommonDataKinds.Organization.TITLE));
			    // The title is copied only together with a non-empty company name.
			    if (orgName.length()>0) {
			    	org.setOrganization(orgName);
			    	org.setTitle(title);
				}
			}
			orgCur.close();
			return org;
		}else{
			return null;
		}		
	}
	
	@Override
	public Contact getContactOfPhonenumber(Context context, final String number){
		Contact contact = null;
		if(context != null){
			final ContentResolver contentResolver = context.getContentResolver();
			// PhoneLookup matches the number against stored numbers; encoding keeps characters
			// such as '+' or '/' inside the appended path segment.
			final Uri numberUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			// The projection from ContactAPI uses the legacy column names, whose values are the
			// same strings as PhoneLookup's display_name and _id, so getColumnIndexOrThrow below
			// finds both.
			Cursor contactLookupCursor =
				contentResolver.query(numberUri, __colmunsNameId, 
				                      null, null, null);
				    try {
				        // Only the first match is used; PhoneLookup._ID is the contact id, so the
				        // result fits the other lookups here.
				        if(contactLookupCursor.moveToNext()){
				        final String name = contactLookupCursor.getString(
				        	contactLookupCursor.getColumnIndexOrThrow(PhoneLookup.DISPLAY_NAME));
				        final String id = contactLookupCursor.getString(
				        	contactLookupCursor.getColumnIndexOrThrow(PhoneLookup._ID));
				            contact = new Contact();
				            contact.setId(id);
				            contact.setDisplayName(name);
						}
				    } 
				    finally {
				        // Closing in finally releases the cursor even when a column lookup throws.
				        contactLookupCursor.close();
				    }
		}
		return contact;
	}
	
	@Override
	public int getVersion() {
		// Matches the ECLAIR level (5) at which ContactAPI switches to this implementation.
		return 5;
	}

}
