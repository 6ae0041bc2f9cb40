/*
 * Logs in a user who has credit and one friend, then checks three notifications, each found by the
 * activity its content intent opens. The first is the status notification reading "online". The
 * second is the missed-call notification, raised when the friend's SIP phone calls and hangs up
 * unanswered, and it opens BoardActivity. The third is the credit-increased notification, posted
 * after the credit grows while the app sits behind the home screen.
 */
package com.belmevia.app.android.friendcaller.services.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BoardActivity;
import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static com.belmevia.app.android.friendcaller.activities.ChatTest.sipPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications of the app's status, of a missed call, which opens the Board, and of credit
 * that grew while the app was in the background.
 */
public class NotifierTest extends AppFixture {

	@Test
	public void appStatusMissedCallAndCreditIncrease() throws Exception {
		final BackendStore.User user = registerUser(EMAIL, PASSWORD);
		// 10000 is what the credit notification later shows as 1.00 €.
		user.credit = 10000;
		BackendStore.User ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		BackendServer.store().befriend(user, ben);
		final Phone phone = loginToMain();
		assertTrue(phone.runUntil(() -> notification(StartupActivity.class) != null
				&& "online".equals(notification(StartupActivity.class).extras.getString(Notification.EXTRA_TEXT)), TIMEOUT_MS));

		// The friend calls from a separate SIP phone and hangs up as soon as CallinActivity shows,
		// so the call stays unanswered.
		AndroidSipHandler bensPhone = sipPhone(ben);
		bensPhone.invite(user.id, false, false);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof CallinActivity, TIMEOUT_MS));
		bensPhone.hangUp();
		assertTrue(phone.runUntil(() -> notification(BoardActivity.class) != null, TIMEOUT_MS));
		Context context = RuntimeEnvironment.getApplication();
		// The resource's % placeholder filled with 1, for the single missed call.
		assertEquals(context.getString(R.string.NotificationMissedCall).replace("%", "1"),
				notification(BoardActivity.class).extras.getString(Notification.EXTRA_TEXT));
		assertTrue((notification(BoardActivity.class).defaults & Notification.DEFAULT_SOUND) != 0);
		// Sending the content intent stands in for tapping the notification.
		notification(BoardActivity.class).contentIntent.send();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof BoardActivity, TIMEOUT_MS));

		phone.pressHome();
		// The credit is raised under the store's lock while the app is in the background, as the
		// other tests here do when they change the store.
		synchronized (BackendServer.store()) {
			user.credit = 60000;
		}
		Thread.sleep(1100);
		phone.returnToApp();
		assertTrue(phone.runUntil(() -> credit() != null, TIMEOUT_MS));
		// With 60000 the new amount reads 6.00 €; the text gives the old amount and then the new
		// one.
		assertEquals("Your credit has increased: 1.00 € -> 6.00 €", credit().extras.getString(Notification.EXTRA_TEXT));
		// the credit notification leaves the status notification's intent valid
		notification(StartupActivity.class).contentIntent.send();
	}

	/** The notification that opens that activity, or null. */
	private static Notification notification(Class<?> cls) {
		for (Notification cur : all()) {
			Intent intent = shadowOf(cur.contentIntent).getSavedIntent();
			// For StartupActivity only a notification without ticker text counts, so a
			// ticker-bearing notification aimed at the same activity isn't taken for the status
			// one.
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())
					&& (cls != StartupActivity.class || cur.tickerText == null))
				return cur;
		}
		return null;
	}

	private static Notification credit() {
		for (Notification cur : all()) {
			// String.valueOf turns a missing ticker into "null", which never matches, instead of
			// throwing.
			if ("FriendCaller: Credit increased".equals(String.valueOf(cur.tickerText)))
				return cur;
		}
		return null;
	}

	private static java.util.List<Notification> all() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}
}
