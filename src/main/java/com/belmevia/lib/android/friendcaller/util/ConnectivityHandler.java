/*
 * Polls the device's network interfaces on a Timer and tells registered listeners when
 * connectivity changes. On each tick CheckConnectivityTask reads a usable local address and
 * derives Online or Offline from it. isNotificationNecessary then decides whether to notify by
 * comparing with the previous address and with the state of OnlineStatusDispatcher, SipMediator
 * and FriendCallerServiceMediator. The task holds this object's monitor, the same one the
 * synchronized methods use, so a tick never interleaves with listener changes. Each notification
 * starts one thread per listener that is still reachable.
 */
package com.belmevia.lib.android.friendcaller.util;

import android.content.Context;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ConnectivityHandler {
	/**
	 * 3000 ms between checks, so one poll every three seconds, with the first check right away.
	 */
	private static long __defaultInterval = 3000;
	
	
	private ConnectivityStatus _lastStatus;
	private String _lastIpAddress;
	private Timer _checkTimer;
	private Object _checkConnectivityLock = new Object();	
	private long _interval;
	/**
	 * Weak references let listeners be collected without calling removeListener; cleared entries
	 * are skipped but stay in the set.
	 */
	private Set<WeakReference<IConnectivityListener>> _listeners = new HashSet<WeakReference<IConnectivityListener>>();
	/**
	 * Created without a running timer; init replaces it with a new instance and starts that one.
	 */
	private static ConnectivityHandler __instance = new ConnectivityHandler(null, __defaultInterval);

	public ConnectivityHandler(Context context, long interval) {
		_interval = interval;	
		_lastStatus = ConnectivityStatus.None;
		_lastIpAddress = null;
		
	}
	

	/**
	 * Returns the first address in interface enumeration order that is neither loopback nor
	 * link-local, IPv4 or IPv6. Returns null when there is none or when listing interfaces fails.
	 */
	public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLinkLocalAddress()
							&& !inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			LOG.e("OnlineStatus", ex.toString());
		}
		
		return null;
	}
	
	public static ConnectivityHandler instance() {
		return __instance;
	}
	
	public static void init(Context context) {
		LOG.d("OnlineStatus", "Init Connectivity Dispatcher: ");
		__instance = new ConnectivityHandler(context, __defaultInterval);
		__instance.start();
	}

	public void start() {
		// Stopping first means calling start twice never leaves two timers polling.
		stop();
		LOG.d("OnlineStatus", "Starting Connectivity Dispatcher: ");
		_checkTimer = new Timer();
		_checkTimer.schedule(new CheckConnectivityTask(), 0, _interval);
	}
	
	public void stop() {
		LOG.d("OnlineStatus", "Stopping Connectivity Dispatcher: ");		
		if(_checkTimer != null) {
			_checkTimer.cancel();
		}		
	}
	
	public synchronized ConnectivityStatus getStatus() {
		return _lastStatus;
	}
	
	/**
	 * Whether the device has an address now, the same test that the timer makes.
	 */
	public boolean isConnected() {
		return getLocalIpAddress() != null;
	}
	
	/**
	 * Also called by ConnectivityChangedService, which hears the system's connectivity broadcasts.
	 */
	public synchronized void notifyConnectivityChanged(ConnectivityStatus newStatus) {
		// Each listener gets its own thread, so a slow or throwing listener neither delays the
		// others nor blocks the timer tick; the order in which listeners run is not fixed.
		for(WeakReference<IConnectivityListener> curListenerRef : _listeners) {
			if(curListenerRef.get() == null) continue;
			FireConnectivityChangedThread fireEventThread = new FireConnectivityChangedThread(curListenerRef.get(), newStatus);
			fireEventThread.start();
		}
	}
	
	public synchronized void addListener(IConnectivityListener listener) {
		// Listeners are compared by identity, so adding the same object twice keeps one entry.
		if(!containsListener(listener)) {
			_listeners.add(new WeakReference<IConnectivityListener>(listener));
		}
	}
	
	public synchronized boolean removeListener(IConnectivityListener listener) {
		for(WeakReference<IConnectivityListener> curListenerRef : _listeners) {
			if(curListenerRef.get() == null) continue;
			if(listener == curListenerRef.get()) {
				// Returning right after removing ends the iteration, so the set is never traversed
				// again after it was changed.
				_listeners.remove(curListenerRef);
				return true;
			}
		}
		
		return false;
	}
	
	public synchronized String getLastIpAddress() {
		return _lastIpAddress;
	}
	
	private synchronized boolean containsListener(IConnectivityListener listener) {
		for(WeakReference<IConnectivityListener> curListenerRef : _listeners) {
			if(curListenerRef.get() == null) continue;
			if(listener == curListenerRef.get()) {
				return true;
			}
		}
		
		return false;
	}	
	
	private class FireConnectivityChangedThread extends Thread {
		
		private ConnectivityStatus _status;
		private IConnectivityListener _listener;

		public FireConnectivityChangedThread(IConnectivityListener listener, ConnectivityStatus status) {
			_listener = listener;
			_status = status;
		}
		
		@Override
		public void run() {
			try {
				_listener.onConnectivityChanged(_status);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}	
	
	public synchronized void reset() {
		// Only the status is reset; _lastIpAddress is kept, so the next tick still compares
		// against the old address.
		_lastStatus = ConnectivityStatus.None;
		 
	}
	
	private class CheckConnectivityTask extends TimerTask {
		
		/**
		 * Ensures that the lost-connection notice fires once per outage; it is cleared again as
		 * soon as an address reappears.
		 */
		private boolean _connectionDefinitlyLostHandled = false;
		
		private boolean isNotificationNecessary(String ipAddress, Out<ConnectivityStatus> status) {
			boolean ret = false;
			if(status == null) {
				return false;
			}
			else if(ipAddress == null && _lastIpAddress == null && OnlineStatusDispatcher.instance() != null && OnlineStatusDispatcher.instance().wasConnectedAtLeastOnce() && !_connectionDefinitlyLostHandled) {
				_connectionDefinitlyLostHandled = true;
				return true;
			}
			else if(ipAddress != null) {
				_connectionDefinitlyLostHandled = false;
			}
			
			if(ipAddress == null) {
				if(_lastIpAddress != null) {
					LOG.d("error","* * * Invstigate this: ip is null but client seems still to be online -> fallback online");
					ret = false;
					status.value = ConnectivityStatus.Online;
				}
				else if(_lastIpAddress != null) {
					ret = true;
				}
			}
			else {
				// With an address but no SIP handler after an earlier connection, a notice is sent
				// so that a new login can start, unless a reconnect is already running.
				if(SipMediator.getSipHandler() == null && OnlineStatusDispatcher.instance() != null && OnlineStatusDispatcher.instance().wasConnectedAtLeastOnce()) {
					if(!FriendCallerServiceMediator.instance().isReconnecting()) {
						LOG.d("error","* * * Invstigate this: SipHandler is null but connection is online -> send notification to re-login");
						ret = true;
					}
					else {
						LOG.d("error","* * * Invstigate this: SipHandler is null but connection is online (reconnecting is already active) -> ignore");
						ret = false;
					}
				}
				else if(ipAddress.equals(_lastIpAddress)){
					ret = false;
				}
				else  {
					ret = true;
				}
			}
						
			// Reports Online when the address is usable but the client still counts itself
			// offline.
			if(status.value == ConnectivityStatus.Online && 
				OnlineStatusDispatcher.instance() != null &&
				OnlineStatusDispatcher.instance().getCurrentStatus() == ConnectivityStatus.Offline &&
				OnlineStatusDispatcher.instance().wasConnectedAtLeastOnce()) {
				LOG.d("OnlineStatus", "* * * Client status is offline but the device is connected to the internet -> notify online");
				status.value = ConnectivityStatus.Online;
				ret = true;
			}
			
			if(ipAddress != null && _lastIpAddress != null && ipAddress.equals(_lastIpAddress)) {
				//then the device is still connected to the internet.
				//check if we are offline:
				
				if(OnlineStatusDispatcher.instance().getCurrentStatus() != ConnectivityStatus.Online &&
					FriendCallerServiceMediator.instance().isInitializationFinished()) {
					LOG.d("error","* * * Device is definitly connected to the internet, but client is offline and not connecting -> notify online");
					status.value = ConnectivityStatus.Online;
					ret = true;
				}
			}
			
			return ret;
		}
		
		
		@Override
		public void run() {
			synchronized (ConnectivityHandler.this) {
			try {
				String ipAddress = getLocalIpAddress();
				LOG.d("OnlineStatus", "Address: " + ipAddress + "/" + _lastIpAddress);
				Out<ConnectivityStatus> status = new Out<ConnectivityStatus>();
				status.value = ipAddress != null ? ConnectivityStatus.Online : ConnectivityStatus.Offline;
				boolean doNotify = isNotificationNecessary(ipAddress, status);
				// The previous address is replaced only after the decision, so
				// isNotificationNecessary compares against the last tick's value.
				_lastIpAddress = ipAddress;
				if(doNotify) {
					LOG.d("OnlineStatus", "Notify new online status: " + doNotify);
					notifyConnectivityChanged(status.value);
				}
				
				_lastStatus = status.value;
			}
			catch(Exception ex) {
				LOG.d("error", ex.getMessage() + "\n" + ThreadExtra.getCallStack());
				ex.printStackTrace();
			}
			}
		}
	};
}
