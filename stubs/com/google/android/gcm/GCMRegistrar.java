/*
 * Stand-in for the GCM client library's GCMRegistrar (push). The device and manifest checks pass;
 * registration is refused: the device gets no registration id, and the refusal reaches the app's
 * GCM intent service as an error, through its GCMBroadcastReceiver.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

public final class GCMRegistrar {

	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_ERROR = "error";
	static final String ERROR_REFUSED = "SERVICE_NOT_AVAILABLE";

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_ERROR, ERROR_REFUSED);
		context.sendBroadcast(intent);
	}

	public static void unregister(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return "";
	}

	public static boolean isRegisteredOnServer(Context context) {
		return false;
	}
}
