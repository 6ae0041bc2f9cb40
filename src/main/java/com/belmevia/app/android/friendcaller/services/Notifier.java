package com.belmevia.app.android.friendcaller.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.CallHistoryActivity;
import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.activities.MainActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.activities.NewRelationsActivity;
import com.belmevia.app.android.friendcaller.activities.OpenInvitesActivity;
import com.belmevia.app.android.friendcaller.activities.StartupActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.IdGenerator;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.util.extra.IntentExtra;

import java.util.HashMap;
import java.util.Map;

/**
 * The Notifier class provides the application notification mechanism.
 */
public class Notifier {
	

	/** The unique static instance. */
	private static Notifier	__instance;
	
	/** The Constant invitation id. */
	private static String __invitationNotificationId = "__FriendCaller_Notification_Invitation__";
	
	/** The Constant app notification id. */
	private static String __appNotificationId = "__FriendCaller_Notification_App__";
	
	/** The Constant missed call notification id. */
	private static String __missedCallNotificationId = "__FriendCaller_MissedCall";
	
	/** The call notification id. */
	private static String __callNotificationId = "__FriendCaller_Acrive_Call__";
	
	/** The Constant credit notification id. */
	private static String __creditIncreasedId = "__FriendCaller_Credit_Increased__";
	
	/** The Constant new relation notification id. */
	private static String __newFriendsId = "__FriendCaller_New_Friends__";
	
	/** The notification id map. */
	private static Map<String, Integer> __notificationIdMap = new HashMap<String, Integer>();
	
	/** The id generator. */
	private static IdGenerator __idGenerator = new IdGenerator();
	
	/** The number of missed calls. */
	private int _missedCallCount = 0;
	
	/** The vibrator. */
	private Vibrator			_vibrator;
	
	/** The NotificationManager. */
	private NotificationManager _notificationManager;
	
