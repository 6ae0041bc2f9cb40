/*
 * Adapts the contacts list for picking contacts. Rows are bound as in ContactsListAdapter; then
 * the open-detail button is turned off and each row's touches are fed to a gesture detector built
 * around that row.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contacts;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.app.android.friendcaller.views.contacts.SelectContactListItemGestureListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.Contact;

public class SelectContactListAdapter extends ContactsListAdapter {

	public SelectContactListAdapter(Context context, StringKeyItemsProvider<Contact> contactsProvider) {
		super(context, contactsProvider);
	}

	public SelectContactListAdapter(Context context, StringKeyItemsProvider<Contact> contactsProvider,
			IFastAccessGroupsGenerator<Contact> groupsGenerator) {
		super(context, contactsProvider, groupsGenerator);
	}

	@Override
	synchronized public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// super has already given the row its contact, so the setAllowOpenDetailButton call on the
		// next line hides the button at once instead of waiting for a refresh.
		ContactsListItem view = (ContactsListItem)super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		view.getDecorator().setAllowOpenDetailButton(false);
		// A new detector and listener are built on every bind and handed to the row through
		// setItemOnTouchListener.
		final GestureDetector gestureDetector = new GestureDetector(new SelectContactListItemGestureListener(view));
		final View.OnTouchListener gestureListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning false leaves the touch unconsumed, so the row's other touch handling
				// still receives the event.
				return false;
			}
		};
		view.setItemOnTouchListener(gestureDetector, gestureListener);
		return view;
	}
}
