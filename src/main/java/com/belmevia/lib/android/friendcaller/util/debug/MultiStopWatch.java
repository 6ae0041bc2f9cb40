/*
 * Measures wall-clock intervals in milliseconds. start or resume marks the beginning of an
 * interval, and stop returns the time since that mark and adds it to a running sum.
 */
package com.belmevia.lib.android.friendcaller.util.debug;

public class MultiStopWatch {
	
	private long _startTime = -1;

	private long _intermediateStartTime = -1;
	private long _stoppedSum = 0;
	
	
	public boolean hasStarted() {
		// The value stays negative until start has been called.
		return _startTime >= 0;
	}
	
	public long start() {
		_startTime = System.currentTimeMillis();
		_intermediateStartTime = _startTime;
		
		return _startTime;
	}
	
	public long stop() {
		
		long intermediateTimeDiff = System.currentTimeMillis() - _intermediateStartTime;
		_stoppedSum += intermediateTimeDiff;

		return intermediateTimeDiff;
	}
	
	public long resume() {
		return (_intermediateStartTime = System.currentTimeMillis());
	}
}
