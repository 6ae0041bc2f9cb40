/*
 * Resolves contact picture URLs and display names, and fills ContactData from the local address
 * book. For pictures, a URL the item already holds is preferred. Otherwise the URL comes from a
 * user-image prefix plus the user id, or from the Facebook Graph picture endpoint for a Facebook
 * id. Lazy loading copies phone numbers, name and first email from ContactAPI into the given
 * ContactData in place. It also returns that same object for chaining.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.android.lib.contactapi.common.PhoneType;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.IPicturedItem;
import com.belmevia.lib.android.friendcaller.dataprocessing.lazyloading.ContactLazyLoader;

import java.util.ArrayList;

public class ContactExtra {
	public static String getPictureUrl(IPicturedItem contact, boolean largeImage){
		String url = null;
		if (contact != null) {
			
			String fbid = contact.getPictureId();
			// Without a picture id, null is returned even if the item holds its own picture URLs.
			if (!StringExtra.isNullOrEmpty( fbid )) {
				String contactUrl = null;
				if(largeImage){
					contactUrl = contact.getLargePictureUrl();
				}
				else{
					contactUrl = contact.getSmallPictureUrl();
				}
				// Falls back to the Graph picture endpoint only when the item has no URL for the
				// requested size; large adds the type=large query.
				if(StringExtra.isNullOrEmpty(contactUrl)){
					url = "http://graph.facebook.com/" + fbid + "/picture";
					if(largeImage){
						url += "?type=large";
					}
				}
				else{
					url = contactUrl;
				}
			}
		}
		return url;
	}
	
	public static String getFbPictureUrl(String fbid, boolean largeImage){
		String url = null;
		if (!StringExtra.isNullOrEmpty(fbid) ) {
			if (!StringExtra.isNullOrEmpty( fbid )) {
				url = "http://graph.facebook.com/" + fbid + "/picture";
				if(largeImage){
					url += "?type=large";
				}
			} 
		}
		return url;
	}
	
	public static String getPictureUrl(String id, boolean isFbId, boolean largeImage){
		String result = null;
		if(isFbId){
			result = "http://graph.facebook.com/" + id + "/picture";
			if(largeImage){
				result += "?type=large";
			}
		}
		else{
			// Non-Facebook ids use the app's own user-image naming in getUserPictureUrl.
			result = getUserPictureUrl(id, largeImage);
		}
		return result;
	}
	
	public static String getPictureUrl(ContactData data, boolean largeImage){
		String pictureUrl = null;
		if(data == null)
			return null;
		// A non-empty large image decides the branch for both sizes: getImage then picks by size.
		// Otherwise the user id is tried before the Facebook id.
		if(!StringExtra.isNullOrEmpty(data.imageLarge)){
			pictureUrl = data.getImage(largeImage);
		}
		else{
			pictureUrl = getPictureUrl(data.openId_fb, data.userid, largeImage);
		}
		return pictureUrl; 
	}
	
	private static String getPictureUrl(String openId_fb, String userid, boolean largeImage){
		// The user id wins when both ids are set; both empty gives null.
		if(!StringExtra.isNullOrEmpty(userid)){
			return getPictureUrl(userid, false, largeImage);
		}
		if(!StringExtra.isNullOrEmpty(openId_fb)){
			return getPictureUrl(openId_fb, true, largeImage);
		}
		return null;
	}
	
	public static String getUserPictureUrl(String userid, boolean largeImage){
		String result = null;
		if (StringExtra.isNullOrEmpty(userid)) {
			return null;
		}
		// Small pictures get the thumb- prefix, so user id 42 yields the UserImage prefix +
		// "thumb-42.jpg", while large yields prefix + "42.jpg".
		final String sizePrefix = largeImage ? "" : "thumb-";
		result = RichMessageType.UserImage.getPrefix() + sizePrefix + userid + ".jpg";
		return result;
	}
	
	public static boolean loadContactPictureInWebView(WebView view, Contact contact, boolean largeImage){
		boolean loaded = false;
		String url = null;
		if(view == null || contact == null)
			return false;
		
		url = getPictureUrl(contact, largeImage);
		// The view is only cleared, loaded and shown when a URL resolved; otherwise it is left as
		// it was and false is returned.
		if(!StringExtra.isNullOrEmpty(url)){
			view.clearView();
			view.loadUrl(url);
			view.setVisibility(View.VISIBLE);
			loaded = true;
		}
		return loaded;
	}
	
	public static String getDisplayName(String first, String last, String email, String id){
		String name = (StringExtra.toNiceString(first) + " " + 
		StringExtra.toNiceString(last)).trim();
				
		// An empty trimmed name falls back to the email, then to the id.
		if(name.length() <= 0){
			if(!StringExtra.isNullOrEmpty(email)){
				name = email;
			}
			else{
				name =  StringExtra.toNiceString(id);
			}
		}
		return name;
	}
	
	public static ContactData fromLocalContact(Context context, String id) {
		ContactData data = null;
		try {
			data = new ContactData();
			data.userid = id;
			data.userType = Contact.TYPE_LOCAL_CONTACT;
			// Fills the new record in place. Only an exception thrown outside lazyLoadContact's
			// own handler turns the result into null.
			lazyLoadContact(context, data);
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		return data;
	}
	
public static ContactData lazyLoadContact(Context context, ContactData contact) {
		
		if(contact == null || contact.userid == null)
			return contact;
		
		
		// Numbers load first and lazyLoadLocalNumbers does not catch, so a failure there skips the
		// name and email loads. Name and email each catch their own errors.
		try {
			lazyLoadLocalNumbers(context, contact);
			lazyLoadName(context, contact);
			lazyLoadEmail(context, contact);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return contact;
	}

public static ContactData lazyLoadName(Context context, ContactData contactData) {

	try {
		String name = ContactAPI.instance().getDisplayName(context, contactData.userid);
		contactData.name = name;
	} catch (Exception e) {
		e.printStackTrace();
	}
	return contactData;
}

public static ContactData lazyLoadEmail(Context context, ContactData contactData) {

	try {
		ArrayList<Email> emails = ContactAPI.instance().getEmailAddresses(context, contactData.userid);
		if (emails != null && emails.size() > 0) {
			// Only the first returned address is kept; no addresses leaves eMail unchanged.
			contactData.eMail = emails.get(0).getAddress();
		}
	} catch (Exception e) {
		e.printStackTrace();
	}

	return contactData;
}

	public static void lazyLoadLocalNumbers(Context context, ContactData contactData) {
		ArrayList<Phone> numbers = ContactAPI.instance().getPhoneNumbers(context, contactData.userid);
		if (numbers != null) {
			// One number per type is picked from the list by ContactLazyLoader.getPhone. A null
			// list leaves all four fields unchanged.
			contactData.phoneHome = ContactLazyLoader.getPhone(numbers, PhoneType.Home);
			contactData.phoneMobile = ContactLazyLoader.getPhone(numbers, PhoneType.Mobile);
			contactData.phoneWork = ContactLazyLoader.getPhone(numbers, PhoneType.Work);
			contactData.phoneOther = ContactLazyLoader.getPhone(numbers, PhoneType.Other);
		}
	}
	
	public static String getDispalayName(String firstname, String lastname, String email){
		String name = (StringExtra.toNiceString(firstname) + " " + 
				StringExtra.toNiceString(lastname)).trim();
				
		if(name.length() <= 0){
			// Unlike getDisplayName, there is no id fallback, so an empty name with a null email
			// returns null.
			name = email;
		}
		return name;
	}

	public static int getContactType(Context context, String userid) {
		ContactData contact = ContactContentProvider.getContactDataById(context, ContactContentProvider.CONTENT_URI_CONTACTS, userid);
		// -1 signals that no contact with this id exists in the content provider.
		return contact != null ? contact.userType : -1;
	}
	
	public static ContactData createNumberContact(String id){
		// Only the id is set; every other field keeps its ContactData default.
		ContactData data = new ContactData();
		data.userid = id;
		return data;
	}
}
