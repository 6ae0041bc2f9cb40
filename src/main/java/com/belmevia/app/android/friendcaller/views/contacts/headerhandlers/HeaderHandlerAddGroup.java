/*
 * Turns the current friend selection into a new group from a contacts screen. It keeps the Normal
 * list modus and the inherited left-button behaviour, and makes the right button a confirm action.
 * Once the online check passes, pressing it hands the "friends" selection to GroupManager together
 * with a success callback and a failure callback. Both callbacks do their UI work through a
 * Handler, so the activity finish and the toasts run on the looper of the thread that built this
 * header.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.util.GroupManager;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;

public class HeaderHandlerAddGroup extends HeaderHandlerNormal{
	/**
	 * Bound to the looper of the thread that constructs this header. The callbacks post their UI
	 * work here, whatever thread GroupManager calls them from.
	 */
	private final Handler _handler = new Handler();

	public HeaderHandlerAddGroup() {
		super(ContactsListModus.Normal);
	}
	
	@Override
	public void onRightButtonClicked(final ViewContacts view) {
		// A true result from handleMustBeOnline stops here; only false lets the group be created.
		if(!view.handleMustBeOnline()) {
			createGroup(view);
		}
		
	}
	
	@Override
	public int getRightButtonImage() {
		return R.drawable.std_header_btn_image_ok;
	}
	
	@Override
	public int getTitle() {
		return R.string.create_group_title;
	}

	
	private void createGroup(final ViewContacts view) {
		Runnable positiveRunnable = new Runnable() {
			@Override
			public void run() {

				// On success the friends list is refreshed first, before the screen is closed and
				// the confirmation toast is shown.
				FriendCallerServiceMediator.instance().refreshFriends();
				_handler.post(new Runnable() {

					@Override
					public void run() {
						((Activity)view.getContext()).finish();
						// The toast is shown after finish() on the same context, so it appears as
						// the screen closes.
						Toast.makeText(view.getContext(), R.string.message_group_created, Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		};
		
		Runnable negativeRunnable = new Runnable() {
			@Override
			public void run() {
				_handler.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
					}
				});
				
			}
		};
		
		// The selection key "friends" is the same one the other header handlers read.
		GroupManager.createGroup(view.getContext(), SelectionManager.instance().getSelection("friends"), positiveRunnable, negativeRunnable);
	}
}
