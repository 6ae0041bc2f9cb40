/*
 * Picture decorator for a Facebook invite row. It keeps the row but supplies neither a picture
 * view nor a pictured item, and its refresh returns true without doing any work. The constructor's
 * assert rejects a null row only when assertions are enabled.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.facebook;

import android.widget.ImageView;

import com.belmevia.app.android.friendcaller.dataprocessing.core.BasePictureDecorator;
import com.belmevia.app.android.friendcaller.views.facebookinvite.FacebookInviteListItem;
import com.belmevia.lib.android.friendcaller.common.IPicturedFriend;
import com.belmevia.lib.android.friendcaller.common.IPicturedItem;

public class FacebookInviteListItemDecorator_deprecated extends BasePictureDecorator {

	// MEMBERS

	private final FacebookInviteListItem _item;

	// CONSTRUCTION

	public FacebookInviteListItemDecorator_deprecated(FacebookInviteListItem item) {
		assert (item != null);
		_item = item;
	}

	// IMPLEMENTATION

	@Override
	public ImageView getPictureView() {
		return null;
	}

	@Override
	public IPicturedItem getPicturedItem() {
		return null;
	}

	@Override
	public boolean refresh() {
		return true;
	}

	
	private void handleSelected(IPicturedFriend facebookFriend) {
	}
}
