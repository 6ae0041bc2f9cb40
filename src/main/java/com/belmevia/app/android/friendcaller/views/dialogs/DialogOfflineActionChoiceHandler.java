/*
 * Shows the offline action dialog and, on dismiss, starts the chosen action. Video opens the
 * system camera with an output file, Audio opens RecordAudioActivity with an output path, and
 * CallMe sends a push message to the given user. The two media actions use startActivityForResult,
 * so the hosting activity receives their outcome in onActivityResult under TAKE_VIDEO or
 * RECORD_AUDIO. The optional listener is told the result after the action starts.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.RecordAudioActivity;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;

import java.io.File;
import java.util.UUID;

public class DialogOfflineActionChoiceHandler {
	 public interface IResultListener {
		 public void onResult(DialogInterface dlg, DialogOfflineActionChoice.Result result);
	 };
	 
	 /**
	  * Same as the three-argument form, with no listener.
	  */
	 public static void startNewDialog(final Activity context, final String userid) {
		 startNewDialog(context, userid, null);
	 }
	 
	 public static void startNewDialog(final Activity activity, final String userid,  final IResultListener listener) {
		 // Only the activity is checked. userid is passed on unchanged to the push call, even when
		 // null.
		 if(activity == null)
			 return;
		 
		 Flurry.onEvent(FlurryEventType.RichMessageDialogOpened);
		 
		 DialogOfflineActionChoice dlg = new DialogOfflineActionChoice(activity);
		 dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
			 @Override
			 public void onDismiss(DialogInterface dialog) {
				 DialogOfflineActionChoice.Result result = ((DialogOfflineActionChoice) dialog).getResult();
				 
				 // None and Cancel match no case and start nothing.
				 switch(result) {
					 case Audio:
						 handleVoice(activity);
						break;
					
					 case Video:
						 handleVideo(activity);
						break;
						
					 case CallMe:
						 handleCallMe(activity, userid);
						break;
						
				}
				 
				 // Called after the chosen action has been launched, for every result.
				 if(listener != null)
					 listener.onResult(dialog, result);
			 }
		 });
		
		 dlg.show();
	 }

	 private static void handleVideo(final Activity activity) {
		// A random UUID with its hyphens removed gives 32 hex characters plus ".3gp", so each
		// capture gets a fresh file name.
		String fileName = UUID.randomUUID().toString().replace("-", "") + ".3gp";
        String path = MediaExtra.getMediaPath(DownloadType.Image, fileName, true);
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // EXTRA_OUTPUT asks the camera app to write the recording to this file instead of its own
        // location.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path)));
        activity.startActivityForResult(intent,  ActivityRequestCodes.TAKE_VIDEO);
	 }

	 private static void handleVoice(final Activity activity) {
		 // Unlike the video name, this one has no extension.
		 String mediaFile = UUID.randomUUID().toString().replace("-", "");
	     String mediaPath = MediaExtra.getMediaPath(DownloadType.Image, mediaFile, true);
	     
	     Intent dlgIntent = new Intent(activity, RecordAudioActivity.class);
	     // The recording activity receives its target path under this extra key.
	     dlgIntent.putExtra("extra_data_output", mediaPath);
	     activity.startActivityForResult(dlgIntent,  ActivityRequestCodes.RECORD_AUDIO);
	 }
	 
	 private static void handleCallMe(final Activity activity, final String userid) {
		 try {
			// The message text comes from preferences under the default-push-message key, with the
			// PushMessageText resource passed as the default.
			String pushMessage = PreferenceExtra.getString(activity
					, activity.getString(R.string.key_defaultPushMessage)
					, activity.getString(R.string.PushMessageText));
			// A false return shows an error box with fixed English text.
			boolean success = FriendCallerServiceMediator.instance().sendPushMessage(1, userid, pushMessage);
			if(success == false) {
				MessageBox.showError(activity, "Pushing Failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
}
