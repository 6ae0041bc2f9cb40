/*
 * Loader ids shared by the loader handlers. A LoaderManager keys loaders by id, so a new id must
 * not reuse any value from 0 to 6.
 */
package com.belmevia.app.android.friendcaller.activities.loaderhandlers;

public class BaseLoaderHandler {
	public static final int LOADER_MESSAGES = 0;
	public static final int LOADER_CONTACTS = 1;
	public static final int LOADER_CONTACT_EXTRA = 2;
	public static final int LOADER_GROUP_MEMBERS = 3;
	public static final int LOADER_MESSAGES_HISTORY = 4;
	public static final int LOADER_USER_MESSAGES = 5;
    public final static int LOADER_BOARD_MESSAGES = 6;


}
