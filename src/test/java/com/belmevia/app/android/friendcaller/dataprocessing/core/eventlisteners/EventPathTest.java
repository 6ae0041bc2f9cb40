/*
 * Feeds service events into C2CallEventListener and reads the resulting rows back through the
 * content providers into the list adapters. Setup first sends a login event, which opens the
 * database named after the account; every later event writes into it. Adapter checks reduce each
 * list to a string of view types, one digit per position. This lets the whole arrangement of
 * section headers and rows be compared in one assertion.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.widget.BaseAdapter;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.BoardCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.JoinedContactCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.MessageHistoryCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallHistoryUpdateEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.FriendsUpdateEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InsertMessageEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.LoginSuccessEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.PresenceEvent;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.CallEventType;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.TreeSet;

/**
 * From the service's events through the listeners into the database, and out through the
 * providers into the sectioned adapters of the friend list, the chat and the board.
 */
@RunWith(RobolectricTestRunner.class)
public class EventPathTest {

	private Context _ctx;
	/**
	 * The listener shared by each test; the database it writes into is opened by the login in
	 * setUp.
	 */
	private C2CallEventListener _listener;

	@Before
	public void setUp() {
		_ctx = RuntimeEnvironment.getApplication();
		_listener = new C2CallEventListener(_ctx);
		// The login event has to come first, because it opens the account's database that the
		// other events write into, as the first test checks.
		new LoginSuccessEventListener(_listener).handleEvent(new LoginSuccessEvent("anna@example.org", "secret"));
	}

	private static ContactData friend(String id, String first, String last) {
		// The email is the id plus a fixed domain, so each friend gets a distinct email and none
		// are paired with each other.
		ContactData d = new ContactData(id, id + "@example.org");
		d.firstname = first;
		d.name = last;
		d.confirmedToUser = true;
		d.status = OnlineStatus.Offline;
		return d;
	}

	/** The view type of each list position: 0 for a header. */
	private static String types(BaseAdapter adapter) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Appends one digit per position: for example header, row, row gives "011".
			sb.append(adapter.getItemViewType(i));
		}
		return sb.toString();
	}

	@Test
	public void loginOpensTheAccountsDatabase() {
		// The database name is a fixed prefix followed by the account given at login.
		assertEquals("com.belmevia.friendcaller.anna@example.org", DatabaseHelper.instance().getDatabaseName());
	}

	@Test
	public void friendsAndPresenceReachTheFriendListByLetter() {
		// Three friends: "anna" and "Anton" fall under A and Bert under B, so the letter grouping
		// ignores case.
		_listener.onEvent(new FriendsUpdateEvent(Arrays.asList(friend("u1", "Bert", "B"), friend("u2", "anna", "A"), friend("u3", "Anton", "C"))));
		// Only u3 goes online; the row read below carries that status.
		_listener.onEvent(new PresenceEvent(Collections.singletonMap("u3", OnlineStatus.Online)));

		Cursor c = _ctx.getContentResolver().query(ContactContentProvider.CONTENT_URI_FRIENDS, null, null, null, null);
		JoinedContactCursorAdapter adapter = new JoinedContactCursorAdapter(_ctx, null);
		adapter.swapCursor(new MetaCursorWrapper(c));

		// "01101" is header A, two friends, header B, one friend: five positions from three rows.
		assertEquals("01101", types(adapter));
		// A header position yields its letter as a string, while a row position yields the cursor
		// moved to that row.
		assertEquals("A", adapter.getItem(0));
		assertEquals("B", adapter.getItem(3));
		// Position 2 is the second friend under A; u3 ("Anton") comes after "anna", so sorting
		// ignores case.
		Cursor row = (Cursor) adapter.getItem(2);
		assertEquals("u3", row.getString(row.getColumnIndex("friends__id")));
		// The status is stored as its int value, not as the enum name.
		assertEquals(OnlineStatus.Online.value(), row.getInt(row.getColumnIndex("friends_status")));
	}

	@Test
	public void messagesReachTheChatAndTheBoardByTime() {
		_listener.onEvent(new FriendsUpdateEvent(Arrays.asList(friend("u1", "Bert", "B"))));
		final long t = 1700000000000L;
		// two within ten minutes, the third half an hour later
		for (long at : new long[] { t, t + 5 * 60000, t + 30 * 60000 }) {
			_listener.onEvent(new InsertMessageEvent(new Message("m" + at, MessageEventType.MessageOut, "u1", at, "hello")));
		}

		Cursor chat = _ctx.getContentResolver().query(ChatContentProvider.createChatUri("u1", 50), null, null, null, null);
		// "03303" is a header, the two close messages as type 3, a new header for the message half
		// an hour later, then that message.
		assertEquals("03303", types(new MessageHistoryCursorAdapter(_ctx, chat, friend("u1", "Bert", "B"))));

		Cursor board = _ctx.getContentResolver().query(ChatContentProvider.createBoardUri(50), null, null, null, null);
		// The board groups the same three messages the same way as the chat.
		assertEquals("03303", types(new BoardCursorAdapter(_ctx, board)));
	}

	@Test
	public void allCallIdsIncludeCallsOfNonFriends() {
		_listener.onEvent(new FriendsUpdateEvent(Arrays.asList(friend("u1", "Bert", "B"))));
		final long t = 1700000000000L;
		// c2 comes from an id that is no friend and c3 from a phone number, yet all three are
		// stored.
		_listener.onEvent(new CallHistoryUpdateEvent(Arrays.asList(new Call("c1", CallEventType.Out, "u1", t, 60),
				new Call("c2", CallEventType.In, "u9", t + 60000, 30), new Call("c3", CallEventType.Out, "+4930123", t + 120000, 10))));

		// The TreeSet sorts the ids, so the check ignores the order in which the provider returns
		// them.
		assertEquals("[c1, c2, c3]", new TreeSet<String>(EventContentProvider.getAllEventIds(_ctx, EventContentProvider.createCallsUri(false))).toString());
	}
}
