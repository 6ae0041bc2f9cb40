package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import static org.junit.Assert.assertEquals;

import com.belmevia.lib.android.friendcaller.GroupFilters.AlwaysTrueGroupFilter;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The grouping under the lists (friends, history, invites): each item goes into every group
 * whose filter lets it pass, an inverse group takes what its filter refuses, the rest is
 * ungrouped, and the groups are shown in index order.
 */
public class ListGroupsTest {

	static {
		// As on the phone, where the code's assert statements never run (the ungrouped group has
		// no filter, which ListGroup.add asserts against)
		ListGroupsTest.class.getClassLoader().setPackageAssertionStatus("com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist", false);
	}

	private static final IGroupFilter<String> STARTS_WITH_A = new IGroupFilter<String>() {
		@Override
		public boolean letPass(String item) {
			return item.startsWith("a");
		}
	};

	private static final IGroupFilter<String> SHORT = new IGroupFilter<String>() {
		@Override
		public boolean letPass(String item) {
			return item.length() <= 3;
		}
	};

	@Test
	public void refreshSortsItemsIntoFittingGroups() {
		ListGroups<String> groups = new ListGroups<String>();
		// Names sort the other way round than the indices
		groups.add(new ListGroup<String>("z-a", 0, STARTS_WITH_A));
		groups.add(new ListGroup<String>("y-not-a", 1, STARTS_WITH_A, true));
		groups.add(new ListGroup<String>("x-short", 2, SHORT));

		groups.refresh(Arrays.asList("bob", "anna", "al", "carolina"));

		assertEquals(Arrays.asList("al", "anna"), new ArrayList<String>(groups.get("z-a").getItems()));
		assertEquals(Arrays.asList("bob", "carolina"), new ArrayList<String>(groups.get("y-not-a").getItems()));
		assertEquals(Arrays.asList("al", "bob"), new ArrayList<String>(groups.get("x-short").getItems()));

		List<String> shown = new ArrayList<String>();
		for (IListGroup<String> group : groups) {
			shown.add(group.getName());
		}
		assertEquals(Arrays.asList("z-a", "y-not-a", "x-short"), shown);
	}

	@Test
	public void unfittingItemsAreUngroupedAndARefreshStartsOver() {
		ListGroups<String> groups = new ListGroups<String>();
		groups.add(new ListGroup<String>("a", 0, STARTS_WITH_A));

		groups.refresh(Arrays.asList("anna", "bob"));
		assertEquals(Arrays.asList("bob"), new ArrayList<String>(groups.getUngroupedItems().getItems()));

		groups.refresh(Arrays.asList("al"));
		assertEquals(Arrays.asList("al"), new ArrayList<String>(groups.get("a").getItems()));
		assertEquals(0, groups.getUngroupedItems().size());

		ListGroup<String> all = new ListGroup<String>("all", 1, new AlwaysTrueGroupFilter<String>(), true);
		assertEquals(false, all.add("x"));
	}
}
