/*
 * Shares content into the app as another app would: an ACTION_SEND intent with a MIME type and an
 * EXTRA_STREAM URI goes to StartupActivity, which opens the friend picker. shareWithBen picks the
 * friend's row, which item finds by a depth-first search of the view tree, and presses the
 * header's send button. The tests then check the friend's message list on the test backend and,
 * for a contact card, the vCard uploaded to S3. A file from the app's own databases must leave the
 * picker open, with an error toast and no message. item is package-visible and RichMessageTest
 * uses it too.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.ViewGroup;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsHandler;
import com.belmevia.stub.host.AddressBook;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A picture shared from another app while logged in: StartupActivity hands it to the friend picker,
 * which sends it to the friend picked; so is a contact card that a contacts app shares as a content
 * link; a file of the app's own private data is not sent.
 */
public class ShareTest extends AppFixture {

	@Test
	public void pictureSharedFromAnotherAppGoesToThePickedFriend() throws Exception {
		final BackendStore.User ben = registerBen();
		final Phone phone = loginToMain();

		File picture = File.createTempFile("shared", ".jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		// A 16 by 16 JPEG in a temporary file, shared by its file URI.
		final SelectContactActivity picker = shareWithBen(phone, "image/jpeg", Uri.fromFile(picture));

		// The picker finishes after sending. The friend was just registered, so it holds exactly
		// one message.
		assertTrue(phone.runUntil(() -> picker.isFinishing() && ben.messages.size() == 1, TIMEOUT_MS));
		assertTrue(ben.messages.get(0).description.startsWith("image://"));
	}

	@Test
	public void contactCardSharedByTheContactsAppGoesToThePickedFriend() throws Throwable {
		final BackendStore.User ben = registerBen();
		final Phone phone = loginToMain();
		final int before = ben.messages.size();

		// as a contacts app shares a card: a content link to the contact's vCard
		Context context = RuntimeEnvironment.getApplication();
		long id = AddressBook.addContact("Anna Lee", "+4922812345", null);
		String lookup;
		// Reads the contact's lookup key from the contacts provider by its id, because the vCard
		// URI takes the lookup key, not the id.
		try (Cursor contact = context.getContentResolver().query(ContentUris.withAppendedId(Contacts.CONTENT_URI, id), new String[] { Contacts.LOOKUP_KEY }, null, null, null)) {
			assertTrue(contact.moveToFirst());
			lookup = contact.getString(0);
		}
		// Contacts.CONTENT_VCARD_URI with the lookup key appended is the content link that a
		// contacts app shares for a card.
		final SelectContactActivity picker = shareWithBen(phone, "text/x-vcard", Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, lookup));

		assertTrue(phone.runUntil(() -> picker.isFinishing() && ben.messages.size() == before + 1, TIMEOUT_MS));
		String key = ben.messages.get(before).description;
		assertTrue(key, key.startsWith("vcard://"));
		try (InputStream in = AwsHandler.instance().getS3Object(key).getObjectContent()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("FN:Anna Lee"));
		}
	}

	@Test
	public void fileOfTheAppsOwnDataIsNotSent() throws Exception {
		final BackendStore.User ben = registerBen();
		final Phone phone = loginToMain();
		int before = ben.messages.size();

		Context context = RuntimeEnvironment.getApplication();
		// The app's database file is named after the logged-in account's email and is part of the
		// app's private data.
		File database = context.getDatabasePath("com.belmevia.friendcaller." + EMAIL);
		// The shared file must exist, so that its refusal can't come from a missing file.
		assertTrue(database.exists());
		SelectContactActivity picker = shareWithBen(phone, "image/jpeg", Uri.fromFile(database));

		// Nothing signals that the refusal is complete, so the phone runs the full 3 seconds. The
		// condition is always false, and the result is ignored.
		phone.runUntil(() -> false, 3000);
		assertFalse(picker.isFinishing());
		// The refusal shows the app's general error text as a toast.
		assertEquals(context.getString(R.string.GeneralError), ShadowToast.getTextOfLatestToast());
		assertEquals(before, ben.messages.size());
	}

	/** Registers the user and Ben, a friend of the user's. */
	private static BackendStore.User registerBen() {
		// The user is registered too, so the friendship can be stored before the login.
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		BackendStore.User ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		BackendServer.store().befriend(user, ben);
		return ben;
	}

	/** Shares the stream from another app, as the logged-in user, and sends it to Ben in the friend picker. */
	private static SelectContactActivity shareWithBen(Phone phone, String type, Uri stream) throws InterruptedException {
		Context context = RuntimeEnvironment.getApplication();
		// setClass makes the intent explicit for StartupActivity. Starting from the application
		// context requires FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(new Intent(Intent.ACTION_SEND).setClass(context, StartupActivity.class).setType(type)
				.putExtra(Intent.EXTRA_STREAM, stream).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// The picker's rows appear after it opens, so the wait includes the friend's row.
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof SelectContactActivity && item(phone, "Ben") != null, TIMEOUT_MS));
		SelectContactActivity picker = (SelectContactActivity) phone.getTopActivity();
		// Selects the row, and the header's right button then sends. The returned picker lets
		// callers check whether it finished.
		item(phone, "Ben").onClicked();
		picker.getView().getHeader().getButtonRight().performClick();
		return picker;
	}

	/** The list row of the friend whose name starts with the text, or null. */
	static ContactsListItem item(Phone phone, String name) {
		// The search starts at the window's decor view, so a row anywhere in the window is found.
		return find(phone.getTopActivity().getWindow().getDecorView(), name);
	}

	/**
	 * Searches depth-first in child order and returns the first ContactsListItem whose data is set
	 * and whose display name starts with the text. Rows without data are skipped, and null means
	 * no match anywhere in the tree.
	 */
	private static ContactsListItem find(View view, String name) {
		if (view instanceof ContactsListItem && ((ContactsListItem) view).getData() != null
				&& ((ContactsListItem) view).getData().getDisplayName().startsWith(name))
			return (ContactsListItem) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				ContactsListItem ret = find(((ViewGroup) view).getChildAt(i), name);
				// The first match in a child's subtree ends the search, and later children are not
				// visited.
				if (ret != null)
					return ret;
			}
		}
		return null;
	}
}
