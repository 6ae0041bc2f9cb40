/*
 * Specializes RichMediaResultHandler so that each kind of picked rich media becomes a send object
 * handed to the listener. The four onAction overloads cover a friend, media at a path in an
 * AwsBucket, a place, and a location with its address. Each overload wraps its arguments in the
 * matching FriendSendObject, MediaSendObject, GooglePlaceSendObject or LocationSendObject and
 * passes it to onRichMediaSelectionFinished. With a null listener the selection is dropped and
 * nothing is built.
 */
package com.belmevia.app.android.friendcaller.activities.resulthandlers;

import android.app.Activity;
import android.location.Address;
import android.location.Location;

import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.BaseRichMessageSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.FriendSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.GooglePlaceSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.LocationSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.MediaSendObject;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.SimplePlace;

public class NewMessageRichMediaResultHandler extends RichMediaResultHandler {
	/*=========================== Singelton ===================================*/
	private static NewMessageRichMediaResultHandler __instance = new NewMessageRichMediaResultHandler();
	/**
	 * Returns the same single object as typedInstance, typed as the base handler.
	 */
	public static RichMediaResultHandler instance(){
		return typedInstance();
	}
	
	/**
	 * Gives callers that need the subclass type the same eagerly created object.
	 */
	public static NewMessageRichMediaResultHandler typedInstance(){
		return __instance;
	}
	
	@Override
	protected void onAction(Activity activity, OnFinishListener listener,
			String userid, String friendKey) {
		if(listener != null) {
			BaseRichMessageSendObject so =new FriendSendObject(userid, friendKey);
			listener.onRichMediaSelectionFinished(so);
		}
	}
	@Override
	protected void onAction(Activity activity, OnFinishListener listener,
			String userid, String path, AwsBucket bucket) {
		if(listener != null) {
			// MediaSendObject takes the bucket before the path, the reverse of this method's
			// parameter order.
			BaseRichMessageSendObject so =new MediaSendObject(userid, bucket, path);
			listener.onRichMediaSelectionFinished(so);
		}
	}
	@Override
	protected void onAction(Activity activity, OnFinishListener listener,
			String userid, SimplePlace place) {
		if(listener != null) {
			BaseRichMessageSendObject so =new GooglePlaceSendObject(userid, place);
			listener.onRichMediaSelectionFinished(so);
		}
	}
	@Override
	protected void onAction(Activity activity, OnFinishListener listener,
			String userid, Location location, Address address) {
		if(listener != null) {
			// The location and the address go into one LocationSendObject, so both reach the
			// listener together in a single callback.
			BaseRichMessageSendObject so =new LocationSendObject(userid, location, address);
			listener.onRichMediaSelectionFinished(so);
		}
	}
	
}
