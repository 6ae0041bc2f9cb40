/*
 * Stand-in for the GCM client library's GCMBaseIntentService: hands the intents that the app's GCM
 * intent service is given to its callbacks. A registration error (the GCM registrar stand-in
 * refuses every registration) goes to onError; a message (RECEIVE) to onMessage, except a notice
 * that the server deleted messages, which goes to onDeletedMessages with their number.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (GCMRegistrar.ACTION_REGISTRATION.equals(intent.getAction()) && error != null) {
			onError(this, error);
		} else if (ACTION_RECEIVE.equals(intent.getAction())) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type")))
				onDeletedMessages(this, Integer.parseInt(intent.getStringExtra("total_deleted")));
			else
				onMessage(this, intent);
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
