package com.belmevia.lib.android.friendcaller.util;

/**
 * Told of the device's connectivity: onConnectivityChanged when it changed, onConnectivityRefresh
 * when it is only reported again.
 */
public interface IConnectivityListener {
	void onConnectivityChanged(ConnectivityStatus status);
	
	void onConnectivityRefresh(ConnectivityStatus status);
}
