/*
 * Shows toasts for any length of time, posts them to a handler, or shows them directly, catching
 * any exception from building or showing them.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastExtra {	

	public static void showFor(final Toast toast, final long timeMs) {
		toast.setDuration(Toast.LENGTH_SHORT);
		Thread t = new Thread() {
			long timeElapsed = 0;
			@Override
			public void run() {	
				try { 
					// Shows the short toast again about every 1750 ms until the measured time
					// passes timeMs. For example, timeMs 3000 shows it at about 0 and 1750 ms,
					// then stops when the time reaches about 3500.
					while(timeElapsed <= timeMs) {
						long t1 = System.currentTimeMillis();
						toast.show();
						sleep(1750);
						long t2 = System.currentTimeMillis();
						timeElapsed += (t2 - t1);
					}
				} catch (InterruptedException e) {
	                               e.printStackTrace();
	                }
			}
		};
		t.start();
	}
	
	public static void showToast(final Context context, final Handler uiHandler, final int messageRef, final int duration, final int gravity) {
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showToast(context, messageRef, duration, gravity);
			}
		};
		// With a handler, the toast is posted to that handler's thread. With no handler, it runs
		// on the calling thread.
		if(uiHandler != null) {
			uiHandler.post(runnable);	    		
		}
		else {
			runnable.run();
		}		
	}
	
	
	public static void showToast(Context context, int messageRef, int duration, int gravity) {
		String message = context.getString(messageRef);
		showToast(context, message, duration, gravity);
	}
	
	public static void showToast(final Context context, final Handler uiHandler, final String message, final int duration, final int gravity) {
    	Runnable runnable = new Runnable() {
			@Override
			public void run() {
				showToast(context, message, duration, gravity);
			}
		};
		if(uiHandler != null) {
			uiHandler.post(runnable);	    		
		}
		else {
			runnable.run();
		}
    }
	
	public static void showToast(Context context, String message, int duration, int gravity) {
		try {
    	    Toast toast = Toast.makeText(context, message, duration);
    	    // Gravity is set with zero x and y offsets.
    	    toast.setGravity(gravity, 0, 0);
    	    toast.show();
    	}
		catch(Exception e) {
			e.printStackTrace();
		}
	}	
}
