/*
 * Exercises the contact provider and three sibling providers against a Robolectric application,
 * with the database opened before every test. Data goes in through the providers' static helpers
 * or through bulkInsert of toContentValues. It comes out through the content resolver or the
 * static lookups, so each assertion covers a write path and a read path together. The contact
 * helper builds confirmed, offline records that the tests then vary. The ids helper reads back
 * only the user id column, sorted, so row order never affects a comparison.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.contentproviders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.GroupUnknownFriendsCursor;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.DatabaseHelper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.BaseContactTable.Column;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.ContactTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;
import com.belmevia.lib.android.friendcaller.common.SimpleLocalMedia;
import com.belmevia.lib.android.friendcaller.common.ILocalMedia;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.common.MissedCall;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The friends and contacts provider: the server's lists replace the tables, the joined list that
 * the friend lists load, the lookups, the presence update; and the two providers mended beside it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactContentProviderTest {

	/**
	 * The Robolectric application, used as the context for every resolver and provider call.
	 */
	private Context _ctx;

	@Before
	public void setUp() {
		_ctx = RuntimeEnvironment.getApplication();
		// Runs before every test so the providers have an open database for the given account to
		// read and write.
		DatabaseHelper.init(_ctx, "anna@example.org");
	}

	/**
	 * Each record is confirmed to the user and offline unless a test overrides a field; the email
	 * is stored as given, including empty or null.
	 */
	static ContactData contact(String id, String first, String last, String email) {
		ContactData d = new ContactData(id, email);
		d.firstname = first;
		d.name = last;
		d.confirmedToUser = true;
		d.status = OnlineStatus.Offline;
		return d;
	}

	private void insert(Uri uri, ContactData... data) {
		// toContentValues converts the whole array, so one bulkInsert carries one complete server
		// list; an empty list converts to null (asserted below), so this helper is always called
		// with at least one record.
		_ctx.getContentResolver().bulkInsert(uri, ContactContentProvider.toContentValues(Arrays.asList(data)));
	}

	private List<String> ids(Uri uri) {
		List<String> ret = new ArrayList<String>();
		// Projection of the user id alone, so column 0 of each row is that id.
		Cursor c = _ctx.getContentResolver().query(uri, new String[] { Column.UserId.getName() }, null, null, null);
		while (c.moveToNext()) {
			ret.add(c.getString(0));
		}
		c.close();
		// Sorted so the comparison with a literal list does not depend on the provider's row
		// order.
		Collections.sort(ret);
		return ret;
	}

	@Test
	public void serverListReplacesTheTable() {
		insert(ContactContentProvider.CONTENT_URI_FRIENDS, contact("a", "Al", "A", "al@x.org"), contact("b", "Bo", "B", ""));
		// the next list drops a; b and c have no email, which must not make them replace each other
		insert(ContactContentProvider.CONTENT_URI_FRIENDS, contact("b", "Bo", "B", ""), contact("c", "Cy", "C", null));

		// Only b and c remain after the second list: a bulk insert replaces the friends table
		// rather than adding to it, and the empty and null emails keep both rows.
		assertEquals(Arrays.asList("b", "c"), ids(ContactContentProvider.CONTENT_URI_FRIENDS));
		assertFalse(ContactContentProvider.exists(_ctx, ContactContentProvider.CONTENT_URI_FRIENDS, "a"));
		assertTrue(ContactContentProvider.isContactAvailable(_ctx, ContactContentProvider.CONTENT_URI_FRIENDS, "c"));
		// An empty list converts to null, not to an empty array.
		assertNull(ContactContentProvider.toContentValues(new ArrayList<ContactData>()));
	}

	@Test
	public void lookupsReadTheWholeRow() {
		ContactData d = contact("a", "Al", "Able", "al@x.org");
		d.phoneWork = "+4930123";
		d.city = "Berlin";
		// The isGroup check below reads this userType back from the stored row.
		d.userType = 2;
		d.status = OnlineStatus.Online;
		insert(ContactContentProvider.CONTENT_URI_FRIENDS, d);

		ContactData byId = ContactContentProvider.getContactDataById(_ctx, ContactContentProvider.CONTENT_URI_FRIENDS, "a");
		assertEquals("Able", byId.name);
		assertEquals("+4930123", byId.phoneWork);
		assertEquals("Berlin", byId.city);
		assertEquals(OnlineStatus.Online, byId.status);
		assertTrue(byId.isGroup());
		assertEquals("a", ContactContentProvider.getContactDataByEmail(_ctx, ContactContentProvider.CONTENT_URI_FRIENDS, "al@x.org").userid);
		// The same id asked of the contacts URI gives null: friends and contacts are separate
		// tables, and a miss returns null rather than an empty record.
		assertNull(ContactContentProvider.getContactDataById(_ctx, ContactContentProvider.CONTENT_URI_CONTACTS, "a"));
	}

	@Test
	public void joinedListPairsFriendAndContactByEmailSortedByName() {
		insert(ContactContentProvider.CONTENT_URI_FRIENDS, contact("f1", "Zoe", "Zed", "zoe@x.org"), contact("f2", "anna", "Berg", "anna@x.org"));
		insert(ContactContentProvider.CONTENT_URI_CONTACTS, contact("k1", "Anna", "B.", "anna@x.org"), contact("k2", "Max", "Mu", "max@x.org"));

		// A null projection on the friends URI returns the joined friend-and-contact layout, not
		// the bare friends table.
		Cursor c = _ctx.getContentResolver().query(ContactContentProvider.CONTENT_URI_FRIENDS, null, null, null, null);
		// the layout that GroupUnknownFriendsCursor merges behind it
		assertArrayEquals(new GroupUnknownFriendsCursor(new FriendCallerGroup()).getColumnNames(), c.getColumnNames());
		// Four records make three rows: f2 and k1 share an email, so they become one row, while k2
		// and f1 each stand alone.
		assertEquals(3, c.getCount());

		int sort = c.getColumnIndex(FriendTable.COL_SORT_NAME);
		// Both sides carry a user id column, told apart by an alias built from the table name.
		int friend = c.getColumnIndex(Column.UserId.getAlias(FriendTable.NAME));
		int contact = c.getColumnIndex(Column.UserId.getAlias(ContactTable.NAME));
		c.moveToPosition(0);
		// The merged row's sort name is lower case, so the lower-case first name still sorts
		// before the rows for Max and Zoe.
		assertEquals("anna berg", c.getString(sort));
		assertEquals("f2", c.getString(friend));
		assertEquals("k1", c.getString(contact));
		c.moveToPosition(1);
		// a contact that matches no friend stands alone
		assertNull(c.getString(friend));
		assertEquals("k2", c.getString(contact));
		c.moveToPosition(2);
		assertEquals("f1", c.getString(friend));
		assertNull(c.getString(contact));
		c.close();
	}

	@Test
	public void presenceUpdatesTheStatusAndNotifiesTheLists() {
		insert(ContactContentProvider.CONTENT_URI_FRIENDS, contact("a", "Al", "A", "al@x.org"));
		// A one-element array, so the anonymous observer can set a flag that the test reads
		// afterwards.
		final boolean[] changed = { false };
		// Registered on the base URI with descendants included, so a change notified on the
		// friends URI also reaches it.
		_ctx.getContentResolver().registerContentObserver(ContactContentProvider.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changed[0] = true;
			}
		});

		// Maps user id to new status; the check reads the friends row back through the same lookup
		// used elsewhere.
		ContactContentProvider.updateStatus(_ctx, Collections.singletonMap("a", OnlineStatus.Busy));

		assertEquals(OnlineStatus.Busy, ContactContentProvider.getContactDataById(_ctx, ContactContentProvider.CONTENT_URI_FRIENDS, "a").status);
		// The notification is delivered through the main looper, so the flag is checked only after
		// the looper has run its pending tasks.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertTrue(changed[0]);
	}

	@Test
	public void chatCountsTheUsersMessages() {
		EventContentProvider.insertMessage(_ctx, new Message("m1", MessageEventType.MessageIn, "a", 1000, "hi"), false);
		EventContentProvider.insertMessage(_ctx, new Message("m2", MessageEventType.MessageOut, "a", 2000, "ho"), false);
		EventContentProvider.insertMessage(_ctx, new Message("m3", MessageEventType.MessageIn, "b", 3000, "hey"), false);

		// User a's incoming and outgoing messages both count, giving 2, and b's message is left
		// out.
		assertEquals(2, ChatContentProvider.getCount(_ctx, "a"));
	}

	@Test
	public void aSecondMissedCallKeepsTheFirstCallsTime() {
		MissedCallContentProvider.insert(_ctx, "a", "Al", "A", "al@x.org", 1000);
		// A second call for the same user merges into one record: count goes from 1 to 2,
		// firstTime stays 1000 and lastTime becomes 2000.
		MissedCallContentProvider.insert(_ctx, "a", "Al", "A", "al@x.org", 2000);

		MissedCall m = MissedCallContentProvider.getRecord("a");
		assertEquals(2, m.count);
		assertEquals(1000, m.firstTime);
		assertEquals(2000, m.lastTime);
	}

	@Test
	public void mediaCacheGivesBackTypeAndKeyAsWritten() {
		SimpleLocalMedia media = new SimpleLocalMedia();
		media.mediaId = "m1";
		media.mediaUri = "file:///img.jpg";
		media.mediaTypeAndKey = new StringPair("image", "image://key1");
		MediaCacheContentProvider.replace(_ctx, media, false);

		ILocalMedia read = MediaCacheContentProvider.getDataById(_ctx, "m1");
		// Type and key are stored as two values and come back in the same order.
		assertEquals("image", read.getMediaTypeAndKey().first());
		assertEquals("image://key1", read.getMediaTypeAndKey().second());
		assertEquals("file:///img.jpg", read.getMediaUri());
	}
}
