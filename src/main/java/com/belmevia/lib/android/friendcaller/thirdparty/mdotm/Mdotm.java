package com.belmevia.lib.android.friendcaller.thirdparty.mdotm;

import android.content.Context;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.thirdparty.common.IWebViewProvider;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;

/**
 * MdotM offer network: a user's offer feed (JSON, read by MdotMFeedParser) and its offer wall page.
 */
public class Mdotm implements IWebViewProvider {
	static final String API_KEY = "YOUR_MDOTM_API_KEY";
	private static final String __feedUrl = "http://ads.mdotm.com/ads/feed.php?apikey=%s&userid=%s";
	private static final String __offerwallUrl = "http://ads.mdotm.com/ads/offerwall.php?apikey=%s&userid=%s";

	private static final Mdotm __instance = new Mdotm();

	public static Mdotm instance() {
		return __instance;
	}

	/**
	 * Null when the feed can't be had.
	 */
	public String getXmlFeed(Context context, String userId) {
		return WebExtra.getRemoteContent(String.format(__feedUrl, API_KEY, Uri.encode(userId)));
	}

	/**
	 * extra is the user id.
	 */
	@Override
	public String getUrl(Context context, String extra) {
		return String.format(__offerwallUrl, API_KEY, Uri.encode(extra));
	}
}
