package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.stub.host.AddressBook;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.belmevia.app.android.friendcaller.activities.FriendsTest.item;
import static com.belmevia.app.android.friendcaller.activities.FriendsTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The phone's address book: the Contacts tab, a contact's detail, and friends found through its
 * hashed e-mail addresses and numbers, which the user confirms.
 */
public class AddressBookTest extends AppFixture {

	/** The notification that opens that activity, or null. */
	static Notification notification(Class<?> cls) {
		// Scans the shadow NotificationManager and compares the component class name of each
		// content intent's saved Intent with cls; the first match wins, and notifications without
		// a content intent or component are skipped.
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification cur : shadowOf(manager).getAllNotifications()) {
			Intent intent = cur.contentIntent == null ? null : shadowOf(cur.contentIntent).getSavedIntent();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName()))
				return cur;
		}
		return null;
	}

	@Test
	public void addressBookTabListsThePhonesContactsByLetterAndSearches() throws Exception {
		AddressBook.addContact("zoe", "0301234567", null);
		AddressBook.addContact("Anton", "+4917011111", "anton@mail.example");
		AddressBook.addContact("Mail Only", null, "mail@mail.example");
		final Phone phone = loginToMain();
		AddressbookActivity contacts = openTab(phone, MainActivity.__tabContacts, AddressbookActivity.class);
		// Letter headers come before their names, and the sorting ignores case, so "zoe" falls
		// under "Z". "Mail Only" has no number and is absent from the list.
		assertEquals(Arrays.asList("A", "Anton", "Z", "zoe"), texts(contacts));

		contacts.getView().showFilterBox(true);
		((EditText) contacts.findViewById(R.id.view_base_edit_search)).setText("ANT");
		// step() runs the pending work, so the uppercase "ANT" has filtered the list before it is
		// read; it still matches "Anton".
		phone.step();
		assertEquals(Arrays.asList("A", "Anton"), texts(contacts));

		// the contact's detail: the address book's number, and an invite, as he is no friend
		FriendsTest.item(phone, "Anton").findViewById(R.id.view_content_contacts_list_item_open).performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof ContactDetailActivity, TIMEOUT_MS));
		assertTrue(phone.getTexts().toString(), phone.getTexts().containsAll(Arrays.asList("Anton", "+4917011111", "Invite as friend")));
	}

	/** The texts of the list on the screen of that activity. */
	static List<String> texts(Activity activity) {
		// Collects the visible, non-empty TextViews under the list in view order, so headers and
		// names come out interleaved.
		List<String> ret = new ArrayList<String>();
		for (TextView cur : views(activity.findViewById(R.id.view_content_contacts_contactsListView), TextView.class)) {
			if (cur.getVisibility() == View.VISIBLE && cur.getText().length() > 0)
				ret.add(cur.getText().toString());
		}
		return ret;
	}

	@Test
	public void friendsFoundInTheAddressBookAreConfirmed() throws Exception {
		final BackendStore.User me = registerUser(EMAIL, PASSWORD);
		final BackendStore.User bob = registerUser("bob@friendcaller.example", PASSWORD);
		bob.fields.put("Firstname", "Bob");
		final BackendStore.User carl = registerUser("carl@friendcaller.example", PASSWORD);
		carl.fields.put("Firstname", "Carl");
		carl.fields.put("Phone:NT_MOBILE", "+4917012345");
		// The contact's email differs from Bob's in case, and Carl's number has spaces where the
		// store has none, so the matching has to work across case and number format.
		AddressBook.addContact("Bobby", null, "Bob@friendcaller.example");
		AddressBook.addContact("Carl C", "+49 170 12345", null);
		final Phone phone = loginToMain();
		openTab(phone, MainActivity.__tabFriends, ContactsActivity.class);

		assertTrue(phone.runUntil(() -> notification(SelectContactActivity.class) != null, TIMEOUT_MS));
		// The server already lists both as friends, marked true, before the user has confirmed
		// anything.
		assertTrue(me.friends.get(bob.id) && me.friends.get(carl.id));
		// Sending the content intent stands for tapping the notification.
		notification(SelectContactActivity.class).contentIntent.send();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof SelectContactActivity && item(phone, "Carl") != null && item(phone, "Bob") != null, TIMEOUT_MS));

		// Carl is not wanted
		item(phone, "Carl").onClicked();
		((SelectContactActivity) phone.getTopActivity()).getView().getHeader().getButtonRight().performClick();
		// Unticking Carl and saving removes only him from the server's friends; Bob stays, and no
		// relation is created.
		assertTrue(phone.runUntil(() -> !me.friends.containsKey(carl.id), TIMEOUT_MS));
		assertTrue(me.friends.containsKey(bob.id));
		assertTrue(me.relations.isEmpty());
	}
}
