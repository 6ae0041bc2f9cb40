/*
 * Passes confirmed friends whose status is Offline, plus pending contacts that are not local.
 * Groups and null values never pass, and with onlyConfirmedFriends set, pending contacts are
 * rejected before the pending rule is reached.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class OfflineGroupFilter extends BaseGroupFilter<Contact> {
	private boolean _onlyConfirmedFriends = false;
	
	public OfflineGroupFilter(boolean onlyConfirmedFriends, FilterQueryType filterType){
		super(filterType);
		_onlyConfirmedFriends = onlyConfirmedFriends;
	}
	
	public OfflineGroupFilter() {
		this(false, null);
	}
	
	@Override
	public boolean internalLetPass(Contact value) {
		// user type 2 denotes a group
		if(value == null || value.getUserType() == Contact.TYPE_GROUP)
			return false;
		
		if(_onlyConfirmedFriends && value.isPendingContact())
			return false;
		
		// Checked before the status test, so a pending contact that is not local passes whatever
		// its online status or confirmation.
		if(value.isPendingContact() && !value.isLocal())
			return true;
		
		
		return value.isTestCallContact() == false &&
				value.isFriend() &&
				value.getOnlineStatus() == OnlineStatus.Offline &&
				value.isConfirmed();
	}

	
}
