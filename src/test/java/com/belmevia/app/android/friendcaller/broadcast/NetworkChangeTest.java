/*
 * Takes the app offline and back online by broadcasting connectivity changes while setting the
 * shadow connectivity manager's active network to match. The result is checked on the backend's
 * session list and on the global online status. Setup registers and logs in a user and waits until
 * the dispatcher reports Online. The test zeroes the guard's last reconnect time and sends a Wi-Fi
 * disconnect, then waits for Offline. It then sends a Wi-Fi connect and waits for a new newest
 * session and Online. lastSession reads the user's newest session under the store's lock.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.OnlineStatusDispatcher;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The network lost and back, as the system broadcasts it (the phone's part, played through
 * Robolectric's ShadowConnectivityManager): ConnectivityReceiver, ConnectivityChangedService and
 * ConnectivityHandler take the app offline, and ConnectionGuard logs in again once the network is
 * back.
 */
public class NetworkChangeTest extends AppFixture {

	/**
	 * The user registered in setup; its id selects the sessions that lastSession reads.
	 */
	private BackendStore.User _user;
	private Phone _phone;
	private Application _app;

	@Before
	public void login() throws Exception {
		_user = registerUser(EMAIL, PASSWORD);
		_phone = loginToMain();
		_app = RuntimeEnvironment.getApplication();
		// runUntil advances the phone until the status is Online or TIMEOUT_MS runs out, and the
		// assert fails on a timeout, so the test body always starts connected.
		assertTrue(_phone.runUntil(() -> OnlineStatusDispatcher.instance().getCurrentStatus() == ConnectivityStatus.Online, TIMEOUT_MS));
	}

	@Test
	public void returningNetworkReconnects() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) _app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The newest session id before the network drops; the final wait needs a different newest
		// id, which shows that a new login happened rather than the old session being kept.
		String session = lastSession().id;
		// the app has run a while: its last attempt to reconnect (at the start) is long past
		ConnectionGuard.instance()._lastReconnectionTrial = 0;
		// The active network is cleared before the broadcast, so a query of the connectivity
		// manager agrees with the DISCONNECTED extra.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		broadcast(wifi(NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED));
		assertTrue(_phone.runUntil(() -> OnlineStatusDispatcher.instance().getCurrentStatus() == ConnectivityStatus.Offline, TIMEOUT_MS));

		NetworkInfo wifi = wifi(NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
		// The same NetworkInfo is both the shadow's active network and the broadcast extra, so
		// both views of the network agree.
		shadowOf(connectivity).setActiveNetworkInfo(wifi);
		broadcast(wifi);
		assertTrue(_phone.runUntil(() -> !session.equals(lastSession().id)
				&& OnlineStatusDispatcher.instance().getCurrentStatus() == ConnectivityStatus.Online, TIMEOUT_MS));
	}

	private static NetworkInfo wifi(NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
		// Builds a Wi-Fi NetworkInfo with subtype 0, marked available, in the given detailed and
		// coarse states.
		return ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
	}

	private void broadcast(NetworkInfo network) {
		_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
	}

	private BackendStore.Session lastSession() {
		synchronized (BackendServer.store()) {
			List<BackendStore.Session> sessions = BackendServer.store().sessionsOf(_user.id);
			// The last session in list order is taken as the newest; with no sessions it returns
			// null, and the id access in the test would then throw.
			return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
		}
	}
}
