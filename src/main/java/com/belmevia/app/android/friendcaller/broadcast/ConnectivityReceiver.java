/*
 * Listens for system connectivity changes while registered at runtime on the application context.
 * Each connectivity broadcast is copied and forwarded to ConnectivityChangedService, which does
 * the work outside the receiver. A Wi-Fi network-state broadcast is only logged.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.services.intentservices.ConnectivityChangedService;
import com.belmevia.lib.androidlog.Ln;

public class ConnectivityReceiver extends BroadcastReceiver {

    private static final ConnectivityReceiver __instance = new ConnectivityReceiver();
    
    public static final ConnectivityReceiver instance() {
        return __instance;
    }
    
    /**
     * Only the connectivity action is in the filter. Exceptions from registering are swallowed, so
     * a failed registration gives no signal to the caller.
     */
    public void register() {
        try {
            Ln.d("fc_onlinestatus", "+++++ ConnectivityReceiver.register()");
            FriendCallerApp.getAppContext().registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));        
        }
        catch(Exception e) {
            
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. The empty
     * catch makes calling this twice, or before register(), harmless.
     */
    public void unregister() {
        try {
            Ln.d("fc_onlinestatus", "----- ConnectivityReceiver.unregister()");
            FriendCallerApp.getAppContext().unregisterReceiver(this);                    
        }
        catch(Exception e) {
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Ln.d("fc_onlinestatus", "***** onReceive() - %s", intent.getAction());
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            
            // The copy keeps the original action and extras, so the service sees the same network
            // data. setClass only redirects the copy to the service.
            Intent i = new Intent(intent);
            i.setClass(context, ConnectivityChangedService.class);
            context.startService(i);            
        }
        else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo ni = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Ln.d("fc_onlinestatus", "--- Wifi Event - %s", ni == null ? "null" : ni.getDetailedState());
        }
 
    }

}
