/*
 * Sets a token and three expiry times on the Facebook object held by FacebookManager and checks
 * isSessionExpired. An expiry an hour ahead and an expiry of 0 both count as valid, and one a
 * second in the past counts as expired.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.facebook;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FacebookManagerTest {

	/** reconnect() stops the services for an expired session, so a valid one must not count. */
	@Test
	public void onlyASessionPastItsExpiryIsExpired() {
		Facebook facebook = FacebookManager.instance().getFacebook();
		facebook.setAccessToken("token");

		facebook.setAccessExpires(System.currentTimeMillis() + 3600 * 1000);
		assertFalse(FacebookManager.instance().isSessionExpired());
		// An expiry of 0 counts as a session that does not expire, not as one long past.
		facebook.setAccessExpires(0);
		assertFalse(FacebookManager.instance().isSessionExpired());

		facebook.setAccessExpires(System.currentTimeMillis() - 1000);
		assertTrue(FacebookManager.instance().isSessionExpired());
	}
}
