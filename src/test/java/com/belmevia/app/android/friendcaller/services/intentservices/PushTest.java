package com.belmevia.app.android.friendcaller.services.intentservices;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.GcmManager;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.NotificationQueue;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push (GCM) for a user logged in at MainActivity: the registration, which the GCM stand-in
 * refuses, and push messages as the phone delivers them, a broadcast that the app's
 * GcmBroadcastReceiver hands to its GcmIntentService, which passes them to PushMessageService.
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

		// a chat alert is notified, and the screen shown takes it into its notification slider
		push(_app, "0", "0", "Ines: lunch at noon?", "ines");
		assertTrue(_phone.runUntil(() -> notified("lunch at noon?"), TIMEOUT_MS));
		assertTrue(_phone.runUntil(() -> NotificationQueue.instance().isEmpty(), TIMEOUT_MS));
		assertTrue(_phone.getTexts().contains("Ines: lunch at noon?"));

		// a call-me alert is notified
		push(_app, "0", "1", "Ines: please call me back", "ines");
		assertTrue(_phone.runUntil(() -> notified("please call me back"), TIMEOUT_MS));

		// a credit update while online fetches the credit, and the screen shows it
		_user.credit = 150000; // in 1/10000
		push(_app, "1", null, "FriendCaller Credit : 1500 Cent", null);
		assertTrue(_phone.runUntil(() -> _phone.getTexts().contains("15.00 €"), TIMEOUT_MS));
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

	/**
	 * A GCM message with the fields that the backend's pushes carry, broadcast as GCM sends it: to
	 * the app's package (category), for receivers that hold the app's C2D_MESSAGE permission.
	 * Robolectric registers the manifest's receivers without their permission, so the SEND
	 * permission that GCM holds is not asked for.
	 */
	static void push(Context context, String pushType, String messageType, String text, String uid) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory(context.getPackageName());
		intent.putExtra("pt", pushType);
		intent.putExtra("mt", messageType);
		intent.putExtra("msg", text);
		intent.putExtra("mid", UUID.randomUUID().toString());
		intent.putExtra("uid", uid);
		context.sendBroadcast(intent, context.getPackageName() + ".permission.C2D_MESSAGE");
	}
}
