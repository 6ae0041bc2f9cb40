/*
 * Wraps an Android AudioRecord, built from a source, rate, channel and format, into a runnable
 * capture whose loops come from subclasses through capture() and synchronizedCapture(). Each
 * constructor stores the settings, sizes the buffer and then creates the record while holding a
 * static lock. run() holds the same lock, so no two instances' runs or record creations overlap.
 * run() takes the synchronized loop when a sync audio control is set, otherwise the plain loop,
 * and closes the record when the loop ends. start() and stop() go to the sync control when one is
 * set, and act on the AudioRecord directly otherwise.
 */
package com.belmevia.lib.android.friendcaller.audio.capture;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.android.friendcaller.audio.ISyncAudioControl;
import com.belmevia.lib.android.friendcaller.audio.codecs.ICodec;
import com.belmevia.lib.androidlog.Ln;

public abstract class BaseCapture extends Capture implements ICapture {

	/**
	 * Static, so every instance in the process shares it: record creation and whole capture runs
	 * happen one at a time.
	 */
	private static Object 			__captureLock = new Object();
	/**
	 * Starts true and is polled by the subclass loops; volatile so a write from another thread
	 * through setActive is seen by the loop.
	 */
	private volatile boolean 		_isActive = true;
	private AudioRecord 			_record;
	private int 					_audioSource;
	private int 					_sampleRate;
	private int 					_channelConfig;
	private int 					_audioFormat;

	/**
	 * The AudioRecord minimum size times the factor, passed unchanged to the AudioRecord
	 * constructor.
	 */
	private int 					_bufferSize;
	private ICodec 					_codec;
	private ISyncAudioControl 		_syncAudioControl;

	/**
	 * 
	 * @param rtpSession
	 * @param audioSource
	 *            (e.g. MediaRecorder.AudioSource.VOICE_COMMUNICATION, MediaRecorder.AudioSource.MIC)
	 * @param sampleRate
	 * @param channelConfig
	 * @param audioFormat
	 * @param bufferSizeFactor
	 */
	public BaseCapture(RTPSession rtpSession,
			int audioSource, int sampleRate,
			int channelConfig, int audioFormat, int bufferSizeFactor) {
		super();			
		// The fields must be set before the next two calls, because both read them through the
		// getters.
		setRtpSession(rtpSession);
		_audioSource = audioSource;
		_sampleRate = sampleRate;
		_channelConfig = channelConfig;
		_audioFormat = audioFormat;
		initBufferSize(bufferSizeFactor);
		initRecord();
	}

	@SuppressWarnings("unused")
	public BaseCapture(RTPSession rtpSession) {
		// Defaults: microphone, 8000 Hz, mono, 16-bit PCM, buffer factor 1.
		this(rtpSession, MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, 1);
	}

	@SuppressWarnings("unused")
	public BaseCapture(RTPSession rtpSession, int bufferSizeFactor) {
		this(rtpSession, MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_CONFIGURATION_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSizeFactor);
	}
	@SuppressWarnings("unused")
	public BaseCapture(RTPSession rtpSession, int audioSource, int sampleRate,
			int channelConfig, int audioFormat) {
		this(rtpSession, audioSource, sampleRate, channelConfig, audioFormat,
				1);
	}
	private void initBufferSize(int bufferSizeFactor) {
		// A factor below 1 is rejected. If getMinBufferSize returns 640, a factor of 2 gives 1280.
		// For an unsupported configuration it returns a negative error code, and the constructor
		// then throws, which initRecord catches.
		if (bufferSizeFactor < 1) {
			throw new IllegalArgumentException();
		}
		_bufferSize = AudioRecord.getMinBufferSize(_sampleRate, _channelConfig,
				_audioFormat) * bufferSizeFactor;
	}

	private void initRecord() {
		synchronized (__captureLock) {
			try {
				Ln.d("AudioCapture", "initRecord()");
				// If construction throws, the exception is only printed and _record stays null, so
				// isInitialized() returns false for the caller to check.
				_record = new AudioRecord(getAudioSource(), getSampleRate(),
						getChannelConfig(), getAudioFormat(), getBufferSize());
				setGlobalSilence(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void shutdown() {
		// AudioRecord.stop() throws IllegalStateException on a record that is not initialized, so
		// the record is stopped only when it exists and is initialized.
		if (_record != null && isInitialized()) {
			Ln.d("AudioCapture", "stopRecording()");
			_record.stop();
		}
	}

	@Override
	public void start() {
		Ln.d("AudioCapture", "startReording()");
		// With a sync control the control starts the audio, and the AudioRecord is not started
		// here.
		if (_syncAudioControl != null) {
			_syncAudioControl.start();
		} else {
	        _record.startRecording();			
		}
	}

	@Override
	public void stop() {
		if (_syncAudioControl != null) {
			_syncAudioControl.stop();
		} else {
			shutdown();
		}
	}

	@Override
	public void release() {
		if (_record != null) {
			Ln.d("AudioCapture", "release()");
			_record.release();
			// Nulling the field makes a second release() do nothing, and makes isInitialized() and
			// shutdown() treat the record as gone.
			_record = null;
		}
	}

	@Override
	public void close() {
		Ln.d("AudioCapture", "close()");
		// Stop comes before release, so a recording record is halted before its resources are
		// freed.
		stop();
		release();
	}

	@Override
	public boolean isInitialized() {
		return _record != null && _record.getState() == AudioRecord.STATE_INITIALIZED;
	}

	@Override
	public boolean isActive() {
		return _isActive;
	}

	@Override
	public void setActive(boolean value) {
		Ln.d("AudioCapture", "Set active: %b", value);
		_isActive = value;
	}

	@Override
	public AudioRecord getRecord() {
		return _record;
	}

	@Override
	public int getAudioSource() {
		return _audioSource;
	}

	@Override
	public int getBufferSize() {
		return _bufferSize;
	}

	@Override
	public int getSampleRate() {
		return _sampleRate;
	}

	@Override
	public int getChannelConfig() {
		return _channelConfig;
	}

	@Override
	public int getAudioFormat() {
		return _audioFormat;
	}

	@Override
	public void run() {
		// The static lock is held for the whole capture, so a run blocks other instances' runs and
		// constructors until it finishes.
		synchronized (__captureLock) {
			try {
				Thread.currentThread().setName("CaptureThread");
				Ln.d("AudioCapture", "start capture()");
					if (_syncAudioControl != null) {
						synchronizedCapture();
					} else {
						capture();
					}
			} catch (Exception e) {
				SipLogger.error("Capture", e);
			} finally {
				Ln.d("AudioCapture", "finish capture()");
				// Runs even after an exception. It releases the record, so this instance cannot
				// capture again after run() returns.
				close();
				SipLogger.debug("Capture: ...done!");
			}
		}
	}

	@Override
	public void stopProcessing() {
		SipLogger.debug("Capture: StopProcessing...");
		setActive(false);
	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	public abstract void capture();
	public abstract void synchronizedCapture();

	public void setCodec(ICodec codec) {
		_codec = codec;
	}
	
	public ICodec getCodec() {
		return _codec;
	}	

	public void setSyncAudioControl(ISyncAudioControl control) {
		_syncAudioControl = control;
		// control must not be null: the back-reference is set on it at once, and a null throws
		// NullPointerException here.
		_syncAudioControl.setCapture(this);
	}
	
	public ISyncAudioControl getSyncAudioControl() { return _syncAudioControl; }
}
