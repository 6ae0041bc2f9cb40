/*
 * Builds the empty day groups for a contact's message history list. The given messages are sorted
 * and reduced to the set of distinct day indices their timestamps fall into. One time group per
 * day is then added in ascending day order, with indices 0, 1, 2 and so on. The list adapter
 * passed in must be a MessagesHistoryListAdapter, because its context is needed to create each
 * group.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.messagehistory;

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

public class MessagesHistoryGroupsGenerator extends BaseFastAccessGroupsGenerator<Message> {


	/**
	 * 86,400,000 ms; the L suffixes keep the product in long arithmetic.
	 */
	private static final long millisPerDay = 1000L*60L*60L*24L;
	
	private boolean _isFirstUpdate = true;
	
	@Override
	public void generateEmptyGroups(CustomExpandableListAdapter<Message> listAdapter, IFastAccessListGroups<Message> groups, Collection<Message> items) {			
		MessagesHistoryListAdapter typedAdapter = (MessagesHistoryListAdapter)listAdapter;
		// Previous groups are dropped first, so an empty item collection leaves no groups at all.
		groups.clear();

		//sort messages
		SortedSet<Message> messages = new TreeSet<Message>(new Comparator<Message>() {
			@Override
			public int compare(Message m1, Message m2) {
				return m1.compareTo(m2);
			}});

		messages.addAll(items);

		//Generate Groups
		SortedSet<Long> daysOfMessages = getDaysOfMessages(messages);

		int groupIndex = 0;
		for(Long day : daysOfMessages) {			
			long curDay = day;
			// The group spans the day's start to the start plus one day, so day 2 maps to
			// 172,800,000 up to 259,200,000.
			IFastAccessListGroup<Message> group = GroupExtra.generateNewTimeGroup(typedAdapter.getContext(), groupIndex,curDay*millisPerDay, (curDay*millisPerDay) + millisPerDay);
			groups.add(group);						
			groupIndex++;
		}
	}

	private SortedSet<Long>getDaysOfMessages(Collection<Message> messages) {
		SortedSet<Long> messageDays= new TreeSet<Long>();

		for(Message curMessage : messages) {
			// Integer division gives the day index, so timestamp 172,800,001 gives day 2. The
			// TreeSet drops repeats, so many messages on one day yield one entry and the days come
			// out in ascending order.
			long curDay = curMessage.getTimestamp()/millisPerDay;			
			messageDays.add(curDay);
		}

		return messageDays;
	}
}
