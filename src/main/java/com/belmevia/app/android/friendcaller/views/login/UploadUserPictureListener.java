/*
 * Handles transfer status callbacks for the user's picture. A finished thumbnail transfer stores
 * its key as the profile's small image. Any other finished transfer stores the key as the large
 * image and, if that works, sends the profile to the service and retrieves it again when the
 * update succeeds. Errors and progress updates cause no action.
 */
package com.belmevia.app.android.friendcaller.views.login;

import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager.IDownloadListener;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager.State;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.androidlog.Ln;

public class UploadUserPictureListener implements IDownloadListener {

	@Override
	public void onDownloadStatus(String key, String path, State state, DownloadType downloadType, Object... params) {
		Ln.d("fc_tmp", "UploadUserPictureListener.onDownloadStatus() - %s / %s", state, downloadType);
		
		// The thumbnail case is checked first, so a finished thumbnail never triggers a profile
		// save.
		if(downloadType == DownloadType.Thumb && state == State.Finished) {
			updateThumb(key);
		}
		else if(state == State.Finished || state == State.Error){
			if(state == State.Finished) {
				boolean result = updateImage(key);
				if(result) {
					onSaveProfile();
				}
			}
		}
	}

	@Override
	public void onDownloadProgress(String key, int progress, DownloadType downloadType) {
	}


	private void updateThumb(String key) {
		Ln.d("fc_tmp", "UploadUserPictureListener.updateThumb() - %s", key);
		
		try {
			Profile profile = Providers.getProfileProvider().getData();
			if(profile != null) {
				profile.setSmalImage(key);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when there is no profile or setting the image throws, which prevents
	 * onSaveProfile from running.
	 */
	private boolean updateImage(String key) {
		Ln.d("fc_tmp", "UploadUserPictureListener.updateImage() - %s", key);
		
		boolean result = true;
		try {
			Profile profile = Providers.getProfileProvider().getData();
			if(profile != null) {
				profile.setLargeImage(key);
			}
			else {
				result = false;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			result = false;
		}
		
		return result;
	}

	/**
	 * Sends the current profile through the mediator and requests the profile again only when the
	 * update succeeds; it returns the update result.
	 */
	public boolean onSaveProfile() {
		Ln.d("fc_tmp", "UploadUserPictureListener.onSaveProfile()");
		Profile profile = Providers.getProfileProvider().getData();
		boolean result = FriendCallerServiceMediator.instance().updateUserProfile(profile);
		Ln.d("fc_tmp", "UploadUserPictureListener.onSaveProfile() - %b / %s", result, profile.toXml());
		if(result) {
			FriendCallerServiceMediator.instance().retrieveProfile();
		}
		return result;
	}
}
