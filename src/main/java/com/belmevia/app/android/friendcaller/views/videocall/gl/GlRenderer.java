/*
 * Renders a video call onto a GLSurfaceView. Other threads pass decoded frames to enqueueFrame,
 * which buffers them. Each onDrawFrame runs under the call manager's lock: it takes the buffered
 * frames, keeps one per stream id, assigns them to slots, lays the slots out and draws them. In a
 * one-to-one call the local camera preview is then drawn over them; in a group call it gets its
 * own slot. onSurfaceCreated must run before drawing, onSurfaceChanged or setScaleMethod, because
 * it creates the slot manager, the preview canvas and the shader programs. stop() uses two locks
 * to wait for a draw in progress before it clears the slots.
 */
package com.belmevia.app.android.friendcaller.views.videocall.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.belmevia.app.android.friendcaller.dataprocessing.videocall.VideoCallManager;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.views.videocall.gl.program.GlSimpleProgram;
import com.belmevia.app.android.friendcaller.views.videocall.gl.program.YuvProgram;
import com.belmevia.lib.android.friendcaller.common.Rotation;
import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.util.extra.GlExtra;
import com.belmevia.lib.android.friendcaller.util.storage.RingBuffer;
import com.belmevia.lib.android.friendcaller.video.FrameData;
import com.belmevia.lib.android.friendcaller.video.IVideoSlave;
import com.belmevia.lib.android.friendcaller.video.RawFrame;
import com.belmevia.lib.android.friendcaller.video.YuvTextureData;
import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.androidlog.Ln;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@SuppressWarnings("unused")
public class GlRenderer implements GLSurfaceView.Renderer, IGLVideoCanvasFactory {
    // ============================================================
    // Constants
    // ============================================================

    protected static final int[] __rotationIndices_0 = {0, 1, 2, 3};
    /**
     * Each index table is 0..3 shifted left one place per quarter turn, so the 180 table starts at
     * 2 and wraps round to 0 and 1.
     */
    protected static final int[] __rotationIndices_90 = {1, 2, 3, 0};
    protected static final int[] __rotationIndices_180 = {2, 3, 0, 1};
    protected static final int[] __rotationIndices_270 = {3, 0, 1, 2};

    private static final int __maxFps = 25;
    // ============================================================
    // Fields
    // ============================================================

    private int _surfaceWidth;
    private int _surfaceHeight;
    private GlSimpleProgram _programSimple;
    private YuvProgram _programYuv;
    private GlPreviewCanvas _glPreviewCanvas = null;
    private ScaleMethod _scaleMethod = ScaleMethod.getDefault();
    /**
     * Other threads fill this buffer through enqueueFrame, and fillVideoSlots empties it on the GL
     * thread once per draw.
     */
    private final RingBuffer<FrameData> _frameProvider = new RingBuffer<FrameData>(5);
    private boolean _isActive = false;
    private Rotation _currentSurfaceRotation = Rotation.None;
    /**
     * Stays null until onSurfaceCreated, so any method that touches it fails if called before the
     * surface exists.
     */
    private VideoSlotManager _slotManager = null;
    /**
     * Group call stream count seen at the previous draw, compared in prepareOnDrawFrame to notice
     * streams joining or leaving.
     */
    private int _lastVideoStreamCount = 0;
    private long _lastRenderedFrameTime = 0;
    /**
     * Holds the listener weakly so the renderer does not keep it alive; onSurfaceCreated passes it
     * to each new preview canvas.
     */
    private WeakReference<GlObject.IAnimationListener> _previewAnimationListner = new WeakReference<GlObject.IAnimationListener>(null);
    private boolean _enablePreviewStartAnimation = false;
    /**
     * Becomes true after the first draw gets past the early checks, and from then on a draw
     * proceeds even when no frame is available.
     */
    private boolean _isStarted = false;
    private final boolean _isStopRequested = false;
    /**
     * True while onDrawFrame runs, so stop() can wait for the current draw to finish.
     */
    private final SimpleLock _drawLock = new SimpleLock();
    /**
     * True while stop() runs, so a draw that has just finished blocks in its finally block until
     * stop() has deactivated the renderer.
     */
    private final SimpleLock _stopLock = new SimpleLock();
    private final Context _appContext;


