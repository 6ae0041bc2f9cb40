/*
 * Estimates the delay between played and recorded audio by cross-correlating two equal windows
 * through an FFT. It also offers frame-level helpers that measure how much echo cancellation
 * reduced a signal. feed appends samples to two ring buffers sized for two windows each.
 * getDelay() copies the latest window from each buffer and runs the correlation, reusing
 * preallocated scratch arrays. feed and both getDelay overloads are synchronized because they
 * share those buffers. getDelay_new delegates instead to the EchoCancellation singleton.
 */
package com.belmevia.lib.android.friendcaller.util.echo;

import com.belmevia.enhance.EchoCancellation;
import com.belmevia.lib.android.friendcaller.util.extra.ArraysExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MathExtra;
import edu.emory.mathcs.jtransforms.fft.DoubleFFT_1D;
import com.belmevia.lib.android.friendcaller.util.storage.ShortRingBuffer;

public class EchoMetrics {

	private int _windowSizeInSamples;
	
	private DoubleFFT_1D _fft;
	private double[] _record;
	private double[] _play;
	private short[] _recycledPlayBuffer;
	private short[] _recycledRecBuffer;
	
	private ShortRingBuffer _recHistory;
	private ShortRingBuffer _playHistory;
	
	private EchoDelayIntermediateResults _echoDelayIntermediateResults;
	
	
	/**
	 * Scratch arrays for one correlation. The complex arrays hold interleaved real and imaginary
	 * pairs, so they are twice the window length; result holds only the real parts.
	 */
	private class EchoDelayIntermediateResults {
		public double[] fftRec;
		public double[] fftPlay;
		public double[] multiplyResult;
		public double[] ifftMultiplyResult;
		public double[] result;
		
		public EchoDelayIntermediateResults(int windowSizeInSamples) {
			this.fftRec = new double[2 * windowSizeInSamples];
			this.fftPlay = new double[2 * windowSizeInSamples];
			this.multiplyResult = new double[2 * windowSizeInSamples];
			this.ifftMultiplyResult = new double[2 * windowSizeInSamples];
			this.result = new double[windowSizeInSamples];
		}
	}

	public EchoMetrics(int windowSizeInSamples) {

		// The window must be a power of two, such as 512. DoubleFFT_1D is built for this length,
		// and every complex buffer holds 2 * window doubles.
		if(!MathExtra.isPowerOfTwo(windowSizeInSamples))
			throw new IllegalArgumentException();
		
		_windowSizeInSamples = windowSizeInSamples;
		
		_fft = new DoubleFFT_1D(windowSizeInSamples);
		
		_record = new double[_windowSizeInSamples];
		_play = new double[_windowSizeInSamples];
		
		_recycledPlayBuffer = new short[_windowSizeInSamples];
		_recycledRecBuffer = new short[_windowSizeInSamples];
		
		_recHistory = new ShortRingBuffer(2 * _windowSizeInSamples);
		_playHistory = new ShortRingBuffer(2 * _windowSizeInSamples);
		
		_echoDelayIntermediateResults = new EchoDelayIntermediateResults(_windowSizeInSamples);
	}
	
	public synchronized void feed(short[] play, short[] rec) {
		_playHistory.put(play, 0, play.length, true);
		_recHistory.put(rec, 0, rec.length, true);
	}
	
	public int getDelay_new(short[] record, short[] play) {
		return EchoCancellation.instance().getEchoDelay(record, play);
		
	}
	
	public synchronized int getDelay() {
		
		// Fills the recycled buffers from the tails of both histories, so they are exactly one
		// window long as the overload requires.
		_recHistory.getTail(_recycledRecBuffer, _recycledRecBuffer.length, _recycledRecBuffer.length);
		_playHistory.getTail(_recycledPlayBuffer, _recycledPlayBuffer.length, _recycledPlayBuffer.length);
		
		return getDelay(_recycledPlayBuffer, _recycledRecBuffer);
	}
	
	public synchronized int getDelay(short[] play, short[] record) 
	{
		// Both arrays must be exactly one window long.
		if(record.length != _windowSizeInSamples ||
				play.length != _windowSizeInSamples) 
			throw new IllegalArgumentException();

	    ArraysExtra.shortToDoubleArray(record, this._record);
	    ArraysExtra.shortToDoubleArray(play, this._play);
	    
	    // This is cross-correlation through the FFT: the record spectrum times the conjugate of
	    // the play spectrum, inverse-transformed, gives the correlation at each circular lag. Only
	    // the real part is kept.
	    fftReal(this._record, _echoDelayIntermediateResults.fftRec);
	    fftReal(this._play, _echoDelayIntermediateResults.fftPlay);
	    conj(_echoDelayIntermediateResults.fftPlay);
	    
	    complexMultiply(_echoDelayIntermediateResults.fftRec, _echoDelayIntermediateResults.fftPlay, _echoDelayIntermediateResults.multiplyResult);
	    ifftComplex(_echoDelayIntermediateResults.multiplyResult, _echoDelayIntermediateResults.ifftMultiplyResult);
	    real(_echoDelayIntermediateResults.ifftMultiplyResult, _echoDelayIntermediateResults.result);

	    // The index of the peak is a circular lag, so indices above half the window count as
	    // negative. For example, with a window of 512, index 500 becomes -12 while index 200 stays
	    // 200.
	    int delay = ArraysExtra.indexOfMax(_echoDelayIntermediateResults.result);
	    if(delay > _windowSizeInSamples / 2)
	      delay -= _windowSizeInSamples;

	    return delay;
	}
	
