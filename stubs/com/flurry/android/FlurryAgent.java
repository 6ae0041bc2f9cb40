/*
 * Stand-in for the Flurry analytics SDK's FlurryAgent: sessions and events are taken and recorded
 * nowhere; its AppCircle holds no offers.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private static final AppCircle __appCircle = new AppCircle();

	public static void enableAppCircle() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
	}

	public static AppCircle getAppCircle() {
		return __appCircle;
	}
}
