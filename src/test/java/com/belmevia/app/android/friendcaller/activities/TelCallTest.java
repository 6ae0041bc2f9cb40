package com.belmevia.app.android.friendcaller.activities;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogCountrySelection;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.StdLoginDialog;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertTrue;

/**
 * Job 22, a call from another app's tel: intent (a class of its own: the app started for such a
 * call ends its process after the call).
 */
public class TelCallTest extends AppFixture {

	/**
	 * Another app calls a national number while the app runs without a stored login: the call
	 * screen starts the service, asks for the login and the default country, and calls the number
	 * (the far phone answers); hung up, the app closes.
	 */
	@Test
	public void telIntentOfAnotherAppAsksForLoginAndCountryThenCalls() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		user.credit = 100000;
		final Phone phone = new Phone();
		phone.startFromOtherApp(new Intent(Intent.ACTION_CALL, Uri.parse("tel:030123456")));
		// the call screen's progress dialog may show over the login dialog
		assertTrue(phone.runUntil(() -> loginDialog() != null, TIMEOUT_MS));
		Dialog login = loginDialog();
		((EditText) login.findViewById(R.id.std_login_dialog_edit_email)).setText(EMAIL);
		((EditText) login.findViewById(R.id.std_login_dialog_edit_password)).setText(PASSWORD);
		login.findViewById(R.id.std_login_dialog_button_positive).performClick();

		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogCountrySelection, TIMEOUT_MS));
		DialPadTest.pickCountry(phone, 49);
		assertTrue(phone.runUntil(() -> DialPadTest.calledOut(user, "+4930123456") != null, TIMEOUT_MS));
		assertTrue(phone.getTexts().toString(), phone.runUntil(() -> phone.getTopActivity() instanceof CallpaneActivity
				&& phone.getTexts().contains("+4930123456") && phone.getTexts().contains("Connected"), TIMEOUT_MS));
		phone.getTopActivity().findViewById(R.id.view_callbar_btn_hang_up).performClick();
		assertTrue(phone.runUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), TIMEOUT_MS));
	}

	private static Dialog loginDialog() {
		for (Dialog cur : ShadowDialog.getShownDialogs()) {
			if (cur instanceof StdLoginDialog && cur.isShowing())
				return cur;
		}
		return null;
	}
}
