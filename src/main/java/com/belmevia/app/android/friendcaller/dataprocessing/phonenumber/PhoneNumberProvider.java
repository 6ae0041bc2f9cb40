/*
 * Gathers every phone number of a joined contact into one map keyed by the number string, then
 * passes that map to the base provider's feed. Friend-side numbers from getFirst are added first
 * and tagged Friend; contact-side numbers from getSecond follow, tagged Contact. Because put
 * replaces existing keys, a number present on both sides ends up tagged Contact. The TreeMap
 * orders entries by number string.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.phonenumber;

import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.ContactType;
import com.belmevia.lib.android.friendcaller.common.PhoneNumber;
import com.belmevia.lib.android.friendcaller.common.PhoneNumberType;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Map;
import java.util.TreeMap;

public class PhoneNumberProvider extends StringKeyItemsProvider<PhoneNumber> {

	public void feed(JoinedContact contact) {
		final Map<String, PhoneNumber> map = new TreeMap<String, PhoneNumber>();
		addFriendNumbers(contact, map);
		addContactNumbers(contact, map);
		feed(map);
	}
	
	private void addFriendNumbers(JoinedContact contact, Map<String, PhoneNumber> map) {
		if(map == null) {
			assert false;
			return;
		}

		final ContactData data = contact.getFirst();
		addNumbers(data, ContactType.Friend, map);

	}
	
	private void addContactNumbers(JoinedContact contact, Map<String, PhoneNumber> map) {
		if(map == null) {
			assert false;
			return;
		}
		
		final ContactData data = contact.getSecond();
		addNumbers(data, ContactType.Contact, map);
	}

	/**
	 * A null side adds nothing, and empty fields are skipped. Within one side, fields holding the
	 * same string collapse to the later type. For example, if phoneHome and phoneMobile are both
	 * "555", a single Mobile entry remains.
	 */
	private void addNumbers(ContactData data, ContactType ct, Map<String, PhoneNumber> map) {
		if(data == null)
			return;
		
		if(!StringExtra.isNullOrEmpty(data.phoneHome)) {
			map.put(data.phoneHome, new PhoneNumber(PhoneNumberType.Home, data.phoneHome, ct));
		}
		if(!StringExtra.isNullOrEmpty(data.phoneWork)) {
			map.put(data.phoneWork, new PhoneNumber(PhoneNumberType.Work, data.phoneWork, ct));
		}
		if(!StringExtra.isNullOrEmpty(data.phoneMobile)) {
			map.put(data.phoneMobile, new PhoneNumber(PhoneNumberType.Mobile, data.phoneMobile, ct));
		}
		if(!StringExtra.isNullOrEmpty(data.phoneOther)) {
			map.put(data.phoneOther, new PhoneNumber(PhoneNumberType.Other, data.phoneOther, ct));
		}

	}

}
