/*
 * Builds one empty time group per day for the messages list, and each group carries a
 * MessagesGroupfilter with the same day bounds. The adapter must be a MessagesListAdapter, whose
 * context is used to create the groups. Existing groups are cleared first.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messages;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.GroupExtra;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class MessagesGroupsGenerator extends BaseFastAccessGroupsGenerator<Message> {		

	private static final long millisPerDay = 86400000L;

	@Override
	public void generateEmptyGroups(CustomExpandableListAdapter<Message> listAdapter, IFastAccessListGroups<Message> groups,
			Collection<Message> items) {
		MessagesListAdapter typedAdapter = (MessagesListAdapter)listAdapter;
		groups.clear();

		//sort messages
		final SortedSet<Message> messages = new TreeSet<Message>(new Comparator<Message>() {
			@Override
			public int compare(Message m1, Message m2) {
				return m1.compareTo(m2);
			}});

		messages.addAll(items);

		//generate groups: one for each day
		
		int groupIndex = 0;
		// Starting at -1 lets day 0 open a group as well.
		long curMinTime = -1;
		
		for(Message curMessage : messages) {
			long curMessageDay = curMessage.getTimestamp()/millisPerDay;
			// A group opens only when the day exceeds the last opened day. This gives one group
			// per distinct day when the comparator sorts earlier timestamps first; a day lower
			// than one already seen opens no group. Example: timestamps 90,000,000 and 100,000,000
			// are both day 1 and share one group spanning 86,400,000 to 172,800,000.
			if(curMessageDay > curMinTime) {
				long nextDay = curMessageDay+1;
				long minTime = curMessageDay*millisPerDay;
				long maxTime = nextDay*millisPerDay;
				
				IFastAccessListGroup<Message> group = GroupExtra.generateNewTimeGroup(typedAdapter.getContext(), groupIndex, minTime, maxTime, new MessagesGroupfilter(minTime, maxTime));
				groups.add(group);
					
				curMinTime = curMessageDay;
				groupIndex++;
			}
		}
	}
}
