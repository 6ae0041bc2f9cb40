package com.belmevia.app.android.friendcaller.activities;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.board.ViewBoard;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogAreaSelection;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogCountrySelection;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogMessageContextChoice;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogOfflineActionChoice;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemCall;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Calls to phone numbers and the call history: the Dial tab, the "call me" request to an offline
 * friend, and a missed call on the Board, removed (another app's tel: call: TelCallTest).
 */
@Config(qualifiers = "h1280dp")
public class DialPadTest extends AppFixture {

	private Phone _phone;

	/** The server's history entry of the user's call to the number, or null. */
	static BackendStore.Event calledOut(BackendStore.User user, String number) {
		synchronized (BackendServer.store()) {
			for (BackendStore.Event cur : user.calls) {
				if ("CallOut".equals(cur.type) && number.equals(cur.contact))
					return cur;
			}
		}
		return null;
	}

	/** Picks the country with the calling code in the country dialog shown. */
	static void pickCountry(Phone phone, int code) {
		ListView countries = (ListView) phone.getDialog().findViewById(R.id.view_country_selection_list);
		for (int i = 0; i < countries.getAdapter().getCount(); i++) {
			if (((Country) countries.getAdapter().getItem(i)).getCode() == code) {
				countries.performItemClick(null, i, i);
				phone.step();
				return;
			}
		}
	}

	/** Picks the row of the choice dialog shown. */
	private void choose(int index) {
		((ListView) _phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, index, index);
		_phone.step();
	}


	/** Logs in with enough credit for a paid call and waits until the app is online. */
	private MainActivity loginWithCredit() throws Exception {
		registerUser(EMAIL, PASSWORD).credit = 100000;
		_phone = loginToMain();
		return (MainActivity) _phone.getTopActivity();
	}

	/**
	 * Job 21: the Dial tab asks for the default country first; a national number typed on the pad
	 * shows its country and area (the number plan's asset) and price per minute; Assist lists the
	 * areas of a country typed there, and the call goes to the phone network in E.164
	 * form, where the far phone answers. Job 24: the call screen offers the DTMF pad, whose
	 * keys reach the far phone as their DTMF events; hung up, the call is charged a started minute.
	 */
	@Test
	public void dialPadCallsANationalNumberInTheDefaultCountry() throws Exception {
		MainActivity main = loginWithCredit();
		main.getTabHost().setCurrentTab(2);
		DialPadActivity pad = (DialPadActivity) main.getCurrentActivity();
		_phone.step();
		assertTrue(_phone.getDialog() instanceof DialogCountrySelection);
		pickCountry(_phone, 49);

		// a country without an area yet: its areas can be browsed
		for (int id : new int[] { R.id.dialpad_button_addsign, R.id.dialpad_button_4, R.id.dialpad_button_9 })
			pad.findViewById(id).performClick();
		assertTrue(_phone.runUntil(() -> pad.findViewById(R.id.dialpad_button_info_search).isShown(), TIMEOUT_MS));
		pad.findViewById(R.id.dialpad_button_info_search).performClick();
		Dialog browse = _phone.getDialog();
		ListView browsed = (ListView) browse.findViewById(R.id.view_area_selection_list);
		assertTrue(_phone.runUntil(() -> browsed.getAdapter() != null && browsed.getAdapter().getCount() == 7, TIMEOUT_MS));
		browse.dismiss();
		pad.findViewById(R.id.dialpad_button_delete).performLongClick();
		for (int id : new int[] { R.id.dialpad_button_0, R.id.dialpad_button_3, R.id.dialpad_button_0, R.id.dialpad_button_1,
				R.id.dialpad_button_2, R.id.dialpad_button_3, R.id.dialpad_button_4, R.id.dialpad_button_5 })
			pad.findViewById(id).performClick();
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTexts().contains("Germany / Berlin") && _phone.getTexts().contains("10.00 €"), TIMEOUT_MS));
		assertFalse(pad.findViewById(R.id.dialpad_button_info_search).isShown());
		pad.findViewById(R.id.dialpad_button_assist).performClick();
		Dialog assist = _phone.getDialog();
		((EditText) assist.findViewById(R.id.view_dialog_dialassist_edit_country)).setText("+44");
		assertTrue(_phone.runUntil(() -> assist.findViewById(R.id.view_dialog_dialassist_edit_area).isEnabled(), TIMEOUT_MS));
		assist.findViewById(R.id.view_dialog_dialassist_edit_area).performClick();
		// the area dialog, taken at once: the progress dialog of its list's task may show after it
		Dialog areaDialog = _phone.getDialog();
		ListView areas = (ListView) areaDialog.findViewById(R.id.view_area_selection_list);
		assertTrue(_phone.runUntil(() -> areas.getAdapter() != null, TIMEOUT_MS));
		assertTrue(areaDialog instanceof DialogAreaSelection && areas.getAdapter().getCount() == 8 && "London (20)".equals(areas.getAdapter().getItem(6).toString()));
		areaDialog.dismiss();
		assist.dismiss();
		pad.findViewById(R.id.view_dialpad_btn_priceinfo).performClick();
		assertTrue(_phone.runUntil(() -> "0.0200 € / min".equals(ShadowToast.getTextOfLatestToast()), TIMEOUT_MS));

		pad.findViewById(R.id.dialpad_button_call).performClick();
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		assertTrue(_phone.runUntil(() -> calledOut(user, "+493012345") != null, TIMEOUT_MS));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity
				&& _phone.getTexts().contains("+493012345") && _phone.getTexts().contains("Connected"), TIMEOUT_MS));
		CallpaneActivity pane = (CallpaneActivity) _phone.getTopActivity();
		assertTrue(_phone.runUntil(() -> pane.findViewById(R.id.view_callbar_button_dtmf).isShown(), TIMEOUT_MS));
		pane.findViewById(R.id.view_callbar_button_dtmf).performClick();
		_phone.step();
		_phone.getDialog().findViewById(R.id.view_dtmf_btn_7).performClick();
		_phone.getDialog().findViewById(R.id.view_dtmf_btn_asterisk).performClick();
		String callId = calledOut(user, "+493012345").id;
		assertTrue(_phone.runUntil(() -> "7*".equals(BackendServer.sip().dtmfDigits(callId)), TIMEOUT_MS));

		_phone.getDialog().dismiss();
		pane.findViewById(R.id.view_callbar_btn_hang_up).performClick();
		assertTrue(_phone.runUntil(() -> pane.isDestroyed() && user.credit == 100000 - 200, TIMEOUT_MS));
	}

	/**
	 * The delete key on a number that stripping leaves empty (only "-") empties the field, and
	 * does not crash.
	 */
	@Test
	public void deleteOnAFieldOfStrippedCharsEmptiesIt() throws Exception {
		MainActivity main = loginWithCredit();
		main.getTabHost().setCurrentTab(2);
		DialPadActivity pad = (DialPadActivity) main.getCurrentActivity();
		_phone.step();
		pickCountry(_phone, 49);
		EditText number = (EditText) pad.findViewById(R.id.dialpad_edit_number);
		number.setText("-");
		pad.findViewById(R.id.dialpad_button_delete).performClick();
		assertEquals("", number.getText().toString());
	}

	/**
	 * Job 26: the call button of an offline friend's slider offers the offline actions; "call me"
	 * sends him the default push text, which the server keeps for him.
	 */
	@Test
	public void callMeRequestReachesAnOfflineFriend() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		BackendStore.User hugo = registerUser("hugo@friendcaller.example", PASSWORD);
		hugo.fields.put("Firstname", "Hugo");
		synchronized (BackendServer.store()) {
			BackendServer.store().befriend(user, hugo);
		}
		MainActivity main = loginWithCredit();
		main.getTabHost().setCurrentTabByTag(MainActivity.__tabFriends);
		assertTrue(_phone.runUntil(() -> hugo() != null, TIMEOUT_MS));
		hugo().onClicked();
		BaseActivity friends = (BaseActivity) main.getCurrentActivity();
		assertTrue(_phone.runUntil(() -> friends.getContextSlider() != null && friends.getContextSlider().findViewById(R.id.slider_context_contact_action_button_call).isShown(), 5000));
		friends.getContextSlider().findViewById(R.id.slider_context_contact_action_button_call).performClick();
		_phone.step();
		assertTrue(_phone.getDialog() instanceof DialogOfflineActionChoice);
		choose(DialogOfflineActionChoice.Result.CallMe.ordinal() - 2);

		String text = main.getString(R.string.PushMessageText);
		assertTrue(_phone.runUntil(() -> {
			synchronized (BackendServer.store()) {
				for (BackendStore.Event cur : hugo.messages) {
					if ("MessageIn".equals(cur.type) && user.id.equals(cur.contact) && text.equals(cur.description))
						return true;
				}
				return false;
			}
		}, TIMEOUT_MS));
	}

	/** The friend list's item of Hugo, or null. */
	private ContactsListItem hugo() {
		for (ContactsListItem cur : views(_phone.getTopActivity().getWindow().getDecorView(), ContactsListItem.class)) {
			if (cur.getData() != null && "Hugo".equals(cur.getData().getDisplayName()))
				return cur;
		}
		return null;
	}

	/**
	 * Job 27: the server's call history shows on the Board, a missed call from a friend among
	 * the calls; deleted there, it is gone from the server's history and from the Board.
	 */
	@Test
	public void missedCallOnTheBoardIsRemoved() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		BackendStore.User ida = registerUser("ida@friendcaller.example", PASSWORD);
		ida.fields.put("Firstname", "Ida");
		BackendServer.store().befriend(user, ida);
		// the server's history: these calls alone
		user.calls.clear();
		user.messages.clear();
		BackendStore.Event missed = new BackendStore.Event();
		missed.id = BackendStore.randomHex(16);
		missed.type = "CallIn";
		missed.contact = ida.id;
		missed.missed = true;
		missed.time = System.currentTimeMillis() - 60000;
		user.calls.add(missed);
		BackendStore.Event out = new BackendStore.Event();
		out.id = BackendStore.randomHex(16);
		out.type = "CallOut";
		out.contact = "+4930123456";
		out.duration = 30000;
		out.time = System.currentTimeMillis() - 30000;
		user.calls.add(out);

		MainActivity main = loginWithCredit();
		main.getTabHost().setCurrentTab(1);
		final ViewBoard board = (ViewBoard) ((BoardActivity) main.getCurrentActivity()).getView();
		// a row for each call, and the row that loads more
		assertTrue(_phone.runUntil(() -> board.getCursorAdapter() != null && board.getCursorAdapter().getCount() == 3
				&& views(board, MessagesHistoryListItemCall.class).size() == 2, TIMEOUT_MS));
		MessagesHistoryListItemCall call = null;
		for (MessagesHistoryListItemCall cur : views(board, MessagesHistoryListItemCall.class)) {
			if (ida.id.equals(cur.getData().contact.userid))
				call = cur;
		}
		call.findViewById(R.id.view_content_messages_history_list_item_bubble).performLongClick();
		_phone.step();
		assertTrue(_phone.getDialog() instanceof DialogMessageContextChoice);
		choose(DialogMessageContextChoice.Result.Delete.ordinal() - 1);
		assertTrue(_phone.runUntil(() -> board.getCursorAdapter().getCount() == 2, TIMEOUT_MS));
		synchronized (BackendServer.store()) {
			assertEquals(1, user.calls.size());
			assertEquals(out.id, user.calls.get(0).id);
		}
	}
}
