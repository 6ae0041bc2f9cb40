package com.belmevia.lib.android.friendcaller.thirdparty.aarki;

import android.content.Context;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;

/**
 * Aarki offer network: a user's offer feed (JSON, read by AarkiFeedParser) and the report of this
 * app's install (cost per install).
 */
public class Aarki {
	private static final String __placementId = "YOUR_AARKI_PLACEMENT_ID";
	private static final String __feedUrl = "http://ar.aarki.net/offers?src=%s&user_id=%s";
	private static final String __installUrl = "http://ar.aarki.net/install?src=%s&device_id=%s";

	private static final Aarki __instance = new Aarki();

	public static Aarki instance() {
		return __instance;
	}

	/**
	 * Null when the feed can't be had.
	 */
	public String getFeed(Context context, String userId) {
		return WebExtra.getRemoteContent(String.format(__feedUrl, __placementId, Uri.encode(userId)));
	}

	/**
	 * Runs on a thread of its own; the install is counted once Aarki has taken it.
	 */
	public void handleCPI(final Context context) {
		new Thread() {
			@Override
			public void run() {
				String url = String.format(__installUrl, __placementId, Uri.encode(DeviceExtra.getDeviceId(context)));
				if (WebExtra.getRemoteContent(url) != null) {
					Flurry.onEvent(FlurryEventType.AarkiCPI);
				}
			}
		}.start();
	}
}
