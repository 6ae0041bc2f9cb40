/*
 * Messages screen body holding the message list and a new-chat button. After inflation it finds
 * both. setCursorListAdapter installs a cursor adapter on the list, and the button launches
 * contact selection for a new chat, with the result delivered to the hosting activity.
 */
package com.belmevia.app.android.friendcaller.views.messages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.SelectContactActivity;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;

public class ViewContentMessages extends BaseContent {

	private MessagesListView _messagesListView;
	private Button _buttonNewChat;
	
	public ViewContentMessages(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void initChildren(){
		_messagesListView = (MessagesListView)findViewById(R.id.view_content_messages_messagesListView);
		_buttonNewChat = (Button)findViewById(R.id.view_content_messages_btn_select_contact);

		initActionListeners();
	}
	
	public ListView getListView(){
		return _messagesListView;
	}

	public void setCursorListAdapter(CursorAdapter adapter){
		// A null adapter, or a call before inflation has finished, is ignored; the assert only
		// fires when assertions are enabled.
		if(_messagesListView == null || adapter == null){
			assert(false);
			return;
		}
		_messagesListView.setAdapter(adapter);
	}
	
	private void initActionListeners(){
		_buttonNewChat.setOnClickListener(new OnNewChatClickedListener());
	}

	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}
	
	/**
	 * Request code 3 and the boolean extra match the header button in ViewMessages, so the
	 * activity's result handling covers both. The context must be an Activity for the cast.
	 */
	private void onNewChatClicked(){
		Intent intent = new Intent(getContext(), SelectContactActivity.class);
		intent.putExtra("com.belmevia.app.android.friendcaller.SelectContactActivity.typeNewChat", true);
		((Activity)getContext()).startActivityForResult(intent, 3);
	}
	
	private class OnNewChatClickedListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			onNewChatClicked();
		}
		
	}
}
