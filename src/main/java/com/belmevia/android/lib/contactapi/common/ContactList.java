package com.belmevia.android.lib.contactapi.common;

import java.util.ArrayList;

/**
 * The contacts of the local address book, in the order they were read.
 */
public class ContactList extends ArrayList<Contact> {
	private static final long serialVersionUID = 1L;
	
}
