package com.belmevia.app.android.friendcaller.services.intentservices;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pushes that reach the app, as the phone delivers them, while no user is logged in: a credit push
 * is shown with its amount, one that is malformed or of another kind (a badge) is dropped; an
 * incoming call wakes the app up, and it logs the remembered user in.
 */
public class PushWhileLoggedOutTest extends AppFixture {

	@Test
	public void creditPushIsShownWithItsAmountOthersAreDroppedAndACallLogsIn() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		GlobalPrefs.instance().putString("key_login_email", EMAIL);
		GlobalPrefs.instance().putString("key_login_password", PASSWORD);
		Application app = RuntimeEnvironment.getApplication();
		Phone phone = new Phone();
		PushTest.push(app, "2", null, "FriendCaller Credit : 100 Cent", null);
		PushTest.push(app, "1", null, "FriendCaller Credit : lots", null);
		PushTest.push(app, "1", null, "FriendCaller Credit : 250 Cent", null);

		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(phone.runUntil(() -> !credits(manager).isEmpty(), TIMEOUT_MS));
		phone.runUntil(() -> false, 300);
		List<String> credits = credits(manager);
		assertEquals(1, credits.size());
		assertTrue(credits.get(0), credits.get(0).endsWith(" 250 cents"));

		PushTest.push(app, "0", "2", "Call from Ines...", "ines");
		assertTrue(phone.runUntil(() -> FriendCallerServiceMediator.instance().wasLoginSuccessful()
				&& BackendServer.sip().onlineStatus(user.id) == 1, TIMEOUT_MS));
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
