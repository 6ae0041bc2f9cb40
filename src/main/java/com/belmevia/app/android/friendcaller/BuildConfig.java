package com.belmevia.app.android.friendcaller;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
