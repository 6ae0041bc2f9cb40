package com.belmevia.lib.android.friendcaller.audio;

import com.belmevia.lib.android.friendcaller.audio.capture.BaseCapture;
import com.belmevia.lib.android.friendcaller.audio.play.BasePlay;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;

/**
 * Controls one player and one capturer together. Play and capture must both be set before start,
 * read and write are used.
 */
public interface ISyncAudioControl {


    void reset();

    /**
     * Writes the first length samples of data to playback.
     */
    void writeToPlay(short[] data, int length);

    /**
     * Read from capture buffer.
     *
     * @param inData            Raw captured samples
     * @param outData           Echo cancelled samples
     * @param playData          Played samples
     * @param outEchoCancelled  True if echo cancellation was performed
     * @return number of samples read
     */
    int readFromCapture(short[] inData, short[] outData, short[] playData, Out<Boolean> outEchoCancelled);

    void dump(short[] playSamples, short[] recordSamples, short[] echoSamples, int samplesPerChannel);

    void setPlay(BasePlay play);

    void setCapture(BaseCapture capture);

    void closeDumpFiles();

    void start();

    void stop();

    /**
     * True once both a player and a capturer are present.
     */
    boolean isInitialized();

    void forceAecOff(boolean value);

}
