/*
 * Callback contract notified when a service connects and when it disconnects.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core;

public interface IServiceListener {

    public void onConnected();

    public void onDisconnected();
}
