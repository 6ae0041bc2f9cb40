package com.belmevia.app.android.friendcaller.activities;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceStartup;
import com.belmevia.stub.host.Phone;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

/**
 * The start: StartupActivity binds the service, then shows the choice of login and register, or
 * logs a remembered user in against the server stand-in and opens MainActivity.
 */
public class StartTest extends AppFixture {

	@Test
	public void freshInstallBindsServiceAndOffersLoginOrRegister() throws Exception {
		final Phone phone = start();

		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
		assertTrue(FriendCallerServiceMediator.instance().isConnected());
	}

	@Test
	public void rememberedUserLogsInAndReachesMain() throws Exception {
		loginToMain();

		assertTrue(FriendCallerServiceMediator.instance().wasLoginSuccessful());
	}
}
