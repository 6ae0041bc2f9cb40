package com.belmevia.app.android.friendcaller.globalcallpane;

import android.app.Activity;
import android.view.View;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.activities.ContactDetailActivity;
import com.belmevia.app.android.friendcaller.activities.ContactsActivity;
import com.belmevia.app.android.friendcaller.activities.MainActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.activities.menus.MessagesHistoryMenuStub;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendSip;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls the user places: to a friend, whose phone is a second SIP phone (Peer), from the friend's
 * detail; in the call, hanging up; the test call to the echo contact from the friend list; a video
 * call.
 */
@Config(qualifiers = "h1280dp")
public class OutgoingCallTest extends AppFixture {

	private Phone _phone;

	/** Logs in with the friend online on a phone of his own, and opens his detail from the friend list. */
	private Peer friendsDetail(String first) throws Exception {
		BackendStore.User friend = registerUser(first.toLowerCase() + "@friendcaller.example", PASSWORD);
		friend.fields.put("Firstname", first);
		synchronized (BackendServer.store()) {
			BackendServer.store().befriend(registerUser(EMAIL, PASSWORD), friend);
		}
		Peer ret = Peer.register(friend);
		_phone = loginToMain();
		friendList();
		assertTrue(_phone.runUntil(() -> item(first) != null && item(first).getData().getStatus().isAvailable(), TIMEOUT_MS));
		item(first).findViewById(R.id.view_content_contacts_list_item_open).performClick();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof ContactDetailActivity, TIMEOUT_MS));
		return ret;
	}

	/** Shows the Friends tab, as the user taps it. */
	private void friendList() throws Exception {
		final MainActivity main = (MainActivity) _phone.getTopActivity();
		main.getTabHost().setCurrentTabByTag(MainActivity.__tabFriends);
		assertTrue(_phone.runUntil(() -> main.getCurrentActivity() instanceof ContactsActivity, TIMEOUT_MS));
	}

	/** The friend list's item of that name, or null. */
	private ContactsListItem item(String name) {
		for (ContactsListItem cur : views(_phone.getTopActivity().getWindow().getDecorView(), ContactsListItem.class)) {
			if (cur.getData() != null && name.equals(cur.getData().getDisplayName()))
				return cur;
		}
		return null;
	}


	private void click(int id) {
		_phone.getTopActivity().findViewById(id).performClick();
	}

	/** Job 19: the friend's phone rings; he answers, the call connects and the user's audio reaches him; he hangs up. */
	@Test
	public void friendIsCalledFromHisDetail() throws Exception {
		Peer erik = friendsDetail("Erik");
		click(R.id.content_contact_detail_button_call);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity, TIMEOUT_MS));
		final Activity pane = _phone.getTopActivity();
		assertNotNull(erik.next("ring"));
		assertTrue(erik.sendInviteOK(false));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTexts().contains("Connected") && _phone.getTexts().contains("Erik"), TIMEOUT_MS));
		assertNotNull(erik.next("rtp"));

		erik.hangUp();
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> pane.isDestroyed(), TIMEOUT_MS));
		erik.decrementReferenceCount();
	}

	/**
	 * Job 24: the user hangs up while the friend's phone still rings, and the call ends on both
	 * sides; called again, the friend answers and the call connects and stays up (the first
	 * call's hangup guard leaves it alone).
	 */
	@Test
	public void userHangsUpWhileItRingsAndCallsAgain() throws Exception {
		Peer fiona = friendsDetail("Fiona");
		click(R.id.content_contact_detail_button_call);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity, TIMEOUT_MS));
		final Activity pane = _phone.getTopActivity();
		assertNotNull(fiona.next("ring"));
		click(R.id.view_callbar_btn_hang_up);
		assertNotNull(fiona.next("hungUp"));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> pane.isDestroyed(), TIMEOUT_MS));
		assertFalse(fiona.sendInviteOK(false));

		click(R.id.content_contact_detail_button_call);
		assertNotNull(fiona.next("ring"));
		assertTrue(fiona.sendInviteOK(false));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTexts().contains("Connected"), TIMEOUT_MS));
		assertNull(fiona.next("hungUp", 1000));
		final Activity second = _phone.getTopActivity();
		click(R.id.view_callbar_btn_hang_up);
		assertNotNull(fiona.next("hungUp"));
		assertTrue(_phone.runUntil(() -> second.isDestroyed(), TIMEOUT_MS));
		fiona.decrementReferenceCount();
	}

	/** Job 25: the test call from the friend list is answered by the echo contact and ends when the user hangs up. */
	@Test
	public void testCallFromTheFriendListIsAnswered() throws Exception {
		_phone = loginToMain();
		friendList();
		assertTrue(_phone.runUntil(() -> item("Test call") != null, TIMEOUT_MS));
		item("Test call").findViewById(R.id.view_content_contacts_list_item_open).performClick();
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity, TIMEOUT_MS));
		final Activity pane = _phone.getTopActivity();
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTexts().contains("Connected") && _phone.getTexts().contains("Test call"), TIMEOUT_MS));
		// the keypad is for calls to phone numbers only
		assertFalse(pane.findViewById(R.id.view_callbar_button_dtmf).isShown());

		click(R.id.view_callbar_btn_hang_up);
		assertTrue(_phone.runUntil(() -> pane.isDestroyed(), TIMEOUT_MS));
		BackendStore.User user = registerUser(EMAIL, PASSWORD);
		List<BackendStore.Event> testCalls = new ArrayList<BackendStore.Event>();
		synchronized (BackendServer.store()) {
			for (BackendStore.Event cur : user.calls) {
				if (BackendSip.TEST_CALL_ID.equals(cur.contact))
					testCalls.add(cur);
			}
		}
		assertEquals(1, testCalls.size());
		assertTrue(testCalls.get(0).duration > 0);
	}

	/**
	 * Job 20: without the native video library, video is off (VideoManager): the friend's detail
	 * offers no video call, and the chat menu's video call goes out as an audio call, which the
	 * friend answers on the call screen.
	 */
	@Test
	public void videoCallGoesOutAsAudioWithoutVideo() throws Exception {
		Peer gina = friendsDetail("Gina");
		assertEquals(View.GONE, _phone.getTopActivity().findViewById(R.id.content_contact_detail_button_videocall).getVisibility());
		click(R.id.content_contact_detail_button_msg);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof MessagesHistoryActivity, TIMEOUT_MS));
		shadowOf(_phone.getTopActivity()).clickMenuItem(MessagesHistoryMenuStub.ItemId.VideoCall.value());
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity, TIMEOUT_MS));
		assertEquals("ring " + registerUser(EMAIL, PASSWORD).id, gina.next("ring"));
		assertTrue(gina.sendInviteOK(true));
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTexts().contains("Connected") && _phone.getTexts().contains("Gina"), TIMEOUT_MS));
		final Activity pane = _phone.getTopActivity();
		assertTrue(pane instanceof CallpaneActivity);
		gina.hangUp();
		assertTrue(_phone.runUntil(() -> pane.isDestroyed(), TIMEOUT_MS));
		gina.decrementReferenceCount();
	}

	/** A friend who declines the call: the call screen tells so and closes. */
	@Test
	public void declinedCallIsShownAndTheScreenCloses() throws Exception {
		Peer hanna = friendsDetail("Hanna");
		click(R.id.content_contact_detail_button_call);
		assertTrue(_phone.runUntil(() -> _phone.getTopActivity() instanceof CallpaneActivity, TIMEOUT_MS));
		final Activity pane = _phone.getTopActivity();
		assertNotNull(hanna.next("ring"));
		hanna.hangUp();
		assertTrue(_phone.getTexts().toString(), _phone.runUntil(() -> _phone.getTexts().contains("Declined"), TIMEOUT_MS));
		assertTrue(_phone.runUntil(() -> pane.isDestroyed(), TIMEOUT_MS));
		hanna.decrementReferenceCount();
	}
}
