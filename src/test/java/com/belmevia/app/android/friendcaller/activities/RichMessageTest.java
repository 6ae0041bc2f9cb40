package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.messageshistory.ViewMessagesHistory;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsHandler;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A picture from the gallery sent in a chat: uploaded to S3 over HTTPS with the login's
 * credentials, and its key sent to the friend.
 */
public class RichMessageTest extends AppFixture {

	@Test
	public void pictureFromTheGalleryIsUploadedAndItsKeySent() throws Throwable {
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		final BackendStore.User ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		BackendServer.store().befriend(user, ben);
		final Phone phone = loginToMain();
		RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), MessagesHistoryActivity.class)
				.putExtra(MessagesHistoryActivity.EXTRA_DATA_USERID, ben.id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MessagesHistoryActivity, TIMEOUT_MS));

		((ViewMessagesHistory) ((MessagesHistoryActivity) phone.getTopActivity()).getView()).getHeader().getButtonRight().performClick();
		phone.step();
		// Picture, then Gallery
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 0, 0);
		phone.step();
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 0, 0);
		File picture = File.createTempFile("picture", ".jpg");
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		assertEquals(Intent.ACTION_PICK, phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))).getAction());

		assertTrue(phone.runUntil(() -> ben.messages.size() == 1, TIMEOUT_MS));
		String key = ben.messages.get(0).description;
		assertTrue(key, key.startsWith("image://"));
		try (InputStream in = AwsHandler.instance().getS3Object(key).getObjectContent()) {
			assertArrayEquals(Files.readAllBytes(picture.toPath()), in.readAllBytes());
		}
	}
}
