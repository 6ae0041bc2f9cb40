/*
 * Single-method contract through which each listener receives a dispatched C2CallEvent.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;

public interface IEventListener {
	public void handleEvent(C2CallEvent event);
}
