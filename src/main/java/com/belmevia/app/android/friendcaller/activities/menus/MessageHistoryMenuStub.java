/*
 * Holds one shared menu description for the message history screen with a single Delete item.
 * ItemId maps the integer ids of menu items back to enum values.
 */
package com.belmevia.app.android.friendcaller.activities.menus;

import android.content.res.Resources;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.core.BaseMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;

public class MessageHistoryMenuStub extends BaseMenuStub{

	public enum ItemId{
		None(-1)
		, Delete(0);
		
		private int _value; 
		
		ItemId(int value){
			_value = value;
		}
		
		/**
		 * Linear search over all values, with unknown ids mapping to None. For example, create(0)
		 * gives Delete and create(7) gives None.
		 */
		static public ItemId create(int value ){
			ItemId ret = None;
			for(final ItemId curId: ItemId.values()){
				if(curId.value() == value){
					ret = curId; 
					break;
				}
			}
			return ret;
		}
		
		public int value(){
			return _value;
		}
	}
	
	
	/**
	 * Built when the class is loaded. The constructor reads strings from the app context, so that
	 * context must be available before this class is first used.
	 */
	private static MessageHistoryMenuStub __instance = new MessageHistoryMenuStub();

	public static MessageHistoryMenuStub instance(){
		return __instance;
	}
	
	private MessageHistoryMenuStub(){
		final Resources r = FriendCallerApp.getAppContext().getResources();
		addMenuItem(new MenuItemStub(ItemId.Delete.value(), r.getString(R.string.MenuClear), R.drawable.menu_icon_delete_src));
	}
	
	@Override
	public MenuItemStub[] getMenuItems() {
		// The length is the enum count minus one for None, which is 1 here. getMenuItem receives
		// positions 0 to n-1, which only line up with ItemId values while those values run from 0
		// in declaration order.
		MenuItemStub[] ret = new MenuItemStub[ItemId.values().length - 1];
		for(int i = 0; i < ret.length; i++){
			ret[i] = getMenuItem(i);
		}
		return ret;
	}
}
