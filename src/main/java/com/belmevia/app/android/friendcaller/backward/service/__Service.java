/*
 * Moves a Service into or out of the foreground by reflection. It prefers startForeground and
 * stopForeground, and falls back to setForeground(boolean) when they are missing. Each of the
 * three methods is looked up in its own try, so one missing method does not stop the others from
 * being found, and lookup failures are dropped silently.
 */
package com.belmevia.app.android.friendcaller.backward.service;

import android.app.Notification;
import android.app.Service;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;

import java.lang.reflect.Method;

public class __Service  extends BackwardCompatibleClass {
	private static final Class<?>[] __setForegroundSignature = new Class[] {
	    boolean.class};
	
	private static final Class<?>[] __startForegroundSignature = new Class[] {
	    int.class, Notification.class};
	
	private static final Class<?>[] __stopForegroundSignature = new Class[] {
	    boolean.class};
	
	private static Method __startForeground = null;
	private static Method __stopForeground = null;
	private static Method __setForeground = null;
	
	static {
		try{
			__startForeground = Service.class.getMethod("startForeground", __startForegroundSignature);
		}
		catch(Exception e){			
		}
		try{
			__stopForeground = Service.class.getMethod("stopForeground", __stopForegroundSignature);
		}
		catch(Exception e){			
		}
		try{
			__setForeground = Service.class.getMethod("setForeground", __setForegroundSignature);
		}
		catch(Exception e){			
		}
	}
	
	public static void startForeground(Service service, int id, Notification notification) {
	    if(__startForeground != null){
	    	invokeMethod(__startForeground, service, id, notification);
	    }
	    else{
	    	// If setForeground is missing as well, invokeMethod logs and returns with no effect,
	    	// and the id and notification go unused on this path.
	    	invokeMethod(__setForeground, service, true);	    	
	    }
	}

	public static void stopForeground(Service service, int id) {
	    if(__stopForeground != null){
	    	// remove the notification as well
	    	invokeMethod(__stopForeground, service, true);
	    }
	    else{
	    	// Passing false clears the foreground state that the fallback in startForeground set.
	    	invokeMethod(__setForeground, service, false);	    	
	    }
	}
}