	public void fftReal(double[] input, double[] output) 
	{
		// realForwardFull works on 2n doubles: the n real samples fill the first half, and n
		// interleaved complex values come back.
		if(output.length != input.length * 2)
			throw new IllegalArgumentException();
		
	    System.arraycopy(input, 0, output, 0, input.length);
	    _fft.realForwardFull(output);
	}
	
	public double[] ifftReal(double[] input, double[] output) 
	{
		if(output.length != input.length * 2)
			throw new IllegalArgumentException();

		
	    System.arraycopy(input, 0, output, 0, input.length);
	    // The true flag scales the result by 1/n, so a forward transform followed by this one
	    // returns the input.
	    _fft.realInverseFull(output, true);
		
		return output;
	}
	
	public void fftComplex(double[] input, double[] output) 
	{
		// Complex transforms run in place on n interleaved pairs, so input and output must be the
		// same even length.
		if(output.length != input.length ||
				input.length % 2 != 0)
			throw new IllegalArgumentException();
		
		System.arraycopy(input, 0, output, 0, input.length);
		_fft.complexForward(output);
	}

	public double[] ifftComplex(double[] input, double[] output) 
	{
		if(output.length != input.length ||
			input.length % 2 != 0)
			throw new IllegalArgumentException();
		
		System.arraycopy(input, 0, output, 0, input.length);
		_fft.complexInverse(output, true);
		
		return output;
	}
	
	private double[] conj(double[] input, double[] output) 
	{
		// Copies each pair with its imaginary part negated; the one-argument form below does the
		// same in place, which is how getDelay treats fftPlay.
		if(input.length != output.length || 
				input.length % 2 != 0)
			throw new IllegalArgumentException();
		
		for(int k= 0; k<input.length; k+=2) {
			output[k] = input[k];
			output[k+1] = -input[k+1];
		}
		
		return output;
	}
	
	private double[] conj(double[] input) {
		if(input.length % 2 != 0)
			throw new IllegalArgumentException();
		
		for(int i=0; i<input.length; i+=2) {
			input[i+1] = -input[i+1];
		}
		
		return input;
	}
	
	private double[] real(double[] input, double[] output) 
	{
		// Takes the real part of each interleaved pair, so the output is half the input length.
		if(input.length % 2 != 0 ||
				input.length != output.length * 2)
			throw new IllegalArgumentException();
		
		for(int i=0; i<input.length; i+=2) {
			output[i/2] = input[i];
		}
		
		return output;
	}
	
	private double[] complexMultiply(double[] x, double[] y, double[] result) 
	{
		if(x.length != y.length ||
				result.length != x.length)
			throw new IllegalArgumentException();
		
		for(int i=0; i<x.length; i+=2) {
			
			// Applies (a+bi)(c+di) = (ac-bd) + (ad+bc)i to each interleaved pair.
			double re = x[i] * y[i] - x[i+1] * y[i+1];
			double im = x[i] * y[i+1] + x[i+1] * y[i];
			
			result[i] = re;
			result[i+1] = im;
		}
		
		return result;
	}
	
	/**
	 * Returns the fraction of level removed, 1 - cancelled/original. For example, levels 0.2 and
	 * 0.05 give 0.75. A cancelled frame louder than the echo frame gives a negative result, and a
	 * silent echo frame gives 0.
	 */
	public static double getEchoCancelledLevel(short[] echoFrame, short[] echoCancelledFrame) {
		if(echoFrame == null || echoCancelledFrame == null) {
			assert(false);
			return 0;
		}
		
		double echoFrameLevel = getFrameLevel(echoFrame);
		double echoCancelledFrameLevel = getFrameLevel(echoCancelledFrame);
		
		if(echoFrameLevel == 0)
			return 0;
		else
			return (1.0 - (echoCancelledFrameLevel / echoFrameLevel));
	}
	
	public static double getFrameLevel(short[] frame) {
		
		// Null input returns -1 once past the assertion, and an empty frame returns 0.
		if(frame == null) {
			assert(false);
			return -1;
		}
		else if(frame.length == 0) {
			return 0.0;
		}
		
		double sum = 0.0;
		
		// loop through the short[]-frame
		// sum the absolute sample values, normalized to the short range
		for (short curSample: frame)    
			sum += Math.abs(curSample) / (double) Short.MAX_VALUE;
		
		// The result is the mean absolute amplitude, roughly between 0 and 1; samples of 16384 and
		// -16384 give about 0.5.
		return sum / frame.length;
	}
		
	public static String toVisualLevelString(double level, int amp) {
			
		// Takes the square root before scaling. For example, level 0.25 with amp 40 gives 20
		// asterisks.
		int normalizedLevel = (int)(Math.sqrt(level) * amp);
		
		try {
			// A negative normalizedLevel makes this constructor throw, which leads to the error
			// string returned below.
			StringBuilder sb = new StringBuilder(normalizedLevel);
				
			for(int k=0; k<normalizedLevel; k++) {
				sb.append("*");
			}
	
			return sb.toString();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return "error - level = " + normalizedLevel + " (" + level + ")";
	}
}
