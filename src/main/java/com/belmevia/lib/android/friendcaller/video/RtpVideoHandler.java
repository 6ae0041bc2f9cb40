/*
 * Connects a call's RTP session to the device camera and to native VP8 encoding and decoding.
 * Camera preview frames come in through onPreviewFrame, are thinned to the target frame rate by
 * handleWaitForFps, and go to a VideoEncodingThread, whose output callers pull with
 * getCaptureVideoFrame. Incoming RTP packets are routed by SSRC in handleRTPEvent into a
 * MetaVideoStream, which VideoStreamReaderThread reads into the VideoDecodingThread that
 * getFrameProvider exposes. Local and remote status reports feed a VideoQualityManager, and its
 * QualityObserver changes the camera resolution and capture frame rate. startVideoCapture creates
 * the codec threads, internalShowVideoFrame starts the reader thread, dispose stops them, and a
 * static field tracks the handler currently capturing.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.app.Activity;
import android.hardware.Camera;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPVideoStreamVP8;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.backward.video.__Camera;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.ConnectionType;
import com.belmevia.lib.android.friendcaller.common.GroupCallStreamInfo;
import com.belmevia.lib.android.friendcaller.common.Resolution;
import com.belmevia.lib.android.friendcaller.util.IBlockingDataProvider;
import com.belmevia.lib.android.friendcaller.util.call.CallStatistics;
import com.belmevia.lib.android.friendcaller.util.cam.GlobalCam;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.CamExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MemoryExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PerformanceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.WakeLockExtra;
import com.belmevia.lib.android.nativevideo.core.FrameInfo;
import com.belmevia.lib.android.nativevideo.core.NativeVideoContext;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.video.VStream;
import com.belmevia.lib.video.VideoFrame;
import com.belmevia.lib.video.VideoHandler;
import com.belmevia.lib.video.VideoHandlerDelegate;
import com.belmevia.lib.xml.VStat;

import gov.nist.javax.sdp.fields.AttributeField;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sdp.MediaDescription;

/**
 * Is itself a Thread, and internalShowVideoFrame starts it, so a handler can be shown only once.
 * It also serves as the camera's preview callback and as the IVideoSlave that a registered
 * IVideoMaster drives.
 */
public class RtpVideoHandler extends Thread  implements VideoHandler, Camera.PreviewCallback, IVideoSlave{
    
    /**
     * Defaults for the largest remote resolution, 800x600. initMaxRemoteResolution restores them
     * before reading the SDP.
     */
    private static final int __maxWidth = 800;
    private static final int __maxHeight = 600;
    
    /**
     * Read once per instance when the field initializer runs, so setDefaultVideoCallActiviy must
     * be called before a handler is constructed for it to apply.
     */
    private static Class<? extends Activity> __defaultVideoCallActivity = null;
    /**
     * Set by startVideoCapture when video is available and cleared by stopVideoCapture, dispose
     * and clearRunningInstance. A later start replaces any earlier handler.
     */
    private static RtpVideoHandler __runningInstance = null;
    
    
    public static void setDefaultVideoCallActiviy(Class<? extends Activity> activityClass) {
        __defaultVideoCallActivity = activityClass;
    }

    public static Class<? extends Activity> getDefaultVideoCallActiviy() {
        return __defaultVideoCallActivity;
    }
    public static RtpVideoHandler getRunningInstance() {
        return __runningInstance;
    }


    public static void clearRunningInstance(){
    	__runningInstance = null;
    }

    
	/**
	 * Copied from the static default at construction. When it is null, internalShowVideoFrame
	 * opens no activity.
	 */
	private final Class<? extends Activity> _videoCallActivity = __defaultVideoCallActivity;
	
