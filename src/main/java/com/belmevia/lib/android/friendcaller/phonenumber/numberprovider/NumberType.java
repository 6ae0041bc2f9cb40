/*
 * Number kinds, each with a text tag and a one-byte value, used by Area in both its XML and byte
 * forms.
 */
package com.belmevia.lib.android.friendcaller.phonenumber.numberprovider;

public enum NumberType {
	None(null, -1),
	Fix("FIX", 0),
	Mob("MOB", 1),
	Ip("IP", 2),
	Xpr("XPR", 3);
	
	private byte 	_value;
	private String	_description;
	
	/**
	 * Case-insensitive; unknown or null text gives None.
	 */
	public static NumberType create(String description) {
		for(NumberType cur : NumberType.values()) {
			if(cur != None && cur.getDescription().equalsIgnoreCase(description))
				return cur;
		}
		return None;
	}
	
	/**
	 * Compares after casting to byte, so 257 matches Mob; None is never matched, so -1 or any
	 * unknown value gives None.
	 */
	public static NumberType create(int value) {
		for(NumberType cur : NumberType.values()) {
			if(cur != None && cur.value() == (byte)value) {
				return cur;
			}
		}
		
		return None;
	}
		
	private NumberType(String description, int value) {
		this._value = (byte)value;
		this._description = description;
	}
	
	public byte value() { return _value; }
	
	public String getDescription() {
		return _description;
	}
	
	
}
