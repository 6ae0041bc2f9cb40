/*
 * Request codes that tell apart results returned to onActivityResult. Each has a distinct value
 * from 1 to 14, so a new one needs an unused number; being declared in an interface makes every
 * field implicitly public, static and final.
 */
package com.belmevia.app.android.friendcaller.activities.common;

public interface ActivityRequestCodes {

	final static int PICK_NUMBER = 1;
	final static int EDIT_CONTACT = 2;
	final static int PICK_FRIEND = 3;
	final static int GET_ACCOUNT = 4;
	final static int LOCAL_INVITE = 5;
	final static int PICK_IMAGE = 6;
	final static int PICK_VIDEO = 7;
	final static int TAKE_PHOTO = 8;
	final static int TAKE_VIDEO = 9;
	final static int RECORD_AUDIO = 10;
	final static int PICK_LOCATION=11;
	final static int PICK_CONTACT = 12;
	final static int CROP_PHOTO = 13;
    final static int MULTI_SELECT_CONTACTS = 14;


}
