/*
 * Turns proximity sensor readings into near/far events for listeners. register() picks the
 * device's first proximity sensor and stores its maximum range as the far value. start() attaches
 * the sensor listener, whose callback reports true when a reading is below that range and false
 * otherwise, through a WeakEventHandler. stop() detaches the listener and drops the sensor, so the
 * next start() looks it up again, and it also releases the proximity and high-performance Wi-Fi
 * locks.
 */
package com.belmevia.app.android.friendcaller.broadcast;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.WeakEventHandler;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Arrays;
import java.util.List;

public class ProximityHandler {
    private Sensor _sensor = null;
    private SensorManager _sensorManager = null;
    private PowerManager _powerManager;
    private WeakEventHandler<Boolean> _eventHandler = new WeakEventHandler<Boolean>();
    private boolean _isActive = false;
    private PowerManager.WakeLock _nativeProximityWakeLock = null;
    /**
     * Maximum range of the chosen sensor. A reading below it counts as near.
     */
    private float _farValue;
    private boolean _hasStarted = false;

    public ProximityHandler(Context ctx) {
        register(ctx);
    }
    
    /**
     * The new listener gets the handler's last value right away, so it does not have to wait for
     * the next sensor change.
     */
    public void addListener(OnEventListener<Boolean> listener) {
        _eventHandler.addListener(listener);
        listener.onEvent(_eventHandler.getLastValue());
    }
    
    public void removeListener(OnEventListener<Boolean> listener) {
        _eventHandler.removesListener(listener);
    }
    /**
     * On a device with no proximity sensor the list is empty, _sensor stays null, and this returns
     * false. start() then registers no listener.
     */
    public boolean register(Context context) {
        if (!isInitialized()) {
            try {
                _sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                List<Sensor> list = _sensorManager.getSensorList(Sensor.TYPE_PROXIMITY);
                if (!list.isEmpty()) {
                    _sensor = list.get(0);
                    _farValue = _sensor.getMaximumRange();
                }                   
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Returns false if getting the service or the list threw, or if no sensor was found.
        return isInitialized();
    }

    public void start() {
        try {
            if(!isInitialized()) {
                register(FriendCallerApp.getAppContext());
            }
            // Registering is guarded only by the manager being set. The sensor may still be null
            // on a device without one.
            if (_sensorManager != null) {
                _sensorManager.registerListener(_listener, _sensor, SensorManager.SENSOR_DELAY_NORMAL);
                _hasStarted = true;
            }            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            // When the manager is already null, this returns before the wake lock releases below.
            if(_sensorManager == null)
                return;
            
            _sensorManager.unregisterListener(_listener);
            _hasStarted = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clearing both fields makes isInitialized() false, so the next start() goes back through
        // register().
        _sensor = null;
        _sensorManager = null;
        WakeLockExtra.instance().releaseProximityLock();
        WakeLockExtra.instance().releaseWifiHighPref();
    }

    public boolean isInitialized() {
        return _sensor != null && _sensorManager != null;
    }

    private SensorEventListener _listener = new SensorEventListener() {
        public synchronized void onSensorChanged(SensorEvent event) {
            // Example with a maximum range of 5.0: a reading of 0.0 gives true (near), and 5.0
            // gives false (far). On a sensor that reports only near and far, these are its two
            // values.
            _isActive = (event.values[0] < _farValue);
            Ln.d("fc_tmp", "onSensorChanged %s -> %b", Arrays.toString(event.values), _isActive);
            if (_isActive) {
                _eventHandler.notifyEvent(true);
            } else {
                _eventHandler.notifyEvent(false);
            }
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
            Ln.d("fc_tmp", "onAccuracyChanged %d", accuracy);
        }
    };

    public WeakEventHandler<Boolean> getEventHandler() {
        return _eventHandler;
    }

}
