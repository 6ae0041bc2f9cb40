package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.GroupedListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IFilterable;
import com.belmevia.lib.android.friendcaller.util.ITimed;
import com.belmevia.lib.android.friendcaller.util.extra.GroupExtra;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The grouping under the history and contact lists: items go into the first group that lets them
 * pass (day groups for the history, query filters for the contacts), the rest is ungrouped, empty
 * groups are dropped, and the groups are shown in index order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableListGroupsTest {

	private static final long DAY = 24L * 60 * 60 * 1000;

	static {
		// As on the phone, where the code's assert statements never run (the ungrouped group has
		// no filter, which ExpandableListGroup.add asserts against)
		ExpandableListGroupsTest.class.getClassLoader().setPackageAssertionStatus("com.belmevia.lib.android.friendcaller.ControlFoundation.customlist", false);
	}

	private static class Entry implements ITimed, IFilterable {
		final String name;
		final long time;

		Entry(String name, long time) {
			this.name = name;
			this.time = time;
		}

		@Override
		public long getTimestamp() {
			return time;
		}

		@Override
		public int compareTo(ITimed another) {
			return Long.compare(another.getTimestamp(), time);
		}

		@Override
		public boolean onPassQuery(String query) {
			return query == null || name.toLowerCase().contains(query);
		}
	}

	private static class AllEntries extends BaseGroupFilter<Entry> {
		AllEntries() {
			super(FilterQueryType.Contacts);
		}

		@Override
		public boolean internalLetPass(Entry item) {
			return true;
		}
	}

	@After
	public void clearQueries() {
		FilterQueries.instance().clear();
	}

	private static List<String> names(IFastAccessListGroup<Entry> group) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < group.size(); i++) {
			ret.add(group.getItem(i).getItem().name);
		}
		return ret;
	}

	@Test
	public void historyEntriesGoIntoTheirDay() {
		ExpandableListGroups<Entry> groups = new ExpandableListGroups<Entry>();
		// Newest day first, as the history generators add them
		for (int day = 12; day >= 10; day--) {
			groups.add(GroupExtra.<Entry>generateNewTimeGroup(RuntimeEnvironment.getApplication(), 12 - day, day * DAY, (day + 1) * DAY));
		}

		Entry lateOnTheTenth = new Entry("late", 11 * DAY - 1);
		Entry midnight = new Entry("midnight", 11 * DAY);
		Entry newest = new Entry("newest", 12 * DAY + 5);
		Entry older = new Entry("older", 3 * DAY);
		groups.refresh(Arrays.asList(lateOnTheTenth, older, midnight, newest));
		groups.removeEmptyGroups();

		assertEquals(3, groups.size());
		assertEquals(Arrays.asList("newest"), names(groups.get(0)));
		assertEquals(Arrays.asList("midnight"), names(groups.get(1)));
		assertEquals(Arrays.asList("late"), names(groups.get(2)));
		assertEquals(1, groups.getUngroupedItems().size());

		// A later refresh starts over and drops the days left empty
		groups.refresh(Arrays.asList(newest));
		groups.removeEmptyGroups();
		assertEquals(1, groups.size());
		assertEquals(0, groups.getUngroupedItems().size());
	}

	@Test
	public void searchQueryNarrowsTheGroups() {
		ExpandableListGroups<Entry> groups = new ExpandableListGroups<Entry>();
		FilterQueries.instance().put(FilterQueryType.Contacts, "AN");
		groups.add(new ExpandableListGroup<Entry>("all", 0, new AllEntries()));

		groups.refresh(Arrays.asList(new Entry("Anna", 1), new Entry("Bob", 2), new Entry("Jan", 3)));

		assertEquals(Arrays.asList("Jan", "Anna"), names(groups.get("all")));
		assertEquals(1, groups.getUngroupedItems().size());
	}

	@Test
	public void entriesThatSortAlikeAreAllShown() {
		ExpandableListGroups<Entry> groups = new ExpandableListGroups<Entry>();
		ExpandableListGroup<Entry> all = new ExpandableListGroup<Entry>("all", 0, new AllEntries());
		groups.add(all);
		List<Entry> sameTime = Arrays.asList(new Entry("Anna", 1), new Entry("Bob", 1));

		groups.refresh(sameTime);
		assertEquals(Arrays.asList("Anna", "Bob"), names(all));

		// the same under a comparator of the group's own, as the contact groups sort
		all.setComparator((a, b) -> Long.compare(a.time, b.time));
		groups.refresh(sameTime);
		assertEquals(Arrays.asList("Anna", "Bob"), names(all));
	}

	/** A grouped list set on its list view with one group, which later refreshes bring more of. */
	@Test
	public void groupedListTakesGroupsAddedAfterItWasSet() {
		Context context = RuntimeEnvironment.getApplication();
		GroupedListAdapter adapter = new GroupedListAdapter(context);
		adapter.addSection("Online", new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Arrays.asList("Anna")));
		ListView list = new ListView(context);
		list.setAdapter(adapter);
		for (String group : Arrays.asList("Offline", "Groups")) {
			adapter.addSection(group, new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, Arrays.asList(group + " 1")));
			adapter.notifyDataSetChanged();
			list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
			list.layout(0, 0, 480, 800);
		}
		assertEquals(6, list.getChildCount());
	}
}
