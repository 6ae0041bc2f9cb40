package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadType;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;

public enum RichMessageType {
    // -------------------------------------------------------------------------
    // ENUMS
    // -------------------------------------------------------------------------

	Image(DownloadType.Image, "image", true, true, true), 
	Video(DownloadType.Video, "video", true, true, false), 
	Audio(DownloadType.Audio, "audio", false, true, false), 
	Location(DownloadType.None, "loc", false, false, false), 
	VCard(DownloadType.File, "vcard", false, true, true), 
	Friend(DownloadType.Image, "friend", false, false, false), 
	/**
	 * Only UserImage uses the seven-argument constructor, giving 36x36 thumbnails instead of the
	 * 90x120 default.
	 */
	UserImage(DownloadType.Image, "userimage", true, true, true, 36, 36), 
	File(DownloadType.File, "file", false, true, false);
	


	// -------------------------------------------------------------------------
	// MEMBERS
	// -------------------------------------------------------------------------
	private static RichMessageType[] __array = null;

	private final String 			_key;
	private final String			_prefix;
	private final boolean 			_isThumbAvailable;
	private final boolean 			_isDownloadable;
	private final DownloadType		_downloadType;
	private final boolean			_automaticDownload;
	private final int 				_thumbWidth;
	private final int				_thumbHeight;

    // -------------------------------------------------------------------------
    // CTORS
    // -------------------------------------------------------------------------
	
	private RichMessageType(DownloadType downloadType, String key, boolean isThumbAvailable, boolean isDownloadable, boolean automaticDownload) {
		// Defaults to thumbnails 90 wide and 120 high.
		this(downloadType, key, isThumbAvailable, isDownloadable, automaticDownload, 90, 120);
	}

	private RichMessageType(DownloadType downloadType, String key, boolean isThumbAvailable, boolean isDownloadable, boolean automaticDownload, int thumbWidth, int thumbHeight) {
		_key = key;
		_prefix = key +"://";
		_isThumbAvailable = isThumbAvailable;
		_isDownloadable = isDownloadable;
		_downloadType = downloadType;
		_automaticDownload = automaticDownload;
		_thumbWidth = thumbWidth;
		_thumbHeight = thumbHeight;
	}
	// -------------------------------------------------------------------------
	// PROPERTIES
	// -------------------------------------------------------------------------	
	
	public boolean isAutomaticDownload() { return _automaticDownload; }

	public String getKey() { return _key; }

	public String getPrefix() { return _prefix; }

	public boolean isThumbAvailable() { return _isThumbAvailable; }

	public boolean isDownloadable() { return _isDownloadable; }

	public DownloadType getDownloadType() { return _downloadType; }

	public int getThumbWidth() { return _thumbWidth; }

	public int getThumbHeight() { return _thumbHeight; }

	// -----------------------------------------------------------------------------
	// PUBLIC
	// -----------------------------------------------------------------------------

	public static RichMessageType[] toArray() {
		// values() returns a new array on each call, so the first result is cached and every
		// caller gets the same shared array. There is no lock, so concurrent first calls may each
		// build an array, but both hold the same constants.
		if (__array == null)
			__array = RichMessageType.values();

		return __array;
	}

	public static RichMessageType create(String content) {
		if (content != null) {

			final RichMessageType[] types = toArray();
			
			for (RichMessageType cur : types) {
				if (content.startsWith(cur._prefix))
					return cur;
			}
		}

		return null;
	}

	/**
	 * Location and Friend have no bucket. A null bucket, or any bucket value not listed in the
	 * switch, leaves the result null.
	 */
	public static RichMessageType create(AwsBucket bucket) {
		RichMessageType result = null;
		
		if(bucket != null){
			switch(bucket){
			case Image: result =  Image; break;
			case Video: result = Video; break;
			case Audio: result = Audio; break;
			case UserImage: result = UserImage; break;
			case Vcard: result = VCard; break;
			case File: result = File; break;
			}
		}
		
		return result;
	}

}
