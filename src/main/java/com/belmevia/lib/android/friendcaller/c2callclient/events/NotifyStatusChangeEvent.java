/*
 * Status-change event tagged NotifyStatusChanged, pairing an integer status type with a Properties
 * map of details whose STATUS key holds values such as ONLINE or OFFLINE.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import java.util.Properties;

public class NotifyStatusChangeEvent extends C2CallEvent {
	
	public static String STATUS_ONLINE = "ONLINE";
	public static String STATUS_OFFLINE = "OFFLINE";
	
	public static String KEY_STATUS = "STATUS";
	
	private int _statusType;
	private Properties _details;

	/**
	 * Builds a details map with KEY_STATUS set to STATUS_OFFLINE and uses status type 0, and it
	 * reads those non-final statics at call time, so reassigning them changes what later calls
	 * produce.
	 */
	public static NotifyStatusChangeEvent createOfflineEvent(){
		Properties details = new Properties();
		details.setProperty(KEY_STATUS, STATUS_OFFLINE);
		return new NotifyStatusChangeEvent(0, details);
	}
	
	public NotifyStatusChangeEvent(int statusType, Properties details){
		super(C2CallEventType.NotifyStatusChanged);
		_statusType = statusType;
		_details = details;
	}
	
	public void setStatusType(int _statusType) {
		this._statusType = _statusType;
	}
	public int getStatusType() {
		return _statusType;
	}
	public void setDetails(Properties _details) {
		this._details = _details;
	}
	public Properties getDetails() {
		return _details;
	}
}
