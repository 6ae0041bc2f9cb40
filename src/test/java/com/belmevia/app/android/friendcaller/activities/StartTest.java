package com.belmevia.app.android.friendcaller.activities;

import android.view.View;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceStartup;
import com.belmevia.lib.android.friendcaller.thirdparty.adwhirl.AdWhirl;
import com.belmevia.lib.android.friendcaller.thirdparty.adwhirl.AdWhirlGuardTask;
import com.belmevia.stub.host.Phone;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The start: StartupActivity binds the service, then shows the choice of login and register, or
 * logs a remembered user in against the server stand-in and opens MainActivity, whose tabs show
 * their activities.
 */
public class StartTest extends AppFixture {

	@Test
	public void freshInstallBindsServiceAndOffersLoginOrRegister() throws Exception {
		final Phone phone = start();

		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
		assertTrue(FriendCallerServiceMediator.instance().isConnected());
	}

	@Test
	public void rememberedUserLogsInAndReachesMainWithItsTabs() throws Exception {
		MainActivity main = (MainActivity) loginToMain().getTopActivity();

		assertTrue(FriendCallerServiceMediator.instance().wasLoginSuccessful());
		Class<?>[] tabs = { ContactsActivity.class, BoardActivity.class, DialPadActivity.class, AddressbookActivity.class, OfferwallActivity.class };
		for (int i = 0; i < tabs.length; i++) {
			main.getTabHost().setCurrentTab(i);
			assertTrue(tabs[i].isInstance(main.getCurrentActivity()));
			assertSame(main.getCurrentActivity().getWindow().getDecorView(), main.getTabHost().getCurrentView());
		}
	}

	/** A closed MainActivity is told of no more finished logins (the first of which starts its address book commit). */
	@Test
	public void closedMainNoLongerHearsOfFinishedLogins() throws Exception {
		final Phone phone = loginToMain();
		final MainActivity main = (MainActivity) phone.getTopActivity();
		main.finish();

		assertTrue(phone.runUntil(() -> main.isDestroyed(), TIMEOUT_MS));
		assertFalse(Providers.getFinishedInitializationProvider().requestRefresh(main));
	}

	@Test
	public void adBannerHiddenAfterAFailureComesBackFromTheGuardTimersThread() throws Exception {
		Phone phone = loginToMain();
		View banner = AdWhirl.instance().getAdWhirlLayout();
		AdWhirl.instance().onAdWhirlFailure();
		assertTrue(phone.runUntil(() -> !banner.getRootView().isLayoutRequested(), 5000));

		// the guard timer's run, at once after the failure's interval, on a thread of its own
		Thread timer = new Thread(new AdWhirlGuardTask(AdWhirl.instance(), 0));
		timer.start();
		timer.join();

		assertTrue(phone.runUntil(() -> !banner.getRootView().isLayoutRequested(), 5000));
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
