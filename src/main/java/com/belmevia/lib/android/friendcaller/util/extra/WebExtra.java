package com.belmevia.lib.android.friendcaller.util.extra;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.net.ProxySelector;

/**
 * HTTP helpers.
 */
public class WebExtra {
	
	/**
	 * A client with the given connect and read timeouts, in ms. It takes the system's proxy setting,
	 * as the platform's HTTP stack does.
	 */
	public static DefaultHttpClient getClient(int connectionTimeout, int socketTimeout) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectionTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		DefaultHttpClient client = new DefaultHttpClient(params);
		client.setRoutePlanner(new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
		return client;
	}
	
	/**
	 * The body that a GET of the url returns; null on any error or an answer other than 200.
	 */
	public static String getRemoteContent(String url) {
		DefaultHttpClient client = null;
		try {
			client = getClient(30000, 30000);
			HttpResponse response = client.execute(new HttpGet(url));
			if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(response.getEntity());
		}
		catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		finally {
			if(client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
