/*
 * Combines two status sources into one status and passes changes on to registered listeners. A
 * connectivity handler reports whether the link is up, and an online status provider reports the
 * service status. init connects both to the shared instance, and each report is stored and then
 * checked by notifyConnectivityChanged under the instance lock. Listeners are held weakly, and
 * each one is called on its own new thread, so callbacks run outside the lock and in no fixed
 * order.
 */
package com.belmevia.lib.android.friendcaller.util;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.statuschange.OnlineStatusProvider;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

public class OnlineStatusDispatcher {

	// ///////////////////////////////////////////////////////////////////
	// Members
	// ///////////////////////////////////////////////////////////////////
	private static OnlineStatusDispatcher __instance = new OnlineStatusDispatcher();
	private final IConnectivityListener _connectitvityListener = new OnConnectiviyChangeListener(); 
	private final IDataChangedListener<ConnectivityStatus> _onlineStatusListener = new OnOnlineStatusChangeListener();
	/**
	 * Weak references let listeners be collected without a call to removeListener; cleared
	 * references are skipped when notifying but stay in the set.
	 */
	private final Set<WeakReference<IConnectivityListener>> _listeners = new HashSet<WeakReference<IConnectivityListener>>();
	private ConnectivityStatus _lastOnlineStatus = ConnectivityStatus.None;
	private ConnectivityStatus _lastConnectivityStatus = ConnectivityStatus.None;
	/**
	 * The last combined status sent to listeners; a new combined value is sent only when it
	 * differs from this one.
	 */
	private ConnectivityStatus _prevStatus = ConnectivityStatus.None;
	/**
	 * Set the first time the combined status becomes Online and cleared only by reset; it gates
	 * the app-level Offline notification.
	 */
	private boolean _wasConnectedAtLeastOnce = false;
	private final Timer _refreshTimer = new Timer(); 
	
	// ///////////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////////
	public static OnlineStatusDispatcher instance() {
		return __instance;
	}
	
	/**
	 * Throws IllegalStateException if either source is null. reset keeps the registered listeners.
	 * Connectivity is then read from the handler's current status, so getCurrentStatus is right
	 * before the first callback arrives.
	 */
	public static void init(OnlineStatusProvider onlineStatusProvider, ConnectivityHandler connectivityDispatcher){
		Ln.d("fc_onlinestatus", "OnlineStatusDispatcher.init()");
		if(onlineStatusProvider == null || connectivityDispatcher == null)
			throw new IllegalStateException();
		
		if(__instance == null)
			__instance = new OnlineStatusDispatcher();
		
		__instance.reset();
		
		__instance._lastConnectivityStatus = connectivityDispatcher.getStatus();
		
		onlineStatusProvider.addDataChangedListener(__instance._onlineStatusListener);
		
		connectivityDispatcher.addListener(__instance._connectitvityListener);
	}
	
	private OnlineStatusDispatcher(){
		
	}
	
	private void reset(){
		Ln.d("fc_onlinestatus", "OnlineStatusDispatcher.reset()");
		_lastOnlineStatus = ConnectivityStatus.None;
		_prevStatus = ConnectivityStatus.None;
		_wasConnectedAtLeastOnce = false;		
	}
	
	public synchronized void stop(){
		if(_refreshTimer != null)
			_refreshTimer.cancel();
	}
	
	private ConnectivityStatus getLastOnlineStatus(){
		return _lastOnlineStatus;
	}
	
	private ConnectivityStatus getLastConnectivityStatus(){
		return _lastConnectivityStatus;
	}

	public ConnectivityStatus getCurrentStatus(){
		// Example: connectivity Online and provider Online gives Online; connectivity Online and
		// provider still None gives None; connectivity Offline gives Offline whatever the provider
		// said.
		return (getLastConnectivityStatus() == ConnectivityStatus.Online ? getLastOnlineStatus() : ConnectivityStatus.Offline);
	}	
	
