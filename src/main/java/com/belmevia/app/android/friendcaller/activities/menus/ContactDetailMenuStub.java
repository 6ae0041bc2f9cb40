/*
 * Holds the one shared menu of contact-detail actions, built when the class loads. The private
 * constructor reads localized titles from the application context's resources and registers a
 * Favorite item and a Delete item under their ItemId values. getMenuItems returns the items in id
 * order, and ItemId.create maps a selected id back to its constant.
 */
package com.belmevia.app.android.friendcaller.activities.menus;

import android.content.res.Resources;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.core.BaseMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;

public class ContactDetailMenuStub extends BaseMenuStub {
	/*=========================== Singelton ===================================*/
	private static ContactDetailMenuStub __instance = new ContactDetailMenuStub();
	public static ContactDetailMenuStub instance(){
		return __instance;
	}

	public static enum ItemId {
		None(-1), 
		Favorite(0), 
		Delete(1), 
		;
		
		private int _value;
		ItemId(int value){
			_value = value;
		}
		
		public int value(){
			return _value;
		}
		
		/**
		 * Searches the constants in turn; any id with no match, such as 7, yields None rather than
		 * null.
		 */
		public static ItemId create(int value){
			for(ItemId id : ItemId.values())
				if(id.value() == value) 
					return id;
			return None;
		}

	}
	
	/*======================== Constructors ===================================*/
	private ContactDetailMenuStub () {
		final Resources res = FriendCallerApp.getAppContext().getResources();
		
		addMenuItem(new MenuItemStub(ItemId.Favorite.value(), res.getString(R.string.menu_toggle_favorite),
				R.drawable.menu_icon_favorite_src ));
		addMenuItem(new MenuItemStub(ItemId.Delete.value(), res.getString(R.string.MenuDelete),
				R.drawable.menu_icon_delete_src ));

	}
	
	/*======================== Public =========================================*/
	@Override
	public MenuItemStub[] getMenuItems() {
		// None has no menu item
		final int size = ItemId.values().length - 1;
		// Three constants less None give 2 slots, and the loop fetches ids 0 and 1, so item ids
		// must run from 0 without gaps.
		final MenuItemStub[] ret = new MenuItemStub[size];
		
		for(int i = 0; i < ret.length; i++)
			ret[i] = getMenuItem(i);
		return ret;
	}
	
}
