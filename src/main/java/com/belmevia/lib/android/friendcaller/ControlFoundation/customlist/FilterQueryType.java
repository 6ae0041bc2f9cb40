/*
 * Kinds of filter query, used as keys in the FilterQueries map.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

public enum FilterQueryType {
	Contacts,
	Addressbook,
	LocalInvite
}
