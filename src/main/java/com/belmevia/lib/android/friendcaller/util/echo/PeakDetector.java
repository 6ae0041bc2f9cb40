/*
 * Detects peaks in a stream of values fed one at a time. A peak is reported on the first falling
 * value after a rise, and only when the previous value exceeds the threshold. That previous value
 * must also stand more than a quarter of its height above the ground level, which is the last
 * value seen while falling.
 */
package com.belmevia.lib.android.friendcaller.util.echo;

public class PeakDetector 
{
	private double _prevValue = -1;
	private boolean _wasRising = false;
	private double _slope = 0.0;
	private double _groundLevelOfPeak = 0.0;
	
	private double _threshold = 0.0;
	
	public PeakDetector() {}
	
	public PeakDetector(double threshold) {
		this._threshold = threshold;
	}
	
	public void reset() {
		// Setting -1 makes the next feed act as the first value.
		this._prevValue = -1;
		this._wasRising = false;
		this._slope = 0.0;
		this._groundLevelOfPeak = 0.0;
	}
	
	public boolean feed(double value) {
		// no peak on first value or on a zero value
		if(value == 0 || _prevValue < 0.0) {
			_prevValue = value;
			return false;
		}
		
		boolean isFalling = false;
		
	
		if(_prevValue > value)
			isFalling = true;
			
		// For example, with threshold 1, feeding 2, 5, 3: at 3 the previous value 5 had risen,
		// exceeds 1, and 5 - 0 > 1.25, so a peak is reported, and the ground level becomes 3.
		boolean peak = 
			this._wasRising && 
			_prevValue > this._threshold &&
			(_prevValue - _groundLevelOfPeak) > (_prevValue / 4)
			&& isFalling;
		
		if(isFalling)
			_groundLevelOfPeak = value;
		
		this._wasRising = value > this._prevValue ? true : false;
		this._slope = value - this._prevValue;
		
		_prevValue = value;
		
		return peak;
	}
}
