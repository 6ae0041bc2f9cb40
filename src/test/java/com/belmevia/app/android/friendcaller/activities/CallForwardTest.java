/*
 * Uses ProfileFixture's _phone, _user and open() to reach the forwarding screen from the profile.
 * save() presses the header's save button and waits to be back on the profile. The test checks the
 * field that the server keeps and the text that the profile shows.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.widget.RadioButton;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Call forwarding from the profile: a number set, then forwarding switched off.
 */
public class CallForwardTest extends ProfileFixture {

	@Test
	public void callForwardingIsSetAndSwitchedOff() throws Exception {
		ForwardActivity activity = open(R.id.edit_profile_button_callForward, ForwardActivity.class);
		((LabeledTextBox) activity.findViewById(R.id.content_forward_edit_phonenumber)).getTextBox().setText("+49 30 1234567");
		save(activity, EditProfileActivity.class);
		// A number typed with spaces is stored as "+49301234567", without spaces, and shown on the
		// profile as "+49 (30) 1234567".
		assertEquals("+49301234567", _user.fields.get("CallForward"));
		assertTrue(_phone.getTexts().toString(), _phone.getTexts().contains("+49 (30) 1234567"));

		activity = open(R.id.edit_profile_button_callForward, ForwardActivity.class);
		((RadioButton) activity.findViewById(R.id.view_content_forward_labeled_onoff_radio_off)).setChecked(true);
		save(activity, EditProfileActivity.class);
		// Switching off removes the field from the server, and the profile shows the inactive
		// hint.
		assertFalse(_user.fields.containsKey("CallForward"));
		assertTrue(_phone.getTexts().contains(activity.getString(R.string.InvalidHintInactive)));
	}

	/** The header's save button, then back on the screen before. */
	private void save(BaseActivity activity, Class<? extends Activity> back) throws Exception {
		// The step lets the screen take in the changed input before the button's enabled state is
		// asserted.
		_phone.step();
		BaseView view = activity.getView();
		assertTrue(view.getHeader().getButtonRight().isEnabled());
		view.getHeader().getButtonRight().performClick();
		assertTrue(_phone.runUntil(() -> back.isInstance(_phone.getTopActivity()), TIMEOUT_MS));
	}
}
