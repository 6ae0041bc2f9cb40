/*
 * Checks SMS sending from the app against the user's credit and number state, both held in the
 * backend store. The first test follows the user's way from the Board tab through the number
 * picker to NewMessageActivity. sendSms opens NewMessageActivity directly with a number, for the
 * two tests where sending is refused. Each test sets the credit and the own-number fields before
 * login, and the credit afterwards shows whether the SMS was paid.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.board.ViewBoard;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A new message from the Board tab: a friend's mobile number picked, the SMS price shown, and the
 * SMS sent and paid from the credit. An SMS needs credit for its price, then a verified number of
 * the user's own.
 */
public class NewMessageTest extends AppFixture {

	@Test
	public void smsToAPickedNumberShowsItsPriceAndIsPaid() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		// The credit is counted in units where the shown SMS price of 0.09 € takes 900, so 100000
		// covers the SMS with room to spare.
		user.credit = 100000;
		user.fields.put("OwnNumber", "+4930111111");
		user.fields.put("OwnNumberVerified", "true");
		BackendStore.User ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		ben.fields.put("Phone:NT_MOBILE", "+4917012345678");
		// Ben's mobile number reaches the picker because he is the user's friend.
		BackendServer.store().befriend(user, ben);

		final Phone phone = loginToMain();
		MainActivity main = (MainActivity) phone.getTopActivity();
		// Tab 1 is the Board, whose right header button starts a new message.
		main.getTabHost().setCurrentTab(1);
		((ViewBoard) ((BoardActivity) main.getCurrentActivity()).getView()).getHeader().getButtonRight().performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof PickNumberActivity, TIMEOUT_MS));
		final ListView list = (ListView) phone.getTopActivity().findViewById(R.id.view_content_picknumber_listview);
		((EditText) phone.getTopActivity().findViewById(R.id.view_content_picknumber_edit_to)).setText("+49170");
		// Typing +49170 filters the picker down to Ben's mobile number, its only entry.
		assertTrue(phone.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, TIMEOUT_MS));
		list.performItemClick(null, 0, 0);

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof NewMessageActivity
				&& phone.getTexts().contains("0.09 €/SMS"), TIMEOUT_MS));
		((EditText) phone.getTopActivity().findViewById(R.id.view_content_newmessage_edit_message)).setText("Hello by SMS");
		phone.getTopActivity().findViewById(R.id.view_content_newmessage_button_send).performClick();

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MessagesHistoryActivity
				&& phone.getTexts().contains("Hello by SMS"), TIMEOUT_MS));
		// The message history is keyed by the number, not by Ben's user id.
		assertEquals("+4917012345678", ((MessagesHistoryActivity) phone.getTopActivity()).getUserid());
		// The SMS took 900 units: 100000 - 900 = 99100, the price shown as 0.09 €.
		assertEquals(100000 - 900, user.credit);
	}

	/** Writes an SMS to the number in a new message (as the Board's long press opens it) and sends it. */
	private static void sendSms(Phone phone, String number) throws Exception {
		// Starting the activity with EXTRA_DATA_USERID skips the picker.
		phone.getTopActivity().startActivity(new Intent(phone.getTopActivity(), NewMessageActivity.class)
				.putExtra(NewMessageActivity.EXTRA_DATA_USERID, number));
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof NewMessageActivity
				&& phone.getTexts().contains("0.09 €/SMS"), TIMEOUT_MS));
		((EditText) phone.getTopActivity().findViewById(R.id.view_content_newmessage_edit_message)).setText("Hello by SMS");
		phone.getTopActivity().findViewById(R.id.view_content_newmessage_button_send).performClick();
		// The step lets the send run before the caller checks what it opened.
		phone.step();
	}

	@Test
	public void smsBeyondTheCreditOffersCredit() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		// 800 is below the 900 units an SMS takes, so sending opens LowCreditActivity and nothing
		// is charged.
		user.credit = 800;
		user.fields.put("OwnNumber", "+4930111111");
		user.fields.put("OwnNumberVerified", "true");
		final Phone phone = loginToMain();
		sendSms(phone, "+4917099999");

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof LowCreditActivity, TIMEOUT_MS));
		assertEquals(800, user.credit);
	}

	@Test
	public void smsFromAnUnverifiedNumberAsksToVerifyIt() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		user.credit = 100000;
		// No own number is set and it is marked unverified, while the credit is ample, so only the
		// verification stops the SMS.
		user.fields.put("OwnNumberVerified", "false");
		final Phone phone = loginToMain();
		sendSms(phone, "+4917099999");

		// under the box that says that sending failed
		AlertDialog verify = null;
		// Every dialog shown so far is searched for a showing AlertDialog with the verify text. If
		// several match, the last one is taken.
		for (Dialog cur : ShadowDialog.getShownDialogs()) {
			if (cur instanceof AlertDialog && cur.isShowing() && phone.getTopActivity().getString(R.string.dialog_text_verify_number)
					.equals(String.valueOf(shadowOf((AlertDialog) cur).getMessage())))
				verify = (AlertDialog) cur;
		}
		verify.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof VerifyNumberActivity, TIMEOUT_MS));
		// The credit is untouched, since nothing was sent.
		assertEquals(100000, user.credit);
	}
}
