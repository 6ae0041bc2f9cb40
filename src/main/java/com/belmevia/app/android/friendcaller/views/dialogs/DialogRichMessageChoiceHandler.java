/*
 * Drives the rich-message attachment flow. A static entry point shows a choice dialog, and when
 * that dialog is dismissed the chosen kind of attachment is logged as an analytics event and
 * turned into an activity launch through startActivityForResult. Photo and video choices first
 * pass through a second dialog that picks between the gallery and the camera. Each launch uses its
 * own ActivityRequestCodes value, so the picked or captured media comes back to the host
 * activity's onActivityResult; nothing here waits for it. The optional listener is told the
 * top-level result after the matching handler has run.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import com.belmevia.app.android.friendcaller.activities.RecordAudioActivity;
import com.belmevia.app.android.friendcaller.activities.SelectContactActivity;
import com.belmevia.app.android.friendcaller.activities.ShareLocationActivity;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.FileExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.storage.GlobalDepot;
import com.belmevia.lib.androidlog.Ln;

import java.io.File;
import java.util.UUID;

public class DialogRichMessageChoiceHandler {
	/**
	 * Callback for callers that need to know what the user picked; it receives the dismissed
	 * dialog and the top-level result, including results that no case handles.
	 */
	public interface IResultListener {
		void onResult(DialogInterface dialog, DialogRichMessageChoice.Result result);
	}
	// -------------------------------------------------------------------------
	// Public methods
	// -------------------------------------------------------------------------
	public static void startNewDialog(Activity activity, boolean sms) {

		// Same as the three-argument form without a listener, so the choice only takes effect
		// through the activities it launches.
		startNewDialog(activity, sms, null);
	}
	
	public static void startNewDialog(final Activity activity, final boolean sms, final IResultListener listener) {
		// A null activity makes this a no-op: no event is logged and no dialog is shown.
		if (activity == null)
			return;

		Flurry.onEvent(FlurryEventType.RichMessageDialogOpened);
		
		// sms is passed through to the dialog unchanged; how it changes the list is decided there.
		DialogRichMessageChoice dlg = new DialogRichMessageChoice(activity,
				sms);
		// All the work happens on dismiss rather than on item click, so the result is read only
		// after the dialog has closed; a dismissal without a handled choice falls to the default
		// branch and launches nothing.
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				// The cast holds because this listener is only ever set on the
				// DialogRichMessageChoice created above.
				DialogRichMessageChoice dlg = (DialogRichMessageChoice) dialog;
				
				DialogRichMessageChoice.Result result = dlg.getResult();
				
				switch (result) {
				// Each case logs its click event first and then starts the matching flow; photo
				// and video open a further dialog, and the other cases launch an activity at once.
				case TakePhoto: {
					Flurry.onEvent(FlurryEventType.RichMediaSendPhotoClicked);
					handlePhoto(activity);
				}
					break;
				case TakeVideo: {
					Flurry.onEvent(FlurryEventType.RichMediaSendVideoClicked);
					handleVideo(activity);
				}
					break;
				case Location: {
					Flurry.onEvent(FlurryEventType.RichMediaSendLocationClicked);
					handleLocation(activity);
				}
					break;
				case Voice: {
					Flurry.onEvent(FlurryEventType.RichMediaSendVoiceMailClicked);
					handleVoice(activity);
				}
					break;
				case Contact: {
					Flurry.onEvent(FlurryEventType.RichMediaSendContactClicked);
					handleContact(activity);
				}
					break;
				case Friend: {
					Flurry.onEvent(FlurryEventType.RichMediaSendFriendClicked);
					handleFriend(activity);
				}
					break;
				default:
					break;
				}
				// The listener runs after the handler for every result, including results that
				// started nothing, so it cannot assume an activity was launched.
				if(listener != null)
					listener.onResult(dialog, result);
			}

		});
		dlg.show();
	}

	// -------------------------------------------------------------------------
	// Private methods
	// -------------------------------------------------------------------------

	private static void handlePhoto(final Activity activity) {
		// Second-level dialog: Existing goes to the gallery picker and Cam goes to the camera; any
		// other result, such as Cancel or None, ends the flow silently.
		DialogRichMessagePhotoChoice dlg = new DialogRichMessagePhotoChoice(
				activity);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogRichMessagePhotoChoice dlg = (DialogRichMessagePhotoChoice) dialog;
				DialogRichMessagePhotoChoice.Result result = dlg.getResult();
				switch (result) {
				case Existing: {
					Flurry.onEvent(FlurryEventType.RichMediaPhotoFromGalleryClicked);
					handleChoosePhoto(activity);
				}
					break;
				case Cam: {
					Flurry.onEvent(FlurryEventType.RichMediaPhotoFromCamClicked);
					handleTakePhoto(activity);
				}
					break;
				default:
					break;
				}

			}

		});
		dlg.show();
	}
	
	/**
	 * Mirrors handlePhoto, using the video dialog and the video pick and capture handlers.
	 */
	private static void handleVideo(final Activity activity) {
		DialogRichMessageVideoChoice dlg = new DialogRichMessageVideoChoice(
				activity);
		dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogRichMessageVideoChoice dlg = (DialogRichMessageVideoChoice) dialog;
				DialogRichMessageVideoChoice.Result result = dlg.getResult();
				switch (result) {
				case Existing: {
					Flurry.onEvent(FlurryEventType.RichMediaVideoFromGalleryClicked);
					handleChooseVideo(activity);
				}
					break;
				case Cam: {
					Flurry.onEvent(FlurryEventType.RichMediaVideoFromCamClicked);
					handleTakeVideo(activity);
				}
					break;
				default:
					break;
				}
			}
		});
		dlg.show();
	}

	private static void handleChoosePhoto(final Activity activity) {
		// ACTION_PICK with an image MIME type lets any gallery app answer; the chosen item comes
		// back under PICK_IMAGE.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		activity.startActivityForResult(intent, ActivityRequestCodes.PICK_IMAGE);
	}

	private static void handleChooseVideo(final Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("video/*");
		activity.startActivityForResult(intent, ActivityRequestCodes.PICK_VIDEO);
	}

	private static void handleTakePhoto(final Activity activity) {
		try {
			// The capture file has a fixed name, so each new photo replaces the previous one at
			// this path.
			String output = MediaExtra.getMediaPath(DownloadType.Image,
					".friendcaller_tmp_picture.png", true);
			Ln.d("fc_tmp", "handleTakePhoto() - %s", output);
			// Keeps the path under KEY_LAST_PHOTO so it can be looked up after the camera returns;
			// apart from this, the path goes only into the capture intent.
			GlobalDepot.put(GlobalDepot.KEY_LAST_PHOTO, output);
			File f = new File(output);
			// Any leftover file from an earlier capture is removed and an empty one is created, so
			// the output Uri points at an existing, empty file.
			FileExtra.deleteFile(output);
			f.createNewFile();

			Intent i = new Intent("android.media.action.IMAGE_CAPTURE");

			// EXTRA_OUTPUT tells the camera app to write the full image to this file instead of
			// returning it in the result.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));

			activity.startActivityForResult(i, ActivityRequestCodes.TAKE_PHOTO);

		} catch (Exception e) {
			// Any failure, such as an I/O error while creating the file, is only printed; no
			// camera is started and the caller is not told.
			e.printStackTrace();
		}
	}

	private static void handleTakeVideo(final Activity activity) {
		// A random UUID with its dashes removed gives a 32-character hex name, so each video gets
		// a fresh file; unlike the photo path, this path is not stored in GlobalDepot.
		String idString = UUID.randomUUID().toString().replace("-", "");
		String filename = idString + ".3gp";
		String output = MediaExtra.getMediaPath(DownloadType.Image, filename,
				true);

		Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(output)));
		activity.startActivityForResult(intent, ActivityRequestCodes.TAKE_VIDEO);
	}

	private static void handleLocation(final Activity activity) {
		// The location screen is started with no extras; its result arrives under PICK_LOCATION.
		ActivityExtra.startActivityForResult(activity, ShareLocationActivity.class, ActivityRequestCodes.PICK_LOCATION, null);
	}

	private static void handleVoice(final Activity activity) {
		// The recording target is a random 32-character name with no extension, and it is handed
		// to RecordAudioActivity under the extra_data_output key.
		String idString = UUID.randomUUID().toString().replace("-", "");
		String output = MediaExtra.getMediaPath(DownloadType.Image, idString,
				true);
		Intent intent = new Intent(activity, RecordAudioActivity.class);

		intent.putExtra("extra_data_output", output);
		activity.startActivityForResult(intent, ActivityRequestCodes.RECORD_AUDIO);

	}

	private static void handleContact(Activity activity) {
		// Opens the system contacts picker; if starting it throws, for example when no app handles
		// the intent, the error is only printed.
		try {
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					ContactsContract.Contacts.CONTENT_URI);
			activity.startActivityForResult(intent, ActivityRequestCodes.PICK_CONTACT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void handleFriend(Activity activity) {
		Intent intent = new Intent(activity, SelectContactActivity.class);
		// Sets the typeShareFriends flag on the contact selection screen; its result returns under
		// PICK_FRIEND.
		intent.putExtra("com.belmevia.app.android.friendcaller.SelectContactActivity.typeShareFriends", true);
		activity.startActivityForResult(intent, ActivityRequestCodes.PICK_FRIEND);
	}
}
