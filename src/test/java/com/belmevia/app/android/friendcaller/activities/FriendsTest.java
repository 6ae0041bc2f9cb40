/*
 * Drives the app through its Friends tab on a tall screen and checks the results in the backend
 * store the app talks to. Helpers put friends into the store, switch MainActivity's tabs and read
 * the list items on screen, and GroupsTest and InvitationsTest reuse them statically. The first
 * test brings one friend online through a SIP registration of her own before the app logs in. The
 * second takes a friend's detail through favorite, edit and delete: the favorite is checked on the
 * local provider, and the edit and delete on the store.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.ContactDetailMenuStub;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.app.android.friendcaller.views.contactdetail.ContactDetailNumberRow;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipListener;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.LinkedList;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Friends: the friend list with online status and filters (Friends tab), and a friend's detail.
 * The screen is a tall one, so that the list shows all friends of the class's tests at once.
 */
@Config(qualifiers = "h1280dp")
public class FriendsTest extends AppFixture {

	/** A user on the stand-in with a name, the logged-in user's friend. */
	static BackendStore.User friend(String first, String last) {
		BackendStore.User user = registerUser(first.toLowerCase() + "@friendcaller.example", PASSWORD);
		user.fields.put("Firstname", first);
		user.fields.put("Name", last);
		BackendStore store = BackendServer.store();
		// The store is locked while the two users are befriended, the same lock
		// InvitationsTest.invitationsFrom takes when it reads the store.
		synchronized (store) {
			store.befriend(registerUser(EMAIL, PASSWORD), user);
		}
		return user;
	}

	/** Shows one of MainActivity's tabs, as the user taps it; returns the tab's activity. */
	static <T extends Activity> T openTab(final Phone phone, String tag, final Class<T> cls) throws Exception {
		// Only MainActivity holds the tab host, so this must be called while MainActivity is on
		// top.
		final MainActivity main = (MainActivity) phone.getTopActivity();
		main.getTabHost().setCurrentTabByTag(tag);
		// The tab's activity is not there at once, so the phone runs until the tab's current
		// activity has the wanted class, and the cast after that cannot fail.
		assertTrue(phone.runUntil(() -> cls.isInstance(main.getCurrentActivity()), TIMEOUT_MS));
		return cls.cast(main.getCurrentActivity());
	}


	/** The names in the list of the top activity, each with its status. */
	static String list(Phone phone) {
		StringBuilder ret = new StringBuilder();
		// Items are read from the top activity's view tree in its order, so "Anna Able Online,
		// Bert Brown Offline" means Anna's row comes before Bert's.
		for (ContactsListItem cur : views(phone.getTopActivity().getWindow().getDecorView(), ContactsListItem.class)) {
			if (ret.length() > 0)
				ret.append(", ");
			ret.append(cur.getData().getDisplayName()).append(" ").append(cur.getData().getStatus());
		}
		return ret.toString();
	}

