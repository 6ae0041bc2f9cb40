/*
 * Turns NotifyStatusChanged events from the C2Call client into an Online or Offline
 * ConnectivityStatus and publishes it to an OnlineStatusProvider. handleEvent checks the event
 * type and requires a provider to have been set through setProvider beforehand. It then derives
 * the flag with isOnline, logs it and passes the status to the provider. The method is
 * synchronized, so concurrent events are published one at a time.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.eventlisteners;

import com.belmevia.app.android.friendcaller.dataprocessing.statuschange.OnlineStatusProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.C2CallEventType;
import com.belmevia.lib.android.friendcaller.c2callclient.events.NotifyStatusChangeEvent;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.androidlog.Ln;

import java.util.Properties;

public class StatusChangeEventListener extends BaseEventListener {

	/**
	 * Receives every computed status; it must be set before the first event arrives, or
	 * handleEvent throws IllegalStateException.
	 */
	private OnlineStatusProvider _provider;
	/**************************************************************************
	 * Ctors
	 **************************************************************************/	
	public StatusChangeEventListener(C2CallEventListener parent) {
		super(parent);
	}

	
	/**************************************************************************
	 * Overrides
	 **************************************************************************/	
	@Override
	public synchronized void handleEvent(C2CallEvent event) {
		// Null or wrongly typed events are dropped; the assert only trips when assertions are
		// enabled, otherwise the call simply returns.
		if(event == null || event.getEventType() != C2CallEventType.NotifyStatusChanged){
			assert(false);
			return;
		}
		
		if(_provider == null) 
			throw new IllegalStateException();
		
		NotifyStatusChangeEvent sce = (NotifyStatusChangeEvent) event;
		boolean isOnline = isOnline(sce);
		ConnectivityStatus status;
		
		status = isOnline ? ConnectivityStatus.Online : ConnectivityStatus.Offline;
		Ln.d("fc_onlinestatus", "Online: %b", isOnline);
		if(isOnline){
			handleOnline();
		}
		_provider.setData(status);
	}
	
	/**************************************************************************
	 * Implementation
	 **************************************************************************/
	private void handleOnline(){
		
	}
	

	private void handleOffline(){
		
	}
	
	/**
	 * Defaults to online when the event carries no details; otherwise any status value other than
	 * STATUS_OFFLINE counts as online, so only an explicit offline value yields false. It is
	 * protected so a subclass can change the rule.
	 */
	protected boolean isOnline(NotifyStatusChangeEvent sce) {
		boolean result = true;
		final Properties props = sce.getDetails();
		if (props != null) {
			String value = props.getProperty(NotifyStatusChangeEvent.KEY_STATUS);
			Ln.d("fc_onlinestatus", "OnlineStatus: %s", value);
			result = !value.equals(NotifyStatusChangeEvent.STATUS_OFFLINE);
		}
		return result;
	}
	

	/**************************************************************************
	 * Getter/Setter
	 **************************************************************************/	
	public void setProvider(OnlineStatusProvider provider){
		_provider = provider;
	}
	
	public OnlineStatusProvider getProvider(){
		return _provider;
	}
	

}