	/** The notification title. */
	private String _title;

	
	/**
	 * Instantiates a new notifier by the given context.
	 * 
	 * @param context The context.
	 */
	private Notifier(Context context) {
		_vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
		_notificationManager = ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE));
		_title = context.getString(R.string.app_name);
	}
	
	/**
	 * The instance of the class.
	 * 
	 * @return the instance.
	 */
	public static Notifier instance() {
		// Returns null until initInstance has run, so that must happen before any notification is
		// sent.
		return __instance;
	}
	
	/**
	 * Init the unique instance.
	 * @param context The context.
	 */
	public static void initInstance(Context context) {
		// Each call replaces the instance and resets the missed-call count, but the static id map
		// and generator are kept, so existing notifications can still be cancelled.
		__instance = new Notifier(context);
	}

	/**
	 * Gets the next generated notification id depending on the given {@link String}.
	 * 
	 * @param c2callId The {@link String}.
	 * @return The generated notification id.
	 */
	private static int getNotificationId(String c2callId) {
		// Maps a string key to one int id and reuses it. Posting again under the same key replaces
		// the shown notification instead of adding another. The fixed keys and user ids share this
		// map, so the two must never be equal.
		Integer result = __notificationIdMap.get(c2callId);
		if(result == null) {
			result = Integer.valueOf(__idGenerator.nextInt());
			__notificationIdMap.put(c2callId, result);
		}
		return result;
	}
	
	/**
	 * invitation received notification
	 * Sends open invitation notification.
	 * 
	 * @param context the context
	 */
	public void invitationNotification(Context context, int newInvitations) {
		// Built against the service instance rather than the given context, so FriendCallerService
		// must already be running.
		Intent notificationIntent = new Intent(FriendCallerService.instance(), OpenInvitesActivity.class);
		Notification notification = new Notification(R.drawable.notification_icon_openinvites, context.getResources().getString(R.string.NotificationNewInvitation), System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		setMessageNotificationLed(notification);
		String msg = context.getString(R.string.OpenInvitesInfoText);
		// Replaces every "%s" with the count, e.g. "%s new invitations" with 3 gives "3 new
		// invitations".
		msg = msg.replace("%s", "" + newInvitations);
		// Request code 0 is used everywhere. FLAG_CANCEL_CURRENT drops any earlier PendingIntent
		// for the same target activity before a new one is created.
		notification.setLatestEventInfo(context, _title, msg, PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		int notificationId = getNotificationId(__invitationNotificationId);
		_notificationManager.notify(notificationId, notification);
	}



	/**
	 * credit notification
	 * Sends credit increased notification.
	 * 
	 * @param context 		   the context
	 * @param previousCredit   the previous credit
	 * @param newCredit		   the new credit
	 */
	public void creditIncreasedNotification(Context context, Credits previousCredit, Credits newCredit) {
		Intent 		notificationIntent = new Intent(FriendCallerService.instance(), StartupActivity.class);
		Notification notification 	   = new Notification(R.drawable.std_icon_credit, "FriendCaller: Credit increased", System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		// This text and the ticker are fixed English strings, not resources.
		String msg = "Your credit increased: "+previousCredit.getMoneyAmount().toCompactString()+" -> "+newCredit.getMoneyAmount().toCompactString();
		notification.setLatestEventInfo(context, _title, msg, PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		int notificationId = getNotificationId(__creditIncreasedId);
		_notificationManager.notify(notificationId, notification);
	}

	
	/**
	 * Sends call notification.
	 * 
	 * @param context the context
	 */
	public void callNotification(Context context) {
		Intent notificationIntent = new Intent(FriendCallerService.instance(), CallpaneActivity.class);
		Notification notification = new Notification(R.drawable.notification_icon_call, context.getResources().getString(R.string.NotificationCall), System.currentTimeMillis());
		// Replaces the message flags: there is no LED and no auto-cancel. The user cannot clear
		// this notification, so cancelCallNotification must remove it.
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(context, context.getResources().getString(R.string.NotificationCall), "", PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		int notificationId = getNotificationId(__callNotificationId);
		_notificationManager.notify(notificationId, notification);
	}
	

	/**
	 * missed call notification
	 * Sends missed call notification.
	 * 
	 * @param context the context
	 */
	public void missedCallNotification(Context context) {
		// The count is incremented before the text is built, so the first missed call shows 1. It
		// grows until cancelMissedCallNotification resets it, and the same id makes the
		// notification update in place.
		_missedCallCount++;
		Intent notificationIntent = new Intent(FriendCallerService.instance(), CallHistoryActivity.class);
		String msg = buildMissCallNotificationString(context); 
		Notification notification = new Notification(R.drawable.notification_icon_missedcall, msg, System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		setMessageNotificationLed(notification);
		// The count text is the title and the body is empty.
		notification.setLatestEventInfo(context, msg, "",PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		int notificationId = getNotificationId(__missedCallNotificationId);
		_notificationManager.notify(notificationId, notification);
	}

	/**
	 * new friends notification
	 * Sends new friend has installed fc.
	 * 
	 * @param context the context
	 * @param newFriendCount the new friend count 
	 */
	public void newFriends(Context context, int newFriendCount) {
		Intent notificationIntent = new Intent(FriendCallerService.instance(), NewRelationsActivity.class);
		String msg = buildNewFriendsNotificationString(context, newFriendCount); 
		Notification notification = new Notification(R.drawable.notification_icon_new_friend, msg, System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		setMessageNotificationLed(notification);
		notification.setLatestEventInfo(context, _title, msg ,PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		int notificationId = getNotificationId(__newFriendsId);
		_notificationManager.notify(notificationId, notification);
	}
	
	/**
	 * Vibrate.
	 */
	public void vibrate() {
		// A short 20 ms pulse.
		vibrate(20);
	}
	
	public void vibrate(long millies) {
		// Skipped when no vibrator service was returned; millies is the duration in milliseconds.
		if(_vibrator != null)
			_vibrator.vibrate(millies);
	}

	/**
	 * Build miss call notification string.
	 * 
	 * @param context the context
	 * @return the string
	 */
	private String buildMissCallNotificationString(Context context) {
		String pattern = context.getResources().getString(R.string.NotificationMissedCall);
		// Replaces every bare "%" character, not "%s". The pattern "% missed calls" with a count
		// of 2 gives "2 missed calls".
		return pattern.replace("%", Integer.toString(_missedCallCount));
	}

	/**
	 * Build new friends notification string.
	 * 
	 * @param context the context
	 * @param newFriendCount the new friend count
	 * @return the string
	 */
	private String buildNewFriendsNotificationString(Context context, int newFriendCount) {
		String pattern = context.getResources().getString(R.string.NotificationNewFriends);
		// Same bare "%" rule as the missed-call text.
		return pattern.replace("%", Integer.toString(newFriendCount));
	}
	
	/**
	 * Sends app notification.
	 * 
	 * @param context the context
	 * @param appStatus the app status
	 */
	synchronized public void appNotification(Context context, FriendCallerApp.AppStatus appStatus) {
		// Synchronized so concurrent status changes cannot interleave. The old status notification
		// is cancelled before the new one is posted under the same id.
		cancelAppNotification();
		Intent notificationIntent = new Intent(FriendCallerService.instance(), StartupActivity.class);
		// Every status other than Online gets the offline icon.
		int icon = appStatus == FriendCallerApp.AppStatus.Online ? R.drawable.icon_app : R.drawable.icon_app_offline;
		// A null ticker means status changes show no scrolling text.
		Notification notification = new Notification(icon, null, System.currentTimeMillis());
		notification.flags = Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(context, "FriendCaller", appStatus.value(), PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT));
		int notificationId = getNotificationId(__appNotificationId);
		_notificationManager.notify(notificationId, notification);
	}

	
	/**
	 * Sends message notification.
	 * 
	 * @param context the context
	 * @param message the {@link Message} which have been received
	 */
	public void messageNotification(Context context, Message message) {
		Intent notificationIntent;
		String title;
		if(message.getParent() != null) {
			notificationIntent = new Intent(context, MessagesHistoryActivity.class);
			IntentExtra.sendExtraData(notificationIntent, message.getParent());
			title = message.getParent().getName();
		}
		else {
			//We should not be here...
			assert false;
			// Assertions are normally disabled, so a message without a parent lands here. It opens
			// MainActivity under the unknown-caller label.
			notificationIntent = new Intent(context, MainActivity.class);
			title = context.getResources().getString(R.string.CallHistoryLabelUnknown);
		}
		Notification notification = new Notification(R.drawable.notification_icon_message, context.getResources().getString(R.string.NotificationNewMessage), System.currentTimeMillis());
		notification.flags = getMessageNotificationFlags();
		setMessageNotificationLed(notification);
		// FLAG_UPDATE_CURRENT keeps the PendingIntent and overwrites its extras. The request code
		// is the user's notification id, so each user's message notification has its own
		// PendingIntent carrying that user's conversation.
		notification.setLatestEventInfo(context, title, message.getContent(), PendingIntent.getActivity(context, Notifier.getNotificationId(message.getUserid()), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		// One notification per user id, so a new message from the same user replaces the previous
		// one. cancelUserNotification with that id removes it.
		int nitificationId = Notifier.getNotificationId(message.getUserid());
		_notificationManager.notify(nitificationId, notification);
	}


	/** Cancels an existing invitation notification. */
	public boolean cancelInvitationNotification() {
		return cancelNotification(__invitationNotificationId);
	}
	
	/** Cancels an existing call notification.*/
	public boolean cancelCallNotification() {
		return cancelNotification(__callNotificationId);
	}
	
	/** Cancels an existing app notification. */
	public boolean cancelAppNotification() {
		return cancelNotification(__appNotificationId);
	}

	/** Cancels an existing missedCall notification. */
	public boolean cancelMissedCallNotification() {
		// Reset first so the next missed call counts from 1 again.
		_missedCallCount = 0;
		return cancelNotification(__missedCallNotificationId);
	}
	
	/**
	 * Cancels an existing notification by the given {@link String}.
	 * 
	 * @param c2callId The {@link String}.
	 * @return Whether the notification has been canceled
	 */
	public boolean cancelUserNotification(String c2callId) {
		return cancelNotification(c2callId);
	}
	
	
	
	
	/**
	 * Cancels an existing notification by the given {@link String}.
	 * 
	 * @param id The id key.
	 * @return Whether the notification has been canceled
	 */
	private boolean cancelNotification(String id) {
		// Returns false only when the key never received an id. It returns true even if the
		// notification was already dismissed, and the map entry is kept for reuse.
		Integer notificationId = __notificationIdMap.get(id);
		boolean result = true;
		if(notificationId == null)
			result = false;
		else {
			_notificationManager.cancel(notificationId);
			result = true;
		}
		return result;
	}
	
	/**
	 * Configure the messages LED.
	 * 
	 * @param notification
	 */
	private void setMessageNotificationLed(Notification notification) {
		// Opaque green LED blinking 100 ms on and 100 ms off.
		notification.ledARGB 	= 0xFF33CC00;
		notification.ledOnMS 	= 100;
		notification.ledOffMS 	= 100;
	}

	/**
	 * Gets the message notification flags.
	 * 
	 * @return the message notification flags
	 */
	private int getMessageNotificationFlags() {
		// Lights the LED and removes the notification when it is tapped; shared by all
		// message-style notifications.
		return Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
	}

	/**
	 * Clear all notifications. 
	 */
	public void clearNotifications() {
		// Removes every notification of this app, but keeps the id map and the missed-call count.
		_notificationManager.cancelAll();
	}
}
