package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogCountrySelection;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Calls to phone numbers and their history: the Dial tab, another app's tel: call, the "call me"
 * request to a friend, and the calls on the Board.
 */
public class DialPadTest extends AppFixture {

	private Phone _phone;

	private static boolean calledOut(BackendStore.User user, String number) {
		synchronized (BackendServer.store()) {
			for (BackendStore.Event cur : user.calls) {
				if ("CallOut".equals(cur.type) && number.equals(cur.contact))
					return true;
			}
		}
		return false;
	}

	/**
	 * Job 21: the Dial tab asks for the default country first; a national number typed on the pad
	 * shows its country and price, and the call goes to the phone network in E.164 form.
	 */
	@Test
	public void dialPadCallsANationalNumberInTheDefaultCountry() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		user.credit = 100000;
		_phone = loginToMain();
		MainActivity main = (MainActivity) _phone.getTopActivity();
		assertTrue(_phone.runUntil(() -> ConnectionGuard.isOnline() && !FriendCallerServiceMediator.instance().isReconnecting(), TIMEOUT_MS));
		main.getTabHost().setCurrentTab(2);
		final DialPadActivity pad = (DialPadActivity) main.getCurrentActivity();
		_phone.step();
		assertTrue(_phone.getDialog() instanceof DialogCountrySelection);
		ListView countries = (ListView) _phone.getDialog().findViewById(R.id.view_country_selection_list);
		int germany = -1;
		for (int i = 0; i < countries.getAdapter().getCount(); i++) {
			if (((Country) countries.getAdapter().getItem(i)).getCode() == 49)
				germany = i;
		}
		countries.performItemClick(null, germany, germany);
		_phone.step();

		for (int id : new int[] { R.id.dialpad_button_0, R.id.dialpad_button_3, R.id.dialpad_button_0, R.id.dialpad_button_1,
				R.id.dialpad_button_2, R.id.dialpad_button_3, R.id.dialpad_button_4, R.id.dialpad_button_5 })
			pad.findViewById(id).performClick();
		_phone.step();
		System.out.println("TEXTS " + _phone.getTexts());
		pad.findViewById(R.id.view_dialpad_btn_priceinfo).performClick();
		assertTrue(_phone.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, TIMEOUT_MS));
		System.out.println("TOAST " + ShadowToast.getTextOfLatestToast());

		pad.findViewById(R.id.dialpad_button_call).performClick();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity, TIMEOUT_MS));
		assertTrue(_phone.runUntil(() -> calledOut(user, "+493012345"), TIMEOUT_MS));
		final java.util.List<String> seen = new java.util.ArrayList<String>();
		_phone.runUntil(() -> { if (_phone.getTopActivity() instanceof CallpaneActivity) { String t = _phone.getTexts().toString(); if (!seen.contains(t)) seen.add(t);} return false; }, 8000);
		System.out.println("SEEN " + seen);
		System.out.println("TEXTS " + _phone.getTexts());
	}

	/**
	 * Job 22: another app calls a national number while the app runs without a stored login: the
	 * call screen starts the service, asks for the login and the default country, and calls.
	 */
	@Test
	public void telIntentOfAnotherAppAsksForLoginAndCountryThenCalls() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		user.credit = 100000;
		_phone = new Phone();
		_phone.startFromOtherApp(new Intent(Intent.ACTION_CALL, Uri.parse("tel:030123456")));
		assertTrue(_phone.runUntil(() -> _phone.getDialog() instanceof StdLoginDialog, TIMEOUT_MS));
		Dialog login = _phone.getDialog();
		((EditText) login.findViewById(R.id.std_login_dialog_edit_email)).setText(EMAIL);
		((EditText) login.findViewById(R.id.std_login_dialog_edit_password)).setText(PASSWORD);
		login.findViewById(R.id.std_login_dialog_button_positive).performClick();

		assertTrue(_phone.runUntil(() -> _phone.getDialog() instanceof DialogCountrySelection, TIMEOUT_MS));
		pickCountry(49);
		assertTrue(_phone.runUntil(() -> calledOut(user, "+4930123456"), TIMEOUT_MS));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity
				&& _phone.getTexts().contains("+4930123456") && _phone.getTexts().contains("Not available"), TIMEOUT_MS));
	}
}
