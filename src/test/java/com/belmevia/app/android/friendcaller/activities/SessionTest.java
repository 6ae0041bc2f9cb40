/*
 * Opens screens from the main activity's options menu through Robolectric's activity shadow and
 * checks their effects. The effects are a password change reaching the test backend, two
 * preferences turned off, and a mail intent handed to another app. Each test logs in first and
 * waits with runUntil for each new screen before touching its views, because screens open
 * asynchronously.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.MainMenuStub;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.ControlFoundation.GenericLabeledButton;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account jobs of a logged-in user from MainActivity's menu: change the password (through the
 * profile), the settings, and the device information by mail (Help).
 */
public class SessionTest extends AppFixture {

	/**
	 * Sets the text on the EditText that the LabeledTextBox wraps.
	 */
	private static void type(ChangePasswordActiviy activity, int id, String text) {
		((LabeledTextBox) activity.findViewById(id)).getTextBox().setText(text);
	}

	@Test
	public void changePasswordNeedsTheOldOneAndReachesTheServer() throws Exception {
		// a user of its own: the others of this class log in with the default password
		final Phone phone = loginToMain("change@friendcaller.example", PASSWORD);
		// Robolectric's activity shadow selects the menu item by the id that MainMenuStub gives
		// for Profile.
		shadowOf(phone.getTopActivity()).clickMenuItem(MainMenuStub.ItemId.Profile.value());
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof EditProfileActivity, TIMEOUT_MS));
		((GenericLabeledButton) phone.getTopActivity().findViewById(R.id.edit_profile_button_changePassword)).getClickableView().performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof ChangePasswordActiviy, TIMEOUT_MS));
		ChangePasswordActiviy change = (ChangePasswordActiviy) phone.getTopActivity();
		type(change, R.id.content_change_password_edit_oldpassword, "not-the-password");
		type(change, R.id.content_change_password_edit_newpassword, "new-password");
		type(change, R.id.content_change_password_edit_retype, "new-password");
		// With a wrong old password and matching new ones, the header's send button must stay
		// disabled.
		assertFalse(change.getView().getHeader().getButtonRight().isEnabled());
		// Only the old password is corrected before the click, so the change must go through with
		// the new password typed above.
		type(change, R.id.content_change_password_edit_oldpassword, PASSWORD);
		change.getView().getHeader().getButtonRight().performClick();

		// A successful change returns to the profile screen, and the server store then holds the
		// new password.
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof EditProfileActivity, TIMEOUT_MS));
		assertEquals("new-password", BackendServer.store().userByEmail("change@friendcaller.example").password);
	}

	@Test
	public void settingsTurnLoginOnStartupOff() throws Exception {
		final Phone phone = loginToMain();
		shadowOf(phone.getTopActivity()).clickMenuItem(MainMenuStub.ItemId.Settings.value());
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof FriendCallerSettingsActivity, TIMEOUT_MS));
		PreferenceActivity settings = (PreferenceActivity) phone.getTopActivity();
		// The preference is found by the key held in a string resource.
		Preference loginOnStartup = settings.findPreference(settings.getString(R.string.key_loginOnStartup));
		ListView list = settings.getListView();
		// Finds the list row whose adapter item is that preference and clicks it as a user tap
		// would, which toggles it. If no row matches, nothing is clicked and the asserts below
		// fail.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == loginOnStartup)
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		// Runs the handling of the click before the stored values are read.
		phone.step();

		// A default of true means a missing value fails the check. After one click, both the
		// login-on-startup value and the start-at-boot value must be false.
		assertFalse(GlobalPrefs.instance().getBoolean(settings.getString(R.string.PrefLoginOnStartp), true));
		assertFalse(GlobalPrefs.instance().getBoolean("key_start_at_bootup", true));
	}

	@Test
	public void helpMailsTheDeviceInformation() throws Exception {
		final Phone phone = loginToMain();
		shadowOf(phone.getTopActivity()).clickMenuItem(MainMenuStub.ItemId.Help.value());

		// The help mail goes out as an intent to another app, which the phone records; the test
		// waits for the first one.
		assertTrue(phone.runUntil(() -> !phone.getOtherAppsIntents().isEmpty(), TIMEOUT_MS));
		Intent mail = phone.getOtherAppsIntents().get(0);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// message/rfc822 marks the intent as an e-mail.
		assertEquals("message/rfc822", mail.getType());
		// The mail body must list the device model from Build.MODEL.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Model : " + android.os.Build.MODEL));
	}
}
