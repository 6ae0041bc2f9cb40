/*
 * Keeps menu items in a HashMap keyed by id; subclasses register items and read them back by id.
 */
package com.belmevia.app.android.friendcaller.activities.menus.core;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseMenuStub implements IMenuStub {
	private Map<Integer, MenuItemStub> _menuItems = new HashMap<Integer, MenuItemStub>();
	
	@Override
	public MenuItemStub addMenuItem(MenuItemStub menuItem) {
		if(menuItem == null)
			throw new IllegalArgumentException();
		// A second item with the same id replaces the first; the replaced item is returned, or
		// null if there was none.
		return _menuItems.put(menuItem.id, menuItem);
	}

	@Override
	public MenuItemStub getMenuItem(int id) {
		return _menuItems.get(id);
	}

	@Override
	public MenuItemStub[] getMenuItems() {
		// HashMap order is unspecified; the concrete menus override this to list items by id.
		return _menuItems.values().toArray(new MenuItemStub[0]);
	}

}
