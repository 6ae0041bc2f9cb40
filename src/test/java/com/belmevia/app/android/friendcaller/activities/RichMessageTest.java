/*
 * Drives the chat with a friend through its attachment choice, and most tests check what reaches
 * the friend on the test backend. chatWithBen registers the user and a friend, befriends them,
 * logs in and opens the chat. It stores the friend in the static ben field, and each test counts
 * that field's messages before and after sending. attach clicks the header's right button and then
 * a row of the choice dialog; the picture and video rows open a second list with the same view id.
 * Uploaded media are read back from S3 by the key their message carries, and the location tests
 * feed the phone a GPS fix through Robolectric's location shadow.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.views.messageshistory.ViewMessagesHistory;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsHandler;
import com.belmevia.stub.host.AddressBook;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static com.belmevia.app.android.friendcaller.activities.ChatTest.sipPhone;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rich messages in a chat: a picture from the gallery, uploaded to S3 over HTTPS with the login's
 * credentials and its key sent; the place where the user is; a voice message recorded through the
 * phone's microphone; a video from the camera; a contact card from the address book; friends
 * shared; and a friend's picture, fetched from S3 when the chat shows it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RichMessageTest extends AppFixture {

	/**
	 * Each call of chatWithBen sets this to the friend it has just registered. Tests read its
	 * messages list, where the app's sent messages land, and the last test sends messages as this
	 * user.
	 */
	private static BackendStore.User ben;

	/**
	 * Registering and befriending happen before loginToMain, so the friendship already exists on
	 * the server when the user logs in. The phone is returned only once the chat activity is on
	 * top, so callers can click its header at once.
	 */
	private static Phone chatWithBen() throws Exception {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		BackendServer.store().befriend(user, ben);
		final Phone phone = loginToMain();
		Context context = RuntimeEnvironment.getApplication();
		// The context is the application, not an activity, so Android requires
		// FLAG_ACTIVITY_NEW_TASK for startActivity. The extra names the friend whose chat opens.
		context.startActivity(new Intent(context, MessagesHistoryActivity.class)
				.putExtra(MessagesHistoryActivity.EXTRA_DATA_USERID, ben.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MessagesHistoryActivity, TIMEOUT_MS));
		return phone;
	}

	/** Opens the chat's attachment choice and picks the row. */
	private static void attach(Phone phone, int row) {
		((ViewMessagesHistory) ((MessagesHistoryActivity) phone.getTopActivity()).getView()).getHeader().getButtonRight().performClick();
		// Lets the choice dialog show, so that getDialog returns it before its list is looked up.
		phone.step();
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, row, row);
		// Runs the handling of the click, which either opens a second choice dialog or starts the
		// next screen.
		phone.step();
	}

	/**
	 * Writes a 16 by 16 all-black RGB image as JPEG to a new temporary file. The tests compare its
	 * bytes with what S3 returns, so the file must not change after the upload.
	 */
	private static File picture() throws Exception {
		File ret = File.createTempFile("picture", ".jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", ret);
		return ret;
	}

	@Test
	public void pictureFromTheGalleryAndThePlaceWhereTheUserIsAreSent() throws Throwable {
		final Phone phone = chatWithBen();
		final int before = ben.messages.size();

		// Picture, then Gallery
		attach(phone, 0);
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 0, 0);
		File picture = picture();
		// answer returns the intent the app started for another app and delivers RESULT_OK with
		// the file's URI as the result. The assert checks that the gallery was asked with
		// ACTION_PICK.
		assertEquals(Intent.ACTION_PICK, phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))).getAction());
		// Uploading and sending run asynchronously, so the test waits until the friend holds
		// exactly one more message than before.
		assertTrue(phone.runUntil(() -> ben.messages.size() == before + 1, TIMEOUT_MS));
		// The message's description carries the S3 key, prefixed with the kind of media.
		String key = ben.messages.get(before).description;
		assertTrue(key, key.startsWith("image://"));
		// Reads the object back by that key and requires the same bytes as the local file.
		try (InputStream in = AwsHandler.instance().getS3Object(key).getObjectContent()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}

		// Location: the phone's fix, its address and the places around
		shareLocation(phone, 50.7350, 7.1015, false);
		// The place name appears only after nearby places were found for the fix, so sending waits
		// for it.
		assertTrue(phone.runUntil(() -> phone.getTexts().contains("Cafe am Markt"), TIMEOUT_MS));
		phone.getTopActivity().findViewById(R.id.view_content_share_location_btn_send).performClick();
		assertTrue(phone.runUntil(() -> ben.messages.size() == before + 2, TIMEOUT_MS));
		// The expected text writes 50.7350 as 50.735. Latitude and longitude are joined by x, and
		// the found address follows after @addr=.
		assertEquals("loc://50.735x7.1015@addr=Marktplatz 3, 53111 Bonn, Germany", ben.messages.get(before + 1).description);
	}

	/** Opens the location screen and hands the phone a GPS fix at the position. */
	private static Activity shareLocation(Phone phone, double latitude, double longitude, boolean leaveAndComeBack) throws InterruptedException {
		// Row 2 of the attachment choice opens the location screen.
		attach(phone, 2);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof ShareLocationActivity, TIMEOUT_MS));
		// With leaveAndComeBack the screen is paused and resumed before any fix arrives, so the
		// fix reaches it only after it came back.
		if (leaveAndComeBack) {
			phone.pressHome();
			phone.returnToApp();
		}
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		// Robolectric's LocationManager shadow hands the fix to the location listeners registered
		// with the manager.
		shadowOf((LocationManager) phone.getTopActivity().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Returns the location screen, so callers can look up its views even if another screen
		// later comes on top.
		return phone.getTopActivity();
	}

	@Test
	public void placeWithoutAnAddressIsSent() throws Throwable {
		final Phone phone = chatWithBen();
		final int before = ben.messages.size();

		// in the fields, far from any address
		final Activity share = shareLocation(phone, 50.8, 7.2, false);
		// There is no place name to wait for, so the test waits for the places list to get an
		// adapter before pressing send.
		assertTrue(phone.runUntil(() -> ((ListView) share.findViewById(R.id.view_content_share_location_places_list)).getAdapter() != null, TIMEOUT_MS));
		share.findViewById(R.id.view_content_share_location_btn_send).performClick();
		assertTrue(phone.runUntil(() -> ben.messages.size() == before + 1, TIMEOUT_MS));
		// Without an address, the text ends after the coordinates and has no @addr part.
		assertEquals("loc://50.8x7.2", ben.messages.get(before).description);
	}

	@Test
	public void placesAreFoundAfterTheUserLeftTheLocationScreenAndCameBack() throws Throwable {
		final Phone phone = chatWithBen();
		shareLocation(phone, 50.7350, 7.1015, true);
		// Passes only if places are still found for a fix that arrives after the screen was left
		// and resumed.
		assertTrue(phone.runUntil(() -> phone.getTexts().contains("Cafe am Markt"), TIMEOUT_MS));
	}

	@Test
	public void voiceMessageRecordedThroughTheMicrophoneIsSent() throws Throwable {
		final Phone phone = chatWithBen();
		final int before = ben.messages.size();

		// Voice: record, stop, submit
		attach(phone, 3);
		// Row 3 of the attachment choice opens the recording screen.
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof RecordAudioActivity, TIMEOUT_MS));
		final Activity record = phone.getTopActivity();
		record.findViewById(R.id.view_audio_record_btn_record).performClick();
		// Lets the phone run for 500 ms while recording. The condition never holds, so runUntil
		// always runs to its timeout, and its result is ignored.
		phone.runUntil(() -> false, 500); // the user speaks
		// A second click on the same record button stops the recording before it is submitted.
		record.findViewById(R.id.view_audio_record_btn_record).performClick();
		record.findViewById(R.id.view_audio_record_btn_submit).performClick();
		assertTrue(phone.runUntil(() -> ben.messages.size() == before + 1, TIMEOUT_MS));
		String key = ben.messages.get(before).description;
		assertTrue(key, key.startsWith("audio://"));
		try (InputStream in = AwsHandler.instance().getS3Object(key).getObjectContent()) {
			// The content of the recorded audio can't be predicted, so only a non-empty object is
			// required.
			assertTrue(in.readAllBytes().length > 0);
		}
	}

	@Test
	public void videoFromTheCameraIsSent() throws Throwable {
		final Phone phone = chatWithBen();
		final int before = ben.messages.size();

		// Video, then Camera; the camera app hands back the video it took
		attach(phone, 1);
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 1, 1);
		// This is the file the camera app hands back, and its exact bytes are compared after the
		// upload.
		File video = File.createTempFile("video", ".3gp");
		Files.write(video.toPath(), new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p', '3', 'g', 'p', '4' });
		// The camera is asked with ACTION_VIDEO_CAPTURE and answered with the file's URI.
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video))).getAction());
		assertTrue(phone.runUntil(() -> ben.messages.size() == before + 1, TIMEOUT_MS));
		String key = ben.messages.get(before).description;
		assertTrue(key, key.startsWith("video://"));
		try (InputStream in = AwsHandler.instance().getS3Object(key).getObjectContent()) {
			assertArrayEquals(Files.readAllBytes(video.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void contactCardFromTheAddressBookIsSent() throws Throwable {
		final Phone phone = chatWithBen();
		final int before = ben.messages.size();
		// addContact returns the new contact's id, and the picked contact's URI is built from it
		// below.
		long id = AddressBook.addContact("Anna Lee", "+4922812345", null);

		// Contact, picked in the address book
		attach(phone, 4);
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		// The contact row asks the address book with ACTION_PICK, and the answer hands back the
		// contact's content URI.
		assertEquals(Intent.ACTION_PICK, phone.answer(Activity.RESULT_OK, new Intent().setData(contact)).getAction());
		assertTrue(phone.runUntil(() -> ben.messages.size() == before + 1, TIMEOUT_MS));
		String key = ben.messages.get(before).description;
		assertTrue(key, key.startsWith("vcard://"));
		try (InputStream in = AwsHandler.instance().getS3Object(key).getObjectContent()) {
			String vcard = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// The vCard built from the contact must carry its full name in FN and its number in
			// TEL.
			assertTrue(vcard, vcard.contains("FN:Anna Lee") && vcard.contains("TEL:+4922812345"));
		}
	}

	@Test
	public void friendsAreSharedWithTheFriend() throws Throwable {
		// The second friend is registered and befriended before chatWithBen logs in, so it already
		// exists on the server at login.
		BackendStore.User carl = registerUser("carl@friendcaller.example", "carl-password");
		carl.fields.put("Firstname", "Carl");
		BackendServer.store().befriend(registerUser(EMAIL, PASSWORD), carl);
		final Phone phone = chatWithBen();
		final int before = ben.messages.size();

		// Friend: Carl picked among the friends
		attach(phone, 5);
		// The picker's rows load after it opens, so the wait also needs the second friend's row,
		// found by first-name prefix through ShareTest.item.
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof SelectContactActivity && ShareTest.item(phone, "Carl") != null, TIMEOUT_MS));
		final SelectContactActivity picker = (SelectContactActivity) phone.getTopActivity();
		// onClicked selects the row, and the header's right button then sends the selection into
		// the chat.
		ShareTest.item(phone, "Carl").onClicked();
		picker.getView().getHeader().getButtonRight().performClick();
		assertTrue(phone.runUntil(() -> ben.messages.size() == before + 1, TIMEOUT_MS));
		String card = ben.messages.get(before).description;
		assertTrue(card, card.startsWith("friend://" + carl.id + "?") && card.contains("name=Carl"));
	}

	/**
	 * Runs first (hence the class's name order): a friend's message sent to the app after another
	 * test's login in the same sandbox isn't shown in the chat.
	 */
	@Test
	public void chatShowsTheFriendsPictureFetchedFromS3() throws Throwable {
		final Phone phone = chatWithBen();
		// as the friend's app uploads it
		final String key = AwsHandler.instance().submitFile(picture().getPath(), AwsBucket.Image, false, null);
		// The friend's SIP phone sends a message with the text and that key to the user's id.
		sipPhone(ben).sendMessage(null, registerUser(EMAIL, PASSWORD).id, "Look", false, null, key);
		// Passes once the text shows in the chat and RichMessagingManager reports a file for the
		// key.
		assertTrue(phone.runUntil(() -> phone.getTexts().contains("Look") && RichMessagingManager.instance().doesFileExist(key, null), TIMEOUT_MS));
	}
}
