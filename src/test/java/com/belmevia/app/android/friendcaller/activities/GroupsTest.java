/*
 * Creates a group from the Friends tab, opens it from the list and edits it, checking each step
 * against the group record in the backend store. The group object taken from the store is polled
 * after each save, so its name, members and image are read as the server changes them. The helpers
 * friend, item and openTab come from FriendsTest, and choose comes from InvitationsTest.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.groupdetail.ViewGroupDetail;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import static com.belmevia.app.android.friendcaller.activities.FriendsTest.friend;
import static com.belmevia.app.android.friendcaller.activities.FriendsTest.item;
import static com.belmevia.app.android.friendcaller.activities.InvitationsTest.choose;
import static com.belmevia.app.android.friendcaller.activities.FriendsTest.openTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Groups: a group made of friends, then opened and edited (a member added, renamed, a picture).
 */
@Config(qualifiers = "h1280dp")
public class GroupsTest extends AppFixture {

	@Test
	public void groupIsCreatedOpenedAndEdited() throws Exception {
		final BackendStore.User anna = friend("Anna", "Able");
		final BackendStore.User bert = friend("Bert", "Brown");
		final BackendStore.User carl = friend("Carl", "Cole");
		// The user's own id is expected among the group's members, next to the chosen friends.
		final BackendStore.User me = registerUser(EMAIL, PASSWORD);
		final Phone phone = loginToMain();
		ContactsActivity friends = openTab(phone, MainActivity.__tabFriends, ContactsActivity.class);
		assertTrue(phone.runUntil(() -> item(phone, "Carl Cole") != null, TIMEOUT_MS));

		friends.getView().getHeader().getButtonRight().performClick();
		// Position 1 of the Friends header's choice starts a new group. Position 0 is the
		// invitation entry InvitationsTest uses.
		choose(phone, 1);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof SelectContactActivity && item(phone, "Bert Brown") != null, TIMEOUT_MS));
		// Tapping an item in SelectContactActivity marks it. Carl stays unmarked, so he is not in
		// the first member set.
		item(phone, "Anna Able").onClicked();
		item(phone, "Bert Brown").onClicked();
		((SelectContactActivity) phone.getTopActivity()).getView().getHeader().getButtonRight().performClick();
		phone.step();
		((EditText) phone.getDialog().findViewById(R.id.std_input_text_dialog_edittext)).setText("Team");
		((Button) phone.getDialog().findViewById(R.id.std_input_text_dialog_button_positive)).performClick();
		// The name dialog's positive button creates the group on the server, and the test waits
		// until the store lists a group for the user.
		assertTrue(phone.runUntil(() -> !BackendServer.store().groupsOf(me.id).isEmpty(), TIMEOUT_MS));
		final BackendStore.Group group = BackendServer.store().groupsOf(me.id).get(0);
		assertEquals("Team", group.name);
		// Members are compared as a set: the creator plus Anna and Bert, in any order.
		assertEquals(new HashSet<String>(Arrays.asList(me.id, anna.id, bert.id)), group.members);

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MainActivity && item(phone, "Team") != null, TIMEOUT_MS));
		// defaultAction stands for tapping the item, which opens the group's detail.
		item(phone, "Team").defaultAction();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof GroupDetailActivity && item(phone, "Bert Brown") != null, TIMEOUT_MS));
		GroupDetailActivity detail = (GroupDetailActivity) phone.getTopActivity();
		ViewGroupDetail view = (ViewGroupDetail) detail.getView();
		// The right header button turns the detail into editing, where Carl, a friend outside the
		// group, is listed so he can be added.
		view.getHeader().getButtonRight().performClick();
		phone.step();
		assertTrue(phone.runUntil(() -> item(phone, "Carl Cole") != null, TIMEOUT_MS));
		item(phone, "Carl Cole").onClicked();
		((EditText) detail.findViewById(R.id.view_content_group_detail_label_user_name_edit)).setText("Team 2");
		// The same button saves the new name and the added member together.
		view.getHeader().getButtonRight().performClick();
		// The store changes the group object in place, so the same reference is polled for the new
		// name.
		assertTrue(phone.runUntil(() -> "Team 2".equals(group.name), TIMEOUT_MS));
		assertEquals(new HashSet<String>(Arrays.asList(me.id, anna.id, bert.id, carl.id)), group.members);

		// the group's picture, as the gallery and the crop hand it back, stored in S3 and named in the group
		view.getHeader().getButtonRight().performClick();
		phone.step();
		// Editing is opened again before the picture is tapped.
		detail.findViewById(R.id.view_content_group_detail_image_picture).performClick();
		phone.step();
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 1, 1);
		phone.step();
		// A 200 by 200 PNG in the cache directory serves as the gallery's pick. The crop's answer
		// then carries a 120 by 120 bitmap in its data extra.
		File picture = new File(detail.getCacheDir(), "team.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// answer returns the intent it answered, so the first call must answer the gallery's pick.
		// The second call answers the crop.
		assertEquals(Intent.ACTION_PICK, phone.answer(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture))).getAction());
		phone.answer(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888)));
		assertTrue(phone.runUntil(() -> group.image != null, TIMEOUT_MS));
		assertTrue(group.image, group.image.startsWith("userimage://"));
	}
}
