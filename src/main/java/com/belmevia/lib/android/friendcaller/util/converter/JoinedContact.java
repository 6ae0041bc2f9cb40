/*
 * Pairs up to two ContactData records for one person: the first comes from the friends content URI
 * and the second from the contacts URI. Identity-style getters such as id, user type, display name
 * and email prefer the first record and fall back to the second. Friend-only attributes such as
 * status, group, confirmation and test call read only the first. lazyLoad replaces each half with
 * freshly loaded data, and a half may become null when loading fails. clone copies both halves
 * through ContactData.clone and rebuilds the object with the two-argument constructor.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import android.content.Context;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class JoinedContact implements Cloneable{

	
	public JoinedContact() {
		super();
	}

	/**
	 * A half whose userid is null is dropped and its field stays null, so isFriend and isContact
	 * report false for it.
	 */
	public JoinedContact(ContactData first, ContactData second) {
		super();
		if (first != null && first.userid != null) {
			this._first = first;
		}
		if (second != null && second.userid != null) {
			this._second = second;
		}
	}

	/**
	 * If the friends lookup throws, the contacts lookup is skipped and both fields stay null; the
	 * exception is only printed, so callers can receive an empty object.
	 */
	public JoinedContact(Context context, String ownContentId, String contactId) {
		try {
			this._first = ContactContentProvider.getContactDataById(context, ContactContentProvider.CONTENT_URI_FRIENDS, ownContentId);
			this._second = ContactContentProvider.getContactDataById(context, ContactContentProvider.CONTENT_URI_CONTACTS, contactId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public JoinedContact clone(){
		JoinedContact ret = null;
		try{
			ContactData f = this._first != null ? this._first.clone() : null;
			ContactData s = this._second != null ? this._second.clone() : null;
			// Passing the copies through the two-argument constructor means a half with a null
			// userid is not carried into the clone.
			ret = new JoinedContact(f, s);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	//========================================================
	//
	// Attributes
	//
	//========================================================
	
	private ContactData _first;
	private ContactData _second;
	
	
	//========================================================
	//
	// Accessors/Mutators
	//
	//========================================================

	public ContactData getFirst(){
		return this._first;
	}
	public ContactData getSecond(){
		return this._second;
	}
	
	public void setFirst(ContactData data){
		this._first = data;
	}
	public void setSecond(ContactData data){
		this._second = data;
	}
	
	/**
	 * An empty first userid falls through to the second record; null is returned only when neither
	 * record has a non-empty userid.
	 */
	public String getId(){
		if(this._first != null && !StringExtra.isNullOrEmpty(this._first.userid)){
			return this._first.userid;
		}
		else if(this._second != null && !StringExtra.isNullOrEmpty(this._second.userid)){
			return this._second.userid;
		}
		return null;
	}
	
	public String getUserId(){
		return this._first != null ? this._first.userid : null;
	}
	
	public String getContactId(){
		return this._second != null ? this._second.userid : null;
	}
	
	/**
	 * Only checks that a first record is present; its contents are not inspected.
	 */
	public boolean isFriend(){
		return this._first != null ? true : false;
	}
	
	public boolean isContact(){
		return this._second != null ? true : false;
	}
	
	public boolean isConfirmedToUser() {
		return this._first != null ? this._first.confirmedToUser : false;
	}
	
	public boolean isGroup(){
		// user type 2 denotes a group
		if(this._first != null && this._first.userType == Contact.TYPE_GROUP){
			return true;
		}
		return false;
	}
	
	public OnlineStatus getStatus(){
		return this._first != null ? this._first.status : OnlineStatus.None;
	}
	
	/**
	 * The first record wins even if its userType is unset; TYPE_NONE is returned only when both
	 * halves are null.
	 */
	public int getUserType(){
		return 
			this._first != null ? this._first.userType : 
				 this._second != null ? this._second.userType :
					 Contact.TYPE_NONE;			
	}
	
	public boolean isTestCall(){
		return 
				this._first != null ? this._first.isTestCall() : false;
	}

	public boolean isArtificialUser(){
		return 
				this._first != null ? this._first.isArtificialUser() : false;
	}
	
	public String getGroupOwner(){
		return 
			this._first != null ? this._first.groupOwner : null;
	}
	
	/**
	 * The fallback depends on presence, not content: a present first record with no name or email
	 * yields that empty result without consulting the second.
	 */
	public String getDisplayName(){
		if(this._first != null){
			return getDisplayName(this._first);
		}
		if(this._second != null){
			return getDisplayName(this._second);
		}
		Ln.e("fc_error", "* * * Warning: JoinedContact is not correctly initialized!");
		return null;
	}
	
	public boolean hasPhoneNumbers(){
		// True when either half reports phone numbers.
		boolean first = (this._first != null && this._first.hasPhoneNumbers());
		boolean second = (this._second != null && this._second.hasPhoneNumbers());

		return
			first || second;
	}
	
	public boolean isLocal() {
		return		
			this._first != null && this._first.isLocal;
	}
	
	//========================================================
	//
	// Internals
	//
	//========================================================
	
	public String getDisplayName(ContactData cnt){
		if(cnt == null){
			return null;
		}
		
		// Joins first name and last name with one space. trim then removes leading or trailing
		// spaces, such as the separator when one part adds nothing.
		String ret = new StringBuilder()
							.append(StringExtra.toNiceString(cnt.firstname))
							.append(" ")
							.append(StringExtra.toNiceString(cnt.name))
							.toString()
							.trim();
		
		// A blank name falls back to the email, which may itself be null.
		if(StringExtra.isNullOrEmpty(ret)){
			ret = cnt.eMail;
		}
		return ret;
	}
	
	private ContactData lazyLoadData(
			final Context context, 
			final Uri providerUri,
			final ContactData data) {
		// Null input or any exception thrown while loading gives null, which lazyLoad then stores
		// in place of the old record.
		if(data != null){
			try{
				// user type 6 denotes a local contact
				if(data.userType == Contact.TYPE_LOCAL_CONTACT){
					return lazyLoadLocalData(context, data);
				}
				else {
					return lazyLoadFriendCallerData(context, providerUri, data);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
		
	}
	
	private ContactData lazyLoadLocalData(Context context, ContactData data){
		// Local contacts are filled in place and the same instance is returned.
		ContactExtra.lazyLoadContact(context, data);
		return data;
	}
	
	private ContactData lazyLoadFriendCallerData(Context context, Uri providerUri, ContactData data){
		// Looks the record up again by its userid under the given provider URI. Null is returned
		// when no record is found, and that null is only logged at debug level.
		ContactData result  = ContactContentProvider.getContactDataById(
				context, providerUri,
				data.userid);
		
		if (result == null) {
			Ln.d("fc_tmp", "LAZY: Data is null!");
		}

		return result;
	}

	
	public String getEmail(){
		return 
			this._first != null ? this._first.eMail : 
				this._second != null ? this._second.eMail : 
					null; 
	}
	//========================================================
	//
	// Operations
	//
	//========================================================

	public void lazyLoad(final Context context){
		// Each assignment overwrites the field, so a failed reload clears the half that was there
		// before.
		this._first = lazyLoadData(context, ContactContentProvider.CONTENT_URI_FRIENDS, this._first);
		this._second = lazyLoadData(context, ContactContentProvider.CONTENT_URI_CONTACTS, this._second);
	}	
}