	@Test
	public void friendListShowsWhoIsOnlineAndFiltersOnline() throws Exception {
		BackendStore.User anna = friend("Anna", "Able");
		friend("Bert", "Brown");
		// Anna's phone is logged in before the app starts
		LinkedList<String> proxies = new LinkedList<String>();
		// The SIP proxy is the test server's local address, with the second value that start
		// returns used as its port.
		proxies.add(BackendServer.LOCAL_ADDRESS + ":" + BackendServer.start()[1]);
		// Anna's session is put into the store so that the server knows the session id her handler
		// presents.
		BackendStore.Session session = new BackendStore.Session();
		session.id = BackendStore.randomHex(32);
		session.userId = anna.id;
		BackendServer.store().sessions.put(session.id, session);
		AndroidSipHandler annas = new AndroidSipHandler(BackendServer.LOCAL_ADDRESS, proxies, anna.id, session.id);
		annas.setSipListener(new AndroidSipListener());
		// The handler is held by a reference count, which the finally block releases, so Anna's
		// phone ends even if an assertion fails.
		annas.incrementReferenceCount();
		annas.waitForInit(120);
		// Anna shows as Online in the app's list because she registers here. If the registration
		// fails, the test stops.
		assertTrue(annas.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
		try {
			final Phone phone = loginToMain();
			ContactsActivity friends = openTab(phone, MainActivity.__tabFriends, ContactsActivity.class);

			// The wait's result is not asserted, so the assertEquals after it reports the list
			// actually shown if it never matched. Bert has no registration and shows Offline.
			phone.runUntil(() -> list(phone).equals("Anna Able Online, Bert Brown Offline, Test call Online"), TIMEOUT_MS);
			assertEquals("Anna Able Online, Bert Brown Offline, Test call Online", list(phone));

			ViewContacts view = (ViewContacts) friends.getView();
			view.getFilterButtonLeft().performClick();
			phone.step();
			// The first list in the filter dialog holds the choices. Position 2 is the one that
			// leaves only online contacts, as the next expected list shows.
			ListView choices = views(phone.getDialog().getWindow().getDecorView(), ListView.class).get(0);
			choices.performItemClick(null, 2, 2);
			// the test-call contact is always online
			phone.runUntil(() -> list(phone).equals("Anna Able Online, Test call Online"), TIMEOUT_MS);
			assertEquals("Anna Able Online, Test call Online", list(phone));

			// the dialog opened again and cancelled: the filter stays
			view.getFilterButtonLeft().performClick();
			phone.step();
			// Cancel must leave the earlier filter in place, so the list is checked after one
			// step, without waiting.
			phone.getDialog().findViewById(R.id.view_dialog_choice_button_cancel).performClick();
			phone.step();
			assertEquals("Anna Able Online, Test call Online", list(phone));
		} finally {
			annas.decrementReferenceCount();
		}
	}

	/** The list's item of that name. */
	static ContactsListItem item(Phone phone, String name) {
		// Items without data are skipped. Null comes back when no item has that display name, so
		// callers wait for non-null before they use the item.
		for (ContactsListItem cur : views(phone.getTopActivity().getWindow().getDecorView(), ContactsListItem.class)) {
			if (cur.getData() != null && name.equals(cur.getData().getDisplayName()))
				return cur;
		}
		return null;
	}

	@Test
	public void friendsDetailIsFavoredEditedAndDeleted() throws Exception {
		final BackendStore.User carl = friend("Carl", "Cole");
		// "me" is the store's record of the logged-in user, whose contacts and friends the later
		// assertions read.
		final BackendStore.User me = registerUser(EMAIL, PASSWORD);
		final Phone phone = loginToMain();
		openTab(phone, MainActivity.__tabFriends, ContactsActivity.class);
		assertTrue(phone.runUntil(() -> item(phone, "Carl Cole") != null, TIMEOUT_MS));
		// The item's open control, not the row itself, leads to the contact detail.
		item(phone, "Carl Cole").findViewById(R.id.view_content_contacts_list_item_open).performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof ContactDetailActivity, TIMEOUT_MS));
		final ContactDetailActivity detail = (ContactDetailActivity) phone.getTopActivity();
		assertTrue(phone.getTexts().toString(), phone.getTexts().contains("Carl Cole"));

		shadowOf(detail).clickMenuItem(ContactDetailMenuStub.ItemId.Favorite.value());
		// The favorite is kept in the local contact-extra provider, keyed by Carl's id, so it is
		// checked at once, without waiting.
		assertTrue(Providers.getContactExtraProvider().isFavorite(carl.id));

		// edit: a mobile number of one's own for Carl
		detail.getView().getHeader().getButtonRight().performClick();
		phone.step();
		// The right header button first opens a choice dialog. Its first entry puts the detail
		// into editing, which shows the number row filled in below.
		views(phone.getDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, 0, 0);
		phone.step();
		((EditText) views(detail.getWindow().getDecorView(), ContactDetailNumberRow.class).get(0).findViewById(R.id.content_contact_detail_phone_data_edit_text)).setText("+4930555666");
		detail.getView().getHeader().getButtonRight().performClick();
		// Saving stores Carl as a contact of the user's own. The user had no contacts before, so
		// the first contact in the store is the saved one.
		assertTrue(phone.runUntil(() -> !me.contacts.isEmpty(), TIMEOUT_MS));
		Map<String, String> contact = me.contacts.values().iterator().next();
		// The typed number lands in the work number field, and the contact is tied to Carl through
		// his e-mail address.
		assertEquals("+4930555666", contact.get("Phone:NT_WORK"));
		assertEquals(carl.email, contact.get("EMail"));

		shadowOf(detail).clickMenuItem(ContactDetailMenuStub.ItemId.Delete.value());
		phone.step();
		((AlertDialog) phone.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(phone.runUntil(() -> !me.friends.containsKey(carl.id), TIMEOUT_MS));
		// Once Carl is no longer a friend, the detail offers to invite him as a friend.
		assertTrue(phone.runUntil(() -> phone.getTexts().contains("Invite as friend"), TIMEOUT_MS));
	}
}
