/*
 * Measures how far wall-clock time has run ahead of the playback time of the packets counted since
 * start(), and randomly drops packets once that lag reaches 400 ms. start() must come first,
 * because it sets the start time and resets the count and delay. shouldDropPacket() calls
 * updateDelay() itself, so each call counts one packet. A dropped packet is counted a second time,
 * which moves the expected timeline forward by one more packet length and lowers the next computed
 * delay.
 */
package com.belmevia.lib.android.friendcaller.audio.cybernetics;

import com.belmevia.lib.android.friendcaller.util.GlobalRand;
import com.belmevia.lib.androidlog.Ln;

public class DelayCybernetics implements IDelayCybernetics {

	// *******************************************************************************
	// * Fields
	// *******************************************************************************
	
	private long _startTime;
	private long _packetCount = 0;
	private long _packetLengthInMillis;  
	private long _delay;
	
	// *******************************************************************************
	// * Constructors / Destructor
	// *******************************************************************************
	public DelayCybernetics(long packetLengthInMillis){
		_packetLengthInMillis = packetLengthInMillis;
	}
	
	// *******************************************************************************
	// * Public Methods
	// *******************************************************************************
	public long getStartTime(){
		return _startTime; 
	}
	
	// *******************************************************************************
	// * Implement IDelayCybernetics
	// *******************************************************************************

	@Override
	public long getDelay() {
		return _delay;
	}

	@Override
	public void updateDelay() {
		// The value logged here is the delay from the previous update, because the count is
		// checked before it is incremented.
		if(_packetCount % 100 == 0){
			Ln.d("AudioPlay", "Delay: %d", _delay);
		}

		++_packetCount;
		long timeOfPackets = _packetCount * _packetLengthInMillis;
		
		// Delay is the wall-clock time beyond the playback time of the packets so far
		_delay = System.currentTimeMillis() - _startTime;
		_delay -= timeOfPackets;
		// Example with 20 ms packets: after 50 packets the packets cover 1000 ms, so 1500 ms
		// elapsed gives a delay of 500, while 900 ms elapsed gives -100, which is clamped to 0.
		_delay = Math.max(0, _delay);
	}

	@Override
	public void start() {
		_delay = 0;
		_packetCount = 0;
		_startTime = System.currentTimeMillis();
	}

	@Override
	public void stop() {
		//do nothing here!
	}

	@Override
	public boolean shouldDropPacket(byte[] packet) {
		boolean drop = false;
		
		updateDelay();
		
		// Once the delay is at least 400, each call drops when GlobalRand.nextFloat() is below
		// 0.1.
		if(_delay >= 400){
			float dropProb = (float)0.1;
			
			drop =  GlobalRand.nextFloat() < dropProb;
			
			if(drop){
				// Counting the dropped packet again subtracts one more packet length from the next
				// delay.
				++_packetCount;
			}
		}
		return drop;
	}	
}
