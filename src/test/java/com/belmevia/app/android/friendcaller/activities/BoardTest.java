package com.belmevia.app.android.friendcaller.activities;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.board.BoardListItem;
import com.belmevia.app.android.friendcaller.views.board.ViewBoard;
import com.belmevia.app.android.friendcaller.views.board.ViewContentBoard;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Board tab: the chats and calls of the server's history in one timeline, narrowed by the
 * filter dialog to the calls.
 */
public class BoardTest extends AppFixture {

	/**
	 * An ago of 60000 places the event one minute before the call; each event gets a random id.
	 */
	private static BackendStore.Event event(String type, String contact, String text, long ago) {
		BackendStore.Event ret = new BackendStore.Event();
		ret.id = BackendStore.randomHex(16);
		ret.type = type;
		ret.contact = contact;
		ret.description = text;
		ret.time = System.currentTimeMillis() - ago;
		return ret;
	}

	@Test
	public void timelineOfChatsAndCallsNarrowedToCalls() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		BackendStore.User ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		BackendServer.store().befriend(user, ben);
		user.messages.add(event("MessageIn", ben.id, "How are you?", 60000));
		user.calls.add(event("CallOut", ben.id, null, 50000));
		user.messages.add(event("MessageOut", ben.id, "Fine, thanks", 40000));
		user.calls.add(event("CallOut", "+4930123456", null, 30000));

		final Phone phone = loginToMain();
		MainActivity main = (MainActivity) phone.getTopActivity();
		// Tab index 1 is the Board, whose activity the next line reads as the current one.
		main.getTabHost().setCurrentTab(1);
		final ViewBoard board = (ViewBoard) ((BoardActivity) main.getCurrentActivity()).getView();
		// The rows are awaited because the board's cursor loads after the tab opens.
		assertTrue(phone.runUntil(() -> board.getCursorAdapter() != null && board.getCursorAdapter().getCount() == 5, TIMEOUT_MS));
		List<String> texts = phone.getTexts();
		// The message from 60 s ago comes before the one from 40 s ago in the shown texts.
		assertTrue(texts.toString(), texts.indexOf("How are you?") < texts.indexOf("Fine, thanks"));
		// a call to a phone number shows the contact picture, not the user's
		int numberRows = 0;
		// Only the rows currently laid out as children are checked, and exactly one of them, the
		// call to +4930123456, has a phone-number contact.
		ListView list = ((ViewContentBoard) board.getContent()).getListView();
		for (int i = 0; i < list.getChildCount(); i++) {
			if (list.getChildAt(i) instanceof BoardListItem && ((BoardListItem) list.getChildAt(i)).getData().contact.isPhoneNumberContact()) {
				numberRows++;
				assertEquals(R.drawable.std_picture_contact_src, Shadows.shadowOf(((BoardListItem) list.getChildAt(i)).getPictureView().getDrawable()).getCreatedFromResId());
			}
		}
		assertEquals(1, numberRows);

		board.getFilterButtonLeft().performClick();
		phone.step();
		// the row of DialogMessageFilterChoice.Result.Calls
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 5, 5);
		// With the calls filter, the row count drops from five to three and the chat text
		// disappears.
		assertTrue(phone.runUntil(() -> board.getCursorAdapter().getCount() == 3, TIMEOUT_MS));
		assertFalse(phone.getTexts().contains("How are you?"));
		// The filter's label is the prefix, a space and the calls title.
		assertTrue(phone.getTexts().toString(), phone.getTexts().contains(main.getString(R.string.filter_tostring_prefix) + " "
				+ main.getString(R.string.message_filter_choice_calls_title)));
	}
}
