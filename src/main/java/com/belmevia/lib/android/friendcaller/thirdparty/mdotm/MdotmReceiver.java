package com.belmevia.lib.android.friendcaller.thirdparty.mdotm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WebExtra;
import com.belmevia.lib.androidlog.Ln;

/**
 * Reports the install referrer that the market hands over after the install to MdotM, so an install
 * from one of its ads is counted.
 */
public class MdotmReceiver extends BroadcastReceiver {
	private static final String __installUrl = "http://ads.mdotm.com/ads/receiver.php?apikey=%s&package=%s&deviceid=%s&referrer=%s";

	@Override
	public void onReceive(Context context, Intent intent) {
		final String referrer = intent.getStringExtra("referrer");
		Ln.d("fc_offerwall", "MdotmReceiver.onReceive() - referrer: %s", referrer);
		if (!StringExtra.isNullOrEmpty(referrer)) {
			final String url = String.format(__installUrl, Mdotm.API_KEY, context.getPackageName(),
					Uri.encode(DeviceExtra.getDeviceId(context)), Uri.encode(referrer));
			new Thread() {
				@Override
				public void run() {
					WebExtra.getRemoteContent(url);
				}
			}.start();
		}
	}
}
