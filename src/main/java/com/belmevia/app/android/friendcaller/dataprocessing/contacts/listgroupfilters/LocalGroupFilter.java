/*
 * Passes a contact only when it is a contact, is local and is not the test-call contact; it
 * implements letPass directly rather than extending BaseGroupFilter.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class LocalGroupFilter implements IGroupFilter<Contact> {

	@Override
	public boolean letPass(Contact value) {
		return(value.isTestCallContact() == false &&
				value.isContact() &&
				value.isLocal());
	}

}
