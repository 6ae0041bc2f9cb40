/*
 * Sends Facebook login and logout events to listeners kept in two static lists, one for each kind
 * of listener. Every method locks the class, so adding a listener and firing an event never
 * interleave. Each event calls the listeners on the caller's thread, in the order they were added.
 * A listener added twice is called twice, and none is ever removed.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.fbconnect;

import java.util.LinkedList;

/**
 * Tells the registered listeners about Facebook logins and logouts.
 */
public class SessionEvents {

	public static interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}

	private static final LinkedList<AuthListener> __authListeners = new LinkedList<AuthListener>();
	private static final LinkedList<LogoutListener> __logoutListeners = new LinkedList<LogoutListener>();

	public static synchronized void addAuthListener(AuthListener listener) {
		__authListeners.add(listener);
	}

	public static synchronized void addLogoutListener(LogoutListener listener) {
		__logoutListeners.add(listener);
	}

	/**
	 * A listener that throws ends the loop, so the listeners after it miss the event.
	 */
	public static synchronized void onLoginSuccess() {
		for (AuthListener cur : __authListeners) {
			cur.onAuthSucceed();
		}
	}

	public static synchronized void onLoginError(String error) {
		for (AuthListener cur : __authListeners) {
			cur.onAuthFail(error);
		}
	}

	public static synchronized void onLogoutBegin() {
		for (LogoutListener cur : __logoutListeners) {
			cur.onLogoutBegin();
		}
	}

	public static synchronized void onLogoutFinish() {
		for (LogoutListener cur : __logoutListeners) {
			cur.onLogoutFinish();
		}
	}
}