	private RTPSession								_rtpSession = null;
	/**
	 * Held through a WeakReference, so this handler does not keep the listener reachable.
	 */
	private WeakReference<IDataChangedListener<IBlockingDataProvider<FrameData>>>	
	_frameProviderChangeListener;
	private Resolution								_maxRemoteResolution = new Resolution(__maxWidth, __maxHeight);
	private List<Camera.Size>						_supportedResolutions;
	private NativeVideoContext _videoContext = null;
	/**
	 * Passed to NativeVideoContext only in initVideoContext. Later calls to setKeyframeDistance
	 * change only this field.
	 */
	private int _keyFrameDistance = 40;
	private FrameInfo _frameInfo = new FrameInfo();
	private boolean _isActive = true;
	private VideoEncodingThread _videoEncodingThread = null;
	private VideoDecodingThread _videoDecodingThread = null;
	private long _lastFrameTime = 0;
	private VideoStreamReaderThread _videoStreamReaderThread = null;
	/**
	 * Starts as a reference to null, so getVideoMaster returns null until setVideoMaster is
	 * called.
	 */
	private WeakReference<IVideoMaster> _videoMaster = new WeakReference<IVideoMaster>(null);
	private int _rotation = 0;
	private boolean _isGroupCall = false;
	private MetaVideoStream _videoStream;
	private final CallStatistics.Data _statData = new CallStatistics.Data();
	private IVideoSlave.State _videoSlaveState = IVideoSlave.State.PlayAndCapture;
	/**
	 * A single RawFrame, updated in place after each preview frame the encoder accepts.
	 */
	private RawFrame _lastCapturedFrame = null;
	/**
	 * Target capture rate in frames per second, used as a divisor in handleWaitForFps. A value of
	 * zero makes that division throw, and onPreviewFrame's catch then returns every buffer to the
	 * camera.
	 */
	private int _targetCaptureFrameRate = 15;
	/**
	 * Milliseconds of lateness carried over from earlier frames, kept between 0 and 100, which
	 * lets the next frame through that much early.
	 */
	private long _fpsOverhead = 0;
	private boolean _hasStarted = false;
	private long _receivedFrameCount = 0;
	private Map<Long, GroupCallStreamInfo> _groupCallInfos = null;
	/**
	 * -1 means the own SSRC is not yet known. updateOwnSsrc searches only while the value is
	 * negative.
	 */
	private long _ownSsrc = -1;
	private boolean _isVideoQualityManagerStarted = false;
	private final GlobalCamObserver _globalCamObserver;
	private final VideoQualityManager _qualityManager;
    /**
     * The native context is built before the camera observer is registered. The observer stays
     * registered with GlobalCam until dispose removes it.
     */
    public RtpVideoHandler(final RTPSession rtpSession) {
    	Ln.d("fc_video", "RtpVideoHandler.init() - this: %s", this);    	
    	_rtpSession = rtpSession;
    	initResolutions();
    	initVideoContext();
    	_videoEncodingThread = null;
    	_videoDecodingThread = null;
    	_globalCamObserver = new GlobalCamObserver();
    	GlobalCam.instance().addObserver(_globalCamObserver);
    	// The master passed here is always null, because _videoMaster still refers to null.
    	// setVideoMaster passes the real master on later.
    	_qualityManager = new VideoQualityManager(new QualityObserver(), _videoMaster.get(), 10);
		
    }
    
    /**
     * Creates the native codec context at a fixed 640x480, with the frame rate and thread counts
     * set by PerformanceExtra. If the context reports Error, the field stays null and
     * isInitialized returns false. A second call throws.
     */
    private void initVideoContext(){
    	if(_videoContext != null)
    		throw new UnsupportedOperationException("TODO: implement me!");
    	
    	_videoContext = new NativeVideoContext(640, 480, PerformanceExtra.getMaxVideoFrameRate(),_keyFrameDistance,
    			PerformanceExtra.getVideoEncodingThreads(), PerformanceExtra.getVideoDecodingThreads());
    	if(_videoContext.getState() == NativeVideoContext.State.Error){
    		Ln.d("fc_video", "* * * Error: NativeVideoContext could not be initialized.");
    		_videoContext = null;
    	}else{
	    	_frameInfo = new FrameInfo();
	        SipLogger.error("RTPVideoHandler (w/h) : " + getFrameWidth() + " / " + getFrameHeight());
    	}
    	
    }
    
