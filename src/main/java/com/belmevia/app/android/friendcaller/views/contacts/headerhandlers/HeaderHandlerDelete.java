/*
 * Header for the Delete list modus, with both header buttons shown: back returns to a
 * HeaderHandlerNormal and confirm deletes the selection. If nothing is selected under "friends",
 * confirming just leaves the modus. Otherwise a dialog asks first, and only its confirm button
 * passes the "friends" and "contacts" selections to BatchDeleteHandler. Each exit path, including
 * cancel, installs a new HeaderHandlerNormal.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.util.BatchDeleteHandler;
import com.belmevia.app.android.friendcaller.views.contacts.BaseHeaderHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;

import java.util.Set;

public class HeaderHandlerDelete extends BaseHeaderHandler{
	public HeaderHandlerDelete() {
		super(ContactsListModus.Delete);
	}

	@Override
	public int getLeftButtonimage() {
		return R.drawable.std_header_btn_image_back;
	}

	@Override
	public int getRightButtonImage() {
		return R.drawable.std_header_btn_image_ok;
	}
	
	public int getLeftButtonVisibility() {
		return View.VISIBLE;	
	}
	
	public int getRightButtonVisibility() {
		return View.VISIBLE;
	}
	
	public void onLeftButtonClicked(ViewContacts view) {
		// Back leaves Delete modus without touching the selection.
		view.setHeaderHandler(new HeaderHandlerNormal());
	}
	
	public void onRightButtonClicked(final ViewContacts view) {
		
		Set<String> friends = SelectionManager.instance().getSelection("friends");
		
		// Only "friends" is checked. With an empty friend selection no dialog appears, even when
		// "contacts" has entries.
		if(friends == null || friends.isEmpty()) {
			view.setHeaderHandler(new HeaderHandlerNormal());
			return;
		} else {
			showDeleteConfirmationDialog(view);
			
		}
	}
	
	/**
	 * The lock covers building and showing the dialog, not the user's answer, which arrives later
	 * in the listeners.
	 */
	private synchronized void showDeleteConfirmationDialog(final ViewContacts view) {		
    	new AlertDialog
    		.Builder(view.getContext())
    		.setMessage(R.string.ConfirmDeletion)
    		.setPositiveButton(
    				R.string.ButtonConfirm, 
    				new DialogInterface.OnClickListener()
    				{						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Both selections are read again at confirmation time, so changes made
							// while the dialog is open are included.
							new BatchDeleteHandler().delete(SelectionManager.instance().getSelection("friends"),
								   SelectionManager.instance().getSelection("contacts"));
							view.setHeaderHandler(new HeaderHandlerNormal());
						}
    				})
    		.setNeutralButton(
    				R.string.ButtonCancel, 
    				new DialogInterface.OnClickListener()
    				{
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel also leaves Delete modus, with nothing deleted.
							view.setHeaderHandler(new HeaderHandlerNormal());
						}    					
    				})
    		.show();
    }
}
