/*
 * Holds a person's name, postal address, email and four phone numbers behind the IParticulars
 * binder stub. The copy constructor passes the address through Address's own copy constructor, so
 * the copy does not share that object with its source, while the setters keep whatever references
 * they are given. Ordering joins first and last name with no separator, and equality compares
 * every field against a Contact.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.lib.android.friendcaller.common.aidl.IParticulars;

public class Particulars extends IParticulars.Stub implements Comparable<Particulars> {

	private String _firstName;
	private String _lastName;
	private Address _address;
	private String _email;
	private String _phoneHome;
	private String _phoneWork;
	private String _phoneMobile;
	private String _phoneOther;
	
	public Particulars() {
		// Starts with an empty Address so the address is non-null from the outset; names, email
		// and phones stay null.
		_address = new Address();
	}
	
	public Particulars(String firstName, String lastName, Address address,
			String email, String phoneHome, String phoneWork, String phoneMobile, String phoneOther) 
	{
		// Checked only when assertions are enabled; otherwise a null address is stored as given.
		assert(address != null);
		setFirstName(firstName);
		setLastName(lastName);
		setAddress(address);
		setEmail(email);
		setPhoneHome(phoneHome);
		setPhoneWork(phoneWork);
		setPhoneMobile(phoneMobile);
		setPhoneOther(phoneOther);
	}
	
	public Particulars(Particulars src) {
		// Throws NullPointerException when src is null.
		this(src.getFirstName(), src.getLastName(), new Address(src.getAddress()), src.getEmail(), src.getPhoneHome(), src.getPhoneWork(), src.getPhoneMobile(), src.getPhoneOther());
	}

	public void setFirstName(String firstName) {
		_firstName = firstName;
	}

	public String getFirstName() {
		return _firstName;
	}

	public void setLastName(String lastName) {
		_lastName = lastName;
	}

	public String getLastName() {
		return _lastName;
	}

	public void setAddress(Address address) {
		_address = address;
	}

	public Address getAddress() {
		return _address;
	}

	public void setEmail(String email) {
		_email = email;
	}
	public String getEmail() {
		return _email;
	}

	public void setPhoneHome(String phoneHome) {
		_phoneHome = phoneHome;
	}

	public String getPhoneHome() {
		return _phoneHome;
	}

	public void setPhoneWork(String phoneWork) {
		_phoneWork = phoneWork;
	}

	public String getPhoneWork() {
		return _phoneWork;
	}

	public void setPhoneMobile(String phoneMobile) {
		_phoneMobile = phoneMobile;
	}

	public String getPhoneMobile() {
		return _phoneMobile;
	}

	public void setPhoneOther(String phoneOther) {
		_phoneOther = phoneOther;
	}

	public String getPhoneOther() {
		return _phoneOther;
	}
	
	public String getFullName() {
		// A missing part prints as the text "null", e.g. first "Ann" with no last name gives "Ann
		// null".
		return _firstName + " " + _lastName;		
	}

	@Override
	public int compareTo(Particulars another) {
		// With no separator, "Ann"+"Lee" and "An"+"nLee" both give "AnnLee" and compare as 0; a
		// null name adds the text "null".
		return (getFirstName() + getLastName()).compareTo((another.getFirstName() + another.getLastName()));
	}
	
	@Override
	public String toString() {
		return getFullName();
	}
	
	@Override
	public boolean equals(Object o) {
		// Only a Contact argument can compare equal. A null field equals only a null field.
		if(o instanceof Contact) {
			Contact c = (Contact)o;
			return (
					same(getFirstName(), c.getFirstName()) &&
					same(getLastName(), c.getLastName()) &&
					same(getAddress(), c.getAddress()) &&
					same(getEmail(), c.getEmail()) &&
					same(getPhoneHome(), c.getPhoneHome()) && 
					same(getPhoneWork(), c.getPhoneWork()) && 
					same(getPhoneMobile(), c.getPhoneMobile()) && 
					same(getPhoneOther(), c.getPhoneOther()));
		}
		return false;
	}

	private static boolean same(Object a, Object b) {
		// Uses equals, so the address comparison depends on Address.equals.
		return a == null ? b == null : a.equals(b);
	}
}
