package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;

/**
 * Wraps a user who is not among the local contacts as a confirmed <code>Contact</code> of user type 5.
 */
public class ForeignFriend extends Contact {

	/**
	 * Main constructor using an OnlineStatus object and full name details.
	 */
	public ForeignFriend(String userId, OnlineStatus onlineStatusMessage,
			String firstName, String lastName, String email) {
		super(null, userId, onlineStatusMessage, firstName, lastName,
				new Address(null, null, null, null), email, null, null, null,
				null, true, false, null,null);
		this.setUserType(TYPE_FOREIGN_FRIEND);
		this.setConfirmed(true);
	}

	/**
	 * Override of base class indicating <code>ForeignFriend</code> can be grouped as is.
	 */
	@Override
	public boolean isGroupable() {
		return true;
	}

	/**
	 * Returns default reference in resource dir for friend as a group.
	 */
	@Override
	public int getDefaultPictureRef() {
		return R.drawable.std_picture_group_src;
	}

}
