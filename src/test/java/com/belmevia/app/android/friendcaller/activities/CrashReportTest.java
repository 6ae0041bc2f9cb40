package com.belmevia.app.android.friendcaller.activities;

import android.app.AlertDialog;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceStartup;
import com.belmevia.stub.host.Phone;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertTrue;

/**
 * A crash of the app: its crash handler keeps a report and ends the app; the next start offers
 * the report, and "Yes" hands it to a mail app (a class of its own, as the crash ends the process).
 */
public class CrashReportTest extends AppFixture {

	@Test
	public void nextStartMailsTheReportOfACrash() throws Exception {
		final Phone phone = start();
		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash of the test");
		});
		crashing.start();
		crashing.join();
		assertTrue(phone.runUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), TIMEOUT_MS));

		final Phone next = start();
		assertTrue(next.runUntil(() -> next.getDialog() instanceof AlertDialog, TIMEOUT_MS));
		((AlertDialog) next.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(next.runUntil(() -> !next.getOtherAppsIntents().isEmpty(), TIMEOUT_MS));
		Intent mail = next.getOtherAppsIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("crash of the test"));
		assertTrue(next.runUntil(() -> next.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
	}
}
