package com.belmevia.lib.android.friendcaller.util;

/**
 * Whether the device can reach the network; None until it was first checked.
 */
public enum ConnectivityStatus {
	None,
	Online,
	Offline,
}
