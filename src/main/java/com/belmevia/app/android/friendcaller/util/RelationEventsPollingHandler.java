/*
 * Polls relation events through the service mediator every 10 seconds for one minute after
 * `start`. `start` either launches a new `PollingThread` or, if one is still alive, restarts the
 * one-minute window. `stop` clears the active flag and notifies the mutex, so the sleeping poller
 * wakes and exits early. The flag and the start time are written by callers and read by the
 * polling thread.
 */
package com.belmevia.app.android.friendcaller.util;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.androidlog.Ln;

public class RelationEventsPollingHandler {
    /**
     * The interval is 10000 ms and the duration is 60000 ms. Starting at t=0, refreshes happen at
     * about 0, 10, 20, 30, 40 and 50 seconds; the wait ending near 60 seconds then ends the loop.
     */
    private static RelationEventsPollingHandler __instance = new RelationEventsPollingHandler(10000, 1*60*1000);
    private long _interval;
    private long _duration;
    private long _startTime;
    private Object _mutex = new Object();
    private boolean _isActive = false;

    private PollingThread _thread = null;

    public static RelationEventsPollingHandler instance() {
        return __instance;
    }

    private RelationEventsPollingHandler(long interval, long duration) {
        _interval = interval;
        _duration = duration;

    }
    public void start() {
        Ln.d("fc_tmp", "------ Polling start()");
        try {
            if (_thread == null || !_thread.isAlive()) {
                _thread = new PollingThread();

                Ln.d("fc_tmp", "------ _thread.start()");
                _thread.start();
            } else {
                // A live poller keeps running: resetting the start time extends its window by a
                // full minute from now.
                _startTime = System.currentTimeMillis();
                _isActive = true;
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public void stop() {
        setActive(false);
    }

    public boolean isActive() {
        return _isActive;
    }

    /**
     * The notify lets a waiting poller re-check the flag at once. Setting the flag to true also
     * wakes it, so another refresh comes early if the window is still open.
     */
    public void setActive(boolean active) {
        Ln.d("fc_tmp", "----- RelationEventsPollingHandler::setActive()");
        _isActive = active;
        synchronized (_mutex) {
            _mutex.notify();
        }
    }
    private class PollingThread extends Thread {
        public void run() {
            try {
                _startTime = System.currentTimeMillis();
                _isActive = true;

                Ln.d("fc_tmp", "------ Polling run()");

                while(_isActive) {
                    if (System.currentTimeMillis() - _startTime < _duration) {
                        Ln.d("fc_tmp", "------ Refreshing relations");
                        FriendCallerServiceMediator.instance().refreshRelationEvents();

                        synchronized (_mutex) {
                            // Sleeps up to one interval, or less when `setActive` notifies.
                            // Afterwards the loop exits if polling was stopped or the window has
                            // passed.
                            _mutex.wait(_interval);
                        }

                        if (!_isActive || System.currentTimeMillis() - _startTime > _duration) {
                            break;
                        }

                    } else {
                        break;
                    }
                }
                Ln.d("fc_tmp", "------ Refreshing relations - done.");
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }
}
