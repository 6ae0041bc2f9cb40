/*
 * Calls ConnectivityChangedService's onHandleIntent directly with connectivity broadcasts built
 * here, while the test sets the shadowed ConnectivityManager's active network by hand. A listener
 * on ConnectivityHandler queues each status the service reports. The test expects nothing for a
 * change of a network that isn't the active one, Online for the active Wi-Fi network's change, and
 * Offline once no network is active and Wi-Fi goes down.
 */
package com.belmevia.app.android.friendcaller.services.intentservices;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.IConnectivityListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The system's connectivity broadcasts as ConnectivityChangedService reads them: only changes of
 * the active network count; it going up means Online, the last network going down Offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityChangedServiceTest {

	/**
	 * Statuses from onConnectivityChanged, in order; a blocking queue lets the test wait, with a
	 * timeout, for the next one or for none.
	 */
	private final BlockingQueue<ConnectivityStatus> _statuses = new LinkedBlockingQueue<ConnectivityStatus>();
	private final IConnectivityListener _listener = new IConnectivityListener() {
		@Override
		public void onConnectivityChanged(ConnectivityStatus status) {
			_statuses.add(status);
		}

		@Override
		public void onConnectivityRefresh(ConnectivityStatus status) {
		}
	};

	@Test
	public void onlyTheActiveNetworkDecidesTheStatus() throws Exception {
		// The service is built through Robolectric, but each broadcast goes straight to
		// onHandleIntent on the test thread, in the order the test gives.
		ConnectivityChangedService service = Robolectric.buildService(ConnectivityChangedService.class).create().get();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		ConnectivityHandler.instance().addListener(_listener);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
		// From here until it is cleared below, Wi-Fi is what the ConnectivityManager reports as
		// the active network.
		shadowOf(connectivity).setActiveNetworkInfo(wifi);

		// the mobile network coming up beside the Wi-Fi in use changes nothing
		service.onHandleIntent(changed(network(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTED)));
		// No status within 300 ms is taken to mean the mobile network's change was ignored.
		assertNull(_statuses.poll(300, TimeUnit.MILLISECONDS));

		service.onHandleIntent(changed(wifi));
		assertEquals(ConnectivityStatus.Online, _statuses.poll(5, TimeUnit.SECONDS));

		// Cleared before the broadcast, so there is no active network left when the disconnect is
		// handled.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		service.onHandleIntent(changed(network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED)));
		assertEquals(ConnectivityStatus.Offline, _statuses.poll(5, TimeUnit.SECONDS));
	}

	private static NetworkInfo network(int type, NetworkInfo.State state) {
		// Only CONNECTED maps to the CONNECTED detailed state; any other state becomes
		// DISCONNECTED.
		NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED;
		return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
	}

	/**
	 * Shaped like the system's connectivity broadcast, with the changed network in
	 * EXTRA_NETWORK_INFO.
	 */
	private static Intent changed(NetworkInfo network) {
		return new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network);
	}
}
