package com.belmevia.lib.android.friendcaller.thirdparty.sponsorpay;

import android.content.Context;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.thirdparty.common.IWebViewProvider;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;
import com.belmevia.lib.androidlog.Ln;

/**
 * SponsorPay offer network: a user's offer feed (XML, read by SponsorPayFeedParser), its offer wall
 * page, and the report of this app's install to SponsorPay as advertiser.
 */
public class SponsorPay implements IWebViewProvider {
	private static final String __appId = "YOUR_SPONSORPAY_APP_ID";
	private static final String __feedUrl = "http://api.sponsorpay.com/feed/v1/offers.xml?appid=%s&uid=%s";
	private static final String __offerwallUrl = "http://iframe.sponsorpay.com/mobile?appid=%s&uid=%s";
	private static final String __installUrl = "http://service.sponsorpay.com/installs?appid=%s&device_id=%s";
	private static final String __keyRegistered = "key_sponsorpay_registered";

	private static final SponsorPay __instance = new SponsorPay();

	public static SponsorPay instance() {
		return __instance;
	}

	/**
	 * Null when the feed can't be had.
	 */
	public String getXmlFeed(Context context, String userId) {
		return WebExtra.getRemoteContent(String.format(__feedUrl, __appId, Uri.encode(userId)));
	}

	/**
	 * extra is the user id.
	 */
	@Override
	public String getUrl(Context context, String extra) {
		return String.format(__offerwallUrl, __appId, Uri.encode(extra));
	}

	/**
	 * Reports the install once, on a thread of its own; force reports it again.
	 */
	public void register(final Context context, final boolean force) {
		if (!force && GlobalPrefs.instance().getBoolean(__keyRegistered, false)) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				String url = String.format(__installUrl, __appId, Uri.encode(DeviceExtra.getDeviceId(context)));
				boolean success = WebExtra.getRemoteContent(url) != null;
				Ln.d("fc_offerwall", "SponsorPay.register() - success: %b", success);
				if (success) {
					GlobalPrefs.instance().putBoolean(__keyRegistered, true);
				}
			}
		}.start();
	}
}
