/*
 * Reads the name and type of an android.accounts.Account through reflection, so callers can pass
 * accounts around as plain Objects. The class and both Field handles are resolved once, in the
 * static block.
 */
package com.belmevia.app.android.friendcaller.backward.accounts;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;
import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Field;

public class __Account extends BackwardCompatibleClass {
	private static Class __accountClass = null;
	private static Field __name = null;
	private static Field __type = null;
	
	static{
		try {
			__accountClass = Class.forName("android.accounts.Account");
		} catch (Exception e) {
			Ln.e("fc_error", "* * * Class AccountManager not found");
		}
		// When the class lookup fails, both handles stay null, and name and type then return null.
		if(__accountClass != null){
			__name = initField(__accountClass, "name");
			__type = initField(__accountClass, "type");
		}
	}

	public static String name(Object objAccount) {
		String res = null;
		try {			
			// A value that is not a String makes the cast throw, and the catch turns that into a
			// null result.
			res = (String)getFieldValue(objAccount, __name);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return res;
		
	}
	
	public static String type(Object objAccount) {
		String res = null;
		try {			
			res = (String)getFieldValue(objAccount, __type);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return res;
		
	}

}
