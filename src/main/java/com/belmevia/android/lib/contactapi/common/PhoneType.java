/*
 * Enumerates phone types, each with a string code that value returns.
 */
package com.belmevia.android.lib.contactapi.common;

public enum PhoneType {
		None("-1"), Home("1"), Mobile("2"), Work("3"), Other("7");
		
	private String _value;
	
	PhoneType(String value) {
		_value = value;
	}
	
	public static PhoneType create(final String value) {
		// Matches only "1", "2", "3" and "7"; any other string, "-1" included, gives None, and a
		// null value throws NullPointerException.
		return value.equals("1") ? PhoneType.Home : value.equals("2") ? PhoneType.Mobile : 
			value.equals("3") ? PhoneType.Work : value.equals("7") ? PhoneType.Other : PhoneType.None;
	}
	
	public String value() {
		return _value;
	}

	}
