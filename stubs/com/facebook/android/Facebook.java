/*
 * Stand-in for the Facebook Android SDK's Facebook class (sign-in and Graph requests). No Facebook
 * account is signed in here: authorizing answers so, and every Graph request gets the Graph error
 * answer for a missing session.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	public static interface DialogListener {
		public void onComplete(Bundle values);
		public void onFacebookError(FacebookError e);
		public void onError(DialogError e);
		public void onCancel();
	}

	static final String NO_ACCOUNT = "No Facebook account is signed in";

	private String _accessToken = null;
	private long _accessExpires = 0;

	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		authorize(activity, permissions, -1, listener);
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		listener.onError(new DialogError(NO_ACCOUNT));
	}

	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		// no sign-in dialog is ever started, so there is no result to take
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		return request(graphPath, new Bundle(), "GET");
	}

	public String request(String graphPath, Bundle parameters, String httpMethod) throws MalformedURLException, IOException {
		return "{\"error\":{\"message\":\"" + NO_ACCOUNT + "\",\"type\":\"OAuthException\",\"code\":190}}";
	}

	public boolean isSessionValid() {
		return _accessToken != null && (_accessExpires == 0 || System.currentTimeMillis() < _accessExpires);
	}

	public String getAccessToken() {
		return _accessToken;
	}

	public long getAccessExpires() {
		return _accessExpires;
	}

	public void setAccessToken(String token) {
		_accessToken = token;
	}

	public void setAccessExpires(long time) {
		_accessExpires = time;
	}
}
