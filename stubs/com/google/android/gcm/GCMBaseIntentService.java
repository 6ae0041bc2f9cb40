/*
 * Stand-in for the GCM client library's GCMBaseIntentService: the GCM registrar stand-in refuses
 * every registration, so the only answer that arrives is that error.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction()) && error != null) {
			onError(this, error);
		}
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}
}
