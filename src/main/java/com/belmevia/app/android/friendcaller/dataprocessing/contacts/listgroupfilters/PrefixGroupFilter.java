/*
 * Passes contacts whose name starts with one given letter, compared without regard to case.
 * Test-call contacts, unconfirmed friends and contacts with a user link never pass, and pending
 * contacts are also dropped when only confirmed friends are wanted.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class PrefixGroupFilter extends BaseGroupFilter<Contact> {
	private char _prefix;
	private boolean _onlyConfirmedFriends = false;

	public PrefixGroupFilter(char prefix, boolean onlyConfirmedFriends, FilterQueryType queryType) {
		super(queryType);
		// Lower-cased once here, so each check only lowers the first character of the name. For
		// example, prefix 'M' matches both "mango" and "Mars".
		_prefix = Character.toLowerCase(prefix);
		_onlyConfirmedFriends = onlyConfirmedFriends;
	}
	
	
	
	public PrefixGroupFilter(char prefix, FilterQueryType queryType) {
		this(prefix, false, queryType);
	}

	@Override
	public boolean internalLetPass(Contact value) {
		if(_onlyConfirmedFriends && value.isPendingContact())
			return false;
		
		boolean isFriendUnconfirmed = value.isFriend() && !value.isConfirmed();
		boolean hasUserLink = value.isContact() && value.getUserLink() != null;
		if(value.isTestCallContact() == false &&
				isFriendUnconfirmed == false &&
				hasUserLink == false){
			String name = value.getName();
			// A null or empty name never matches, even if the contact passed every exclusion
			// above.
			if(StringExtra.isNullOrEmpty(name) == false){
				char c = Character.toLowerCase(name.charAt(0));
				return c == _prefix;
			}			
		}

		return false;
	}
}
