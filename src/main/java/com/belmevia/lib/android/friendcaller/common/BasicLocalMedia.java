/*
 * Fixed media record holding an id, a type and key, a content uri and a thumbnail uri, all set
 * once in the constructor.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

/**
 * Immutable implementation of {@link ILocalMedia}.
 */
public class BasicLocalMedia implements ILocalMedia {
	private final String _id;
	private final String _type;
	private final String _key;
	private final String _uri;
	private final String _thumbUri;
	private final String _text;
	
	public BasicLocalMedia(String id, String type, String key, String uri, String thumbUri) {
		_id = id;
		_type = type;
		_key = key;
		_uri = uri;
		_thumbUri = thumbUri;
		// No constructor accepts text, so getMediaText always returns null.
		_text = null;
	}

	@Override
	public String getMediaId() {
		return _id;
	}

	@Override
	public StringPair getMediaTypeAndKey() {
		// A new pair is built on every call from the stored type and key.
		return new StringPair(_type, _key);
	}

	@Override
	public String getMediaUri() {
		return _uri;
	}

	@Override
	public String getMediaThumbUri() {
		return _thumbUri;
	}

	@Override
	public String getMediaText() {
		return _text;
	}
}
