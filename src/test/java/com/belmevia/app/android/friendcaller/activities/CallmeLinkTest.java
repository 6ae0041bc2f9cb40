/*
 * Opens the call-me link screen through ProfileFixture's open(), waits for the link to show the
 * user's link id, and checks that ticking the box activates the link on the server.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.widget.CheckBox;
import android.widget.EditText;

import com.belmevia.app.android.friendcaller.R;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The call-me link from the profile: shown, and activated on the server.
 */
public class CallmeLinkTest extends ProfileFixture {

	@Test
	public void callMeLinkIsActivated() throws Exception {
		CallmeLinkActivity activity = open(R.id.edit_profile_button_callmelink, CallmeLinkActivity.class);
		EditText link = (EditText) activity.findViewById(R.id.content_callmelink_edit_link);
		// The link is filled in asynchronously and ends with the user's link id.
		assertTrue(_phone.runUntil(() -> link.getText().toString().endsWith(_user.callMeLinkId), TIMEOUT_MS));
		assertFalse(_user.callMeLinkActive);

		((CheckBox) activity.findViewById(R.id.content_callmelink_check_activate)).performClick();
		// Activation is awaited, because the server's flag changes only after the request is
		// answered.
		assertTrue(_phone.runUntil(() -> _user.callMeLinkActive, TIMEOUT_MS));
	}
}
