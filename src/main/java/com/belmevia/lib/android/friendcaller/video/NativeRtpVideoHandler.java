/*
 * Connects the Android camera preview and a native RTP context to carry video for a call. Preview
 * frames arrive in onPreviewFrame, are thinned to the target capture frame rate and handed to a
 * native encoding thread. Decoded incoming frames are pulled from the native context by
 * VideoStreamReaderThread into a small queue that consumers read through the frame provider.
 * Native events drive the lifecycle: start and stop of capture, showing one-to-one or group video,
 * disposal, periodic RTP progress that tunes echo cancellation and mic mute, and JSON status
 * reports that feed the video quality manager and call statistics. Quality changes switch camera
 * resolution and frame rate through an observer, and a static field exposes the instance that is
 * currently running.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.AudioManager;

import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.backward.video.__Camera;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.ConnectionType;
import com.belmevia.lib.android.friendcaller.common.GroupCallStreamInfo;
import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.dataprocessing.call.AudioQualityProvider;
import com.belmevia.lib.android.friendcaller.util.IBlockingDataProvider;
import com.belmevia.lib.android.friendcaller.util.call.CallStatistics;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.AudioExtra;
import com.belmevia.lib.android.friendcaller.util.extra.CamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MemoryExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.nativertp.core.INativeRtpEventListener;
import com.belmevia.lib.android.nativertp.core.NativeRtpContext;
import com.belmevia.lib.android.nativertp.core.NativeRtpEventHandler;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VStream;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.lib.video.VideoHandler;
import com.belmevia.lib.video.VideoHandlerDelegate;
import com.belmevia.lib.xml.VStat;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NativeRtpVideoHandler 
implements VideoHandler, 
		   Camera.PreviewCallback, 
		   INativeRtpEventListener,
		   IVideoSlave,
		   NativeRtpContext.IStateListener {
	
	private final NativeRtpContext _rtpContext;
	/**
	 * Copies the static default when the instance is built, so a later call to
	 * setDefaultVideoCallActiviy only affects handlers created afterwards.
	 */
	private final Class<? extends Activity> _videoCallActivity = __defaultVideoCallActivity;
	private RTPSession _rtpSession = null;
	private static Class<? extends Activity> __defaultVideoCallActivity = null;
	

	private final CallStatistics.Data _statData 			= new CallStatistics.Data();
	
	/**
	 * Set by startVideoCapture (only when video is available), showVideoFrame and
	 * showGroupVideoFrame; cleared by stopVideoCapture, clearRunningInstance and dispose.
	 */
	private static NativeRtpVideoHandler __runningInstance = null;
	private VideoStreamReaderThread _videoStreamReaderThread;
	
	/**
	 * Field initializers have already run here, so _videoMaster still wraps null and the quality
	 * manager starts without a master until setVideoMaster supplies one. The camera observer
	 * registered here is removed again in dispose.
	 */
	public NativeRtpVideoHandler(RTPSession rtpSession, NativeRtpContext rtpContext) {
		super();
		_rtpSession = rtpSession;
		_rtpContext = rtpContext;
		_rtpContext.setStateListener(this);
		
		_globalCamObserver = new GlobalCamObserver();
		GlobalCam.instance().addObserver(_globalCamObserver);
		_qualityManager		= new VideoQualityManager(new QualityObserver(), _videoMaster.get(), 10);
		
	}

	/**
	 * Runs on every accepted preview frame with force false, so the manager is set up once, as
	 * soon as the camera reports supported sizes. A camera switch forces it to be set up again.
	 * With no sizes it stays uninitialized and the next frame retries.
	 */
	private void initQualityManager(boolean force) {
		if(force == true || _qualityManager.isInitialized() == false) {
			List<Camera.Size> sizes = GlobalCam.instance().getSupportedSizes();
			if(sizes != null && sizes.isEmpty() == false) {
				int camId = GlobalCam.instance().getDefaultResolutionIdx(_isGroupCall);  
				_qualityManager.initVideoQuality(sizes, camId);
			}
		}
	}
	
	public static NativeRtpVideoHandler getRunningInstance() {
		return __runningInstance;
	}

	public static void clearRunningInstance() {
		__runningInstance = null;
	}

	public static void setDefaultVideoCallActiviy(Class<? extends Activity> activiy) {
		__defaultVideoCallActivity = activiy;
	}

	public static Class<? extends Activity> getDefaultVideoCallActiviy() {
		return __defaultVideoCallActivity;
	}
	
	/**
	 * Volatile because it is written from the reader thread and the native event path and read on
	 * the camera callback thread.
	 */
	private volatile boolean	_isActive		= false;
	/**
	 * Stays true after the first startVideoCapture, so a later inactive state detaches the preview
	 * callback only if capture was ever started.
	 */
	private boolean				_hasStarted		= false;
	private RawFrame 			_lastCapturedFrame;
	
	private AndroidVStat		_localVStat;
	private AndroidVStat		_remoteVStat;
	private int					_targetCaptureFrameRate = 15; 			
	private int					_keyFrameDistance;
	private FrameInfo			_frameInfo;
	private NativeVideoEncodingThread	_videoEncodingThread;
	private boolean				_isLastCapturedFrameDirty;
	/**
	 * Weak, so this handler does not keep the master alive; every use checks get() for null first.
	 */
	private WeakReference<IVideoMaster> 		_videoMaster = new WeakReference<IVideoMaster>(null);
	private VideoQualityManager _qualityManager 	= null;
	private final GlobalCamObserver			_globalCamObserver;
	private boolean 			_isVideoQualityManagerStarted;
	private final Resolution	_receiveRes 		= new Resolution();
	private final Resolution	_sendRes 			= new Resolution();
	private long				_lastFrameTime		= 0;
	/**
	 * Milliseconds of tolerance, kept between 0 and 100, by which handleWaitForFps lets a frame
	 * through early to make up for late frames.
	 */
	private long				_fpsOverhead		= 0;
	private IVideoSlave.State 	_videoSlaveState 	= IVideoSlave.State.PlayAndCapture;
	private boolean 			_isGroupCall;
	private Map<Long, GroupCallStreamInfo> _groupCallInfos;
	/**
	 * Stays -1 until updateOwnSsrc finds the local user's stream in a group call.
	 */
	private long				_ownSsrc			= -1;
	private int					_rotation;
	private long 				_receivedFrameCount;
	private int 				_aecQuality;
	
	
	@Override
	public IVideoMaster getVideoMaster() {
		return _videoMaster.get();
	}
	
	@Override
	public void setFrameProviderChangedListener(IDataChangedListener<IBlockingDataProvider<FrameData>> listener) {
		
	}

	@Override
	public IBlockingDataProvider<FrameData> getFrameProvider() {
		// Null until internalShowVideoFrame has run with video available, and null again after
		// dispose.
		return _videoStreamReaderThread;
	}

	@Override
	public void setVideoMaster(IVideoMaster masterInterface) {
		Ln.d("fc_video", "NativeRtpVideoHandler.setVideoMaster() - %s", masterInterface);
		
		// The quality manager gets the same master so it works with the master this handler uses.
		_videoMaster = new WeakReference<IVideoMaster>(masterInterface);
		_qualityManager.setVideoMaster(masterInterface);
		
	}

	@Override
	public void setRotation(int camRotation) {
		Ln.d("fc_video", "NativeRtpVideoHandler.setRotation() - %d", camRotation);
		_rotation = camRotation;
		// Rotation reaches the encoder only when an encoding thread already exists.
		if(_videoEncodingThread != null) {
			_videoEncodingThread.setRotation(camRotation);
		}
		
		Ln.d("fc_video", "NativeRtpVideoHandler.setRotation() - done");
		
	}

	@Override
	public long getReceivedFrameCount() {
		return _receivedFrameCount;
	}

	@Override
	public void setVideoState(IVideoSlave.State videoState) {
		_videoSlaveState = videoState;
		
	}

	@Override
	public void setTargetCaptureFrameRate(int value) {
		_targetCaptureFrameRate = value;
		
	}

	
	@Override
	public RawFrame getLastCapturedFrame() {
		return _lastCapturedFrame;
	}
	
	@Override
	public boolean isGroupCall() {
		return _isGroupCall;
	}
	
	@Override
	public void releaseLastCapturedFrame() {
		_isLastCapturedFrameDirty = true;
	}
	
	@Override
	public int getLastFrameRotated() {
		return 0;
	}
	
	@Override
	public void activateVideoQualityManager(boolean activate) {
		// Ignored until onLocalVideoStatus has started the manager once peer checking finished.
		if(_qualityManager != null && _isVideoQualityManagerStarted == true) {
			_qualityManager.activate(activate);
		}
	}
	
    @Override
	public Map<Long, GroupCallStreamInfo> getGroupCallInfos() {
		return _groupCallInfos;
	}
	
	@Override
	public long getOwnSscr() {
		return _ownSsrc;
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		try {
			// Stops further preview callbacks for this camera once capture was started and is no
			// longer active.
			if(_isActive == false) {
				if(_hasStarted == true) {
					Ln.x("fc_nativertp", "onPreviewFrame() -- isActive == false -> releasing cam -- this: %s", this);
					__Camera.setPreviewCallbackWithBuffer(cam, null);
				}
			}

			// Every branch below either passes the buffer to the encoder or gives it back to the
			// camera with addCallbackBuffer, so the camera's buffer pool does not run dry.
			if(data == null) {
				Ln.x("fc_nativertp", "onPreviewFrame() -- data is null (Resolution changed?) -> ignore");
			}
			else if(_videoSlaveState.isPlaying() == false) {
				CamExtra.addCallbackBuffer(cam, data);
			}
			else {
				initQualityManager(false);

				// Frames arriving faster than the target rate are dropped here, and their buffer
				// is reused.
				boolean forceWaitForFps = handleWaitForFps();
				
				if(forceWaitForFps == true) {
					CamExtra.addCallbackBuffer(cam, data);
				}
				else {
					if(_videoEncodingThread != null) {
						_videoEncodingThread.setCamera(cam);

						int width	= GlobalCam.instance().getResolution().width; 
						int height	= GlobalCam.instance().getResolution().height;
	
						// The send resolution reported in statistics follows the camera's current
						// resolution.
						_sendRes.width = width;
						_sendRes.height = height;
						
						// A false result means the encoder did not take the frame, so the buffer
						// is returned at once. When the encoder takes it, the buffer is not
						// returned here.
						if(_videoEncodingThread.processFrame(data, width, height) == false) {
							CamExtra.addCallbackBuffer(cam, data);
						}
						else {
							// One RawFrame is reused and pointed at the newest accepted buffer, so
							// it shares that array with the encoder.
							if(_lastCapturedFrame == null) {
								_lastCapturedFrame = new RawFrame(data, width, height);
							}
							_lastCapturedFrame.data		= data;
							_lastCapturedFrame.width 	= width;
							_lastCapturedFrame.height	= height;
						}
					}
					else {
						CamExtra.addCallbackBuffer(cam, data);
					}
				}
						
			}
		} catch (Exception e) {
			// Any failure while handling a frame is printed and swallowed so the camera callback
			// thread keeps running. The buffer goes back to the camera so the preview can reuse it.
			e.printStackTrace();
			CamExtra.addCallbackBuffer(cam, data);
		}		
	}
	
	@Override
	public void onPreStop() {
		Ln.d("fc_nativertp", "NativeRtpVideoHandler.onPreStop()");
		try {
			if(_videoMaster.get() != null) {
				_videoMaster.get().onVideoPreStop();
			}
		}
		catch ( Exception  e) {
			e.printStackTrace();
		}
	}

	

	/**
	 * Returns true when a frame should be skipped. At the default 15 fps, min = 1000 / 15 = 66 ms.
	 * With no overhead, a frame 40 ms after the last one is skipped. A frame after 80 ms is taken
	 * and adds 14 to the overhead, so the next frame is accepted from 52 ms. A frame taken at 60
	 * ms subtracts 6. A rate of 0 is reset to 15 so the division cannot fail.
	 */
	private boolean handleWaitForFps() {
		
		if(_targetCaptureFrameRate == 0) {
			_targetCaptureFrameRate = 15;
		}
		final long min = 1000 / _targetCaptureFrameRate;
		
		boolean waitForFps = false;
		// The first frame is placed exactly one interval after a fake previous frame, so it is
		// always accepted.
		if(_lastFrameTime == 0) {
			_lastFrameTime = System.currentTimeMillis() - min;
		}
		long diff = System.currentTimeMillis() - _lastFrameTime;
		
		// The overhead lowers the threshold, letting frames through early when earlier frames came
		// late.
		if(diff < (min - _fpsOverhead)) {
			waitForFps = true;
		}
		else {
			if(diff < min) {
				// reduce overhead
				_fpsOverhead -= min - diff;
			}
			_lastFrameTime = System.currentTimeMillis();
			if(diff > min) {
				// increase overhead
				_fpsOverhead += diff - min;
			}
			// Clamped so one long stall cannot lower the threshold by more than 100 ms.
			if(_fpsOverhead < 0) {
				_fpsOverhead = 0;
			}
			if(_fpsOverhead > 100) {
				_fpsOverhead = 100;
			}
		}
		
		return waitForFps;
	}

	@Override
	public boolean isInitialized() {
		return _rtpContext != null && (_rtpContext.getState() == NativeRtpContext.State.Initialized);
	}


	@Override
	public boolean isCaptureFrameAvailable() {
		// True when the encoding thread exists and holds at least one frame that
		// getCaptureVideoFrame can take.
		return (_videoEncodingThread != null && _videoEncodingThread.getAvailableFrameCount() > 0);
	}

	@Override
	public boolean isActive() {
		return _isActive;
	}

	/**
	 * Returns the next processed capture frame, or null if there is no encoding thread.
	 */
	@Override
	public VideoFrame getCaptureVideoFrame() {
		VideoFrame processedFrame = null;
		if(_videoEncodingThread == null) {
			Ln.e("fc_video", "* * * Error: getCaptureVideoFrame() - _videoEncodingThread is null!");
		}
		else {
			processedFrame = _videoEncodingThread.takeProcessedFrame();  
		}
		return processedFrame;
	}

	@Override
	public void setDelegate(VideoHandlerDelegate delegate) {
		
	}

	@Override
	public byte[] getDecodedVideoFrame(byte[] decodedFrame, FrameInfo frameInfo, VStream vstream, int qualityReceiveMethod) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public byte[] getDecodedVideoFrame(byte[] buf, int decodedFrameLength) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isLastDecodedFrameKeyframe() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void startVideoCapture() {
		// Both flags are set even when the device has no video; only the running instance depends
		// on VideoManager.isVideoAvailable.
		Ln.d("fc_nativertp", "startVideoCapture()");
		_isActive = true;
		_hasStarted = true;
		
		if(VideoManager.isVideoAvailable() == false) {
			Ln.x("fc_nativertp", "startVideoCapture() there is no video available on this device.");
		}
		else {
			__runningInstance = this;
		}
	}

	@Override
	public void stopVideoCapture() {
		Ln.d("fc_nativertp", "stopVideoCapture()");
		// Clearing _isActive makes the next preview frame detach the camera callback.
		_isActive = false;
		
		__runningInstance = null;
	}

	@Override
	public void showVideoFrame() {
		internalShowVideoFrame(false);
		// The encoding thread is created and started after the video activity and reader thread,
		// whether or not the device has video.
		_videoEncodingThread = new NativeVideoEncodingThread(_rtpContext);
		_videoEncodingThread.start();		
		__runningInstance = this;
	}

	@Override
	public void showGroupVideoFrame() {
		internalShowVideoFrame(true);
		_videoEncodingThread = new NativeVideoEncodingThread(_rtpContext);
		_videoEncodingThread.start();

		__runningInstance = this;
	}

	@Override
	public void hideVideoFrame() {
		
	}

	@Override
	public int getFrameWidth() {
		int width = 0;
    	// Falls back to 0 while the global camera has no resolution; getFrameHeight does the same.
    	Resolution res = GlobalCam.instance().getResolution();
    	if(res != null) {
    		width = res.width; 
    	}
    	return width;
	}

	@Override
	public int getFrameHeight() {
		int height = 0;
    	Resolution res = GlobalCam.instance().getResolution();
    	if(res != null) {
    		height = res.height; 
    	}
    	return height;
	}

	@Override
	public int getFrameRate() {
		return _targetCaptureFrameRate;
	}

	@Override
	public void setFrameRate(int newRate) {
		_targetCaptureFrameRate = newRate;
	}

	@Override
	public int getKeyframeDistance() {
		return _keyFrameDistance;
	}

	@Override
	public void setKeyframeDistance(int distance) {
		_keyFrameDistance = distance;
	}

	@Override
	public FrameInfo getFrameInfo() {
		return _frameInfo;
	}

	@Override
	public NativeVideoContext getVideoContext() {
		return null;
	}

	@Override
	public void hangUp() {
		Ln.x("fc_nativertp", "hangUp()");
		// Ends the whole RTP session, not only the video part.
		_rtpSession.terminateSession();
	}
	
	
	@Override
	public void dispose() {
		Ln.x("fc_nativertp", "NatveVideoHandler.dispose()");
        try
        {
    		// Without video, the observer, the encoding thread that showVideoFrame started, the
    		// depots and the full wake lock are released here before returning. The finally block
    		// still runs, which clears the running instance and removes the event listener.
    		if(VideoManager.isVideoAvailable() == false) {
    			Ln.x("fc_nativertp", "dispose() - there is no video available on this device.");
    			GlobalCam.instance().deleteObserver(_globalCamObserver);
    			if(_videoEncodingThread != null) {
    				_videoEncodingThread.setActive(false);
    				_videoEncodingThread.interrupt();
    				_videoEncodingThread = null;
    			}
    			MemoryExtra.clearDepots();
    			WakeLockExtra.instance().releaseFull();
    			return;
    		}
    		else {
    			// With video, the order is: remove the camera observer, stop the encoder and
    			// reader threads, clear the running instance, then tell the master that video
    			// stopped.
    			GlobalCam.instance().deleteObserver(_globalCamObserver);
    			_isActive = false;
    			if(_videoEncodingThread != null) {
    				_videoEncodingThread.setActive(false);
    				_videoEncodingThread.interrupt();
    				_videoEncodingThread = null;
    			}
    			if(_videoStreamReaderThread != null) {
    				// Interrupting makes the reader loop's isInterrupted check end it, unless it
    				// is blocked inside the native read.
    				_videoStreamReaderThread.interrupt();
    				_videoStreamReaderThread = null;
    			}
    			
    			__runningInstance = null;
    			
    			if(_videoMaster.get() != null) {
    				Ln.x("fc_nativertp", "dispose() - Calling master.onVideoStopped");
    				_videoMaster.get().onVideoStopped();
    			}
    				
    		}
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }        
        finally
        {
			// Runs on every path, including the early return and after an exception, so this
			// handler always stops receiving native events.
			_isActive = false;
			__runningInstance = null;
			NativeRtpEventHandler.instance().removeListener(this);
        }
        
		// Reached after the try block finishes or throws, but not after the early return, which
		// already did the same cleanup.
		MemoryExtra.clearDepots();
        WakeLockExtra.instance().releaseFull();

	}

	@Override
	public void handleRTPEvent(RTPPacket rtpPacket) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public void handleVideoStatusEvent(RTPPacket rtpPacket) {
		throw new UnsupportedOperationException();
		
	}

	@Override
	public VStat getVideoStatus() {
		return null;
	}

	private void updateStatistics() {
		
		try {
			
			
			// Statistics are only pushed once at least one side has sent a status report.
			if(_localVStat != null || _remoteVStat != null) {
				// Outgoing runs before encodingTime is set below, because updateOutgoingStatistics
				// resets encodingTime to 0.
				updateIncomingStatistics();
				updateOutgoingStatistics();
							
							
				_statData.connectionType = _rtpContext.isPeerFound() ? ConnectionType.Peer : ConnectionType.Relay;
				_statData.encodingTime = (float)( _videoEncodingThread != null ? _videoEncodingThread.getAvgEncodingDuration() : 0f);
				// Truncates to whole milliseconds, for example 12.7 becomes 12.0.
				_statData.encodingTime = (float)((int)_statData.encodingTime);
				
				Ln.d("fc_video", "updateStatistics() - update()...");
				CallStatistics.instance().update(_statData, true);
			 	Ln.d("fc_video", "updateStatistics() - update()... - done.");
			 	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void updateOutgoingStatistics() {
		// Outgoing fields are reset first, so they read 0 until a local status has arrived.
		_statData.fpsOut = 0;
		_statData.encodingTime = 0;
		_statData.dataRateOut = 0;

		if(_localVStat != null) {
			_statData.resolutionOut = _sendRes;
			_statData.fpsOut = _localVStat.getFPSSent();
			_statData.dataRateOut = _localVStat.getVDRSent();
		}
	}

	private void updateIncomingStatistics() {
		// Incoming fields are reset first, so they read 0 while no remote status exists.
		_statData.fpsIn = 0;
		_statData.dataRateIn = 0;
		_statData.lostPackets = 0;

		if(_remoteVStat != null) {
			_statData.resolutionIn = _receiveRes;
			_statData.fpsIn = _remoteVStat.getFPSRecv();
			_statData.dataRateIn = _remoteVStat.getVDRRecv();
			_statData.lostPackets = _remoteVStat.getVPLost();
		}
	}


	private void onLocalVideoStatus(String vstatJson) {

		try {
			_localVStat = new AndroidVStat(vstatJson);
			_qualityManager.handleLocalStatus(_localVStat);
			// The quality manager is switched on once, at the first local status after peer
			// checking has finished, and stays started from then on.
			if(_rtpContext.isPeerCheckingFinished() == true && _isVideoQualityManagerStarted == false) {
				_qualityManager.setActive(true);
				_isVideoQualityManagerStarted = true;
			}
			updateStatistics();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
    
    private void onRemoteVideoStatus(String vstatJson) {
    	try {
    		if(VideoManager.isVideoAvailable()) {
       			_remoteVStat = new AndroidVStat(vstatJson);
       			// Only one-to-one calls adapt quality to the remote report. Group calls instead
       			// take their per-stream map from it in handleGroupStatus.
       			if(_isGroupCall == false) {
       				_qualityManager.handleRemoteStatus(_remoteVStat);
       			}
       			handleGroupStatus(_remoteVStat);
       		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

	private boolean handleGroupStatus(AndroidVStat vstat) {
		boolean handled = false;
		
		// Replaces the stream map with each new report; the result is true only for group calls
		// with a report.
		if(vstat != null && _isGroupCall == true) {
			_groupCallInfos = vstat.getGroupCallInfo();
			
			if(_groupCallInfos != null) {
				updateOwnSsrc();
			}
			
			handled = true;
		}
		
		return handled;
	}

	private void updateOwnSsrc() {
		// Resolved once: after a match _ownSsrc is no longer negative, so later reports do not
		// search again. It stays -1 when no stream's userid equals the profile id.
		if(_groupCallInfos != null && _ownSsrc < 0) {
			if(Providers.getProfileProvider() != null && Providers.getProfileProvider().getData() != null) {
				String userid = Providers.getProfileProvider().getData().getId();
				for(GroupCallStreamInfo curInfo: _groupCallInfos.values()) {
					if(curInfo.userid.equals(userid)) {
						_ownSsrc = curInfo.ssrc;
						break;
					}
				}
			}			
		}		
	}

	private void onRtpProgress(int clock) {
		Ln.d("fc_nativertp", "-----> onRtpProggress() - %d", clock);
		int aecQuality = _rtpContext.getAecQuality();
		// The AEC quality is pushed when it changes and also on every clock value divisible by
		// 500. While a headset is plugged in, only the log line runs.
		if(aecQuality != _aecQuality || clock % 500 == 0) {
			boolean isHeadsetPlugged = AudioExtra.isHeadsetPlugged(FriendCallerApp.getAppContext());
			if(isHeadsetPlugged == false) {
				AudioQualityProvider.instance().setQuality(aecQuality, true);
			}
			Ln.d("fc_nativertp", "-------> AudioQuality: %d", aecQuality);
		}
		_aecQuality = aecQuality;
		// Every 50 clock ticks, aggressive echo cancellation is enabled for extra-large screens or
		// an active speakerphone. At clock 1000 this runs together with the quality update above.
		if(clock % 50 == 0) {
			boolean highAggression = false;
			AudioManager audioManager = (AudioManager) FriendCallerApp.getAppContext().getSystemService(Context.AUDIO_SERVICE);	
			boolean isXlargeScreen = DeviceExtra.isXlargeScreen(FriendCallerApp.getAppContext());
			if(isXlargeScreen == true || audioManager.isSpeakerphoneOn() == true) {
				highAggression = true;
			}
			_rtpContext.setHighAggressionAec(highAggression);
			Ln.d("fc_nativertp", "-------> Audio - HighAgression: %b", highAggression);
		}
		
		// Runs on every progress event, so the native mic mute follows the global capture silence
		// flag.
		_rtpContext.setMuteMic(Capture.isGlobalSilence());
	}


	private class GlobalCamObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			Ln.d("fc_video", "%%%%% GlobalCam switch %%%%%%");
			// A camera switch can change the supported sizes, so the quality manager is rebuilt
			// for the new camera.
			initQualityManager(true);
		}
		
	}
	

	private class QualityObserver implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			if(observable instanceof VideoQuality) {
				// The manager is paused while the change is applied and resumed at the end.
				_qualityManager.activate(false);
				VideoQuality vq = (VideoQuality) observable;
				// Bit value 2 marks a resolution change and bit value 1 a frame-rate change, so a
				// mask of 3 applies both.
				int changeMask = (Integer)data;
				if(_videoEncodingThread != null) {
					_videoEncodingThread.updateQuality(vq, changeMask);
				}

				// resolution changed
				if((changeMask & 2) != 0) {
					int resIdx = vq.getResolution();
					Camera.Size res = vq.getResolution(resIdx);
					// An index with no matching size is only logged and the camera keeps its
					// resolution.
					if(res == null) {
						Ln.d("fc_vstat", "******** Resolution idx out of bounds: %d", resIdx);
					}
					else {
						Ln.d("fc_vstat", "-------> switching to resolution: %dx%d", res.width, res.height);
						GlobalCam.instance().switchResolution(resIdx);
						Ln.d("fc_vstat", "<-------> switching to resolution... - done!");
					}
				}
				// frame rate changed
				if((changeMask & 1) != 0) {
					Ln.d("fc_vstat", "***** Changing framerate: %d", vq.getFramerate());
					// Takes effect in handleWaitForFps on the next preview frame.
					_targetCaptureFrameRate = vq.getFramerate();
				}
				
				_qualityManager.activate(true);
			}
		}
		
	}	
	
	private void internalShowVideoFrame(boolean groupCall) {
		Ln.d("fc_nativertp", "internalShowVideoFrame() - isGroup: %b", groupCall);
		_isGroupCall = groupCall;
		
		if(VideoManager.isVideoAvailable() == false) {
			Ln.x("fc_nativertp", "internalShowVideoFrame() - there is no video avalailabe on this device.");
		}
		else {

			// The activity gets this handler passed through ActivityExtra, and the reader thread
			// starts after it.
			if(_videoCallActivity != null) {
				Ln.x("fc_nativertp", "internalShowVideoFrame() - starting video call activity...");
				ActivityExtra.startActivity(FriendCallerApp.getAppContext(), _videoCallActivity, true, this);
				Ln.x("fc_nativertp", "internalShowVideoFrame() - starting video call activity... - done.");
			}
			
			_videoStreamReaderThread = new VideoStreamReaderThread();
			_videoStreamReaderThread.start();
		}
	}


	@Override
	public void onNativeEvent(int eventId, int value) {
		Ln.d("fc_nativertp", "NativeRtpVideoHandler.onNativeEvent(%d, %d)", eventId, value);
		
		// Int events come from the native RTP layer. 100 carries the RTP clock in value, and ids
		// not listed here are only logged.
		switch(eventId) {
			case 1: { // start video capture
				startVideoCapture();
			}
			break;

			case 2: { // stop video capture
				stopVideoCapture();
			}
			break;


			case 3: { // show video frame
				showVideoFrame();
			}
			break;
			
			case 4: { // hide video frame
				hideVideoFrame();
			}
			break;
			
			case 5: { // dispose video context
				dispose();
			}
			break;
			
			case 6: { // show group video frame
				showGroupVideoFrame();
			}
			break;
			
			case 100: { // rtp progress
				onRtpProgress(value);
			}
			break;
			
			
			default:
				Ln.e("fc_nativertp", "onNativeEvent() - invalid event: %d", eventId);
		}
		
	}

	@Override
	public void onNativeEvent(int eventId, String value) {
		// String events carry JSON status reports that are parsed into AndroidVStat.
		switch(eventId) {
			case 7: { // remote video status
				onRemoteVideoStatus(value);
			}
			break;
			
			case 8: { // local video status
				onLocalVideoStatus(value);
			}
			break;
			
			default: 
				Ln.e("fc_nativertp", "onNativeEvent() - invalid event: %d", eventId);
		}
		
	}
	
	@Override
	public void onNativeEvent(int eventId, Object value) {
		Ln.d("fc_nativertp", "NativeRtpVideoHandler.onNativeEvent(%d, %d)", eventId, value);
	}
	
	@Override
	public long getContextId() {
		return _rtpContext.getId();
	}
	
	
	/**
	 * Reads decoded frames from the native context in a blocking loop and serves them to consumers
	 * through IBlockingDataProvider.
	 */
	private class VideoStreamReaderThread extends Thread implements IBlockingDataProvider<FrameData> {
		
		private volatile boolean 	_finished					= false;
		/**
		 * Holds at most 5 frames. offer drops a new frame when the queue is full instead of
		 * blocking the native read.
		 */
		private final ArrayBlockingQueue<FrameData> _processedFrames 	= new ArrayBlockingQueue<FrameData>(5);
		private final double 		_avgEncdoingDuration 		= 0;
		
		@Override
		public void run() {
			Ln.d("fc_nativertp", "VideoStreamReaderThread.run()");
			try {
				// Sets the outer handler's active flag. The loop ends when dispose interrupts the
				// thread or when the native read returns null.
				_isActive = true;
				while(isInterrupted() == false) {
					FrameInfo decodeFrameInfo = new FrameInfo();
					// Blocks in the native context until a frame is decoded. A null buffer ends
					// the loop.
					ByteBuffer buf = _rtpContext.readDecodedVideoFrame(decodeFrameInfo);
					long ssrc =  decodeFrameInfo.getSsrc();
					if(buf != null) {
						int orientation = decodeFrameInfo.getOrientation();
						FrameData framedata = new FrameData(buf, decodeFrameInfo, orientation);
						framedata.ssrc = ssrc;
						framedata.nativeContext = _rtpContext;
						// The receive resolution reported in statistics follows each decoded
						// frame.
						_receiveRes.width = decodeFrameInfo.getWidth();
						_receiveRes.height = decodeFrameInfo.getHeight();
						_processedFrames.offer(framedata);
					}
					else {
						Ln.x("fc_nativertp", "VideoStreamReaderThread.run() - read -> returned buffer is null!.");
						break;
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
			Ln.d("fc_nativertp", "VideoStreamReaderThread.run() - done.");
		}
		
		public FrameData takeProcessedFrame() {
			FrameData frame = null;
			try {
				// Blocks until a frame is queued and returns null if the waiting thread is
				// interrupted.
				frame = _processedFrames.take();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return frame;
			
		}

		@Override
		public FrameData takeData() {
			// After finish this returns null at once instead of blocking.
			return _finished == false ? takeProcessedFrame() : null;
		}
		
		@Override
		public FrameData pollData(long timeout, TimeUnit timeUnit) {
			FrameData frame = null;
			try {
				// Waits at most the given timeout and returns null when nothing arrives or after
				// finish.
				frame = _finished == false ? _processedFrames.poll(timeout, timeUnit) : null;
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			return frame;
		}
		
		@Override
		public void finish() {
			Ln.d("fc_video", "VideoStreamReaderThread::finish() - %d", _processedFrames.size());
			_finished = true;
			// When the queue is empty, a FrameData with a null buffer and info is added so a
			// consumer already blocked in takeData wakes up. If frames are still queued, that
			// consumer gets a real frame instead.
			if(_processedFrames.isEmpty() == true) {
				try {
					_processedFrames.add(new FrameData((ByteBuffer)null, (FrameInfo)null, 0));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}



	

}
