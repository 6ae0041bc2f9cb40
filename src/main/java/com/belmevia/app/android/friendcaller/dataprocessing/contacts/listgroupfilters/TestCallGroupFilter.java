/*
 * Passes only contacts for which isTestCallContact() is true.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class TestCallGroupFilter implements IGroupFilter<Contact> {

	@Override
	public boolean letPass(Contact value) {
		return value.isTestCallContact();
	}

}
