/*
 * Handles gestures on a contact row in a contact-picking screen: a single tap returns the row's
 * contact id to the calling activity and closes it, and a long press opens a dialog to rearrange
 * the list in status groups or alphabetically. Rearranging always uses generators limited to
 * confirmed friends and hands a new selection adapter to the enclosing contacts view.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactAlphabeticallyGroupsGenerator;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactStatusGroupsGenerator;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.SelectContactListAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogContactListContext;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.common.Contact;

import java.util.EnumSet;

public class SelectContactListItemGestureListener implements GestureDetector.OnGestureListener {
	private ContactsListItem _parent;
	
	public SelectContactListItemGestureListener(ContactsListItem parent){
		_parent = parent;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Every boolean callback returns false, so this listener never reports a gesture as
		// consumed.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	private void showContextDialog() {
		EnumSet<DialogContactListContext.Result> items = EnumSet.of(
				DialogContactListContext.Result.ArrangeInGroups,				
				DialogContactListContext.Result.ArrangeAlphabetically);
		
		DialogContactListContext contextDialog = new DialogContactListContext(_parent.getContext(), items);
		contextDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogContactListContext.Result result = ((DialogContactListContext)dialog).getResult();
				switch(result){
				case ArrangeInGroups:
					onArrangeInGroups();
					break;
				case ArrangeAlphabetically:
					onArrangeAlphabetically();
					break;
				default:
					assert(false);
					break;
				}
			}
			
		});
		contextDialog.show();
	}
	
	private void setNewListGroupGenerator(IFastAccessGroupsGenerator<Contact> groupsGenerator, InitialListGroupsState initialState){
		// Does nothing when no row or no generator is set.
		if(_parent != null && groupsGenerator != null){
			// The enclosing ViewContentContacts is reached as the parent of the list view's
			// parent, and the cast fails if the hierarchy differs; it receives the new adapter
			// with the given fold state.
			CustomExpandableListAdapter<Contact> adapter = new SelectContactListAdapter(_parent.getContext(), 
					FriendCallerServiceMediator.instance().getEventListener().getFriendsProvider(), 
					groupsGenerator);					
			((ViewContentContacts)_parent.getContactsListView().getParent().getParent()).setContactsListAdapter(adapter, initialState);						
		}
	}
	
	private void onArrangeInGroups() {		
		// True limits the generator to confirmed friends; status groups open with all but the
		// first folded, while the alphabetical arrangement starts fully folded.
		setNewListGroupGenerator(new ContactStatusGroupsGenerator(true), InitialListGroupsState.FoldAllButFirst);
	}

	private void onArrangeAlphabetically() {		
		setNewListGroupGenerator(new ContactAlphabeticallyGroupsGenerator(true), InitialListGroupsState.FoldAll);
	}	
	
	@Override
	public void onLongPress(MotionEvent e) {
		showContextDialog();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// Returns the selected contact id to the calling activity
		if(_parent != null && _parent.getData() != null){
			try {
				// The id travels under the start_chat_result_key extra with RESULT_OK; the context
				// must be an Activity, and a failure before finish is caught and printed, leaving
				// the screen open.
				Intent intent = new Intent();
				intent.putExtra("start_chat_result_key", _parent.getData().getId());
				((Activity)_parent.getContext()).setResult(Activity.RESULT_OK, intent);
				((Activity)_parent.getContext()).finish();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
		
		return false;
	}

}
