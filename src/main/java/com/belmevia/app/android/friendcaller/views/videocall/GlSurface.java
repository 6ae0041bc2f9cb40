/*
 * Renders video frames through a GlRenderer on an OpenGL ES 2 GLSurfaceView. setFrameProvider
 * starts a ProcessThread that polls FrameData from an IBlockingDataProvider and enqueues each
 * frame, or a null frame on timeout, into the renderer. While _isPaused is true, polled frames are
 * discarded. onVideoStopped and onActivityDestroyed shut this down by deactivating the thread and
 * releasing the global camera; onVideoStopped also finishes the provider, stops the renderer and
 * closes the hosting Activity.
 */
package com.belmevia.app.android.friendcaller.views.videocall;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.telnevex.util.LOG;
import com.belmevia.app.android.friendcaller.backward.video.__GlSurfaceView;
import com.belmevia.app.android.friendcaller.views.videocall.gl.GlObject;
import com.belmevia.app.android.friendcaller.views.videocall.gl.GlRenderer;
import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.util.IBlockingDataProvider;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.video.FrameData;
import com.belmevia.lib.androidlog.Ln;

import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public class GlSurface extends GLSurfaceView implements GlObject.IAnimationListener {

    private GlRenderer _renderer;
    private IBlockingDataProvider<FrameData> _frameProvider = null;
    private ProcessThread _processThread = null;
    private boolean _enableStartAnimations = true;
    /**
     * Starts true, so frames are dropped until onResume or getRenderer clears it.
     */
    private boolean _isPaused = true;

    public GlSurface(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version must be set before setRenderer, which initRenderer calls next.
        __GlSurfaceView.setEGLContextClientVersion(this, 2);

        initRenderer(context);
    }

    public void initRenderer(Context context) {
        _renderer = new GlRenderer(context);
        _renderer.setPreviewAnimationListner(this);

        // Checks for a GL error after every call and logs each GL call.
        setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR | GLSurfaceView.DEBUG_LOG_GL_CALLS);
        setRenderer(_renderer);
        // The renderer draws frame after frame without needing requestRender.
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    @Override
    public void onPause() {
        _isPaused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        _isPaused = false;
        super.onResume();
    }

    public GlRenderer getRenderer() {
        // Fetching the renderer also unpauses frame processing.
        _isPaused = false;
        return _renderer;
    }

    public void onActivityDestroyed() {
        LOG.d("fc_video", "onActivityDestroyed()");

        if (_processThread != null) {
            // The thread notices the flag at its next loop check, which can be up to one 250 ms
            // poll later.
            _processThread.setActive(false);
        }

        try {
            GlobalCam.instance().release(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onVideoStopped() {
        LOG.d("fc_video", "GlSurface.onVideoStopped()");

        try {
            if (_processThread != null) {
                _processThread.setActive(false);
            }
            if (_frameProvider != null) {
                _frameProvider.finish();
            }
            // The context must be an Activity; any exception here is caught so the camera release
            // below still runs.
            _renderer.stop();
            ((Activity) getContext()).finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            GlobalCam.instance().setPreviewCallbackWithBuffer(null);
            GlobalCam.instance().release(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void onRotation(Rotation r) {
        if (_renderer != null) {
            _renderer.onSurfaceRotation(r);
            // After a rotation the start animation is turned off.
            _renderer.enableStartAnimation(false);
        }
    }

    public void enableStartAnimations(boolean value) {
        _enableStartAnimations = value;
        _renderer.enableStartAnimation(value);
    }

    /**
     * Each call deactivates any previous ProcessThread and starts a new one that reads the current
     * _frameProvider.
     */
    public void setFrameProvider(IBlockingDataProvider<FrameData> frameProvider) {
        LOG.d("fc_video", "setFrameProvider()");

        _frameProvider = frameProvider;
        if (_processThread != null) {
            _processThread.setActive(false);
        }
        _processThread = new ProcessThread();
        _processThread.start();
    }

    @Override
    public void onAnimationFinished(GlObject o) {
        LOG.d("fc_video", "onAnimationFinished() - " + _processThread);

    }

    @Override
    public void onAnimationStarted(GlObject o) {
        LOG.d("fc_video", "onAnimationStarted() - " + _processThread);

    }

    private class ProcessThread extends Thread {

        private volatile boolean _isActive = true;
        private final int _minFps = 4;
        private boolean _firstFrame = true;
        private long _ssrc = -1;

        @Override
        public void run() {
            Ln.d("fc_video", "ProcessThread.run() - start...");

            // Without a provider the thread ends at once.
            if (_frameProvider != null) {
                try {
                    Ln.d("fc_video", "ProcessThread - running..");
                    setName("GlSurface_Process");

                    while (_isActive) {
                        // Waits at most 250 ms; null means no frame arrived in that time.
                        FrameData nextFrame = _frameProvider.pollData(250, TimeUnit.MILLISECONDS);

                        // While paused, a polled frame is discarded rather than queued.
                        if (_isPaused) {
                            continue;
                        }

                        if (nextFrame == null) {
                            Ln.d("fc_video", "* * * * * On video frame available -> encqueue null-frame.");
                            // A null frame is queued on each timeout, so a stalled stream still
                            // reaches the renderer about every 250 ms.
                            _renderer.enqueueFrame(null);
                        } else if (nextFrame.data != null && _renderer.isActive()) {
                            if (_enableStartAnimations) {
                                _renderer.startPreviewAnimation();
                            }
                            // The ssrc is taken from the first accepted frame only.
                            if (_firstFrame) {
                                _ssrc = nextFrame.ssrc;
                            }
                            _firstFrame = false;
                            _renderer.enqueueFrame(nextFrame);
                        } else {
                            Ln.d("fc_video", "ProcessThread -> conintue: %s / %b", nextFrame.data, _renderer.isActive());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Any exit, normal or by exception, leaves the thread marked inactive.
                    _isActive = false;
                }
            }
        }

        public void setActive(boolean active) {
            _isActive = active;
        }

    }

}
