/*
 * Holds the shared main menu of six actions, built once as the class loads, with titles and icons
 * taken from the application's resources. Items are stored by id. getMenuItems returns them in id
 * order rather than in the order they were added, and ItemId.create turns a chosen id back into a
 * constant.
 */
package com.belmevia.app.android.friendcaller.activities.menus;

import android.content.res.Resources;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.core.BaseMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;

public class MainMenuStub extends BaseMenuStub {
	/*=========================== Singelton ===================================*/
	private static MainMenuStub __instance = new MainMenuStub();
	public static MainMenuStub instance(){
		return __instance;
	}

	public static enum ItemId {
		None(-1), 
		Profile(0), 
		Settings(1), 
		Payment(2),
		Help(3), 
		About(4), 
		Exit(5), 
		;
		
		private int _value;
		ItemId(int value){
			_value = value;
		}
		
		public int value(){
			return _value;
		}
		
		/**
		 * Unknown ids, such as 6 or -2, fall through to None.
		 */
		public static ItemId create(int value){
			for(ItemId id : ItemId.values())
				if(id.value() == value) 
					return id;
			return None;
		}

	}
	
	/*======================== Constructors ===================================*/
	private MainMenuStub () {
		final Resources res = FriendCallerApp.getAppContext().getResources();
		
		addMenuItem(new MenuItemStub(ItemId.Profile.value(), res.getString(R.string.MenuProfile),
				R.drawable.menu_icon_profile_src ));
		addMenuItem(new MenuItemStub(ItemId.Settings.value(), res.getString(R.string.MenuSettings),
				R.drawable.menu_icon_settings_src ));
		addMenuItem(new MenuItemStub(ItemId.Payment.value(), res.getString(R.string.MenuPayment),
				R.drawable.menu_icon_payment_src ));
		// About is added before Help, but the order of these calls does not shape the list: Help
		// has id 3 and About has id 4, so getMenuItems places Help first.
		addMenuItem(new MenuItemStub(ItemId.About.value(), res.getString(R.string.MenuAbout),
				R.drawable.menu_icon_about_src ));
		addMenuItem(new MenuItemStub(ItemId.Help.value(), res.getString(R.string.MenuHelp),
				R.drawable.menu_icon_help_src ));
		addMenuItem(new MenuItemStub(ItemId.Exit.value(), res.getString(R.string.MenuExit),
				R.drawable.menu_icon_logut_src ));
	}
	
	/*======================== Public =========================================*/
	@Override
	public MenuItemStub[] getMenuItems() {
		// None has no menu item
		final int size = ItemId.values().length - 1;
		// Seven constants minus None give 6 slots for ids 0 to 5; an ItemId added without a
		// matching addMenuItem would leave a null slot.
		final MenuItemStub[] ret = new MenuItemStub[size];
		
		for(int i = 0; i < ret.length; i++)
			ret[i] = getMenuItem(i);
		return ret;
	}
	
}
