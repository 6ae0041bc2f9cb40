/*
 * Turns each Call event into a fresh CallpaneData snapshot and pushes it to the call-pane
 * provider, and nothing happens while no provider is set. Status changes drive side effects.
 * Connected restarts the provider, replaces the credit polling thread and takes a partial wake
 * lock. A termination status stops the provider and polling, schedules a call-history refresh,
 * restores native RTP and the configured codecs, releases the wake lock, and refreshes friends,
 * contacts and messages on a background thread.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.credits.CreditPollingThread;
import com.belmevia.app.android.friendcaller.globalcallpane.CallpaneData;
import com.belmevia.app.android.friendcaller.globalcallpane.CallpaneProvider;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallEvent;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.friendcaller.video.NativeRtpManager;
import com.belmevia.lib.androidlog.Ln;

import java.util.Timer;
import java.util.TimerTask;

public class CallEventListener extends BaseEventListener{
	// =============================================================================================
	private static final int __creditPollingInterval = 60000;
	// =============================================================================================
	public CallEventListener(C2CallEventListener parent) {
		super(parent);
	}
	
	// =============================================================================================
	@Override
	public void handleEvent(final C2CallEvent event) {
		if(event.getEventType() != C2CallEventType.Call) {
			assert(false);
		}
		else if(_provider == null) {
		}
		else {
			CallEvent callEvent = (CallEvent)event;
			// A new object is built for each event, and only the parts the event marks as valid
			// are set; every other field keeps CallpaneData's defaults when it is handed to the
			// provider.
			CallpaneData data = new CallpaneData();;
			
			// A valid contact is taken to mark a call's start: the last valid status is reset to
			// None and the proximity handler is started. A failure to start it is printed and does
			// not stop the rest of the update.
			if(callEvent.isValid(CallEvent.ValidContent.Contact)) {
				String name = this.getParent().getNameOfInterlocutor(callEvent.getContact());
				
				data.setInterlocutor(name);
				_provider.setLastValidStatus(CallStatus.None);
				
				try {
					FriendCallerApp.getProximityHandler().start();
				}
				catch(Exception e) {
					e.printStackTrace();
				}
			}
			if(callEvent.isValid(CallEvent.ValidContent.Credits)) {
				Ln.d("fc_tmp", "---- Credit changed: %s", callEvent.getCredits());
				data.setCredits(callEvent.getCredits());
			}
			if(callEvent.isValid(CallEvent.ValidContent.Duration)) {
				data.setDuration(callEvent.getDuration());
			}
			// The start or stop side effects run before setLastValidStatus, so the provider
			// records the new status only after they finish. Unlike its start above, the proximity
			// stop here is not wrapped in a try, so an exception from it aborts the rest of this
			// handler.
			if(callEvent.isValid(CallEvent.ValidContent.Status)) {
				Ln.d("fc_tmp", "----- Status changed: %s", callEvent.getStatus().toString());
				data.setStatus(callEvent.getStatus());
				if(data.getStatus() == CallStatus.Connected) {
					this.start();
				}
				else if(data.getStatus().isTerminationStatus()) {
					this.stop();
					FriendCallerApp.getProximityHandler().stop();
				}
				_provider.setLastValidStatus(data.getStatus());
			}
			if(callEvent.isValid(CallEvent.ValidContent.Time)) {
				data.setTime(callEvent.getTime());
			}
			
			// This flag is copied on every event, with no validity check.
			data.setGroupVideoFull(callEvent.isGroupVideoFull());
			
			_provider.setData(data);
		}
	}
	
	// =============================================================================================
	private void start() {
		Ln.d("fc_tmp", "--- Starting call threads...");
		// If the provider is already running, it is stopped and then started again, so a repeated
		// Connected does not start it twice.
		if(_provider.isStarted())
			_provider.stop();
		_provider.start();
		// A live polling thread is only marked inactive before being replaced, and the old thread
		// is not waited for. On the first call, the unstarted initial thread is not alive, so this
		// branch is skipped.
		if(_creditPollingThread.isAlive()) {
			Ln.d("fc_tmp", "--- CreditPollingThread is alredy active.");
			this.stopCreditPollingThread();
		}
		_creditPollingThread = new CreditPollingThread(__creditPollingInterval);
		_creditPollingThread.start();
		Ln.d("fc_tmp", "--- Call threads started.");
		
		// Each Connected acquires a partial wake lock, which stop releases on a termination
		// status.
		WakeLockExtra.instance().acquirePartial();
	}
	
	private void stop() {
		Ln.d("fc_tmp", "--- Call stopped - delayed: %b", CallinActivity.wasLastCallDelayed());
		_provider.stop();
		this.stopCreditPollingThread();
		
		// This one-shot Timer refreshes the call history after 1500 ms, and the cancel in finally
		// ends the timer's thread even if the refresh throws.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					FriendCallerServiceMediator.instance().refreshCallHistory();
				}
				finally {
					timer.cancel();
				}
			}
		}
		, 1500);
		
		// Native RTP is allowed again and the preferred codecs are reapplied after each call; a
		// null codec list leaves the SIP handler's codecs unchanged.
		NativeRtpManager.setNativeAllowed(true);
		CodecType[] codecs = PreferenceExtra.getUsableCodecs();
		
		if(codecs != null)
			AndroidSipHandler.setCodecs(codecs);
		
		// When the last call was flagged as delayed, the app is closed. Exceptions are printed so
		// that the wake lock release and the data refresh below still run.
		if(CallinActivity.wasLastCallDelayed()) {
			try {
				FriendCallerApp.close(FriendCallerApp.getAppContext(), true, false);				
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		WakeLockExtra.instance().releasePartial();
		this.refreshFriendCallerData();
	}
	
	private void refreshFriendCallerData() {
		// The refreshes run off the event thread in a fixed order, and an exception in one skips
		// the ones after it.
		Thread thread = new Thread() {
			public void run() {
				try {
					FriendCallerServiceMediator.instance().refreshFriends();
					FriendCallerServiceMediator.instance().refreshContacts();
					FriendCallerServiceMediator.instance().refreshMSGHistory();
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
		};
		
		thread.start();
	}

	private void stopCreditPollingThread() {
		Ln.d("fc_tmp", "--- Stopping call threads...");
		// This only clears the thread's active flag; it neither interrupts the thread nor waits
		// for it.
		_creditPollingThread.setActive(false);
		Ln.d("fc_tmp", "--- Call threads stopped.");
	}
	// =============================================================================================
	public void setProvider(CallpaneProvider provider) {
		_provider = provider;
	}
	
	public CallpaneProvider getProvider() {
		return _provider;
	}

	// =============================================================================================
	// vars
	private CallpaneProvider _provider;
	/**
	 * Initialized to an unstarted thread, so start can call isAlive and stop can call setActive
	 * without a null check, even when a call ends before any Connected status.
	 */
	private CreditPollingThread _creditPollingThread = new CreditPollingThread(__creditPollingInterval);

}
