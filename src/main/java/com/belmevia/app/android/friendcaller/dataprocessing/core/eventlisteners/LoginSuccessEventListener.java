/*
 * Opens the per-user database once login succeeds: the account email carried by the success event
 * is logged and then passed, with the application context, to DatabaseHelper.init.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.LoginSuccessEvent;
import com.belmevia.lib.androidlog.Ln;

public class LoginSuccessEventListener extends BaseEventListener {

	public LoginSuccessEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		// The instanceof test also rejects null, so other events are ignored without an assert.
		if(event instanceof LoginSuccessEvent){
			final LoginSuccessEvent type = (LoginSuccessEvent)event;
			Ln.d("fc_tmp", "LoginSuccessEventListener.handleEvent() - %s", type.getEmail());
			DatabaseHelper.init(FriendCallerApp.getAppContext(), type.getEmail());
		}
	}
}
