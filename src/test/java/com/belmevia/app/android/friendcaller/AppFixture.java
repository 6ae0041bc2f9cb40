package com.belmevia.app.android.friendcaller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.activities.MainActivity;
import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.host.PhoneRunner;
import com.belmevia.stub.host.PhoneShadowContextImpl;
import com.belmevia.stub.host.PhoneShadowMediaRecorder;
import com.belmevia.stub.host.PhoneShadowService;
import com.belmevia.stub.host.PhoneShadowTabs;
import com.belmevia.stub.outside.GeocoderShadow;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import static org.junit.Assert.assertTrue;

/**
 * The job tests' fixture: the server stand-in (free ports) with the outside services, users on the
 * stand-in's store, and the app started from StartupActivity with the host driver's Phone doing the
 * phone's part. A job test extends it and runs its job from there.
 *
 * Isolation: PhoneRunner gives each test class a sandbox (class loader) of its own, so the app's
 * singletons (mediator, service, SIP stack) and the stand-in start afresh in each class and test
 * classes don't depend on each other. The tests of one class share them: Robolectric makes a new
 * Application (with empty preferences and databases) for each test method, while the stand-in's
 * store and the service's login live on. So a class holds one job test, or tests that hold under
 * one shared login (each logs in with loginToMain, which logs the same user in again). A test that
 * ends the app's process (exit, a crash) takes a class of its own, as the app's exit timers would
 * end the next test's. PhoneRunner starts the stand-in (on the free ports that surefire's settings
 * ask for) and then creates the Application, which is lazy here for that.
 */
@RunWith(PhoneRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = { PhoneShadowService.class, PhoneShadowContextImpl.class, PhoneShadowTabs.TabHostShadow.class, PhoneShadowTabs.TabSpecShadow.class,
		PhoneShadowTabs.ActivityGroupShadow.class, PhoneShadowTabs.TabActivityShadow.class, PhoneShadowTabs.LocalActivityManagerShadow.class, PhoneShadowMediaRecorder.class,
		GeocoderShadow.class })
public abstract class AppFixture {

	public static final String EMAIL = "user@friendcaller.example";
	public static final String PASSWORD = "user-password";
	public static final long TIMEOUT_MS = 60000;

	/** A user as the stand-in keeps one after registration with a confirmed email. */
	public static BackendStore.User registerUser(String email, String password) {
		BackendStore store = BackendServer.store();
		BackendStore.User user = store.userByEmail(email);
		if (user == null) {
			user = new BackendStore.User();
			user.id = BackendStore.randomHex(19);
			user.email = email;
			user.password = password;
			user.emailConfirmed = true;
			user.callMeLinkId = BackendStore.randomHex(12);
			store.users.put(user.id, user);
		}
		return user;
	}

	/** Starts the app as the launcher does. */
	public static Phone start() {
		Phone phone = new Phone();
		phone.launch(StartupActivity.class);
		return phone;
	}

	/** Registers the default user and logs it in; see loginToMain(String, String). */
	public static Phone loginToMain() throws Exception {
		return loginToMain(EMAIL, PASSWORD);
	}

	/**
	 * Registers the user on the stand-in, keeps its login as the login screen's "remember me" does
	 * (login on startup) with the start guide seen, starts the app, and waits until StartupActivity
	 * has logged in, MainActivity is on top and the app is online.
	 */
	public static Phone loginToMain(String email, String password) throws Exception {
		registerUser(email, password);
		Context context = RuntimeEnvironment.getApplication();
		GlobalPrefs.instance().putString("key_login_email", email);
		GlobalPrefs.instance().putString("key_login_password", password);
		GlobalPrefs.instance().putBoolean("key_login_remember", true);
		GlobalPrefs.instance().putBoolean(context.getString(R.string.PrefLoginOnStartp), true);
		context.getSharedPreferences("friendcaller_settings_" + email, Context.MODE_PRIVATE).edit()
				.putBoolean(context.getString(R.string.key_startGuideShown), true).commit();
		final Phone phone = start();
		assertTrue("MainActivity reached", phone.runUntil(() -> phone.getTopActivity() instanceof MainActivity, TIMEOUT_MS));
		// online, and no new login under way (ConnectionGuard may log in again right after the
		// login): offline, the app's actions only show a hint
		assertTrue("online", phone.runUntil(() -> ConnectionGuard.isOnline() && !FriendCallerServiceMediator.instance().isReconnecting(), TIMEOUT_MS));
		return phone;
	}

	/** The views of that type under root. */
	public static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> ret = new ArrayList<T>();
		if (type.isInstance(root))
			ret.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				ret.addAll(views(((ViewGroup) root).getChildAt(i), type));
		}
		return ret;
	}
}
