/*
 * Fills a contacts list row from a joined contact for address book entries. decorate rejects a
 * null view or contact, then runs the title, status, icon, picture, checkbox, background and
 * favorite steps in sequence. The status text, status icon and favorite icon are always hidden,
 * and the picture is always the fixed contact image. Only the title, checkbox and background vary
 * with the data and with the row's list mode.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class AddressbookItemDecorator implements IDecorator<ContactsListItem, JoinedContact> 
{
	
	@Override
	public void decorate(ContactsListItem view, JoinedContact data) {
		if (view == null || data == null){
			Ln.e("fc_error", "* * * Error: FriendListItemDecorator.decorate() - invalid data: %s / %s", view, data);
			return;
		}
		
		decorateTitle(view, data);
		decortateOnlineStatus(view, data);
		decorateStatusIcon(view, data);		
		decoratePicture(view, data);		
		decorateCheckbox(view, data);
		decorateSelection(view, data);
		decorateFavorites(view, data);
		
	}
	
	private void decorateFavorites(ContactsListItem view, JoinedContact data) {
		if (view == null)
			return;		
		view.getFavoriteIcon().setVisibility(View.GONE);
	}
	
	private void decorateSelection(ContactsListItem view, JoinedContact data) {
		if (view == null)
			return;
		
		int background = 0;
		
		// Selection modes (Delete, Select, AddToGroup) choose the background from the row's
		// selected state; Normal mode chooses it from the row's online status.
		if (view.getModus().isSelection()){
			background = getSelectedBackground(view, data);
		}else{		
			background = getUnselectedBackground(view, data);
		}		
		view.setItemBackground(background);
		
	}
	
	protected int getSelectedBackground(ContactsListItem view, JoinedContact data){
		
		// In Delete mode the highlight is inverted, so a selected row gets the disabled background
		// and an unselected row gets the normal one.
		boolean showHighlighted = view.isSelectionModusAndSelected();
		if (view.getModus() == ContactsListModus.Delete){
			showHighlighted = !showHighlighted; 
		}
		
		return showHighlighted 
				? R.drawable.std_listitem_background_normal_src
				: R.drawable.std_listitem_background_disabled_src;
	}
	
	protected int getUnselectedBackground(ContactsListItem view, JoinedContact data){
		int background = 0;
		
		// The check reads the row's own data, not the passed contact, and highlights the row only
		// for ActiveGroup status.
		if (view.getData() != null && view.getData().getStatus() == OnlineStatus.ActiveGroup)
			background = R.drawable.std_listitem_highlight_background;
		else
			background = R.drawable.std_listitem_background;
		
		return background;
	}
	
	
	private void decorateCheckbox(ContactsListItem view, JoinedContact data) {
		
		int vis = View.GONE;
		// The checkbox is gone outside selection modes; in a selection mode an unselectable row
		// keeps the checkbox's space but shows nothing (INVISIBLE rather than GONE).
		if (view.getModus().isSelection()){
			vis = view.isSelectable() ? View.VISIBLE : View.INVISIBLE;
		}	
		
		// The checked or unchecked image follows the selected state even while the checkbox is not
		// shown.
		int bkgR = view.isSelectionModusAndSelected() 
				? R.drawable.std_checkbox_on_background_src
				: R.drawable.std_checkbox_off_background_src;
		
		view.getImageCheckbox().setVisibility(vis);
		view.getImageCheckbox().setImageResource(bkgR);
		
	}

	private void decorateTitle(ContactsListItem view, JoinedContact data){
		String name = StringExtra.toNiceString(data.getDisplayName());
		
		view.getTitle().setText(name);		
	}
	
	
	private void decoratePicture(ContactsListItem view, JoinedContact data) {
			
     	view.setContactPicture(R.drawable.std_picture_contact_src);
	}
	
	private void decortateOnlineStatus(ContactsListItem view, JoinedContact data){
				
		view.getOnlineStatus().setVisibility(View.GONE);
	}

	
	
	private void decorateStatusIcon(ContactsListItem view, JoinedContact contact){
				
		view.getOnlineStatus().setVisibility(View.GONE);
	}

	
}
