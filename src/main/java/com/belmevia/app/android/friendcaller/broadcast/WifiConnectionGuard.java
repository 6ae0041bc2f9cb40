/*
 * Sends a 16-byte UDP datagram to the SIP proxy's host and port each time a repeating wakeup alarm
 * fires. initInstance swaps in a fresh singleton, and init registers it for online-status changes.
 * The first Online report after init schedules the alarm, whose PendingIntent broadcasts back to
 * this receiver class. onReceive starts a WorkerThread that checks Wi-Fi is enabled, takes the
 * locks, runs handleHeartbeat on the static singleton and releases the locks in finally. The
 * socket, packet, address and port live in that singleton and are reused until the resolved proxy
 * address or port changes.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import com.telnevex.sip.SipHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.util.ConnectivityStatus;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * This class sends a periodic heartbeat to the Sip-Proxy via UDP.
 * This (eventually) helps to keep the Wifi-Connection alive during idle connections.
 */
public class WifiConnectionGuard extends BroadcastReceiver implements IDataChangedListener<ConnectivityStatus> {
    /**
     * Creates the instance lazily without synchronization. An instance made here has not been
     * through init, so it can send heartbeats but never schedules the alarm.
     */
    public static WifiConnectionGuard instance() {
        if(__instance == null) {
            __instance = new WifiConnectionGuard();
        }
        return __instance;
    }

    public static WifiConnectionGuard initInstance(Context context, int alarmInterval) {
        // Closes the previous singleton's socket before it is replaced, so the old socket is not
        // left open.
        if(__instance != null && __instance._socket != null) {
            __instance._socket.close();
        }
        __instance = new WifiConnectionGuard();
        __instance.init(context, alarmInterval);

        return __instance;
    }

    /**
     * Locks are taken only while the mediator exists and no call is running. The partial wake lock
     * has a timeout of 1000 * 120 = 120000 ms (two minutes). Any failure is logged and swallowed,
     * so the heartbeat still runs without the locks.
     */
    public static void lock() {
        try {
            if(FriendCallerServiceMediator.instance() != null && !FriendCallerServiceMediator.instance().isCallRunning()) {
                WakeLockExtra.instance().acquirePartial(1000 * 120);
                WakeLockExtra.instance().acquireWifi();
            }
        }
        catch(Exception e) {
            Ln.e("fc_wifi", "Error getting Lock: %s", e.getMessage());
        }
    }

    public static void unlock() {
        // The call-state check runs again at release time, so whether anything is released depends
        // on the state at this moment, not at lock().
        if(FriendCallerServiceMediator.instance() != null && !FriendCallerServiceMediator.instance().isCallRunning()) {
            WakeLockExtra.instance().releasePartial();
            WakeLockExtra.instance().releaseWifi();
        }
    }

    public WifiConnectionGuard(){
        // The zero-filled buffer is the whole heartbeat payload; its contents are never changed.
        _pingBbuffer = new byte[16];
        _isInitialized = false;
        _hasStarted = false;
    }

