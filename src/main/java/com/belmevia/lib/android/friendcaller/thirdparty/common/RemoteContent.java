package com.belmevia.lib.android.friendcaller.thirdparty.common;

import com.belmevia.lib.androidlog.Ln;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches what the offer networks and Google Places answer. It goes through HttpURLConnection, which takes the JVM's
 * HTTP proxy setting like the backend's requests do.
 */
public class RemoteContent {

	/**
	 * The text of the answer to a GET of the url; null on any error or an answer other than 200.
	 */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Ln.e("fc_offerwall", "* * * Error - RemoteContent.get() - %s: %d", url, conn.getResponseCode());
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			Ln.e("fc_offerwall", "* * * Error - RemoteContent.get() - %s: %s", url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
