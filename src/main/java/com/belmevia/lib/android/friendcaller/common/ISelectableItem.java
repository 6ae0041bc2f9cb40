/*
 * Contract for items whose selected flag can be read and set.
 */
package com.belmevia.lib.android.friendcaller.common;

public interface ISelectableItem {
	public boolean isSelected();
	public void setSelected(boolean value);
}
