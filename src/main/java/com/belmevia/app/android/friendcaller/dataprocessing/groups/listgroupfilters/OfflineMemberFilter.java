/*
 * Group filter passing plain contacts (TYPE_NONE) whose online status is Offline; together with
 * OnlineMemberFilter it splits such contacts into two disjoint sets.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groups.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;

import java.util.Set;

public class OfflineMemberFilter extends BaseGroupMemberFilter {

	public OfflineMemberFilter(Set<String> members, boolean ignoreRestrictions, FilterQueryType queryType) {
		super(members, ignoreRestrictions, queryType);
	}
	
	@Override
	protected boolean letMemberPass(Contact t) {
		// Foreign friends fail here even though the base filter lets them through its membership
		// check.
		return (t.getUserType() == Contact.TYPE_NONE &&
			    t.getOnlineStatus() == OnlineStatus.Offline);
	}

}
