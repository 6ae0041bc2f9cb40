package com.belmevia.lib.android.friendcaller.thirdparty.supersonic;

import android.content.Context;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;

/**
 * Supersonic offer network: a user's offer feed (JSON, read by SupersonicFeedParser).
 */
public class Supersonic {
	private static final String __appKey = "YOUR_SUPERSONIC_APP_KEY";
	private static final String __feedUrl = "http://www.supersonicads.com/delivery/mobilePanel.php?applicationKey=%s&applicationUserId=%s&format=json";

	private static final Supersonic __instance = new Supersonic();

	public static Supersonic instance() {
		return __instance;
	}

	/**
	 * Null when the feed can't be had.
	 */
	public String getFeed(Context context, String userId) {
		return WebExtra.getRemoteContent(String.format(__feedUrl, __appKey, Uri.encode(userId)));
	}
}
