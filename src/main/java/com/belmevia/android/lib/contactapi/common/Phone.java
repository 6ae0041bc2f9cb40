/*
 * Holds a phone number and its type as two mutable strings, set through the constructor or the
 * setters.
 */
package com.belmevia.android.lib.contactapi.common;

public class Phone {
	private String _number;
	private String _type;
	
	
	
	public String getNumber() {
		return _number;
	}



	public void setNumber(String number) {
		this._number = number;
	}



	public String getType() {
		return _type;
	}



	public void setType(String type) {
		this._type = type;
	}



	 public Phone(String number, String type) {
		_number = number;
		_type = type;
	}



	@Override
	public String toString() {
		// Formats as the number, a space, then the type in parentheses, e.g. "555 (2)"; a null
		// field prints as "null".
		return new StringBuilder()
			.append(_number)
			.append(" (")
			.append(_type)
			.append(")").toString();
	}

	
	
}
