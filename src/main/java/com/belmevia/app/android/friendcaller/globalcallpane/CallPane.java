/*
 * Starts outgoing calls through a single static instance. Each call overload first picks codecs
 * for the target, then may stop at a dialog: a phone number without a leading "+" first asks for
 * the default country code, and an id starting with "+" shows a low-credit hint. In those cases
 * the call goes on from the dialogs' dismiss listeners. internalCall then logs analytics, resets
 * the call provider's data, records the interlocutor, opens the call screen, and starts a
 * background thread that arms the HangupGuard and sends the invite. The ring-back player created
 * by init backs startRinging and stopRinging.
 */
package com.belmevia.app.android.friendcaller.globalcallpane;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.belmevia.app.android.friendcaller.activities.CallpaneActivity;
import com.belmevia.app.android.friendcaller.activities.OfferwallActivity;
import com.belmevia.app.android.friendcaller.activities.PaymentActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.util.DefaultCountryCodeHandler;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceAddCredit;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogHintLowCredit;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.c2callclient.AndroidSipHandler;
import com.belmevia.lib.android.friendcaller.common.AnonymousContact;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.friendcaller.video.NativeRtpManager;
import com.belmevia.lib.androidlog.Ln;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class CallPane {

	// user id of the test call contact
	private static final String TEST_CALL_USER_ID = "9bc2858f1194dc1c107";

	/**
	 * Created eagerly; the ring-back player stays null until init runs with a context.
	 */
	private static CallPane _instance = new CallPane();
	private final Queue<CallpaneData> _dataToUpdateQueue = new LinkedList<CallpaneData>();
	private int _oldWifiPolicy = 0;		
	private RingBackTonePlayer _ringbackTonePlayer;


	/**
	 * Private, so instance() is the only way to reach the object.
	 */
	private CallPane() {
	}
	
	/**
	 * Returns false only for a null context; a failure while building the player still returns
	 * true.
	 */
	public boolean init(Context context) {
		if(context == null) {
			assert(false);
			return false;
		}
		initRingBackTonePlayer(context);		
		return true;
	}

	private void initRingBackTonePlayer(Context context) {
		// Any constructor exception is swallowed and the player stays null, so startRinging and
		// stopRinging then do nothing.
		try {
			_ringbackTonePlayer = new RingBackTonePlayer(context);			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static CallPane instance() {
		return _instance;
	}

	public synchronized void addDataToUpdate(CallpaneData data) {
		_dataToUpdateQueue.add(data);		
	}


	/**
	 * A ContactData call always goes on with isPhoneNumber false, so it never shows the
	 * country-code dialog.
	 */
	public synchronized void call(Context context, ContactData user, boolean initialVideo, boolean isFollower) {
		if (user == null) {
			return;
		}

		call(context, user.userid, false, initialVideo, isFollower);
	}


	/**
	 * The test-call id gets the test codec list and every other id gets the usable list; a null
	 * list leaves the codecs already set in AndroidSipHandler unchanged.
	 */
	private void setCodecsForUser(String userid) {
		if(userid.equals(TEST_CALL_USER_ID)) {
			Ln.d("fc_tmp", "Callpane.call() - call: TestCall");
			CodecType[] testCodecs = PreferenceExtra.getTestCallCodecs();
			if(testCodecs != null) {
				AndroidSipHandler.setCodecs(testCodecs);
			}
		} else {
			Ln.d("fc_tmp", "Callpane.call() - call: %s", userid);
			CodecType[] codecs = PreferenceExtra.getUsableCodecs();
			if(codecs != null) {
				AndroidSipHandler.setCodecs(codecs);
			}
		}
	}


	public synchronized void call(Context context, Contact user, boolean initialVideo, boolean isFollower) {
		if(user == null) {
			return;
		}

		// The five-argument call below runs setCodecsForUser again, keyed by the returned user id,
		// so its choice is the one set last.
		if(user.isTestCallContact()) {
			CodecType[] testCodecs = PreferenceExtra.getTestCallCodecs();
			if(testCodecs != null) {
				AndroidSipHandler.setCodecs(testCodecs);
			}
		} else {
			CodecType[] codecs = PreferenceExtra.getUsableCodecs();
			if(codecs != null) {
				AndroidSipHandler.setCodecs(codecs);
			}
		}


		String userId = user.getUserId(true);

		call(context, userId, false, initialVideo, isFollower);
	}

	/**
	 * Sends two events per call: CallOut, then one detail, which is test call, PSTN for ids
	 * starting with "+", or VoIP otherwise; a null or empty id sends neither.
	 */
	private void handleFlurryEventOfCall(String userId) {

		if(StringExtra.isNullOrEmpty(userId)) {
			return;
		}

		FlurryEventType eventSummary = FlurryEventType.CallOut;
		FlurryEventType eventDetail = FlurryEventType.CallVoip;

		if(AnonymousContact.isTestCallId(userId)) {
			eventDetail = FlurryEventType.CallTestCall;

		} else if(userId.startsWith("+")) {
			eventDetail = FlurryEventType.CallPSTN;
		}

		Flurry.onEvent(eventSummary);
		Flurry.onEvent(eventDetail);
	}

	public synchronized void startRinging() {
		if(_ringbackTonePlayer != null) {
			_ringbackTonePlayer.start();
		}		
	}
	
	public synchronized void stopRinging() {
		if(_ringbackTonePlayer != null) {
			_ringbackTonePlayer.stop();
		}		
	}


	/**
	 * Infers isPhoneNumber from the format of the id.
	 */
	public synchronized void call(Context context, String userId, boolean initialVideo, boolean isFollower) {
		call(context, userId, StringExtra.isPhonenumber(userId), initialVideo, isFollower);
	}

	/**
	 * Each dialog handler returns true when it has taken over, and the call then happens, if at
	 * all, from its dismiss listener; internalCall runs directly only when neither handler
	 * applies.
	 */
	public synchronized void call(Context context, String userId, boolean isPhoneNumber, boolean initialVideo,  boolean isFollower) {
		Ln.d("fc_tmp", "Call: %s / %b", userId, isPhoneNumber);

		setCodecsForUser(userId);

		if(handleSetDefaultCountry(context, userId, isPhoneNumber) == false) {
			if(handleLowCredit(context, userId) == false) {
				internalCall(userId, initialVideo, isFollower );
			}
		}
	}

	private synchronized void internalCall( String userId, boolean initialVideo, boolean isFollower) {
		handleFlurryEventOfCall(userId);

		// Native RTP is set anew on each call: off for the test call, on for all others.
		if(userId.equals(TEST_CALL_USER_ID)) {
			Ln.d("fc_tmp", "Callpane.internalCall() - This is a TestCall!");
			NativeRtpManager.setNativeAllowed(false);
		} else {
			NativeRtpManager.setNativeAllowed(true);
		}

		// Clears the previous call's data; a failure anywhere on the lookup chain is only printed,
		// so the call still goes ahead.
		try {
			CallpaneData callPaneData = FriendCallerServiceMediator.instance().getEventListener().getCallProvider().getData();
			if(callPaneData != null) {
				callPaneData.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Providers.getCallbarProvider().setInterlocutorId(userId);
		// The screen is opened before the invite thread starts.
		show(userId);
		// The invite runs off the caller's thread, so this method returns without waiting for
		// signalling.
		new CallThread(userId, initialVideo, isFollower).start();
	}

	private synchronized boolean handleSetDefaultCountry(final Context context, final String userId, boolean isPhoneNumber) {

		// Example: "0301234" flagged as a phone number opens the dialog; "+123" or a plain user id
		// does not.
		boolean doHandleCountryCode = isPhoneNumber && userId.startsWith("+") == false;
		if(doHandleCountryCode) {
			DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// After the dialog, the number is converted to E.164 and passed through the
					// low-credit check, which will see its "+" prefix; the call continues with
					// video and follower both false, whatever the caller asked for.
					String e164Number = PhoneNumberConverter.instanceE164().convert(userId);
					if(handleLowCredit(context, e164Number) == false) {
						internalCall(e164Number, false, false );
					}
				}
			};

			DefaultCountryCodeHandler.instance().handleAssertDefaultCountryCode(context, listener);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Returns true for every id starting with "+", whether or not a dialog appears. For such an id
	 * the call is placed from here: directly when showNewInstance returns null, or on a Negative
	 * dialog result.
	 */
	private boolean handleLowCredit(final Context context, final String userId) {
		boolean dialogShown = false;
		if(userId.startsWith("+")) {
			DialogHintLowCredit dia = DialogHintLowCredit.showNewInstance(context, false);
			if(dia != null) {
				dia.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						DialogHintLowCredit dia = (DialogHintLowCredit)dialog;

						if(dia != null) {
							switch(dia.getResult()) {
							// Positive leads to the add-credit choice and places no call; any
							// result other than the two handled also places no call.
							case Positive:
								onAddCreditClicked(context);
								break;

							case Negative:
								internalCall(userId, false, false );
								break;

							default:
								break;
							}
						}
					}
				});
			} else {
				internalCall( userId, false, false);
			}
			dialogShown = true;
		}
		return dialogShown;
	}



	private void onAddCreditClicked(final Context context) {

		// Declared final so the listener can read the dialog's result after it is dismissed.
		final DialogChoiceAddCredit dialog =  new DialogChoiceAddCredit(context);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface rawDialog) {
				switch (dialog.getResult()) {
				case CreditCard:
					context.startActivity(new Intent(context, PaymentActivity.class));
					break;

				case Offerwall:
					// Starts the analytics session before fetching offers and opening the offer
					// wall.
					Flurry.onStartSession(context);
					
					List<?> offer = Flurry.getAllOffers();
					Ln.d("fc_tmp", "offer: %s", offer);
					ActivityExtra.startActivity(context, OfferwallActivity.class);
					
					break;

				default:
					break;
				}

			}
		});
		dialog.show();

	}

	private class CallThread extends Thread {
		String _userId;
		boolean _initialVideo;
		boolean _isFollower;

		public CallThread(String userId, boolean initialVideo, boolean isFollower) {
			this._userId = userId;
			this._initialVideo = initialVideo;
			this._isFollower = isFollower;
		}


		@Override
		public void run() {
			// Arms the hang-up timeout before inviting; CallbarProvider.start stops it once the
			// call starts, and otherwise it hangs up when its duration runs out.
			HangupGuard.instance().start();
			FriendCallerServiceMediator.instance().invite(_userId, _initialVideo, _isFollower);
			// The wake locks are taken after invite returns.
			WakeLockExtra.instance().acquireProximityLock();
			WakeLockExtra.instance().acquireWifiHighPref();
		}
	}


	/**
	 * Saves before setting, so restoreWifiPolicy brings back the value that was in place before
	 * the call.
	 */
	private void handleWifiPolicyForCall() {
		saveOldWifiPolicy();
		setWifiPolicyForCall();
	}



	private void setWifiPolicyForCall() {
		android.provider.Settings.System.putInt(FriendCallerApp.getAppContext().getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY,  Settings.System.WIFI_SLEEP_POLICY_NEVER );
		Ln.d("fc_tmp", "WifiPolicy changed during call:  %d", Settings.System.WIFI_SLEEP_POLICY_NEVER);
	}

	private void saveOldWifiPolicy() {
		// Falls back to WIFI_SLEEP_POLICY_DEFAULT when the setting is absent.
		_oldWifiPolicy = android.provider.Settings.System.getInt(FriendCallerApp.getAppContext().getContentResolver(),
				Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		Ln.d("fc_tmp", "WifiPolicy saved:  %d", _oldWifiPolicy);
	}

	private void restoreWifiPolicy() {
		ContentResolver resolver = FriendCallerApp.getAppContext().getContentResolver();
		Settings.System.putInt(resolver, Settings.System.WIFI_SLEEP_POLICY, _oldWifiPolicy);
		Ln.d("fc_tmp", "WifiPolicy restored:  %d", _oldWifiPolicy);
	}



	/**
	 * Always returns true; FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
	 * the application context rather than from an activity.
	 */
	public synchronized boolean show(String userid) {
		Ln.d("fc_tmp", "CallPane::show()");

		Intent intent = new Intent(FriendCallerApp.getAppContext(), CallpaneActivity.class);
		// CallpaneActivity reads the target id under this extra key.
		intent.putExtra("fc_extra_userid", userid);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FriendCallerApp.getAppContext().startActivity(intent);
		return true;

	}

}
