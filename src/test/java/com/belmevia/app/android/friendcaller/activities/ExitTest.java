package com.belmevia.app.android.friendcaller.activities;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.activities.menus.MainMenuStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.stub.host.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Exit from MainActivity's menu: the app logs out, unbinds and stops its service, and ends its
 * process (a class of its own, as the app's exit timers end the process).
 */
public class ExitTest extends AppFixture {

	@Test
	public void exitLogsOutAndEndsTheApp() throws Exception {
		final Phone phone = loginToMain();
		shadowOf(phone.getTopActivity()).clickMenuItem(MainMenuStub.ItemId.Exit.value());

		assertTrue(phone.runUntil(() -> phone.getTopActivity() == null, TIMEOUT_MS));
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertFalse(FriendCallerServiceMediator.instance().isConnected());
		assertFalse(FriendCallerServiceMediator.instance().wasLoginSuccessful());
		assertTrue(FriendCallerApp.isManuallyClosed());
	}
}
