package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.profile.ProfileProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.stub.host.Phone;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The own profile and its picture: edited on EditProfileActivity and saved on the server stand-in;
 * the picture as the gallery and the crop hand it back, stored in S3 and named in the profile.
 */
public class EditProfileTest extends ProfileFixture {

	@Test
	public void profileAndPictureAreSaved() throws Exception {
		EditProfileActivity activity = (EditProfileActivity) _phone.getTopActivity();
		assertTrue(_phone.getTexts().contains("Pia"));

		// the picture: the gallery's pick, then the crop, as the phone's apps answer them
		activity.findViewById(R.id.edit_profile_picture).performClick();
		_phone.step();
		((ListView) _phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 1, 1);
		_phone.step();
		File picture = new File(activity.getCacheDir(), "me.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(Intent.ACTION_PICK, _phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))).getAction());
		Intent crop = _phone.answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertTrue(_phone.runUntil(() -> _user.fields.containsKey("ImageLarge"), TIMEOUT_MS));
		assertTrue(_user.fields.get("ImageLarge").startsWith("userimage://"));
		// the screen shows the profile fetched again after the picture before the user types on
		ProfileProvider profiles = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider();
		assertTrue(_phone.runUntil(() -> profiles.getData() != null && profiles.getData().getLargeImage() != null, TIMEOUT_MS));
		_phone.step();

		((LabeledTextBox) activity.findViewById(R.id.edit_profile_edit_firstname)).getTextBox().setText("Paula");
		((LabeledTextBox) activity.findViewById(R.id.edit_profile_edit_phoneMobile)).getTextBox().setText("+49 170 1234567");
		activity.getView().getHeader().getButtonRight().performClick();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof MainActivity, TIMEOUT_MS));
		assertEquals("Paula", _user.fields.get("Firstname"));
		assertEquals("+491701234567", _user.fields.get("Phone:NT_MOBILE"));
	}
}