    // ============================================================
    // Constructor
    // ============================================================
    public GlRenderer(Context context) {
        Ln.d("fc_video", "- - - - GlRenderer.init()");
        _appContext = context;
        // A stored Original value is replaced by FillRatio here, so the renderer never starts in
        // Original, though toggling can still select it later.
        int scaleMethodValue = GlobalPrefs.instance().getInt("key_viewvideo_scale_method", ScaleMethod.getDefault().value());
        if (scaleMethodValue == ScaleMethod.Original.value())
            scaleMethodValue = ScaleMethod.FillRatio.value();
        _scaleMethod = ScaleMethod.create( scaleMethodValue);
    }


    // ============================================================
    // Methods for/from SuperClass/Interfaces
    // ============================================================

    @Override
    protected void finalize() throws Throwable {
        Ln.d("fc_video", "- - - - GlRenderer.finalize()");
        super.finalize();
    }

    /**
     * The new canvas gets the current scale method and the YUV program; before onSurfaceCreated
     * that program is still null.
     */
    @Override
    public GlVideoCanvas createGLVideoCanvas() {
        GlVideoCanvas canvas = new GlVideoCanvas();
        canvas.setScaleMethod(_scaleMethod);
        canvas.setProgram(_programYuv);
        return canvas;
    }

    @Override
    public Context getContext() {
        return _appContext;
    }

    @Override
    public int getSurfaceWidth() {
        return _surfaceWidth;
    }

