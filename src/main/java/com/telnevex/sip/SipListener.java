package com.telnevex.sip;

import java.util.LinkedList;
import java.util.Properties;

/**
 * What a SipHandler tells its listener: calls, messages and their reports, presence and the
 * state of the registration.
 */
public interface SipListener {

	/**
	 * An incoming call from the user id callerId rings on the line.
	 */
	void ring(SipHandler sipHandler, SipHandler.Line line, String callerId);

	/**
	 * A line of text on what the handler is doing.
	 */
	void statusMessage(SipHandler sipHandler, String msg);

	/**
	 * The remote side ended the call on the line.
	 */
	void hungUp(SipHandler sipHandler, SipHandler.Line line);

	/**
	 * The call on the line is set up. isGroupCallFull: a group video call was answered without
	 * video, as it has no room for more.
	 */
	void connected(SipHandler sipHandler, SipHandler.Line line, boolean isGroupCallFull);

	/**
	 * An outgoing call was answered with the final SIP response code responseCode.
	 */
	void connectionFailed(SipHandler sipHandler, SipHandler.Line line, int responseCode);

	/**
	 * The called side rings.
	 */
	void ringing(SipHandler sipHandler);

	/**
	 * A message from the user id from came in; callId is its id, imageId the key of its rich media
	 * part or null.
	 */
	void message(SipHandler sipHandler, String from, String msg, String callId, String imageId);

	/**
	 * The present users, as the last NOTIFY of the presence subscription lists them.
	 */
	void presence(LinkedList<String> presenceList);

	/**
	 * The registration changed; details hold STATUS, ONLINE or OFFLINE.
	 */
	void notifyStatusChange(int changeType, Properties details);

	/**
	 * A message that was sent with the id callId got the status code.
	 */
	void readreport(String callId, int code);

	/**
	 * The final SIP response code to the message sent with the id callId.
	 */
	void messageResponse(SipHandler sipHandler, String callId, int code);

	/**
	 * A group call is running in the group callerId with these members, or has ended when they are
	 * none.
	 */
	void groupCall(String callerId, LinkedList<String> members, boolean isVideo);

	/**
	 * Something for the record happened; level 100: a request larger than UDP carries safely got
	 * no answer (packet fragmentation).
	 */
	void onEvent(int level, String msg);
}
