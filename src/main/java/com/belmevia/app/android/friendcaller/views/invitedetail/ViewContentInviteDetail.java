/*
 * Shows one incoming invitation and lets the user accept or reject it. After inflation it finds
 * the sender name, email and message labels and the two buttons, then wires the buttons to
 * handlers. setData stores an OpenInvite, and refresh copies its fields into the labels unless
 * told not to. Accept or reject passes the stored invite to the service mediator and then finishes
 * the activity.
 */
package com.belmevia.app.android.friendcaller.views.invitedetail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;

public class ViewContentInviteDetail extends BaseContent {
	private TextView _labelName;
	private TextView _labelEmail;
	private TextView _labelMessage;
	private Button _buttonReject;
	private Button _buttonAccept;
	private OpenInvite _data;

	public ViewContentInviteDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}


	
	private void initChildren(){
		_labelName = (TextView) findViewById(R.id.view_content_invitedetail_from_name);
		_labelEmail = (TextView) findViewById(R.id.view_content_invitedetail_from_email);
		_labelMessage = (TextView) findViewById(R.id.view_content_invitedetail_message_text);
		_buttonReject = (Button) findViewById(R.id.view_content_invitedetail_btn_reject);
		_buttonAccept = (Button) findViewById(R.id.view_content_invitedetail_btn_accept);
		
		initActionListeners();
	}
	
	private void initActionListeners() {
		_buttonAccept.setOnClickListener(new OnAcceptClickListener());
		_buttonReject.setOnClickListener(new OnRejectClickListener());
		
	}

	@Override
	protected void onFinishInflate() {
		initChildren();			
		super.onFinishInflate();
	}
	

	public void setData(OpenInvite data){
		setData(data, true);
	}
	
	public void setData(OpenInvite data, boolean doRefresh){
		// With doRefresh false the invite is stored but the labels are not updated until refresh
		// is called.
		_data = data;
		if (doRefresh)
			refresh();
	}
	
	public void refresh() {
		// With no data the labels keep their current text; each label is null-checked because
		// refresh can be called before inflation has found them.
		if (_data != null){
			if (_labelName != null)
				_labelName.setText(_data.getName());
			if (_labelEmail != null)
				_labelEmail.setText(_data.getEmail());
			if (_labelMessage != null)
				_labelMessage.setText(_data.getInviteMessage());
		}
	}
	
	private void onAcceptClicked(){
		// The confirmation is sent and the screen closed only when handleMustBeOnline returns
		// false; otherwise the screen stays open.
		if (handleMustBeOnline() == false){
			FriendCallerServiceMediator.instance().confirmInvite(_data);
			((Activity)getContext()).finish();
		}
	}
	
	private void onRejectClicked(){
		// Same rule as accept: the rejection goes out only when handleMustBeOnline returns false.
		if (handleMustBeOnline() == false){
			FriendCallerServiceMediator.instance().rejectInvite(_data);
			((Activity)getContext()).finish();
		}
		
	}
	

	/**
	 * The listener classes only forward clicks to the private handlers, which hold the logic.
	 */
	private class OnAcceptClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			onAcceptClicked();			
		}
	}
	
	private class OnRejectClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			onRejectClicked();			
		}
	}
	

}
