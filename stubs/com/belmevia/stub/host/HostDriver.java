package com.belmevia.stub.host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.stub.outside.AarkiHandler;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Objects;

/**
 * Host driver for the start (README, "Start"): starts the server stand-in, then the app's own
 * FriendCallerApp and StartupActivity under Robolectric, with Phone doing the phone's part. It
 * saves a PNG of each screen reached under target/screens/ and prints the screen's texts.
 *
 * Two starts: a fresh install, and a user registered on the server who chose login on startup
 * and has seen the start guide (setting friendcaller.user, "email:password"). The setting
 * friendcaller.log=true writes the app's log as well.
 */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = { PhoneShadowService.class, PhoneShadowContextImpl.class, PhoneShadowTabs.TabHostShadow.class, PhoneShadowTabs.TabSpecShadow.class,
		PhoneShadowTabs.ActivityGroupShadow.class, PhoneShadowTabs.TabActivityShadow.class, PhoneShadowTabs.LocalActivityManagerShadow.class,
		PhoneShadowMediaRecorder.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HostDriver {

	/** Time that a screen must stay unchanged to count as reached. */
	private static final long SETTLE_MS = 3000;
	private static final long START_TIMEOUT_MS = 90000;

	private int _screens = 0;

	public static void main(String[] args) throws Exception {
		Result result = new JUnitCore().run(HostDriver.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void a_freshInstall() throws Exception {
		start("fresh");
		// the first start's install report, as the Aarki stand-in took it
		System.out.println("--- Installs reported to the Aarki stand-in (device ids): " + AarkiHandler.installs());
	}

	@Test
	public void b_registeredUser() throws Exception {
		String[] user = System.getProperty("friendcaller.user", "demo@friendcaller.example:demo-password").split(":", 2);
		registerOnServer(user[0], user[1]);
		Context context = RuntimeEnvironment.getApplication();
		GlobalPrefs.instance().putString("key_login_email", user[0]);
		GlobalPrefs.instance().putString("key_login_password", user[1]);
		GlobalPrefs.instance().putBoolean("key_login_on_startup", true);
		context.getSharedPreferences("friendcaller_settings_" + user[0], Context.MODE_PRIVATE).edit()
				.putBoolean("key_startGuideShown", true).commit();
		start("registered");
	}

	/** A user as the server keeps one after registration. */
	private static void registerOnServer(String email, String password) {
		BackendStore store = BackendServer.store();
		if (store.userByEmail(email) == null) {
			BackendStore.User user = new BackendStore.User();
			user.id = BackendStore.randomHex(19);
			user.email = email;
			user.password = password;
			user.emailConfirmed = true;
			user.callMeLinkId = BackendStore.randomHex(12);
			store.users.put(user.id, user);
		}
	}

	/**
	 * Reports the server stand-in, which PhoneRunner has started before the app, in the sandbox's
	 * class loader that the app runs in too.
	 */
	@Before
	public void startServer() throws Exception {
		if (Boolean.getBoolean("friendcaller.log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
			com.belmevia.lib.androidlog.Ln.enableLogging(true);
		}
		int[] ports = BackendServer.start();
		System.out.println("Server stand-in: HTTP on " + BackendServer.LOCAL_ADDRESS + ":" + ports[0] + ", SIP on " + BackendServer.LOCAL_ADDRESS + ":" + ports[1]);
	}

	/** Launches the app and reports each screen until one stays for SETTLE_MS. */
	private void start(String name) throws Exception {
		System.out.println("=== Start: " + name);
		Phone phone = new Phone();
		phone.launch(StartupActivity.class);
		String shown = null;
		long shownSince = System.currentTimeMillis();
		long end = System.currentTimeMillis() + START_TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			phone.step();
			String screen = screenOf(phone);
			if (!Objects.equals(screen, shown)) {
				shown = screen;
				shownSince = System.currentTimeMillis();
			} else if (screen != null && System.currentTimeMillis() - shownSince >= SETTLE_MS) {
				report(phone, name, screen);
				if (phone.getDialog() != null || !screen.startsWith("StartupActivity"))
					return;
				shownSince = Long.MAX_VALUE;
			}
			Thread.sleep(50);
		}
		System.out.println("(no further screen within " + START_TIMEOUT_MS / 1000 + " s)");
	}

	private static String screenOf(Phone phone) {
		Activity top = phone.getTopActivity();
		if (top == null)
			return null;
		Dialog dialog = phone.getDialog();
		return top.getClass().getSimpleName() + (dialog != null ? " + " + dialog.getClass().getSimpleName() : "");
	}

	private void report(Phone phone, String name, String screen) throws Exception {
		File file = new File("target/screens", String.format("%s-%d-%s.png", name, ++_screens, screen.replace(" + ", "+")));
		phone.saveScreen(file);
		System.out.println("--- Screen: " + screen + " (" + file.getPath() + ")");
		for (String text : phone.getTexts())
			System.out.println("    " + text.replace('\n', ' '));
	}
}
