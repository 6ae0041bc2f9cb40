package com.belmevia.app.android.friendcaller.activities;

import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.board.ViewBoard;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A new message from the Board tab: a friend's mobile number picked, the SMS price shown, and the
 * SMS sent and paid from the credit.
 */
public class NewMessageTest extends AppFixture {

	@Test
	public void smsToAPickedNumberShowsItsPriceAndIsPaid() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		user.credit = 100000;
		user.fields.put("OwnNumber", "+4930111111");
		user.fields.put("OwnNumberVerified", "true");
		BackendStore.User ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		ben.fields.put("Phone:NT_MOBILE", "+4917012345678");
		BackendServer.store().befriend(user, ben);

		final Phone phone = loginToMain();
		MainActivity main = (MainActivity) phone.getTopActivity();
		main.getTabHost().setCurrentTab(1);
		((ViewBoard) ((BoardActivity) main.getCurrentActivity()).getView()).getHeader().getButtonRight().performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof PickNumberActivity, TIMEOUT_MS));
		final ListView list = (ListView) phone.getTopActivity().findViewById(R.id.view_content_picknumber_listview);
		((EditText) phone.getTopActivity().findViewById(R.id.view_content_picknumber_edit_to)).setText("+49170");
		assertTrue(phone.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, TIMEOUT_MS));
		list.performItemClick(null, 0, 0);

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof NewMessageActivity
				&& phone.getTexts().contains("0.09 €/SMS"), TIMEOUT_MS));
		((EditText) phone.getTopActivity().findViewById(R.id.view_content_newmessage_edit_message)).setText("Hello by SMS");
		phone.getTopActivity().findViewById(R.id.view_content_newmessage_button_send).performClick();

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MessagesHistoryActivity
				&& phone.getTexts().contains("Hello by SMS"), TIMEOUT_MS));
		assertEquals("+4917012345678", ((MessagesHistoryActivity) phone.getTopActivity()).getUserid());
		assertEquals(100000 - 900, user.credit);
	}
}
