/*
 * Binds the shared BaseContactTable columns to a table named contacts; the constructor passes that
 * name to the base class.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts;

/**
 * ContactTable table structure. 
 */
public class ContactTable extends BaseContactTable {

	
	/******************************************************
	 * Public static.
	 ******************************************************/
	public static String NAME = "contacts";
	
	
	/******************************************************
	 * Ctors.
	 ******************************************************/

	public ContactTable() {
		super(NAME);
	}

}
