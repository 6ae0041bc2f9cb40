/*
 * Frames the contact detail content and drives it from the header buttons. It inflates the content
 * and registers itself for mode changes, so the right button shows an edit image in Normal mode
 * and an OK image in Edit mode. The left button finishes the activity. The right button, when
 * online, opens the system contact editor for local address-book contacts. For other contacts it
 * offers adding a number, switches to edit mode or saves, depending on the current mode.
 */
package com.belmevia.app.android.friendcaller.views.contactdetail;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;

public class ViewContactDetail extends BaseView implements ViewContentContactDetail.IModusChangedListener {

	private ViewContentContactDetail _content;
	
	public ViewContactDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		_content = (ViewContentContactDetail)View.inflate(context, R.layout.view_content_contact_detail, null);
		// Registering here lets the content report each mode switch back to onModusChanged, which
		// swaps the header image.
		_content.setModusChangedListener(this);
		
		return _content;
	}
	
	@Override
	protected void onPostInitialization() {
		
	}
	
	@Override
	protected void onButtonLeftClick (View v) {
		((Activity)getContext()).finish();
	}
	
	@Override
	protected void onButtonRightClick (View v) {
		if(handleMustBeOnline()) {
			return;
		}
		
		
		final JoinedContact data = _content.getData(); 
		// user type 6 marks a contact from the local address book
		final boolean isLocal = data.getSecond() != null ? data.getSecond().userType == Contact.TYPE_LOCAL_CONTACT : false;
	
		if(isLocal) {
			
			Intent intent = new Intent(Intent.ACTION_EDIT);
			// userid must parse as a long, because it is used as the contact's id in the system
			// contacts URI; any other text throws NumberFormatException.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(data.getSecond().userid));
			intent.setData(uri);
			getContext().startActivity(intent);
			
		}
		else {
			switch(_content.getModus()) {
			case Normal:
				// With no second part or an empty phone-number mask, the button offers adding a
				// number instead of entering edit mode.
				if(data.getSecond() == null || data.getSecond().getPhoneNumberMask().isEmpty()) {
					_content.showAddNumberMenu();
				}
				else {
					_content.toggleEditModus();	
				}
				break;
			case Edit:
				// In Edit mode the same button saves the content.
				_content.onSaveClicked();
				break;
			}			
		}
	}
	
	//IModusChangedListener implementation
	@Override
	public void onModusChanged(ViewContentContactDetail.Modus modus) {
		// Only the right button's image changes; which action runs still depends on the content's
		// current mode in onButtonRightClick.
		switch(modus) {
		case Normal:
			getHeader().getButtonRight().setImageResource(R.drawable.std_header_btn_image_edit);
			break;
		case Edit:
			getHeader().getButtonRight().setImageResource(R.drawable.std_header_btn_image_ok);
			break;
		}
	}
}
