package com.belmevia.android.lib.contactapi.common;

/**
 * A postal address of a contact. The legacy address book (level 3) keeps an address as one text;
 * that text is held as the street.
 */
public class Address {
	private String _poBox;
	private String _street;
	private String _city;
	private String _region;
	private String _postalCode;
	private String _country;
	private String _type;
	
	
	
	public String getStreet() {
		return _street;
	}



	public String getCity() {
		return _city;
	}



	public String getPostalCode() {
		return _postalCode;
	}



	public String getCountry() {
		return _country;
	}



	 public Address(String data, String type) {
		_street = data;
		_type = type;
	}



	 public Address(String poBox, String street, String city, String region, String postalCode, String country, String type) {
		_poBox = poBox;
		_street = street;
		_city = city;
		_region = region;
		_postalCode = postalCode;
		_country = country;
		_type = type;
	}
	
}
