/*
 * Integer values for the statusorder column, rising from groups through online and offline to
 * unconfirmed contacts.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts;

public class StatusOrderValue {

	// for correct sorting purposes
	public static final int Group = 0;
	public static final int Online = 1;
	public static final int Offline = 2;
	public static final int Unconfirmed = 3;

}
