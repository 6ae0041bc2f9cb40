/*
 * Builds the group layout for the open invites list. It always produces a single group.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.openinvites;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.GroupFilters.AlwaysTrueGroupFilter;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

import java.util.Collection;

public class OpenInviteGroupsGenerator extends BaseFastAccessGroupsGenerator<OpenInvite> {
	
	@Override
	public void generateEmptyGroups(CustomExpandableListAdapter<OpenInvite> listAdapter, IFastAccessListGroups<OpenInvite> groups, Collection<OpenInvite> items) {
		int allGroupIndex = 0;
		groups.clear();
		
		IFastAccessListGroup<OpenInvite> allGroup = new ExpandableListGroup<OpenInvite>("Open invites", allGroupIndex, new AlwaysTrueGroupFilter());
		groups.add(allGroup);
	}
	


}
