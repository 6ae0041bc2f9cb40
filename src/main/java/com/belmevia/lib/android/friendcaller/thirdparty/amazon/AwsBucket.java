package com.belmevia.lib.android.friendcaller.thirdparty.amazon;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public enum AwsBucket implements Parcelable {
	Image("image", "com.belmevia.friendcaller.message.images", null), 
	UserImage("userimage", "com.belmevia.friendcaller.userimages", null),
	Video("video", "com.belmevia.friendcaller.message.videos", null), 
	Audio("audio", "com.belmevia.friendcaller.message.audio", null), 
	Vcard("vcard", "com.belmevia.friendcaller.message.files", "vcard"),
	File("file", "com.belmevia.friendcaller.message.files", null);

	private static AwsBucket __default = Image;

	AwsBucket(String type, String name, String filePrefix) {
		_type = type;
		_name = name;
		_filePrefix = filePrefix;
	}

	public static AwsBucket createFromKey(String key) {
		AwsBucket ret = null;
		if (StringExtra.isNullOrEmpty(key)) {
			ret = null;
		} else {
			int pos = key.indexOf("://");
			if (pos < 0) {
				ret = __default;
			} else {
				String potentialBucketKey = key.substring(0, pos);
				ret = create(potentialBucketKey);
			}

		}
		return ret;

	}

	/**
	 * Compares type exactly with each constant's type string. A null or unknown type, such as
	 * "xyz", also falls back to Image.
	 */
	public static AwsBucket create(String type) {
		AwsBucket ret;
		if (type == null) {
			ret = __default;
		} else {
			ret = __default;
			for (AwsBucket cur : values()) {
				if (cur._type.equals(type)) {
					ret = cur;
					break;
				}

			}

		}
		return ret;
	}

	private String _type;
	private String _name;
	private String _filePrefix;

	public String getFilePrefix() {
		return _filePrefix;
	}

	public String getBucketType() {
		return _type;
	}

	public String getBucketName() {
		return _name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The Creator indexes values() with this number, so writer and reader must use the same
		// constant order.
		dest.writeInt(ordinal());
	}

	public static final Parcelable.Creator<AwsBucket> CREATOR = new Parcelable.Creator<AwsBucket>() {

		@Override
		public AwsBucket createFromParcel(Parcel source) {
			int idx = source.readInt();
			return values()[idx];
		}

		@Override
		public AwsBucket[] newArray(int size) {
			return new AwsBucket[size];
		}
	};
}
