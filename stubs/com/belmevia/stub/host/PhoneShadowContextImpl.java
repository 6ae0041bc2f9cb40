package com.belmevia.stub.host;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The phone's Context.startService: the service's start goes to the main thread as the app makes
 * it, so its onStartCommand comes before the connection of a bindService that follows, as on the
 * phone. Robolectric only records the start (and each bindService with it).
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class PhoneShadowContextImpl extends ShadowContextImpl {
	@Implementation
	@Override
	protected ComponentName startService(Intent service) {
		ComponentName ret = super.startService(service);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (Phone.current != null)
				Phone.current.startService(service);
		});
		return ret;
	}
}
