package com.belmevia.lib.android.friendcaller.thirdparty.radiumone;

import android.content.Context;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.thirdparty.common.IWebViewProvider;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;

import java.util.Locale;

/**
 * RadiumOne offer network: a user's offer feed (XML, read by RadiumOneFeedParser) and its offer
 * wall page. Offers depend on the country, which RADIUMONE_FAKE_USA sets to the USA.
 */
public class RadiumOne implements IWebViewProvider {
	private static final String __appId = "YOUR_RADIUMONE_APP_ID";
	private static final String __feedUrl = "http://api.radiumone.com/offers/feed.xml?appid=%s&uid=%s&country=%s";
	private static final String __offerwallUrl = "http://api.radiumone.com/offers/wall?appid=%s&uid=%s&country=%s";

	private static final RadiumOne __instance = new RadiumOne();

	public static RadiumOne instance() {
		return __instance;
	}

	/**
	 * Null when the feed can't be had.
	 */
	public String getXmlFeed(Context context, String userId) {
		return WebExtra.getRemoteContent(String.format(__feedUrl, __appId, Uri.encode(userId), getCountry()));
	}

	/**
	 * extra is the user id.
	 */
	@Override
	public String getUrl(Context context, String extra) {
		return String.format(__offerwallUrl, __appId, Uri.encode(extra), getCountry());
	}

	private static String getCountry() {
		return CompileTimeCondition.RADIUMONE_FAKE_USA ? "US" : Locale.getDefault().getCountry();
	}
}
