/*
 * Shows the startup choice dialog on a Robolectric activity and checks that its list has three
 * rows with the new-user row last. It then picks that row, and later cancels a second showing,
 * checking each time that the dialog closed and what getResult reports.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The startup choice (sign in with Facebook, existing user, new user): a row picked in the list
 * becomes the dialog's result, and cancelling means Exit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DialogChoiceStartupTest {

	@Test
	public void pickedRowIsTheResultAndCancelExits() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		DialogChoiceStartup dialog = new DialogChoiceStartup(activity);
		dialog.show();
		ListView list = (ListView) dialog.findViewById(R.id.view_dialog_choice_list);
		assertEquals(3, list.getAdapter().getCount());
		// getView for position 2 builds the third row, and its Title must be the new-user text;
		// the click below picks the same position.
		TextView title = (TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.Title);
		assertEquals(activity.getString(R.string.DialogStartupChoiceNewUserTitle), title.getText().toString());

		// performItemClick with position 2 and id 2 picks the third row, and idleMainLooper runs
		// anything the click posted to the main looper before the dialog is checked as closed.
		list.performItemClick(null, 2, 2);
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertEquals(DialogChoiceStartup.Result.NewUser, dialog.getResult());

		// The same dialog object is shown again, so the Exit read after the cancel shows that the
		// earlier NewUser result is replaced, not kept.
		dialog.show();
		dialog.findViewById(R.id.view_dialog_choice_button_cancel).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(DialogChoiceStartup.Result.Exit, dialog.getResult());
	}
}
