/*
 * Adds a display name to selection state and picture handling for friend entries.
 */
package com.belmevia.lib.android.friendcaller.common;

public interface IPicturedFriend extends ISelectableItem, IPicturedItem {
	String getName();
}
