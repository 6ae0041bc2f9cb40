package com.belmevia.app.android.friendcaller.activities;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.stub.server.BackendServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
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

		// the dialer's page can't be had here: the page asked for, with the user's session, is what counts
		Uri page = Uri.parse(shadowOf((WebView) view).getLastLoadedUrl());
		assertEquals("https://www.dialer.example/didmobile/index.html", page.buildUpon().clearQuery().build().toString());
		String session = page.getQueryParameter("fc_sessionkey");
		assertSame(_user, BackendServer.store().sessionUser(session));
		assertEquals("JSESSIONID=" + session, CookieManager.getInstance().getCookie("https://www.dialer.example"));
	}
}
