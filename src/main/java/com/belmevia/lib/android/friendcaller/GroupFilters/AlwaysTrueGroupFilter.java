/*
 * A group filter whose letPass accepts every item passed to it, including null.
 */
package com.belmevia.lib.android.friendcaller.GroupFilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;

public class AlwaysTrueGroupFilter<T> implements IGroupFilter<T> {

	@Override
	public boolean letPass(T item) {
		
		return true;
	}

}
