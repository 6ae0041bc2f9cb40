package com.belmevia.lib.android.friendcaller.audio.play;

import android.app.Service;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Play;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.audio.ISyncAudioControl;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;
import com.belmevia.lib.android.friendcaller.c2callclient.rtp.RtpStream;
import com.belmevia.lib.android.friendcaller.util.storage.ShortRingBuffer;
import com.belmevia.lib.androidlog.Ln;

/**
 * Base for players that feed decoded PCM into one streaming AudioTrack. run() calls
 * synchronizedPlay() when a sync control is set, otherwise play().
 */
public abstract class BasePlay extends Play{
	public static interface IFramePlayedListener
	{
		short[] getBuffer();		
		void onFramePlayed();
	}
	/**
	 * This lock is static and shared by every instance. Only one player's run() body can execute
	 * at a time in the process.
	 */
	private static Object __playLock = new Object();
	/**
	 * The frame size is 160 samples, which is 20 ms at 8000 Hz. Its length is the frame threshold
	 * for history reads and underrun checks.
	 */
	private final short[] _silence = new short[160];
	private ShortRingBuffer _history;

	private final RtpStream _rtpStream;
	private final int _streamType, _sampleRate, _channelConfig, _audioFormat;

	private volatile boolean _isActive = true;
	private ISyncAudioControl _syncAudioControl;
	private AudioTrack _track;	
	private IFramePlayedListener _onFramePlayedListener = null;
	private ICodec _codec;

	public BasePlay(RTPSession rtpSession)
	{
		this(rtpSession, 1);
	}

	/**
	 * Defaults are the voice-call stream, 8000 Hz, mono and 16-bit PCM.
	 */
	public BasePlay(RTPSession rtpSession, int bufferSizeFactor)
	{
		this(rtpSession, 
				AudioManager.STREAM_VOICE_CALL, 
				8000, 
				AudioFormat.CHANNEL_CONFIGURATION_MONO, 
				AudioFormat.ENCODING_PCM_16BIT, 
				bufferSizeFactor);

	}

	public BasePlay(RTPSession rtpSession, int streamType, int sampleRate, int channelConfig, int audioFormat) {
		this(rtpSession, streamType, sampleRate, channelConfig, audioFormat, 1);   
	}

	/**
	 * The order matters here. The session must be set before RtpStream reads it back, and
	 * _bufferSize must be set before initTrack() passes it to AudioTrack.
	 */
	public BasePlay(RTPSession rtpSession, int streamType, int sampleRate, int channelConfig, int audioFormat, int bufferSizeFactor) {
		setRtpSession(rtpSession);
		_rtpStream = new RtpStream(getRtpSession());

		_streamType = streamType;
		_sampleRate = sampleRate;
		_channelConfig = channelConfig;
		_audioFormat = audioFormat;
		_bufferSize = initBufferSize(bufferSizeFactor);

		initTrack();
	}

	@Override
	public void setRtpSession(RTPSession rtpSession) {
		super.setRtpSession(rtpSession);
	}

	private int _bufferSize;
	private int _writtenShorts;


	/**
	 * A factor below 1 throws. The platform minimum is multiplied, so a factor of 2 doubles the
	 * minimum buffer size.
	 */
	private int initBufferSize(int bufferFactor)
	{
		if(bufferFactor < 1)
			throw new IllegalArgumentException();

		int bufferSize = AudioTrack.getMinBufferSize(
				_sampleRate,
				_channelConfig,
				_audioFormat) * bufferFactor;

		Ln.d("fc_tmp", "Play bufferSize: %d", bufferSize);
		return bufferSize;
	}

