/*
 * Lists contacts for Facebook invites, grouped by the first letter of their first name. Each row
 * is bound by a FacebookInviteListItem and then passed to the decorator.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable;
import com.belmevia.app.android.friendcaller.views.facebookinvite.FacebookInviteListItem;
import com.belmevia.lib.android.friendcaller.common.ContactData;

public class FbInviteCursorAdapter  extends ContactDataCursorAdapter { 
	
	/**
	 * Looks up the first name column on the given cursor and passes it as the group column.
	 */
	public FbInviteCursorAdapter(Context context, Cursor c) {
		super(context, c,
				R.layout.view_content_facebookinvite_listitem, // id itemLayout 
				c.getColumnIndex(BaseContactTable.Column.Firstname.getName())); // int groupColumnIndex			
	}
	
	@Override
	protected void onUpdateView(View view, Cursor c, ContactData contact, IDecorator<?, ContactData> decorator) {
		// The view must be a FacebookInviteListItem. The raw cast of the decorator on the next
		// call lets the view stand in for the first type argument, which the wildcard would
		// otherwise reject.
		FacebookInviteListItem listview = (FacebookInviteListItem)view;
		listview.setData(contact);
		
		((IDecorator)decorator).decorate(view, contact);
	}
	
	
}
