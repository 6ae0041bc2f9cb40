/*
 * Passes confirmed friends whose online status is anything other than Offline. Groups never pass,
 * and pending contacts are dropped when only confirmed friends are wanted.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class OnlineGroupFilter extends BaseGroupFilter<Contact> {
	private boolean _onlyConfirmedFriends = false;
	
	public OnlineGroupFilter(boolean onlyConfirmedFriends, FilterQueryType queryType){
		super(queryType);
		_onlyConfirmedFriends = onlyConfirmedFriends;
	}
	
	
	public OnlineGroupFilter(){
		this(false, null);
	}
	
	@Override
	public boolean internalLetPass(Contact value) {
		// user type 2 denotes a group
		if(value.getUserType() == Contact.TYPE_GROUP)
			return false;
		
		if(_onlyConfirmedFriends && value.isPendingContact())
			return false;
		
		// Every status value except OnlineStatus.Offline counts as online here, so a friend's
		// status only has to differ from Offline.
		return value.isFriend() && value.getOnlineStatus() != OnlineStatus.Offline  && value.isConfirmed();
	}

	
}
