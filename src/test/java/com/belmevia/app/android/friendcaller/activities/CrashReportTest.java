package com.belmevia.app.android.friendcaller.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceStartup;
import com.belmevia.stub.host.Phone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Crash reports: the start offers the report that the last run's crash left, and "Yes" hands it to
 * a mail app; a crash keeps its report and ends the app (a class of its own, as the crash ends the
 * process).
 */
public class CrashReportTest extends AppFixture {

	/** The report's dialog cancelled (back key): the start goes on, and the report is kept. */
	@Test
	public void backKeyOnTheReportDialogLetsTheStartGoOn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = context.openFileOutput("stack-1.stacktrace", Context.MODE_PRIVATE)) {
			out.write("report of the last run".getBytes());
		}
		final Phone phone = start();
		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof AlertDialog, TIMEOUT_MS));
		phone.getDialog().cancel();

		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
		assertEquals(1, context.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace")).length);
	}

	@Test
	public void startMailsTheLastCrashsReportAndACrashKeepsOne() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		try (FileOutputStream out = context.openFileOutput("stack-1.stacktrace", Context.MODE_PRIVATE)) {
			out.write("report of the last run".getBytes());
		}
		final Phone phone = start();
		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof AlertDialog, TIMEOUT_MS));
		((AlertDialog) phone.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		assertTrue(phone.runUntil(() -> !phone.getOtherAppsIntents().isEmpty(), TIMEOUT_MS));
		Intent mail = phone.getOtherAppsIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("report of the last run"));
		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
		assertEquals(0, context.getFilesDir().list((dir, name) -> name.endsWith(".stacktrace")).length);

		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash of the test");
		});
		crashing.start();
		crashing.join();
		assertTrue(phone.runUntil(() -> ShadowProcess.wasKilled(android.os.Process.myPid()), TIMEOUT_MS));
		File[] reports = context.getFilesDir().listFiles((dir, name) -> name.endsWith(".stacktrace"));
		assertEquals(1, reports.length);
		assertTrue(new String(Files.readAllBytes(reports[0].toPath())).contains("crash of the test"));
	}
}
