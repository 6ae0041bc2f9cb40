/*
 * Chat input bar that holds a message field and a send button and hands both out through getters.
 * When it is wired, tapping send only shows an informational dialog and sends nothing.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.belmevia.app.android.friendcaller.views.core.MessageBox;

public class ViewChatInput extends RelativeLayout {
	
	private EditText _editChatText;
	private Button _buttonSend;
	
	public ViewChatInput(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The assert checks that the button exists before a listener is attached to it.
	 */
	private void initActionListeners() {
		assert(_buttonSend != null);
		_buttonSend.setOnClickListener(new OnButtonSendClickListener());
	}
	
	public Button getSendButton() {
		return _buttonSend;
	}
	
	public EditText getChatText() {
		return _editChatText;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}
	
	private class OnButtonSendClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			MessageBox.show(getContext(), "Info", "Send clicked");
		}
		
	}
}
