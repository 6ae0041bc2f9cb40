/*
 * Fetches the static CONTENT_URI of ContactsContract.Profile by reflection, and returns null when
 * that nested class or its field cannot be loaded.
 */
package com.belmevia.app.android.friendcaller.backward.contacts;

import android.net.Uri;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Field;

public class __ContactsContract extends BackwardCompatibleClass {
	private static Class __contactsContractClass = null;
	private static Class __profileClass = null;
	private static Field __Profile_CONTENT_URI = null;
	
	static{
		try {
			__contactsContractClass = Class.forName("android.provider.ContactsContract");
			// Both lookups share one try, so if the first one fails, the profile class stays null
			// too.
			__profileClass = Class.forName("android.provider.ContactsContract$Profile");
		} catch (Exception e) {
			Ln.e("fc_error", "* * * Class __profileClass not found");
		}
		if(__profileClass != null){
			__Profile_CONTENT_URI = initField(__profileClass, "CONTENT_URI");
		}
	}

	public static Uri Profile_CONTENT_URI() {
		Uri res = null;
		try {			
			// The null object argument reads the field as a static field.
			res = (Uri)getFieldValue(null, __Profile_CONTENT_URI);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return res;
		
	}

}
