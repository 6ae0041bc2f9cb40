/*
 * Builds the group layout for a group call member list. Every rebuild discards the existing groups
 * and installs one group, labelled "Active members", whose filter accepts every member ID, so all
 * values end up together under that single header. The incoming values collection is not read when
 * the groups are built.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groupcall;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;

import java.util.Collection;

public class GroupCallGroupsGenerator extends
		BaseFastAccessGroupsGenerator<String> {

	@Override
	public void generateEmptyGroups(
			CustomExpandableListAdapter<String> listAdapter,
			IFastAccessListGroups<String> groups, 
			Collection<String> values) {
		
		// Clearing first keeps repeated calls from stacking duplicate headers.
		groups.clear();
		
		IFastAccessListGroup<String> activeGroup = new ExpandableListGroup<String>("Active members", 0, new ActiveMembersGroupFilter());
		groups.add(activeGroup);

	}
	
	private class ActiveMembersGroupFilter implements IGroupFilter<String>{

		/* (non-Javadoc)
		 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter#letPass(java.lang.Object)
		 */
		@Override
		public boolean letPass(String t) {
			
			// Accepts any member ID, including null or empty ones.
			return true;
		}
		
	}

}
