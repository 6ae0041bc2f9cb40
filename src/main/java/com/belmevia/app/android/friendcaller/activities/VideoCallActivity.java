/*
 * Full-screen activity that hosts a video call. It hands the video slave passed in as extra data
 * to the shared VideoCallManager, inflates and starts the video view, and holds a full wake lock
 * with the keyguard disabled. Between onResume and onStop, the view observes CallStatistics, the
 * slave runs in PlayAndCapture and is paused afterwards, and an accelerometer listener is
 * registered. The accelerometer is throttled to one reading every two seconds. A nested observer
 * on AudioQualityProvider turns the speakerphone off and warns the user when an update carries 0.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.videocall.VideoCallManager;
import com.belmevia.app.android.friendcaller.views.videocall.ViewVideoCall;
import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.dataprocessing.call.AudioQualityProvider;
import com.belmevia.lib.android.friendcaller.util.call.CallStatistics;
import com.belmevia.lib.android.friendcaller.util.extra.AudioExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.KeyguardExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MemoryExtra;
import com.belmevia.lib.android.friendcaller.util.extra.SensorExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.friendcaller.video.IVideoSlave;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;

import java.util.Observable;
import java.util.Observer;

public class VideoCallActivity extends BaseActivity  implements SensorEventListener {

    private SensorManager _sensorManager;
    private Sensor 		  _accelerometer;

    private long      _lastSensorEvent = 0;
    private ViewVideoCall _view = null;
    private boolean _isTablet = false;

    private final AudioQualityObserver _audioObserver = new AudioQualityObserver();

    private final Handler _handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Ln.d("fc_video", "onCreate()");
        super.onCreate(savedInstanceState);

        // Statistics are reset and the speaker is switched on only on a fresh start, not when the
        // activity is recreated from saved state, so a recreation keeps the statistics and leaves
        // the speaker as it was. The speaker step also needs the native audio library to be
        // loaded.
        if(savedInstanceState == null) {
            CallStatistics.instance().reset(true);

            if(AudioJNI.isLoaded()) {
                AudioExtra.setSpeakerPhoneOn(this, true);
            }
        }

        Window win = getWindow();
        // Both window settings come before setContentView below; Android refuses
        // requestWindowFeature once content has been set.
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        _sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        _accelerometer = _sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The sum of the display sides is used as a tablet test: 1280x800 gives 2080 and counts as
        // a tablet, while 800x480 gives 1280 and does not.
        _isTablet = (width + height) >= 2080;
        final Object extraData = getExtraData();
        // Extra data of any other type is ignored and the manager keeps whatever slave it already
        // had; the view always gets the manager's current slave.
        if(extraData != null && extraData instanceof IVideoSlave) {
            final IVideoSlave videoSlave = (IVideoSlave)extraData;
            VideoCallManager.instance().setVideoSlave(videoSlave);
            Ln.d("fc_video","VideoCallActivity.onCreated() - videoSlave: %s", videoSlave);
        }

        _view = (ViewVideoCall)LayoutInflater.from(this).inflate(R.layout.view_videocall, null);
        _view.setVideoSlave(VideoCallManager.instance().getVideoSlave());
        setContentView(_view);

        _view.startVideo();

        // The proximity lock is released and a full lock acquired on the shared WakeLockExtra
        // instance, and then the keyguard is disabled for this activity.
        WakeLockExtra.instance().releaseProximityLock();
        WakeLockExtra.instance().acquireFull();
        KeyguardExtra.disableKeyguard(this);

        // Hardware volume keys adjust the voice call stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Paired with deleteObserver in onDestroy; the observer is an inner class and keeps a
        // reference to this activity until it is removed.
        AudioQualityProvider.instance().addObserver(_audioObserver);
        Ln.d("fc_video", "onCreate() - done.");
    }

    /**
     * Gives the view a fixed 132x108 layout size in landscape and 108x132 in portrait, read from
     * the current configuration; a null view is left alone.
     */
    private void scalePreviewSurface(View v) {
        if(v != null) {
            final int orientation = getResources().getConfiguration().orientation;

            ViewGroup.LayoutParams lp = v.getLayoutParams();
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                lp.width = 132;
                lp.height = 108;
            }
            else {
                lp.width = 108;
                lp.height = 132;
            }

            v.setLayoutParams(lp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Ln.d("fc_video", "onConfigurationChanged()");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        Ln.d("fc_video", "onDestroy()");
        if(_view != null) {
            _view.onActivityDestroyed();
        }
        // The observer must be removed here, or the provider would keep notifying a destroyed
        // activity.
        AudioQualityProvider.instance().deleteObserver(_audioObserver);

        MemoryExtra.clearDepots();

        super.onDestroy();

    }

    @Override
    protected void onStart() {
        super.onStart();
        CallStatistics.instance().deleteObserver(_view);
        Ln.d("fc_video", "onStart()");
    }

    protected void onResume() {

        Ln.d("fc_video", "onResume()");
        super.onResume();

        // An exception from any step is printed and swallowed, so the remaining steps in the block
        // are skipped but the hands-free check below still runs.
        try {
            CallStatistics.instance().addObserver(_view);

            _sensorManager.registerListener(this, _accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
            _view.onResume();
            // The slave is null when none was ever passed to the manager, and then there is
            // nothing to resume.
            final IVideoSlave videoSlave = VideoCallManager.instance().getVideoSlave();
            if(videoSlave != null) {
                videoSlave.setVideoState(IVideoSlave.State.PlayAndCapture);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        handleHandsFreeNotSupported();
    }

    private void handleHandsFreeNotSupported() {

        // Below Android 2.3 (API 9), a long toast in the centre says native audio is not
        // supported; newer devices see nothing.
        if(DeviceExtra.getApiLevel() < Build.VERSION_CODES.GINGERBREAD) {
        	Toast t = Toast.makeText(this, R.string.call_native_audio_not_supported, Toast.LENGTH_LONG);
        	t.setGravity(Gravity.CENTER, 0, 0);
        	t.show();
        }
    }

    @Override
    protected void onPause() {
       super.onPause();
        _view.onPause();
    }

    protected void onStop() {
        Ln.d("fc_video", "onStop()");
        try {
            // Undoes the work of onResume: the sensor stops, the slave pauses, and the view stops
            // receiving statistics.
            _sensorManager.unregisterListener(this);
            final IVideoSlave videoSlave = VideoCallManager.instance().getVideoSlave();
            if(videoSlave != null) {
                videoSlave.setVideoState(IVideoSlave.State.Pause);
            }
            CallStatistics.instance().deleteObserver(_view);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        super.onStop();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // Readings within 2000 ms of the last handled one are dropped; for example, an event 1500
        // ms after it returns at once and leaves the timestamp unchanged.
        if (currentTime - _lastSensorEvent < 2000) return;
        _lastSensorEvent = currentTime;

        final Rotation r = SensorExtra.getRotation(event.values);
        // On devices judged to be tablets in onCreate, the rotation is turned counter-clockwise.
        if(_isTablet) {
            r.counterClockwise();
        }
    }

    protected boolean ignoreBackPressedHandling() {
        return false;
    }

    @Override
    public void onLowMemory() {
        Ln.d("fc_tmp","******** LOW MEMORY ******* ");
        super.onLowMemory();
    }

    /**
     * Updates may arrive on the provider's thread, so the UI work is posted to the activity's
     * handler, which was created on the main thread while the activity was being constructed.
     */
    private class AudioQualityObserver implements  Observer {
        @Override
        public void update(Observable observable, Object data) {
            final Integer oldQuality = (Integer)data;
            // Only an Integer 0 acts; null and other values are ignored, and data that is not an
            // Integer would throw at the cast above.
            if(oldQuality != null && oldQuality.intValue() == 0) {
                _handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast t = Toast.makeText(VideoCallActivity.this, R.string.call_bad_audio_detected , Toast.LENGTH_LONG);
                        t.setGravity(Gravity.TOP, 0, 0);
                        t.show();
                        // The speaker button is refreshed after the speakerphone goes off so that
                        // it shows the new state.
                        AudioExtra.setSpeakerPhoneOn(VideoCallActivity.this, false);
                        if(_view != null) {
                            _view.updateSpeakerButtonState();
                        }
                    }
                });

            }
        }
    }
}
