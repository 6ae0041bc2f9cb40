package com.telnevex.lib.c2call;

/**
 * The contacts of a C2CallContact list.
 */
public class C2CContacts {
	private final C2CContact[] _contacts;
	
	public C2CContacts(C2CContact[] contacts) {
		_contacts = contacts;
	}
}
