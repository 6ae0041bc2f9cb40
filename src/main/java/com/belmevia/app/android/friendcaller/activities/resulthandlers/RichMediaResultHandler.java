/*
 * Routes activity results from image, video, audio, contact, friend and location pickers to one
 * handler per request code. Each handler turns the result into a media path, a vCard copy, a
 * friend link or a location and passes it to an onAction overload, which hands it to the
 * RichMessagingManager singleton. Handlers act only when resultCode is RESULT_OK, and each is
 * wrapped in try/catch so a failure only prints a stack trace. Friend sends run on a new
 * background thread, while the other handlers run on the calling thread under the instance lock.
 */
package com.belmevia.app.android.friendcaller.activities.resulthandlers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.provider.ContactsContract;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.BaseRichMessageSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsContentType;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.SimplePlace;
import com.belmevia.lib.android.friendcaller.util.extra.FileExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RichMediaResultHandler {

	/**
	 * Single shared instance, created when the class loads and returned by instance().
	 */
	private static RichMediaResultHandler __instance = new RichMediaResultHandler();
	
	public static RichMediaResultHandler instance() {
		return __instance;
	}
	
	
	/**
	 * Same dispatch as the six-argument overload, with a null finish listener.
	 */
	public synchronized void onActivityResult(final Activity activity, final String userid, int requestCode, int resultCode, Intent data) {
		onActivityResult(activity, null, userid, requestCode, resultCode, data);
	}
	
	/**
	 * The method is synchronized on the singleton, so results are handled one at a time. A request
	 * code not listed in the switch is ignored.
	 */
	public synchronized void onActivityResult(final Activity activity, final OnFinishListener finishListener, final String userid, int requestCode, int resultCode, Intent data) {
		Ln.d("fc_tmp", "MessageHistoryActivity.onActivityResult() - %d / %d", requestCode, resultCode);
		
		switch(requestCode) {
		case ActivityRequestCodes.PICK_IMAGE:
			try {
				handlePickImage(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case ActivityRequestCodes.TAKE_PHOTO:
			try {
				handleTakePhoto(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			break;
		case ActivityRequestCodes.PICK_CONTACT:
			try {
				handleContact(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case ActivityRequestCodes.PICK_FRIEND:
			try {
				handleFriend(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case ActivityRequestCodes.PICK_LOCATION:
			try {
				handleLocation(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case ActivityRequestCodes.RECORD_AUDIO:
			try {
				handleRecordAudio(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case ActivityRequestCodes.TAKE_VIDEO:
			try {
				handleTakeVideo(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case ActivityRequestCodes.PICK_VIDEO:
			try {
				handlePickVideo(activity, finishListener, userid, resultCode, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		}
	}
	
	private void handleFriend(final Activity activity, final OnFinishListener finishListener, final String userid, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// Each selected friend id is sent as its own message.
			final String[] friendIds = data.getStringArrayExtra("fc_extra_data_user_id");
			// Provider lookups and sends run off the calling thread. The lock is released once
			// start() returns, so these sends are not serialized with later results.
			Thread thRun = new Thread() {
				@Override
				public void run() {
					for(String cur : friendIds) {
						// One analytics event is logged per friend, even when sendFriend later
						// returns early.
						Flurry.onEvent(FlurryEventType.RichMediaSendFriend);
						sendFriend(activity, finishListener, userid, cur);
					}
				}
			};
			
			thRun.start();
		}
	}
	
	private void sendFriend(
			final Activity activity,
			final OnFinishListener finishListener,
			final String userid, 
			final String friendid) 
	{
		// The friend is skipped when StringExtra.isNullOrEmpty reports true for the two ids.
		if(StringExtra.isNullOrEmpty(friendid, userid))
			return;
		
		Ln.d("fc_tmp", "RichMediaResultHandler.sendFriend() - user: %s, friend: %s", userid, friendid);
		// The friend is looked up in the friends content URI. A null result means nothing is sent.
		ContactData contact = ContactContentProvider.getContactDataById(activity, ContactContentProvider.CONTENT_URI_FRIENDS, friendid);
		if(contact != null) {
			List<StringPair> params = new ArrayList<StringPair>();
			if(contact.eMail != null) {
				params.add(new StringPair("email", contact.eMail));
			}
			// The name is always present, while email and fbid are added only when non-null, so
			// the list holds one to three pairs.
			params.add(new StringPair("name", contact.getDisplayName()));
			if(contact.openId_fb != null) {
				params.add(new StringPair("fbid", contact.openId_fb));
			}
			
			// key=value pairs, URI-encoded and joined by '&'
			StringBuilder builder = new StringBuilder();
			for(int i=0; i<params.size(); i++) {
				StringPair p = params.get(i);
				String encodedValue = Uri.encode(p.value);
				builder.append(p.key).append("=").append(encodedValue);
				// The separator goes only between pairs, giving for example name=Ann%20Lee&fbid=42
				// with no trailing '&'.
				if(i<params.size()-1) {
					builder.append("&");
				}
			}
			String friendMessage = "friend://" + friendid + "?" + builder.toString();
			Ln.d("fc_tmp", "handleFriend() - message: %s", friendMessage);
			// Sent through the four-argument onAction, which calls sendVCard with the link as the
			// key.
			onAction(activity, finishListener, userid, friendMessage);				
		}
	}
	
	private void handleContact(Activity activity, OnFinishListener finishListener, final String userid, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - %s", data.getData());
			// managedQuery ties the cursor to the activity's lifecycle. Every returned row is
			// processed in the loop below.
			Cursor cursor =  activity.managedQuery(data.getData(), null, null, null, null);
    		
			if(cursor != null && cursor.moveToFirst()) {
	            do {
	            	String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
	            	// The row's lookup key selects that contact's vCard from the contacts
	            	// provider.
	            	Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
	            	try {
	            		// The local copy supplies a file path for upload. An exception here is
	            		// caught per row, so later rows are still sent.
	            		File vcardCopy = createVCardCopy(activity, uri);
	            		Ln.d("fc_tmp", "RichMediaResultHandler.handleContact() - vcard copy: %s", vcardCopy);
	            		if(vcardCopy != null) {
	            			Flurry.onEvent(FlurryEventType.RichMediaSendContact);
	            			onAction(activity, finishListener, userid, vcardCopy.getAbsolutePath(), AwsBucket.Vcard);
	            		}	            		
	            	}
	            	catch(Exception ex) {
	            		ex.printStackTrace();
	            	}
	            } while(cursor.moveToNext());
			}   
		}	
	}
	
	/**
	 * Streams the vCard at the URI into a media file with a random name and the vCard extension.
	 * Returns null when the copy reports failure or any step throws.
	 */
	private File createVCardCopy(Activity activity, Uri uri) {
		File res = null;
		try {
			FileInputStream fis = activity.getContentResolver().openAssetFileDescriptor(uri, "r").createInputStream();          
			
			String vcardFileName = new StringBuilder(String.valueOf(StringExtra.getRandom128())).append(".").append(AwsContentType.Vcard.getExtension()).toString();
            String vcardFilePath = MediaExtra.getMediaPath(DownloadType.File, vcardFileName);
            File vcfFile = new File(vcardFilePath);
                      
        	// res is set before copying and reset to null if copyInputStreamToFile returns false.
        	res = vcfFile;
            boolean success = FileExtra.copyInputStreamToFile(fis, vcfFile);
            if(!success) {
            	res = null;
            }  
		}
		catch(Exception ex) {
			ex.printStackTrace();
			res = null;
		}	
		return res;
	}
	
	private void handleLocation(Activity activity, OnFinishListener finishListener, final String userid, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// A location takes priority over a place. The address may be null and is sent together
			// with the location.
			Location loc = (Location) data.getParcelableExtra("extra_data_location");
			Address addr = (Address) data.getParcelableExtra("extra_data_address");
			SimplePlace place = (SimplePlace) data.getParcelableExtra("extra_data_place");
		
			// The analytics event is logged even when neither a location nor a place is present
			// and nothing is sent.
			Flurry.onEvent(FlurryEventType.RichMediaSendLocation);
			if(loc != null) {
				Ln.d("fc_places", "handleLocation() - Location/Address: %s / %s", loc, addr);
				onAction(activity, finishListener, userid, loc, addr);
				
			}	
			else if(place != null) {
				Ln.d("fc_places", "handleLocation() - Place: %s / %s", place.name, place.reference);
				onAction(activity, finishListener, userid, place);				
				
				
			}				
		}
	}
	
	private void handleRecordAudio(Activity activity, OnFinishListener finishListener, final String userid, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			// The URI string itself, not a resolved file path, is passed on as the path.
			String filepath = uri.toString();
			Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - RECORD_AUDIO: %s / %s", uri, filepath);
			Flurry.onEvent(FlurryEventType.RichMediaSendVoiceMail);
			onAction(activity, finishListener, userid, filepath, AwsBucket.Audio);			
		}		
	}
	
	private void handleTakeVideo(Activity activity, OnFinishListener finishListener, final String userid, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			Ln.d("fc_tmp", "AcitvityResult : TAKE_VIDEO : %s", data.getDataString());
			
			Uri uri = data.getData();
			// With a null URI nothing is sent and no event is logged.
			if(uri != null) {
				String filepath = MediaExtra.getLocalVideoPath(activity, uri);
				Ln.d("fc_tmp", "RichMediaResultHandler.onActivityResult() - TAKE_VIDEO: %s / %s", uri, filepath);
				Flurry.onEvent(FlurryEventType.RichMediaSendVideo);
				onAction(activity, finishListener, userid, filepath, AwsBucket.Video);	
			}
		}
	}
	
	private void handlePickImage(Activity activity, OnFinishListener finishListener, final String userid, int resultCode, Intent data) throws FileNotFoundException {
		if(resultCode == Activity.RESULT_OK) {
			String filepath = MediaExtra.getLocalImagePath(activity, data.getData());
			Flurry.onEvent(FlurryEventType.RichMediaSendPhoto);
			onAction(activity, finishListener, userid, filepath, AwsBucket.Image);	
		}
	}
	
	private void handlePickVideo(Activity activity, OnFinishListener finishListener, final String userid, int resultCode, Intent data) throws FileNotFoundException {
		if(resultCode == Activity.RESULT_OK) {
			// The path is resolved with the same helper as handlePickImage, then uploaded to the
			// Video bucket.
			String filepath = MediaExtra.getLocalImagePath(activity, data.getData());
			Flurry.onEvent(FlurryEventType.RichMediaSendVideo);
			onAction(activity, finishListener, userid, filepath, AwsBucket.Video);	
		}
	}
	
	private void handleTakePhoto(Activity activity, OnFinishListener finishListener, final String userid, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK) {
			// The UUID without dashes is 32 hex characters, so the name looks like 3f2a…9c.jpg and
			// does not collide with earlier photos.
			String filename = new StringBuilder(String.valueOf(UUID.randomUUID().toString().replace("-", ""))).append(".jpg").toString();
			// The photo is read from a fixed temporary name in the image media folder and moved to
			// the unique name. This leaves the temporary name free for the next capture.
			String src = MediaExtra.getMediaPath(DownloadType.Image, ".friendcaller_tmp_picture.png", true);
			String dest = MediaExtra.getMediaPath(DownloadType.Image, filename, true);
	
			FileExtra.moveFile(src, dest);
			Ln.d("fc_tmp", "ActivityResult: TAKE_PHOTO: %s", dest);
			
			Flurry.onEvent(FlurryEventType.RichMediaSendPhoto);
			onAction(activity, finishListener, userid, dest, AwsBucket.Image);	
		}
	}
	
	/**
	 * The base onAction overloads ignore activity and finishListener and pass null as the
	 * manager's last argument. They are protected so a subclass can replace them.
	 */
	protected void onAction(Activity activity, OnFinishListener finishListener, String userid, String friendKey) {
		RichMessagingManager.instance().sendVCard(userid, friendKey, null);
	}
	
	protected void onAction(Activity activity, OnFinishListener finishListener, String userid, String path, AwsBucket bucket) {
		RichMessagingManager.instance().sendRichMessage(userid, path, bucket, (String)null);
	}
	
	protected void onAction(Activity activity, OnFinishListener finishListener, String userid, SimplePlace place) {
		RichMessagingManager.instance().sendLocation(userid, place, null);
	}
	
	protected void onAction(Activity activity, OnFinishListener finishListener,String userid, Location location, Address addr) {
		RichMessagingManager.instance().sendLocation(userid, location, addr, null);
	}
	
	
	/**
	 * Callback for a prepared send object. This class only passes it along and never calls it.
	 */
	public interface OnFinishListener {
		public abstract void onRichMediaSelectionFinished(BaseRichMessageSendObject sendObject);
		
	}
	
}
