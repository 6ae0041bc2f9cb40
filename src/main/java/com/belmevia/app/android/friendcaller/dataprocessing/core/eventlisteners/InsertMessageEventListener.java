/*
 * Takes a newly inserted message from the client event stream and pushes it, in this order, into
 * the shared RecentCache, the messages content provider, an optional user notification and an
 * analytics event. Whether to notify depends on the message direction, its event id and the screen
 * on top. Notifying also marks the message as missed and queues a summary text under its event and
 * parent ids.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import android.app.Activity;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.RecentCache;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageType;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.InsertMessageEvent;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.NotificationQueue;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class InsertMessageEventListener extends BaseEventListener {

	public InsertMessageEventListener(C2CallEventListener parent) {
		super(parent);
	}

	/**
	 * Synchronized, so inserts reaching this listener run one at a time. A wrong event type or a
	 * null message only reaches an assert, which does nothing unless assertions are enabled, so
	 * such an event is dropped.
	 */
	@Override
	public synchronized void handleEvent(C2CallEvent event) {
		
		if(event.getEventType() != C2CallEventType.InsertMessage){
			assert(false);
		}
		else
		{
			final InsertMessageEvent ime = (InsertMessageEvent)event;
			final Message message = ime.getMessage();
			
			if(message != null)
			{
				RecentCache.instance().add(message);

	        	EventContentProvider.insertEvent(FriendCallerApp.getAppContext(), EventContentProvider.createMessagesUri(), message, true);
	        	notifyIfNecessary(message);
	        	handleFlurryEvent(message);
			}
			else
			{
				assert(false);
			}
		}
	}

	
	/**
	 * Any exception is caught and printed, so an analytics failure never stops message handling.
	 * An outgoing message whose user id is a phone number logs SmsOut as well as MessageOut.
	 */
	private void handleFlurryEvent(Message message) {
		try {
			switch(message.getEventType()){
			case MessageIn:
				Flurry.onEvent(FlurryEventType.MessageIn);
				break;
			case MessageOut:
				if(StringExtra.isPhonenumber(message.getUserid()))
					Flurry.onEvent(FlurryEventType.SmsOut);
				Flurry.onEvent(FlurryEventType.MessageOut);
				break;
			default:
				assert(false);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * Sets the missed flag on the message in both branches, after the message has already been
	 * cached and inserted. Returns true only when a notification was posted; handleEvent ignores
	 * the result.
	 */
	private boolean notifyIfNecessary(Message message) {
		
		boolean notification = false;
		
		if(this.isNotficationNecessary(message)){
			
			Notifier.instance().messageNotification(FriendCallerApp.getAppContext(), message);
			message.setMissed(true);
			final String messageString = createNotificationString(message);
			NotificationQueue.instance().add(message.getEventId(), message.getParentId(), messageString);
			notification = true;
		}
		else{
			message.setMissed(false);
		}
		
		return notification;
	}

	/**
	 * When RichMessageType.create yields null, the raw content becomes the text. Known rich types
	 * map to a localized placeholder string, and any other type falls back to the content. A null
	 * message gives an empty string.
	 */
	private String createNotificationString(Message message) {
		String messageString = "";
		
		if(message == null)
			return messageString;
				
		final RichMessageType type =  RichMessageType.create(message.getContent());
		
		if(type == null)
			messageString = message.getContent();
		else{
			switch(type){
			case File:
				messageString = FriendCallerApp.getAppContext().getString(R.string.notification_richmessage_file);
				break;
			case Image:
				messageString = FriendCallerApp.getAppContext().getString(R.string.notification_richmessage_image);
				break;
			case Video:
				messageString = FriendCallerApp.getAppContext().getString(R.string.notification_richmessage_video);
				break;
			case Audio:
				messageString = FriendCallerApp.getAppContext().getString(R.string.notification_richmessage_audio);
				break;
			case Location:
				messageString = FriendCallerApp.getAppContext().getString(R.string.notification_richmessage_location);
				break;
			case VCard:
				messageString = FriendCallerApp.getAppContext().getString(R.string.notification_richmessage_vcard);
				break;
			case Friend:
				messageString = FriendCallerApp.getAppContext().getString(R.string.notification_richmessage_friend);
				break;
			default:
				messageString = message.getContent();
				
			}
		}
		
		return messageString;
	}

	/**
	 * Outgoing messages and event ids containing '#' never notify. Otherwise only an open chat
	 * with the same user suppresses the notification. For example, an incoming message from A with
	 * A's history on top gives false, while B's history, another screen or no tracked activity
	 * gives true.
	 */
	private boolean isNotficationNecessary(Message message) {
		boolean notification = false;
		
		Ln.d("fc_eventlistener", "InsertMessageEventListener.isNotificationnNecassary() - %s", message.getEventId());
		/** No notification for own messages or notifications ('#')*/
		if(message.getEventType() != MessageEventType.MessageOut && !message.getEventId().contains("#")){
			
			Activity topActiviy = BaseActivity.getTopActivity();
			if(topActiviy == null) {
				notification = true;
			}
			else{
				if(topActiviy instanceof MessagesHistoryActivity)
				{
					final MessagesHistoryActivity mha = (MessagesHistoryActivity)topActiviy;
					final String userId = mha.getUserid();
					
					if(!message.getUserid().equals(userId))
						notification = true;
				}
				else{
					notification = true;
				}
			}
		}
		else{
			notification = false;
		}
		
		
		return notification;
	}

	private void log(String text){
		Ln.d("InsertMessageEvent", text);
	}

}
