/*
 * Builds the two list groups for the Facebook invite screen: friends who can still be invited, and
 * friends whose invitation failed. Each group carries its own filter, which decides for each
 * friend whether it belongs to that group.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.facebook;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;
import com.belmevia.lib.android.friendcaller.common.FacebookFriend;
import com.belmevia.lib.android.friendcaller.common.FacebookFriend_deprecated;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Collection;

public class FacebookInviteGroupsGenerator extends BaseFastAccessGroupsGenerator<FacebookFriend> {

	@Override
	public void generateEmptyGroups(CustomExpandableListAdapter<FacebookFriend> listAdapter,
			IFastAccessListGroups<FacebookFriend> groups, 
			Collection<FacebookFriend> items) {
		// Clearing first means a repeated call replaces the groups instead of appending to them.
		// Because of idx++, the valid group gets index 0 and the failed group gets index 1, which
		// fixes their order.
		groups.clear();
		String validGroupString = listAdapter.getContext().getString(R.string.FacebookInviteTableHeaderFriends);
		String failedGroupString = listAdapter.getContext().getString(R.string.LocalInviteTableHeaderInvitationFailed);
		
		int idx = 0;
		IFastAccessListGroup<FacebookFriend> validGroup = 
				new ExpandableListGroup<FacebookFriend>(validGroupString, idx++, new ValidGroupFilter());
		IFastAccessListGroup<FacebookFriend> failedGroup = 
				new ExpandableListGroup<FacebookFriend>(failedGroupString, idx++, new FailedGroupFilter());
		groups.add(validGroup);
		groups.add(failedGroup);
	}

	//  INNER CLASSES
	
	private class FailedGroupFilter implements IGroupFilter<FacebookFriend> {

		@Override
		public boolean letPass(FacebookFriend value) {
			// A null friend never enters the failed group. Other friends are checked by their
			// Facebook id against LocalInviteData.
			if(value == null) {
				return false;
			}
			else {
				return LocalInviteData.isInvitationFailed(value.openId_fb);
			}
		}
		
	}
	private class ValidGroupFilter implements IGroupFilter<FacebookFriend> {

		@Override
		public boolean letPass(FacebookFriend friend) {
			boolean result = false;
			// A friend passes only with a non-empty Facebook id and no failed invitation recorded
			// by FacebookFriend_deprecated. A null friend, an empty id or a failed invite all
			// yield false.
			if(friend != null && !StringExtra.isNullOrEmpty(friend.openId_fb)) {
				boolean hasFailedInvite = FacebookFriend_deprecated.isInvitationFailed(friend.openId_fb);
				if(!hasFailedInvite) {
					result = true;
				}
			}
			return result;
		}
		
	}

	

}
