/*
 * Handles connectivity-change broadcasts on an IntentService worker thread and turns them into
 * Online or Offline notifications for ConnectivityHandler. On each change it first clears the AWS
 * error cache, then reads the network info and failover extras. It then picks exactly one outcome:
 * offline, ignored, connected or disconnected. A private static SSID field carries the last
 * connected Wi-Fi network from one intent to the next, and it is used only to log a repeated
 * connect to the same Wi-Fi.
 */
package com.belmevia.app.android.friendcaller.services.intentservices;

import android.app.IntentService;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.belmevia.app.android.friendcaller.dataprocessing.core.GlobalLocks;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsErrorCache;
import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.extra.NetExtra;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ConnectivityChangedService extends IntentService {

	/**
	 * Holds the SSID after a Wi-Fi CONNECTED, and null after any offline outcome or a non-Wi-Fi
	 * connect. It is static, so it survives between intents and service instances.
	 */
	private static String		__lastConectedSSID	= null;

	public ConnectivityChangedService() {
		// The no-argument constructor lets the system create the service, and the class name
		// becomes the IntentService worker name.
		this(ConnectivityChangedService.class.getName());
	}

	public ConnectivityChangedService(String name) {
		super(name);

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Ln.d("fc_onlinestatus", "ConnectivityChangedService - onReceive: %s", intent.getAction());
		try {
			String action = intent.getAction();
			// Any other action is dropped, and an exception from handling is only printed, so the
			// worker goes on to the next intent.
			if (action != null && intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
				onConnectivityChanged(intent);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void onConnectivityChanged(Intent intent) {
		Ln.d("fc_onlinestatus", "\tWIFI: %s", NetExtra.getWifiState(this));
		// Cleared on every connectivity change, before the new state has been judged.
		AwsErrorCache.instance().clear();
		NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		boolean failover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);
		// The system sets this extra when it reports another network to fail over to, and a
		// non-null value keeps both the CONNECTED and the DISCONNECTED branches from firing.
		NetworkInfo newNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
		String newNetworkName = "none";
		if (newNetworkInfo != null) {
			newNetworkName = newNetworkInfo.getTypeName();
		}

		Ln.d("fc_onlinestatus", "\tNetInfo: %s / %s / %b / %s", ni.toString(), ni.getDetailedState(), failover, newNetworkName);
		// Checked first, so "no active network and no alternative" reports Offline even when ni
		// describes a network that is not the active one.
		if (NetExtra.getActiveNetwork(this) == null && newNetworkInfo == null) {
			Ln.d("fc_onlinestatus", " + + + +  DICSONNECTED (and no other network available)");
			ConnectivityHandler.instance().notifyConnectivityChanged(ConnectivityStatus.Offline);
			__lastConectedSSID = null;
		} else if (!NetExtra.isActiveNetwork(this, ni)) {
			Ln.d("fc_onlinestatus", " - - - this status change is not for active network -> ignore!");
		} else if (ni.getDetailedState() == DetailedState.CONNECTED && newNetworkInfo == null) {
			// A repeat connect to the same Wi-Fi is only logged, and Online is still sent.
			if (isAlreadyConnectedToThisWifi(ni)) {
				Ln.e("fc_onlinestatus", "* * * Warning: Device seems to be already connected to this network -> ignore this?");
			}

			Ln.d("fc_onlinestatus", "+ + + + + CONNECTED");
			// The Wi-Fi lock value is set before Online is broadcast.
			GlobalLocks.instance().getConnectWifiLock().setValue(true);
			ConnectivityHandler.instance().notifyConnectivityChanged(ConnectivityStatus.Online);
			// After a mobile connect the SSID is cleared, so the next Wi-Fi connect is never
			// treated as a repeat.
			__lastConectedSSID = ni.getType() == ConnectivityManager.TYPE_WIFI ? NetExtra.getSSID(this) : null;
		} else if (ni.getDetailedState() == DetailedState.DISCONNECTED && newNetworkInfo == null) { // only
																									// check
																									// per
																									// state
																									// at
																									// this
																									// time
																									// and
																									// not
																									// per
																									// mask
			Ln.d("fc_onlinestatus", "+ + + + + DISCONNECTED");
			// States other than CONNECTED and DISCONNECTED, for example CONNECTING, pass through
			// with no notification.
			ConnectivityHandler.instance().notifyConnectivityChanged(ConnectivityStatus.Offline);
			__lastConectedSSID = null;
		}

	}

	private boolean isAlreadyConnectedToThisWifi(NetworkInfo ni) {
		boolean result = false;
		try {
			// Returns false unless an SSID is stored and ni is Wi-Fi, and any exception also
			// yields false.
			if (!StringExtra.isNullOrEmpty(__lastConectedSSID) && ni.getType() == ConnectivityManager.TYPE_WIFI) {
				String ssid = NetExtra.getSSID(this);
				if (!StringExtra.isNullOrEmpty(ssid)) {
					// True only when the SSID read now equals the stored one, for example "home"
					// against "home".
					result = ssid.equals(__lastConectedSSID);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

}
