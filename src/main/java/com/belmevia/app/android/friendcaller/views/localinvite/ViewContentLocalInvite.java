/*
 * Content for the local invite screen. After inflation a background thread reads every contact
 * email from the device contacts provider, sorted by display name. It copies into an in-memory
 * cursor only the first occurrence of each address that is not already stored as a friend. That
 * cursor is posted to the UI thread, wrapped in a LocalInviteCursorAdapter and set on the list,
 * and a second posted step selects all rows. Selection reads and changes are forwarded to
 * LocalInviteListView, and attachListeners and removeListeners add and remove a listener for local
 * contact refresh events.
 */
package com.belmevia.app.android.friendcaller.views.localinvite;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.LocalInviteCursorAdapter;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.LocalContacts;
import com.belmevia.lib.android.friendcaller.common.LocalInviteData;
import com.belmevia.lib.android.friendcaller.util.OnEventListener;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ViewContentLocalInvite extends BaseContent {
	private LocalInviteListView _localInvitesListView;
	/**
	 * Created on the thread that constructs the view, so the runnables posted to it update the
	 * list on that thread.
	 */
	private final Handler _handler = new Handler();							
	private final OnContactsRefrashFinishedListener _contactsFinishedEventListener = new OnContactsRefrashFinishedListener();
 
	public ViewContentLocalInvite(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initChildren() {
		_localInvitesListView = (LocalInviteListView) findViewById(R.id.view_content_localinvite_listView);
		initActionListeners();
		initLocalInviteList();
	}

	

	

	private void initActionListeners() {
		
	}
	
	private void initLocalInviteList(){
		
		// The contacts query and the per-address friend lookups run off the UI thread.
		new Thread(){
			@Override
			public void run() {
				// The MatrixCursor reuses these column names, so the adapter reads the same
				// columns it would read from the provider.
				String[] proj = { ContactsContract.CommonDataKinds.Email._ID,
						 ContactsContract.Contacts.DISPLAY_NAME,
						 ContactsContract.CommonDataKinds.Email.DATA };

				Cursor rawCursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, proj, null, null,
							ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE");
						
				MatrixCursor cursor = new MatrixCursor(proj);
				
				// Holds the addresses already added, so the first row with a given address wins.
				Set<String> emailSet = new HashSet<String>();
				int idxId = rawCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email._ID);
				int idxName = rawCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
				int idxEmail = rawCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
				
				while(rawCursor.moveToNext()){
					String email = rawCursor.getString(idxEmail);
					// A repeated address adds nothing: a contact listing the same email twice
					// appears once.
					if (emailSet.contains(email) == true){
					}
					else{
						// Skip addresses that already belong to a friend
						ContactData existingFriend = ContactContentProvider.getContactDataByEmail(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, email);
						if (existingFriend == null){
							emailSet.add(email);
							// Copies id, name and email in projection order, matching the
							// MatrixCursor columns.
							cursor.addRow(new Object[] { rawCursor.getLong(idxId),
														 rawCursor.getString(idxName),
														 rawCursor.getString(idxEmail) });
						}
					}
				}
				
				// The provider cursor is closed once copied; the list only uses the MatrixCursor.
				rawCursor.close();
					setLocalInviteCursor(cursor);
					// Handler posts run in order, so selectAll runs after the adapter posted by
					// setLocalInviteCursor is in place and finds rows to select.
					_handler.post(new Runnable() {
						@Override
						public void run() {
							selectAll();
						}
					});					
				}
		}.start();
	}
	
	
	/**
	 * May be called from any thread; the adapter is created and set on the handler's thread.
	 */
	public void setLocalInviteCursor(final Cursor cursor){
		_handler.post(new Runnable() {
			@Override
			public void run() {
				LocalInviteCursorAdapter adapter = new LocalInviteCursorAdapter(getContext(), cursor);
				_localInvitesListView.setAdapter(adapter);
				
			}
		});
	}

	public void setLocalInviteListAdapter(final CursorAdapter adapter) {
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_localInvitesListView.setAdapter(adapter);
			}
		});
		
	}

	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}
	
	public ListView getListView(){
		return _localInvitesListView;
	}

	public void removeListeners() {
		// Removes the same listener instance that attachListeners adds.
		if (_contactsFinishedEventListener != null){
			LocalContacts.instance().getRefreshFinishEventHandler().removesListener(_contactsFinishedEventListener);
		}
	}
	
	public void attachListeners() {
		if (_contactsFinishedEventListener != null){
			LocalContacts.instance().getRefreshFinishEventHandler().addListener(_contactsFinishedEventListener);
		}
	}

	
	private synchronized void onContactsChanged(final Collection<Contact> contacts){
	}
	
	
	private class OnContactsRefrashFinishedListener implements OnEventListener<Collection<Contact>>{
		@Override
		public void onEvent(Collection<Contact> contacts) {
			onContactsChanged(contacts);			
		}
	}

	
	public List<LocalInviteData> getSelectedItems(){
		// Null is passed through when the list cannot read its adapter's cursor.
		return _localInvitesListView.getSelectedLocalInvites();
	}


	public void invertSelection(){
		// The list view is null until inflation has found it, so calls before that do nothing.
		if (_localInvitesListView != null)
			_localInvitesListView.invertSelection();
	}
	
	public void selectAll(){
		if (_localInvitesListView != null)
			_localInvitesListView.selectAll();
	}


}
