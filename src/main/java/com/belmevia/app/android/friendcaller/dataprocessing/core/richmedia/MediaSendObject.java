/*
 * Rich-message payload for a media file: TYPE_MEDIA, the AwsBucket kept in the base class, and the
 * local file path parceled last.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;

public class MediaSendObject extends BaseRichMessageSendObject implements Parcelable {

	public String path;
	
	public MediaSendObject(String userid, AwsBucket bucket, String path) {
		super(TYPE_MEDIA, userid, bucket);
		this.path = path;
	}
	
	public MediaSendObject(Parcel p) {
		super(p);
		path = p.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(path);
	}
	
	@Override
	public Bitmap createThumb(Context context, int w, int h) {
		// The media kind is derived from the bucket; when no type results, no thumbnail is made,
		// otherwise MediaExtra renders one from the local path at w by h.
		RichMessageType type = RichMessageType.create(bucket);
		if(type == null)
			return null;
		
		return MediaExtra.createThumb(context, path, type, w, h);
	}

	/**
	 * Own creator, so unparceling yields this subclass with its path.
	 */
	public static final Parcelable.Creator<MediaSendObject> CREATOR = new Creator<MediaSendObject>() {
		
		@Override
		public MediaSendObject[] newArray(int size) {
			return new MediaSendObject[size];
		}
		
		@Override
		public MediaSendObject createFromParcel(Parcel source) {
			return new MediaSendObject(source);
		}
	};
}
