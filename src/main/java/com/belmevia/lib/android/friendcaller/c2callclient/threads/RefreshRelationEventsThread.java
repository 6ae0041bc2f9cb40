/*
 * Fetches relation events from the mediator's connection as XML, turns them into a set of user
 * IDs, and fires a NewRelationsEvent on the mediator. A refresh-in-progress flag on the mediator
 * is checked, then set, and a run that finds it set returns at once.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.NewRelationsEvent;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.RelationsConverter;
import com.belmevia.lib.androidlog.Ln;

import java.util.Set;

public class RefreshRelationEventsThread extends CallbackThread {
	// --- members
	private SipMediator _client;

	// --- constructors
	public RefreshRelationEventsThread(SipMediator client) {
		_client = client;
	}

	public RefreshRelationEventsThread(SipMediator client,
			IThreadFinishedListener finishedListener) {
		super(finishedListener);
		_client = client;
	}

	// --- methods
	@Override
	protected void internalRun() {
		if (_client.isRefreshRelationEvents())
			return;
		_client.setDoRefreshRelationEvents(true);

		String xml = _client.getConnection().getRelationEvents();
		Ln.d("fc_mediator", "RelationEvents:\n%s", xml);
		// The try/finally below is not reached on this path, so the flag has to be cleared here or
		// every later run would return early.
		if (xml == null) {
			_client.setDoRefreshRelationEvents(false);
			return;
		}

		synchronized (_client.getLocks().relationsLock) {
			try {
				Set<String> newRelations = RelationsConverter
						.toUserIdList(xml);
				if (newRelations == null) {
					Ln.d("fc_mediator", " ---- newRelations is  ");
				}
				// The event is fired even when the converter returns null, so listeners can
				// receive a null set.
				_client.fireEvent(new NewRelationsEvent(newRelations));
			} finally {
				// Clearing in finally means an exception from the converter still leaves later
				// refreshes able to run.
				_client.setDoRefreshRelationEvents(false);
			}
		}
	}
}
