/*
 * Fills a contacts list row from a joined contact for friends. decorate rejects null arguments,
 * then sets the title, status text and color, status icon and visibility, picture, checkbox,
 * background and favorite icon in turn. decorateStatusIcon replaces the status text that
 * decortateOnlineStatus set, but the color stays. Status icons load once into static fields and
 * are shared by all rows. Pictures show a placeholder chosen by contact type and may start a
 * remote load through BitmapManager.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.GroupCall;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

public class FriendListItemDecorator implements IDecorator<ContactsListItem, JoinedContact> 
{
	
	/**
	 * Shared across all instances and rows; the icon is loaded on first use and never reset.
	 */
	private static Drawable __iconOnline = null;
	private static Drawable __iconOnlineVideo = null;
	
	private static Drawable getIconOnine(Context context, TextView onlineStatusText){
		if (context == null)
			return null;
		
		// The icon is loaded and sized only once, against the TextView passed on that first call;
		// later rows reuse those bounds whatever their own line height.
		if (__iconOnline == null){
			__iconOnline = context.getResources().getDrawable(R.drawable.view_friends_icon_online);
			adjustIcon(__iconOnline, context, onlineStatusText);
		}
		
		return __iconOnline;
	}
	
	private static Drawable getIconOnineVideo(Context context, TextView onlineStatusText){
		if (context == null)
			return null;
		
		if (__iconOnlineVideo == null){
			__iconOnlineVideo = context.getResources().getDrawable(R.drawable.view_friends_icon_onlinevideo);
			adjustIcon(__iconOnlineVideo, context, onlineStatusText);
		}
		
		return __iconOnlineVideo;
	}

	/**
	 * Scales the icon to the text's line height but never enlarges it. Example: a line height of
	 * 40 and a 60x60 icon give a factor of 0.667 and bounds of 40x40. A line height of 80 clamps
	 * the factor to 1, so the bounds stay 60x60.
	 */
	private static void adjustIcon(Drawable icon, Context conetxt, TextView onlineStatusText){
		// Set bounds to have the picture aligned with the text
		float adjustFactor = (float)onlineStatusText.getLineHeight() / (float)icon.getIntrinsicHeight();

		int h = onlineStatusText.getLineHeight();
		if (adjustFactor > 1){
			adjustFactor = 1;
			h = icon.getIntrinsicHeight();
		}
		
		float fW = (float)icon.getIntrinsicWidth() * adjustFactor;			
		icon.setBounds(0, 0, Math.round(fW), h);
	}
	
	
	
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
		decorateFavoriteIcon(view, data);
		
	}
	
	private void decorateFavoriteIcon(ContactsListItem view, JoinedContact data) {
		if (view == null)
			return;
		int vis = View.GONE; 
		// The favorite star appears only in Normal mode and only for a contact with an id that the
		// contact extra provider marks as favorite.
		if (!StringExtra.isNullOrEmpty(data.getId()) && view.getModus() == ContactsListModus.Normal){
			boolean isFavorite = Providers.getContactExtraProvider().isFavorite(data.getId());
			if (isFavorite)
				vis = View.VISIBLE;
		}
		
		view.getFavoriteIcon().setVisibility(vis);
	}

	private void decorateSelection(ContactsListItem view, JoinedContact data) {
		if (view == null)
			return;
		
		int background = 0;
		
		if (view.getModus().isSelection()){
			background = getSelectedBackground(view, data);
		}else{		
			background = getUnselectedBackground(view, data);
		}		
		view.setItemBackground(background);
		
	}
	
	protected int getSelectedBackground(ContactsListItem view, JoinedContact data){
		
		boolean showHighlighted = view.isSelectionModusAndSelected();
		// In Delete mode the highlight is inverted, so a selected row gets the disabled
		// background.
		if (view.getModus() == ContactsListModus.Delete){
			showHighlighted = !showHighlighted; 
		}
		
		return showHighlighted 
				? R.drawable.std_listitem_background_normal_src
				: R.drawable.std_listitem_background_disabled_src;
	}
	
	protected int getUnselectedBackground(ContactsListItem view, JoinedContact data){
		int background = 0;
		
		// The check reads the row's own data, not the passed contact; only ActiveGroup status
		// highlights the row.
		if (view.getData() != null && view.getData().getStatus() == OnlineStatus.ActiveGroup)
			background = R.drawable.std_listitem_highlight_background;
		else
			background = R.drawable.std_listitem_background;
		
		return background;
	}
	
	
	private void decorateCheckbox(ContactsListItem view, JoinedContact data) {
		
		int vis = View.GONE;
		if (view.getModus().isSelection()){
			// In a selection mode an unselectable row keeps the checkbox's space but hides it
			// (INVISIBLE rather than GONE).
			vis = view.isSelectable() ? View.VISIBLE : View.INVISIBLE;
		}	
		
		int bkgR = view.isSelectionModusAndSelected() 
				? R.drawable.std_checkbox_on_background_src
				: R.drawable.std_checkbox_off_background_src;
		
		view.getImageCheckbox().setVisibility(vis);
		view.getImageCheckbox().setImageResource(bkgR);
		
	}

	private void decorateTitle(ContactsListItem view, JoinedContact data){
		String name = StringExtra.toNiceString(data.getDisplayName());
		
		view.getTitle().setText(name);
		// The title color is one fixed resource, whatever the contact's state.
		view.getTitle().setTextColor(view.getResources().getColor(R.color.view_content_messages_list_item_title_contact_color));		
	}
	
	
	private void decoratePicture(ContactsListItem view, JoinedContact data) {
		

		// Unregisters the row from BitmapManager before a new picture is chosen; a remote load
		// further down may register it again.
		BitmapManager.instance().deleteListener(view);
		
		// A joined contact without a first record gets the generic contact picture.
		if (data.getFirst() != null){
			
			// Call-me links get a fixed picture and start no remote load.
			boolean isCallmeLink = ProfileHandler.instance().isCallmeLink(data);
			if (isCallmeLink){
				view.setContactPicture(R.drawable.std_picture_callmelink_src);
				
			}else{
				
				// When the contact has no image URL of its own, a URL derived from its openId_fb
				// field is tried instead.
				String url = data.getFirst().getImage(false);
				if (StringExtra.isNullOrEmpty(url)){
					url = ContactExtra.getFbPictureUrl(data.getFirst().openId_fb, false);
				}
				
				// With a URL, the user placeholder shows until BitmapManager delivers the remote
				// image to the row.
				if (!StringExtra.isNullOrEmpty(url)) {						
					view.setContactPicture(R.drawable.std_picture_user_src);
					BitmapManager.instance().getRemoteBitmap(url, view, data.getFirst());
				}
				
				if (StringExtra.isNullOrEmpty(url) ){
				
					// user type 2: group
					if (data.getUserType() == Contact.TYPE_GROUP){
						view.setContactPicture(R.drawable.std_picture_group_small_src);
					}else{
						view.setContactPicture(R.drawable.std_picture_user_src);
					}
				}
				
			}
		}else
			view.setContactPicture(R.drawable.std_picture_contact_src);
	}
	
	private void decortateOnlineStatus(ContactsListItem view, JoinedContact data){
		OnlineStatus status = data.getStatus();
		// A null status shows "-" and is drawn gray; only a status whose isOnline is true turns
		// the text dark green.
		String statusString = status != null ? status.toString() : "-";
		view.getOnlineStatus().setText(statusString);
		int color = status != null && status.isOnline() 
				? view.getResources().getColor(R.color.dark_green) 
						: view.getResources().getColor(R.color.gray);		
		
		view.getOnlineStatus().setTextColor(color);
	}

	
	
	private void decorateStatusIcon(ContactsListItem view, JoinedContact contact){
				
		// This overwrites the text set by decortateOnlineStatus, though the color chosen there
		// stays.
		String onlineStatusText = getOnlineStatusText(view, contact);		
		view.getOnlineStatus().setText(onlineStatusText);	

		int statusVisibility = getOnlineStatusVisibility(contact);
		
		Drawable onlineIcon = null;
		GroupCall activeGroupCall = getActiveGroupCall(contact);
				
		// An active group call picks the icon by its video flag; otherwise the contact status
		// does, and Offline or an unknown (null) status gets no icon.
		if (activeGroupCall != null){
			if (activeGroupCall.isVideoCall()){
				onlineIcon = getIconOnineVideo(view.getContext(), view.getOnlineStatus());
			}else{
				onlineIcon = getIconOnine(view.getContext(), view.getOnlineStatus());
			}
		}else if (contact.getStatus() != null){
			switch (contact.getStatus()){
			case Offline:
				onlineIcon =  null; 
				break;
			case OnlineVideo:
				onlineIcon =  getIconOnineVideo(view.getContext(), view.getOnlineStatus()); 
				break;
			default:
				onlineIcon =  getIconOnine(view.getContext(), view.getOnlineStatus()); 
				break;
			}
			
		}
		
		// The icon goes to the left of the status text; a null icon removes any icon already set.
		view.getOnlineStatus().setCompoundDrawables(onlineIcon, null, null, null);			
		view.getOnlineStatus().setVisibility(statusVisibility);
	}

	private String getOnlineStatusText(ContactsListItem view, JoinedContact contact){
		String result = null;
		
		// Precedence: an unconfirmed friend shows the not-confirmed text, then a local contact
		// shows the local text, and otherwise the status text is used. Anything still null becomes
		// "-".
		if (contact.isFriend() && !contact.isConfirmedToUser())
			result = view.getContext().getString(R.string.ContactListStatusNotConfirmed);
		else if (contact.isLocal()){
			result = view.getContext().getString(R.string.ContactListStatusLocal);
		}else{		
			OnlineStatus status = contact.getStatus();
			if (status != null)
				result = status.toString();
		}
		
		if (result == null)
			result = "-";
		
		return result;
	}
	
	protected int getOnlineStatusVisibility(JoinedContact contact){
		int statusVisibility = View.VISIBLE;
		
		// One specific contact id removes the status entirely (GONE); other contacts that
		// hideOnlineStatus marks keep their space but show nothing (INVISIBLE).
		if (StringExtra.isEqual(contact.getId(), "37978b11-6bf5-4f5d-a847-675e8d62b753"))
			statusVisibility = View.GONE;
		else if (hideOnlineStatus(contact))
			statusVisibility = View.INVISIBLE;
		
		return statusVisibility;
	}
	
	protected boolean hideOnlineStatus (JoinedContact contact){
		boolean result = false;
		
		// This id is never hidden by this check.
		if (StringExtra.isEqual(contact.getId(), "9bc2858f1194dc1c107"))
			return false;
		
		// A contact counts as pending when only the second side of the joined contact exists, with
		// no first record; local pending contacts still show their status.
		boolean isPending = contact.getFirst() == null && contact.getSecond() != null;
		result = isPending && ! contact.isLocal(); 
		
		return result;
	}

	private GroupCall getActiveGroupCall(JoinedContact contact){
		GroupCall call = null;
		
		// user type 2: group
		if (contact != null && contact.getUserType() == Contact.TYPE_GROUP && contact.getStatus() == OnlineStatus.ActiveGroup){
			call = Providers.getGroupCallProvider().getItem(contact.getId());
			
		}
		
		return call;
	}
	
}
