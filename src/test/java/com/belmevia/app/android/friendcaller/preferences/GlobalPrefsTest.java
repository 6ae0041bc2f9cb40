/*
 * Checks that GlobalPrefs keeps values across a second init on the same context. It also checks
 * that they are stored in the shared preferences file "friendcaller_global", which the context
 * itself can read, and that a removed key reads back as the caller's default.
 */
package com.belmevia.app.android.friendcaller.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The remembered login outlives a repeated init, and forgetting it removes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalPrefsTest {

	@Test
	public void rememberedLoginIsKeptUntilRemoved() {
		Context context = RuntimeEnvironment.getApplication();
		GlobalPrefs.init(context);
		GlobalPrefs.instance().putString("key_login_email", "anna@example.org");
		GlobalPrefs.instance().putBoolean("key_login_remember", true);
		GlobalPrefs.instance().putLong("key_facebook_token_expires", 42L);

		// A second init on the same context must not reset what was written above; each getter's
		// default differs from the stored value, so a lost entry fails its assertion.
		GlobalPrefs.init(context);
		assertEquals("anna@example.org", GlobalPrefs.instance().getString("key_login_email", null));
		assertTrue(GlobalPrefs.instance().getBoolean("key_login_remember", false));
		assertEquals(42L, GlobalPrefs.instance().getLong("key_facebook_token_expires", 0));
		assertEquals("anna@example.org", context.getSharedPreferences("friendcaller_global", Context.MODE_PRIVATE)
				.getString("key_login_email", null));

		GlobalPrefs.instance().remove("key_login_email");
		assertNull(GlobalPrefs.instance().getString("key_login_email", null));
	}
}
