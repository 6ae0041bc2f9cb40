/*
 * Posts, replaces and cancels the app's status-bar notifications through the platform
 * NotificationManager, with one public method per event kind (invitations, credit, calls, missed
 * calls, new friends, app status, chat messages, push alerts, progress). Every post turns a string
 * key into an int id through getNotificationId, so a later post with the same key replaces the
 * earlier notification, and the cancel methods find it by that key. Fixed keys give one slot per
 * kind, while message and push notifications use the user id as key, so each sender gets one slot.
 * The single shared instance also keeps a cache of event ids already shown, which the message and
 * push paths check so that a repeated event is shown once.
 */
package com.belmevia.app.android.friendcaller.services.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.widget.RemoteViews;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BoardActivity;
import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.activities.OpenInvitesActivity;
import com.belmevia.app.android.friendcaller.activities.SelectContactActivity;
import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.app.VisibilityManager;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.IdGenerator;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.PushMessage;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.storage.Cache;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Notifier {
	
	/**
	 * Fixed keys for the single-slot notification kinds. They share __notificationIdMap with user
	 * ids, so each key maps to one int id.
	 */
	private static String __invitationNotificationId = "__FriendCaller_Notification_Invitation__";
	private static String __appNotificationId		 = "__FriendCaller_Notification_App__";
	private static String __missedCallNotificationId = "__FriendCaller_MissedCall";
	private static String __callNotificationId		 = "__FriendCaller_Acrive_Call__";
	private static String __creditIncreasedId		 = "__FriendCaller_Credit_Increased__";
	private static String __newFriendsId		 	 = "__FriendCaller_New_Friends__";
	private static String __pushId 					 = "__FriendCaller_Push__";

	/**
	 * Event ids already notified, checked by both messageNotification and pushAlertNotification;
	 * only the keys matter, so values are stored as null.
	 */
	private final Cache<String, String> _recentMessageCache = new Cache<String, String>(20);
	
	/**
	 * Maps each string key to the int id given to NotificationManager; an entry, once added, stays
	 * for the life of the process.
	 */
	private static Map<String, Integer> __notificationIdMap = new HashMap<String, Integer>();
	private static IdGenerator __idGenerator = new IdGenerator();
	
	/**
	 * Created eagerly, and the constructor is private, so instance() always returns this one
	 * object.
	 */
	private static Notifier __instance = new Notifier();
	
	public static Notifier instance() {
		return __instance;
	}
	
	private Notifier() {
	}
	
	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	private static String getTitle(Context context) {
		return context.getString(R.string.app_name);
	}
	
	private static Vibrator getVibrator(Context context) {
		return (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Assigns a new id from __idGenerator the first time a key is seen, then returns the stored
	 * one. For example, the first call for a user id creates an id, and every later call for that
	 * user returns the same id, so notify() replaces and cancel() finds the same notification.
	 */
	private static int getNotificationId(String c2callid) {
		Integer result = __notificationIdMap.get(c2callid);
		if(result == null) {
			result = __idGenerator.nextInt();
			__notificationIdMap.put(c2callid, result);
		}
		return result;
	}
	
	/**
	 * Opens OpenInvitesActivity when tapped. The count replaces each literal "%s" in
	 * OpenInvitesInfoText, so a text "X %s" with 3 becomes "X 3".
	 */
	public void invitationNotification(Context context, int inviteCount) {
		Intent intent = new Intent(FriendCallerService.instance(), OpenInvitesActivity.class);
		Notification notification = new Notification(R.drawable.notification_icon_openinvites	, 
				context.getResources().getString(R.string.NotificationNewInvitation ),
				System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		setMessageNotificationLed(notification);
		
		
		String msg = context.getString(R.string.OpenInvitesInfoText);
		msg = msg.replace("%s", "" + inviteCount);
		notification.setLatestEventInfo(context, getTitle(context), 
				msg, 
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

		int id = getNotificationId(__invitationNotificationId);
		getNotificationManager(context).notify(id, notification);
	}
	
	/**
	 * Appends the amount as plain cents: with 150 the message gains " 150 cents" after the
	 * resource text.
	 */
	public void creditIncreasedNotification(Context context, int countCent) {
		String msg = context.getString(R.string.NotificationCreditIncreased);
		msg += " " + countCent + " cents";
		
		internalcreditIncreasedNotification(context, msg);
	}
	
	/**
	 * Builds "resource text" + previous amount + " -> " + current amount, with no space added
	 * between the resource text and the previous amount.
	 */
	public void creditIncreasedNotification(Context context, Credits prevCredit, Credits currentCredit) {
		String msg = context.getString(R.string.NotificationCreditIncreased);
		msg += prevCredit.getMoneyAmount().toCompactString();
		msg += " -> ";
		msg += currentCredit.getMoneyAmount().toCompactString();
		
		internalcreditIncreasedNotification(context, msg);
	}
	
	/**
	 * Uses the credit key's id both as the PendingIntent request code and as the notification id,
	 * so a new credit notice replaces the old one.
	 */
	private void internalcreditIncreasedNotification(Context context, String msg) {
		
		Intent intent = new Intent(context, StartupActivity.class);		
		Notification notification = new Notification(R.drawable.std_icon_credit, 
				"FriendCaller: Credit increased" , 
				System.currentTimeMillis());
		
		notification.flags = getMessageNotificationFlags();
		setSound(context, notification);
		
		notification.setLatestEventInfo(context, getTitle(context), 
				msg, 
				PendingIntent.getActivity(context, getNotificationId(__creditIncreasedId), intent, PendingIntent.FLAG_CANCEL_CURRENT));

		final int id = getNotificationId(__creditIncreasedId);
		getNotificationManager(context).notify(id, notification);
		
	}

	/**
	 * Posts nothing when the service instance is null, since the intent is built from it. The
	 * ongoing and no-clear flags keep the notification in place until cancelCallNotification
	 * removes it.
	 */
	public void callNotification(Context context, String userid, String user) {
		if(FriendCallerService.instance() != null) {
			Intent intent = new Intent(FriendCallerService.instance(), CallpaneActivity.class);
			intent.putExtra("fc_extra_userid", userid);	
			intent.putExtra("fc_extra_user", user);
			Notification notification = new Notification(R.drawable.notification_icon_call, 
					context.getResources().getString(R.string.NotificationCall),
					System.currentTimeMillis());

			// Assigned with = rather than |=, so these are the only flags set on this
			// notification.
			notification.flags = Notification.FLAG_ONGOING_EVENT  | Notification.FLAG_NO_CLEAR;
			notification.setLatestEventInfo(context, 
					context.getResources().getString(R.string.NotificationCall), 
					"", 
					PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
			
			int id = getNotificationId(__callNotificationId);				
			getNotificationManager(context).notify(id, notification);
		}
	}

	/**
	 * The count is shown both in the text and as notification.number; the sound is added only when
	 * asked for.
	 */
	public void missedCallNotification(Context context, int count, boolean sound) {
		Intent intent = new Intent(FriendCallerService.instance(), BoardActivity.class);
		
		String text = buildMissCallNotificationString(context, count);
		Notification notification = new Notification(R.drawable.notification_icon_missedcall, 
				text,
				System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		notification.number = count;
		setMessageNotificationLed(notification);
		if(sound) {
			setSound(context, notification);
		}
		
		notification.setLatestEventInfo(context, 
				getTitle(context),
				text, 
				PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

		int id = getNotificationId(__missedCallNotificationId);
		getNotificationManager(context).notify(id, notification);
	}
	
	public void newFriends(Context context, int newFriendsCount) {
		Intent intent = new Intent(FriendCallerService.instance(), SelectContactActivity.class);
		// This boolean extra asks SelectContactActivity to show the new-relations view.
		intent.putExtra("com.belmevia.app.android.friendcaller.SelectContactActivity.typeNewRelations", true);
		
		String text = buildNewFriendsNotificationString(context, newFriendsCount);
		Notification notification = new Notification(R.drawable.notification_icon_new_friend, 
				text,
				System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		setMessageNotificationLed(notification);
		setSound(context, notification);
		
		notification.setLatestEventInfo(context, 
				getTitle(context),
				text, 
				PendingIntent.getActivity(context, 0, intent,PendingIntent.FLAG_CANCEL_CURRENT ));

		int id = getNotificationId(__newFriendsId);
		getNotificationManager(context).notify(id, notification);
		
	}

	public void vibrate(Context context) {
		vibrate(context, 20);
	}
	
	/**
	 * Skips silently when no vibrator service is returned.
	 */
	public void vibrate(Context context, long millies) {
		Vibrator v = getVibrator(context);
		if(v != null) {
			v.vibrate(millies);
		}
	}
	
	/**
	 * Replaces every "%" character in the resource string, not a format specifier: a text "%
	 * missed" with 2 becomes "2 missed".
	 */
	private String buildMissCallNotificationString(Context context, int missedCounter) {
		String result = context.getResources().getString(R.string.NotificationMissedCall);
		result = result.replace("%", Integer.toString(missedCounter));
		return result;
	}
	
	private String buildNewFriendsNotificationString(Context context, int newFriendsCount) {
		String result = context.getResources().getString(R.string.NotificationNewFriends);
		result = result.replace("%", Integer.toString(newFriendsCount));
		return result;
	}

	
	/**
	 * Removes the previous app notification before posting the new one. The icon is the online
	 * icon only for Online; every other status, Sleep included, gets the offline icon. The
	 * status's value() string is the content text. Any exception is printed and swallowed, so
	 * after a failure past the cancel, no app notification remains.
	 */
	public synchronized void appNotification(Context context, FriendCallerApp.AppStatus appStatus) {
		try {
			cancelAppNotification(context);
			Intent intent = new Intent(FriendCallerService.instance(), StartupActivity.class);
			int icon = appStatus == FriendCallerApp.AppStatus.Online ? R.drawable.icon_app : R.drawable.icon_app_offline;
			if(appStatus == FriendCallerApp.AppStatus.Online || appStatus == FriendCallerApp.AppStatus.Sleep) {
			} else {
			}
			
			Notification notification = new Notification(icon, null, System.currentTimeMillis());
			notification.flags = Notification.FLAG_ONGOING_EVENT  | Notification.FLAG_NO_CLEAR;
			appStatus.value();
			FriendCallerApp.AppStatus status = FriendCallerApp.AppStatus.Offline;
			notification.setLatestEventInfo(context,
					"FriendCaller", 
					appStatus.value(), 
					PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

			int id = getNotificationId(__appNotificationId);				
			getNotificationManager(context).notify(id, notification);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public void messageNotification(Context context, Message message) {
		
	}
	
	/**
	 * A count of 0 clears this user's notification instead of posting. Otherwise the call is
	 * skipped when the event id was seen before; a null or empty event id bypasses that check, so
	 * it is always shown.
	 */
	public synchronized void messageNotification(Context context, MissedMessageNotification message, boolean sound) {
		if(message.missedEventCount == 0) {
			this.cancelUserNotification(context, message.userid);
		} else {
			
			final String mid = message.eventid;
			if(StringExtra.isNullOrEmpty(mid) == false) {
				if(_recentMessageCache.containsKey(mid)) {
					Ln.d("fc_db", "Notifier.messageNotification()  - this message was already notified -> ignore");
					return;
				} else {
					_recentMessageCache.put(mid, null);
				}
			}
			
			// The user id extra tells MessagesHistoryActivity which conversation to open.
			Intent intent = new Intent(context, MessagesHistoryActivity.class);
			intent.putExtra("extra_data_userid", message.userid);
			
			String msgsender = message.getDisplayName();
			Notification notification = new Notification(R.drawable.notification_icon_message, 
					context.getResources().getString(R.string.NotificationNewMessage),
					System.currentTimeMillis());
			notification.number = message.missedEventCount;
			// Vibration is added only together with sound, and only when the device's vibrate
			// setting is on and VisibilityManager reports the app as not visible.
			if(sound) {
				Notifier.instance().setSound(context, notification);
				if(DeviceExtra.isVibrateActive(context, 1) && !VisibilityManager.instance().isVisible()) {
					notification.defaults |= Notification.DEFAULT_VIBRATE;
				}
			}
			notification.flags = getMessageNotificationFlags();
			setMessageNotificationLed(notification);
			
			// Keyed by user id, so each sender has one notification that each new message
			// replaces.
			int id = getNotificationId(message.userid);
			Ln.d("fc_db", "Notifier.messageNotification() - %s /  %s / %s / %d", 
					message.eventid, message.userid, message.lastname, id);
			
			// Content text such as "[3] hello" for three unread messages whose last text is
			// "hello".
			String msg = "[" + message.missedEventCount + "] " + message.description;
			notification.setLatestEventInfo(context, 
					msgsender, 
					msg, 
					PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_ONE_SHOT));
			
			
			getNotificationManager(context).notify(id, notification);
		}
	}
	
	/**
	 * Needs a non-null message with non-null text; otherwise it logs and returns. Deduplication by
	 * mid works as in messageNotification.
	 */
	public synchronized void pushAlertNotification(Context context, PushMessage message) {
		
		if(message == null || message.getMessage() == null) {
			Ln.e("fc_error", "* * * Error: pushAlertNotification - Message is null!");
			return;
		}
		
		final String mid = message.getMid();
		if(StringExtra.isNullOrEmpty(mid) == false) {
			if(_recentMessageCache.containsKey(mid)) {
				Ln.d("fc_db", "Notifier.pushAlertNotification()  - this message was already notified -> ignore");
				return;
			} else {
				// The mid is recorded before the format check, so a malformed message is also
				// never retried under the same mid.
				_recentMessageCache.put(mid, null);
			}
		}
		
		// Expected format: "<sender>: <text>"
		final String REG = ": ";
		// Splits at the first ": " only: "Sender: hi: there" gives ["Sender", "hi: there"]. Text
		// without ": " gives one part and is logged and dropped, while "Sender: " gives an empty
		// body and an empty ticker.
		String[] parts = message.getMessage().split(REG, 2);
		if(parts.length != 2) {
			Ln.e("fc_error", "* * *Error: pushAlertNotification - message is malformed: " + message.getMessage());
		} else {
			String user = parts[0];
			String msg = parts[1];
			
			Intent intent = new Intent(context, StartupActivity.class);
			String ticker = "";
			if(msg.length() > 0) {
				// The ticker holds at most the first 24 characters of the body; a 30-character
				// body is cut to 24.
				int end = Math.min(msg.length(), 24);
				ticker = msg.substring(0, end);
			}
			Notification notification = new Notification(R.drawable.notification_icon_message, 
					ticker,
					System.currentTimeMillis());
			notification.flags = getMessageNotificationFlags();
			Notifier.instance().setSound(context, notification);
			if(DeviceExtra.isVibrateActive(context, 1) && !VisibilityManager.instance().isVisible()) {
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			setMessageNotificationLed(notification);
			
			notification.setLatestEventInfo(context, 
					user, 
					msg, 
					PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
			
			// Without a user id, a random UUID becomes the key, so each such alert gets its own
			// new id and none replaces another.
			String userid = message.getUid();
			if(StringExtra.isNullOrEmpty(userid)) {
				userid = UUID.randomUUID().toString();
			}
			
			int notificationId = getNotificationId(userid);
			getNotificationManager(context).notify(notificationId, notification);
		}
	}
	
	
	
	/**
	 * Builds a custom layout with a progress bar of maximum 100 at 0, posts it under the key's id,
	 * and returns it. The caller can then change the same object and pass it to sendNotification
	 * with the same key, which maps to the same id and so replaces it.
	 */
	public Notification progressNotification(Context context, String key) {
		int icon = R.drawable.icon_app;
		CharSequence tickerText = "Test Progress Notification";
		long when = System.currentTimeMillis();
		
		final Notification noti = new Notification(icon, tickerText, when);
		Intent notiIntent = new Intent(context, StartupActivity.class);
		PendingIntent pi = PendingIntent.getActivity(context, getNotificationId(key), notiIntent, 0);
		// Combined with |=, so auto-cancel is added to the notification's existing flags.
		noti.flags |=  Notification.FLAG_AUTO_CANCEL;
		
		CharSequence contentTitle = "Downloading initializing...";
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.view_progress_notification);
		contentView.setImageViewResource(R.id.view_progress_notification_icon, R.drawable.icon_app);
		contentView.setTextViewText(R.id.view_progress_notification_text, contentTitle);
		contentView.setProgressBar(R.id.view_progress_notification_bar, 100, 0, false);
	
		
		noti.contentView = contentView;
		noti.contentIntent = pi;
		
		sendNotification(context, noti, key);
		
		return noti;
	}
	
	/**
	 * Posting with a key already used replaces that notification, because getNotificationId
	 * returns the stored id.
	 */
	public void sendNotification(Context context, Notification notification, String key) {
		int id = getNotificationId(key);
		NotificationManager notificationManager = getNotificationManager(context);
		notificationManager.notify(id, notification);
	}
	
	public boolean cancelInvitationNotification(Context context) {
		return cancelNotification(context, __invitationNotificationId);
	}
	
	public boolean cancelCallNotification(Context context) {
		return cancelNotification(context, __callNotificationId);
	}
	
	public boolean cancelAppNotification(Context context) {
		return cancelNotification(context, __appNotificationId);
	}
	
	public boolean cancelMissedCallNotification(Context context) {
		return cancelNotification(context, __missedCallNotificationId);
	}
	
	public boolean cancelUserNotification(Context context, String userid) {
		return cancelNotification(context, userid);
	}
	
	/**
	 * Returns false, without calling NotificationManager, when the key was never given an id.
	 * Otherwise it cancels and returns true, even if that notification was already gone, for
	 * example after clearNotifications.
	 */
	private boolean cancelNotification(Context context, String id) {
		boolean result = false;
		Integer intid = __notificationIdMap.get(id);
		if(intid == null) {
			result = false;
		} else {
			NotificationManager notificationManager = getNotificationManager(context);
			notificationManager.cancel(intid);
			result = true;
		}
		return result;
	}

	
	
	/**
	 * The LED pattern takes effect together with FLAG_SHOW_LIGHTS from
	 * getMessageNotificationFlags.
	 */
	private void setMessageNotificationLed(Notification notification) {		
		notification.ledARGB = Color.GREEN;
		notification.ledOnMS = 300; // turn on for 300ms
		notification.ledOffMS = 1000; // turn off for 1 sec
	}
	
	/**
	 * Uses the ringtone stored in preferences when one is set. With no stored value, or on any
	 * exception, it falls back to the system default sound.
	 */
	private void setSound(Context context, Notification notification) {
		try {
			String uri = PreferenceExtra.getString(context, R.string.key_ringtoneMessage, null);
			if(uri != null) {
				notification.sound = Uri.parse(uri);
			} else {	
				notification.defaults |=  Notification.DEFAULT_SOUND;
			}
		} catch(Exception e) {
			e.printStackTrace();
			notification.defaults |=  Notification.DEFAULT_SOUND;
		}
	}
	
	/**
	 * Lights plus auto-cancel, so these notifications disappear once tapped. Callers assign the
	 * result, replacing any earlier flags.
	 */
	private int getMessageNotificationFlags() {
		return Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Removes all of this app's notifications but leaves __notificationIdMap as it is, so existing
	 * keys keep their ids.
	 */
	public void clearNotifications(Context context) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
	
}
