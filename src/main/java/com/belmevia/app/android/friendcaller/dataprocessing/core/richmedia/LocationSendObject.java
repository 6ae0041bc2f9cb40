/*
 * Rich-message payload for sharing a location: TYPE_LOCATION, no bucket, and a Location plus an
 * Address parceled after the base fields in that order.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;

public class LocationSendObject extends BaseRichMessageSendObject implements Parcelable {

	public Location location;
	public Address address;
	
	public LocationSendObject(String userid, Location location, Address address) {
		super(TYPE_LOCATION, userid, null);
		this.location = location;
		this.address = address;
	}

	/**
	 * The read order, location then address, must match writeToParcel, or each field receives the
	 * other's data.
	 */
	public LocationSendObject(Parcel p){
		super(p);
		location = p.readParcelable(Location.class.getClassLoader());
		address = p.readParcelable(Address.class.getClassLoader());
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeParcelable(location, flags);
		dest.writeParcelable(address, flags);
	}

	@Override
	public Bitmap createThumb(Context context, int w, int h) {
		// MediaExtra builds the thumbnail from both the location and the address at w by h; the
		// context is not used.
		return MediaExtra.createThumb(location, address, w, h);
	}
	
	
	/**
	 * Own creator, so unparceling yields this subclass with its location and address.
	 */
	public static final Parcelable.Creator<LocationSendObject> CREATOR = new Creator<LocationSendObject>() {
		
		@Override
		public LocationSendObject[] newArray(int size) {
			return new LocationSendObject[size];
		}
		
		@Override
		public LocationSendObject createFromParcel(Parcel source) {
			return new LocationSendObject(source);
		}
	};
}
