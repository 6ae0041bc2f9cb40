/*
 * Content for the open-invites screen: after inflation it finds the invite list and the invite
 * button, and a tap on that button opens the invite-choice dialog unless the inherited
 * handleMustBeOnline returns true. The list's adapter is supplied from outside through
 * setOpenInvitesListAdapter.
 */
package com.belmevia.app.android.friendcaller.views.openinvites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogInviteChoiceHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class ViewContentOpenInvites extends BaseContent {
	
	/** UI - Members
	 * 
	 */
	private OpenInvitesListView _openInvitesListView;
	private Button _buttonInvite;

	public ViewContentOpenInvites(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initChildren(){
		this._openInvitesListView = (OpenInvitesListView) findViewById(R.id.view_content_openinvites_listView);
		this._buttonInvite = (Button) findViewById(R.id.view_content_openinvites_listView_btn_invite);
		
		initActionListeners();
	}
	
	/**
	 * Must be called after inflation; before that the list is null and the adapter is dropped,
	 * with the assert firing only when assertions are enabled. All groups start expanded.
	 */
	public void setOpenInvitesListAdapter(CustomExpandableListAdapter<OpenInvite> adapter){
		if(_openInvitesListView == null){
			assert(false);
		}else{
			_openInvitesListView.setAdapter(adapter, InitialListGroupsState.ExpandAll);
			
		}
	}
	
	private void initActionListeners(){
		this._buttonInvite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onInviteClicked();
			}
		});
	}
	
	private void onInviteClicked(){
		// A true result from the online check ends the tap without a dialog.
		if(!handleMustBeOnline())
			DialogInviteChoiceHandler.startNewDialog(getContext());
	}
	

	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}


	
}
