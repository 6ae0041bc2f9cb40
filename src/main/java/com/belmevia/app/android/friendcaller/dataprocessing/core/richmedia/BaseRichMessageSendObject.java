/*
 * Parcelable base for outgoing rich-message payloads, holding the recipient user id, an AwsBucket
 * and a TYPE_ constant that identifies the payload kind. Subclasses write these three base fields
 * first through super.writeToParcel and then their own fields, and their Parcel constructors read
 * back in the same order.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;

public class BaseRichMessageSendObject implements Parcelable {
	public static final int TYPE_LOCATION = 0;
	public static final int TYPE_GOOGLE_PLACE = 1;
	public static final int TYPE_FRIEND = 2;
	public static final int TYPE_MEDIA = 3;
	
	public String userid;
	public AwsBucket bucket;	
	public int type;
	
	public BaseRichMessageSendObject(int type){
		this(type, null, null);
	}
	
	public BaseRichMessageSendObject(int type, String userid, AwsBucket bucket){
		this.type = type;
		this.userid = userid;
		this.bucket = bucket;
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them: userid, bucket, type. Changing
	 * one side without the other misreads every field after the change.
	 */
	public BaseRichMessageSendObject(Parcel p){
		userid = p.readString();
		bucket = p.readParcelable(AwsBucket.class.getClassLoader());
		type = p.readInt();
	}
	
	/* (non-Javadoc)
	 * @see android.os.Parcelable#describeContents()
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(userid);
		dest.writeParcelable(bucket, flags);
		dest.writeInt(type);
	}
	
	
	/**
	 * Base payloads have no thumbnail; subclasses override this to render one.
	 */
	public Bitmap createThumb(Context context, int w, int h){
		return null;
	}
	
	/**
	 * Each subclass declares its own CREATOR, so unparceling builds the subclass and reads its
	 * extra fields instead of stopping at this base class.
	 */
	public static final Parcelable.Creator<BaseRichMessageSendObject> CREATOR = new Creator<BaseRichMessageSendObject>() {
		
		@Override
		public BaseRichMessageSendObject[] newArray(int size) {
			return new BaseRichMessageSendObject[size];
		}
		
		@Override
		public BaseRichMessageSendObject createFromParcel(Parcel source) {
			return new BaseRichMessageSendObject(source);
		}
	};
}
