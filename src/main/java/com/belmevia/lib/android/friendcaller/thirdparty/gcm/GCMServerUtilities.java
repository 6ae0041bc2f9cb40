/*
 * Posts the device's registration id to the server as a form, to the register path or to the
 * unregister path. Both go through post, which counts only HTTP 200 as success.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.gcm;

import android.content.Context;
import android.net.Uri;

import com.belmevia.lib.androidlog.Ln;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the app's GCM server (GcmManager.SERVER_URL) which registration id this device has, or
 * that it has none any more.
 */
public final class GCMServerUtilities {

	/**
	 * True when the server took the registration id.
	 */
	public static boolean register(Context context, String regId) {
		Ln.d("fc_gcm", "GCMServerUtilities.register() - %s", regId);
		return post(GcmManager.SERVER_URL + "/register", regId);
	}

	public static void unregister(Context context, String regId) {
		Ln.d("fc_gcm", "GCMServerUtilities.unregister() - %s", regId);
		// The answer is dropped, so a failed unregister is only logged inside post.
		post(GcmManager.SERVER_URL + "/unregister", regId);
	}

	private static boolean post(String url, String regId) {
		boolean ret = false;
		HttpURLConnection conn = null;
		try {
			// Uri.encode escapes the id, so characters such as & or = cannot break the regId
			// field.
			byte[] body = ("regId=" + Uri.encode(regId)).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 15 seconds, and a timeout ends in the
			// catch with false.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			ret = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			Ln.e("fc_gcm", "* * * Error - GCMServerUtilities.post() - %s: %s", url, e);
		} finally {
			// conn is still null when an exception comes before openConnection.
			if (conn != null) {
				conn.disconnect();
			}
		}
		return ret;
	}
}
