/*
 * Shows the camera preview on this SurfaceView and coordinates opening the shared GlobalCam with
 * the surface lifecycle. surfaceCreated and toggleCam start a background CamInitThread, which
 * passes this view to GlobalCam.init as its OnInitializationListener. onGlobalCamInitialized waits
 * on _surfaceCreationLock, chooses a resolution, posts the rotation update to the handler's
 * thread, attaches the current holder and then sets _camInitializedLock. startPreview blocks on
 * that second lock before it installs the frame callback and starts the preview. The two
 * SimpleLocks are what order these steps across threads, and surfaceDestroyed clears both.
 */
package com.belmevia.app.android.friendcaller.views.videocall;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belmevia.app.android.friendcaller.backward.video.__Display;
import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.video.IVideoMaster;
import com.belmevia.lib.android.friendcaller.video.IVideoSlave;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;

public class CamPreviewSurface extends SurfaceView implements SurfaceHolder.Callback,
        GlobalCam.OnInitializationListener {

    /**
     * Set true only by startPreview after the camera is ready; surfaceChanged reads it to decide
     * whether to restart the preview on the new holder.
     */
    private boolean _isPreviewRunning = false;
    /**
     * True while a surface is usable: set at construction and on surfaceChanged, cleared on
     * surfaceDestroyed; onGlobalCamInitialized blocks on it.
     */
    private final SimpleLock _surfaceCreationLock = new SimpleLock(false);
    /**
     * Set only after onGlobalCamInitialized has set up the camera; startPreview waits on it, and
     * surfaceDestroyed clears it so a later start waits for a fresh init.
     */
    private final SimpleLock _camInitializedLock = new SimpleLock(false);
    /**
     * Holder from the latest surfaceChanged; if it is null when onGlobalCamInitialized runs, no
     * preview display is attached there.
     */
    private WeakReference<SurfaceHolder> _holder = new WeakReference<SurfaceHolder>(null);
    private WeakReference<IVideoMaster> _master = new WeakReference<IVideoMaster>(null);

    /**
     * Volatile because CamInitThread clears it in its finally block while initCam reads it on
     * other threads.
     */
    private volatile boolean _initCamInProgress = false;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so posted
     * layout and display work runs there.
     */
    private final Handler _handler = new Handler();
    private WeakReference<IVideoSlave> _videoSlave = new WeakReference<IVideoSlave>(null);

    // ///////////////////////////////////////////////////////////////////////////
    // Construction
    // ///////////////////////////////////////////////////////////////////////////
    public CamPreviewSurface(Context context, AttributeSet attrs) {
        super(context, attrs);

        Ln.d("fc_video", "CamPreviewSurface::<init>");
        final SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Push buffers are required for camera preview surfaces on older platform versions; newer
        // ones ignore the setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        setFocusable(true);
        requestFocus();

        _surfaceCreationLock.setValue(true);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Ln.d("fc_video", "surfaceCreated");

        // false means reopen the last opened camera rather than switching.
        initCam(false);
        Ln.d("fc_video", "surfaceCreated - done.");

    }

    /**
     * A call that arrives while a CamInitThread is still running is dropped, not queued; for
     * example, toggleCam during the first init after surfaceCreated has no effect.
     */
    private synchronized void initCam(boolean toggle) {
        if (_initCamInProgress) {
            Ln.d("fc_video", "-- -- -- initCam() - already in progres -> ignore");
        } else {
            _initCamInProgress = true;
            new CamInitThread(toggle).start();
        }
    }

    public void toggleCam() {
        initCam(true);
    }

    /**
     * The context must be an Activity, otherwise this cast throws.
     */
    private int getDisplayRotation() {
        return __Display.getRotation(((Activity) getContext())
                .getWindowManager().getDefaultDisplay());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Ln.d("fc_video", "surfaceDestroyed");

        try {
            _isPreviewRunning = false;
            Ln.d("fc_video", "surfaceDestroyed - release...");

            // Releasing and then clearing both locks means startPreview and onGlobalCamInitialized
            // wait again until the surface and camera are set up anew.
            GlobalCam.instance().release();
            Ln.d("fc_video", "surfaceDestroyed - release... - done.");
            _surfaceCreationLock.setValue(false);
            _camInitializedLock.setValue(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            _isPreviewRunning = false;
            // Unlike surfaceDestroyed, this releases with true and also resets GlobalCam, and it
            // leaves both locks unchanged.
            GlobalCam.instance().release(true);
            GlobalCam.instance().reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The preview is stopped before the holder changes and restarted on the new holder only if
        // it was running.
        if (_isPreviewRunning) {
            GlobalCam.instance().stopPreview();
        }

        Ln.d("fc_video", "surfaceChanged");

        _holder = new WeakReference<SurfaceHolder>(holder);
        if (_isPreviewRunning) {
            GlobalCam.instance().setPreviewDisplay(holder);
            GlobalCam.instance().startPreview();
        }
        _surfaceCreationLock.setValue(true);

        Ln.d("fc_video", "surfaceChanged - done");

    }

    public void onRotation(Rotation r) {
        Ln.d("fc_video", "startPreview()");
    }

    public void setVideoMaster(IVideoMaster master) {
        _master = new WeakReference<IVideoMaster>(master);
    }

    public void startPreview(boolean start, Camera.PreviewCallback previewCallback) {
        Ln.d("fc_video", "startPreview()");

        if (start) {
            Ln.d("fc_video", "startPreview() - wait for surface...");

            // Blocks the caller until camera init finishes; if the wait fails, nothing is started
            // and _isPreviewRunning is left unchanged.
            boolean success = _camInitializedLock.waitUntilTrue(15 * 1000);
            if (success) {
                if (!GlobalCam.instance().isOpened()) {
                    Ln.e("fc_video", "startPreview() - cam not opened -> ignore");
                    return;
                }
                Ln.d("fc_video", "startPreview() - wait for surface... - done");
                _isPreviewRunning = true;
                // The callback is cleared before three buffers are queued, then the real callback
                // is installed, so it only ever sees the fresh buffers.
                GlobalCam.instance().setPreviewCallbackWithBuffer(null);
                GlobalCam.instance().appendPreviewBuffers(3);
                GlobalCam.instance().setPreviewCallbackWithBuffer(previewCallback);
                GlobalCam.instance().startPreview();
                Ln.d("fc_video", "startPreview() - started.");
            }
        } else {
            // The callback is removed before stopping, so no frames reach it afterwards.
            GlobalCam.instance().setPreviewCallbackWithBuffer(null);
            GlobalCam.instance().stopPreview();
            _isPreviewRunning = false;
        }
    }

    @Override
    public void onGlobalCamInitialized(Camera cam, GlobalCam.GlobalCamState state) {
        Ln.d("fc_video", "onGlobalCamInitialized()");
        // If the surface wait fails or the camera is not open, _camInitializedLock stays false and
        // a pending startPreview runs into its own timeout.
        boolean success = _surfaceCreationLock.waitUntilTrue(15 * 1000);
        if (!success) {
            Ln.d("fc_video", "* * * Error: onGlobalCamInitialized() - Couldn't get surface lock!");
        } else {
            if (!GlobalCam.instance().isOpened()) {
                Ln.d("fc_video", "* * * Error: onGlobalCamInitialized() - Cam not opened -> ignore");
            } else {
                // With no video slave set, the default (non-group) resolution is used.
                boolean isGroupCall = false;
                if (_videoSlave.get() != null && _videoSlave.get().isGroupCall()) {
                    isGroupCall = true;
                }
                GlobalCam.instance().switchToDefaultResolution(isGroupCall);
                // Work that touches the display and the view's layout is posted to the handler
                // rather than run on the calling thread.
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        int deviceRotation = __Display.getRotation(((Activity) getContext()).getWindowManager()
                                                                                            .getDefaultDisplay());
                        final int rotation = GlobalCam.instance().updateCamToDeviceRotation(deviceRotation);
                        // A negative rotation from the update is not passed on to the slave.
                        if (_videoSlave.get() != null && rotation >= 0) {
                            _videoSlave.get().setRotation(rotation);
                        }
                        requestLayout();
                        requestFocus();
                    }
                });

                if (_holder.get() != null) {
                    GlobalCam.instance().setPreviewDisplay(_holder.get());
                }

                // Set last so that startPreview only proceeds once the resolution is chosen and
                // the display, when a holder exists, is attached.
                _camInitializedLock.setValue(true);
            }
        }
    }

    public void setVideoSlave(IVideoSlave videoSlave) {
        _videoSlave = new WeakReference<IVideoSlave>(videoSlave);
    }

    private class CamInitThread extends Thread {
        private final boolean _toggleCam;

        public CamInitThread(boolean toggleCam) {
            _toggleCam = toggleCam;
        }

        @Override
        public void run() {
            Ln.d("fc_video", "CamPreviewSurface.initCam() - toggle: %b, camId: %d", _toggleCam,
                    GlobalCam.instance().getId());
            // The id is read before any release so that the toggle is computed from the camera
            // that was in use.
            final int curCamId = GlobalCam.instance().getId();
            try {
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // On toggle the current camera is released first so the other one can be opened.
                if (_toggleCam) {
                    GlobalCam.instance().release();
                }
                final int rotation = getDisplayRotation();
                // Toggling switches between the two cameras, otherwise reopen the last one
                int camId = (_toggleCam ? (curCamId + 1) % 2
                        : GlobalCam.instance().getLastOpenedId());

                // Worked toggle: a current id of 0 gives (0 + 1) % 2 = 1, and 1 gives 0; without
                // toggle, getLastOpenedId is used.
                GlobalCam.instance().init(CamPreviewSurface.this, camId, rotation);
                // Only a toggle notifies the master to start video again; the first init after
                // surfaceCreated does not.
                if (_toggleCam && _master.get() != null) {
                    _master.get().onStartVideo();
                }
                _handler.post(new Runnable() {

                    @Override
                    public void run() {
                        requestLayout();

                    }
                });

                Ln.d("fc_video", "initCam - done");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared even after an exception, so later initCam calls are not ignored forever.
                _initCamInProgress = false;
            }

        }
    }

}
