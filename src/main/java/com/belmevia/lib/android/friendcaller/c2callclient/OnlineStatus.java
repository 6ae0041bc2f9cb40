/*
 * Maps integer presence codes to named statuses, and back through value(), and supplies each
 * status's localized display text from the app's resources.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import android.content.res.Resources;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.codecs.R;

public enum OnlineStatus {
	
	None(-1),
	Offline(0),
	Online(1),
	Forward(2),
	Invisible(3),
	Away(4),
	Busy(5),
	ActiveGroup(6),	
	OnlineVideo(7),
	Push(8);
	
	private int _value = 0;
	
	private OnlineStatus(int value) {
		this._value = value;
	}
	
	/**
	 * Codes 0 to 8 map to the constant with that value; anything else, including -1, yields None.
	 */
	public static OnlineStatus create(int iStatus) {
		OnlineStatus status = None;
		switch(iStatus) {
		case 0:{
			status = Offline;
			break;
			}
		case 1:{ 
			status = Online;
			break;
			}
		case 2:{
			status = Forward;
			break;
			}
		case 3:{ 
			status = Invisible;
			break;
			}
		case 4:{ 
			status = Away;
			break;
			}
		case 5:{ 
			status = Busy;
			break;
			}			
		case 6:{ 
			status = ActiveGroup;
			break;
			}
		case 7:{ 
			status = OnlineVideo;
			break;
			}
		case 8:{ 
			status = Push;
			break;
			}
		
		}
		return status;
	}
	
	public static OnlineStatus defaultStatus() {
		return Offline;
	}
	
	/**
	 * Online, OnlineVideo, ActiveGroup and Forward count as reachable; Offline, Invisible, Away,
	 * Busy, Push and None do not.
	 */
	public boolean isAvailable() {
		return this==Online || this==OnlineVideo || this == ActiveGroup || this==OnlineVideo || this == Forward;
	}
	
	/**
	 * Everything except Offline counts as online, including None, Busy and Push.
	 */
	public boolean isOnline() {
		return this != Offline;
	}
	
	public boolean isNotImplementedYet() {
		return this == Away || this == Invisible;
	}
	
	public int value() {
		return _value;
	}

	/**
	 * Reads strings through FriendCallerApp's application context, so it depends on that context
	 * being available; None has no case here and returns null.
	 */
	@Override
	public String toString() {

		String sText = null;
		Resources res = FriendCallerApp.getAppContext().getResources();
		
		switch(this) {
		case Forward:{
			sText = res.getString(R.string.DetailsPaneStatusForward);
			break;
			}
		case Invisible:{
			sText = res.getString(R.string.DetailsPaneStatusInvisible);
			break;
			}
		case Offline:{
			sText = res.getString(R.string.DetailsPaneStatusOffline);
			break;
			}
		case Online:{
			sText = res.getString(R.string.DetailsPaneStatusOnline);
			break;
			}
		case Away:{
			sText = res.getString(R.string.DetailsPaneStatusAway);
			break;
			}
		case Busy:{
			sText = res.getString(R.string.DetailsPaneStatusBusy);
			break;
			}
		case ActiveGroup:{
			sText = res.getString(R.string.online_status_active_group);
			break;
			}
		case OnlineVideo:{
			sText = res.getString(R.string.DetailsPaneStatusOnlineVideo);
			break;
			}
		case Push:{
			sText = res.getString(R.string.DetailsPaneStatusPush);
			break;
			}	
		}
		return sText;
	}
	
}