	/**
	 * Any exception is only printed, so _track keeps its previous value (null on first use). The
	 * speakerphone is switched off whenever a track is built.
	 */
	private void initTrack() {
		try {
			_track = new AudioTrack(
					getStreamType(),
					getSampleRate(),
					getChannelConfig(),
					getAudioFormat(),					
					getBufferSize(),
					AudioTrack.MODE_STREAM);
			AudioManager audioManager = (AudioManager) FriendCallerApp.getAppContext().getSystemService(Service.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isInitialized()
	{
		return _track.getState() == AudioTrack.STATE_INITIALIZED;
	}

	public void initTrackAndStartPlaying()
	{
		if(_track == null || !isInitialized())
		{
			release();
			initTrack();
		}

		_track.play();
	}
	public void shutdown()
	{		
		if(_track != null && isInitialized())
		{			
			_track.stop();
		}
	}


	/**
	 * While a sync audio control is set, start() and stop() leave the track untouched.
	 */
	public void start() {
		if(_syncAudioControl == null)
			initTrackAndStartPlaying();		
	}
	public void stop() {
		if(_syncAudioControl == null)
			shutdown();
	}
	public void release() {
		if(_track != null)
		{
			_track.release();
			_track = null;
		}
	}
	public void close() {
		stop();		
		release();
	}

	public abstract void play() throws Exception;
	public abstract void synchronizedPlay();

	public AudioTrack getTrack() {
		return _track;
	}
	public RtpStream getRtpStream() {
		return _rtpStream;
	}
	public int getStreamType() {
		return _streamType;
	}
	public int getBufferSize() {
		return _bufferSize;
	}
	public int getSampleRate() {
		return _sampleRate;
	}
	public int getChannelConfig() {
		return _channelConfig;
	}
	public int getAudioFormat() {
		return _audioFormat;
	}

	public boolean isActive() {
		return _isActive;
	}
	public void setActive(boolean isActive) {
		_isActive = isActive;
	}

	/**
	 * Both the instance monitor and the shared static lock are held. close() runs whether play
	 * ends normally or throws.
	 */
	@Override
	public synchronized void run() {
		synchronized(__playLock) {
			try {
				Thread.currentThread().setName("PlayThread");

				if(_syncAudioControl != null)
					synchronizedPlay();
				else
					play();
			} catch (Exception e) {
				SipLogger.error("Play", e);
			} finally {
				close();
				SipLogger.debug("Play: ...done!");
			}			
		}
	}

	@Override
	public void stopProcessing() {
		SipLogger.debug("Play: StopProcessing...");
		setActive(false);
	}
	@Override
	protected void finalize() throws Throwable {
		try
		{
			close();
		}catch(Exception e){
			e.printStackTrace();
		}
		finally{
			super.finalize();
		}
	}
	protected void onBufferEmpty()
	{		
		Ln.d("AudioPlay", "Play buffer underrun!");		
	}

	/**
	 * Level is shorts written minus the playback head. The head counts frames, and a frame is one
	 * short for mono 16-bit. For example, 3200 written with the head at 1600 gives 1600 pending.
	 */
	public int getBufferLevel() {
		int playbackHeadPosition = getTrack().getPlaybackHeadPosition();

		return _writtenShorts - playbackHeadPosition;
	}
	
	/**
	 * Free space is the configured buffer size minus the current level.
	 */
	public int getAvailableBuffer()
	{				
		return getBufferSize() / (getAudioFormat() == AudioFormat.ENCODING_PCM_16BIT ? 2 : 1) - getBufferLevel();
	}

	/**
	 * A null argument throws, because the control is told about this player immediately.
	 */
	public void setSyncAudioControl(ISyncAudioControl syncAudioControl)
	{
		_syncAudioControl = syncAudioControl;
		_syncAudioControl.setPlay(this);		
	}

	public ISyncAudioControl getSyncAudioControl()
	{
		return _syncAudioControl;
	}

	/**
	 * Writes are repeated until size shorts are accepted, and the loop stops at the first
	 * non-positive result. The running total feeds getBufferLevel().
	 */
	public int writeToTrack(short[] decoded, int size)
	{

		int pos = 0;
		int length = size;
		int totalShortsWritten = 0;

		while(length > 0)
		{
			int n = getTrack().write(decoded, pos, length);
			if(n <= 0)
				break;

			totalShortsWritten += n;
			pos += n;
			length -= n;

		}	    
		_writtenShorts += totalShortsWritten;

		return totalShortsWritten;
	}
	public void setCodec(ICodec codec)
	{
		_codec = codec;
	}
	public ICodec getCodec() {
		return _codec;
	}

	public short[] getSilence() {
		return _silence;
	}

	public void setOnFramePlayedListener(IFramePlayedListener l)
	{
		_onFramePlayedListener = l; 
	}

	/**
	 * On each periodic notification this copies one frame to the frame listener, and signals
	 * underrun when less than one frame is pending.
	 */
	private class OnPlaybackPositionUpdateListener implements AudioTrack.OnPlaybackPositionUpdateListener
	{
		@Override
		public void onMarkerReached(AudioTrack track) {			
		}
		@Override
		public synchronized void onPeriodicNotification(AudioTrack track) {
			try {
				if(_track.getState() == AudioTrack.STATE_INITIALIZED)
				{
					if(_onFramePlayedListener != null)
					{
						short[] buffer = _onFramePlayedListener.getBuffer();	    		
						if(_history.level() < getSilence().length)
						{
							Ln.d("echo", "*** Error: Play History level is too small - %d", _history.level());
						}
						else
						{
							_history.get(buffer, 0, getSilence().length);			
							_onFramePlayedListener.onFramePlayed();
						}
					}
					if(getBufferLevel() < getSilence().length)
					{
						onBufferEmpty();
					}
				}
			} catch (Exception e) {					
				e.printStackTrace();
			}				
		}	    	
	}



}
