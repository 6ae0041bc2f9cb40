/*
 * Decorates a row exactly like the friend decorator, then handles the open-detail button. The
 * button is shown with a foreign-invite icon for contacts whose first record has the
 * foreign-friend type, and hidden otherwise.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;

public class GroupListItemDecorator extends FriendListItemDecorator 
{
	@Override
	public void decorate(ContactsListItem view, JoinedContact data) {
		super.decorate(view, data);

		decorateUnknownFriendButton(view, data);
	}
	
	private void decorateUnknownFriendButton(ContactsListItem view, JoinedContact data){
		
		// super.decorate only logs and returns on null arguments, and this step still runs after
		// it, so the null check is repeated here.
		if (view == null || data == null)
			return;
		
		// user type 5: unknown contact
		if (data.getFirst() != null && data.getFirst().userType == Contact.TYPE_FOREIGN_FRIEND ){
			Drawable icon = view.getContext().getResources().getDrawable(R.drawable.std_icon_foreign_invite);
			view.getOpenDetailButton().setImageDrawable(icon);
			view.getOpenDetailButton().setVisibility(View.VISIBLE);
			
		}else{
			view.getOpenDetailButton().setVisibility(View.GONE);
		}
		
	}

}
