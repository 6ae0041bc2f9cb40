package com.belmevia.app.android.friendcaller.globalcallpane.callin;

import com.belmevia.lib.android.friendcaller.common.CallStatus;

import java.util.EnumSet;

/**
 * One incoming-call update, as IncomingCallEventListener builds it from an IncomingCallEvent.
 * _validMask records which fields were set.
 */
public class CallInData {
	public enum ValidContent {
		Interlocutor,
		Time,
		Status
	};

	private String _interlocutor;
	private String _interlocutorId;
	private boolean _useVideo = false;
	private long _time;
	private CallStatus _status;
	/**
	 * Every setter of a flagged field adds its own flag here.
	 */
	private final EnumSet<ValidContent> _validMask = EnumSet.noneOf(ValidContent.class);

	public CallInData() {};

	public boolean isValid(ValidContent content) {
		return _validMask.contains(content);
	}

	public void setInterlocutor(String interlocutor) {
		_interlocutor = interlocutor;
		_validMask.add(ValidContent.Interlocutor);
	}

	public String getInterlocutor() {
		return _interlocutor;
	}

	/**
	 * The caller's user id or number; the interlocutor is the name shown for it.
	 */
	public void setInterlocutorId(String interlocutorId) {
		_interlocutorId = interlocutorId;
	}

	public String getInterlocutorId() {
		return _interlocutorId;
	}

	public void setUseVideo(boolean useVideo) {
		_useVideo = useVideo;
	}

	public boolean useVideo() {
		return _useVideo;
	}

	public void setTime(long time) {
		_time = time;
		_validMask.add(ValidContent.Time);
	}

	public void setStatus(CallStatus status) {
		_status = status;
		_validMask.add(ValidContent.Status);
	}

	public CallStatus getStatus() {
		return _status;
	}
}
