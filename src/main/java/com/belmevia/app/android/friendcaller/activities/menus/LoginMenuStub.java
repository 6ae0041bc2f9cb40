/*
 * Holds the shared menu for the login screen, created once as the class loads: Help, About and
 * Exit, each with a localized title and an icon. Titles come from the application context, so that
 * context must exist before instance is first called.
 */
package com.belmevia.app.android.friendcaller.activities.menus;

import android.content.res.Resources;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.core.BaseMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;

public class LoginMenuStub extends BaseMenuStub {
	/*=========================== Singelton ===================================*/
	private static LoginMenuStub __instance = new LoginMenuStub();
	public static LoginMenuStub instance(){
		return __instance;
	}

	public static enum ItemId {
		None(-1), 
		Help(0), 
		About(1), 
		Exit(2), 
		;
		
		private int _value;
		ItemId(int value){
			_value = value;
		}
		
		public int value(){
			return _value;
		}
		
		/**
		 * Any value outside 0 to 2 returns None; -1 matches None directly.
		 */
		public static ItemId create(int value){
			for(ItemId id : ItemId.values())
				if(id.value() == value) 
					return id;
			return None;
		}

	}
	
	/*======================== Constructors ===================================*/
	private LoginMenuStub () {
		final Resources res = FriendCallerApp.getAppContext().getResources();
		
		addMenuItem(new MenuItemStub(ItemId.Help.value(), res.getString(R.string.MenuHelp),
				R.drawable.menu_icon_help_src ));
		addMenuItem(new MenuItemStub(ItemId.About.value(), res.getString(R.string.MenuAbout),
				R.drawable.menu_icon_about_src ));
		addMenuItem(new MenuItemStub(ItemId.Exit.value(), res.getString(R.string.MenuExit),
				R.drawable.menu_icon_logut_src ));
	}
	
	/*======================== Public =========================================*/
	@Override
	public MenuItemStub[] getMenuItems() {
		// None has no menu item
		final int size = ItemId.values().length - 1;
		// Four constants less None give 3 slots, filled by getMenuItem(0) through getMenuItem(2),
		// so the result is Help, About, Exit in id order.
		final MenuItemStub[] ret = new MenuItemStub[size];
		
		for(int i = 0; i < ret.length; i++)
			ret[i] = getMenuItem(i);
		return ret;
	}
	
}
