/*
 * Builds the two fixed groups of the phone-number expandable list and attaches a filter to each.
 * The profile group sits at index 0 and accepts numbers tagged ContactType.Friend. The contacts
 * group sits at index 1 and accepts numbers tagged ContactType.Contact. Group titles are read from
 * string resources through the adapter's context. The items argument is not read; membership is
 * decided later by each group's filter.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.phonenumber;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;
import com.belmevia.lib.android.friendcaller.common.ContactType;
import com.belmevia.lib.android.friendcaller.common.PhoneNumber;

import java.util.Collection;

public class PhoneNumberGroupsGenerator extends
		BaseFastAccessGroupsGenerator<PhoneNumber> {

	@Override
	public void generateEmptyGroups(
			CustomExpandableListAdapter<PhoneNumber> listAdapter,
			IFastAccessListGroups<PhoneNumber> groups,
			Collection<PhoneNumber> items) {
		// The cast throws ClassCastException for any other adapter type; the adapter is used here
		// only to reach a Context for the titles.
		final PhoneNumberListAdapter adapter = (PhoneNumberListAdapter)listAdapter;
		
		// Clearing first makes repeated calls replace the two groups instead of appending
		// duplicates.
		groups.clear();
		final String sProfileGroup = adapter.getContext().getString(R.string.ContextMenuCallSectionProfile);
		final String sContactsGroup = adapter.getContext().getString(R.string.ContextMenuCallSectionContact);
		
		final IFastAccessListGroup<PhoneNumber> profileGroup =
			new ExpandableListGroup<>(sProfileGroup, 0, new ProfileGroupFilter());
		final IFastAccessListGroup<PhoneNumber> contactsGroup =
			new ExpandableListGroup<>(sContactsGroup, 1, new ContactGroupFilter());
		
		groups.add(profileGroup);
		groups.add(contactsGroup);
	}
	
	private class ProfileGroupFilter implements IGroupFilter<PhoneNumber> {
		@Override
		public boolean letPass(PhoneNumber item) {
			// A tag that is null or not a ContactType fails both filters, so such a number appears
			// in neither group.
			boolean check = item.getTag() != null && item.getTag() instanceof ContactType;
			return check ? (ContactType)item.getTag() == ContactType.Friend : false;
		}		
	}

	private class ContactGroupFilter implements IGroupFilter<PhoneNumber> {
		@Override
		public boolean letPass(PhoneNumber item) {
			boolean check = item.getTag() != null && item.getTag() instanceof ContactType;
			return check ? (ContactType)item.getTag() == ContactType.Contact : false;
		}		
	}
		
}
