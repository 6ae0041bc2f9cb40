/*
 * Shows a group call's title and member list in the slider. After inflation, initChildren finds
 * the header, title and list views and attaches the header click listener. setData records the
 * call as pending and looks up a contact by the group id on a new thread. It then posts the view
 * update to _handler. That update is dropped if a newer setData call has replaced the pending
 * call. The title is the contact's display name, or a default string when no contact is found. The
 * list gets a new GroupCallListAdapter built on a GroupCallSubProvider for that group id.
 */
package com.belmevia.app.android.friendcaller.views.callpane;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.groupcall.GroupCallListAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.groupcall.GroupCallSubProvider;
import com.belmevia.app.android.friendcaller.views.contextmenus.core.SimpleExpendableListView;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.GroupCall;

/**
 * Displays a group call member list in the slider
 */
public class CallpaneGroupCallContext extends LinearLayout  {
	
	/**
	 * Bound to the constructing thread. All setData view updates run on it.
	 */
	private final Handler _handler = new Handler();
	/**
	 * _pendingData is volatile because setData writes it on the caller's thread and the posted
	 * update reads it on the handler's thread. The latest setData call wins.
	 */
	private volatile GroupCall _pendingData;
	private TextView _title;
	private SimpleExpendableListView _memberListView;
	private GroupCallListAdapter _memberListAdapter;
	/**
	 * _data is set only when a posted update is actually applied, not when setData is called.
	 */
	private GroupCall _data;
	private View _headerSection;
	
	
	
	

	public CallpaneGroupCallContext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}
	
	

	
	private void initChildren(){
		_headerSection = findViewById(R.id.slider_context_groupcall_action_header_section);
		_title = (TextView) findViewById(R.id.slider_context_groupcall_action_header_label_title);
		
		_memberListView = (SimpleExpendableListView) findViewById(R.id.slider_context_groupcall_action_member_listview);
		
		initMemberListView();
		initActionListeners();
	}
	
	private void initActionListeners(){
		_headerSection.setOnClickListener(new OnTitleClickListener());
	}
		
	
	
	private void initMemberListView(){
		// The assert only checks when assertions are enabled; otherwise a missing list view shows
		// up later in setData.
		assert(_memberListView != null);
	}
	
	
	/**
	 * The whole update is posted, so this may be called from any thread. The contact lookup
	 * runs on a background thread and the view update then runs on the handler's thread.
	 */
	public void setData(final GroupCall groupCall){
		_pendingData = groupCall;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The group id is used as the contact id in the friends URI.
				final ContactData contact = ContactContentProvider.getContactDataById(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, groupCall.getGroupId());
		_handler.post(new Runnable() {
			
			@Override
			public void run() {
				// This is an identity check. For example, with setData(A) then setData(B), if A's
				// lookup finishes last, its update sees B pending and returns without touching the
				// views.
				if(_pendingData != groupCall){
					return;
				}
				String title = getContext().getString(R.string.group_call_slider_deault_title);
				if(contact != null){
					title = contact.getDisplayName();
				}
				
				_data = groupCall;
				_title.setText(title);
				// The divider is set again on every applied update, not once during
				// initialisation.
				_memberListView.setDivider(getResources().getDrawable(R.drawable.dialog_divider_horizontal_light));
				GroupCallSubProvider provider = new GroupCallSubProvider(com.belmevia.app.android.friendcaller.dataprocessing.core.Providers.getGroupCallProvider(), groupCall.getGroupId());
				// Each applied update builds a new provider and adapter, replacing the previous
				// ones on the list.
				_memberListAdapter = new GroupCallListAdapter(getContext(), provider);
				
				_memberListView.setAdapter(_memberListAdapter);
			}
		});
			}
		}).start();
	}
	
	
	private void onTitleClick(){
		
	}
	
	private class OnTitleClickListener implements View.OnClickListener{

		@Override
		public void onClick(View view) {
			onTitleClick();
		}
	}

}
