/*
 * Enumerates kinds of download, each fixed with a flag that says whether a media link should be
 * created; only Image, Video and Audio set it.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

public enum DownloadType {
	None(false), Thumb(false), Image(true), Video(true), Audio(true), File(false), Generic(false), UserImage(false);


	private boolean _doCreateMediaLink = false;

	DownloadType(boolean doCreateMediaLink) {
		_doCreateMediaLink = doCreateMediaLink;
	}

	public boolean doCreateMediaLink() {
		return _doCreateMediaLink;
	}
}
