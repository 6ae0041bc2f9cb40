/*
 * Group filter passing only foreign friends, the contacts the base filter admits even when they
 * are outside the member set.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groups.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.common.Contact;

import java.util.Set;

public class UnknownMemberFilter extends BaseGroupMemberFilter {

	public UnknownMemberFilter(Set<String> members, boolean ignoreRestrictions, FilterQueryType queryType) {
		super(members, ignoreRestrictions, queryType);
	}

	@Override
	protected boolean letMemberPass(Contact t) {
		// Online status is not checked.
		return (t.getUserType() == Contact.TYPE_FOREIGN_FRIEND);
	}

}
