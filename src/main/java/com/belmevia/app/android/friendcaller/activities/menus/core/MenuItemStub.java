/*
 * Plain holder for one menu entry: its id, its display title and the drawable resource id of its
 * icon.
 */
package com.belmevia.app.android.friendcaller.activities.menus.core;

public class MenuItemStub {
	public String title;
	public int id;
	public int iconId;
	
	public MenuItemStub (int id_, String title_, int iconId_) {
		this.title   = title_;
		this.id      = id_;
		this.iconId  = iconId_;
	}
	
}
