/*
 * Passes friends whose friendship is not yet confirmed and leaves out the test-call contact.
 * Unlike the sibling filters, it has no confirmed-only switch.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;

/**
 * Filter for Contacts not confirmed (by friend)
 *
 */

public class NotConfirmedGroupFilter extends BaseGroupFilter<Contact> {

	public NotConfirmedGroupFilter(FilterQueryType filterType){
		super(filterType);
	}
	
	@Override
	public boolean internalLetPass(Contact value) {
		return value.isTestCallContact() == false && value.isFriend() && !value.isConfirmed();
	}
}
