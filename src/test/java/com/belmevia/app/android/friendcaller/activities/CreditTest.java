/*
 * Runs one long scenario through MainActivity for a user who starts with no credit: buying, where
 * the payment screen hands a URL to the browser; redeeming vouchers against the server's store;
 * opening an offer from the OfferWall tab; and the low-credit paths of an SMS and of a paid call.
 * The first test sets `_user`, `_phone` and `_main`, which the helpers `addCredit`, `pick` and
 * `redeem` read, so those fields must be set before any helper runs. Each helper steps the phone
 * after its click, so the next dialog is already showing when the following line reads it. The
 * second test checks on its own that a `CreditPollingThread` stopped before it starts still ends.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Dialog;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.MainMenuStub;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.credits.CreditPollingThread;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceAddCredit;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogHintLowCredit;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Credit, from MainActivity: buying it (the payment stand-in sells nothing), redeeming a voucher,
 * earning it from offers on the OfferWall tab, and the hint to add credit before a paid call.
 */
public class CreditTest extends AppFixture {

	/**
	 * These fields are set only by the first test and read by the helpers; the polling test leaves
	 * them null.
	 */
	private BackendStore.User _user;
	private Phone _phone;
	private MainActivity _main;

	@Test
	public void creditIsBoughtRedeemedEarnedAndAskedForBeforeAPaidCall() throws Exception {
		_user = registerUser(EMAIL, PASSWORD);
		// Starting from zero makes the redeemed 500 the whole credit, which the later checks on
		// the provider and the server compare against.
		_user.credit = 0;
		_phone = loginToMain();
		_main = (MainActivity) _phone.getTopActivity();

		// buying: the payment page opens in the phone's browser, and sells nothing
		addCredit(DialogChoiceAddCredit.Result.CreditCard);
		// `runUntil` returns false when the time runs out, so each of these waits fails the test
		// instead of hanging it.
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof PaymentActivity, TIMEOUT_MS));
		PaymentActivity payment = (PaymentActivity) _phone.getTopActivity();
		((RadioButton) payment.findViewById(R.id.view_content_payment_radio_euro)).setChecked(true);
		((RadioButton) payment.findViewById(R.id.view_content_payment_radio_amount_20)).setChecked(true);
		payment.getView().getHeader().getButtonRight().performClick();
		_phone.step();
		// Takes the newest intent handed to another app, so this reads the payment's launch rather
		// than any earlier one.
		Intent browser = last(_phone.getOtherAppsIntents());
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		String url = browser.getDataString();
		// The two radio buttons show up in the query: euro gives `currency=EUR`, and the amount 20
		// appears as `value=2000`.
		assertTrue(url, url.startsWith("http://www.voip.example/app-c2call/payment?currency=EUR&value=2000"));
		// The page is fetched from the local server; the `\A` delimiter makes the scanner return
		// the whole body as one token.
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("no credit was bought"));
		}
		payment.getView().getHeader().getButtonLeft().performClick();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() == _main, TIMEOUT_MS));

		// a voucher: an unknown code fails, a known one raises the credit once
		BackendServer.store().vouchers.put("SPRING-500", 500L);
		// This code is not in the `vouchers` map, so redeeming it must fail and leave the credit
		// unchanged.
		redeem("WINTER-500");
		assertTrue(_phone.runUntil(() -> _main.getString(R.string.message_voucher_failed).equals(ShadowToast.getTextOfLatestToast()), TIMEOUT_MS));
		redeem("SPRING-500");
		// Both the server's user and the app's credits provider must show 500, so the server and
		// the client agree.
		assertTrue(_phone.runUntil(() -> _user.credit == 500
				&& Providers.getCreditsProvider().getData().getMoneyAmount().getAmount() == 500, TIMEOUT_MS));
		assertEquals(_main.getString(R.string.message_voucher_success), ShadowToast.getTextOfLatestToast());
		// and no progress dialog stays over the screen
		_phone.runUntil(() -> false, 300);
		assertNull(_phone.getDialog());

		// earning: the OfferWall tab lists the offer networks' offers; one opens in the browser
		_main.getTabHost().setCurrentTab(4);
		// The cast assumes tab index 4 hosts the offer wall; if the tab order differs, it throws.
		OfferwallActivity tab = (OfferwallActivity) _main.getCurrentActivity();
		ExpandableListView list = (ExpandableListView) tab.findViewById(R.id.view_dialog_offerwall_list);
		assertTrue(_phone.runUntil(() -> list.getExpandableListAdapter().getGroupCount() > 0
				&& list.getExpandableListAdapter().getChildrenCount(0) > 0, TIMEOUT_MS));
		// The first offer's row is built straight from the adapter, with the list as its parent,
		// and then clicked.
		list.getExpandableListAdapter().getChildView(0, 0, false, null, list).performClick();
		_phone.step();
		Intent offer = last(_phone.getOtherAppsIntents());
		assertEquals(Intent.ACTION_VIEW, offer.getAction());
		// A URL different from the payment page shows that a new intent was sent, not the one read
		// earlier.
		assertTrue(offer.getDataString(), !offer.getDataString().equals(url));

		// an SMS that costs more than the credit opens the low-credit screen, which leads on to buying
		Intent chat = new Intent(_main, MessagesHistoryActivity.class).putExtra(MessagesHistoryActivity.EXTRA_DATA_USERID, "+4917012345678");
		_main.startActivity(chat);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof MessagesHistoryActivity, TIMEOUT_MS));
		Activity sms = _phone.getTopActivity();
		// Waiting for the price info first matters, because an SMS sent before its price is known
		// fails with a box instead of opening the low-credit screen.
		assertTrue(_phone.runUntil(() -> ((TextView) sms.findViewById(R.id.view_content_messages_history_chatinput_priceinfo)).getText().length() > 0, TIMEOUT_MS));
		((EditText) sms.findViewById(R.id.view_content_messages_history_chatinput_edit_message)).setText("Call me back");
		sms.findViewById(R.id.view_content_messages_history_chatinput_button_send).performClick();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof LowCreditActivity, TIMEOUT_MS));
		_phone.getTopActivity().findViewById(R.id.view_lowcredit_button_buy).performClick();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof PaymentActivity, TIMEOUT_MS));
		((PaymentActivity) _phone.getTopActivity()).getView().getHeader().getButtonLeft().performClick();
		// Leaving the payment screen returns to the same chat instance, which is then closed by
		// hand to get back to main.
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() == sms, TIMEOUT_MS));
		sms.finish();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() == _main, TIMEOUT_MS));

		// the hint before a paid call with low credit leads on to adding credit
		CallPane.instance().call(_main, "+493012345678", false, false);
		_phone.step();
		assertTrue(_phone.getDialog() instanceof DialogHintLowCredit);
		// The screen's texts are also passed as the assertion message, so a failure shows what was
		// on screen.
		assertTrue(_phone.getTexts().toString(), _phone.getTexts().toString().contains("low: 0.05 €"));
		_phone.getDialog().findViewById(R.id.view_dialog_hint_button_positive).performClick();
		_phone.step();
		// The hint's positive button leads to the same add-credit choice that the menu opens.
		pick(DialogChoiceAddCredit.Result.CreditCard);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof PaymentActivity, TIMEOUT_MS));
	}

	@Test
	public void creditPollingStoppedBeforeItRunsEnds() throws Exception {
		// a call that ends at once stops the polling before its thread has run
		CreditPollingThread polling = new CreditPollingThread(50);
		// The thread is deactivated before `start()`, which is the case being tested.
		polling.setActive(false);
		polling.start();
		// not join(): run() holds the thread's own monitor, which join() waits for
		long until = System.currentTimeMillis() + 2000;
		// Polls every 10 ms for at most 2000 ms instead of blocking.
		while (polling.isAlive() && System.currentTimeMillis() < until) {
			Thread.sleep(10);
		}
		try {
			assertFalse("credit polling still running", polling.isAlive());
		} finally {
			// The interrupt in the `finally` block keeps a thread that is still running from
			// outliving the test.
			polling.interrupt();
		}
	}

	/** Main menu, Payment, and a choice of how to add credit. */
	private void addCredit(DialogChoiceAddCredit.Result choice) {
		_main.onOptionsItemSelected(new RoboMenuItem(MainMenuStub.ItemId.Payment.value()));
		_phone.step();
		pick(choice);
	}

	private void pick(DialogChoiceAddCredit.Result choice) {
		Dialog dialog = _phone.getDialog();
		assertTrue(dialog instanceof DialogChoiceAddCredit);
		// The list's rows are offset by one from the `Result` constants, so the constant at
		// ordinal n is row n − 1.
		int index = choice.ordinal() - 1;
		((ListView) dialog.findViewById(R.id.view_dialog_choice_list)).performItemClick(null, index, index);
		_phone.step();
	}

	private static Intent last(List<Intent> intents) {
		// Returns null when no intent has been handed off yet.
		return intents.isEmpty() ? null : intents.get(intents.size() - 1);
	}

	/**
	 * Opens the voucher input through the menu's add-credit choice, types the code, confirms it,
	 * and steps so the result can be checked.
	 */
	private void redeem(String code) {
		addCredit(DialogChoiceAddCredit.Result.Voucher);
		Dialog dialog = _phone.getDialog();
		((EditText) dialog.findViewById(R.id.std_input_text_dialog_edittext)).setText(code);
		dialog.findViewById(R.id.std_input_text_dialog_button_positive).performClick();
		_phone.step();
	}
}
