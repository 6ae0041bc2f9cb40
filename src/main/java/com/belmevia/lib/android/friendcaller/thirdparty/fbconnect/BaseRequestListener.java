package com.belmevia.lib.android.friendcaller.thirdparty.fbconnect;

/**
 * Request listener for FacebookManager (fbconnect): the failure handling of the common
 * BaseRequestListener, with an answer that carries no request state.
 */
public abstract class BaseRequestListener extends
		com.belmevia.lib.android.friendcaller.thirdparty.facebook.BaseRequestListener {

	@Override
	public void onComplete(String response, Object state) {
		onComplete(response);
	}

	public abstract void onComplete(String response);
}
