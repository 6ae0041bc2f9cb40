/*
 * Drives the invitation paths reached from the Friends tab's header and checks their effect in the
 * backend store or in the intents handed to other apps. choose and inviteChoice walk the choice
 * dialogs, and invitationsFrom flattens one sender's invitations in the store into lines for the
 * assertions. One test adds a friend by e-mail address. One invites a single person, then the
 * address book, then opens the web import and Facebook. One answers two invitations that are
 * waiting at login.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.app.android.friendcaller.views.localinvite.LocalInviteListItem;
import com.belmevia.app.android.friendcaller.views.openinvites.OpenInvitesListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.stub.host.AddressBook;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;

import java.util.List;

import static com.belmevia.app.android.friendcaller.activities.AddressBookTest.notification;
import static com.belmevia.app.android.friendcaller.activities.FriendsTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Friends added and invited: a friend added by e-mail address, one person or many from the
 * address book invited or the web's contact import or Facebook's invite page opened, and invitations answered.
 */
public class InvitationsTest extends AppFixture {

	/** Chooses the item at that position in the choice dialog on top. */
	static void choose(final Phone phone, int position) throws Exception {
		// The dialog may appear only after the phone runs, so the helper waits for it. The first
		// list in its view tree holds the choices, and the step after the click lets the chosen
		// action start.
		assertTrue(phone.runUntil(() -> phone.getDialog() != null, TIMEOUT_MS));
		views(phone.getDialog().getWindow().getDecorView(), ListView.class).get(0).performItemClick(null, position, position);
		phone.step();
	}

	/** Opens the invitation choice from the Friends tab's header, as the user does. */
	static void inviteChoice(Phone phone) throws Exception {
		ContactsActivity friends = openTab(phone, MainActivity.__tabFriends, ContactsActivity.class);
		((ViewContacts) friends.getView()).getHeader().getButtonRight().performClick();
		// Position 0 of the header's choice is the invitation entry. Its own choice dialog is left
		// open for the caller's next choose.
		choose(phone, 0);
	}

	/** The invitations of that user on the stand-in, as "email comment" lines. */
	static String invitationsFrom(BackendStore.User user) {
		StringBuilder ret = new StringBuilder();
		// The store's invitation list is read under the store's lock, the same lock
		// FriendsTest.friend takes.
		synchronized (BackendServer.store()) {
			for (BackendStore.Invitation cur : BackendServer.store().invitations) {
				if (cur.from.equals(user.id))
					ret.append(cur.email).append(" ").append(cur.comment).append("\n");
			}
		}
		// An invitation from the user to a@x with the comment Hi gives "a@x Hi\n". With no
		// invitations, the result is an empty string.
		return ret.toString();
	}

