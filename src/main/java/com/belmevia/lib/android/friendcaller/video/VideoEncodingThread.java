/*
 * Encodes raw camera frames on a worker thread. processFrame queues a RawFrame (up to five), and
 * run() loops process(). process() resizes the output buffer on a dimension change and encodes at
 * the set or a derived bitrate. It keeps a copy of one frame for getLastFrame, wraps the output as
 * a VP8Frame on the output queue and updates statistics. After each frame, run returns the raw
 * array to the camera as a callback buffer if a camera is set and advances the picture id; a null
 * from process, which happens when the blocking take fails, ends the thread.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.hardware.Camera;
import android.os.Process;

import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.util.call.CallStatistics;
import com.belmevia.lib.android.friendcaller.util.extra.BitrateExtra;
import com.belmevia.lib.android.friendcaller.util.extra.CamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MemoryExtra;
import com.belmevia.lib.android.nativevideo.core.FrameType;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VideoFrame;

import java.util.concurrent.ArrayBlockingQueue;

public class VideoEncodingThread extends Thread {
	/**
	 * Passed to every VP8Frame as its maximum packet size.
	 */
	private static final int __maxPacketSize = 1380;
	private volatile boolean _isActive = false;
	private final ArrayBlockingQueue<VideoFrame> _processedFrames = new ArrayBlockingQueue<VideoFrame>(5);
	private final ArrayBlockingQueue<RawFrame> _processingQueue = new ArrayBlockingQueue<RawFrame>(5);
	private byte [] _encodedData;
	private int _width;
	private int _height;
	/**
	 * Set by reset to width * height / 2, for example 153600 for 640 x 480.
	 */
	private int _uvPaneSize = 0;
	private Camera _cam = null;
	private int _pictureId = 0;	
	private long _statFrameCount = 0;
	private long _statMeasureStart = 0;
	private final NativeVideoContext _videoContext;
	/**
	 * Stamped into each encoded frame that is created after it is set.
	 */
	public int _rotation = 0;
	private RawFrame _lastFrame = null;
	/**
	 * When true, the next successfully encoded frame is copied into _lastFrame; releaseLastFrame
	 * sets it again.
	 */
	private boolean _isLastFrameDirty = true;
	CallStatistics.Data _statData;
	private long _statEncdoedCount = 0;
	private long _statTotalEncodedBytes = 0;
	private long _statEncodingDuration = 0;
	private final Resolution _statLastResolution = new Resolution();
	/**
	 * Advanced modulo 4 on each dimension change and sent in every frame. Because the size starts
	 * at 0x0, the constructor's reset sets it to 1; later changes go to 2, 3, 0 and so on.
	 */
	private int _resolutionIndex = 0;
	/**
	 * A value of -1 or 0 means the bitrate is derived from the frame size by BitrateExtra.
	 */
	int _bitrate = -1;
	
	
	public VideoEncodingThread(NativeVideoContext videoContext, int width, int height, int initialBitrate, CallStatistics.Data statData) {
		Ln.d("fc_video", "Encoding dimension: %dx%d", width, height);
		_videoContext = videoContext;
		reset(width, height);
		_statData = statData;
		_bitrate = initialBitrate;
	}
	
	/**
	 * Allocates 1.5 bytes per pixel only when the dimensions change, for example 460800 for 640 x
	 * 480; free memory is requested first through MemoryExtra.
	 */
	private void reset(int width, int height) {
		if (_width != width || _height != height) {
			Ln.d("fc_video", "VideoEncodingThread::reset() - %dx%d", width, height);
			_uvPaneSize = width * height / 2;
			int newMaxEncodingSize = (int) (width * height * 1.5);
			MemoryExtra.ensureFreeSpace(newMaxEncodingSize);
			
			_encodedData = new byte[newMaxEncodingSize];
			_width = width;
			_height = height;
			++_resolutionIndex;
			_resolutionIndex %= 4;
		}
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName("VideoEncodingThread");
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
		
		_isActive = true;
		try {
			_statMeasureStart = System.currentTimeMillis();
			while (_isActive) {
				final RawFrame nextFrame = process();
				if (nextFrame == null) {
					Ln.d("fc_video", "* * * VideoEncodingThread - received null-frame -> exit");
					return;
				}
				
				// Hands the raw array back to the camera, so it must not be used after this.
				if (_cam != null)
					CamExtra.addCallbackBuffer(_cam, nextFrame.data);
				
				// Advances even when encoding failed, so picture ids can skip.
				++_pictureId;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Ln.d("fc_video", "VideoEncodingThread - terminated");
		}
	}
	
	private RawFrame process() throws InterruptedException {
		RawFrame nextOrigFrame = null;
		try {
			nextOrigFrame = _processingQueue.take();
			RawFrame nextFrame = nextOrigFrame;

			reset(nextFrame.width, nextFrame.height);

			long start = System.currentTimeMillis();
			final int bitrate = _bitrate > 0 ? _bitrate : BitrateExtra.getBitrate(nextFrame.width, nextFrame.height);
			final int encodedSize = _videoContext.encode(nextFrame.data, _encodedData, nextFrame.width, nextFrame.height, bitrate, true);
			// A negative result skips the timing, the last-frame copy and the statistics.
			if ( encodedSize < 0 )
				return nextFrame;
			long duration = System.currentTimeMillis() - start;
			// Moving average with weight 0.1 for the new sample, for example 20 ms before and 30
			// ms now gives 21 ms; the stored value is truncated to a long.
			float encodingDuration = (float) (0.9 * _statEncodingDuration + 0.1 * duration);
			_statEncodingDuration = Math.round(encodingDuration);
			_statEncodingDuration = (long) encodingDuration;
			
			updateLastFrame(nextFrame);

			// _statFrameCount is restarted by getFps, so this log cadence counts from the last fps
			// reading.
			if ((_statFrameCount % 30) == 0) {
				Ln.d("fc_video", "Encoding: Duration/AvgDuration - QueueLength: %d/%d - %d/%d", duration, _statEncodingDuration, _processingQueue.size(), _processedFrames.size());
			}

			if (encodedSize <= 0) {
				Ln.d("fc_video", "* * * *encoding Error: %d", encodedSize);
				return nextFrame;
			}

			final FrameType frameType = _videoContext.getLastEncodedFrameType();
			boolean isKeyFrame = frameType == FrameType.KeyFrame;
			VideoFrame frame = new VP8Frame(_pictureId, _encodedData, encodedSize, isKeyFrame, __maxPacketSize, _rotation, _resolutionIndex);
			// Blocks while five encoded frames are waiting unconsumed.
			_processedFrames.put(frame);

			
			handleStatistics(encodedSize, nextFrame);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		return nextOrigFrame;
	}
	
	/**
	 * Copies into a reused array that is grown only when it is too small, so the array may be
	 * longer than the frame.
	 */
	private synchronized void updateLastFrame(RawFrame nextFrame) {
		if (_isLastFrameDirty) {
			_isLastFrameDirty = false;
			if (_lastFrame == null)
				_lastFrame = new RawFrame();
			if (_lastFrame.data == null || _lastFrame.data.length < nextFrame.data.length)
				_lastFrame.data = new byte[nextFrame.data.length];
			
			System.arraycopy(nextFrame.data, 0, _lastFrame.data, 0, nextFrame.data.length);
			_lastFrame.width = nextFrame.width;
			_lastFrame.height = nextFrame.height;
		}
	}
	
	/**
	 * Frames counted since the last call, divided by the elapsed seconds; for example 60 frames
	 * over 2.0 s gives 30. Each call starts a new window.
	 */
	public synchronized float getFps() {
		float timeDiff = ((float) (System.currentTimeMillis() - _statMeasureStart)) / 1000;
		float fps =  _statFrameCount / timeDiff;
		
		_statFrameCount = 0;
		_statMeasureStart = System.currentTimeMillis();
		
		return fps;
	}
	
	/**
	 * Tracks bytes and frame counts per resolution; a change of dimensions restarts the count at
	 * 1.
	 */
	private void handleStatistics(int encodedBytes, RawFrame frame) {
		_statData.resolutionOut.width = frame.width;
		_statData.resolutionOut.height = frame.height;
		_statTotalEncodedBytes += encodedBytes;
		if (frame.width == _statLastResolution.width && 
				frame.height == _statLastResolution.height) {
			++_statEncdoedCount;
			
			if (_statFrameCount % 30 == 0) {
				final long averageBytes = _statTotalEncodedBytes / _statEncdoedCount;
			}
		} else {
			_statEncdoedCount = 1;
			_statTotalEncodedBytes = 0;
		}
		
		_statLastResolution.width = frame.width;
		_statLastResolution.height = frame.height;
		
		// Locked because getFps resets this counter from another thread.
		synchronized (this) {
			++_statFrameCount;
		}
		
	}
	
	
	
	public VideoFrame takeProcessedFrame() {
		VideoFrame frame = null;
		try {
			frame = _processedFrames.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return frame;
	}
	
	public VideoFrame peekProcessedFrame() {
		return _processedFrames.peek();
	}
	
	public int getAvailableFrameCount() {
		return _processedFrames.size();
	}
	
	/**
	 * Returns false without queueing when five frames are already waiting.
	 */
	public boolean processFrame(byte [] data, int width, int height) {
		boolean added = false;
		try {
			if (_processingQueue.remainingCapacity() > 0) {
				RawFrame frame = new RawFrame(data, width, height);
				_processingQueue.put(frame);
				added = true;
			}
		} catch (InterruptedException e) {
			added = false;
			e.printStackTrace();
		}
		
		return added;
		
	}
	
	/**
	 * Returns the shared object, whose array is overwritten by the next copy after
	 * releaseLastFrame.
	 */
	public RawFrame getLastFrame() {
		return _lastFrame;
	}

	public void releaseLastFrame() {
		_isLastFrameDirty = true;
	}
	
	public void setActive(boolean value) {
		_isActive = value;
	}
	
	public void setCamera(Camera cam) {
		_cam = cam;
	}

	public void setRotation(int degree) {
		this._rotation = degree;
	}
	
	public float getEncodingTime() {
		return this._statEncodingDuration;
	}
	
	/**
	 * Other mask bits are ignored; the new bitrate takes effect from the next frame that process()
	 * encodes.
	 */
	public void updateQuality(VideoQuality videoQuality, int changeMask) {
		// Bit 4 of the mask signals a bitrate change
		if ((changeMask & 4) != 0) {
			Ln.d("fc_vstat", "--- Update Quality: %d", videoQuality.getBitrate());
			_bitrate = videoQuality.getBitrate();
		}
	}


	
}
