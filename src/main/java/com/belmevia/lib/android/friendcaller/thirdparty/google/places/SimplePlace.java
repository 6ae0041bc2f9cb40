/*
 * Keeps the parts of one search result that later steps use, and carries them between components
 * as a Parcelable. create copies them from a Gson Results object, and CREATOR rebuilds an instance
 * from a parcel.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.google.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.android.friendcaller.thirdparty.google.places.json.search.Results;

/**
 * A place picked from a Places search: its name, its reference for the details and where it is.
 */
public class SimplePlace implements Parcelable {
	public String name;
	public String reference;
	public double latitude;
	public double longitude;

	/**
	 * Null when the result has no reference or no location.
	 */
	public static SimplePlace create(Results result) {
		// Only the reference and the location are checked. A missing name passes and stays null.
		if (result == null || result.getReference() == null || result.getGeometry() == null
				|| result.getGeometry().getLocation() == null) {
			return null;
		}
		SimplePlace ret = new SimplePlace();
		ret.name = result.getName();
		ret.reference = result.getReference();
		ret.latitude = result.getGeometry().getLocation().getLat();
		ret.longitude = result.getGeometry().getLocation().getLng();
		return ret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads the fields in this same order: name, reference, latitude,
		// longitude. Changing one side without the other mixes up the fields.
		dest.writeString(name);
		dest.writeString(reference);
		dest.writeDouble(latitude);
		dest.writeDouble(longitude);
	}

	public static final Parcelable.Creator<SimplePlace> CREATOR = new Parcelable.Creator<SimplePlace>() {

		@Override
		public SimplePlace createFromParcel(Parcel source) {
			SimplePlace ret = new SimplePlace();
			ret.name = source.readString();
			ret.reference = source.readString();
			ret.latitude = source.readDouble();
			ret.longitude = source.readDouble();
			return ret;
		}

		@Override
		public SimplePlace[] newArray(int size) {
			return new SimplePlace[size];
		}
	};
}
