/*
 * Logout screen body: once inflated, it looks up the logout button and attaches a listener whose
 * click passes the view's context to FriendCallerApp.close.
 */
package com.belmevia.app.android.friendcaller.views.logout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;

public class ViewContentLogout extends BaseContent {

	private Button _buttonLogin;	
	
	public ViewContentLogout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs the layout to contain the logout button id, because the listener is attached to
	 * whatever findViewById returns.
	 */
	private void initChildren(){
		_buttonLogin = (Button)findViewById(R.id.view_content_logout_btn_logout);
		
		initActionListeners();
	}
	
	private void initActionListeners(){
		_buttonLogin.setOnClickListener(new OnLogoutClickListener());
	}

	@Override
	protected void onFinishInflate() {
		// Children are looked up and wired before the base class runs its own inflation handling.
		initChildren();
		super.onFinishInflate();
	}
	
	private void logout(){
		FriendCallerApp.close(getContext());
	}
	
	private class OnLogoutClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			logout();
		}
	}



}
