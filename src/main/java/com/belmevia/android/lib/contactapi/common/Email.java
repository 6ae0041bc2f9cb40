package com.belmevia.android.lib.contactapi.common;

public class Email {
	private String _address;
	private String _type;
	
	
	
	public String getAddress() {
		return _address;
	}



	 public Email(String address, String type) {
		_address = address;
		_type = type;
	}
	
}
