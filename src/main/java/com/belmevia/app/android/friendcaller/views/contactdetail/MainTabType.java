/*
 * Lists the main tab kinds: None, Profile and Contact.
 */
package com.belmevia.app.android.friendcaller.views.contactdetail;

public enum MainTabType {
	None,
	Profile,
	Contact,
}
