/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner: runs the Facebook stand-in's
 * requests on a thread of their own and hands each answer to the listener.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Runs each Facebook request on a new thread and hands the answer, or the I/O exception, to the
 * listener with the caller's state; logout here sends nothing, only clearing the token and expiry.
 */
public class AsyncFacebookRunner {

	public static interface RequestListener {
		public void onComplete(String response, Object state);
		public void onIOException(IOException e, Object state);
		public void onFileNotFoundException(FileNotFoundException e, Object state);
		public void onMalformedURLException(MalformedURLException e, Object state);
		public void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook _facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		_facebook = facebook;
	}

	public void request(String graphPath, RequestListener listener) {
		request(graphPath, new Bundle(), "GET", listener, null);
	}

	public void request(String graphPath, Bundle parameters, String httpMethod, RequestListener listener) {
		request(graphPath, parameters, httpMethod, listener, null);
	}

	public void request(final String graphPath, final Bundle parameters, final String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(_facebook.request(graphPath, parameters, httpMethod), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, state);
				} catch (IOException e) {
					listener.onIOException(e, state);
				}
			}
		}.start();
	}

	public void logout(Context context, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				_facebook.setAccessToken(null);
				_facebook.setAccessExpires(0);
				listener.onComplete("true", null);
			}
		}.start();
	}
}
