/*
 * Opens the payment page for a payment event by passing the event's URL, as a string, to
 * ActivityExtra.openUrl together with the context given at construction.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import android.content.Context;

import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.PaymentEvent;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;

public class PaymentEventListener extends BaseEventListener {

	public PaymentEventListener(C2CallEventListener parent, Context context) {
		super(parent);
		this._context = context;
	}

	@Override
	public void handleEvent(C2CallEvent event) {
		if(event.getEventType() != C2CallEventType.Payment)
		{
			assert(false);
		}
		else
		{
			final PaymentEvent pe = (PaymentEvent)event;
			ActivityExtra.openUrl(_context, pe.getURL().toString());
		}
	}
	
	/**
	 * Context used to open the URL; the listener keeps it for its whole lifetime.
	 */
	private Context _context;

}
