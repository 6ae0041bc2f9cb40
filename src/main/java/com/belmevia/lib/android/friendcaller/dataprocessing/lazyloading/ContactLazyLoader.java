/*
 * Fills in extra fields of one local contact on demand by reading its native contact record
 * through the contact API. load requires a local contact and a native id taken from the contact's
 * own id, then runs one loader for each requested flag bit. Each loader fetches a list from the
 * API and copies only the first matching entry into the contact, so the contact given to the
 * constructor is changed in place.
 */
package com.belmevia.lib.android.friendcaller.dataprocessing.lazyloading;

import android.content.Context;

import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Address;
import com.belmevia.android.lib.contactapi.common.Email;
import com.belmevia.android.lib.contactapi.common.Phone;
import com.belmevia.android.lib.contactapi.common.PhoneType;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;

public class ContactLazyLoader implements ILazyLoader {
	public static final int FLAG_EMAIL 		= (1 << 1);
	public static final int FLAG_ADDRESS	= (1 << 2);
	public static final int FLAG_NUMBERS	= (1 << 3);
	/**
	 * (1 << 8) - 1 is 255, every bit from 0 to 7, so it includes all three flags above.
	 */
	public static final int FLAG_ALL		= (1 << 8) - 1;
	
	private Contact _contact;
	
	public ContactLazyLoader(Contact contact){
		_contact = contact;
	}
	
	@Override
	public void load(Context context, int flags) {
		if(_contact == null || !_contact.isLocal()){
			return;
		}
		String id = getNativeContactId(_contact);
		if(StringExtra.isNullOrEmpty(id)){
			return;
		}
		
		if((flags & FLAG_EMAIL) != 0 ){
			loadEMail(context, id, _contact);
		}
		if((flags & FLAG_ADDRESS) != 0 ){
			loadAddress(context, id, _contact);
		}
		if((flags & FLAG_NUMBERS) != 0 ){
			loadPhoneNumbers(context, id, _contact);
		}
	}

	private void loadPhoneNumbers(Context context, String id, Contact contact) {
		Ln.d("fc_tmp", "loadPhoneNumbers()");
		if(StringExtra.isNullOrEmpty(id)){
			return;
		}
		ArrayList<Phone> numbers = ContactAPI.instance().getPhoneNumbers(context, id);
		
		// An empty result leaves the existing phone fields untouched.
		if(numbers == null || numbers.isEmpty()){
			return;
		}
		
		// A type with no match comes back as "", so each setter gets an empty string rather than
		// null for a missing type.
		String home 	= getPhone(numbers, PhoneType.Home);
		String work 	= getPhone(numbers, PhoneType.Work);
		String mobile 	= getPhone(numbers, PhoneType.Mobile);
		String other 	= getPhone(numbers, PhoneType.Other);
		
		contact.setPhoneHome(home);
		contact.setPhoneWork(work);
		contact.setPhoneMobile(mobile);
		contact.setPhoneOther(other);
	}

	private void loadEMail(Context context, String id, Contact contact) {
		if(StringExtra.isNullOrEmpty(id)){
			return;
		}
		
		ArrayList<Email> emails = ContactAPI.instance().getEmailAddresses(context, id);
		// Unlike the other loaders, finding nothing here clears the e-mail by setting null.
		contact.setEmail(emails != null && !emails.isEmpty() ? emails.get(0).getAddress() : null);
	}


	public void loadAddress(Context context, String id, Contact contact) {
		if(StringExtra.isNullOrEmpty(id)){
			return;
		}
		ArrayList<Address> addresses = ContactAPI.instance().getContactAddresses(context, id);
		
		if(addresses == null || addresses.isEmpty()){
			return;
		}
		// Only the first address is used, converted to the app's own Address type.
		Address curAddress = addresses.get(0);
		com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address convertedAddress =
			new com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address(
						curAddress.getStreet(), curAddress.getPostalCode(), curAddress.getCity(), curAddress.getCountry()
					);
		
		contact.setAddress(convertedAddress);
	}

	public String getNativeContactId(Contact contact){
		String result = null;
		if(contact == null || StringExtra.isNullOrEmpty(contact.getId())){
			return result;
		}

		// The native id is the part before the first "%": "42%abc" gives "42", while "42" or "42%"
		// splits into one part, since split drops trailing empty strings, and so yields null.
		String[] parts = contact.getId().split("%");
		if(parts.length >= 2){
			result = parts[0];
		}
		return result;
	}
	
	public static String getPhone(ArrayList<Phone> numbers, PhoneType type){
		if(type != null){
			// Returns the number of the first phone whose type maps to the requested one; entries
			// without a type are skipped.
			for(Phone curPhone : numbers){
				if(curPhone.getType() == null){
					continue;
				}	
				PhoneType curType = PhoneType.create(curPhone.getType());
				if(curType == type){
					return curPhone.getNumber();
				}
			}
			return "";
		}
		return "";
	}

}