    private void initResolutions(){
    }
    
    /**
     * Resets to 800x600, finds the first SDP media description of type "video", and takes the
     * first attribute named "maxrres". For example, the value "320x240" becomes width 320 and
     * height 240. Having no session, no SDP or no video media leaves the default.
     */
    private void initMaxRemoteResolution() {
    	_maxRemoteResolution = new Resolution(__maxWidth, __maxHeight);
    	
    	try{
    		if(_rtpSession == null) {
    			Ln.d("fc_video", "maxRemoteRes : no session!");
    			return;
    		}
			if(_rtpSession.getSdp() == null) {
				Ln.d("fc_video", "maxRemoteRes : no SDP!");
				return;
			}
			
			Vector<MediaDescription> mdList = _rtpSession.getSdp().getMediaDescriptions(true);
			if(mdList == null || mdList.size() == 0) return;
			
			MediaDescription mdd = null;
			for(MediaDescription md: mdList){
				if((md.getMedia() != null) && (md.getMedia().getMediaType() != null) &&
						md.getMedia().getMediaType().equalsIgnoreCase("video")){
					mdd = md;
					break;
				}
			}
			
			if(mdd == null) return;
			
			// Each element is cast to AttributeField. Any exception in this block, including a
			// failed cast, is caught below and logged.
			@SuppressWarnings("rawtypes")
			Iterator it = mdd.getAttributes(true).iterator();
			while(it.hasNext()){
				AttributeField af = (AttributeField) it.next();
				SipLogger.debug("AttributeField : " + af.getName() + " / " + af.getFieldName() + " / " + af.getValue());
				if(af.getName().equalsIgnoreCase("maxrres")){
					// value has the form "<width>x<height>"
					String res = af.getValue();
					StringTokenizer tok = new StringTokenizer(res, "x");
					// If the value has fewer than two "x"-separated parts, or a part that is not a
					// number, nextToken or parseInt throws. _maxRemoteResolution then keeps
					// 800x600.
					Resolution vres = new Resolution(Integer.parseInt(tok.nextToken()), Integer.parseInt(tok.nextToken()));
					SipLogger.debug("Found maxrres : " + vres.width + "x" + vres.height);
					_maxRemoteResolution = vres;
					break;
				}
			}
		}catch(Exception e ){
			SipLogger.error("isVideo", e);
		}
    }
    

	@Override
	public boolean isInitialized() {
		// Requires a context that both exists and reports Initialized, so a handler whose context
		// failed at construction is never initialized.
		return _videoContext != null && _videoContext.getState() == NativeVideoContext.State.Initialized;
	}
	@Override
	public boolean isActive() {
		return _isActive;
	}
	@Override
	public boolean isCaptureFrameAvailable() {
		return _videoEncodingThread != null && _videoEncodingThread.getAvailableFrameCount() > 0;
	}
	@Override
	public VideoFrame getCaptureVideoFrame() {
		VideoFrame rv = null;
		if(_videoEncodingThread == null){
			Ln.e("fc_video", "* * * Error: getCaptureVideoFrame() - _videoEncodingThread is null!");
		}else{
			// Returns null when the encoding thread is missing, and otherwise whatever
			// takeProcessedFrame yields.
			rv =  _videoEncodingThread.takeProcessedFrame();
		}
		return rv;
	}
	
