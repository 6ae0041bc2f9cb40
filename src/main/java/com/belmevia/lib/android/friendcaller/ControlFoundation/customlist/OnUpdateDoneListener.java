/*
 * Callback that receives the groups and their source items after an update.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import java.util.Collection;

public interface OnUpdateDoneListener<T extends Comparable> {
	void onUpdateDone(IFastAccessListGroups<T> groups, Collection<T> items);
}
