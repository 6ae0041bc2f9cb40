/*
 * Presents the contacts relevant to one group: it mirrors the items of a base contact provider and
 * adds group members unknown to that provider as offline foreign friends. It listens to the base
 * provider, so each base change refeeds the items and reapplies the group extras, while setGroup
 * swaps the group and rebuilds from scratch. The base provider is held weakly, so once it is
 * collected the group additions and setGroup do nothing.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.groups;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ForeignFriend;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.util.Map;

public class GroupDetailProvider extends ContactProvider implements IItemsChangedListener<String, Contact> {
	
	private FriendCallerGroup _group;
	private final WeakReference<ContactProvider> _contactProvider;

	public GroupDetailProvider(ContactProvider baseProvider, FriendCallerGroup group) {
		_contactProvider = new WeakReference<ContactProvider>(baseProvider);
		_group = group;
		
		baseProvider.addItemsChangedListener(this);
	}
	
	
	/**
	 * Adds group members that are neither the own user nor known contacts as offline foreign friends.
	 */
	private void addGroupItems(){
		try{
			if(_group != null) {			
				String ownId = Providers.getProfileProvider().getData().getId();
	
				ContactProvider baseProvider = _contactProvider.get();
				if(baseProvider != null) {
					for(FriendCallerGroup.MemberDetail cur : _group.getMemberDetails().values()){
						// Example: members me, alice (a known contact) and bob yield one added
						// entry, bob, built from his stored names and email.
						if(null != cur && null != cur.id && false == cur.id.equals(ownId) && false == baseProvider.getItems().containsKey(cur.id)){						
							ForeignFriend ff = new ForeignFriend(cur.id, OnlineStatus.Offline, cur.firstName, cur.lastName, cur.email);
							addItem(cur.id, ff, false);
						}
					}
				}
			}
		}catch(Exception ex){
			// Any failure, for example missing profile data, is printed and swallowed; entries
			// added before it stay.
			ex.printStackTrace();
		}
	}
	
	
	public synchronized void setGroup(FriendCallerGroup group){
		Ln.d("fc_tmp", "setGroup: %s", group);
		
		
		ContactProvider baseProvider = _contactProvider.get();
		// A null group or a collected base provider leaves the current group and items untouched.
		if(baseProvider == null || group == null)
			return;
		
		Ln.d("fc_tmp", "setGroup: %d", group.getMemberDetails().size());
		_group = group;
			
			clear();
			feed(baseProvider.getItems(), false);
			addGroupItems();
			notifyExternalChange();
	}
	

	/* (non-Javadoc)
	 * @see com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener#onItemsChanged(com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider, java.util.Map)
	 */
	@Override
	public synchronized void onItemsChanged(IItemsProvider<String, Contact> provider, Map<String, Contact> items) {
		if(items != null) {
			// Locks the incoming map so code synchronizing on it cannot modify it while it is
			// being copied.
			synchronized (items) {
				feed(items, false);
				addGroupItems();
				notifyExternalChange();
			}
			
			Ln.d("fc_tmp", "GroupDetailProvider - Items: %d", getItems().size());
		}
	}

}
