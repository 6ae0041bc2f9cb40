/*
 * Fills a LocalInviteListItem from a LocalInviteData. decorate writes the contact's name and email
 * into the view's two labels, then passes the data to the view's own decorateSelection, which
 * handles the selection state.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.localinvite;

import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.views.localinvite.LocalInviteListItem;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;

public class LocalInviteListItemDecorator implements IDecorator<LocalInviteListItem, LocalInviteData> {

	public boolean refresh() {
		return true;
	}

	private void handleSelected(LocalInviteData contact) {
	}
	
	private void handleCheckBoxVisibility(LocalInviteData contact){
	}
	
	private void handleInvalidEmail(LocalInviteData contact) {
	}
	
	@Override
	public void decorate(LocalInviteListItem view, LocalInviteData data) {
		decorateTitle(view, data);
		decorateSelection(view, data);
	}
	
	private void decorateSelection(LocalInviteListItem view, LocalInviteData data) {
		view.decorateSelection(data);
	}

	private void decorateTitle(LocalInviteListItem view, LocalInviteData data) {
		view.getLabelName().setText(data.getName());
		view.getLabelEmail().setText(data.getEmail());
	}

	
}
