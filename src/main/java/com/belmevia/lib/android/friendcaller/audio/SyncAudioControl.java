/*
 * Coordinates one playback object and one capture object for a call, with a lazily created shared
 * instance. start resets the activity flags, starts recording and playback, then marks the control
 * as started. writeToPlay forwards frames only after that and marks playback as active.
 * readFromCapture reads raw samples, marks capture as active and reports that no echo cancellation
 * was applied. Play and capture come either from the factories in the RTPSession constructor or
 * from the setters, and they must be present before start.
 */
package com.belmevia.lib.android.friendcaller.audio;

import com.telnevex.rtpv2.RTPSession;
import com.telnevex.sip.audio.Capture;
import com.telnevex.sip.audio.Play;
import com.belmevia.enhance.EchoCancellation;
import com.belmevia.lib.android.friendcaller.audio.capture.BaseCapture;
import com.belmevia.lib.android.friendcaller.audio.capture.CaptureFactory;
import com.belmevia.lib.android.friendcaller.audio.play.BasePlay;
import com.belmevia.lib.android.friendcaller.audio.play.PlayFactory;
import com.belmevia.lib.android.friendcaller.util.debug.FileDump;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.androidlog.Ln;

public class SyncAudioControl implements ISyncAudioControl {

	private boolean _forceAecOff;

    //////////////////////////////////////////////////////////////////////
    private static ISyncAudioControl __instance;

    /**
     * The first call builds the instance with the no-argument constructor, which leaves play and
     * capture null until setPlay and setCapture supply them.
     */
    public static ISyncAudioControl instance() {
        if (__instance == null) {
            __instance = new SyncAudioControl();
        }
        return __instance;
    }

    /**
     * Frame size in samples (16 bit (shorts))
     */
    private final int _frameSizeInSamples = 160;

    private FileDump _captureFileDump;
    private FileDump _playFileDump;
    private FileDump _aecCaptureFileDump;

    /**
     * writeToPlay compares data against this exact array by reference to decide whether to log the
     * buffer level.
     */
    short[] _silence = new short[_frameSizeInSamples];
    short[] _playBuffer = new short[_frameSizeInSamples];
    short[] _captureBuffer = new short[_frameSizeInSamples];

    private boolean _isPlayActive = false;
    private boolean _isCaptureActive = false;
    private boolean _isStarted = false;

    private final int _count = 0;

    private BasePlay _play;
    private BaseCapture _capture;

    //////////////////////////////////////////////////////////////////////
    public SyncAudioControl() {

        openDumpFiles("0");

        EchoCancellation.instance().init(_frameSizeInSamples, 600);

        reset();
    }

    //////////////////////////////////////////////////////////////////////
    public SyncAudioControl(RTPSession sipSession) {
        this();

        // The factory results are cast to the base types, and each gets a back-reference to this
        // control.
        _play = (BasePlay) PlayFactory.createPlay(sipSession);
        _capture = (BaseCapture) CaptureFactory.createCapture(sipSession);

        _play.setSyncAudioControl(this);
        _capture.setSyncAudioControl(this);
    }

    private void openDumpFiles(String prefix) {
    }

    @Override
    public void closeDumpFiles() {
    }

    //////////////////////////////////////////////////////////////////////
    private boolean isStarted() {
        // True only once data has actually flowed in both directions, unlike _isStarted, which
        // start sets as soon as the devices are launched.
        return _isPlayActive && _isCaptureActive;
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void reset() {
        // Clears only the flags. The play and capture objects keep running.
        _isCaptureActive = false;
        _isPlayActive = false;
        _isStarted = false;
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public synchronized void writeToPlay(short[] data, int len) {

        // Frames written before start are dropped with a log entry.
        if (!_isStarted) {
            Ln.d("audio", "writeToPlay() - AudioControl is not started!");
            return;
        }

        int written = _play.writeToTrack(data, len);

        if (data == _silence) {
            Ln.d("audio", "PlayBuffer Level: %d, written: %d", _play.getBufferLevel(), written);
        }

        _isPlayActive = true;
    }

    //////////////////////////////////////////////////////////////////////
	/**
	 * Read from capture buffer into captureData. No echo cancellation is
	 * applied, so echoCancellationApplied is always set to false.
	 */
	@Override
	public int readFromCapture(short[] captureData, short[] echoCancelledData, short[] playData, Out<Boolean> echoCancellationApplied) {

		echoCancellationApplied.value = false;

		// Reads up to the full length of captureData, regardless of the 160-sample frame size, and
		// passes the read call's return value through unchanged.
		int ret = _capture.getRecord().read(captureData, 0, captureData.length);

		handlePlayBufferIsEmpty();

		_isCaptureActive = true;

		return ret;
	}

	/**
	 * Returns true when playback is active and fewer than 160 samples remain buffered. For
	 * example, a level of 100 logs and returns true. No samples are written here.
	 */
	private boolean handlePlayBufferIsEmpty() {
		boolean result = false;

		if (_isPlayActive) {
			int bufferLevel = _play.getBufferLevel();
			if (bufferLevel < _frameSizeInSamples) {
				result = true;
				Ln.d("audio", "PlayBuffer is (almost) empty (%d) -> adding silence", bufferLevel);
			}
		}

		return result;
	}

    //////////////////////////////////////////////////////////////////////
    private void handleEchoCancellation(short[] data, short[] echoCancelledData, Out<Boolean> outEchoCancellation) {
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void dump(short[] play, short[] capture, short[] capture_aec, int nofSamples) {
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void setPlay(BasePlay play) {
        _play = play;
    }

    //////////////////////////////////////////////////////////////////////
    public Play getPlay() {
        // Returns the BasePlay field through the Play type, which relies on BasePlay being a Play.
        return _play;
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void setCapture(BaseCapture capture) {
        _capture = capture;
    }

    //////////////////////////////////////////////////////////////////////
    public Capture getCapture() {
        return _capture;
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void start() {
    	Ln.d("audio", "SynchronizedAudioControl.start()");

        // Resetting first keeps activity flags from a previous session from counting in this one.
        reset();

        _capture.getRecord().startRecording();
        _play.initTrackAndStartPlaying();
        // Set only after both devices are started, so writeToPlay drops frames until recording and
        // playback are running.
        _isStarted = true;
    }

    //////////////////////////////////////////////////////////////////////
    @Override
    public void stop() {
    	Ln.d("audio", "Stopping SyncAudioControl...");

    	// Shuts down capture before play. The started and activity flags keep their values until
    	// the next start or reset.
    	_capture.shutdown();
    	_play.shutdown();

    	closeDumpFiles();
    }

    @Override
    public boolean isInitialized() {
        // Checks only that both objects are present, not that they have been started.
        return _play != null && _capture != null;
    }

    @Override
    public void forceAecOff(boolean value) {
        _forceAecOff = value;
    }

}