	/**
	 * Listeners only hear about a change when the combined status differs from the last one
	 * dispatched. They receive the combined status, the same value getCurrentStatus reports.
	 */
	private synchronized void notifyConnectivityChanged(final ConnectivityStatus newStatus){
		final ConnectivityStatus currentStatus = getCurrentStatus();		
		Ln.d("fc_onlinestatus", "OnlineStatusDispatcher - current: %s, previous: %s, new: %s", currentStatus, _prevStatus, newStatus);
		// Example: the previous status was Online and connectivity drops to Offline, so the
		// combined status becomes Offline and differs, and listeners plus the app notification
		// fire. A second Offline report finds no difference and does nothing.
		if(currentStatus != _prevStatus){
			_prevStatus = currentStatus;
			if(currentStatus == ConnectivityStatus.Online){
				_wasConnectedAtLeastOnce = true;
			}
			
			// This tests the raw reported status rather than the combined one, so on a change an
			// Offline report from either source notifies the app once Online has been seen.
			if(_wasConnectedAtLeastOnce && newStatus == ConnectivityStatus.Offline){
				Notifier.instance().appNotification(FriendCallerApp.getAppContext(), FriendCallerApp.AppStatus.Offline);
			}
			
			Ln.d("fc_onlinestatus", "\t----> new current status: %s", getCurrentStatus());

			// Each live listener gets its own thread carrying the combined value, so a slow or
			// throwing listener neither blocks the others nor holds this lock.
			for(final WeakReference<IConnectivityListener> curListenerRef : _listeners){
				if(curListenerRef.get() != null){
					new FireConnectivityChangedThread(curListenerRef.get(), currentStatus, true).start();
				}
			}			
		}
		
	}

	public synchronized void addListener(final IConnectivityListener listener){
		if(!containsListener(listener)){
			_listeners.add(new WeakReference<IConnectivityListener>(listener));
			// A new listener is told the current combined status right away, on its own thread,
			// instead of waiting for the next change.
			if(_prevStatus != null)
				new FireConnectivityChangedThread(listener, getCurrentStatus(), true).start();
			
		}
	}
	
	public synchronized boolean removeListener(final IConnectivityListener listener){
		
		// The match is by identity. The method returns at the first match, which also stops
		// iteration over the set it just modified. It returns false when the object is not
		// registered or has been collected.
		for(final WeakReference<IConnectivityListener> curListenerRef : _listeners){
			if(curListenerRef.get() != null && listener == curListenerRef.get()){
				_listeners.remove(curListenerRef);
				return true;	
			}
		}
		
		return false;					
	}
	
	private synchronized boolean containsListener(final IConnectivityListener listener){

		for(final WeakReference<IConnectivityListener> curListenerRef : _listeners){
			if(curListenerRef.get() != null && listener == curListenerRef.get()){
				return true;	
			}
		}
		
		return false;		
	}
	
	public boolean wasConnectedAtLeastOnce(){
		return _wasConnectedAtLeastOnce;
	}
	
	public boolean isOnline(){
		return OnlineStatusDispatcher.instance().getCurrentStatus() == ConnectivityStatus.Online;
	}
	
	// ///////////////////////////////////////////////////////////////////
	// Inner Classes
	// ///////////////////////////////////////////////////////////////////
	private class OnConnectiviyChangeListener implements IConnectivityListener {

		/**
		 * Refresh callbacks are ignored; only changes update the stored connectivity.
		 */
		@Override
		public void onConnectivityRefresh(ConnectivityStatus status) {
		}

		@Override
		public void onConnectivityChanged(ConnectivityStatus status) {
			Ln.d("fc_onlinestatus", "+++++++++++ onConnectivityChanged() - status: %s", status);
			// This locks the outer instance, the same monitor its synchronized methods use, so
			// storing the status and recomputing happen as one step.
			synchronized(OnlineStatusDispatcher.this){
				_lastConnectivityStatus = status;
				notifyConnectivityChanged(status);
			}
		}

	}	
	// ///////////////////////////////////////////////////////////////////

	private class OnOnlineStatusChangeListener implements IDataChangedListener<ConnectivityStatus> {
		@Override
		public void onDataChanged(ConnectivityStatus status) {	
			synchronized(OnlineStatusDispatcher.this){
				
				// Null reports are dropped, and the previous provider status is kept.
				if(status != null) {
					_lastOnlineStatus = status;
					notifyConnectivityChanged(status);
				}
					
			}
		}

	}
	
	private class FireConnectivityChangedThread extends Thread {
		
		private final IConnectivityListener _listener;
		private final ConnectivityStatus _status;
		private final boolean _isChanged;
		
		/**
		 * When isChanged is true, onConnectivityChanged is called, and when false,
		 * onConnectivityRefresh; every call in this class passes true.
		 */
		public FireConnectivityChangedThread(final IConnectivityListener listener, final ConnectivityStatus status, final boolean isChanged){
			_listener = listener;
			_status = status;
			_isChanged = isChanged;
		}
		
		@Override
		public void run() {
			try {
				if(_isChanged)
					_listener.onConnectivityChanged(_status);
				else
					_listener.onConnectivityRefresh(_status);
				
			} catch(Exception e){
				// Exceptions from the listener are printed and end only this thread.
				e.printStackTrace();
			}
		}
		
	}
	// ///////////////////////////////////////////////////////////////////
	
}
