/*
 * Default header behaviour: the left button opens the filter box when online, and the right button
 * asks the view's content to invite friends. The second constructor lets subclasses reuse these
 * actions under another list modus.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.views.contacts.BaseHeaderHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;

public class HeaderHandlerNormal extends BaseHeaderHandler {
	public HeaderHandlerNormal() {
		super(ContactsListModus.Normal);
	}
	
	public HeaderHandlerNormal(ContactsListModus modus) {
		super(modus);
	}

	public void onLeftButtonClicked(ViewContacts view) {
		// Null content is unexpected. assert(false) only fires when Java assertions are enabled;
		// otherwise the click is ignored.
		if(view.getContent() == null) {
			assert(false);
		} else if(!view.handleMustBeOnline()) {
			view.showFilterBox(true);
		}
		
	}

	public void onRightButtonClicked(ViewContacts view) {
		// Same guard: with null content and assertions off, nothing happens.
		if(view.getContent() == null) {
			assert(false);
		} else {
			view.getContent().inviteFriends();
		}
		
	}
	
}
