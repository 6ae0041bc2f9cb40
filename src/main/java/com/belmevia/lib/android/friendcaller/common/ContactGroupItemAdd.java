/*
 * Supplies a single shared placeholder group that a list can show as an "add group" entry, drawn
 * with its own default picture.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.content.Context;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;

public class ContactGroupItemAdd extends ContactGroup {

	private static ContactGroupItemAdd __instance = null;
	
	/**
	 * Creates the instance lazily on the first call. Each call with a non-null context resets the
	 * label to the localized string; with null, the previous label is kept, which is "Add Group"
	 * until a context is supplied.
	 */
	public static ContactGroupItemAdd instance(Context context) {
		if(__instance == null) {					
			__instance = new ContactGroupItemAdd("::AddGroup", OnlineStatus.Online, "Add Group",
					null, null, null, null);
		}
		if(context != null) {
			__instance.setLastName(context.getString(R.string.item_add_group));	
		}
		return __instance;
	}
	
	/**
	 * Private so that instance() is the only way to obtain the placeholder.
	 */
	private ContactGroupItemAdd(String userId, OnlineStatus status,
			String lastName, String country, String email,
			String pictureSmall, String pictureBig) {
		super(userId, status, lastName, country, email, pictureSmall, pictureBig);
	}
	

	@Override
	public int getDefaultPictureRef() {
		return R.drawable.std_picture_add_group_src;
	}
}
