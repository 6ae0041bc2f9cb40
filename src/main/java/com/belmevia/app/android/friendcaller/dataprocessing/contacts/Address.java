/*
 * Holds a postal address as four public, mutable string fields. The constructors fill all four
 * fields, copy another address field by field, or set only the country and leave the rest null.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

public class Address {

	public Address() {}
	
	public Address(String street_, String zip_, String city_, String country_) {
		this.street = street_;
		this.zip = zip_;
		this.city = city_;
		this.country = country_;
	}
	public Address(Address src) {
		this(src.street, src.zip, src.city, src.country);
	}
	public Address(String country_) {
		this(null, null, null, country_);
	}
	public String street;
	public String zip;
	public String city;
	public String country;
	
}
