package com.belmevia.app.android.friendcaller.services.intentservices;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.GcmManager;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.NotificationQueue;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push (GCM) for a user logged in at MainActivity: the registration, which the GCM stand-in
 * refuses, and push messages as GCM hands them to the app's GcmIntentService, which passes them
 * to PushMessageService.
 */
public class PushTest extends AppFixture {

	private BackendStore.User _user;
	private Phone _phone;
	private Application _app;

	@Test
	public void registrationIsRefusedAndPushesAreHandled() throws Exception {
		_user = registerUser(EMAIL, PASSWORD);
		_phone = loginToMain();
		_app = RuntimeEnvironment.getApplication();

		// the registration at login again: GCM refuses it, and the refusal reaches the app's service
		GcmManager.instance().registerAsync(_app);
		shadowOf(Looper.getMainLooper()).idle();
		Intent refusal = shadowOf(_app).peekNextStartedService();
		assertEquals(GcmIntentService.class.getName(), refusal.getComponent().getClassName());
		assertEquals("SERVICE_NOT_AVAILABLE", refusal.getStringExtra("error"));
		_phone.step();
		assertTrue(_user.pushTokens.isEmpty());

		// a chat push is notified, and the screen shown takes it into its notification slider
		push("0", "0", "Anna: see you at eight", "m1");
		assertTrue(_phone.runUntil(() -> notified("see you at eight"), TIMEOUT_MS));
		assertTrue(_phone.runUntil(() -> NotificationQueue.instance().isEmpty(), TIMEOUT_MS));
		assertTrue(_phone.getTexts().contains("Anna: see you at eight"));

		// a credit push while online fetches the credit
		_user.credit = 1500;
		push("1", null, "FriendCaller Credit : 1500 Cent", "m2");
		assertTrue(_phone.runUntil(() -> Providers.getCreditsProvider().getData().getMoneyAmount().getAmount() == 1500, TIMEOUT_MS));
	}

	/** Whether a notification with that ticker text is posted. */
	private boolean notified(String ticker) {
		NotificationManager notifications = (NotificationManager) _app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification cur : shadowOf(notifications).getAllNotifications()) {
			if (cur.tickerText != null && ticker.equals(cur.tickerText.toString()))
				return true;
		}
		return false;
	}

	/** A GCM message with the fields that the backend's pushes carry. */
	private void push(String pushType, String messageType, String text, String messageId) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("pt", pushType);
		intent.putExtra("mt", messageType);
		intent.putExtra("msg", text);
		intent.putExtra("mid", messageId);
		intent.putExtra("uid", "anna");
		new GcmIntentService().onMessage(_app, intent);
	}
}
