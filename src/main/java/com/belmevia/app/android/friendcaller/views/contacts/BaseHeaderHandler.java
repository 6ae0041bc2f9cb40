/*
 * Supplies the default header setup for a contacts list: the list mode given at construction,
 * click handlers that do nothing, an add-contact image on the right and a search image on the
 * left, both buttons visible, and the friends title. Subclasses override only the parts they
 * change.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;

public abstract class BaseHeaderHandler {
	/*----------------------------------------------
	 * members
	 *----------------------------------------------*/
	final private ContactsListModus _modus;
	
	/*----------------------------------------------
	 * constructor
	 *----------------------------------------------*/
	public BaseHeaderHandler(ContactsListModus modus){
		_modus = modus;
	}
	/*----------------------------------------------
	 * public methods
	 *----------------------------------------------*/
	public void onLeftButtonClicked(ViewContacts v){}
	public void onRightButtonClicked(ViewContacts v){}
	
	public ContactsListModus getModus(){ return _modus; };
	
	/**
	 * The image and title getters return resource ids, not loaded objects, so callers must resolve
	 * them through Resources or pass them to setters that take ids.
	 */
	public int getRightButtonImage(){ return R.drawable.std_header_btn_image_add_contact; }
	public int getLeftButtonimage(){ return R.drawable.std_header_btn_image_search; }
	
	public int getRightButtonVisibility(){ return View.VISIBLE; }
	public int getLeftButtonVisibility(){ return View.VISIBLE; }
	
	public int getTitle(){ return R.string.FriendsFormTitle; }
}
