/*
 * Translates callbacks from the SIP stack into application events. Each call, message and status
 * callback builds an event object and hands it to the single SipMediator owned by this listener.
 * The mediator forwards it to whatever EventDispatchers were registered through addEventListener.
 * Message delivery results and read reports skip the mediator and record their status in the
 * shared MessageStatusHandler instance, keyed by call id. Incoming text is also stored through the
 * mediator before the MessageInEvent is fired.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import com.telnevex.logger.SipLogger;
import com.telnevex.sip.SipHandler;
import com.telnevex.sip.SipListener;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.EventDispatcher;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.GroupCallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.IncomingCallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.MessageInEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.GroupCall;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MessageEventType;
import com.belmevia.lib.android.friendcaller.dataprocessing.messages.MessageStatusHandler;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.LinkedList;
import java.util.Properties;

import javax.sip.message.Response;

public class AndroidSipListener implements SipListener {

	protected String _addCreditHtml = "";
	protected String _forgotPasswordHtml = "";	
	long starttime=0;
	long endtime=0;
	
	/**
	 * Created once per listener and never replaced, so dispatchers added through addEventListener
	 * stay attached until removeAllEventListeners clears them.
	 */
	private final SipMediator _mediator = new SipMediator();

	public SipMediator getMediator() {
		return _mediator;
	}

	@Override
	public void ring(SipHandler sipHandler, SipHandler.Line line, String callerNumber) {
		
		// An incoming call produces two events in this order: first the incoming-call event
		// carrying the caller number and video flag, then a CallEvent built from the caller's
		// contact.
		IncomingCallEvent event = new IncomingCallEvent(System.currentTimeMillis(), callerNumber);
		event.setUseVideo(line.isIncomingVideoCall());
		_mediator.fireEvent(event);
		
		final CallEvent callEvent = CallEvent.createByContact(callerNumber);
		
		_mediator.fireEvent(callEvent);			
	}

	@Override
	public void statusMessage(SipHandler sipHandler, String msg) {
	}

	@Override
	public void hungUp(SipHandler sipHandler, SipHandler.Line line) {
		
		SipLogger.debug("hungup()");
		endtime =System.currentTimeMillis();
		
		// Audio on the line is shut down before any listener hears of the hang-up. Both a Hungup
		// call event and an incoming-call event built with true are then fired, so both kinds of
		// listener are notified.
		line.shutdownAudio();
		_mediator.fireEvent(new CallEvent(CallStatus.Hungup));
		_mediator.fireEvent(new IncomingCallEvent(true));
	}

	@Override
	public void connected(SipHandler sipHandler, SipHandler.Line line, boolean isGroupCallFull) {
		
		Ln.d("fc_tmp", "**********connected************** - isGroupCallFull: %b", isGroupCallFull);
		CallEvent event = new CallEvent(CallStatus.Connected);
		event.setGroupVideoFull(isGroupCallFull);
		
		_mediator.fireEvent(event );
	}

	@Override
	public void connectionFailed(SipHandler sipHandler, SipHandler.Line line, int responseCode) {
		
		Ln.d("fc_tmp", "**********connectionFailed: %d", responseCode );
		
		// Maps the SIP failure code to a call status: 402 gives PaymentRequered, 603 Decline, 600
		// and 486 Busy, and 480 TemporaryUnavailable. Any other code, such as 404 or 500, falls to
		// Error, so the initial None is never what gets fired.
		CallStatus status = CallStatus.None;
		
		switch(responseCode) {
		case Response.PAYMENT_REQUIRED:{
			status = CallStatus.PaymentRequered;
			}break;
		case Response.DECLINE:{
			status = CallStatus.Decline;
			}break;
		case Response.BUSY_EVERYWHERE:		 //Busy everywhere
		case Response.BUSY_HERE:{ // // Busy here
			status = CallStatus.Busy;			
			break;
			}
		case Response.TEMPORARILY_UNAVAILABLE:// // Temporary Unavailable
			status = CallStatus.TemporaryUnavailable;
			break;
		default:
			status = CallStatus.Error;
			break;
				
		}

		_mediator.fireEvent(new CallEvent(status));		
	}

	@Override
	public void ringing(SipHandler sipHandler) {
		
		Ln.d("fc_tmp", "**********ringing**************");
		
		CallEvent callEvent = new CallEvent(CallStatus.Ringing);		
		// A ringing event always starts with a zero duration.
		callEvent.setDuration(0);
		_mediator.fireEvent(callEvent);		
	}

	@Override
	public void message(SipHandler sipHandler, String from, String msg, String callId, String imageId) {

		Ln.d("fc_mediator", "New Message: %s - %s - %s / %s", callId, from, msg, imageId);
		
		long timestamp = System.currentTimeMillis();
		
		// With an image, two rows are stored: the image id under callId, and the text under callId
		// plus "#1" one millisecond later, e.g. "abc" at t and "abc#1" at t+1, so the pair keeps
		// distinct ids and a fixed order. Without an image, only the text is stored, under callId.
		if(!StringExtra.isNullOrEmpty(imageId)){
			_mediator.insertMessageForUser(callId, from, imageId, MessageEventType.MessageIn, timestamp);
			_mediator.insertMessageForUser(callId + "#1", from, msg, MessageEventType.MessageIn, timestamp + 1);
		}
		else{
			_mediator.insertMessageForUser(callId, from, msg, MessageEventType.MessageIn, timestamp);
		}
		
		// Fired in both cases, carrying only sender and text, not the image id.
		_mediator.fireEvent(new MessageInEvent(from, msg));		
	}

	@Override
	public void presence(LinkedList<String> presenceList) {
		
		Ln.d("fc_mediator", "Presence - size: %d", presenceList.size());
		_mediator.handlePresence(presenceList);
	}

	@Override
	public void notifyStatusChange(int changeType, Properties message) {
		Ln.d("fc_onlinestatus", "notifyStatusChange()");
		_mediator.fireEvent(new NotifyStatusChangeEvent(changeType, message));		
	}
	
	public void addEventListener(EventDispatcher eventDispatcher) {
		_mediator.addEventListener(eventDispatcher);		
	}
	
	public void removeAllEventListeners() {
		_mediator.removeAllEventListeners();
	}

	@Override
	public void readreport(String callIdInReadreport, int respCode) {
		Ln.d("fc_tmp", "*--------> readreport(): %s / %d\n", callIdInReadreport, respCode);
		// The read-report code is stored as received, unlike messageResponse, which converts its
		// code to a message status first.
		MessageStatusHandler.instance().put(callIdInReadreport, respCode);
	}

	@Override
	public void messageResponse(SipHandler sipHandler, String callIdInMessageResponse, int respCode) {
		Ln.d("fc_tmp", "*---------> messageResponse(): %s / %d", callIdInMessageResponse, respCode);

		int type = 0;
		
		// Maps the SIP response code to a message status
		switch(respCode) {
		case Response.OK:
			type = Message.STATUS_OK;
			break;
		case Response.PAYMENT_REQUIRED:
			type = Message.STATUS_PAYMENT_REQUIRED;
			break;
		// Any code other than 200 or 402, including other 2xx codes, is recorded as an error.
		default:
			type = Message.STATUS_ERROR;
			break;
		}

		MessageStatusHandler.instance().put(callIdInMessageResponse, type);
	}

	@Override
	public void groupCall(String sCallerId, LinkedList<String> members, boolean isVideo) {

		Ln.d("fc_mediator", "GroupCall: %s - %b / %d", sCallerId, isVideo, members.size());
		
		GroupCall data = new GroupCall(sCallerId, members, isVideo);
	
		_mediator.fireEvent(new GroupCallEvent(data));
	}	
	
	@Override
	public void onEvent(int level, String msg)
	{		
		try {
			Ln.d("fc_mediator", "AndroidSipListener.onEvent() - %d / %s", level, msg );
			switch(level) {
			// Only level 100 is acted on, by logging an error and sending an analytics event;
			// every other level is only logged.
			case 100:{ // packet fragmentation error
				Ln.e("fc_onlinestatus", "* * * Warning: Offline by packet fragmentation!");
				Flurry.onEvent(FlurryEventType.OfflineByPacketFragmentation);
				break;
				}
			default:
				break;
			};
		}
		catch(Exception ex) {
			// Exceptions from logging or analytics are printed and swallowed, so this callback
			// does not throw back into the SIP stack.
			ex.printStackTrace();
		}
	}	

}
