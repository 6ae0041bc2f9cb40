/*
 * Carries a notification's message text, message type and two ids, and moves them between
 * processes through an Android Parcel.
 */
package com.belmevia.lib.android.friendcaller.common;

import android.os.Parcel;
import android.os.Parcelable;

public class BaseNotification implements Parcelable {

	private String _uid;
	private String _mid;
	private String _messageType;
	private String _message;
	
	public BaseNotification() {};
	
	public BaseNotification(Parcel source){
		readFromParcel(source);
	}
	
	public String getMessage() {
		return _message;
	}

	public void setMessage(String message) {
		_message = message;
	}

	public String getMessageType() {
		return _messageType;
	}

	public void setMessageType(String messageType) {
		_messageType = messageType;
	}
	
	public String getUid(){
		return _uid;
	}
	
	public void setUid(String uid){
		_uid = uid;
	}
	
	public String getMid(){
		return _mid;
	}
	
	public void SetMid(String mid){
		_mid = mid;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here (message, type, uid, mid) must match readFromParcel exactly.
		// Changing one without the other shifts values into the wrong fields.
		dest.writeString(_message);
		dest.writeString(_messageType);
		dest.writeString(_uid);
		dest.writeString(_mid);
	}
	
	protected void readFromParcel(Parcel src){
		_message = src.readString();
		_messageType = src.readString();
		_uid = src.readString();
		_mid = src.readString();
	}
	
    /**
     * The Parcelable mechanism looks this static field up to rebuild objects. It always constructs
     * BaseNotification, so a subclass unmarshalled through it comes back as the base type.
     */
    public static final Parcelable.Creator CREATOR = 
            new Parcelable.Creator() {
            public BaseNotification createFromParcel(Parcel in) {
                return new BaseNotification(in);
            }
 
            public BaseNotification[] newArray(int size) {
                return new BaseNotification[size];
            }
    };

}
