/*
 * Header for the AddToGroup list modus: the left button is hidden and the right button is a
 * visible confirm. Confirming passes the "friends" selection to GroupManager.createGroup. On
 * success the view falls back to a HeaderHandlerNormal and the friends list is refreshed. On
 * failure an error toast is queued on the view.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import android.view.View;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.util.GroupManager;
import com.belmevia.app.android.friendcaller.views.contacts.BaseHeaderHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;

public class HeaderHandlerAddToGroup extends BaseHeaderHandler{
	
	public HeaderHandlerAddToGroup() {
		super(ContactsListModus.AddToGroup);
		
	}
	
	public int getRightButtonImage() {
		return R.drawable.std_header_btn_image_ok;
	}
	
	@Override
	public int getRightButtonVisibility() {
		return View.VISIBLE;
	}
	
	public int getLeftButtonVisibility() {
		return View.GONE;
	}

	/**
	 * Delegates to the base title; this class chooses no title of its own.
	 */
	public int getTitle() {return super.getTitle(); }
	
	@Override
	public void onRightButtonClicked(final ViewContacts view) {
		
		Runnable positiveRunnable = new Runnable() {
			@Override
			public void run() {
				// The handler is swapped first so the screen is back in Normal modus before the
				// refresh runs.
				view.setHeaderHandler(new HeaderHandlerNormal());
				FriendCallerServiceMediator.instance().refreshFriends();
			}
		};
		
		Runnable negativeRunnable = new Runnable() {
			@Override
			public void run() {
				// view.post queues the toast on the view's UI thread, so the failure callback can
				// be invoked from any thread.
				view.post(new Runnable() {
					
					@Override
					public void run() {
						Toast toast = Toast.makeText(view.getContext(), R.string.GeneralError, Toast.LENGTH_SHORT);
						toast.show();
					}
				});
				
			}
		};
		
		GroupManager.createGroup(view.getContext(), SelectionManager.instance().getSelection("friends"), positiveRunnable, negativeRunnable);
		
	}
	
}
