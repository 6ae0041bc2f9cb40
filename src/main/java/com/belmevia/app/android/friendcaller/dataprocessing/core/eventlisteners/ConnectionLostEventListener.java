/*
 * Binds a listener to its parent through the base constructor; its handleEvent leaves every state
 * unchanged for any event it receives.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;

public class ConnectionLostEventListener extends BaseEventListener {

	public ConnectionLostEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
	}

}
