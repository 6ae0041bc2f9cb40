/*
 * Callbacks through which rich-message loading reports per-id results: resolution, loaded text,
 * thumbnail, friend data, download status and download progress.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.graphics.Bitmap;

import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;

/**************************************************************************
 * Interface for callbacks
 **************************************************************************/
public interface IRichMessagingListener {
	void onRichMessageResolved(String id, String uri, String text, RichMessageType type, boolean isNew);
	void onRichMessageTextLoaded(String id, String text);
	void onRichMessageThumbLoaded(String id, String uri, Bitmap thumb);
	void onRichMessageFriendResolved(String id, String uid, String name, String email, String fbid);
	/**
	 * DownloadListener calls this for every download status and passes the download manager's
	 * params through unchanged.
	 */
	void onRichMessageStatus(String id, String uri, DownloadManager.State status, Object[] params);
	/**
	 * DownloadListener passes the download manager's progress value straight through as percent.
	 */
	void onRichMessageProgress(String id, int percent);
}