	@Override
	public byte[] getDecodedVideoFrame(byte[] encodedFrame, int length) {
		throw new UnsupportedOperationException();
	}
	@Override
	public boolean isLastDecodedFrameKeyframe() {
		//TODO: implement me
		return false;
	}
	@Override
	public void startVideoCapture() {
		Ln.d("fc_video", "startVideoCapture()");
		// Both flags are set even on devices without video. onPreviewFrame uses them to decide
		// whether to detach from the camera.
		_isActive = true;
        _hasStarted = true;
        if(!VideoManager.isVideoAvailable()){
    		Ln.d("fc_video", "startVideoCapture() there is no video available on this device.");
    	}else{
	        // New encoder and decoder threads share _statData, which updateStatistics later reads
	        // and fills.
	        _videoEncodingThread = new VideoEncodingThread(_videoContext, 640,  480,0,_statData);
	        _videoDecodingThread = new VideoDecodingThread(_statData);
	        if(_videoEncodingThread != null) {
	        	_videoEncodingThread.start();
	        	// Rotation is applied after start, so a value given to setRotation before capture
	        	// began still reaches the encoder.
	        	_videoEncodingThread.setRotation(_rotation);
	        }
	        if(_videoDecodingThread != null)
	        	_videoDecodingThread.start();
	        __runningInstance = this;
	        
    	}
	}
	@Override
	public void stopVideoCapture() {
		Ln.d("fc_video", "stopVideoCapture()");
		// Only clears the flag and the running instance. The worker threads keep running until
		// dispose, and the next preview frame detaches the camera callback.
		_isActive = false;
		__runningInstance = null;
	}
	@Override
	public void showVideoFrame() {
		internalShowVideoFrame(false);
		
	}
	
	@Override
	public void showGroupVideoFrame() {
		internalShowVideoFrame(true);
	}
	
	/**
	 * Stores the group flag, which later suppresses getVideoStatus output, enables group status
	 * parsing and skips remote quality handling. Calling this twice makes this.start() throw
	 * IllegalThreadStateException.
	 */
	private void internalShowVideoFrame(boolean isGroup) {
		Ln.d("fc_video", "internalShowVideoFrame() - isGroup: %b", isGroup);
		_isGroupCall = isGroup;
		if(!VideoManager.isVideoAvailable()){
    		Ln.d("fc_video", "internalShowVideoFrame() - there is no video avalailabe on this device.");
    	}else{
	        if(this._videoCallActivity != null) {
	        	// Passes this handler to the video call activity that it launches.
	        	ActivityExtra.startActivity(FriendCallerApp.getAppContext(), _videoCallActivity, true, this);
	        }
	        
	    	
	        // The reader thread creates _videoStream when it runs. Until then, handleRTPEvent
	        // drops every packet.
	        _videoStreamReaderThread = new VideoStreamReaderThread();
	        _videoStreamReaderThread.start();
	        this.start();
    	}
	}
	@Override
	public void hideVideoFrame() {
	}
	@Override
	public int getFrameWidth() {
		// Takes the size from the shared camera, or 0 when it reports no resolution. The same
		// holds for the height below.
		Resolution res =  GlobalCam.instance().getResolution();
		return res != null ? res.width : 0;
	}
	@Override
	public int getFrameHeight() {
		Resolution res = GlobalCam.instance().getResolution();
		return res != null ? res.height : 0;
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
		return _videoContext;
	}

