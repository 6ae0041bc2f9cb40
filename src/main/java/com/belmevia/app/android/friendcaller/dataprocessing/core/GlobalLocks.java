/*
 * Holds one process-wide pair of SimpleLock objects, the friends lock and the Wi-Fi connect lock,
 * reached through a single shared instance.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

import com.belmevia.lib.android.friendcaller.util.SimpleLock;

public class GlobalLocks {

    private static final GlobalLocks __instance = new GlobalLocks();

    public static final GlobalLocks instance() {
        return GlobalLocks.__instance;
    }

    private final SimpleLock _friendsLock = new SimpleLock(false);
    private final SimpleLock _connectWifiLock = new SimpleLock(false);


    public SimpleLock getFriendsLock() {
        return _friendsLock;
    }

    public SimpleLock getConnectWifiLock() {
        return _connectWifiLock;
    }


    /**
     * Sets both locks back to false, the same value they are constructed with.
     */
    public void reset() {
        _friendsLock.setValue(false);
        _connectWifiLock.setValue(false);

    }
}
