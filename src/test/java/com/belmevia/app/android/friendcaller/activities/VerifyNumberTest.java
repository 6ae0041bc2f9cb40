package com.belmevia.app.android.friendcaller.activities;

import android.view.View;
import android.widget.EditText;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.verifynumber.VerifyNumberHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Verifying the own number by SMS from the profile: five wrong codes end a verification; a new
 * code, typed as the SMS brings it, verifies the number on the server.
 */
public class VerifyNumberTest extends ProfileFixture {

	@Test
	public void fiveWrongCodesEndAVerificationAndTheRightCodeVerifies() throws Exception {
		VerifyNumberActivity activity = open(R.id.edit_profile_button_own_number, VerifyNumberActivity.class);
		String code = sendCode(activity);
		EditText input = ((LabeledTextBox) activity.findViewById(R.id.view_verifynumber_edit_code)).getTextBox();
		for (int i = 1; i <= 5; i++)
			input.setText(String.format("%05d", (Integer.parseInt(code) + i) % 100000));
		assertEquals(View.GONE, activity.findViewById(R.id.view_verifynumber_edit_code).getVisibility());
		assertNull(VerifyNumberHandler.instance().getVerificationData(activity));

		code = sendCode(activity);
		input.setText(code);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof EditProfileActivity, TIMEOUT_MS));
		assertEquals("+491707654321", _user.fields.get("OwnNumber"));
		assertEquals("true", _user.fields.get("OwnNumberVerified"));
	}

	/** Asks for the code by SMS to the own number; returns the code that the phone receives. */
	private String sendCode(VerifyNumberActivity activity) throws Exception {
		_user.credit = 10000;
		_user.messages.clear();
		((EditText) activity.findViewById(R.id.view_verifynumber_edit_number)).setText("+49 170 7654321");
		_phone.step();
		activity.getView().getHeader().getButtonRight().performClick();
		assertTrue(_phone.runUntil(() -> !_user.messages.isEmpty()
				&& activity.findViewById(R.id.view_verifynumber_edit_code).getVisibility() == View.VISIBLE, TIMEOUT_MS));
		BackendStore.Event sms = _user.messages.get(0);
		assertEquals("+491707654321", sms.contact);
		return sms.description.replaceAll("\\D", "");
	}
}
