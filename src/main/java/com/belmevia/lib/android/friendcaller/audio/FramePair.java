/*
 * Holds one frame of played samples next to the frame captured with it. The constructor stores
 * both arrays by reference, without copying them.
 */
package com.belmevia.lib.android.friendcaller.audio;

public class FramePair {

    //////////////////////////////////////////////////////////////////////
    short playFrame[];
    short captureFrame[];

    //////////////////////////////////////////////////////////////////////
    public FramePair(short[] playFrame_, short[] captureFrame_) {

        playFrame = playFrame_;
        captureFrame = captureFrame_;
    }

}
