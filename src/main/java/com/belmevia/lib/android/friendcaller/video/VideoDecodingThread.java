/*
 * Decodes queued encoded frames on a worker thread into direct buffers taken from
 * VideoDecodingBufferDepot. Callers add VideoDecodingData with processFrame, and run() loops
 * process(), which takes one item, copies and releases the encoded frame, and drops it if it is
 * empty or changes resolution without a key frame. It then asks the native context for the frame
 * size, decodes, records the incoming resolution in the statistics and puts a FrameData onto the
 * output queue. Consumers read with takeData, pollData or takeProcessedFrame, and finish() marks
 * the end.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.android.friendcaller.util.IBlockingDataProvider;
import com.belmevia.lib.android.friendcaller.util.call.CallStatistics;
import com.belmevia.lib.android.nativevideo.core.ColorModel;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VideoFrame;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class VideoDecodingThread extends Thread implements
        IBlockingDataProvider<FrameData> {
    private volatile boolean _isActive = false;
    /**
     * Holds at most five decoded frames; process() blocks in put while it is full.
     */
    private final ArrayBlockingQueue<FrameData> _processedFrames = new ArrayBlockingQueue<FrameData>(5);
    private final ArrayBlockingQueue<VideoDecodingData> _processingQueue = new ArrayBlockingQueue<VideoDecodingData>(5);
    /**
     * Grows to the longest frame seen so far and is never shrunk.
     */
    private byte[] _encodedData = new byte[1000];
    private volatile boolean _finished = false;
    /**
     * Reused for every frame, so each FrameData gets its own copy before the next decode
     * overwrites it.
     */
    private final FrameInfo _frameInfo = new FrameInfo();

    private CallStatistics.Data _statData = null;
    private int _frameCount = 0;

    public VideoDecodingThread(CallStatistics.Data statData) {
        _statData = statData;
    }

    @Override
    public void run() {
        Thread.currentThread().setName("VideoDecodingThread");

        // setActive(false) ends the loop only after the current process() returns, and process()
        // may be blocked waiting for the next item.
        _isActive = true;
        try {
            while (_isActive) {
                process();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Ln.d("fc_video", "VideoDecodingThread - terminated");
        }
    }

    /**
     * Any exception in the body is printed and the item is dropped, including an interrupted take
     * or put and a ClassCastException from a frame that is not a VP8Frame. The run loop then goes
     * on.
     */
    private synchronized void process() throws InterruptedException {

        try {
            final VideoDecodingData nextData = _processingQueue.take();
            if (nextData == null || !nextData.isValid()) {
                return;
            }

            final VideoStream stream = (VideoStream) nextData.stream;
            final VideoFrame nextFrame = nextData.frame;
            final NativeVideoContext videoContext = nextData.stream
                    .getVideoContext();

            if (_encodedData.length < nextFrame.getFrameLength()) {
                _encodedData = new byte[nextFrame.getFrameLength()];
            }

            // Length, key flag and resolution are read before release, because the frame is
            // released right after its bytes are copied.
            final int frameLength = nextFrame.getFrameLength();
            final boolean isKeyFrame = ((VP8Frame) nextFrame).isKeyFrame();
            final int frameResolutionIndex =
                    ((VP8Frame) nextFrame).getResolutionIndicator();
            nextFrame.copyFrame(_encodedData);
            nextFrame.release();

            // Checked after release, so an empty frame is still freed.
            if (frameLength == 0) {
                Ln.d("fc_native_video",
                     "*************** ************** ************* Incoming frame is length 0 -> ignore");
                return;
            }

            // Handle changed resolution
            if (stream.getResolutionIdx() != frameResolutionIndex) {
                Ln.d("fc_native_video",
                     "*************** ************** ************* Resolution index changed: %d",
                     frameResolutionIndex);
                if (isKeyFrame) {
                    stream.setResolutionIdx(frameResolutionIndex);
                } else {
                    Ln.d("fc_native_video",
                         "*************** ************** ************* Resolution changed without keyframe! -> ignore");
                    return;
                }
            }

            // Log queue sizes every 50 frames
            if ((_frameCount++ % 50) == 0) {
                Ln.e("fc_native", "Decoding Queue: %d / %d",
                     _processingQueue.size(), _processedFrames.size());
            }

            int error = videoContext.peekEncodedFrameInfo(_encodedData,
                                                          frameLength,
                                                          _frameInfo);
            final int decodedLength;
            // Allows 1.5 bytes per pixel, for example 320 x 240 gives 115200; if the peek fails, a
            // 640 x 480 frame is assumed, which gives 460800.
            if (error == 0) {
                decodedLength =
                        (int) (_frameInfo.getWidth() * _frameInfo.getHeight() * 1.5);
            } else {
                decodedLength = 640 * 480 * 3 / 2;
            }

            if (error != 0) {
                Ln.e("fc_video",
                     "* * * Error: peekEncodedFrameInfo() - %d",
                     error);
            }

            ByteBuffer decodedData = null;
            decodedData =
                    VideoDecodingBufferDepot.instance()
                            .getBuffer(decodedLength);

            // The decoder returns the buffer to use, which may differ from the one passed in or be
            // null, so the result replaces decodedData.
            decodedData =
                    videoContext.decodeDirectBuffer(	ColorModel.None.value(),
            																						_encodedData,
                                                        decodedData,
                                                        frameLength,
                                                        _frameInfo);
            if (_frameInfo.getError() != 0 || decodedData == null) {
                Ln.d("fc_native_video",
                     "************ Decoding failed with error: %d -> ignore frame",
                     _frameInfo.getError());
                return;
            }

            _statData.resolutionIn.width = _frameInfo.getWidth();
            _statData.resolutionIn.height = _frameInfo.getHeight();

            int rotation = 0;
            if (nextFrame instanceof VP8Frame)
                rotation = ((VP8Frame) nextFrame).getRotate();

            final FrameData frameData =
                    new FrameData(decodedData, new FrameInfo(_frameInfo),
                            rotation);
            frameData.ssrc = nextData.stream.getSsrc();
            // Blocks while five decoded frames are waiting unconsumed, which stalls decoding.
            _processedFrames.put(frameData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null if interrupted while waiting.
     */
    public FrameData takeProcessedFrame() {
        FrameData data = null;
        try {
            data = _processedFrames.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return data;
    }

    @Override
    public FrameData takeData() {
        // After finish(), this returns null at once, even if decoded frames are still queued.
        if (_finished)
            return null;

        return takeProcessedFrame();
    }

    @Override
    public FrameData pollData(long timeout, TimeUnit unit) {
        if (_finished)
            return null;

        try {
            // Returns null when the timeout passes with no frame.
            return _processedFrames.poll(timeout, unit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void finish() {
        Ln.d("fc_video",
             "VideoDecodingThread::finish() - %d",
             _processedFrames.size());

        _finished = true;

        // A FrameData with a null buffer is queued only when the output is empty; add throws if
        // the queue filled up in the meantime, and that case is caught.
        if (_processedFrames.isEmpty()) {
            try {
                _processedFrames.add(new FrameData((ByteBuffer) null,
                                                       (FrameInfo) null, 0));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public FrameData peekProcessedFrame() {
        return _processedFrames.peek();
    }

    public int getAvailableFrameCount() {
        return _processedFrames.size();
    }

    /**
     * Returns false instead of waiting when the queue already holds five items, so the caller
     * learns that the frame was not queued.
     */
    public boolean processFrame(VideoDecodingData frame) {
        boolean added = false;

        try {
            if (_processingQueue.remainingCapacity() > 0) {
                _processingQueue.put(frame);
                added = true;
            }
        } catch (InterruptedException e) {
            added = false;
            e.printStackTrace();
        }

        return added;

    }

    public void setActive(boolean value) {
        _isActive = value;
    }
}
