/*
 * Adapter for IRichMessagingListener whose callbacks do nothing by default, so a subclass
 * overrides only what it needs.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.graphics.Bitmap;

import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;

public abstract class RichMessageStatusListener implements IRichMessagingListener {

	@Override
	public void onRichMessageResolved(String key, String url, String thumbPath,
			RichMessageType type, boolean active) {

	}

	@Override
	public void onRichMessageProgress(String key, int progress) {
		
	}

	/**
	 * Status is the one callback left abstract, so every subclass must handle it, including the
	 * Error and Finished states the workers send.
	 */
	@Override
	public abstract void onRichMessageStatus(String key, String path,
			DownloadManager.State state, Object[] args);

	@Override
	public void onRichMessageThumbLoaded(String key, String thumbPath,
			Bitmap thumb) {

	}

	@Override
	public void onRichMessageTextLoaded(String key, String text) {

	}

	@Override
	public void onRichMessageFriendResolved(String key, String uid,
			String mail, String name, String fbid) {
		
	}

}
