package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

/**
 * Base design for local media, identifying a basic id, and uris for thumb and media.
 */
public interface ILocalMedia {
	/**
	 * Id of the media.
	 */
	public String getMediaId();
	
	/**
	 * Uri of the media.
	 */
	public String getMediaUri();
	
	/**
	 * Uri of the thumbnail of the media.
	 */
	public String getMediaThumbUri();
	
	/**
	 * Type and key of the media.
	 */
	public StringPair getMediaTypeAndKey();
	
	/**
	 * In case of textually defined media, simple getter for the text itself.
	 */
	public String getMediaText();
}
