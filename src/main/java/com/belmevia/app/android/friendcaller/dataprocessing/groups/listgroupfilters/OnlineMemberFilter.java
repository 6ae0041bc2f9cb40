/*
 * Group filter passing plain contacts (TYPE_NONE) with any online status other than Offline, the
 * complement of OfflineMemberFilter within such contacts.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groups.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;

import java.util.Set;

public class OnlineMemberFilter extends BaseGroupMemberFilter {

	public OnlineMemberFilter(Set<String> members, boolean ignoreRestrictions, FilterQueryType queryType) {
		super(members, ignoreRestrictions, queryType);
	}
	
	@Override
	protected boolean letMemberPass(Contact t) {
		// A null status also counts as online here, since it differs from Offline.
		return (t.getUserType() == Contact.TYPE_NONE &&
			    t.getOnlineStatus() != OnlineStatus.Offline);
	}

}
