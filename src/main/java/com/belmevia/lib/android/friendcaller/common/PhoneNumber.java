/*
 * Pairs a phone number string with a PhoneNumberType and an optional tag supplied by the caller,
 * and sorts numbers by their type's order value.
 */
package com.belmevia.lib.android.friendcaller.common;

public class PhoneNumber implements Comparable<PhoneNumber> {
	
	private PhoneNumberType _type;
	private String _number;
	private Object _tag;
	
	public PhoneNumber(PhoneNumberType type, String number) {
		this(type, number, null);
	}
	
	public PhoneNumber(PhoneNumberType type, String number, Object tag){
		_type = type;
		_number = number;
		_tag = tag;
	}
	
	public Object getTag() {
		return _tag;
	}
	
	public void setTag(Object tag) {
		_tag = tag;
	}
	
	public PhoneNumberType getType() {
		return _type;
	}
	
	public void setType(PhoneNumberType type) {
		_type = type;
	}
	
	public String getNumber() {
		return _number;
	}
	
	public void setNumber(String number) {
		_number = number;
	}

	@Override
	public int compareTo(PhoneNumber another) {
		// Orders by type only, so two numbers of the same type compare as 0; e.g. Work (0) against
		// Mobile (1) gives -1. A null type throws NullPointerException.
		return (_type.order() - another.getType().order());
	}
}
