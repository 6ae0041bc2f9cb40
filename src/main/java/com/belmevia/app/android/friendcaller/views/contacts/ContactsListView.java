/*
 * Expandable contact list whose group headers open a context dialog on long press. The dialog
 * always offers expand and collapse, and adds two arrangement options when grouping is enabled.
 * Choosing an arrangement replaces the adapter with a new one built over the shared friends
 * provider and the chosen groups generator. The confirmed-friends flag is read only at that
 * moment, so changing it affects the next rearrangement, not the list already shown.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactAlphabeticallyGroupsGenerator;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactStatusGroupsGenerator;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogContactListContext;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.BaseExpandableListView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.LOG;

import java.util.EnumSet;

public class ContactsListView extends BaseExpandableListView {
	private boolean _enableArrangeByGroups = true;
	private boolean _onlyConfirmedFriends = false;
	
	public ContactsListView(Context context) {
		super(context);
		
	}
	
	public ContactsListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	private void initList(Context context){
		Drawable d = getResources().getDrawable(R.drawable.view_part_content_background);
		setBackgroundDrawable(d);		
	}
		
	@Override
	protected void onFinishInflate() {
		initList(getContext());
		
		
		invalidate();			
		setClickable(true);
		setBackgroundDrawable(null);				
		super.onFinishInflate();
		
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// Long click on a group header, not on a contact item
				if(!(view instanceof ContactsListItem)){
					LOG.d("tmp", "onItemLongClick()");
					if(parent instanceof ContactsListView)
						onGroupLongClick((ContactsListView)parent);
				}
				
				
				// Returns true in every case, so the long click is consumed even on contact items,
				// which get no dialog here.
				return true;
			}
			
		});
		
	}
	
	/**
	 * Controls only whether the arrangement options appear in the header dialog; expand and
	 * collapse stay available either way.
	 */
	public void setEnableArrangeByGroups(boolean value){
		_enableArrangeByGroups = value;
	}
		
	private void onGroupLongClick(final ContactsListView parent) {
		// EnumSet.of returns a mutable set, so the arrangement options can be added to it below.
		EnumSet<DialogContactListContext.Result> items = EnumSet.of(DialogContactListContext.Result.ExpandAll, DialogContactListContext.Result.CollapseAll);
		
		if(_enableArrangeByGroups){
			items.add(DialogContactListContext.Result.ArrangeAlphabetically);
			items.add(DialogContactListContext.Result.ArrangeInGroups);		
		}
		
		DialogContactListContext contextDialog = new DialogContactListContext(getContext(), items);
		contextDialog.setOnDismissListener(new DialogInterface.OnDismissListener(){

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The dialog reports its choice through getResult once dismissed; the switch
				// routes each result to the list action it names.
				DialogContactListContext.Result result = ((DialogContactListContext)dialog).getResult();
				switch(result){
				case ExpandAll:
					expandAll();
					break;
				case CollapseAll:
					collapseAll();
					break;
				case ArrangeInGroups:
					onArrangeInGroups(parent);
					break;
				case ArrangeAlphabetically:
					onArrangeAlphabetically(parent);
					break;
				default:
					assert(false);
					break;
				}
			}
			
		});
		contextDialog.show();		
	}
	
	private void setNewListGroupGenerator(ContactsListView parent, IFastAccessGroupsGenerator<Contact> groupsGenerator, InitialListGroupsState initialState){
		// A null generator leaves the current adapter in place.
		if(groupsGenerator != null){
			// Each rearrangement builds a fresh adapter over the friends provider from the service
			// mediator singleton, and the list applies the given initial fold state.
			ContactsListAdapter adapter = new ContactsListAdapter(getContext(), 
					FriendCallerServiceMediator.instance().getEventListener().getFriendsProvider(), 
					groupsGenerator);					
			parent.setAdapter(adapter, initialState);						
		}
	}
	
	private void onArrangeInGroups(ContactsListView parent) {
		// Status groups open with all but the first group folded, while the alphabetical
		// arrangement below starts fully folded.
		setNewListGroupGenerator(parent, new ContactStatusGroupsGenerator(_onlyConfirmedFriends), InitialListGroupsState.FoldAllButFirst);
	}

	private void onArrangeAlphabetically(ContactsListView parent) {
		setNewListGroupGenerator(parent, new ContactAlphabeticallyGroupsGenerator(_onlyConfirmedFriends), InitialListGroupsState.FoldAll);
	}
	
	public void setOnlyConfirmedFriends(boolean value){
		_onlyConfirmedFriends = value;	
	}
}
