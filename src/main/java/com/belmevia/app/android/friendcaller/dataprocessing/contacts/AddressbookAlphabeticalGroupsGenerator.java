/*
 * Builds the groups of an alphabetical address book: one fixed group for names that do not start
 * with a letter, plus one group per distinct uppercased first character among the contacts' names.
 * Each group gets a filter that decides which contacts belong to it and a display-name comparator
 * for ordering. Every call to internalUpdateGroups clears the groups and builds them again from
 * scratch.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.NonAlphabeticalGroupFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.PrefixGroupFilter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroups;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Collection;

public class AddressbookAlphabeticalGroupsGenerator extends BaseFastAccessGroupsGenerator<Contact>{

	/**
	 * Running index handed to new groups. It is reset to 0 at the start of each rebuild.
	 */
	private int _groupIndex = 0;

	public AddressbookAlphabeticalGroupsGenerator() {
		super();
	}

	/**
	 * Returns the current value and then advances it, so successive calls give 0, 1, 2 and so on.
	 */
	public int getNextGroupIndex(){
		return _groupIndex++;
	}

	@Override
	public void internalUpdateGroups(CustomExpandableListAdapter<Contact> listAdapter, ExpandableListGroups<Contact> groups, Collection<Contact> items) {
		_groupIndex = 0;
		// The cast throws ClassCastException when an adapter of another type is passed in.
		final ContactsListAdapter adapter = (ContactsListAdapter)listAdapter;

		groups.clear();

		// consider non alphabetical entries as one group
		IFastAccessListGroup<Contact> offlineGroup = new ExpandableListGroup<Contact>("[0-9]", getNextGroupIndex(), new NonAlphabeticalGroupFilter());
		offlineGroup.setComparator(Contact.getDisplayNameComparator());
		groups.add(offlineGroup);

		if(items != null){
			// The fixed group has already taken index 0, so after this call _groupIndex is 2.
			// Every letter group below reads the field directly without advancing it, so each
			// receives that value.
			getNextGroupIndex();

			// For each available character create a separate group
			for(final Contact curContact: items){
				final String name = curContact.getName();

				// Null or empty names never create a group.
				if(!StringExtra.isNullOrEmpty(name)){
					// consider first character as potential group;

					char firstChar = name.charAt(0);

					// Names starting with whitespace, a digit or one of these symbols get no group
					// of their own here. Any other first character does, once per letter.
					if(" \t0123456789.,:;@$\u20ac+-?*/\\\"'#~(){}[]<>=|&".indexOf(firstChar) < 0
							&& groups.get(Character.toString(Character.toUpperCase(firstChar))) == null){
						// The lookup above uses the uppercased key, so "anna" and "Anna" share
						// group "A". For example, names "bob", "Bea" and "7up" yield the groups
						// "[0-9]" and "B".
						firstChar = Character.toUpperCase(firstChar);

						// PrefixGroupFilter receives the uppercased character. Which names it
						// admits is decided inside that filter.
						offlineGroup = new ExpandableListGroup<Contact>(Character.toString(firstChar), _groupIndex, new PrefixGroupFilter(firstChar));
						offlineGroup.setComparator(Contact.getDisplayNameComparator());
						groups.add(offlineGroup);
					}
				}
			}
		}
	}


}
