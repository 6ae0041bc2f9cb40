/*
 * Passes only contacts whose user type is Contact.TYPE_GROUP. With onlyConfirmedFriends set, it
 * also rejects the shared ContactGroupItemAdd item.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactGroupItemAdd;

public class GroupsGroupFilter extends BaseGroupFilter<Contact> {
	private boolean _onlyConfirmedFriends = false;

	public GroupsGroupFilter(boolean onlyConfirmedFriends, FilterQueryType queryType){
		super(queryType);
		_onlyConfirmedFriends = onlyConfirmedFriends;
	}
	
	
	/**
	 * Defaults to no confirmed-only restriction and a null query type.
	 */
	public GroupsGroupFilter(){
		this(false, null);
	}

	
	@Override
	public boolean internalLetPass(Contact value) {
		// Compared by identity, so only the exact object returned by
		// ContactGroupItemAdd.instance(null) is rejected here, before the type test runs.
		if(_onlyConfirmedFriends && value == ContactGroupItemAdd.instance(null))
			return false;
		// user type 2 denotes a group
		return value.getUserType() == Contact.TYPE_GROUP;
	}
}
