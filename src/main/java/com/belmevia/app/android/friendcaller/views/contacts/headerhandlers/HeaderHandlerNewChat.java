/*
 * Header whose right button opens the system contact picker, limited to phone-number entries by
 * MIME type. The chosen number comes back to the hosting activity under
 * ActivityRequestCodes.PICK_NUMBER. The left button keeps the HeaderHandlerNormal behaviour.
 */
package com.belmevia.app.android.friendcaller.views.contacts.headerhandlers;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;

public class HeaderHandlerNewChat extends HeaderHandlerNormal {
	public HeaderHandlerNewChat() {
		super(ContactsListModus.Normal);
	}
	
	@Override
	public void onRightButtonClicked(ViewContacts view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// The phone content type makes the picker return a phone-number row rather than a whole
		// contact. The cast below requires the view's context to be an Activity.
		intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);	
		((Activity)view.getContext()).startActivityForResult(intent, ActivityRequestCodes.PICK_NUMBER);
	}

	
	public int getRightButtonImage() {
		return R.drawable.std_header_btn_image_pickcontact;
	}
	
	public int getTitle() {
		return R.string.SelectContactFormTitle;
	}

}
