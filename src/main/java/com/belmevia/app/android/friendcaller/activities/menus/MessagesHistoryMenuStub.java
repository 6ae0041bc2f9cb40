/*
 * Holds the shared menu for a message-history screen, created once when the class loads: audio
 * call, video call and deleting the history. Each item pairs an ItemId value with a localized
 * title and an icon, and callers map a tapped item's id back through ItemId.create.
 */
package com.belmevia.app.android.friendcaller.activities.menus;

import android.content.res.Resources;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.core.BaseMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;

public class MessagesHistoryMenuStub extends BaseMenuStub {
	/*=========================== Singelton ===================================*/
	private static MessagesHistoryMenuStub __instance = new MessagesHistoryMenuStub();
	public static MessagesHistoryMenuStub instance(){
		return __instance;
	}

	public static enum ItemId {
		None(-1), 
		AudioCall(0), 
		VideoCall(1), 
		Delete(2), 
		;
		
		private int _value;
		ItemId(int value){
			_value = value;
		}
		
		public int value(){
			return _value;
		}
		
		/**
		 * Any id outside -1 to 2 returns None, so callers can switch on the result without a null
		 * check.
		 */
		public static ItemId create(int value){
			for(ItemId id : ItemId.values())
				if(id.value() == value) 
					return id;
			return None;
		}

	}
	
	/*======================== Constructors ===================================*/
	private MessagesHistoryMenuStub () {
		// The instance is built in a static initializer with no activity at hand, so resources
		// come from the application context.
		final Resources res = FriendCallerApp.getAppContext().getResources();
		
		addMenuItem(new MenuItemStub(ItemId.AudioCall.value(), res.getString(R.string.menu_audio_call),
				R.drawable.menu_icon_audio_call_src ));
		addMenuItem(new MenuItemStub(ItemId.VideoCall.value(), res.getString(R.string.menu_video_call),
				R.drawable.menu_icon_video_call_src ));
		addMenuItem(new MenuItemStub(ItemId.Delete.value(), res.getString(R.string.menu_delete_message_history),
				R.drawable.menu_icon_delete_src ));
	}
	
	/*======================== Public =========================================*/
	@Override
	public MenuItemStub[] getMenuItems() {
		// None has no menu item
		final int size = ItemId.values().length - 1;
		// Four constants minus 1 give 3 slots, filled from ids 0, 1 and 2.
		final MenuItemStub[] ret = new MenuItemStub[size];
		
		for(int i = 0; i < ret.length; i++)
			ret[i] = getMenuItem(i);
		return ret;
	}
	
}
