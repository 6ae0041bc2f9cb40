/*
 * Represents a push notification as a BaseNotification extended with a push type and a sound, and
 * makes it Parcelable for passing between Android components. writeToParcel writes the base fields
 * first, then the push type, then the sound. readFromParcel reads in that same order, so the two
 * overrides must change together. A new instance starts with push type -1, while the parcel
 * constructor takes whatever value was written.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.gcm;

import android.os.Parcel;
import android.os.Parcelable;

import com.belmevia.lib.android.friendcaller.common.BaseNotification;

public class PushMessage extends BaseNotification implements Parcelable{
	/**
	 * Android looks up this static CREATOR field to rebuild PushMessage objects from a Parcel.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public PushMessage createFromParcel(Parcel in) {
			return new PushMessage(in);
		}
		public PushMessage[] newArray(int size) {
			return new PushMessage[size];
		}
	};
	
	public PushMessage(){
		// -1 marks an instance whose push type has not been set.
		this._pushType = -1;
	}
	
	public PushMessage(Parcel in){
		readFromParcel(in);
	}
	
	private int _pushType; 
	
	private String _sound;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields go first, so readFromParcel must call super before reading the fields below.
		super.writeToParcel(dest, flags);
		dest.writeInt(this._pushType);
		dest.writeString(this._sound);
	}

	@Override
	protected void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		this._pushType = in.readInt();
		this._sound = in.readString();
	}
	
	/**
	 * The sound is left out of this text.
	 */
	public String toString(){
		final StringBuilder info = new StringBuilder();
		
		info.append("PushType: ").append(_pushType)
		.append("; Message: ").append(getMessage())
		.append("; Type: ").append(getMessageType())
		.append("; uid: ").append(getUid())
		.append("; mid: ").append(getMid());
		
		return info.toString();
	}
	/**
	 * @return the _pushType
	 */
	public int getPushType() {
		return _pushType;
	}

	/**
	 * @param pushType the _pushType to set
	 */
	public void setPushType(int pushType) {
		this._pushType = pushType;
	}

	/**
	 * @return the _sound
	 */
	public String getSound() {
		return _sound;
	}

	/**
	 * @param sound the _sound to set
	 */
	public void setSound(String sound) {
		this._sound = sound;
	}

}
