/*
 * Shows a picture-choice dialog and, when it is dismissed, turns the user's choice into an
 * activity launch. A camera capture writes into a freshly prepared file, and a gallery pick goes
 * to any app that handles image picking. The dismiss listener reads the result from the dialog,
 * starts the matching intent on the given activity, and then forwards the result to the optional
 * listener. The outcomes come back to that activity under the TAKE_PHOTO or PICK_IMAGE request
 * code.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.FileExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.storage.GlobalDepot;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;

public class DialogUserPictureChoiceHandler {
//--------------------------------------------------------------------------------------
public interface IResultListener{
	void onResult(DialogInterface dialog, DialogUserPictureChoice.Result result);
}
//--------------------------------------------------------------------------------------
	public static void startNewDialog(final Activity activity, final String filename){
		// Overload without a listener; the chosen action is still launched on dismiss.
		startNewDialog(activity, null, filename);
	}
//--------------------------------------------------------------------------------------
	public static void startNewDialog(final Activity activity, final IResultListener listener, final String filename){
		// With a null activity nothing happens: no dialog, no analytics event and no listener
		// call.
		if(activity != null){
			Flurry.onEvent(FlurryEventType.RichMessageDialogOpened);
			
			final DialogUserPictureChoice dlg = new DialogUserPictureChoice(activity);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
			// The result is read on dismiss, so every way of closing the dialog passes through
			// here. Results other than TakePhoto and SelectImage start nothing and only reach the
			// listener.
			DialogUserPictureChoice.Result result = ((DialogUserPictureChoice) dialog).getResult();
			switch(result){
			case TakePhoto:
					handleTakePhoto(activity, filename);				
			
				break;			
			case SelectImage:
					handleSelectImage(activity);
				break;
				default:
					break;
				}
			// The listener runs after the camera or picker intent has been started, and it also
			// runs if starting the camera failed.
			if(listener != null)
				listener.onResult(dialog, result);
				}
			});
			
			dlg.show();
		}
	}
//--------------------------------------------------------------------------------------
	private static void handleTakePhoto(Activity context, String filename) {
			try
			{
				// Any exception in this block, such as a failure to create the file, is printed
				// and swallowed, so the camera is simply not started.
				String output = MediaExtra.getMediaPath(DownloadType.Image, filename, true);
				
				Ln.d("fc_tmp", "handleTakePhoto() - %s", output);
				
				// The target path is remembered under KEY_LAST_PHOTO before launching, because
				// with EXTRA_OUTPUT the file location is chosen here rather than returned by the
				// camera.
				GlobalDepot.put(GlobalDepot.KEY_LAST_PHOTO, output);
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			    File file = new File(output);
			    // Any earlier file at this path is deleted and an empty one is created, so the
			    // capture lands in a fresh file.
			    FileExtra.deleteFile(output);
			    file.createNewFile();
			    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
	   		    context.startActivityForResult(intent, ActivityRequestCodes.TAKE_PHOTO);	
			}
			catch (Exception e){
				e.printStackTrace();
			}
	}
//--------------------------------------------------------------------------------------
	private static void handleSelectImage(Activity context) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*"); 
		context.startActivityForResult(intent, ActivityRequestCodes.PICK_IMAGE);				
	}
//--------------------------------------------------------------------------------------
}
