/*
 * Registers and unregisters the device for Google Cloud Messaging and with the app's own server
 * through GCMServerUtilities. Server calls run on AsyncTasks. Both methods synchronize on the
 * single instance, but the lock covers only the checks and task scheduling, not the background
 * work. registerAsync has three paths: it asks GCM for a registration id when none exists, skips
 * all work when the server already knows the device, and otherwise sends the stored id to the
 * server in the background.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.gcm;

import android.content.Context;
import android.os.AsyncTask;

import com.belmevia.lib.androidlog.Ln;
import com.google.android.gcm.GCMRegistrar;

public class GcmManager {
	public static final String SERVER_URL =	"http://192.168.40.70:8080/gcm-server";
			
	public static final String SENDER_ID = "GCM_SENDER_ID";
	
	
	private static final GcmManager __instance = new GcmManager();
	
	public static GcmManager instance(){
		return __instance;
	}
	
	
	
	/**
	 * Does nothing but log when no registration id is stored. Any exception thrown while
	 * scheduling is caught and printed.
	 */
	public synchronized void unregisterAsync(final Context context) {
		try{
			final String regId = GCMRegistrar.getRegistrationId(context);
  
			// GCMRegistrar reports an empty string when the device holds no registration id.
			if (regId.equals("")) {
				Ln.d("fc_gcm", "GcmManager.unregisterAsync() - no existing regId found -> register to GCM");
			} else {
				new AsyncTask<Void, Void, Void>() {
	
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Ln.d("fc_gcm", "GcmManager.unregisterAsync() - registering on FriendCallerServer...");
							// GCM is unregistered first, then the server, using the id read before
							// the task started.
							GCMRegistrar.unregister(context);
							GCMServerUtilities.unregister(context, regId);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
	
					@Override
					protected void onPostExecute(Void result) {
					}
				}.execute(null, null, null);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public synchronized void registerAsync(final Context context) {
		Ln.d("fc_gcm", "GcmManager.register()");
		// These checks throw when the device or manifest lacks GCM support. Unlike
		// unregisterAsync, this method does not catch them, so the exception reaches the caller.
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);
		final String regId = GCMRegistrar.getRegistrationId(context);
	
		if (regId.equals("")) {
			Ln.d("fc_gcm", "GcmManager.register() - no existing regId found -> register to GCM");
			GCMRegistrar.register(context, SENDER_ID);
		} else {
			// Avoids a network call when the server has already recorded this device.
			if (GCMRegistrar.isRegisteredOnServer(context)) {
				Ln.d("fc_gcm", "GcmManager.register() - Device is already registered on server");
			} else {
				new AsyncTask<Void, Void, Void>() {
	
					@Override
					protected Void doInBackground(Void... params) {
						try {
							Ln.d("fc_gcm", "GcmManager.register() - registering on FriendCallerServer...");
							boolean registered = GCMServerUtilities.register(context, regId);
							Ln.d("fc_gcm", "GcmManager.register() - registering on FriendCallerServer... - done. Success: %b", registered);
							// Undoing the GCM registration keeps both sides consistent, so the
							// next registerAsync finds no id and starts over with
							// GCMRegistrar.register.
							if (!registered) {
								Ln.d("fc_gcm", "GcmManager.register() - registering on FriendCaller server failed -> unregister on gcm server");
								GCMRegistrar.unregister(context);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return null;
					}
	
					@Override
					protected void onPostExecute(Void result) {
					}
				}.execute(null, null, null);
			}
		}
	}
	

}
