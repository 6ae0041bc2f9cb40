/*
 * Builds Bundles of Facebook feed-dialog parameters from app string resources or caller values,
 * and reads string fields out of JSON objects. The invite, message, location and share-call-me
 * helpers all pass their values to getFeedBundle. getFeedBundle stores each non-null value under
 * the key name, caption, message, description, link or picture. getField returns null when the
 * object is null or the lookup throws a JSONException, and prints that exception instead of
 * rethrowing it.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.fbconnect;

import android.content.Context;
import android.os.Bundle;

import com.belmevia.codecs.R;
import com.belmevia.lib.android.friendcaller.thirdparty.google.places.GooglePlaces;
import com.belmevia.lib.android.friendcaller.util.extra.LocationExtra;
import com.belmevia.lib.androidlog.Ln;

import org.json.JSONException;
import org.json.JSONObject;

public class FBExtra {

	public static Bundle getDefaultInviteBundle(Context context){
		return getDefaultInviteBundle(context, context.getString(R.string.FBInviteMessage));
	}
	
	public static Bundle getDefaultInviteBundle(Context context, String message){
		return getFeedBundle(context, 
					context.getString(R.string.FBInviteName),
					context.getString(R.string.FBInviteCaption),
					message,
					context.getString(R.string.FBInviteDescription),
					context.getString(R.string.FBInviteLinkURL),
					context.getString(R.string.FBInvitePictureURL)
					);
	}
	
	public static Bundle getMessageBundle(Context context, String message) {
		// Only the message is set, so the resulting bundle holds a single "message" key.
		return FBExtra.getFeedBundle(context, null, null, message, null, null, null);
	}

	public static Bundle getLocationBundle(Context context, String msg, String googleId, int width, int height) {
		// The width and height only shape the Google Places image URL, which becomes the picture.
		// The link points at the location page for the same id.
		String locUrl = GooglePlaces.getLocationBitmapUrl(googleId, width, height);
		String linkUrl = LocationExtra.getLocationUrl(googleId);
		Ln.d("fc_fb", "FbExtra.getLocationBundle() - %s / %s", locUrl, linkUrl);
		return FBExtra.getFeedBundle(context, null, null, msg, null, linkUrl, locUrl);
	}
	
	public static Bundle getDefaultShareCallMeBundle(Context context, String link){
		return getDefaultShareCallMeBundle(context, context.getString(R.string.FBShareCallMeMessage), link);
	}
	
	public static Bundle getDefaultShareCallMeBundle(Context context, String message, String link){
		// The description is an empty string rather than null, so this bundle still carries a
		// "description" key with an empty value.
		return getFeedBundle(context, 
					context.getString(R.string.FBShareCallMeName),
					context.getString(R.string.FBShareCallMeCaption),
					message,
					"",
					link,
					context.getString(R.string.FBShareCallMePictureURL)
					);
	}
	
	/**
	 * Create parameters for feed dialog (values may be null). 
	 */
	public static Bundle getFeedBundle(Context context,
			String name,
			String caption,
			String message,
			String description,
			String link,
			String picture){
		
		
		Bundle ret = new Bundle();
		// A null value leaves its key out of the bundle entirely. An empty string is still stored.
		if(name != null)
			ret.putString("name", name);
		if(caption != null)
			ret.putString("caption", caption);
		if(message != null)
			ret.putString("message", message);
		if(description != null)
			ret.putString("description", description);
		if(link != null)
			ret.putString("link", link);
		
		if(picture != null)
			ret.putString("picture", picture);
		return ret;
	}
	
	
	public static String getField(JSONObject jso, String field){
		String value = null;
		if(jso != null){
			try{
				// getString throws when the field is absent, and the catch below then leaves value
				// as null.
				value = jso.getString(field);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
		return value;
	}
	
	
	public static String getId(JSONObject jso){
		return getField(jso, "id");
	}
	
	public static String getName(JSONObject jso){
		return getField(jso, "name");
	}
}
