package com.belmevia.lib.android.friendcaller.thirdparty.trialpay;

import android.content.Context;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;

/**
 * Trialpay offer network: a user's offer feed (a JSON array, read by TrialpayFeedParser).
 */
public class Trialpay {
	private static final String __feedUrl = "http://geo.tp-cdn.com/api/offerfeed/v1/?vic=YOUR_TRIALPAY_VIC&sid=%s";

	private static final Trialpay __instance = new Trialpay();

	public static Trialpay instance() {
		return __instance;
	}

	/**
	 * Null when the feed can't be had.
	 */
	public String getXmlFeed(Context context, String userId) {
		return WebExtra.getRemoteContent(String.format(__feedUrl, Uri.encode(userId)));
	}
}
