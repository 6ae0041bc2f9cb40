/*
 * Contract for a menu whose items are added, looked up by id and listed.
 */
package com.belmevia.app.android.friendcaller.activities.menus.core;

public interface IMenuStub {
	public MenuItemStub addMenuItem(MenuItemStub menuItem);
	public MenuItemStub getMenuItem(int id);
	public MenuItemStub[] getMenuItems();
	
}
