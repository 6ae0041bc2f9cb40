/*
 * Reads the pre-Eclair android.provider.Contacts tables through the context's ContentResolver and
 * turns rows into the library's Contact, Phone, Email, Address, IM and Organization objects.
 * newContactList walks every person row and reports progress through handleProgress to the
 * listener inherited from ContactAPI, ending with onFinish. The per-contact lookups take the
 * person id as a string and bind it as a selection argument. getPhoneNumbers and getEmailAddresses
 * build on the public cursor methods, so callers can also read those cursors directly. Most
 * methods return null when the context is null.
 */
package com.belmevia.android.lib.contactapi.apis;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts;
import android.provider.Contacts.ContactMethods;
import android.provider.Contacts.Phones;

import com.belmevia.android.lib.contactapi.common.Address;
import com.belmevia.android.lib.contactapi.common.Contact;
import com.belmevia.android.lib.contactapi.common.ContactList;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.IM;
import com.belmevia.android.lib.contactapi.common.Organization;
import com.belmevia.android.lib.contactapi.common.Phone;

import java.util.ArrayList;

public class ContactAPISdk3 extends ContactAPI {
	/**
	 * Cursor over all person rows opened by newContactList and exposed through getCuror/setCuror;
	 * each newContactList call overwrites it, and no method here closes it.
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
		// ACTION_PICK on the people URI asks the system to let the user choose one contact, whose
		// URI is returned in the caller's activity result.
		return  new Intent(
				Intent.ACTION_PICK, 
				Contacts.People.CONTENT_URI);
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#newContactList(android.content.Context)
	 */
	public ContactList newContactList(Context context) {
		// Stays null, with no listener calls at all, when the context is null.
		ContactList contacts = null;
		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			contacts = new ContactList();

			// No projection, selection or sort order is given, so this reads all columns of all
			// people rows in the provider's default order.
			_cursor = contentResolver.query(Contacts.People.CONTENT_URI, null, null, null, null);
			int processedCount = 0;
			// Progress starts at (total, 0) before any row is read; with 3 rows the listener sees
			// (3,0), (3,1), (3,2), (3,3) and then onFinish.
			handleProgress(_cursor.getCount(), processedCount);
			if (_cursor.getCount() > 0) {
				
				while (_cursor.moveToNext()) {
					try {
						Contact c = new Contact();
						String id = _cursor.getString(_cursor.getColumnIndex(Contacts.People._ID));
						c.setId(id);
					
						String name = _cursor.getString(_cursor.getColumnIndex(Contacts.People.DISPLAY_NAME));
						c.setDisplayName(name);
					
						// a contact without this column is skipped
						_cursor.getString(_cursor.getColumnIndex(Contacts.People.PRIMARY_PHONE_ID));
				
						contacts.add(c);
					}catch(Exception e) {
						// A row that throws while being read is logged and left out of the list,
						// and the loop moves on to the next row.
						e.printStackTrace();
					}finally {
						// Counting in finally also advances progress for failed rows, so the last
						// report still equals the total.
						processedCount++;
						handleProgress(_cursor.getCount(), processedCount);
					}
				}
			}
			// onFinish is sent even for an empty table, right after the single (0, 0) report.
			if(getProgressListener() != null) {
				getProgressListener().onFinish();
			}
		}
		return contacts;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getDisplayName(android.content.Context, java.lang.String)
	 */
	public String getDisplayName(Context context, String id) {
		String displayName = null;
		Cursor cursor = null;
		
		// Any exception, including one from a null context, is caught and gives a null result; a
		// missing row also leaves the name null.
		try{
			final ContentResolver contentResolver = context.getContentResolver();
			String where         = Contacts.People._ID +" = ?";
			cursor = contentResolver.query(Contacts.People.CONTENT_URI, null, where, new String[]{id}, null);
			
			if (cursor.moveToFirst()) {
				displayName   = cursor.getString(cursor.getColumnIndex(Contacts.People.DISPLAY_NAME));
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
			// Reuses the public cursor method, so the same filter applies here as for callers that
			// read that cursor themselves.
			Cursor pCur = getPhoneNumberCursor(context, id);	
			while (pCur.moveToNext()) 
			{
				// TYPE is read with getString, so the numeric phone type code reaches Phone as
				// text.
				phones.add(new Phone(pCur.getString(pCur.getColumnIndex(Phones.NUMBER)), pCur.getString(pCur.getColumnIndex(Phones.TYPE))));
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
	public String getPhoneNumberColumnName(){return Phones.NUMBER;}
	
	public Cursor getPhoneNumberCursor(Context context, String id){
		
		Cursor pCur = null;
		
		if(context != null){

			final ContentResolver contentResolver = context.getContentResolver();
			String whereClause = null;
			String[] whereArgs = null;
			// With a null id no filter is applied, and the cursor covers the phone numbers of
			// every person.
			if(id != null) {

			    	whereClause = Phones.PERSON_ID+" = ?";
			    	whereArgs = new String[]{id};
			}
			
			pCur = contentResolver.query(Phones.CONTENT_URI, null, whereClause, whereArgs, null);
		}

		return pCur;
	}

	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getEmailAddresses(android.content.Context, java.lang.String)
	 */
	public ArrayList<Email> getEmailAddresses(Context context, String id) {


		ArrayList<Email> emails = new ArrayList<Email>();
		
		Cursor emailCur = getEmailAddressCursor(context, id);
		while (emailCur.moveToNext()) 
		{
		    // In the email contact-method rows, DATA holds the address itself.
		    String email = emailCur.getString(
		    		emailCur.getColumnIndex(ContactMethods.DATA));
		    Email e = new Email(email,"");
		    emails.add(e);
		    // Every row is added, always with an empty type.
		}
		emailCur.close();
		return emails;
	}
	
	@Override
	public String getEmailColumnName(){return ContactMethods.DATA;}

	public Cursor getEmailAddressCursor(Context context, String id){
		Cursor emailCur = null;
		if(context != null){
			final ContentResolver contentResolver = context.getContentResolver();
			String whereClause = null;
			String[] whereArgs = null;
			if(id != null) {

			    	whereClause = ContactMethods.PERSON_ID+" = ?";
			    	whereArgs = new String[]{id};
			}
			// CONTENT_EMAIL_URI already limits contact methods to email entries, so no KIND
			// condition is added.
			emailCur = contentResolver.query(ContactMethods.CONTENT_EMAIL_URI, 
				         null, 
				         whereClause, 
				         whereArgs, 
				         null);
		}

		return emailCur;
	}
	
	/* (non-Javadoc)
	 * @see com.belmevia.android.lib.contactapi.apis.ContactAPI#getContactAddresses(android.content.Context, java.lang.String)
	 */
	public ArrayList<Address> getContactAddresses(Context context, String id) {

		
		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			ArrayList<Address> addrList = new ArrayList<Address>(); 
			// Binds the person id and the postal kind, turned into text, to the two placeholders
			// in that order.
			String[] whereParameters = new String[]{id, String.valueOf(Contacts.KIND_POSTAL)};
			Cursor addrCur = contentResolver.query(ContactMethods.CONTENT_URI, 
				         null, 
				         ContactMethods.PERSON_ID+ " = ? AND " + ContactMethods.KIND + " = ?", 
				         whereParameters, 
				         null);
			// Each postal row becomes one Address made from the single free-form DATA string and
			// its TYPE code.
			while (addrCur.moveToNext()) {
			    String addr = addrCur.getString(
			    		addrCur.getColumnIndex(ContactMethods.DATA));
			    String type = addrCur.getString(
			    		addrCur.getColumnIndex(ContactMethods.TYPE));
			    Address a = new Address(addr, type);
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
	 * @param id
	 * @return a ArrayList containing the IM Accounts
	 */
	public ArrayList<IM> getIM(Context context, String id) {

		if(context != null) {
			final ContentResolver contentResolver = context.getContentResolver();
			ArrayList<IM> imList = new ArrayList<IM>(); 
			// Same person-and-kind filter as for addresses, with KIND_IM selecting
			// instant-messenger rows.
			String[] whereParameters = new String[]{id, String.valueOf(Contacts.KIND_IM)};
			Cursor imCur = contentResolver.query(ContactMethods.CONTENT_URI, 
				         null, 
				         ContactMethods.PERSON_ID+ " = ? AND " + ContactMethods.KIND + " = ?", 
				         whereParameters, 
				         null);
			// Only the first matching row is read, so the list holds at most one account, and an
			// account with an empty name is dropped.
			if (imCur.moveToFirst()) {
			    String imName = imCur.getString(
			    		imCur.getColumnIndex(ContactMethods.DATA));
			    String imType = imCur.getString(
			    		imCur.getColumnIndex(ContactMethods.TYPE));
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
			String[] whereParameters = new String[]{id};
			Cursor orgCur = contentResolver.query(Contacts.Organizations.CONTENT_URI, 
				         null, 
				         Contacts.Organizations.PERSON_ID+ " = ?", 
				         whereParameters, 
				         null);
			// Only the first organization row is used, and the title is copied only when the
			// company name is non-empty.
			if (orgCur.moveToFirst()) {
			    String orgName = orgCur.getString(
			    		orgCur.getColumnIndex(Contacts.Organizations.COMPANY));
			    String title = orgCur.getString(
			    		orgCur.getColumnIndex(Contacts.Organizations.TITLE));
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
			// The number is URI-encoded before being appended as a path segment, so characters
			// such as '+' or '/' stay part of the filter value.
			final Uri numberUri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));
			Cursor contactLookupCursor = contentResolver.query(numberUri, null, 
				            null, null, null);
				    try {
				        // Only the first match is used; PERSON_ID gives the owning person's id
				        // rather than the phone row's id, matching the ids the other lookups take.
				        if(contactLookupCursor.moveToNext()){
				        final String name = contactLookupCursor.getString(
				        	contactLookupCursor.getColumnIndexOrThrow(Phones.DISPLAY_NAME));
				        final String id = contactLookupCursor.getString(
					        contactLookupCursor.getColumnIndexOrThrow(Phones.PERSON_ID));
				            contact = new Contact();
				            contact.setId(id);
				            contact.setDisplayName(name);
						}
				    } 
				    finally {
				        // Closing in finally releases the cursor even when getColumnIndexOrThrow
				        // throws for a missing column.
				        contactLookupCursor.close();
				    }
		}
		return contact;
	}
	
	@Override
	public int getVersion() {
		// Lets callers tell this implementation apart from ContactAPISdk5, which reports 5.
		return 3;
	}

}
