/*
 * Models a group as a Contact whose user type is fixed to group and which is always marked
 * confirmed. On top of what Contact holds, it keeps the owner id and whether members may update
 * the group. Its comparator sorts groups by unique name without regard to case and places the
 * shared "add group" placeholder from ContactGroupItemAdd at the end.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.Address;
import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;

import java.util.Comparator;

public class ContactGroup extends Contact{

	private String _owner;	
	private boolean _allowUpdateByMember;
	
	public ContactGroup(String userId, OnlineStatus status,
			String lastName, String country, String email,
			 String pictureSmall,
			String pictureBig) {
		// Only userId, status, lastName, country, email and the two picture references come from
		// the caller; country is wrapped in an Address whose other parts are null.
		super(null, userId, status, null, lastName, new Address(null, null, null, country), 
				email, null, null, null, null, true, false, pictureSmall, pictureBig);
		
		// 2 = group user type
		this.setUserType(TYPE_GROUP);
		this.setConfirmed(true);
	}

	public String getOwner() {
		return _owner;
	}

	public void setOwner(String owner) {
		this._owner = owner;
	}

	public boolean isAllowUpdateByMember() {
		return _allowUpdateByMember;
	}

	public void setAllowUpdateByMember(boolean allowUpdateByMember) {
		this._allowUpdateByMember = allowUpdateByMember;
	}

	public static Comparator<Contact> getDefaultComparator() {
		return new Comparator<Contact>() {

			// The "add group" item always sorts last
			@Override
			public int compare(Contact lhs, Contact rhs) {
				int result;
				// Calling instance(null) creates the singleton on first use if needed and never
				// relabels it, so comparing by identity is enough to spot the placeholder.
				if(lhs == ContactGroupItemAdd.instance(null)){
					result = 1;
				} else if(rhs == ContactGroupItemAdd.instance(null)) {
					result = -1;
				} else {
					String lName = lhs.getUniqueName();
					String rName = rhs.getUniqueName(); 
					
					// Case-insensitive, so "alpha" and "Alpha" compare equal.
					result = lName.compareToIgnoreCase(rName);
				}
				return result;
			}
				
		};
	}
 
	/**
	 * Groups report that they cannot themselves be placed into a group.
	 */
	@Override
	public boolean isGroupable() {
		return false;
	}
	
	@Override
	public int getDefaultPictureRef() {
		return R.drawable.std_picture_group_src;
	}
}
