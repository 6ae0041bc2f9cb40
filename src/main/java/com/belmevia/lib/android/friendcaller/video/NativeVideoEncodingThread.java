/*
 * Encodes camera frames on its own thread through a NativeRtpContext. processFrame queues up to
 * five frames without waiting, and run takes each one in turn. run encodes and sends the frame
 * with the current rotation and bitrate, updates a running average of encoding time, and hands the
 * buffer back to the camera as a preview callback buffer. updateQuality and setRotation change the
 * settings used for later frames.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.util.extra.BitrateExtra;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VideoFrame;

import java.util.concurrent.ArrayBlockingQueue;

public class NativeVideoEncodingThread extends Thread
{
	private volatile boolean _isActive = false;
	private final ArrayBlockingQueue<RawFrame> _processingQueue = new ArrayBlockingQueue<RawFrame>(5);
	private final ArrayBlockingQueue<VideoFrame> _processedFrames = new ArrayBlockingQueue<VideoFrame>(5);
	private final NativeRtpContext _context;
	private int _rotation = 0;
	private Camera _cam;
	private double _avgEncdoingDuration;
	private int _bitrate;
	
	public NativeVideoEncodingThread(final NativeRtpContext context){
		_context = context;
	}
	
	@Override
	public void run() {
		try 
		{
			_isActive = true;
			while(_isActive)
			{
				RawFrame frame = _processingQueue.take();
				// A bitrate of 0 means none was set through updateQuality, so it is derived from
				// the frame size.
				final int bitrate = _bitrate == 0 ? BitrateExtra.getBitrate(frame.width, frame.height) : _bitrate;  
				_context.encodeAndSendVideoFrame(frame.data, frame.width, frame.height, _rotation, bitrate, true);
				long duration = _context.getLastEncodingTime();
				updateEncodingDuration(duration);
				// Returns the byte array to the camera so it can be filled with a later preview
				// frame.
				GlobalCam.instance().addCallbackBuffer(frame.data);
			}			
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

	}
	
	public double getAvgEncodingDuration(){
		return _avgEncdoingDuration;
	}
	
	/**
	 * Exponential average weighting the new sample by 0.1; for example, an average of 10 and a
	 * duration of 20 give 11.
	 */
	private void updateEncodingDuration(long duration){
		_avgEncdoingDuration = .9 * _avgEncdoingDuration + .1 * duration;
	}
	
	public void updateQuality(final VideoQuality videoQuality, int changeMask){
		// bit 4 of the mask flags a bitrate change
		if(0 != (changeMask & 4))
		{
			Ln.d("fc_vstat", "--- Update Quality: %d", videoQuality.getBitrate());
			_bitrate = videoQuality.getBitrate(); 
		}
	}
	
	public void setRotation(int value){
		_rotation = value;
	}
	public void setCamera(Camera cam){
		_cam = cam;
	}
	//-----------------------------------------------------------------------------------------------------------
	public boolean processFrame(final byte[] data, final int width, final int height) {
		// Never waits. With five frames already queued, the frame is dropped and false is
		// returned.
		boolean result = false;
		try 
		{
			if(_processingQueue.remainingCapacity() != 0)
			{
				final RawFrame frame = new RawFrame(data, width, height); 
				_processingQueue.put(frame);
				result = true;
			}
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}

		return result;
	}

	public int getAvailableFrameCount(){
		return 0;
	}
	
	public VideoFrame takeProcessedFrame(){
		VideoFrame frame = null;
		try 
		{
			frame = _processedFrames.take();
		}
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		return frame;
	}

	
	/**
	 * Clearing it stops run only after the next frame is taken, because take blocks on an empty
	 * queue.
	 */
	public void setActive(final boolean value)
	{
		_isActive = value;
	}
}
