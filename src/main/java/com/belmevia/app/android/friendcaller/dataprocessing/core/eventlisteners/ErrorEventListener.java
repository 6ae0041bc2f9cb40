/*
 * Logs an error event from the C2Call client at error level under the fc_error tag, including the
 * reason the event carries; events of any other type only reach the assertion.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.ErrorEvent;
import com.belmevia.lib.androidlog.Ln;

public class ErrorEventListener extends BaseEventListener {

	public ErrorEventListener(C2CallEventListener parent) {
		super(parent);
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if (event.getEventType() != C2CallEventType.Error)
			assert false;
		else {
			final ErrorEvent e = (ErrorEvent)event;
			Ln.e("fc_error", "* * * Error: ErrorEventListener() - %s", e.getReason());
		}
	}

}
