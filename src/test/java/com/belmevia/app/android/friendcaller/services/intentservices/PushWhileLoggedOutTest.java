package com.belmevia.app.android.friendcaller.services.intentservices;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.stub.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes that reach the app while no user is logged in: a credit push is shown with its amount,
 * one that is malformed or of another kind (a badge) is dropped.
 */
public class PushWhileLoggedOutTest extends AppFixture {

	@Test
	public void creditPushIsShownWithItsAmountAndOthersAreDropped() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Phone phone = new Phone();
		push(app, "2", "FriendCaller Credit : 100 Cent");
		push(app, "1", "FriendCaller Credit : lots");
		push(app, "1", "FriendCaller Credit : 250 Cent");

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(phone.runUntil(() -> !credits(manager).isEmpty(), TIMEOUT_MS));
		phone.runUntil(() -> false, 300);
		List<String> credits = credits(manager);
		assertEquals(1, credits.size());
		assertTrue(credits.get(0), credits.get(0).endsWith(" 250 cents"));
	}

	private static void push(Context context, String pushType, String text) {
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.putExtra("pt", pushType);
		intent.putExtra("msg", text);
		new GcmIntentService().onMessage(context, intent);
	}

	/** The texts of the credit notifications posted. */
	private static List<String> credits(NotificationManager manager) {
		List<String> ret = new java.util.ArrayList<String>();
		for (Notification cur : shadowOf(manager).getAllNotifications()) {
			CharSequence text = cur.extras.getCharSequence(Notification.EXTRA_TEXT);
			if (text != null && text.toString().contains("cents"))
				ret.add(text.toString());
		}
		return ret;
	}
}
