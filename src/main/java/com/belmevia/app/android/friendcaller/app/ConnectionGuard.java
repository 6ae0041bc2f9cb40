/*
 * Reacts to connectivity changes by reconnecting through the service mediator. One shared instance
 * is added to a ConnectivityHandler as a listener by start and removed by stop. Each Online event
 * is spaced by the interval through _lastReconnectionTrial and _reconnectionLock, and no reconnect
 * is made while a call runs. Static helpers report whether the client is online and show an
 * offline toast.
 */
package com.belmevia.app.android.friendcaller.app;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.lib.android.friendcaller.util.ConnectivityHandler;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.IConnectivityListener;
import com.belmevia.lib.android.friendcaller.util.OnlineStatusDispatcher;
import com.belmevia.lib.androidlog.Ln;

public class ConnectionGuard implements IConnectivityListener {

	// Members
	//	----------------------------------------------------

	private static ConnectionGuard __instance = new ConnectionGuard();

	/**
	 * Minimum spacing between reconnect attempts, in milliseconds.
	 */
	private static long __reconnectionInterval = 30 * 1000; // 30 seconds
	/**
	 * True only while a thread is blocked in wait below; wait releases the lock, so other Online
	 * events can enter and see it.
	 */
	private boolean _isWaiting = false;
	/**
	 * Zero at first, so the first Online event finds the interval long passed and reconnects
	 * without waiting.
	 */
	public long _lastReconnectionTrial = 0;
	public Object _reconnectionLock = new Object();
	public Object _startStopMutex = new Object();

	//	
	//	Methods
	//	----------------------------------------------------

	public static ConnectionGuard instance() {
		return __instance;
	}


	public static void start(ConnectivityHandler dispatcher) {
		
		if(dispatcher == null) throw new IllegalArgumentException();
		
		dispatcher.addListener(instance());
		
	}

	public static void stop(ConnectivityHandler dispatcher) {
		
		dispatcher.removeListener(instance());
		
	}


	/**
	 * Runs under _reconnectionLock, re-entered here. It returns false when the interval has
	 * passed. Otherwise it waits out the rest and returns true: a last trial 10 000 ms ago means a
	 * 20 000 ms wait. It also returns true when wait throws.
	 */
	private boolean waitForReconnectionInterval() {
		boolean isWaiting = true;
		
		try {
			synchronized(_reconnectionLock) {
				long durationSinceLast = System.currentTimeMillis() - _lastReconnectionTrial;
				if(	durationSinceLast < __reconnectionInterval) {
					_isWaiting = true;
					_reconnectionLock.wait(__reconnectionInterval - durationSinceLast);
					_isWaiting = false;
				} else {
					isWaiting = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isWaiting;
	}
	
	private boolean isCallRunning() {
		return FriendCallerServiceMediator.instance() == null	? false 
																: FriendCallerServiceMediator.instance().isCallRunning();
	}

	// IConnectivityListener
	//	----------------------------------------------------

	@Override
	public void onConnectivityRefresh(ConnectivityStatus status) {
	}

	@Override
	public void onConnectivityChanged(ConnectivityStatus status) {
		
		if(status == ConnectivityStatus.Online) {
			
			boolean waited;
			boolean reconnect;
			synchronized(_reconnectionLock) {
				// Another Online event is already waiting out the interval, so this one is
				// dropped.
				if(_isWaiting) return;

				// wait for reconnection interval
				
				waited = waitForReconnectionInterval();
				
				// Reconnect when no wait was needed, or when the status is no longer Online after
				// the wait.
				reconnect = !waited || OnlineStatusDispatcher.instance().getCurrentStatus() != ConnectivityStatus.Online;
				// Stamped under the lock before reconnecting, so any Online event within the next
				// 30 s waits first.
				if(reconnect) _lastReconnectionTrial = System.currentTimeMillis();
			}
			
			if(reconnect) {
				Ln.d("fc_onlinestatus", "ConnectionGuard - reconnecting");
				// The trial time was stamped anyway, so a blocked attempt still delays the next
				// one by the interval.
				if(!isCallRunning()) {
					FriendCallerServiceMediator mediator = FriendCallerServiceMediator.instance();
					// A missing mediator counts as a failed reconnect.
					boolean success = mediator != null && mediator.reconnect();
					
					Ln.d("fc_onlinestatus", "reconnect() - result: %b", success);
				} else {
					Ln.d("fc_onlinestatus", "ConnectionGuard - active call detected -> Reconnection blocked");
				}
			} else {
				Ln.d("fc_onlinestatus", "ConnectionGuard - Client is online after waiting for reconnection interval -> do nothing.");
			}
		}
		
	}



	// Helper methods
	//	----------------------------------------------------

	public static boolean handleMustBeOnline(final Context context) {
		return handleMustBeOnline(context, null);
	}
	
	/**
	 * Returns true unless a notifier exists and the client is online. The result is computed at
	 * once, so a task posted to the handler checks the status later, on its own.
	 */
	public static boolean handleMustBeOnline(final Context context, Handler handler) {

		// shows an offline hint (directly or via the given handler) when a notifier is available
		boolean result = true;
		if(Notifier.instance() != null) {
			Runnable task = new Runnable() {

				@Override
				public void run() {
					try {
						if(OnlineStatusDispatcher.instance().getCurrentStatus() != ConnectivityStatus.Online	) {
							Notifier.instance().vibrate(context);

							Toast toast = Toast.makeText(
									context,
									context.getString(R.string.MessageYouAreOffline),
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			if(handler == null) {
				task.run();
			} else {
				handler.post(task);
			}

			if(isOnline()) {
				result = false;
			}

		}
		return result;
	}

	/**
	 * Reads the dispatcher's current status, not the status last passed to this listener.
	 */
	public static boolean isOnline() {
		return OnlineStatusDispatcher.instance().getCurrentStatus() == ConnectivityStatus.Online;
	}
}
