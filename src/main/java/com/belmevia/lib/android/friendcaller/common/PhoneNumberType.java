/*
 * Lists the kinds of phone number, each with an order value used for sorting and lookup, and maps
 * them to localized labels through Android string resources.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.content.Context;

import com.belmevia.codecs.R;

public enum PhoneNumberType {
	None(-1), Work(0), Mobile(1), Home(2), Other(3);
	
	private int _order;
	private PhoneNumberType(int idx) {
		_order = idx;
	}

	public int order() {
		return _order;
	}

	public static PhoneNumberType create(int value) {
		// Searches values() in turn; an unmatched number such as 7 yields None, as does -1.
		PhoneNumberType[] types = PhoneNumberType.values();
		for(PhoneNumberType type : types) {
			if(type._order == value) {
				return type;
			}
		}
		return None;
	}
	
	public String toString(Context context) {
		// None has no case in the switch, so it keeps "-"; if a resource lookup throws, the
		// constant's name is returned instead.
		String retval = "-";
		try {
			switch(this) {
			case Work:		retval = context.getString(R.string.DetailsPaneWork); break;
			case Mobile:	retval = context.getString(R.string.DetailsPaneMobile); break;
			case Home:		retval = context.getString(R.string.DetailsPaneHome); break;
			case Other:		retval = context.getString(R.string.DetailsPaneOther); break;
			}
			
		} catch(Exception e) {
			e.printStackTrace();
			retval = toString();
		}
		return retval;
	}
}
