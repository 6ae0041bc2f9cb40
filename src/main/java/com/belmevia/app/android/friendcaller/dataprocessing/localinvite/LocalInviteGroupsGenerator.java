/*
 * Builds the four fixed groups of the local-invite expandable list and the filters that decide
 * which contact goes into each one. generateEmptyGroups empties the passed group collection and
 * reads four header titles from the adapter's context. It then adds one group for each title, with
 * second arguments 0 to 3. Each group gets the same LocalInviteData comparator and one filter
 * subclass bound to FilterQueryType.LocalInvite. Each filter's internalLetPass is a separate
 * predicate over a LocalInviteData. The predicates can overlap, so one contact may pass more than
 * one filter.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.localinvite;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.ExpandableListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessListGroups;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.Collection;

public class LocalInviteGroupsGenerator extends BaseFastAccessGroupsGenerator<LocalInviteData>{

	@Override
	public void generateEmptyGroups(CustomExpandableListAdapter<LocalInviteData> listAdapter, IFastAccessListGroups<LocalInviteData> groups, Collection<LocalInviteData> items) {
		// Clearing first makes each call rebuild from scratch, so repeated calls leave four groups
		// instead of adding more copies.
		groups.clear();
		final String validGroupString = listAdapter.getContext().getString(R.string.LocalInviteTableHeaderLocalContacts);
		final String failedGroupString = listAdapter.getContext().getString(R.string.LocalInviteTableHeaderInvitationFailed);
		final String alreadyInvitedGroupString = listAdapter.getContext().getString(R.string.LocalInviteTableHeaderAlreadyInvited);
		final String invalidGroupString = listAdapter.getContext().getString(R.string.LocalInviteTableHeaderUnableToInvite);

		// The second constructor argument runs 0 to 3 in the same order in which the groups are
		// added below, valid first and unable-to-invite last.
		final IFastAccessListGroup<LocalInviteData> validGroup = new ExpandableListGroup<LocalInviteData>(validGroupString, 0, new ValidGroupFilter(FilterQueryType.LocalInvite));
		final IFastAccessListGroup<LocalInviteData> failedGroup = new ExpandableListGroup<LocalInviteData>(failedGroupString, 1, new FailedGroupFilter(FilterQueryType.LocalInvite));
		final IFastAccessListGroup<LocalInviteData> alreadyInvitedGroup = new ExpandableListGroup<LocalInviteData>(alreadyInvitedGroupString, 2, new AlreadyInvited(FilterQueryType.LocalInvite));
		final IFastAccessListGroup<LocalInviteData> invalidGroup = new ExpandableListGroup<LocalInviteData>(invalidGroupString, 3, new InvalidGroupFilter(FilterQueryType.LocalInvite));
		// All four groups take the same comparator from LocalInviteData, so contacts are ordered
		// the same way inside every group.
		validGroup.setComparator(LocalInviteData.getFirstNameLastNameEmailComparator());
		failedGroup.setComparator(LocalInviteData.getFirstNameLastNameEmailComparator());
		alreadyInvitedGroup.setComparator(LocalInviteData.getFirstNameLastNameEmailComparator());
		invalidGroup.setComparator(LocalInviteData.getFirstNameLastNameEmailComparator());


		groups.add(validGroup);
		groups.add(failedGroup);
		groups.add(alreadyInvitedGroup);
		groups.add(invalidGroup);
	}	
	

	/**
	 * Passes a contact only when it is non-null, has a non-empty email, that email is not marked
	 * as a failed invitation, isAlreadyFriend returns false, and isEmailValid is true. A null
	 * contact or an empty email falls straight through to false.
	 */
	private class ValidGroupFilter extends BaseGroupFilter<LocalInviteData> {

		public ValidGroupFilter(FilterQueryType filterType) {
			super(filterType);
		}
		
		@Override
		public boolean internalLetPass(LocalInviteData contact) {
			if(contact != null 
			&& !StringExtra.isNullOrEmpty(contact.getEmail())) {
				final boolean isFailed = LocalInviteData.isInvitationFailed(contact.getEmail());
				final boolean isAlreadyFriend = isAlreadyFriend(contact.getEmail());
				final boolean isEmailValid = contact.isEmailValid();
				if(isFailed == false 
						&& isAlreadyFriend == false 
						&& isEmailValid) {
					return true;
				}			
			}
			return false;
		} 			
	}

	/**
	 * Membership rests only on LocalInviteData.isInvitationFailed for the contact's email. It does
	 * not consult isEmailValid, so a contact whose invitation failed and whose email is invalid
	 * passes both here and in InvalidGroupFilter.
	 */
	private class FailedGroupFilter extends BaseGroupFilter<LocalInviteData> {

		public FailedGroupFilter(FilterQueryType filterType) {
			super(filterType);
		}
		
		@Override
		public boolean internalLetPass(LocalInviteData contact) {
			return LocalInviteData.isInvitationFailed(contact.getEmail());
		} 		
	}

	/**
	 * A null contact is rejected; otherwise the result is whatever isAlreadyFriend returns for the
	 * contact's email.
	 */
	private class AlreadyInvited extends BaseGroupFilter<LocalInviteData> {

		public AlreadyInvited(FilterQueryType filterType) {
			super(filterType);
		}
		
		@Override
		public boolean internalLetPass(LocalInviteData contact) {
			return contact == null ? false : isAlreadyFriend(contact.getEmail());
		} 		
	}

	/**
	 * Passes any contact whose isEmailValid is false, whatever its failed or friend state.
	 */
	private class InvalidGroupFilter extends BaseGroupFilter<LocalInviteData> {

		public InvalidGroupFilter(FilterQueryType filterType) {
			super(filterType);
		}
		
		@Override
		public boolean internalLetPass(LocalInviteData contact) {
			return !contact.isEmailValid();
		} 		
	}
	
	private boolean isAlreadyFriend(String email) {
		if(StringExtra.isNullOrEmpty(email)) return false;
		return false;
	}

}
