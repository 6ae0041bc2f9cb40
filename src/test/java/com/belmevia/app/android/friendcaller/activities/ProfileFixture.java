package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.activities.menus.MainMenuStub;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.lib.android.friendcaller.ControlFoundation.GenericLabeledButton;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendStore;

import org.junit.Before;
import org.robolectric.fakes.RoboMenuItem;

import static org.junit.Assert.assertTrue;

/**
 * The fixture of the profile's jobs: a user logged in, at EditProfileActivity opened from the Main
 * menu's Profile item. Each job's class holds one test, so that each logs in once (its class runs
 * in a sandbox of its own, as a start of the app in a process of its own).
 */
public abstract class ProfileFixture extends AppFixture {

	protected BackendStore.User _user;
	protected Phone _phone;

	@Before
	public void loginAndOpenProfile() throws Exception {
		_user = registerUser(EMAIL, PASSWORD);
		_user.fields.put("Firstname", "Pia");
		_user.fields.put("Name", "Weber");
		_phone = loginToMain();
		((MainActivity) _phone.getTopActivity()).onOptionsItemSelected(new RoboMenuItem(MainMenuStub.ItemId.Profile.value()));
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof EditProfileActivity, TIMEOUT_MS));
	}

	/** Clicks one of the profile's buttons and waits for the screen it opens. */
	protected <T extends Activity> T open(int button, Class<T> screen) throws Exception {
		Activity profile = _phone.getTopActivity();
		((GenericLabeledButton) profile.findViewById(button)).getClickableView().performClick();
		assertTrue(_phone.runUntil(() -> screen.isInstance(_phone.getTopActivity()), TIMEOUT_MS));
		return screen.cast(_phone.getTopActivity());
	}
}
