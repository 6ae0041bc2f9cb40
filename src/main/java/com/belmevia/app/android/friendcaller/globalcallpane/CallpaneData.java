/*
 * Holds one snapshot of call-pane fields together with a mask of which fields have been set. Each
 * setter records its field in the mask, so merge can overlay only the fields a partial update
 * actually carries onto a full copy. DurationTicker, for example, sends updates with only the
 * duration set.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.EnumSet;

public class CallpaneData {
	public enum ValidContent {
		Interlocutor,
		Time,
		Duration,
		Credits,
		Status,
		Direction
	};
	
	private CallDirection _direction;	
	private String _interlocutor;
	private long _time;
	private long _duration;
	private String _credits;
	private CallStatus _status;
	/**
	 * Starts empty; isValid is false for every field until its setter runs.
	 */
	private EnumSet<ValidContent> _validMask = EnumSet.noneOf(ValidContent.class);
	private boolean _isGroupVideoFull = false;

	/**
	 * Leaves every field unset and the mask empty.
	 */
	public CallpaneData() {};
	
	/**
	 * Assigns the fields directly, so neither direction nor interlocutor is marked valid.
	 */
	public CallpaneData(CallDirection direction, String interlocutor) {
		_direction = direction;
		_interlocutor = interlocutor;
	}


	public CallpaneData(CallDirection direction, String interlocutor, CallStatus status, long time, long duration, String credits) {
		setDirection(direction);
		setInterlocutor(interlocutor);
		setStatus(status);
		setTime(time);
		setDuration(duration);
		setCredits(credits);
	}

	/**
	 * The setters mark six fields valid, then the mask is replaced by the given set, stored as it
	 * is, or by an empty set for null.
	 */
	public CallpaneData(CallDirection direction, String interlocutor, CallStatus status, long time, long duration, String credits, EnumSet<ValidContent> validMask) {
		setDirection(direction);
		setInterlocutor(interlocutor);
		setStatus(status);
		setTime(time);
		setDuration(duration);
		setCredits(credits);
		_validMask = (validMask != null) ? validMask : EnumSet.noneOf(ValidContent.class);
	}

	/**
	 * Copies through the setters, so the copy marks all six fields valid whatever the source's
	 * mask holds; the group-video flag is not copied.
	 */
	public CallpaneData(CallpaneData src) {
		setInterlocutor(src.getInterlocutor());
		setTime(src.getTime());
		setDuration(src.getDuration());
		setCredits(src.getCredits());
		setStatus(src.getStatus());
		setDirection(src.getDirection());
	}

	/**
	 * Direction and the group-video flag keep their values, but the mask is emptied, so direction
	 * also reads as unset.
	 */
	public void clear() {
		_interlocutor = "";
		_status = CallStatus.None;
		_time = 0;
		_duration = 0;
		_credits = "";
		_validMask.clear();
	}
	
	public boolean isValid(ValidContent content) {
		if(_validMask == null) {
			return false;
		}
		return _validMask.contains(content);
	}

	public long getTime() {
		return _time;
	}

	public void setTime(long time) {
		this._time = time;
		_validMask.add(ValidContent.Time);
	}

	public void setCredits(String credits) {
		this._credits = credits;
		_validMask.add(ValidContent.Credits);
	}

	public String getCredits() {
		return _credits;
	}
	
	public void setStatus(CallStatus status) {
		this._status = status;
		_validMask.add(ValidContent.Status);
	}
	
	public CallStatus getStatus() {
		return _status;
	}
	
	public void setDuration(long duration) {
		this._duration = duration;
		_validMask.add(ValidContent.Duration);
	}

	public long getDuration() {
		return _duration;
	}


	public void setDirection(CallDirection direction) {
		_direction = direction;
		_validMask.add(ValidContent.Direction);
	}

	public CallDirection getDirection() {
		return _direction;
	}

	public void setInterlocutor(String _interlocutor) {
		this._interlocutor = _interlocutor;
		_validMask.add(ValidContent.Interlocutor);
	}

	public String getInterlocutor() {
		return _interlocutor;
	}

	public void setGroupVideoFull(boolean isGroupVideoFull) {
		_isGroupVideoFull = isGroupVideoFull;
	}

	public boolean isGroupVideoFull() {
		return _isGroupVideoFull;
	}
	
	/**
	 * Only fields valid in toMerge override, and credits are never taken from toMerge. Example:
	 * this has status Connected and toMerge carries only duration 5000; the result keeps Connected
	 * with duration 5000. Neither input is changed.
	 */
	public CallpaneData merge(CallpaneData toMerge) {
		CallpaneData ret = new CallpaneData(this);
		
		if(toMerge.isValid(ValidContent.Direction)) {
			ret.setDirection(toMerge.getDirection());
		}
		
		if(toMerge.isValid(ValidContent.Interlocutor)) {
			ret.setInterlocutor(toMerge.getInterlocutor());
		}
		
		if(toMerge.isValid(ValidContent.Status)) {
			ret.setStatus(toMerge.getStatus());
		}
		
		if(toMerge.isValid(ValidContent.Time)) {
			ret.setTime(toMerge.getTime());
		}
		
		if(toMerge.isValid(ValidContent.Duration)) {
			ret.setDuration(toMerge.getDuration());
		}
		
		return ret;
	}
	
	
	@Override
	public String toString() {
		// Credits and the group-video flag are left out.
		return new StringBuilder()
		.append("Direction:\t\t").append( StringExtra.toNiceString(_direction)).append("\n")
		.append("Interlocutor:\t\t").append( StringExtra.toNiceString(_interlocutor)).append("\n")
		.append("Status:\t\t").append( StringExtra.toNiceString(_status)).append("\n")
		.append("Time:\t\t").append( StringExtra.toNiceString(Long.toString(_time))).append("\n")
		.append("Duration:\t\t").append( StringExtra.toNiceString(Long.toString(_duration))).toString();
	}
}
