/*
 * Builds the empty group headers of an expandable contacts list before it is filled. First comes a
 * "[0-9]" group, then one group per distinct uppercased first character of the contacts' names.
 * Unless only confirmed friends are wanted, a not-confirmed group and a test-call group follow.
 * Each group carries a filter that decides its members and sorts them by display name. Group
 * indices come from a counter that generateEmptyGroups resets to zero.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.NonAlphabeticalGroupFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.NotConfirmedGroupFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.PrefixGroupFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters.TestCallGroupFilter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Collection;
import java.util.Iterator;

public class ContactAlphabeticallyGroupsGenerator extends BaseFastAccessGroupsGenerator<Contact> {
	
	/**
	 * Set once by the constructor; it drops the not-confirmed and test-call groups and is passed
	 * to every letter and "[0-9]" filter.
	 */
	private boolean _onlyConfirmedFriends = false;
	private int _groupIndex = 0;

	public ContactAlphabeticallyGroupsGenerator(boolean onlyConfirmedFriends){
		_onlyConfirmedFriends = onlyConfirmedFriends;
	}
		
	public ContactAlphabeticallyGroupsGenerator()
	{
		this(false);
	}
	
	public int getNextGroupIndex()
	{
		// Post-increment returns the current value and then advances, so the first call after a
		// reset returns 0 and leaves the counter at 1.
		return _groupIndex++;
	}

	
	@Override
	public void generateEmptyGroups(
			CustomExpandableListAdapter<Contact> listAdapter,
			IFastAccessListGroups<Contact> groups,			
			Collection<Contact> items) 
	{
		groups.clear();
		_groupIndex = 0;

		String notConfirmedGroupString = listAdapter.getContext().getResources().getString(R.string.FriendsTableHeaderNotConfirmed);
		String testGroupString = listAdapter.getContext().getString(R.string.FriendsTableHeaderTest);
			
		IFastAccessListGroup<Contact> nonAlphabeticallyGroup = new ExpandableListGroup<Contact>("[0-9]", getNextGroupIndex(), new NonAlphabeticalGroupFilter(_onlyConfirmedFriends, FilterQueryType.Contacts)); 
		nonAlphabeticallyGroup.setComparator(Contact.getDisplayNameComparator());
		groups.add(nonAlphabeticallyGroup);
				
		if (items != null){						
			
			// Advances the counter without using the returned value; the letter groups below take
			// the counter's current value.
			getNextGroupIndex();
			
			// Locks the collection while iterating, so other code that synchronizes on the same
			// collection cannot change it during the scan.
			synchronized (items) {
				
				try{											
					Iterator<Contact> it = items.iterator();
					while (it.hasNext()){					
						Contact curContact = it.next();										
						String name = curContact.getName();
						if (StringExtra.isNullOrEmpty(name))
							continue;
						
						char firstChar = name.charAt(0);
						// Names starting with a space, tab, digit or one of the listed punctuation
						// characters get no letter group of their own.
						if (" \t0123456789.,:;@$€+-?*/\\\"'#~(){}[]<>=|&".indexOf(firstChar) >= 0)
							continue;
						
						// Uppercasing merges 'a' and 'A' into one group named "A"; any other first
						// character, including non-Latin letters, forms a group named by itself.
						char groupChar = Character.toUpperCase(firstChar);
						String groupName = Character.toString(groupChar);
						
						// Only the first contact with a given first character creates the group;
						// later contacts find it by name and add nothing.
						if(groups.get(groupName) == null){
							IFastAccessListGroup<Contact> group =  new ExpandableListGroup<Contact>(groupName, _groupIndex, new PrefixGroupFilter(groupChar, _onlyConfirmedFriends, FilterQueryType.Contacts));
							group.setComparator(Contact.getDisplayNameComparator());
							groups.add(group);
							
						}
										
					}
					
				} catch(Exception e){
					// Any exception during the scan is printed and swallowed; groups added before
					// it stay, and the trailing groups are still appended.
					e.printStackTrace();
				}
			
			}
			
		}
		if ( ! _onlyConfirmedFriends ){ // if not only confirmed friends -> add non confirmed
			// With items present the counter is at 2 here, so the not-confirmed group gets 3 and
			// the test-call group gets 4; with null items they get 2 and 3.
			_groupIndex++;
			
			IFastAccessListGroup<Contact> notConfirmedGroup = 
					new ExpandableListGroup<Contact>(notConfirmedGroupString, getNextGroupIndex(), new NotConfirmedGroupFilter(FilterQueryType.Contacts));
			IFastAccessListGroup<Contact> testCallGroup = 
					new ExpandableListGroup<Contact>(testGroupString, getNextGroupIndex(), new TestCallGroupFilter());
			
			notConfirmedGroup.setComparator(Contact.getDisplayNameComparator());
			groups.add(notConfirmedGroup);
			
			testCallGroup.setComparator(Contact.getDisplayNameComparator());
			groups.add(testCallGroup);
			
		}
		

	}

		

}
