/*
 * Creates expandable list groups whose title is the date, without time, of minTime in the app's
 * standard date format. The group's members are chosen by a TimeGroupFilter. The shorter overload
 * builds that filter over the same minTime and maxTime, and maxTime does not affect the title.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.GroupFilters.TimeGroupFilter;
import com.belmevia.lib.android.friendcaller.util.ITimed;

import java.text.SimpleDateFormat;
import java.util.Date;

public class GroupExtra {

	
	public static <T extends ITimed> IFastAccessListGroup<T> generateNewTimeGroup(Context context, int groupId,
			long minTime, long maxTime) {
		return generateNewTimeGroup(context, groupId, minTime, maxTime, new TimeGroupFilter<T>(minTime, maxTime));
	}

	/**
	 * The caller's filter is used as given, even if its range differs from minTime and maxTime.
	 */
	public static <T extends ITimed> IFastAccessListGroup<T> generateNewTimeGroup(Context context, int groupId,
			long minTime, long maxTime, TimeGroupFilter<T> filter) {
		SimpleDateFormat sdf = ResourcesExtra.getStdDateWithoutTimeFormat(context.getResources());
		Date timeDate = new Date(minTime);
		String timeDateString = sdf.format(timeDate);
		return new ExpandableListGroup<T>(timeDateString, groupId, filter);		
	}
}
