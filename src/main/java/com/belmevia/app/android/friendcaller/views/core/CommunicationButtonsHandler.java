/*
 * Turns the call, video and message buttons of a contact into actions through a single eagerly
 * created instance. Call and video clicks choose between placing the call and opening the
 * offline-action dialog. The call helper then re-checks the connection and either sends a push,
 * hands the call to CallPane or shows an offline toast. Message clicks open
 * MessagesHistoryActivity for the contact's user id. Every public entry ignores a null contact.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogOfflineActionChoiceHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ToastExtra;

public class CommunicationButtonsHandler {
	// ==================================================================
	// Members:
	// ==================================================================
	private static CommunicationButtonsHandler __instance = new CommunicationButtonsHandler();
	
	// ==================================================================
	// Constructor(s) & Initialization
	// ==================================================================
	public static CommunicationButtonsHandler instance(){
		return __instance;
	}
	
	// ==================================================================
	// Interface
	// ==================================================================
	public void processCallClicked(final Context context, final ContactData contactData){
		if(contactData == null)
			return ;

		// status must be non-null, since isAvailable is called on it directly.
		final OnlineStatus onlineStatus = contactData.status;


		// Phone-number ids are called even when not available; any other unavailable contact gets
		// the offline-action dialog, which needs the context to be an Activity.
		if(onlineStatus.isAvailable() || StringExtra.isPhonenumber(contactData.userid)){
			call(context, contactData, false);
		}else{
			DialogOfflineActionChoiceHandler.startNewDialog((Activity)context, contactData.userid);
		}
	}
	
	public void processVideoClicked(final Context context, final ContactData contactData){
		if(contactData == null)
			return ;

		// Phone numbers have no video, so only a toast is shown.
		if(StringExtra.isPhonenumber(contactData.userid)){
			ToastExtra.showToast(context, R.string.friend_video_not_available, Toast.LENGTH_SHORT, Gravity.CENTER);
			return ;
		}

		final OnlineStatus onlineStatus = contactData.status;
		
		// Unlike voice, video has no phone-number exception.
		if(onlineStatus.isAvailable()){
			call(context, contactData, true);
		}else{
			DialogOfflineActionChoiceHandler.startNewDialog((Activity)context, contactData.userid);
		}		
	}
	
	public void processSendMessageClicked(final Context context, final ContactData contactData){
		if(contactData == null)
			return ;
		
		// Test-call contacts get no message screen.
		if(contactData.isTestCall()) {
			return ;
		}

        // Stops when the connection check returns true, as call and push also do.
        if(BaseView.handleMustBeOnline(context, null)) return;
		
		final Intent startIntent = new Intent(context, MessagesHistoryActivity.class);
		startIntent.putExtra("extra_data_userid", contactData.userid);
		context.startActivity(startIntent);
	}
	
	// ==================================================================
	// Helper
	// ==================================================================	
	private void call(Context context, ContactData contactData, boolean useVideo){
		if(contactData == null)
			return ;

        if(BaseView.handleMustBeOnline(context, null)) return;
		
		// Push status is checked first, so a contact in Push state is pushed rather than called
		// even if that state counts as available.
		if (contactData.status == OnlineStatus.Push) {
            push(context, contactData);
		} else if (contactData.status.isAvailable() || StringExtra.isPhonenumber(contactData.userid)) {
            // useVideo selects video or voice, and the group flag comes from the contact.
            CallPane.instance().call(context, contactData.userid, false, useVideo, contactData.isGroup());
		} else {
            showFriendOfflineMessage(context, contactData);
		}
	}

    private void push(Context context, ContactData contactData) {
        if(contactData == null) return;
        // Rechecked here with the single-argument ConnectionGuard overload.
        if(ConnectionGuard.handleMustBeOnline(context)) return;
        // Artificial users are skipped without any message.
        if(contactData.isArtificialUser()) return;

        // =================================================================
        // Get the default push message from preferences.
        // =================================================================
        final String message = PreferenceExtra.getString(context,
                context.getResources().getString(R.string.key_defaultPushMessage),
                context.getResources().getString(R.string.PushMessageText));

        // =================================================================
        // Perform the push.
        // =================================================================
        final boolean success = FriendCallerServiceMediator.instance().sendPushMessage(1, contactData.userid, message);

        // A successful push shows the localized push notice; a failed one shows a fixed error
        // text.
        if (success)
            MessageBox.showInfo(context, context.getResources().getString(R.string.PushCallMessage));
        else
            MessageBox.showError(context, "Pushing Failed"); // TODO: Localization.

    }

    private void showFriendOfflineMessage(Context context, ContactData contactData) {
        // friend_offline is used as a format string with the display name as its one argument.
        final String msg = String.format(
                context.getString(R.string.friend_offline),
                contactData.getDisplayName());
        ToastExtra.showToast(context, msg, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

}
