/*
 * Receives callbacks from the GCM client library. On registration it first brings the device
 * online and logs in, and only then forwards the registration id to the app server through
 * GCMServerUtilities. It unregisters on the server only when the library records a server
 * registration. Each incoming message is rebuilt from its intent extras into a PushMessage and
 * passed to PushMessageService through startService. Deleted-message notices and errors are only
 * logged.
 */
package com.belmevia.app.android.friendcaller.services.intentservices;

import android.content.Context;
import android.content.Intent;

import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.GCMServerUtilities;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.PushMessage;
import com.belmevia.lib.android.friendcaller.util.extra.NetExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

public class GcmIntentService extends GCMBaseIntentService {

	public GcmIntentService() {
		// The base class is given this sender id.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Ln.i("fc_gcm", "GcmIntentService.onRegistered() - Device registered: regId = %s", registrationId);
		// The registration id reaches the server only if startNetworkAndLogin returns true, and
		// nothing in this method retries after a false.
		boolean success = startNetworkAndLogin();
		Ln.i("fc_gcm", "GcmIntentService.onRegistered() - login success: %s", success);
		if (success) {
			GCMServerUtilities.register(context, registrationId);
		}

	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Ln.i("fc_gcm", "GcmIntentService.onUnregistered() - Device unregistered - regId = %s", registrationId);
		// Skips the server call when the library has no record of a server-side registration.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			GCMServerUtilities.unregister(context, registrationId);
		} else {
			Ln.i("fc_gcm", "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Ln.i("fc_gcm", "Received message");
		PushMessage m = generateMessage(intent);
		Intent serviceIntent = new Intent(context, PushMessageService.class);
		// PushMessageService reads the message back under this same key.
		serviceIntent.putExtra("FC_C2DM_MESSAGE", m);
		Ln.d("GcmMessage", "Message Receiver calling its service...");
		context.startService(serviceIntent);
		Ln.i("fc_gcm", "Message: " + intent.getExtras().toString());
		Ln.i("fc_gcm", "GCM: " + m.toString());

	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Ln.i("fc_gcm", "Received deleted messages notification - %d", total);
	}

	@Override
    public void onError(Context context, String errorId) {
        Ln.i("fc_gcm", "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Ln.i("fc_gcm", "Received recoverable error: " + errorId);
        // The base class result is returned unchanged, and it decides whether the library retries.
        return super.onRecoverableError(context, errorId);
    }

	/******************************************************************************
	 * INTERNALS
	 ******************************************************************************/
	private static PushMessage generateMessage(Intent intent) {
		// Reads the extras msg, uid, mid, mt and pt, and each may be null when the push omits it.
		String payload = intent.getStringExtra("msg");
		String uid = intent.getStringExtra("uid");
		String mid = intent.getStringExtra("mid");
		String mtype = intent.getStringExtra("mt");
		String ptypeString = intent.getStringExtra("pt");
		// Stays -1 when pt is missing or not a number, for example "abc", and PushMessageService
		// rejects any push type other than 0 or 1.
		int ptype = -1;
		if (!StringExtra.isNullOrEmpty(ptypeString)) {
			try {
				ptype = Integer.parseInt(ptypeString);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		Ln.d("fc_gcm", "USER_ID: %s", uid);
		PushMessage message = new PushMessage();
		message.setMessage(payload);
		message.setUid(uid);
		message.SetMid(mid);
		// The message type stays a string here, and PushMessageService parses it later.
		message.setMessageType(mtype);
		message.setPushType(ptype);

		return message;
	}

	private boolean startNetworkAndLogin() {
		// Returns true when the user is already online or the call screen is visible, without
		// trying to log in.
		boolean result = true;
		try {
			if (FriendCallerServiceMediator.instance().isOnline()) {
				Ln.d("fc_gcm", "GCM --startNetworkAndLogin - User is already online");
			} else if (CallinActivity.isVisible()) {
				Ln.d("fc_gcm", "GCM -- startNetworkAndLogin() - another call is currently active -> assume online");
			} else {
				// A Wi-Fi lock plus a 60000 ms full wake lock keep the device awake while it waits
				// for Wi-Fi and logs in.
				WakeLockExtra.instance().acquireWifi();
				WakeLockExtra.instance().acquireFull(60000L);
				boolean success = NetExtra.waitForWifi(this);
				// When Wi-Fi does not come up, it neither starts the service nor logs in, and
				// returns false.
				if (!success) {
					result = false;
				} else {
					Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - starting FriendCaller Service");
					FriendCallerServiceManager.instance().start();
					Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - auto login if possible...");
					int error = FriendCallerServiceManager.instance().autoLoginIfPossible(this, true, true);
					Ln.d("fc_gcm", "GCM -- handleAlertIncomingCall() - auto login if possible... - done. (%d)", error);
					// autoLoginIfPossible returns 0 on success, and that renews the full wake lock
					// for another 60000 ms, while any non-zero code makes the method return false.
					if (error == 0) {
						WakeLockExtra.instance().acquireFull(60000L);
					} else {
						result = false;
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// On an exception the partial wake lock is released and the result is false.
			WakeLockExtra.instance().releasePartial();
			result = false;
		}
		return result;
	}

}
