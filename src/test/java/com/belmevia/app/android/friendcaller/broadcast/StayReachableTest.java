package com.belmevia.app.android.friendcaller.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.presence.PresenceProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipListener;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendSip;
import com.belmevia.stub.server.BackendStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Staying reachable while the app runs, from MainActivity: the guards' alarms (SIP
 * re-registration, session renewal, Wi-Fi heartbeat), a new login when the registrar refuses the
 * re-registration, and the presence subscription, which shows a friend coming online. Firing the
 * alarms is the phone's part, played through Robolectric's ShadowAlarmManager.
 */
public class StayReachableTest extends AppFixture {

	private BackendStore.User _user;
	private Phone _phone;

	@Before
	public void login() throws Exception {
		_user = registerUser(EMAIL, PASSWORD);
		_phone = loginToMain();
		assertTrue(_phone.runUntil(() -> alarm(RegistrationGuard.class) != null, TIMEOUT_MS));
	}

	@Test
	public void guardsKeepRegistrationAndSessionAndPresenceShowsFriends() throws Exception {
		BackendSip sip = BackendServer.sip();
		ShadowAlarmManager.ScheduledAlarm register = alarm(RegistrationGuard.class);
		assertEquals(595000, register.interval);
		long registered = sip.registeredUntil(_user.id);
		Thread.sleep(5);
		register.operation.send();
		assertTrue(_phone.runUntil(() -> sip.registeredUntil(_user.id) > registered, TIMEOUT_MS));

		BackendStore.Session session = lastSession();
		long renewed = session.renewed;
		Thread.sleep(5);
		alarm(SessionGuard.class).operation.send();
		assertTrue(_phone.runUntil(() -> session.renewed > renewed, TIMEOUT_MS));

		// the heartbeat goes to the SIP proxy every 30 s, which drops it
		ShadowAlarmManager.ScheduledAlarm heartbeat = alarm(WifiConnectionGuard.class);
		assertEquals(30000, heartbeat.interval);
		heartbeat.operation.send();
		_phone.step();

		// a friend comes online: the presence subscription shows it
		BackendStore.User friend = registerUser("friend@friendcaller.example", PASSWORD);
		BackendStore.Session friendSession = new BackendStore.Session();
		friendSession.id = BackendStore.randomHex(32);
		friendSession.userId = friend.id;
		synchronized (BackendServer.store()) {
			BackendServer.store().befriend(_user, friend);
			BackendServer.store().sessions.put(friendSession.id, friendSession);
		}

		LinkedList<String> proxies = new LinkedList<String>();
		proxies.add(BackendServer.LOCAL_ADDRESS + ":" + BackendServer.sip().getPort());
		AndroidSipHandler handler = new AndroidSipHandler(BackendServer.LOCAL_ADDRESS, proxies, friend.id, friendSession.id);
		handler.setSipListener(new AndroidSipListener());
		handler.incrementReferenceCount(); // the friend's phone
		try {
			handler.waitForInit(120);
			assertTrue(handler.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
			assertTrue(_phone.runUntil(() -> PresenceProvider.instance().getData().get(friend.id) == OnlineStatus.Online, TIMEOUT_MS));
		} finally {
			handler.decrementReferenceCount();
		}

		// the server forgets the session, so the next REGISTER is refused and the app logs in again
		synchronized (BackendServer.store()) {
			BackendServer.store().sessions.remove(lastSession().id);
		}
		alarm(RegistrationGuard.class).operation.send();
		assertTrue(_phone.runUntil(() -> !BackendServer.store().sessionsOf(_user.id).isEmpty()
				&& BackendServer.sip().onlineStatus(_user.id) == 1, TIMEOUT_MS));
	}

	private BackendStore.Session lastSession() {
		synchronized (BackendServer.store()) {
			List<BackendStore.Session> sessions = BackendServer.store().sessionsOf(_user.id);
			return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
		}
	}

	/** The alarm that the guard of that class has set, or null. */
	private ShadowAlarmManager.ScheduledAlarm alarm(Class<?> guard) {
		AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm cur : shadowOf(alarms).getScheduledAlarms()) {
			PendingIntent operation = cur.operation;
			if (operation != null && guard.getName().equals(shadowOf(operation).getSavedIntent().getComponent().getClassName()))
				return cur;
		}
		return null;
	}
}
