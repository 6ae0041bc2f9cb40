/*
 * Passes contacts whose name starts with a digit, whitespace or a character from a fixed
 * punctuation list. Test-call contacts, unconfirmed friends and contacts with a user link never
 * pass, and pending contacts are also dropped when only confirmed friends are wanted.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class NonAlphabeticalGroupFilter extends BaseGroupFilter<Contact> {
	private boolean _onlyConfirmedFriends = false;

	public NonAlphabeticalGroupFilter(boolean onlyConfirmedFriends, FilterQueryType queryType){
		super(queryType);
		_onlyConfirmedFriends = onlyConfirmedFriends;
	}
	
	public NonAlphabeticalGroupFilter(FilterQueryType queryType) {
		this(false, queryType);
	}
	
	@Override
	public boolean internalLetPass(Contact value){
		if(_onlyConfirmedFriends && value.isPendingContact())
			return false;
		boolean isFriendUnconfirmed = value.isFriend() && !value.isConfirmed();
		boolean hasUserLink = value.isContact() && value.getUserLink() != null;
		if(value.isTestCallContact() == false &&
				isFriendUnconfirmed == false &&
				hasUserLink == false){
			String name = value.getName();
			if( StringExtra.isNullOrEmpty(name)==false){
				char c = name.toLowerCase().charAt(0);
				// A name passes only if its first character appears in this string. For example
				// "#work" starts with '#' and passes, while "apple" and names starting with a
				// non-ASCII letter such as 'é' fail.
				String digits = " \t0123456789.,:;@$€+-?*/\\\"'#~(){}[]<>=|&";
				return (digits.indexOf((int)c) >= 0);
			}
		}
		return false;
	}
}
