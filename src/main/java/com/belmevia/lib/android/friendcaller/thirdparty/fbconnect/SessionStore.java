/*
 * Writes the session's access token and expiry to the private preferences file named by __prefs,
 * and clear empties that whole file. Both use commit, so the change is on disk when the call
 * returns.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.fbconnect;

import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry in the app's preferences.
 */
public class SessionStore {
	private static final String __prefs = "facebook-session";
	private static final String __token = "access_token";
	private static final String __expires = "expires_in";

	public static void save(Facebook session, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(__prefs, Context.MODE_PRIVATE).edit();
		editor.putString(__token, session.getAccessToken());
		editor.putLong(__expires, session.getAccessExpires());
		editor.commit();
	}

	public static void clear(Context context) {
		context.getSharedPreferences(__prefs, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
