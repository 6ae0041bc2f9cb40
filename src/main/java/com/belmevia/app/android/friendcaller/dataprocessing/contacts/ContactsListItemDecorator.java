/*
 * Updates one contact row's widgets from its Contact: the delete button, the title colour, the
 * online status text and icon, the picture and the open-detail button. refresh runs these steps in
 * a fixed order and does nothing when the row holds no contact. The online icon is a single
 * drawable shared by all rows and is loaded and sized on first use.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.BasePictureDecorator;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class ContactsListItemDecorator extends BasePictureDecorator {

	/**
	 * Shared by all instances and loaded once. Its bounds are sized from the first status text
	 * view that requests it.
	 */
	static private Drawable __iconOnline;
	
	/**
	 * Returns null when context is null. Otherwise the bounds take the text's line height as
	 * height and keep the image's aspect ratio. For example, a 20x40 icon with a 30 px line height
	 * gives a factor of 0.75 and bounds 0, 0, 15, 30.
	 */
	static private Drawable getIconOnine(Context context, TextView onineStatusText){
		final Drawable ret = null;
		if(context == null) return ret;
		
		if(__iconOnline == null){
		// icon is loaded once and stored for later reuse
		__iconOnline = context.getResources().getDrawable(R.drawable.view_friends_icon_online);
		
		// set icon bounds: same height as text, width adjusted to image proportions
		float iconWidthAdjustFactor = (float)onineStatusText.getLineHeight() / __iconOnline.getIntrinsicHeight();
			float iconWidth = (float)(__iconOnline.getIntrinsicWidth() * iconWidthAdjustFactor);
			__iconOnline.setBounds(0, 0, Math.round(iconWidth), onineStatusText.getLineHeight());
		}
		return __iconOnline;
	}
	
	public ContactsListItemDecorator(ContactsListItem item){
		super();
		assert item != null;
		_item = item;
	}

	/**
	 * The row being decorated, set once in the constructor.
	 */
	private ContactsListItem _item;
	/**
	 * When false, the open-detail button is hidden for every contact.
	 */
	private boolean _allowOpenDetialButton = true;
	
	/**
	 * Applies the new setting at once when the row already holds a contact; otherwise it takes
	 * effect at the next refresh.
	 */
	public void setAllowOpenDetailButton(boolean value){
		_allowOpenDetialButton = value;
		if(_item != null && _item.getData() != null){
			handleOpenIcon(_item.getData());
		}
	}

	@Override
	public synchronized boolean refresh() {
		assert _item != null;
		final Contact contact = _item.getData();
		// Returns false when the row holds no contact, leaving every widget as it was.
		if (contact == null) return false; // nothing to do

		// The two delete steps read the row's own mode and data rather than the contact argument.
		decorateDeleteButton(_item.getModus());
		decorateDeletePrecondition();
		handleOnlineStatus(contact);
		decoratePicture(_item.getContext(), contact);
		handleOpenIcon(contact);

		return true;
	}
	
	private void handleOpenIcon(Contact contact){
		final int openIconVisibility = getOpenIconVisibility(contact);
		_item.getOpenDetailButton().setVisibility(openIconVisibility);
	}
	
	/**
	 * The button is hidden when it is disallowed or for the test-call contact. Every other contact
	 * shows it, whether confirmed or not.
	 */
	private int getOpenIconVisibility(Contact contact){
		if( _allowOpenDetialButton == false){
			return View.GONE;
		}
		else{			
			if(contact.isFriend()){
				if(!contact.isConfirmed()){
					
				}
			}
			
			final boolean isTestCall = contact.isTestCallContact();
			return isTestCall ? View.GONE : View.VISIBLE;
		}
	}


	private void handleOnlineStatus(Contact contact){
			final String statusText = getOnlineStatusText(contact);
			_item.getOnlineStatus().setText(statusText);

			// INVISIBLE hides the status but keeps its space in the layout.
			final int statusVisibility = hideOnlineStatus(contact) ?  View.INVISIBLE : View.VISIBLE ;

			// Any status other than Offline shows the shared online icon to the left of the text;
			// Offline clears the icon.
			final Drawable drawable = contact.getOnlineStatus() != OnlineStatus.Offline ? getIconOnine(_item.getContext(), _item.getOnlineStatus())  : null;
			_item.getOnlineStatus().setCompoundDrawables(drawable, null, null, null);
			_item.getOnlineStatus().setVisibility(statusVisibility);
	}

	
	/**
	 * Returns true only for a pending contact that is neither local nor the test-call contact.
	 */
	private boolean hideOnlineStatus(Contact contact){
		if(contact.isTestCallContact())
			return false;
		final boolean isPendingNonLocalContact = contact.isPendingContact() && !contact.isLocal();  
		return isPendingNonLocalContact || contact.isTestCallContact();		
	}

	/**
	 * Checks in this order: an unconfirmed friend first, then a local contact, then the status
	 * value's toString. For example, a local friend who is not confirmed shows the not-confirmed
	 * text.
	 */
	private String getOnlineStatusText(Contact contact){
		if(_item == null || contact == null) return "";

		if(contact.isFriend()){
			if(!contact.isConfirmed()){
				return _item.getContext().getString(R.string.ContactListStatusNotConfirmed);
			}
		}
		
		if(contact.isLocal())
			return _item.getContext().getString(R.string.ContactListStatusLocal);
		else
			return contact.getOnlineStatus().toString();
	}

	/**
	 * A red title marks a row whose delete precondition the item reports as satisfied; otherwise
	 * the normal contact title colour is used.
	 */
	private void decorateDeletePrecondition(){
		if(_item.isDeletePreconditionSatisfied()){
			_item.getTitle().setTextColor(_item.getResources().getColor(R.color.red));
		}
		else{
			_item.getTitle().setTextColor(_item.getResources().getColor(R.color.view_content_messages_list_item_title_contact_color));
		}
	}
	
	/**
	 * The delete button shows only in Delete mode, and never for local or test-call contacts.
	 */
	private void decorateDeleteButton(ContactsListModus modus){
		if(modus == ContactsListModus.Delete 
				&& !_item.getData().isLocal() 
				&& !_item.getData().isTestCallContact())
			_item.getDeleteButton().setVisibility(View.VISIBLE);
		else
			_item.getDeleteButton().setVisibility(View.GONE);
	}

	/**
	 * Gives the base decorator the row's picture view, or null when there is no row.
	 */
	@Override
	public ImageView getPictureView() {
		return _item == null ? null : _item.getPictureView();
	}

	
}
