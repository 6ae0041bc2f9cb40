/*
 * Checks that a boot broadcast alone brings the app online. Before each test the user is
 * registered and its login is stored in preferences, and then BOOT_COMPLETED is sent with no
 * activity started.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;

/**
 * Start at boot: BOOT_COMPLETED starts the service and logs the remembered user in, with no screen
 * shown.
 */
public class BootReceiverTest extends AppFixture {

	private BackendStore.User _user;
	private Application _app;

	/**
	 * Runs before each test, so the stored email and password always match a registered user.
	 */
	@Before
	public void rememberUser() {
		_user = registerUser(EMAIL, PASSWORD);
		_app = RuntimeEnvironment.getApplication();
		GlobalPrefs.instance().putString("key_login_email", EMAIL);
		GlobalPrefs.instance().putString("key_login_password", PASSWORD);
		GlobalPrefs.instance().putBoolean(_app.getString(R.string.PrefLoginOnStartp), true);
	}

	@Test
	public void bootStartsTheServiceAndLogsIn() throws Exception {
		// Turns on start at boot, alongside the stored login and login on startup.
		GlobalPrefs.instance().putBoolean("key_start_at_bootup", true);
		Phone phone = new Phone();
		_app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

		// Waits for both a successful login and an online status of 1 on the backend's SIP server.
		assertTrue(phone.runUntil(() -> FriendCallerServiceMediator.instance().wasLoginSuccessful()
				&& BackendServer.sip().onlineStatus(_user.id) == 1, TIMEOUT_MS));
		// No screen opens, so the phone has no top activity.
		assertTrue(phone.getTopActivity() == null);
	}
}
