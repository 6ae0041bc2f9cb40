/*
 * Splits contacts into status groups for the contacts list. The online and offline groups are
 * always built; the not-confirmed and test-call groups are built as well unless only confirmed
 * friends are shown. Group titles are string resources read through the adapter's context, so the
 * adapter must be a ContactsListAdapter. Each call clears the groups and rebuilds them, giving
 * each one a filter object that decides membership and a display-name comparator.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.NotConfirmedGroupFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.OfflineGroupFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.OnlineGroupFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.TestCallGroupFilter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroups;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.common.Contact;

import java.util.Collection;

public class ContactStatusGroupsGenerator extends BaseFastAccessGroupsGenerator<Contact>{
	/**
	 * Passed to the online and offline filters, and it decides whether the not-confirmed and test
	 * groups are added. It is fixed at construction.
	 */
	private boolean _onlyConfirmedFriends = false;
	
	public ContactStatusGroupsGenerator(boolean showOnlyConfirmedFriends) {
		super();
		_onlyConfirmedFriends = showOnlyConfirmedFriends;
	}

	/**
	 * The default shows all four groups.
	 */
	public ContactStatusGroupsGenerator() {
		this(false);
	}

	@Override
	public void internalUpdateGroups(CustomExpandableListAdapter<Contact> listAdapter, ExpandableListGroups<Contact> groups,
			Collection<Contact> items) {
		// Throws ClassCastException for any other adapter type. Its context supplies every group
		// title below.
		final ContactsListAdapter adapter = (ContactsListAdapter)listAdapter;
		IFastAccessListGroup<Contact> onlineGroup;
		IFastAccessListGroup<Contact> offlineGroup;
		IFastAccessListGroup<Contact> notConfirmedGroup;
		IFastAccessListGroup<Contact> testGroup;
		groups.clear();
		final Context context = adapter.getContext();
		final String onlineGroupString = adapter.getContext().getString(R.string.FriendsTableHeaderOnline);
		final String offlineGroupString = adapter.getContext().getString(R.string.FriendsTableHeaderOffline);
		adapter.getContext().getString(R.string.FriendsTableHeaderLocal);
		final String notConfirmedGroupString = context.getResources().getString(R.string.FriendsTableHeaderNotConfirmed);
		final String testGroupString = adapter.getContext().getString(R.string.FriendsTableHeaderTest);

		// Fixed indices 0, 1, 3 and 4 identify the groups. They stay the same whether or not the
		// last two groups are added, so when only confirmed friends are shown the list holds just
		// indices 0 and 1.
		final int onlineGroupIndex = 0;
		final int offlineGroupIndex = 1;
		final int notConfirmedGroupIndex = 3;
		final int testGroupIndex = 4;

		onlineGroup = new ExpandableListGroup<Contact>(onlineGroupString, onlineGroupIndex, 
				new OnlineGroupFilter(_onlyConfirmedFriends));
		offlineGroup = new ExpandableListGroup<Contact>(offlineGroupString,  offlineGroupIndex, 
				new OfflineGroupFilter(_onlyConfirmedFriends));
		notConfirmedGroup = new ExpandableListGroup<Contact>(notConfirmedGroupString, notConfirmedGroupIndex, new 
				NotConfirmedGroupFilter());
		// All four group objects are built even when the last two are then left out.
		testGroup = new ExpandableListGroup<Contact>(testGroupString, testGroupIndex, new TestCallGroupFilter());

		onlineGroup.setComparator(Contact.getDisplayNameComparator());
		offlineGroup.setComparator(Contact.getDisplayNameComparator());

		groups.add(onlineGroup);
		groups.add(offlineGroup);
		// With showOnlyConfirmedFriends true, only the online and offline groups are added; their
		// comparators were already set above in either case.
		if(!_onlyConfirmedFriends){
			notConfirmedGroup.setComparator(Contact.getDisplayNameComparator());
			testGroup.setComparator(Contact.getDisplayNameComparator());
			groups.add(notConfirmedGroup);
			groups.add(testGroup);
		}
	}
}
