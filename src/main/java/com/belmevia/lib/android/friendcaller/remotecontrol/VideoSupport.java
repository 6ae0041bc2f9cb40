package com.belmevia.lib.android.friendcaller.remotecontrol;

/**
 * How far the server rates this device's video: Untested until it says otherwise.
 */
public enum VideoSupport {
	Unsupported,
	Untested,
	FullSupported
}