	@Test
	public void friendIsAddedByEmailAddress() throws Exception {
		final BackendStore.User dora = registerUser("dora@friendcaller.example", PASSWORD);
		final BackendStore.User me = registerUser(EMAIL, PASSWORD);
		final Phone phone = loginToMain();
		inviteChoice(phone);
		// Position 3 of the invitation choice opens AddFriendActivity.
		choose(phone, 3);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof AddFriendActivity, TIMEOUT_MS));
		AddFriendActivity add = (AddFriendActivity) phone.getTopActivity();
		// The address is typed with a capital letter, while dora registered it in lower case, and
		// the friendship is still expected.
		views(add.getWindow().getDecorView(), LabeledTextBox.class).get(0).getTextBox().setText("Dora@friendcaller.example");
		add.getView().getHeader().getButtonRight().performClick();

		// A friendship counts only when its flag is TRUE. Boolean.TRUE.equals also gives false
		// when there is no entry at all.
		assertTrue(phone.runUntil(() -> Boolean.TRUE.equals(me.friends.get(dora.id)), TIMEOUT_MS));
		// Adding a friend also posts a notification aimed at SelectContactActivity, and the test
		// waits for it.
		assertTrue(phone.runUntil(() -> notification(SelectContactActivity.class) != null, TIMEOUT_MS));
	}

	@Test
	public void onePersonManyFromTheAddressBookAndFromTheWebAreInvited() throws Exception {
		final BackendStore.User me = registerUser(EMAIL, PASSWORD);
		// Gus has a number and an address, Hal only an address.
		AddressBook.addContact("Gus Green", "+4917099999", "gus@mail.example");
		AddressBook.addContact("Hal Hill", null, "hal@mail.example");
		// a friend already, so not offered
		AddressBook.addContact("Jo", null, FriendsTest.friend("Jo", "Jones").email);
		final Phone phone = loginToMain();

		inviteChoice(phone);
		// Position 2 opens InviteActivity, where one person is typed in by hand.
		choose(phone, 2);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof InviteActivity, TIMEOUT_MS));
		InviteActivity invite = (InviteActivity) phone.getTopActivity();
		((LabeledTextBox) invite.findViewById(R.id.content_invite_edit_firstname)).getTextBox().setText("Ida");
		((LabeledTextBox) invite.findViewById(R.id.content_invite_edit_email)).getTextBox().setText("ida@mail.example");
		invite.getView().getHeader().getButtonRight().performClick();
		// Ida's invitation is the user's first, so the flattened list starts with her address.
		assertTrue(phone.runUntil(() -> invitationsFrom(me).startsWith("ida@mail.example "), TIMEOUT_MS));
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MainActivity, TIMEOUT_MS));

		inviteChoice(phone);
		choose(phone, 0);
		// Two items means only Gus and Hal are offered. The right header button then invites the
		// people offered.
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof LocalInviteActivity
				&& views(phone.getTopActivity().getWindow().getDecorView(), LocalInviteListItem.class).size() == 2, TIMEOUT_MS));
		((LocalInviteActivity) phone.getTopActivity()).getView().getHeader().getButtonRight().performClick();
		// split drops the trailing empty string, so three lines mean Ida's invitation plus the two
		// from the address book.
		assertTrue(phone.runUntil(() -> invitationsFrom(me).split("\n").length == 3, TIMEOUT_MS));
		assertTrue(invitationsFrom(me), invitationsFrom(me).contains("gus@mail.example ") && invitationsFrom(me).contains("hal@mail.example "));

		// the web invite opens the browser on the contact import, with the user's session
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MainActivity, TIMEOUT_MS));
		inviteChoice(phone);
		choose(phone, 1);
		// The web choice hands an intent to another app rather than opening a screen of this app,
		// so the count of those intents is watched.
		assertTrue(phone.runUntil(() -> phone.getOtherAppsIntents().size() == 1, TIMEOUT_MS));
		Intent browser = phone.getOtherAppsIntents().get(0);
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The session key in the link must name a session of this user in the store.
		String session = browser.getData().getQueryParameter("fc_sessionkey");
		assertEquals("/contactimport/index.html", browser.getData().getPath());
		BackendStore.Session known = BackendServer.store().sessions.get(session);
		assertTrue(session, known != null && known.userId.equals(me.id));

		// signed in to Facebook, the choice lists the Facebook invite first, which opens its page
		FacebookManager.instance().getFacebook().setAccessToken("facebook-token");
		inviteChoice(phone);
		// With Facebook listed first, position 0 now opens Facebook rather than the address book.
		choose(phone, 0);
		// signed out again, for the class's other tests
		FacebookManager.instance().getFacebook().setAccessToken(null);
		// The Facebook page is the second intent handed to another app, after the web import's.
		assertTrue(phone.runUntil(() -> phone.getOtherAppsIntents().size() == 2, TIMEOUT_MS));
		assertEquals("/landingpage/fbmobile/index.html", phone.getOtherAppsIntents().get(1).getData().getPath());
	}

	@Test
	public void invitationsAreAcceptedAndRejected() throws Exception {
		final BackendStore.User me = registerUser(EMAIL, PASSWORD);
		final BackendStore.User eve = registerUser("eve@friendcaller.example", PASSWORD);
		eve.fields.put("Firstname", "Eve");
		final BackendStore.User finn = registerUser("finn@friendcaller.example", PASSWORD);
		finn.fields.put("Firstname", "Finn");
		// Each invitation is addressed to the user's EMAIL, and each sender keeps an unconfirmed
		// friendship to the user, marked false.
		for (BackendStore.User from : new BackendStore.User[] { eve, finn }) {
			BackendStore.Invitation invitation = new BackendStore.Invitation();
			invitation.from = from.id;
			invitation.email = EMAIL;
			invitation.comment = "Hello from " + from.fields.get("Firstname");
			BackendServer.store().invitations.add(invitation);
			from.friends.put(me.id, false);
		}
		final Phone phone = loginToMain();
		openTab(phone, MainActivity.__tabFriends, ContactsActivity.class);

		// After login the app posts a notification for the open invitations. Sending its content
		// intent opens OpenInvitesActivity as a tap would.
		assertTrue(phone.runUntil(() -> notification(OpenInvitesActivity.class) != null, TIMEOUT_MS));
		notification(OpenInvitesActivity.class).contentIntent.send();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof OpenInvitesActivity
				&& views(phone.getTopActivity().getWindow().getDecorView(), OpenInvitesListItem.class).size() == 2, TIMEOUT_MS));
		List<OpenInvitesListItem> items = views(phone.getTopActivity().getWindow().getDecorView(), OpenInvitesListItem.class);
		// The test does not rely on the order of the two items, so Eve's is picked by its id and
		// Finn's is the other one.
		OpenInvitesListItem fromEve = items.get(0).getData().getId().equals(eve.id) ? items.get(0) : items.get(1);
		OpenInvitesListItem fromFinn = items.get(0) == fromEve ? items.get(1) : items.get(0);

		fromFinn.getButtonReject().performClick();
		// Rejecting removes the sender's side of the friendship.
		assertTrue(phone.runUntil(() -> !finn.friends.containsKey(me.id), TIMEOUT_MS));

		fromEve.performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof InviteDetailActivity, TIMEOUT_MS));
		assertTrue(phone.getTexts().toString(), phone.getTexts().contains("Hello from Eve"));
		phone.getTopActivity().findViewById(R.id.view_content_invitedetail_btn_accept).performClick();
		// Accepting sets the friendship flag to true on both sides.
		assertTrue(phone.runUntil(() -> Boolean.TRUE.equals(me.friends.get(eve.id)) && Boolean.TRUE.equals(eve.friends.get(me.id)), TIMEOUT_MS));
		// Both invitations are gone: Finn's through the rejection and Eve's through the
		// acceptance.
		assertEquals(0, BackendServer.store().invitations.size());
	}
}