    @Override
    public int getSurfaceHeight() {
        return _surfaceHeight;
    }

    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config) {
        // Marks the renderer active again after a stop(), since the surface and the GL objects are
        // rebuilt here.
        _isActive = true;
        Ln.d("fc_video", "Loading shaders");
        _slotManager = new VideoSlotManager(7, false);
        _glPreviewCanvas = new GlPreviewCanvas();
        // The listener and animation flag are applied here, so setters called before the surface
        // existed still take effect.
        _glPreviewCanvas.setAnimationListener(_previewAnimationListner.get());
        _glPreviewCanvas.enableAnimation(_enablePreviewStartAnimation);
        _programYuv = new YuvProgram(_appContext, "yuv2rgb.vsh", "yuv2rgb.fsh");
        _programSimple = new GlSimpleProgram(_appContext, "simple.vsh", "simple.fsh");
        _glPreviewCanvas.setProgram(_programYuv);
        _slotManager.setBackgroundProgram(_programSimple);


        Ln.d("fc_video", "Loading shaders - done.");
        _programYuv.enableVertexAttribArrays();
        _programSimple.enableVertexAttribArrays();
        // Red and green are zero and blue comes from 0x33, so empty areas clear to a dark blue.
        GLES20.glClearColor(0.0f, 0.0f, GlExtra.colorToFloat(0x33), 1.0f);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending, so a translucent drawing lets what is already in the frame show
        // through.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        Ln.d("fc_video", "GlRenderer::onSurfaceCreated - done.");
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        Ln.d("fc_video", "GlRenderer::onSurfaceChanged - %dx%d", width, height);
        _surfaceWidth = width;
        _surfaceHeight = height;
        // A square surface counts as portrait because the test is strictly width greater than
        // height.
        _slotManager.setLandscape(width > height);
        Ln.d("fc_video", "GlRenderer::onSurfaceChanged - done.");
    }

    /**
     * Stores the rotation and logs it only when it differs from the stored value; the draw code
     * here does not read it.
     */
    public void onSurfaceRotation(Rotation r) {
        if (r != _currentSurfaceRotation) {
            Ln.d("fc_video", "Recognized rotation: %s", r);
            _currentSurfaceRotation = r;
        }
    }

    private IVideoSlave getVideoSlave() {
        return VideoCallManager.instance().getVideoSlave();
    }

    /**
     * Returns true when the total slot count changed. Slots for streams the call no longer has are
     * dropped first, then existing frames are cleared and the preview slot is refreshed before new
     * frames are assigned.
     */
    private boolean fillVideoSlots() {
        int sizeBefore = _slotManager.size();
        if (getVideoSlave() != null)
            _slotManager.removeInactiveSlots(getVideoSlave());
        _slotManager.clearFrames(true);
        putPreviewToVideoSlot();


        // The map keeps only the last frame dequeued for each stream id and releases the native
        // buffer of any frame it replaces. With A1, B1, A2 queued, it ends with A2 and B1, and
        // A1's buffer is released. The tree orders slots by ascending id.
        Map<Long, FrameData> frames = new TreeMap<Long, FrameData>();
        while (_frameProvider.size() > 0) {
            FrameData frame = _frameProvider.dequeue();
            if (frame != null) {
                FrameData existing = frames.get(frame.ssrc);
                if (existing != null && existing.nativeContext != null)
                    existing.nativeContext.releaseByteBuffer(existing.data);

                frames.put(frame.ssrc, frame);
            }
        }

        for (FrameData frame : frames.values()) {
            if (frame != null) {
                // The renderer passes itself as the canvas factory, and each canvas is scaled to
                // the current surface size.
                VideoSlotData slot =_slotManager.setFrame(frame, true, this, true);
                if (slot == null || slot.getData() == null || slot.getData().getCanvas() == null)
                    continue;
                slot.getData().getCanvas().scale(frame, _surfaceWidth, _surfaceHeight);
            }
        }

        return _slotManager.size() != sizeBefore;
    }


    /**
     * Only in group calls, the local camera gets a slot like a remote stream. With no captured
     * frame, a placeholder with no buffer or info but the own id keeps the slot in place.
     */
    private void putPreviewToVideoSlot() {
        if (getVideoSlave().isGroupCall()) {
            FrameData previewData = getPreviewFrameData();
            if (previewData == null) {
                previewData = new FrameData((ByteBuffer)null, (FrameInfo)null, 0);
                previewData.ssrc = getVideoSlave() != null ? getVideoSlave().getOwnSscr() : Long.MIN_VALUE;
            }
            VideoSlotData previewSlot = _slotManager.setFrame(previewData, true, this, false);
            if (previewSlot != null && previewSlot.getData() != null && previewSlot.getData().getCanvas() != null)
                previewSlot.getData().getCanvas().scale(previewData, _surfaceWidth, _surfaceHeight);
        }
    }

    /**
     * Asks for new slot regions when the used slot count or the number of group call entries
     * changed since the last draw. Going from two to three streams triggers one update.
     */
    private boolean prepareOnDrawFrame() {
        int usedSlotsBefore = _slotManager.getUsedSlotCount();
        boolean overallSlotSizeChanged = dispatchFramesToSlots();

        int usedSlotsAfter = _slotManager.getUsedSlotCount();
        int size = getVideoSlave().getGroupCallInfos() != null ? getVideoSlave().getGroupCallInfos().size() : 0;
        if (usedSlotsBefore != usedSlotsAfter || size != _lastVideoStreamCount)
            requestSlotRegionsUpdate();

        _lastVideoStreamCount = size;

        return overallSlotSizeChanged;
    }


    @Override
    public void onDrawFrame(GL10 glUnused) {
        try {
            _drawLock.setValue(true);
            //TODO: Check if needed???
            final long time = System.currentTimeMillis();
            // Skips the draw only when the clock shows no time passed since the last draw, because
            // the difference is a whole number of milliseconds.
            if (time - _lastRenderedFrameTime < 0.025f)
                return;
            _lastRenderedFrameTime = time;

            // Slave state and slot contents are read while holding the call manager's lock, which
            // other code using that lock also takes.
            synchronized (VideoCallManager.instance().getLock()) {
                if (_frameProvider == null || getVideoSlave() == null || getVideoSlave().getVideoMaster() == null) {
                    Ln.e("fc_video", "onDrawFrame() - slave(%s) || slave.master(%s) || frameProvider(%s) is null!",
                            getVideoSlave(), getVideoSlave() == null ? "null" : getVideoSlave().getVideoMaster(), _frameProvider);
                    return;
                }

                // Before the first draw, nothing is drawn while there is no queued frame, no
                // captured preview and no group call.
                if (_frameProvider.isEmpty() && getVideoSlave().getLastCapturedFrame() == null && !getVideoSlave().isGroupCall() && !_isStarted) {
                    Ln.e("fc_video", "onDrawFrame() - no frame available");
                    return;
                }

                if (!_isActive) {
                    Ln.e("fc_video", "onDrawFrame() - _isActive: %b", _isActive);
                    return;

                }
                boolean overallSlotSizeChanged = prepareOnDrawFrame();

                // Checked again because stop() can clear the flag from another thread while the
                // slots were being prepared.
                if (!_isActive) {
                    Ln.e("fc_video", "onDrawFrame() - ignore; _isActive: %b", _isActive);
                    return;
                }


                _isStarted = true;
                GLES20.glViewport(0, 0, _surfaceWidth, _surfaceHeight);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);


                // Slots are drawn first so that the one-to-one preview, drawn after them with
                // blending, appears on top.
                drawVideoSlots(overallSlotSizeChanged);


                try {
                    if (!getVideoSlave().isGroupCall()) {
                        _programYuv.use();
                        updatePreviewFrame();
                        _glPreviewCanvas.draw();
                        if (getVideoSlave() == null) {
                            Ln.e("fc_video", "onDrawFrame() - videoSlave is null!");
                            return;
                        }
                    }

                    // The captured frame is released in both call modes, after the preview or its
                    // group slot has used it.
                    getVideoSlave().releaseLastCapturedFrame();

                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Texture data is recycled only after everything for this frame has been drawn.
                recycleVideoTextureData();
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }  finally {
            _drawLock.setValue(false);
            _stopLock.waitUntilFalse(0);
        }
    }

    /**
     * Slots that disallow auto release keep their texture data.
     */
    private void recycleVideoTextureData() {
        for (int i = 0; i < _slotManager.size(); i++) {
            VideoSlotData cur = _slotManager.get(i);
            if (cur == null || cur.getData() == null || cur.getData().getCanvas() == null || !cur.allowAutoRelease())
                continue;
            cur.getData().getCanvas().recycleTextureData();
        }
    }

    /**
     * Uses the surface size from the most recent onSurfaceChanged.
     */
    public void requestSlotRegionsUpdate() {
        _slotManager.requestSlotRegionsUpdate(getVideoSlave(), _surfaceWidth, _surfaceHeight);
    }

    /**
     * Backgrounds are drawn only in group calls. After a change in slot count, a slot with no
     * frame is skipped, so stale content is not drawn into a changed layout.
     */
    private void drawVideoSlots(boolean slotSizeChanged) {
        for (int i = 0; i < _slotManager.size(); i++) {
            VideoSlotData cur = _slotManager.get(i);
            if (cur == null) {
                Ln.d("fc_video", "drawVideoSlots() - slot is null");
                continue;
            }

            //Draw background
            if (getVideoSlave().isGroupCall())
                cur.getBackground().draw();

            if (cur.getData() != null && (slotSizeChanged == false || cur.getData().getFrame() != null)) {
                _programYuv.use();
                drawVideoFrame(cur);
            }
        }
    }


    public void invalidateVideoSlots() {
        Ln.d("fc_video", "invalidateVideoSlots() - %d", _slotManager.size());
        for (int i = 0; i < _slotManager.size(); i++) {
            VideoSlotData cur = _slotManager.get(i);
            if (cur == null) {
                Ln.d("fc_video", "invalidateVideoSlots() - slot is null");
                continue;
            }

            if (cur.getData() == null)
                continue;

            GlVideoCanvas canvas = cur.getData().getCanvas();
            if (canvas != null) {
                canvas.invalidate();
            }
        }

    }

    /**
     * If filling throws, the exception is printed, layout is skipped and false is returned.
     */
    private boolean dispatchFramesToSlots() {
        boolean slotSizeChanged = false;
        try {
            slotSizeChanged = fillVideoSlots();
            _slotManager.layoutSlots(_appContext, _surfaceWidth, _surfaceHeight, getVideoSlave().isGroupCall());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return slotSizeChanged;
    }


    /**
     * When the frame has data, the canvas is updated first and nothing is drawn if that fails.
     * Without data, the canvas draws with null texture data and keeps its rotation.
     */
    private void drawVideoFrame(VideoSlotData slotData) {
        GlVideoCanvas videoCanvas = slotData.getData().getCanvas();
        final FrameData f = slotData.getData().getFrame();

        if (videoCanvas != null) {
            boolean isFrameValid = f != null && f.data != null;

            if (isFrameValid) {
                boolean success = videoCanvas.update(f);
                if (!success) {
                    Ln.d("fc_video", "drawVideoFrame() - video canvas update failed");
                    return;
                }
            }

            videoCanvas.setTextureData(isFrameValid ? new YuvTextureData(f) : null);

            if (isFrameValid) {
                Rotation r = Rotation.create(f.orientation);
                videoCanvas.rotate(r);
            }
            videoCanvas.draw();
        }
    }

    /**
     * Wraps the last captured camera frame as YV12 with the camera-to-device rotation. The size is
     * width×height×1.5, so 640×480 gives 460800 bytes: a full luma plane plus two quarter-size
     * chroma planes. Returns null when nothing was captured.
     */
    public FrameData getPreviewFrameData() {
        final RawFrame rawFrame = getVideoSlave() != null ? getVideoSlave().getLastCapturedFrame() : null;
        FrameData frameData = null;
        if (rawFrame != null) {
            int camToDeviceRotation = GlobalCam.instance().getCamToDeviceRotation();
            int width = rawFrame.width;
            int height = rawFrame.height;

            FrameInfo fi = new FrameInfo(0, width, height, ColorModel.YV12, (int)(width * height * 1.5), 0, 0);
            frameData = new FrameData(rawFrame.data, fi, camToDeviceRotation);
            frameData.ssrc = getVideoSlave().getOwnSscr();
        }

        return frameData;
    }


    /**
     * The frame may be null and is passed to the canvas as is, together with the surface size and
     * the current camera rotation.
     */
    private RawFrame updatePreviewFrame() {
        final RawFrame frame = (getVideoSlave() != null) ? getVideoSlave().getLastCapturedFrame() : null;
        _glPreviewCanvas.updateFrame(frame, _surfaceWidth, _surfaceHeight);
        int camToDeviceRotation = GlobalCam.instance().getCamToDeviceRotation();
        _glPreviewCanvas.updateOrientation(camToDeviceRotation);

        return frame;
    }

    /**
     * Moves to the next scale method, applies it to all slots and saves it.
     */
    public ScaleMethod toggleFillScreen() {
        setScaleMethod(_scaleMethod.next());
        return _scaleMethod;
    }


    public ScaleMethod getScaleMethod() {
        return _scaleMethod;
    }

    /**
     * Saves the value under the same key the constructor reads.
     */
    public void setScaleMethod(ScaleMethod value) {
        _scaleMethod = value;
        _slotManager.setScaleMethod(value);
        GlobalPrefs.instance().putInt("key_viewvideo_scale_method", _scaleMethod.value());
    }

    public void enqueueFrame(FrameData frame) {
        _frameProvider.enqueue(frame);
    }


    public boolean isActive() {
        return _isActive;
    }

    /**
     * The order matters. Setting the stop lock first keeps a finishing draw from starting another
     * frame. Clearing the active flag makes later draws return early. The draw lock wait lets a
     * running draw finish before the stop lock is released.
     */
    public void stop() {
        Ln.d("fc_video", "GlRenderer::stop()");
        try {
            _stopLock.setValue(true);
            _isActive = false;
            _drawLock.waitUntilFalse(0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally{
            _stopLock.setValue(false);
            try {
                // After a 200 ms pause the slots are cleared, while draws keep returning early
                // because the renderer is inactive.
                Thread.sleep(200);
                _slotManager.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until onSurfaceCreated.
     */
    public GlObject getGlPreviewCanvas() {
        return _glPreviewCanvas;
    }


    public void startPreviewAnimation() {
        if (_glPreviewCanvas != null)
            _glPreviewCanvas.startAnimation();
    }


    /**
     * Also stored, so a preview canvas created later receives the same setting.
     */
    public void enableStartAnimation(boolean value) {
        _enablePreviewStartAnimation = value;
        if (_glPreviewCanvas != null)
            _glPreviewCanvas.enableAnimation(value);
    }


    /**
     * Replaces the stored weak reference and applies the listener at once when a preview canvas
     * already exists.
     */
    public void setPreviewAnimationListner(GlObject.IAnimationListener listener) {
        _previewAnimationListner = new WeakReference<GlObject.IAnimationListener>(listener);
        if (_glPreviewCanvas != null)
            _glPreviewCanvas.setAnimationListener(listener);
    }




}
