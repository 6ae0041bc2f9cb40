/*
 * Rich-message payload for sending a friend contact: TYPE_FRIEND, no bucket, and an encoded friend
 * string parceled after the base fields.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.app.android.friendcaller.R;

public class FriendSendObject extends BaseRichMessageSendObject implements Parcelable {

	public String encodedFriend;

	public FriendSendObject(String userid, String encodedFriend) {
		super(TYPE_FRIEND, userid, null);
		this.encodedFriend = encodedFriend;
	}

	/**
	 * Base fields are read first, then encodedFriend, mirroring writeToParcel.
	 */
	public FriendSendObject(Parcel p) {
		super(p);
		encodedFriend = p.readString();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(encodedFriend);
	}

	@Override
	public Bitmap createThumb(Context context, int w, int h) {
		// Ignores w and h and returns the fixed friend icon resource at its natural size.
		return BitmapFactory.decodeResource(context.getResources(), R.drawable.view_newmessage_icon_friend);
	}
	
	
	/**
	 * Needed so unparceling produces a FriendSendObject that includes encodedFriend; without it,
	 * lookup would find the base class's inherited CREATOR.
	 */
	public static final Parcelable.Creator<FriendSendObject> CREATOR = new Creator<FriendSendObject>() {

		@Override
		public FriendSendObject[] newArray(int size) {
			return new FriendSendObject[size];
		}

		@Override
		public FriendSendObject createFromParcel(Parcel source) {
			return new FriendSendObject(source);
		}
	};
}
