/*
 * Fetches the message history XML from the mediator's connection, logs it, parses it into Message
 * objects and fires a MessageHistoryUpdateEvent. The mediator's refresh flag is set while the work
 * runs, so a run that finds it already set returns without fetching.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.MessageHistoryUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.MessageConverter;
import com.belmevia.lib.android.friendcaller.util.extra.LogExtra;

import java.util.List;

public class MessageHistoryThread extends CallbackThread {
	
	private final SipMediator _client;
	private static final String __tagC2CallHistory = "C2CallHistory";
	private static final String __tagC2CallEvent = "C2CallEvent";
	
	public MessageHistoryThread(SipMediator client){
		_client = client;
	}

	public MessageHistoryThread(SipMediator client, IThreadFinishedListener listener) {
		super(listener);
		_client = client;
	}

	protected void internalRun() {
		if (_client.isDoRefreshMSGHistory())
			return;
		
		_client.setDoRefreshMSGHistory(true);
	
		String xml = _client.getConnection().getMSGHistoryXML();		
		
		LogExtra.logLargeMessage("fc_mediator", "MessageHistory:\n" + xml);
	
		// A null reply clears the flag and ends the run with no event; the log line above has
		// already printed it as "null".
		if (xml == null) {
			_client.setDoRefreshMSGHistory(false);
			return;
		}
		
		// Parsing and firing run under messageHistoryLock, and the finally clears the flag even if
		// parsing throws.
		synchronized (_client.getLocks().messageHistoryLock) {
			try{
				List<Message> messages = MessageConverter.toEventListSax(xml);
				_client.fireEvent(new MessageHistoryUpdateEvent(messages));
			}
			finally{
				_client.setDoRefreshMSGHistory(false);
			}
		}
	}
}