	@Override
	public void hangUp() {
		Ln.d("fc_video", "hangUp()");
		// Ends the whole RTP session, not just the video part.
		_rtpSession.terminateSession();
	}
	@Override
	public void dispose() {
		// Removes the camera observer in both branches. With video available, it stops the decoder
		// and then the encoder with setActive(false) and interrupt, disposes the meta stream and
		// stops the reader, then tells the master that video stopped. The finally block and the
		// last two calls run even if a step throws.
		Ln.d("fc_video", "dispose()");
		try{
			if(!VideoManager.isVideoAvailable()){
				Ln.d("fc_video", "dispose() - there is no video available on this device.");
				GlobalCam.instance().deleteObserver(_globalCamObserver);
			}else{
				GlobalCam.instance().deleteObserver(_globalCamObserver);
				_isActive = false;
		        if(_videoDecodingThread != null){
		        	_videoDecodingThread.setActive(false);
		        	_videoDecodingThread.interrupt();
		        	_videoDecodingThread = null;
		        }
		        if(_videoEncodingThread != null){
		        	_videoEncodingThread.setActive(false);
		        	_videoEncodingThread.interrupt();
		        	_videoEncodingThread = null;
		        }
		        
		        if(_videoStreamReaderThread != null){
		        	// _isActive is already false by this point, so the reader loop ends after its
		        	// current read.
		        	if(_videoStream != null)
		        		_videoStream.dispose();
		        	_videoStreamReaderThread.interrupt();
		        	_videoStreamReaderThread = null;
		        }
		        __runningInstance = null;
		        if(_videoMaster.get() != null){
		        	Ln.d("fc_video", "dispose() - Callish master.onVideoStopped");
		        	_videoMaster.get().onVideoStopped();
		        }
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			_isActive = false;
			__runningInstance = null;
		}
		MemoryExtra.clearDepots();
		WakeLockExtra.instance().releaseFull();
	}
	/**
	 * Runs only once a first incoming stream exists. It fills both directions, records whether the
	 * peer was reached directly or through a relay, and publishes the data. Exceptions are printed
	 * and swallowed, including the one thrown when the encoding thread is null.
	 */
	private void updateStatistics(){
		try{
			RTPVideoStreamVP8 stream = getFirstVideoStream();
			if(stream != null){
				updateIncomingStatistics();
				updateOutgoingStatistics();
				_statData.connectionType = _rtpSession.isPeerFound() ? ConnectionType.Peer : ConnectionType.Relay;
				CallStatistics.instance().update(_statData, true);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void updateOutgoingStatistics(){
		_statData.fpsOut = _videoEncodingThread.getFps();
		_statData.encodingTime = _videoEncodingThread.getEncodingTime();
		_statData.dataRateOut = _rtpSession.getVDRSent();
	}
	/**
	 * Resets the incoming totals and then sums over every stream. Two streams at 10 and 12 fps
	 * give an fpsIn of 22.
	 */
	private void updateIncomingStatistics(){
		if(_videoStream == null)
			return;
		_statData.fpsIn = 0;
		_statData.dataRateIn = 0;
		_statData.lostPackets = 0;
		Collection<VStream> streams= _videoStream.getStreams();
		for(VStream cur : streams){
			if(cur == null || cur.getVideoStream() == null)
				continue;
			_statData.fpsIn += cur.getVideoStream().getFpsRead();
			_statData.dataRateIn += cur.getVideoStream().getVDRRecv();
			_statData.lostPackets += cur.getVideoStream().getLostPacketCountSinceLastInterval();
		}
	}
	public RTPVideoStreamVP8 getFirstVideoStream(){
		RTPVideoStreamVP8 rv = null;
		if(_videoStream != null){
			// Returns the first stream's VP8 stream, or null while no stream exists.
			VStream stream = _videoStream.getFirstStream();
			if(stream != null)
				rv = stream.getVideoStream();
		}
		
		return rv;
	}
	
	@Override
	public VStat getVideoStatus() {
		VStat rv = null;
		if(!VideoManager.isVideoAvailable()){
    		return null;
    	}else{
	        updateStatistics();
	        if(_isGroupCall)
	        	return null;
			RTPVideoStreamVP8 stream = getFirstVideoStream();
			if(stream != null){
				rv = new VStat();
				
				// Fractional values are rounded to the nearest integer, so 14.6 fps becomes 15.
				rv.setFPSSent(Math.round(_statData.fpsOut));
				rv.setFPSRecv(Math.round(_statData.fpsIn));
				rv.setVDRRecv(Math.round(_statData.dataRateIn));
				rv.setVDRSent(Math.round(_statData.dataRateOut));
				rv.setVPRecv(Math.round((float)stream.getFramesRead()));
				rv.setVPLost(Math.round(_statData.lostPackets));
				rv.setVPSent(Math.round((float)_rtpSession.getVideoPacketsSent()));
				rv.setVResW(_statData.resolutionOut.width);
				rv.setVResH(_statData.resolutionOut.height);
				rv.settStamp(System.currentTimeMillis());
				_qualityManager.handleLocalStatus(rv);
				if (_rtpSession.isPeerCheckingFinished() && !_isVideoQualityManagerStarted) {
					_qualityManager.setActive(true);
					_isVideoQualityManagerStarted = true;
				}
			}
			return rv;
		}
		
	}
	@Override
	public void handleVideoStatusEvent(RTPPacket packet) {
		try{
			if(!VideoManager.isVideoAvailable()){
	    		return;
	    	}else{
				String s = new String(packet.getData(), "UTF-8");
				AndroidVStat ast = new AndroidVStat(s);
				Ln.d("fc_video", "STATUS: \n%s", s);
				if(!_isGroupCall)
					_qualityManager.handleRemoteStatus(ast);
				handleGroupStatus(ast);
	    	}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Stops early when there is no group information, when the SSRC is already known, or when no
	 * profile is loaded. Otherwise it takes the SSRC of the first entry whose userid equals the
	 * profile id. After that, later group updates never change _ownSsrc.
	 */
	private void updateOwnSsrc(){
		if(_groupCallInfos == null || _ownSsrc >= 0  || Providers.getProfileProvider() == null || Providers.getProfileProvider().getData() == null )
			return;
		
		String userId = Providers.getProfileProvider().getData().getId();
		for(GroupCallStreamInfo curInfo : _groupCallInfos.values()){
			if(curInfo.userid.equals(userId)){
				_ownSsrc = curInfo.ssrc;
				break;
			}
		}
		
	}
	
	@Override
	public long getOwnSscr(){
		return _ownSsrc;
	}
	
	/**
	 * Replaces the stored group information, then tries to resolve the own SSRC. Returns true only
	 * when the report was used, that is, when it is non-null during a group call.
	 */
	private boolean handleGroupStatus(AndroidVStat ast){
		boolean rv = false;
		if(ast != null && _isGroupCall){
			_groupCallInfos = ast.getGroupCallInfo();
			updateOwnSsrc();
    		rv = true;
    	}else
    		rv = false;
		return rv;
		}
	@Override
	public	Map<Long, GroupCallStreamInfo> getGroupCallInfos(){
		return _groupCallInfos;
	}
	
	@Override
	public int getLastFrameRotated() {
		return 0;
	}
	@Override
	public void setVideoState(IVideoSlave.State state) {
		_videoSlaveState = state;
		
	}
	@Override
	public RawFrame getLastCapturedFrame() {
		return _videoEncodingThread != null ? _videoEncodingThread.getLastFrame() : null;
	}
	@Override
	public void releaseLastCapturedFrame() {
		if(_videoEncodingThread != null)
			_videoEncodingThread.releaseLastFrame();
	}
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		try{
			// After capture has stopped, the callback is detached, yet the current frame is still
			// handled below.
			if(!_isActive && _hasStarted){
				Ln.d("fc_video", "onPreviewFrame() - isActive == false -> releasing cam -- this: %s", this);
				__Camera.setPreviewCallbackWithBuffer(camera, null);
			}
			if(data == null){
				Ln.d("fc_video", "onPreviewFrame() - data is null (Resolution changed?) -> ignore");
				return;
			}else if(!_videoSlaveState.isPlaying()){
				CamExtra.addCallbackBuffer(camera, data);
				return;
			}
			
			// Sets up the quality manager on the first frame once the camera reports its supported
			// sizes.
			initQualityManager(false);
			boolean forceWaitForFps = handleWaitForFps();
			
			if(forceWaitForFps){
				CamExtra.addCallbackBuffer(camera, data);
				return;
			}
			if(_videoEncodingThread != null){
				_videoEncodingThread.setCamera(camera);
				int width = GlobalCam.instance().getResolution().width;
				int height = GlobalCam.instance().getResolution().height;
				boolean success = false;
				if(_videoEncodingThread!= null)
					success = _videoEncodingThread.processFrame(data, width, height);
				if (!success)
					CamExtra.addCallbackBuffer(camera, data);
				else {
					// The same RawFrame object is reused. It refers to the camera's array rather
					// than a copy of it.
					if (_lastCapturedFrame == null)
						_lastCapturedFrame = new RawFrame(data, width, height);
					_lastCapturedFrame.data = data;
					_lastCapturedFrame.width = width;
					_lastCapturedFrame.height = height;
				}
			}else
				CamExtra.addCallbackBuffer(camera, data);
			
		}catch(Exception e){
			e.printStackTrace();
			// On any failure the buffer is returned, so the camera does not run out of preview
			// buffers.
			CamExtra.addCallbackBuffer(camera, data);
		}
	}
	private void initQualityManager(boolean force){
		// A forced call comes from a camera switch. When the camera reports no sizes, nothing
		// happens and the next preview frame tries again.
		if(force || !_qualityManager.isInitialized()){
			
			List<Camera.Size> sizes = GlobalCam.instance().getSupportedSizes();
			if(sizes != null && !sizes.isEmpty())
				_qualityManager.initVideoQuality(sizes, GlobalCam.instance().getDefaultResolutionIdx(_isGroupCall));
		}
	}
	// Returns true if the current frame should be dropped to keep the target capture frame rate.
	private boolean handleWaitForFps(){
		// At 15 fps, maxTime is 66 ms after integer division. The first call sets _lastFrameTime
		// one interval in the past so the first frame passes. Trace: with overhead 0, a gap of 70
		// ms is accepted and overhead becomes 4. A following gap of 63 ms is not below 62, so it
		// is accepted and overhead drops by 3 to 1.
		long maxTime = 1000 / _targetCaptureFrameRate;
		if(_lastFrameTime == 0){
			_lastFrameTime = System.currentTimeMillis() - maxTime;
		}
		boolean rv = false;
		long dif = System.currentTimeMillis() - _lastFrameTime;
		if(dif < maxTime - _fpsOverhead)
			rv = true;
		else if(dif < maxTime)
			_fpsOverhead -= maxTime - dif;

		// Only an accepted frame moves the reference time. Lateness beyond one interval is added
		// to the overhead, which is then clamped to 0 through 100.
		if(!rv){
			_lastFrameTime = System.currentTimeMillis();
			if(dif > maxTime)
				_fpsOverhead += dif - maxTime;
			if(_fpsOverhead < 0)
				_fpsOverhead = 0;
			if(_fpsOverhead > 100)
				_fpsOverhead = 100;
			
		}
		return rv;
	}
	@Override
	public void setFrameProviderChangedListener(IDataChangedListener<IBlockingDataProvider<FrameData>> listener) {
		_frameProviderChangeListener = new WeakReference<IDataChangedListener<IBlockingDataProvider<FrameData>>>(listener);
		
	}
	@Override
	public IBlockingDataProvider<FrameData> getFrameProvider() {
		// Is the decoding thread itself, so it is null before startVideoCapture and after dispose.
		return _videoDecodingThread;
	}
	@Override
	public void setVideoMaster(IVideoMaster master) {
		_videoMaster = new WeakReference<IVideoMaster>(master);
		// Also passed to the quality manager, which received null at construction.
		_qualityManager.setVideoMaster(master);
	}
	@Override
	public void setRotation(int rotation) {
		// Kept so that startVideoCapture can apply it to an encoder created later.
		_rotation = rotation;
		if(_videoEncodingThread != null)
			_videoEncodingThread.setRotation(rotation);
	}
	
	@Override
	public void setTargetCaptureFrameRate(int value) {
		_targetCaptureFrameRate = value;
		
	}
	@Override
	public long getReceivedFrameCount(){
		return _receivedFrameCount;
	}
	
	@Override
	public void setDelegate(VideoHandlerDelegate del) {
		
	}
	
	@Override
	public byte[] getDecodedVideoFrame(byte[] encodedFrame, FrameInfo outFrameInfo, VStream outStream, int length) {
		return null;
	}
	
	@Override
	public void handleRTPEvent(RTPPacket pkt) {
		if(_videoStream == null)
			return;
		long ssrc = pkt.getSsrc();
		VStream stream = _videoStream.getStream(ssrc);
		if(stream != null){
			stream.getVideoStream().handleRTPEvent(pkt);
		}else{
			// first packet of an unknown source: create a new stream for it
			VStream newStream = new VideoStream(_rtpSession, ssrc);
			newStream.getVideoStream().handleRTPEvent(pkt);
			_videoStream.add(newStream);
			if(_videoMaster.get() != null)
				_videoMaster.get().onVideoStreamAdded(ssrc);
		}
	}
	
		@Override
		public boolean isGroupCall() {
			return _isGroupCall;
		}
		@Override
		public IVideoMaster getVideoMaster() {
			return _videoMaster == null ? null : _videoMaster.get();
		}
		@Override
		public void activateVideoQualityManager(boolean activitate){
			// Has an effect only after getVideoStatus has started the manager. Earlier calls are
			// ignored.
			if(_qualityManager != null && _isVideoQualityManagerStarted)
				_qualityManager.activate(activitate);
		}
		
		/**
		 * Runs on every GlobalCam change and forces the quality manager to re-read the new
		 * camera's sizes and default resolution.
		 */
		private class GlobalCamObserver implements Observer{
			@Override
			public void update(Observable observable, Object data) {
				Ln.d("fc_video", "%%%%% GlobalCam switch %%%%%%");
				initQualityManager(true);
			}
		}
		
		private class VideoStreamReaderThread extends Thread{
			/**
			 * Creates the meta stream and then loops while _isActive. It skips null and invalid
			 * reads and counts a frame only when a decoding thread exists to take it. Any
			 * exception ends the thread.
			 */
			@Override
			public void run(){
				try{
					_videoStream = new MetaVideoStream();
					Thread.currentThread().setName("VideoStreamReaderThread");
					while(_isActive){
						VideoDecodingData data = _videoStream.read();
						if(data == VideoDecodingData.invalidInstance() || data== null)
							continue;
						if(_videoDecodingThread!= null){
							_receivedFrameCount++;
							_videoDecodingThread.processFrame(data);
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					Ln.d("fc_video", "VideoStreamReaderThread - terminated");
				}
			}
		}
		
		/**
		 * The notification data is an Integer bitmask of changes. The manager is switched off
		 * while changes are applied and back on afterwards, and the encoder is updated before the
		 * camera resolution or frame rate. A mask of 3 applies both changes.
		 */
		private class QualityObserver implements Observer {
			@Override
			public void update(Observable observable, Object data) {
				if(observable instanceof VideoQuality){
					_qualityManager.activate(false);
					VideoQuality vq = (VideoQuality) observable;
					int changes = ((Integer)data).intValue();
					
					if(_videoEncodingThread != null){
						_videoEncodingThread.updateQuality(vq, changes);
					}
					// bit 2: resolution changed
					if( (changes & 2) != 0){
						int resolution = vq.getResolution();
						// A null size means the resolution index is out of range. That is logged
						// and the camera is left unchanged.
						Camera.Size size = vq.getResolution(resolution);
						if(size == null)
							Ln.d("fc_vstat", "******** Resolution idx out of bounds: %d", resolution);
						else{
							Ln.d("fc_vstat", "-------> switching to resolution: %dx%d", size.width, size.height);
							GlobalCam.instance().switchResolution(resolution);
							Ln.d("fc_vstat", "<-------> switching to resolution... - done!");
						}
					}
					// bit 1: frame rate changed
					if( (changes & 1) != 0){
						Ln.d("fc_vstat", "***** Changing framerate: %d", vq.getFramerate());
						
						_targetCaptureFrameRate = vq.getFramerate();
					}
					_qualityManager.activate(true);
	
				}
				
			}
			
		}	
}
