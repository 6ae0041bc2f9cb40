/*
 * Binds the shared BaseContactTable columns to a table named friends. Cursor filters also use that
 * name as their alias prefix.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts;

public class FriendTable extends BaseContactTable {


	/******************************************************
	 * Public static.
	 ******************************************************/
	public static String NAME = "friends";
	public static String COL_SORT_NAME = "sort_name";
	
	/******************************************************
	 * Ctors.
	 ******************************************************/

	public FriendTable() {
		super(NAME);
	}
	
}
