/*
 * Holds local media data for ILocalMedia: callers assign the public fields directly and each
 * getter returns its field as stored, so a field never assigned reads as null and later
 * assignments show through at once.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.simpletypes.StringPair;

public class SimpleLocalMedia implements ILocalMedia {

    @Override
    public String getMediaId() {
        return mediaId;
    }

    @Override
    public StringPair getMediaTypeAndKey() {
        return mediaTypeAndKey;
    }

    @Override
    public String getMediaUri() {
        return mediaUri;
    }

    @Override
    public String getMediaThumbUri() {
        return mediaThumbUri;
    }

    @Override
    public String getMediaText() {
        return mediaText;
    }

    public String mediaId;
    public StringPair mediaTypeAndKey;
    public String mediaUri;
    public String mediaThumbUri;
    public String mediaText;
}
