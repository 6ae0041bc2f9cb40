package com.belmevia.android.lib.contactapi.common;

/**
 * An instant messenger account of a contact.
 */
public class IM {
	private String _name;
	private String _type;
	
	
	
	 public IM(String name, String type) {
		_name = name;
		_type = type;
	}
	
}
