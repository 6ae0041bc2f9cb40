/*
 * Builds one time group per distinct day found in the call list, each spanning a whole day in
 * epoch milliseconds. The day number is timestamp / oneDay, counted in UTC epoch days. A group is
 * added only when a call's day is earlier than every day seen so far. For example, days 19000,
 * 19000 and 18998, in that order, give groups 0 and 1 for 19000 and 18998. The TreeSet drops any
 * call that compareTo reports equal to one already added.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.calls;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.util.extra.GroupExtra;

import java.util.Collection;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class CallHistoryGroupsGenerator extends BaseFastAccessGroupsGenerator<Call> {
	@Override
	public void generateEmptyGroups(
			CustomExpandableListAdapter<Call> listAdapter,
			IFastAccessListGroups<Call> groups, Collection<Call> items) {
		// Throws ClassCastException unless the adapter is a CallHistoryListAdapter, which supplies
		// the context for group titles.
		CallHistoryListAdapter typedAdapter = (CallHistoryListAdapter)listAdapter;
		
		// 86400000 fits in an int, so this product does not overflow before widening.
		long oneDay = 1000 * 60 * 60 * 24;
		SortedSet<Call> itemList = new TreeSet<Call>(new Comparator<Call>() {
			@Override
			public int compare(Call c1, Call c2) {
				return c1.compareTo(c2);
			}
		});
		itemList.addAll(items);
		long curMinTime = Long.MAX_VALUE;
		int groupIndex = 0;
		for(Call curCall : itemList) {
			long curCallDay = curCall.getTimestamp() / oneDay;
			if(curCallDay < curMinTime) {
				long nextDay = curCallDay + 1;
				IFastAccessListGroup<Call> group = 
						GroupExtra.generateNewTimeGroup(typedAdapter.getContext(), groupIndex, curCallDay * oneDay, nextDay * oneDay);
				groups.add(group);
				curMinTime = curCallDay;
				++groupIndex;
			}
		}
	}
}
