/*
 * Lists four contact categories, None, Contact, Friend and Both, with no data or behaviour
 * attached.
 */
package com.belmevia.lib.android.friendcaller.common;

public enum ContactType {
	None,
	Contact,
	Friend,
	Both;
}
