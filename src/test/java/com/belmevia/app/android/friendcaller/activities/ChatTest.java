package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.MessagesHistoryMenuStub;
import com.belmevia.app.android.friendcaller.broadcast.RegistrationGuard;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipListener;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.dataprocessing.messages.MessageStatusHandler;
import com.belmevia.lib.android.friendcaller.util.extra.ResourcesExtra;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A chat with a friend, who is on a SIP client of his own: his message is notified, the
 * notification opens the chat, which reports it read; the reply reaches him, and his read report
 * shows it read; his message, deleted, leaves the chat and the server's history; clearing the
 * history empties it on the server and closes the chat.
 */
public class ChatTest extends AppFixture {

	@Test
	public void notifiedMessageIsReadAndAnsweredAndTheHistoryCleared() throws Exception {
		final BackendStore.User user = registerUser(EMAIL, PASSWORD);
		final BackendStore.User ben = registerUser("ben@friendcaller.example", "ben-password");
		ben.fields.put("Firstname", "Ben");
		BackendServer.store().befriend(user, ben);
		final Phone phone = loginToMain();

		AndroidSipHandler bensPhone = sipPhone(ben);
		final String callId = bensPhone.sendMessage(null, user.id, "Are you there?", false, null, null);

		Context context = RuntimeEnvironment.getApplication();
		final NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(phone.runUntil(() -> message(notifications, context) != null, TIMEOUT_MS));
		Notification notification = message(notifications, context);
		assertEquals("[1] Are you there?", notification.extras.getString(Notification.EXTRA_TEXT));
		notification.contentIntent.send();

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MessagesHistoryActivity
				&& phone.getTexts().contains("Are you there?"), TIMEOUT_MS));
		assertTrue(phone.runUntil(() -> Integer.valueOf(4).equals(MessageStatusHandler.instance().get(callId)), TIMEOUT_MS));

		MessagesHistoryActivity chat = (MessagesHistoryActivity) phone.getTopActivity();
		// the entry's footer shows the message's time
		MessagesHistoryListItemBase received = item(chat, "Are you there?");
		assertEquals(ResourcesExtra.getStdTimeFormatWithoutDate(context.getResources()).format(new Date(received.getData().event.getTimestamp())),
				((TextView) received.findViewById(R.id.view_content_messages_history_list_item_footer)).getText().toString());
		((EditText) chat.findViewById(R.id.view_content_messages_history_chatinput_edit_message)).setText("Yes, here");
		chat.findViewById(R.id.view_content_messages_history_chatinput_button_send).performClick();
		assertTrue(phone.runUntil(() -> phone.getTexts().contains("Yes, here") && ben.messages.size() == 2, TIMEOUT_MS));

		// Ben reads the reply: the chat shows it read
		assertTrue(bensPhone.sendReadReport(null, user.id, ben.messages.get(1).id));
		assertTrue(phone.runUntil(() -> shadowOf(((ImageView) item(chat, "Yes, here").findViewById(R.id.view_content_messages_history_list_item_status))
				.getDrawable()).getCreatedFromResId() == R.drawable.icon_msg_status_read, TIMEOUT_MS));

		// Ben's message deleted: gone from the chat and from the server's history
		item(chat, "Are you there?").findViewById(R.id.view_content_messages_history_list_item_bubble).performLongClick();
		phone.step();
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, 1, 1);
		assertTrue(phone.runUntil(() -> !phone.getTexts().contains("Are you there?") && user.messages.size() == 1, TIMEOUT_MS));
		assertEquals("Yes, here", user.messages.get(0).description);

		shadowOf(chat).clickMenuItem(MessagesHistoryMenuStub.ItemId.Delete.value());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(phone.runUntil(() -> !(phone.getTopActivity() instanceof MessagesHistoryActivity), TIMEOUT_MS));
		assertTrue(user.messages.isEmpty());
		assertEquals(2, ben.messages.size());
	}

	/** An SMS sent in a chat with a number before its price is known fails with a box, no crash. */
	@Test
	public void smsBeforeItsPriceIsKnownFails() throws Exception {
		registerUser(EMAIL, PASSWORD).credit = 100000;
		final Phone phone = loginToMain();
		// the server holds back the price lookup that the chat starts
		synchronized (BackendServer.store()) {
			phone.getTopActivity().startActivity(new Intent(phone.getTopActivity(), MessagesHistoryActivity.class)
					.putExtra(MessagesHistoryActivity.EXTRA_DATA_USERID, "+4917099999"));
			phone.step();
			Activity chat = phone.getTopActivity();
			((EditText) chat.findViewById(R.id.view_content_messages_history_chatinput_edit_message)).setText("Hello by SMS");
			chat.findViewById(R.id.view_content_messages_history_chatinput_button_send).performClick();
			phone.step();
			assertTrue(chat instanceof MessagesHistoryActivity && phone.getTexts().contains("Sending message failed."));
		}
	}

	/**
	 * The user's SIP phone of his own, with a new session of the server, registered, once the app
	 * is registered too (the login reaches MainActivity before its registration has run).
	 */
	public static AndroidSipHandler sipPhone(BackendStore.User user) throws Exception {
		Thread appRegistered = new Thread(() -> {
			try {
				SipMediator.getSipHandler().waitForRegister();
			} catch (InterruptedException e) {
				// the time is up
			}
		});
		appRegistered.start();
		appRegistered.join(TIMEOUT_MS);
		BackendStore.Session session = new BackendStore.Session();
		session.id = BackendStore.randomHex(32);
		session.userId = user.id;
		BackendServer.store().sessions.put(session.id, session);
		LinkedList<String> proxies = new LinkedList<String>();
		proxies.add(BackendServer.LOCAL_ADDRESS + ":" + BackendServer.start()[1]);
		AndroidSipHandler ret = new AndroidSipHandler(BackendServer.LOCAL_ADDRESS, proxies, user.id, session.id);
		ret.setSipListener(new AndroidSipListener());
		ret.incrementReferenceCount();
		ret.waitForInit(120);
		assertTrue(ret.register(RegistrationGuard.DEFAULT_REGISTRATION_INTERVAL, false));
		return ret;
	}

	/** The chat's entry that shows the text, or null. */
	private static MessagesHistoryListItemBase item(View view, String text) {
		if (view instanceof MessagesHistoryListItemBase && ((MessagesHistoryListItemBase) view).getData() != null
				&& text.equals(((MessagesHistoryListItemBase) view).getData().event.getContent()))
			return (MessagesHistoryListItemBase) view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				MessagesHistoryListItemBase ret = item(((ViewGroup) view).getChildAt(i), text);
				if (ret != null)
					return ret;
			}
		}
		return null;
	}

	private static MessagesHistoryListItemBase item(Activity activity, String text) {
		return item(activity.getWindow().getDecorView(), text);
	}

	/** The new-message notification, or null. */
	private static Notification message(NotificationManager notifications, Context context) {
		for (Notification cur : shadowOf(notifications).getAllNotifications()) {
			if (context.getString(R.string.NotificationNewMessage).equals(String.valueOf(cur.tickerText)))
				return cur;
		}
		return null;
	}
}
