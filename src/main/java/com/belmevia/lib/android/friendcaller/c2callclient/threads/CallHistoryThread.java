/*
 * Fetches the call history as XML from the mediator's connection, parses it into Call objects and
 * publishes them as a CallHistoryUpdateEvent. A null reply ends the run with no event.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallHistoryUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.CallConverter;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class CallHistoryThread extends CallbackThread {
	private final SipMediator _client;

	public CallHistoryThread(SipMediator client) {
		_client = client;
	}

	public CallHistoryThread(SipMediator client, IThreadFinishedListener listener) {
		super(listener);
		_client = client;
	}

	protected void internalRun() {
		
		String xml = _client.getConnection().getCallHistoryXML();
		
		if (xml == null) return;
		
		// Parsing and firing happen under callHistoryLock, so they do not interleave with other
		// code holding that lock.
		synchronized(_client.getLocks().callHistoryLock){
			Ln.d("fc_mediator", "Calls:\n%s", xml);
			List<Call> calls = CallConverter.toEventListSax(xml);
			
			_client.fireEvent(new CallHistoryUpdateEvent(calls));		
		}
	}	
}
