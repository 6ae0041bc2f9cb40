/*
 * Extends a string-keyed contact store with two synchronized operations: removing every contact of
 * one kind and finding the contact that owns a phone number. Both operations work on the map
 * returned by getItems and do nothing when that map is null.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.PhoneNumberType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.SortedMap;

public class ContactProvider extends StringKeyItemsProvider<Contact>{

	public enum ContactType { Contact, Friend};
	
	public synchronized void clearContacts(ContactType type){
		// Keys are collected first and removed after the scan, so the map is not changed while its
		// entry iterator is in use.
		List<String> remove = new ArrayList<String>();
		Map<String, Contact> map = getItems();
		if (map != null){
			Iterator<Entry<String, Contact>> it = map.entrySet().iterator();
			while (it.hasNext()){
				Entry<String, Contact> curEntry = it.next();
				// The Contact type tests isContact; the only other type, Friend, tests isFriend.
				if (type == ContactType.Contact 
						? curEntry.getValue().isContact() : curEntry.getValue().isFriend())
				{
					remove.add(curEntry.getKey());
				}
			}
			
			Iterator<String> removeIt = remove.iterator();
			while (removeIt.hasNext()){
				map.remove(removeIt.next());
			}			
		}

	}
	
	public synchronized Contact getContactByNumber(String number){
		SortedMap<String, Contact> contacts = getItems();
		if (contacts != null){
			Iterator<Contact> it = contacts.values().iterator();
			while (it.hasNext()){
				Contact curContact = it.next();
				if (curContact == null)
					continue;
				// Returns the first contact, in the sorted map's key order, whose whichNumber
				// result is not None; it returns null when no contact matches.
				PhoneNumberType pnt = curContact.whichNumber(number);
				if (pnt != PhoneNumberType.None){
					return curContact;
				}
			}
		}
		
		return null;
	}
	
}
