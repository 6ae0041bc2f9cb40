/*
 * Describes an incoming call whose caller id, time and hung-up flag are each optional. Each setter
 * for those three also records its field in a validity mask, and listeners ask isValid before
 * trusting a field. The video, push and fixed-name values sit outside the mask and read as false
 * or null until set.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.events;

import java.util.EnumSet;

public class IncomingCallEvent extends C2CallEvent {
	
	public enum ValidContent{
		CallerId,
		Time,
		HungUp,
	}
	
	private String _callerId;
	private long _time;
	private boolean _hungUp;
	private boolean _useVideo = false;
	private boolean _isPushCall = false; 
	private EnumSet<ValidContent> _validMask =
			EnumSet.noneOf(ValidContent.class);
	
	private String _fixedName;
	
	public IncomingCallEvent(){
		super(C2CallEventType.IncomingCall);
	}
	
	public IncomingCallEvent(long time, String callerId, boolean hungUp, EnumSet<ValidContent> validMask){
		this();
		setTime(time);
		setCallerId(callerId);
		setHungUp(hungUp);
		// Runs after the setters, so the passed mask replaces the one they filled: passing
		// EnumSet.of(Time) makes isValid(CallerId) false even though a caller id was set.
		_validMask = validMask;
		
	}
	
	public IncomingCallEvent(long time, String callerId){
		this();
		setTime(time);
		setCallerId(callerId);
	}

	/**
	 * Marks only CallerId and HungUp valid, so new IncomingCallEvent("x", true) leaves
	 * isValid(Time) false and getTime() at 0.
	 */
	public IncomingCallEvent(String callerId, boolean hungUp)
	{
		this();
		setCallerId(callerId);
		setHungUp(hungUp);
	}
	
	public IncomingCallEvent(boolean hungUp)
	{
		this();
		setHungUp(hungUp);
	}

	public void setCallerId(String _callerId) {
		this._callerId = _callerId;
		_validMask.add(ValidContent.CallerId);
	}

	public String getCallerId() {
		return _callerId;
	}

	public void setTime(long _time) {
		this._time = _time;
		_validMask.add(ValidContent.Time);
	}

	public long getTime() {
		return _time;
	}

	public void setHungUp(boolean _hungUp) {
		this._hungUp = _hungUp;
		_validMask.add(ValidContent.HungUp);
	}

	public boolean isHungUp() {
		return _hungUp;
	}
	
	public boolean isValid(ValidContent content){
		// A null mask, which the four-argument constructor can store, makes every field count as
		// invalid.
		return _validMask == null ? false : _validMask.contains(content);
	}
	
	public boolean useVideo(){
		return _useVideo;
	}
	
	public void setUseVideo(boolean value){
		_useVideo = value;
	}
	
	public boolean isPushCall(){
		return _isPushCall;
	}
	
	public void setPushCall(boolean value){
		_isPushCall = value;
	}
	
	public void setFixedName(String name){
		_fixedName = name;
	}
	
	public String getFixedName(){
		return _fixedName;
	}
}
