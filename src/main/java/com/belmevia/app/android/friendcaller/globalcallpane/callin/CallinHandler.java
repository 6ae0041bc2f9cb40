package com.belmevia.app.android.friendcaller.globalcallpane.callin;

import com.belmevia.app.android.friendcaller.activities.CallinActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;

/**
 * Opens CallinActivity when the incoming-call provider reports a new call.
 */
public class CallinHandler implements IDataChangedListener<CallInData> {

	/**
	 * Providers hold their listeners weakly, so the one handler is kept here.
	 */
	private static final CallinHandler __instance = new CallinHandler();

	private CallInProvider _provider;

	private CallinHandler() {
	}

	/**
	 * Listens to the current incoming-call provider. A repeat call with the same provider does
	 * nothing; a new provider replaces the old one.
	 */
	public static synchronized void init() {
		CallInProvider provider = Providers.getIncomingCallProvider();
		if(provider != null && provider != __instance._provider) {
			if(__instance._provider != null) {
				__instance._provider.removeDataChangedListener(__instance);
			}
			__instance._provider = provider;
			provider.addDataChangedListener(__instance, false);
		}
	}

	/**
	 * A new call carries its caller; a hangup carries the status Hungup and opens nothing.
	 */
	@Override
	public void onDataChanged(CallInData data) {
		if(data != null && data.isValid(CallInData.ValidContent.Interlocutor)
				&& !(data.isValid(CallInData.ValidContent.Status) && data.getStatus() == CallStatus.Hungup)) {
			CallinActivity.ActivityData activityData = new CallinActivity.ActivityData();
			activityData.isVideoCall = data.useVideo();
			activityData.callerId = data.getInterlocutorId();
			ActivityExtra.startActivity(FriendCallerApp.getAppContext(), CallinActivity.class, true, activityData);
		}
	}
}
