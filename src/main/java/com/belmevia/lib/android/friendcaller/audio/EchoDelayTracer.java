/*
 * Gathers paired recorded and played samples into one fixed-size window. When the window fills, it
 * hands copies to a new thread that computes the echo delay with EchoMetrics and reports it to the
 * listener. The constructor requires a power-of-two size and initialises the native echo-delay
 * state with it.
 */
package com.belmevia.lib.android.friendcaller.audio;

import com.belmevia.enhance.EchoCancellation;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.util.echo.EchoMetrics;
import com.belmevia.lib.android.friendcaller.util.extra.MathExtra;
import com.belmevia.lib.androidlog.Ln;

public class EchoDelayTracer {

    public interface OnDelayUpdateListener extends IDataChangedListener<Integer> {

    }

    //////////////////////////////////////////////////////////////////////
    private short[] _recordBuffer;
    private short[] _playBuffer;
    private int _sizeInSamples = 0;
    private int _currentPos = 0;

    private int _lastDelay;

    //////////////////////////////////////////////////////////////////////
    private OnDelayUpdateListener _listener;
    private EchoMetrics _echoMetrics;


    //////////////////////////////////////////////////////////////////////
    public EchoDelayTracer(int sizeInSamples, OnDelayUpdateListener listener) {

        // The size must be a power of two, so 1024 is accepted and 1000 throws.
        if (!MathExtra.isPowerOfTwo(sizeInSamples)) {
            throw new IllegalArgumentException();
        }

        EchoCancellation.instance().initEchoDelay(sizeInSamples);

        _echoMetrics = new EchoMetrics(sizeInSamples);
        _sizeInSamples = sizeInSamples;
        _listener = listener;

        _recordBuffer = new short[_sizeInSamples];
        _playBuffer = new short[_sizeInSamples];
    }

    //////////////////////////////////////////////////////////////////////
    public synchronized void feed(short[] record, short[] play) {
        if (record.length != play.length || record.length > _sizeInSamples) {
            throw new IllegalArgumentException();
        }

        int spaceLeft = _recordBuffer.length - _currentPos;
        // Samples beyond the window's free space are dropped, not carried into the next window.
        // For example, with size 1024 and position 1000, feeding 100 copies 24 and discards 76.
        int len = Math.min(record.length, spaceLeft);
        System.arraycopy(record, 0, _recordBuffer, _currentPos, len);
        System.arraycopy(play, 0, _playBuffer, _currentPos, len);

        _currentPos += len;

        if (_currentPos >= _sizeInSamples) {
            handleBufferIsFull();
        }
    }

    //////////////////////////////////////////////////////////////////////
    private synchronized void handleBufferIsFull() {
        _currentPos = 0;
        // The windows are cloned so that later feed calls can refill the shared buffers while the
        // background thread reads its own copies.
        final short[] recordWindow = _recordBuffer.clone();
        final short[] playWindow = _playBuffer.clone();

        // Compute the delay off the calling thread
        new Thread(){
            @Override
            public void run() {
                long startTime = System.currentTimeMillis();
                // Every full window starts its own thread. The delay is stored and the listener is
                // called on that thread, not on the thread calling feed.
                _lastDelay = _echoMetrics.getDelay(recordWindow, playWindow);
                Ln.d("echo", "getDelay() duration: %d", System.currentTimeMillis() - startTime);
                fireUpdateEvent(_lastDelay);
            }
        }.start();
    }

    public void reset() {
        // Only rewinds the write position. Old samples stay until the next feed calls overwrite
        // them.
        _currentPos = 0;
    }

    //////////////////////////////////////////////////////////////////////
    public synchronized void fireUpdateEvent(int delay) {
        _listener.onDataChanged(delay);
    }

}
