/*
 * Fills a Facebook invite row from contact data: first the name, then the picture, then the
 * selection state. A null view or null data leaves the row untouched. Any exception during these
 * steps is printed and not rethrown, so the steps after the failing one are skipped.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.facebook;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.views.facebookinvite.FacebookInviteListItem;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;

public class FacebookInviteListItemDecorator implements IDecorator<FacebookInviteListItem, ContactData> {
	@Override
	public void decorate(FacebookInviteListItem view, ContactData friend) {
		if(view == null || friend == null) {
			return;
		}
		
		try {
			decorateName(view, friend);
			decoratePicture(view, friend);
			decorateSeletcion(view, friend);
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	
	
	// IMPLEMENTATION
	
	private void decorateSeletcion(FacebookInviteListItem view, ContactData friend) {
		view.updateSelectedState();
	}

	

	private void decorateName(FacebookInviteListItem view, ContactData friend) {
		view.getNameView().setText(friend.getDisplayName());
	}
	
	private void decoratePicture(FacebookInviteListItem view, ContactData friend) {
		// The view's earlier BitmapManager registration is removed before a new picture request is
		// made for it.
		BitmapManager.instance().deleteListener(view);
		String pictureUrl = ContactExtra.getPictureUrl(friend, false);
		if(!StringExtra.isNullOrEmpty(pictureUrl)) {
			// The placeholder shows at once while the remote bitmap is requested, with the view as
			// listener. With no URL, the same placeholder becomes the final picture.
			view.setPicture(R.drawable.std_picture_user_src);
			BitmapManager.instance().getRemoteBitmap(pictureUrl, view, friend);
		}
		else {
			setDefaultPicture(view, friend);
		}		
	}

	private void setDefaultPicture(FacebookInviteListItem view, ContactData friend) {
		view.setPicture(R.drawable.std_picture_user_src);		
	}

}
