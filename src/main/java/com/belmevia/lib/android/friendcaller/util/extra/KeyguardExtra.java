package com.belmevia.lib.android.friendcaller.util.extra;

import android.app.KeyguardManager;
import android.content.Context;

/**
 * Lifts the lock screen for a call and puts it back afterwards.
 */
public class KeyguardExtra {
	private static KeyguardManager.KeyguardLock __lock;
	
	public static synchronized void disableKeyguard(Context context) {
		if(__lock == null) {
			KeyguardManager km = (KeyguardManager) context.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
			__lock = km.newKeyguardLock(KeyguardExtra.class.getName());
		}
		__lock.disableKeyguard();
	}
	
	/**
	 * Does nothing if the keyguard was not lifted.
	 */
	public static synchronized void reenableKeyguard() {
		if(__lock != null) {
			__lock.reenableKeyguard();
		}
	}
}
