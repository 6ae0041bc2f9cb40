/*
 * Callback contract for receiving a C2Call event delivered as its AIDL stub.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import com.belmevia.lib.android.friendcaller.c2callclient.events.aidl.IC2CallEvent;

public interface IC2CallEventListener {
		void onEvent(IC2CallEvent.Stub event);
}
