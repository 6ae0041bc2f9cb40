package com.belmevia.app.android.friendcaller.globalcallpane;

import android.app.Activity;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.MissedCallTable;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 23: a friend's call rings on the incoming-call screen (CallinActivity, opened by
 * CallinHandler); answered, it goes on in the call screen until the user hangs up; rejected, the
 * caller is declined; not answered, it is recorded as a missed call.
 */
public class IncomingCallTest extends AppFixture {

	private Phone _phone;

	/** Logs in and has the user called by the caller, who is a friend or not. */
	private Peer calledBy(String first, boolean friend) throws Exception {
		_phone = loginToMain();
		BackendStore.User caller = registerUser(first.toLowerCase() + "@friendcaller.example", PASSWORD);
		caller.fields.put("Firstname", first);
		if (friend) {
			synchronized (BackendServer.store()) {
				BackendServer.store().befriend(registerUser(EMAIL, PASSWORD), caller);
			}
		}
		Peer ret = Peer.register(caller);
		ringing(ret);
		return ret;
	}

	/** The peer calls; returns the incoming-call screen that rings. */
	private Activity ringing(Peer peer) throws Exception {
		final Activity before = _phone.getTopActivity();
		peer.invite(registerUser(EMAIL, PASSWORD).id, false, false);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallinActivity && _phone.getTopActivity() != before, TIMEOUT_MS));
		return _phone.getTopActivity();
	}

	private void click(int id) {
		_phone.getTopActivity().findViewById(id).performClick();
	}

	@Test
	public void answeredCallRunsUntilTheUserHangsUp() throws Exception {
		Peer carla = calledBy("Carla", true);
		assertTrue(_phone.runUntil(() -> _phone.getTexts().contains("Carla"), TIMEOUT_MS));
		click(R.id.view_callin_btn_take_audio);

		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity, TIMEOUT_MS));
		assertNotNull(carla.next("connected"));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTexts().contains("Connected") && _phone.getTexts().contains("Carla"), TIMEOUT_MS));

		final Activity pane = _phone.getTopActivity();
		click(R.id.view_callbar_btn_hang_up);
		assertNotNull(carla.next("hungUp"));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> pane.isDestroyed(), TIMEOUT_MS));
		carla.decrementReferenceCount();
	}

	/**
	 * A caller who is no friend: rejected, the call is declined and not missed; not answered, it is
	 * missed under the caller's id; answered, the call screen names the caller.
	 */
	@Test
	public void strangersCallIsDeclinedMissedOrNamedWhenAnswered() throws Exception {
		Peer dora = calledBy("Dora", false);
		final String doraId = registerUser("dora@friendcaller.example", PASSWORD).id;
		final Activity rejected = _phone.getTopActivity();
		click(R.id.view_callin_btn_reject);
		assertEquals("failed 603", dora.next("failed"));
		assertTrue(_phone.runUntil(() -> rejected.isDestroyed(), TIMEOUT_MS));
		assertEquals(Collections.emptyList(), missedCallers());

		final Activity unanswered = ringing(dora);
		dora.hangUp();
		assertTrue(_phone.runUntil(() -> unanswered.isDestroyed(), TIMEOUT_MS));
		assertEquals(Collections.singletonList(doraId), missedCallers());

		ringing(dora);
		click(R.id.view_callin_btn_take_audio);
		assertNotNull(dora.next("connected"));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity
				&& _phone.getTexts().contains(doraId) && _phone.getTexts().contains("Connected"), TIMEOUT_MS));
		dora.hangUp();
		dora.decrementReferenceCount();
	}

	/** Two calls in a row that ring out: each is one missed call, of the one who called. */
	@Test
	public void eachUnansweredCallIsMissedOnce() throws Exception {
		Peer erna = calledBy("Erna", true);
		final String ernaId = registerUser("erna@friendcaller.example", PASSWORD).id;
		final Activity first = _phone.getTopActivity();
		erna.hangUp();
		assertTrue(_phone.runUntil(() -> first.isDestroyed(), TIMEOUT_MS));

		final Activity second = ringing(erna);
		erna.hangUp();
		assertTrue(_phone.runUntil(() -> second.isDestroyed(), TIMEOUT_MS));
		assertEquals(Collections.singletonList(ernaId), missedCallers());
		assertEquals(2, missedCount(ernaId));
		erna.decrementReferenceCount();
	}

	/** The users of the missed calls that the app keeps. */
	private static List<String> missedCallers() {
		List<String> ret = new ArrayList<String>();
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MissedCallContentProvider.CONTENT_URI, null, null, null, null)) {
			while (cursor.moveToNext())
				ret.add(cursor.getString(cursor.getColumnIndex(MissedCallTable.Column.Userid.getName())));
		}
		return ret;
	}

	/** How many calls of the user the app keeps as missed. */
	private static int missedCount(String userId) {
		try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(MissedCallContentProvider.CONTENT_URI, null, null, null, null)) {
			while (cursor.moveToNext())
				if (userId.equals(cursor.getString(cursor.getColumnIndex(MissedCallTable.Column.Userid.getName()))))
					return cursor.getInt(cursor.getColumnIndex(MissedCallTable.Column.Count.getName()));
		}
		return 0;
	}
}
