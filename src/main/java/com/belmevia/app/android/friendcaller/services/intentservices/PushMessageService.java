/*
 * Handles one PushMessage, sent by GcmIntentService, on an IntentService worker thread. Messages
 * whose push type is neither alert nor info are dropped. An info push whose text starts with the
 * credit prefix either refreshes the credit from the service when online, or parses the cent
 * amount from the text and shows a notification. Alert pushes branch on the numeric message type.
 * Chat and call-me pushes post a notification and queue the message. An incoming-call push caches
 * the caller's uid and name, then wakes the device, waits for Wi-Fi, starts the service and logs
 * in. Exceptions are caught at each level and only printed.
 */
package com.belmevia.app.android.friendcaller.services.intentservices;

import android.app.IntentService;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.statuschange.OnlineStatusProvider;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.NotificationQueue;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.PushMessage;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.PushUidCache;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.extra.NetExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushMessageService extends IntentService {

	/**
	 * Push type codes compared with the number parsed from the pt extra.
	 */
	public static final int		PUSH_TYPE_ALERT			= 0;
	public static final int		PUSH_TYPE_SINFO			= 1;
	public static final int		PUSH_TYPE_BADGE			= 2;

	/**
	 * Message type codes compared with the number parsed from the mt extra.
	 */
	public static final int		MESSAGE_TYPE_CHAT		= 0;
	public static final int		MESSAGE_TYPE_CALL_ME	= 1;
	public static final int		MESSAGE_TYPE_INCOMING_CALL	= 2;

	/**
	 * Group 1 captures the cent digits, for example "FriendCaller Credit : 250 Cent" gives "250".
	 */
	public static final Pattern	__creditPattern			= Pattern.compile("FriendCaller Credit :\\s*(\\d+) Cent");
	/**
	 * Skips the first two space-separated words, and group 1 takes the rest except the last three
	 * characters, because the trailing dots match any character. For example "Incoming call from
	 * Bob..." gives "from Bob".
	 */
	public static final Pattern __incomingCallPattern = Pattern.compile("[^ ]* [^ ]* (.*)...");

	public PushMessageService() {
		super(PushMessageService.class.getName());
	}

	public PushMessageService(String name) {
		super(name);

	}

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Ln.d("fc_gcm", "GCM -- onHandleIntent()");

			// The key must match the one GcmIntentService uses when it starts this service.
			PushMessage message = (PushMessage) intent.getParcelableExtra("FC_C2DM_MESSAGE");

			Ln.d("fc_gcm", "GCM -- %s", message.toString());

			// Rejects a null message and any push type other than 0 or 1, including the -1 that
			// GcmIntentService sets when pt is missing or not a number.
			if (!isMessageValid(message)) {
				Ln.e("fc_gcm", "GCM -- Message is not valid -> ignore!");
				return;
			}

			// The credit check comes first, so an info push without the credit prefix reaches the
			// else branch and is only logged.
			if (isCreditPush(message)) {
				handleCreditPush(message);
			} else if (message.getPushType() == PUSH_TYPE_ALERT) {
				handleAlertPush(message);
			} else {
				Ln.e("fc_gcm", "GCM -- Message is invalid (no credit and no alert) -> ignore!");
			}

			// Recorded for every message that passed validation, including info pushes that were
			// logged as invalid just above.
			Flurry.onEvent(FlurryEventType.PushReceived);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void handleCreditPush(PushMessage message) {
		if (message.getMessage() == null) {
			Ln.e("fc_gcm", "GCM -- Message text is null -> ignore!");
		} else if (isOnline()) {
			Ln.d("fc_gcm", "GCM -- Credit Message - User is online -> refresh credits");
			FriendCallerServiceMediator.instance().refreshUserCredit();
		} else {
			Matcher m = __creditPattern.matcher(message.getMessage());
			// find lets the credit phrase appear anywhere in the text.
			boolean matchFound = m.find();
			if (!matchFound) {
				Ln.e("fc_gcm", "GCM -- Credit Message is malformed -> ignore! %d", m.groupCount());
			} else {
				String centString = m.group(1);
				try {
					if (StringExtra.isNullOrEmpty(centString)) {
						Ln.e("fc_gcm", "GCM -- Credit Message - cent string is null or empty: %s", centString);
					} else {
						// A digit string beyond the int range, such as "99999999999", throws
						// NumberFormatException and no notification is shown.
						int cents = Integer.parseInt(centString);
						Notifier.instance().creditIncreasedNotification(PushMessageService.this, cents);
					}
				} catch (NumberFormatException ex) {
					Ln.e("fc_gcm", "GCM -- Credit Message is malformed - cents: %s", centString);
					ex.printStackTrace();
				}
			}
		}
	}

	private void handleAlertPush(PushMessage message) {
		Ln.d("fc_gcm", "GCM -- handleAlertPush()");

		String messageTypeString = message.getMessageType();
		// A null or empty type returns without handling anything, while an unparsable one such as
		// "x" keeps the default 0 and is handled as chat.
		int messageType = MESSAGE_TYPE_CHAT;
		try {
			if (StringExtra.isNullOrEmpty(messageTypeString)) {
				Ln.e("fc_gcm", "GCM -- message type is null or empty: %s", message.getMessageType());
				return;
			}

			messageType = Integer.parseInt(messageTypeString);
		} catch (Exception ex) {
			Ln.e("fc_gcm", "GCM -- melformed message type: %s", message.getMessageType());
		}

		switch (messageType) {
		case MESSAGE_TYPE_CHAT:
			handleAlertChat(message);
			break;
		// Call-me pushes take the same path as chat: a notification plus a queue entry.
		case MESSAGE_TYPE_CALL_ME:
			handleAlertCallme(message);
			break;
		case MESSAGE_TYPE_INCOMING_CALL:
			handleAlertIncomingCall(message);
			break;

		default:
			Ln.e("fc_gcm", "GCM -- Unknown message type: %s", message.getMessageType());
			break;
		}
	}

	private void handleAlertChat(PushMessage message) {
		Ln.d("fc_gcm", "GCM -- handleAlertChat()");
		Notifier.instance().pushAlertNotification(PushMessageService.this, message);
		// The message is queued only after the notification has been posted.
		NotificationQueue.instance().add(message);
	}

	private void handleAlertCallme(PushMessage message) {
		handleAlertChat(message);
	}

	private void handleAlertIncomingCall(PushMessage message) {
		try {
			// When the call screen is already visible, the push is dropped completely, and no uid
			// is cached.
			if (CallinActivity.isVisible()) {
				Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - another call is currently active -> ignore");
			} else if (message == null || message.getUid() == null) {
				Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - message is null or malformed: %s -> ignore", message);
			} else {
				// The uid-to-name entry is cached before the network attempt, so it is stored even
				// when Wi-Fi never comes up.
				storeMessageUid(message);

				WakeLockExtra.instance().acquireWifi();
				// Follows the same wake, Wi-Fi and login sequence as
				// GcmIntentService.startNetworkAndLogin, but a failed wait or login is not
				// reported.
				WakeLockExtra.instance().acquireFull(60000L);
				boolean success = NetExtra.waitForWifi(this);
				if (success) {
					Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - starting FriendCaller Service");
					FriendCallerServiceManager.instance().start();
					Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - auto login if possible...");
					int error = FriendCallerServiceManager.instance().autoLoginIfPossible(this, true, true);
					Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - auto login if possible... - done. (%d)", error);
					if (error == 0) {
						WakeLockExtra.instance().acquireFull(60000L);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On an exception the partial wake lock is released.
			WakeLockExtra.instance().releasePartial();
		}
	}

	private void storeMessageUid(PushMessage message) {
		try {
			String from = parseNameFromIncomingCallMessage(message);
			// A failure while parsing or caching is swallowed, so the wake-up that follows still
			// runs.
			PushUidCache.instance().put(message.getUid(), from);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private String parseNameFromIncomingCallMessage(PushMessage message) {
		// A null message text throws here, and storeMessageUid catches it, so nothing is cached.
		Matcher m = __incomingCallPattern.matcher(message.getMessage());
		boolean matchFound = m.find();
		String name = null;
		if (!matchFound) {
			Ln.e("fc_gcm", "GCM -- IncomingCall message is malformed -> ignore! %d", m.groupCount());
			// When the pattern fails, for example on text with fewer than two spaces, the whole
			// text is used as the name.
			name = message.getMessage();
		} else {
			 name = m.group(1);
		}
		return name;
	}

	private boolean isCreditPush(PushMessage message) {
		// Requires push type 1 and text starting with the credit prefix, and an alert push with
		// the same text is not a credit push.
		return message.getPushType() == PUSH_TYPE_SINFO && message.getMessage() != null
				&& message.getMessage().startsWith("FriendCaller Credit :");
	}

	private boolean isMessageValid(PushMessage message) {
		return message != null && (message.getPushType() == PUSH_TYPE_ALERT || message.getPushType() == PUSH_TYPE_SINFO);
	}

	private boolean isOnline() {
		OnlineStatusProvider statusProvider = Providers.getOnlineStatusProvider();
		// Online only when the provider reports Online and the service mediator also reports a
		// connection.
		return statusProvider != null && statusProvider.getData() != null
				&& statusProvider.getData() == ConnectivityStatus.Online && FriendCallerServiceMediator.instance() != null
				&& FriendCallerServiceMediator.instance().isConnected();
	}
}
