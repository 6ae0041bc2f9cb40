/*
 * Wraps an open invite list row and updates its state. refresh reports whether the row has an
 * invite bound. handleOffline enables the accept and reject buttons only while connectivity is
 * Online.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.openinvites;

import com.belmevia.app.android.friendcaller.views.openinvites.OpenInvitesListItem;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.OnlineStatusDispatcher;

public class OpenInvitesListItemDecorator {
	private OpenInvitesListItem _item;
	
	public OpenInvitesListItemDecorator(OpenInvitesListItem item){
		// The assert is checked only when assertions are enabled, so a null item can otherwise get
		// through here.
		assert(item != null);
		_item = item;
	}
	private void handleOffline(){
		boolean enable = OnlineStatusDispatcher.instance().getCurrentStatus() == ConnectivityStatus.Online;
		_item.getButtonAccept().setEnabled(enable);
		_item.getButtonReject().setEnabled(enable);
	}
	
	/**
	 * Returns false when no invite is bound to the row, and true otherwise.
	 */
	public boolean refresh(){
		assert(_item != null);
		
		OpenInvite openInvite = _item.getData();
		if(openInvite == null)
			return false;
		
		return true;
	}

}
