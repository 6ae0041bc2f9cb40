package com.belmevia.lib.android.friendcaller.c2callclient.events;

import com.belmevia.lib.android.friendcaller.common.CallStatus;

import java.util.EnumSet;

/**
 * This call event serves several purposes. Each setter marks its field valid, so readers should
 * check isValid() before using a field.
 */
public class CallEvent extends C2CallEvent {
	
	/**
	 * Indicates valid fields of this instance.
	 * Since many fields of this CallEvent are optional,
	 * clients should check for the valid fields only.
	 * Other fields should be ignored
	 */
	public enum ValidContent{
		Contact,
		Time,
		Duration,
		Credits,
		Status,
	}
	
	private String _contact;
	private long _time;
	private long _duration;
	private String _credits;
	private CallStatus _status;
	private boolean	 _isGroupVideoFull = false;
	/**
	 * The mask starts empty, so an event built with the no-arg constructor reports no field as
	 * valid.
	 */
	private EnumSet<ValidContent> _validMask =
			EnumSet.noneOf(ValidContent.class);
	
	
	public CallEvent(){
		super(C2CallEventType.Call);
	}
	
	/**
	 * Standard c'tor
	 * @param contact: name of contact. might be a phone-number or a userid.
	 * @param time: callback time of call
	 * @param duration: duration in seconds
	 * @param credits: Credits messages.
	 * @param status: Actual call-state.
	 * @param validMask: Optional fields which are valid. @see available values in ValidContent.
	 * Clients should always ignore fields not marked explicitely as valid.
	 */
	public CallEvent(
			String contact,
			long time,
			long duration,
			String credits,
			CallStatus status,
			EnumSet<ValidContent> validMask){
		super(C2CallEventType.Call);
		setContact(contact);
		setTime(time);
		setDuration(duration);
		setCredits(credits);
		setStatus(status);
		// This replaces the mask the setters just built, so only the caller's mask counts. A field
		// set above but missing from validMask reads as invalid.
		_validMask = validMask;
	}
	
	/**
	 * Only Contact is marked valid on the result.
	 */
	public static CallEvent createByContact(String contact)
	{
		CallEvent result = new CallEvent();
		result.setContact(contact);
		return result;
	}
	public CallEvent(
			String contact,
			long time,
			long duration,
			String credits,
			CallStatus status){
		this();
		setContact(contact);
		setTime(time);
		setDuration(duration);
		setCredits(credits);
		setStatus(status);
	}

	public CallEvent(long duration){
		this();
		setDuration(duration);
	}
	
	public CallEvent(CallStatus status){
		this();
		setStatus(status);
	}
	
	public CallEvent(String credits){
		this();
		setCredits(credits);
		// This resets the mask to Credits alone, which matches what setCredits already produced.
		_validMask = EnumSet.of(ValidContent.Credits);
	}
	
	/**
	 * Checks whether a certain field was decided as valid field in this CallEvent.
	 * CallEvents are flexible and can implement several types of events.
	 * Be aware that only the valid fields should be taken into consideration from
	 * a client-perspective.
	 */
	public boolean isValid(ValidContent content){
		// A null mask reads as nothing valid.
		return _validMask == null ? false : _validMask.contains(content);
	}
	
	/**
	 * This returns the live set, not a copy, so changing it changes what isValid() reports.
	 */
	public EnumSet<ValidContent> getValidMask(){
		return _validMask;
	}
	
	public void setCredits(String _credits) {
		this._credits = _credits;
		_validMask.add(ValidContent.Credits);
	}

	public String getCredits() {
		return _credits;
	}

	public void setStatus(CallStatus _status) {
		this._status = _status;
		_validMask.add(ValidContent.Status);
	}

	public CallStatus getStatus() {
		return _status;
	}

	/**
	 * Contact is marked valid even when the value is null.
	 */
	public void setContact(String _contact) {
		this._contact = _contact;
		_validMask.add(ValidContent.Contact);
	}

	public String getContact() {
		return _contact;
	}

	public void setTime(long _time) {
		this._time = _time;
		_validMask.add(ValidContent.Time);
	}

	public long getTime() {
		return _time;
	}

	public void setDuration(long _duration) {
		this._duration = _duration;
		_validMask.add(ValidContent.Duration);
	}

	public long getDuration() {
		return _duration;
	}
	/**
	 * This flag is not tracked by the valid mask, and toString() leaves it out.
	 */
	public void setGroupVideoFull(boolean _isGroupVideoFull) {
		this._isGroupVideoFull = _isGroupVideoFull;
	}
	
	public boolean isGroupVideoFull() {
		return _isGroupVideoFull;
	}
	
	

	@Override
	public String toString() {
		
		StringBuffer sb = new StringBuffer();
		sb.append("CallEvent:\n");
		// The separator after "Contact:" is a non-breaking space, not a plain space.
		sb.append("\tContact:\u00a0" + _contact + "\n");
		sb.append("\tCredits: " + _credits + "\n");
		sb.append("\tDuration: " + _duration + "\n");
		sb.append("\tStatus: " + _status + "\n");
		sb.append("\tTime: " + _time + "\n");
		return sb.toString();
	}

	
	
}
