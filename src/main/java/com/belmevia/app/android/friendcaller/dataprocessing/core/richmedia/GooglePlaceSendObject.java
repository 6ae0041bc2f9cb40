/*
 * Rich-message payload for sharing a Google place: TYPE_GOOGLE_PLACE, no bucket, and a SimplePlace
 * parceled after the base fields.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.android.friendcaller.thirdparty.google.places.SimplePlace;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;

public class GooglePlaceSendObject extends BaseRichMessageSendObject implements Parcelable {

	public SimplePlace place;

	public GooglePlaceSendObject(String userid, SimplePlace place) {
		super(TYPE_GOOGLE_PLACE, userid, null);
		this.place = place;
	}

	/**
	 * Reads place after the base fields, the same order writeToParcel uses.
	 */
	public GooglePlaceSendObject(Parcel p){
		super(p);
		place = p.readParcelable(SimplePlace.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(place, flags);
	}

	@Override
	public Bitmap createThumb(Context context, int w, int h) {
		// MediaExtra renders the thumbnail from the place at the requested size; the context is
		// not used.
		return MediaExtra.createThumb(place, w, h);
	}
	
	/**
	 * Own creator, so unparceling yields this subclass together with its place.
	 */
	public static final Parcelable.Creator<GooglePlaceSendObject> CREATOR = new Creator<GooglePlaceSendObject>() {
		@Override
		public GooglePlaceSendObject[] newArray(int size) {
			return new GooglePlaceSendObject[size];
		}
		
		@Override
		public GooglePlaceSendObject createFromParcel(Parcel source) {
			return new GooglePlaceSendObject(source);
		}
	};
	
}
