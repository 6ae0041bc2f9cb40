/*
 * Sets a profile picture in two rounds of activity results. A picked or captured image is first
 * sent to the system crop activity through forwardToCrop. The crop result comes back as CROP_PHOTO
 * with a bitmap in the "data" extra, which is saved as a JPEG in the profile media folder and
 * uploaded to the UserImage bucket via RichMessagingManager. Results other than RESULT_OK are
 * dropped before dispatch.
 */
package com.belmevia.app.android.friendcaller.activities.resulthandlers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.util.extra.ImageExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class UserImageResultHandler {
	private static UserImageResultHandler __instance = new UserImageResultHandler();
	
	public static UserImageResultHandler instance() {
		return __instance;
	}
	
	
	/**
	 * id and downloadListener are used only for CROP_PHOTO results. The picking steps ignore them.
	 */
	public synchronized void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data, String id, DownloadManager.IDownloadListener downloadListener) {
		Ln.d("fc_tmp", "UserImageResultHandler.onActivityResult() - %d / %d", requestCode, resultCode);		
		
		if(resultCode != Activity.RESULT_OK)
			return;
		
		switch(requestCode) {
		case ActivityRequestCodes.PICK_IMAGE:
			try {
				handlePickImage(activity, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		case ActivityRequestCodes.TAKE_PHOTO:
			try {
				handleTakePhoto(activity, data);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			
			break;
		case ActivityRequestCodes.CROP_PHOTO:
			try {
				handleCropPhoto(activity, data, id, downloadListener);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			break;
		}		
	}
	
	
	private void handleCropPhoto(Activity activity, Intent data, String id, DownloadManager.IDownloadListener downloadListener) {
		try {
			Bundle extras = data.getExtras();
			Ln.d("fc_tmp", "handleCropPhoto()");
			// Without extras nothing is saved or uploaded.
			if (extras != null) {
				Bitmap photo = (Bitmap) extras.getParcelable("data");
				// The file is named after the id, so id u42 gives u42.jpg.
				String filename = new StringBuilder(String.valueOf(id)).append(".jpg").toString();
				File outFile = MediaExtra.getProfileMediaFile(id, filename);
				BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(outFile));
				try {
					// JPEG at quality 90. The finally block closes the stream even if compress
					// throws.
					photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				} finally {
					out.close();
				}
				if(downloadListener != null) {
					// A Started status with null arguments is reported before the upload begins.
					downloadListener.onDownloadStatus(null, null, DownloadManager.State.Started, null);
				}
				Ln.d("fc_tmp", "handleCropPhoto() - id: %s, path: %s", id, outFile);
				RichMessagingManager.instance().sendUserPicture(id, filename, outFile.getAbsolutePath(), AwsBucket.UserImage, downloadListener);
				Ln.d("fc_tmp", "handleCropPhoto() - done.");
			}  
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void handlePickImage(Activity activity, Intent data) {
		// A result with no URI is ignored.
		Uri uri = data.getData();
		if(uri == null)
			return;
		
		
		try {
			String filepath = MediaExtra.getLocalImagePath(activity, uri);
			Ln.d("fc_tmp", "ActivityResult: Pick_Image: %s", filepath);
			forwardToCrop(activity, filepath);		
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private void handleTakePhoto(Activity activity, Intent data) {
		
		// The photo path comes from the last camera capture, not from the intent data.
		String filepath = ImageExtra.getLastCameraPhoto(activity);
		Ln.d("fc_tmp", "ActivityResult: TAKE_PHOTO: %s", filepath);
		forwardToCrop(activity, filepath);	
	}
	
	public void forwardToCrop(Activity activity, String filepath) {
		File f = new File(filepath);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(f), "image/*");
		intent.putExtra("crop", "true");
		// Asks for a 120 by 120 square crop. return-data makes the crop activity return the bitmap
		// in extras, which handleCropPhoto reads.
		intent.putExtra("outputX", 120);
		intent.putExtra("outputY", 120);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		
		// The crop result returns through onActivityResult as CROP_PHOTO and is handled by
		// handleCropPhoto.
		activity.startActivityForResult(intent, ActivityRequestCodes.CROP_PHOTO);	
	}
	
	
}
