/*
 * Reacts to the C2Call client finishing initialization by recording a login analytics event,
 * hiding the main activity's progress dialog and setting the FinishedInitializationProvider's data
 * to true. Without a provider set, the event causes no action at all.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.activities.MainActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.finishedinitialization.FinishedInitializationProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.androidlog.Ln;

public class FinishedInitializationEventListener extends BaseEventListener {
	private FinishedInitializationProvider _provider;

	public FinishedInitializationEventListener(C2CallEventListener parent) {
		super(parent);
	}

	/**
	 * Synchronized on the listener, so initialization events arriving on different threads are
	 * handled one at a time.
	 */
	@Override
	public synchronized void handleEvent(C2CallEvent event) {
		if (event.getEventType() != C2CallEventType.FinishedInitialization)
			assert false;
		else if(_provider != null) {
			Flurry.onEvent(FlurryEventType.LoggedIn);
			MainActivity.showProgressDialog(false);
			Ln.d("fc_wifi", "FinishedInitializationEventListener.setData(true) - %s", _provider );
			// Marked finished last, after the login is logged and the dialog is hidden.
			_provider.setData(true);
		}
	}
	
	public void setProvider(FinishedInitializationProvider provider) {
		_provider = provider;
	}
	
	public FinishedInitializationProvider getProvider() {
		return _provider;
	}

}
