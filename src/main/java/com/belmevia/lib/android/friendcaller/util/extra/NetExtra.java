/*
 * Wraps WifiManager and ConnectivityManager queries for the current Wi-Fi and active-network
 * state, and offers waitForWifi, which holds wake locks and blocks until Wi-Fi is connected or a
 * reconnect is confirmed. Most queries catch exceptions, print them and fall back to INVALID, null
 * or false. waitForWifi combines the state queries with reconnectWifi and a shared GlobalLocks
 * flag that must become true within a timeout.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.belmevia.app.android.friendcaller.dataprocessing.core.GlobalLocks;
import com.belmevia.lib.androidlog.Ln;

/**
 * Some utility methods for network connections.
 *
 */
public class NetExtra {

    /**
     * Returns the supplicant state of the current Wi-Fi connection, or INVALID when there is no
     * connection info or the query throws.
     */
    public static SupplicantState getWifiState(Context context) {
        SupplicantState state = SupplicantState.INVALID;
        try {
            WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = w.getConnectionInfo();
            if (info == null)
                state = SupplicantState.INVALID;
            else
                state = info.getSupplicantState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return state;
    }

    public static String getSSID(Context context) {
        String result = null;
        try {
            WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = w.getConnectionInfo();
            if (info != null)
                result = info.getSSID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static boolean reconnectWifi(Context context) {
        boolean result = false;
        try {
            WifiManager w = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            result = w.reconnect();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Checks the Wi-Fi network specifically, whether or not it is the active one. A null network
     * info throws and is reported as false.
     */
    public static boolean isWifiConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            result = wifi.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True only when some network is active and its detailed state is CONNECTED; CONNECTING, or no
     * active network at all, gives false.
     */
    public static boolean isConnected(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active_info = cm.getActiveNetworkInfo();
            if (active_info != null && active_info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
                result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Compares by type and subtype only, so any info describing the same kind of network as the
     * active one matches. A null netInfo gives false.
     */
    public static boolean isActiveNetwork(Context context, NetworkInfo netInfo){
        boolean result = false;
        if (netInfo != null){
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo active_info = cm.getActiveNetworkInfo();

            if (active_info != null && netInfo.getType() == active_info.getType() && netInfo.getSubtype() == active_info.getSubtype())
                result = true;

        }
        return result;
    }

    /**
     * May return null when no network is active.
     */
    public static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
    
    /**
     * True if any mobile-type network reports itself available; it need not be connected.
     */
    public static boolean isMobileNetworkAvailable(Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] networks = cm.getAllNetworkInfo();
        for (int i = 0; i < networks.length; i++){
            if (networks[i].getType() == ConnectivityManager.TYPE_MOBILE){
                if (networks[i].isAvailable())
                    return true;
            }
        }
        
        return false;
    }

    
    /**
     * Returns true when Wi-Fi is already connected, or when a reconnect request is confirmed by
     * the GlobalLocks flag within 35000 ms, followed by a 1000 ms settle delay. It returns false
     * when that wait times out or anything throws. The Wi-Fi lock and a partial wake lock
     * (argument 120000 ms) are acquired first, and this method releases neither.
     */
    public static boolean waitForWifi(Context context) {
        boolean result = false;
        try {
            WakeLockExtra.instance().acquireWifi();
            WakeLockExtra.instance().acquirePartial(120000L);

            SupplicantState wifiState = getWifiState(context);
            boolean isWifiConnected = isWifiConnected(context);
            Ln.d("fc_c2dm", "\tWIFI: %s / %s", wifiState, isWifiConnected);

            if (!isWifiConnected) {
                Ln.d("fc_c2dm", "\tWIFI: reconnecting...");
                // The flag is cleared before reconnecting so that only a status change after this
                // point can satisfy the wait below.
                GlobalLocks.instance().getConnectWifiLock().setValue(false);
                boolean actionResult = reconnectWifi(context);
                Ln.d("fc_c2dm", "\tWIFI: reconnecting... - done. Result: %b", actionResult);
                // If reconnect() returns false, no wait takes place and the method still returns
                // true.
                if (actionResult) {
                    Ln.d("fc_c2dm", "\tWIFI: waiting for status change....");
                    boolean gotNotified = GlobalLocks.instance().getConnectWifiLock().waitUntilTrue(35000L);
                    if (!gotNotified) {
                        Ln.e("fc_c2dm", "\tWIFI: Failed - Status change receiver was not called");
                        return result;
                    }

                    Thread.sleep(1000);

                    Ln.d("fc_c2dm", "\tWIFI: waiting for status change.... - done");
                }
            }
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
