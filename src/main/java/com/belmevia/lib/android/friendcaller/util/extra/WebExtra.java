package com.belmevia.lib.android.friendcaller.util.extra;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * HTTP helpers.
 */
public class WebExtra {
	
	/**
	 * A client with the given connect and read timeouts, in ms.
	 */
	public static DefaultHttpClient getClient(int connectionTimeout, int socketTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		return new DefaultHttpClient(params);
	}
	
	/**
	 * The body that a GET of the url returns; null on any error.
	 */
	public static String getRemoteContent(String url) {
		try {
			HttpResponse response = getClient(30000, 30000).execute(new HttpGet(url));
			return EntityUtils.toString(response.getEntity());
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
