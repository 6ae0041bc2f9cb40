package com.belmevia.app.android.friendcaller.activities;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The DID number's page from the profile: the dialer's page, opened with the session.
 */
public class DIDTest extends ProfileFixture {

	@Test
	public void didPageOpensWithTheSession() throws Exception {
		DIDActivity activity = open(R.id.edit_profile_button_manage_did, DIDActivity.class);
		View view = activity.findViewById(android.R.id.content);
		while (!(view instanceof WebView))
			view = ((ViewGroup) view).getChildAt(0);
		List<BackendStore.Session> sessions = BackendServer.store().sessionsOf(_user.id);
		String session = sessions.get(sessions.size() - 1).id;

		// the dialer's page can't be had here: the page asked for, with the session, is what counts
		assertTrue(shadowOf((WebView) view).getLastLoadedUrl().startsWith(
				"https://www.dialer.example/didmobile/index.html?fc_sessionkey=" + session));
		assertEquals("JSESSIONID=" + session, CookieManager.getInstance().getCookie("https://www.dialer.example"));
	}
}
