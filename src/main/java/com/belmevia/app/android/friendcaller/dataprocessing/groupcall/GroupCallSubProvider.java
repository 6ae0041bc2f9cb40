/*
 * Exposes the member IDs of one group call as its own string-keyed item list. It registers with
 * the main group call provider at construction and, on each change notification from it, rebuilds
 * its list from the call stored under its group ID.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groupcall;

import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.GroupCall;

import java.util.Map;

public class GroupCallSubProvider extends StringKeyItemsProvider<String> implements IItemsChangedListener<String, GroupCall> {
	
	private final String _groupId;
	
	public GroupCallSubProvider(GroupCallProvider mainProvider, String groupId) {
		_groupId = groupId;
		
		mainProvider.addItemsChangedListener(this);
	}

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener#onItemsChanged(com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider, java.util.Map)
	 */
	@Override
	public synchronized void onItemsChanged(IItemsProvider<String, GroupCall> provider, Map<String, GroupCall> items) {
		if(items != null){
			GroupCall groupCall = items.get(_groupId);
			// Clears before the lookup result is checked, so a missing call or null member list
			// leaves the list empty rather than stale; each member ID serves as both key and
			// value.
			clear();
			if(groupCall != null){
				if(groupCall.getMembers() != null){
					for(String member: groupCall.getMembers())
						addItem(member, member, false);
				}
			}
			notifyExternalChange();
		}
		
	}

}
