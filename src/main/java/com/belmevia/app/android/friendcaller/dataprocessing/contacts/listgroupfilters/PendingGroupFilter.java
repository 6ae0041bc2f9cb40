/*
 * Passes contacts whose user id is currently selected under this filter's key in the shared
 * SelectionManager, so the result follows the selection rather than any field of the contact. With
 * onlyConfirmedFriends set nothing passes, and null contacts or contacts without a user id are
 * also rejected.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts.listgroupfilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.BaseGroupFilter;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.androidlog.Ln;

public class PendingGroupFilter extends BaseGroupFilter<Contact>{
	private boolean _onlyConfirmedFriends = false;
	private final Object _selectionKey;
	
	public PendingGroupFilter(String selectionKey, boolean onlyConfirmedFriends, FilterQueryType filterType){
		super(filterType);
		_onlyConfirmedFriends = onlyConfirmedFriends;
		_selectionKey = selectionKey;
	}
	
	/**
	 * Uses a null selection key, no confirmed-only restriction and a null query type.
	 */
	public PendingGroupFilter() {
		this(null, false, null);
	}

	@Override
	public boolean internalLetPass(Contact value) {
		if(_onlyConfirmedFriends)
			return false;

		if(value == null)
			return false;

		String userId = value.getUserId(true);
		if(userId == null)
			return false;
		
		// Depends on SelectionManager state at call time, so the same contact can pass on one call
		// and fail on the next as the selection changes.
		boolean result = SelectionManager.instance().isSelected(_selectionKey, userId);
		Ln.d("fc_tmp", "internalLetPass: %b / %s / %s", result, value.getName(), userId);
		return result;		
	}
}
