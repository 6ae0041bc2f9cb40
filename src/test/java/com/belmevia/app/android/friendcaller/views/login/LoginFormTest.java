/*
 * Inflates the login layout into an activity and drives its email and password boxes. After each
 * change it checks whether the login button is enabled and, for a bad email, which hint the email
 * box holds.
 */
package com.belmevia.app.android.friendcaller.views.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.LayoutInflater;
import android.widget.Button;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The login form as BaseView builds it (header, content): the login button is enabled only while
 * the email is an address and the password has six characters, and the email box keeps the reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginFormTest {

	@Test
	public void loginButtonFollowsTheFormsChecks() {
		// GlobalPrefs is set up with the application before the layout is inflated, so any
		// preference the view reads while it is built is already available.
		GlobalPrefs.init(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ViewLogin view = (ViewLogin) LayoutInflater.from(activity).inflate(R.layout.view_login, null);
		activity.setContentView(view);

		assertTrue(view.getContent() instanceof ViewContentLogin);
		LabeledTextBox email = (LabeledTextBox) view.findViewById(R.id.content_login_edit_email);
		LabeledTextBox password = (LabeledTextBox) view.findViewById(R.id.content_login_edit_passwoard);
		Button login = (Button) view.findViewById(R.id.content_login_button_login);

		// An address with no dot after the @ fails the email check even though the password, at
		// exactly six characters, passes, so the button stays off.
		email.setText("anna@example");
		password.setText("secret");
		assertFalse(login.isEnabled());
		assertFalse(email.isValid());
		assertEquals(activity.getString(R.string.InvalidHintEmail), email.getLastValidationResult().getDetail());

		// Only the email changes here and the six-character password is kept, so both checks now
		// pass and the button turns on.
		email.setText("anna@example.org");
		assertTrue(login.isEnabled());

		// Five characters is one short of the minimum, and that alone turns the button off again.
		password.setText("12345");
		assertFalse(login.isEnabled());
	}
}
