/*
 * Callback handed a FoldingGroupedListAdapter to update its groups.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

public interface IGroupsGenerator<T> {
	public void updateGroups(FoldingGroupedListAdapter<T> adapter);
}