    public WifiConnectionGuard init(Context context, int alarmInterval) {
        Ln.d("fc_wifi", "WifiConnectionGuard.init: %d", Integer.valueOf(alarmInterval));
        // Clearing the flag first stops onDataChanged from scheduling an alarm while the fields
        // below are still being set.
        _isInitialized = false;
        // On a new instance _alarmMgr is still null here, so stop() only releases the locks and
        // cancels nothing.
        stop();
        _hasStarted = false;
        _alarmInterval = alarmInterval;
        _alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WifiConnectionGuard.class);
        // This is an explicit intent to this receiver class with request code 0.
        // FLAG_UPDATE_CURRENT reuses a matching PendingIntent, so each init reuses the same alarm
        // target.
        _pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        _isInitialized = true;
        // The listener is added only after _isInitialized is true, so a status delivered during
        // registration can already start the alarm.
        Providers.getOnlineStatusProvider().addDataChangedListener(this, true);
        return this;
    }

    public boolean isInitialized() {
        return _isInitialized;
    }

    /**
     * Does not reset _hasStarted. After stop(), a later Online status does not reschedule the
     * alarm until init runs again.
     */
    public void stop() {
        Ln.d("fc_wifi", "WifiConnectionGuard: stop");
        try {
            unlock();
            if(_alarmMgr != null) {
                _alarmMgr.cancel(_pendingIntent);
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

//BroadcastReceiver

    @Override
    public void onReceive(Context context, Intent intent) {
        // The heartbeat does a DNS lookup and a socket send, which Android forbids on the main
        // thread, so the work moves to its own thread.
        new WorkerThread(context).start();
    }

//Privates

    private class WorkerThread extends Thread {
        private final Context _context;

        public WorkerThread(Context context) {
            _context = context;
        }

        public void run() {
            try {
                Ln.d("fc_wifi", "WifiConnectionGuard: %s", "Alarm received");
                WifiManager connManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
                // When Wi-Fi is off, no lock is taken and nothing is sent, but unlock() in finally
                // still runs.
                if(connManager.isWifiEnabled()) {
                    WifiConnectionGuard.lock();
                    WifiConnectionGuard.instance().handleHeartbeat();
                }
            }
            catch(Exception e) {
                e.printStackTrace();
            }
            finally {
                WifiConnectionGuard.unlock();
            }
        }
    }

    private void handleHeartbeat() {
        SipHandler sipHandler = SipMediator.getSipHandler();
        if(sipHandler != null) {
            try {
                // The proxy name is resolved on every heartbeat. A lookup failure ends up in the
                // catch below, and that round sends nothing.
                InetAddress address = InetAddress.getByName(sipHandler.getSipProxy());
                int port = sipHandler.getSipPort();
                // The socket and packet are rebuilt on first use or when the proxy moves. For
                // example, a change from port 5060 to 5080 closes the old socket and opens a new
                // one on a system-chosen local port.
                if (_pingAddress == null || _socket == null || !address.equals(_pingAddress) || port != _pingPort) {
                    _pingAddress = address;
                    _pingPort = port;
                    if (_socket != null) {
                        _socket.close();
                    }
                    _socket = new DatagramSocket();
                    _packet = new DatagramPacket(_pingBbuffer, _pingBbuffer.length, _pingAddress, _pingPort);
                }

                Ln.d("fc_wifi", "Heartbeat - address: %s:%d", address.toString(), port);
                // No reply is read; only the outgoing datagram matters.
                _socket.send(_packet);
                Ln.d("fc_wifi", "Heartbeat - done");
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDataChanged(ConnectivityStatus data) {
        // Starts the alarm at most once per init, and only after init. Going offline later
        // does not stop it.
        if(data != null && !_hasStarted && _isInitialized) {
            if(data == ConnectivityStatus.Online) {
                    Ln.d("fc_wifi", "Starting repeating alarm....");

                    // The first trigger is immediate, then repeats every _alarmInterval seconds,
                    // for example 30 * 1000 = 30000 ms. ELAPSED_REALTIME_WAKEUP wakes the device
                    // even when it is asleep.
                    _alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), _alarmInterval * 1000, __instance._pendingIntent);
                    // Once this is set, later status changes, Online or not, leave the alarm alone
                    // for this instance.
                    _hasStarted = true;
            }
        }
    }

//Members

    private final byte[] 		_pingBbuffer;
    private boolean 			_isInitialized;
    private AlarmManager 		_alarmMgr;
    private PendingIntent 		_pendingIntent;
    private DatagramSocket 		_socket;
    private DatagramPacket 		_packet;
    private InetAddress 		_pingAddress;
    private int 				_pingPort;
    private int 				_alarmInterval;
    private boolean 			_hasStarted;


    private static WifiConnectionGuard __instance;

}
