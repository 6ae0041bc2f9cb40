/*
 * Buffers incoming RTP packets in timestamp order and hands them one at a time to a reading
 * thread. handleRTPEvent adds packets and wakes a waiting read; read waits on the shared lock
 * object while the buffer is empty, then takes the oldest packet. Delay is estimated from the
 * buffer size and kept in check two ways: arrivals are dropped now and then as the buffer grows,
 * and the oldest packets are trimmed once more than 100 are queued. close wakes any waiting reader
 * so it can throw.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.rtp;

import com.telnevex.rtpv2.RTPPacket;
import com.telnevex.rtpv2.RTPSession;
import com.telnevex.rtpv2.RTPStreamV2;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collections;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class RtpStream extends RTPStreamV2 {

	private final static int __maxBufferSize = 100;
	private Object _waitForBufferLock = new Object();
	private boolean _isClosed = false;

	public RtpStream(RTPSession rs) {
		super(rs);

		_isClosed = false;
    }

	@Override
	public int available() {
		return _buffer.size();
	}
    
    public boolean isEmpty(){
    	return _buffer.isEmpty();
    }
    
    // packets ordered by timestamp
    private SortedSet<RTPPacket> _buffer = Collections.synchronizedSortedSet(
            new TreeSet<RTPPacket>(new Comparator<RTPPacket>() {
            
            	// Packets with equal timestamps compare as 0, so the set keeps only the first of
            	// them and contains() treats a later one as already present.
            	@Override
            	public int compare(RTPPacket lhs, RTPPacket rhs) {
            		return (lhs.getTimeStamp() > rhs.getTimeStamp() ? 
            				1 
            				:
            					(lhs.getTimeStamp() < rhs.getTimeStamp() ? 
            							-1 
            							: 
            								0));
            	}
            })
        );
    private long _packetCount = 0;
    private long _readPacketCount = 0;
    
    @Override
    public void handleRTPEvent(RTPPacket pkt) {
        // A packet whose timestamp is already buffered is ignored and not counted. An arrival into
        // an empty buffer is never dropped; otherwise checkDelay decides.
        if (pkt != null && !_buffer.contains(pkt)) {
        	boolean checkDelay = checkDelay();
        	boolean bufferEmpty = _buffer.isEmpty();
        	boolean drop = !bufferEmpty && checkDelay;
        	if(drop == false){
        		_buffer.add(pkt);
        		notifyBuffer();
        	}
        	else{
        		Ln.d("AudioPlay", "dropping packet...");
        	}
        	_packetCount++;
        }
    }
    
    
    @Override
    public synchronized RTPPacket read() throws StreamClosedException {
        // Waits up to 60 s for a packet; close() or an interrupt ends the wait early and throws.
        // The buffer can still be empty after the wait, and then null is returned.
        if (_buffer.isEmpty()) {
        	waitForBuffer(60 * 1000);
        }
        if(_isClosed || Thread.currentThread().isInterrupted()) {
        	throw new StreamClosedException();
        }
        RTPPacket ret = null;
        if(_buffer.isEmpty()) {
        	Ln.d("AudioPlay", "Buffer is empty!");
        }
        else {
	    	// Trims before taking first(), so after a large backlog the returned packet comes from
	    	// the newest 50.
	    	handleMassiveDelay();
	        ret = _buffer.first();
	        _buffer.remove(ret);
	        
	        if(_readPacketCount % 50 == 0){
	        	Ln.d("AudioPlay", "Delay (Time/Packets): %d / %d", 
	        			getCurrentDelay(),
	        			_buffer.size());
	        }
	        
	        _readPacketCount++;
        }
        return ret;
    }
    
    /**
     * Above 100 queued packets, removes the oldest until 50 remain; with 101 queued it removes 51.
     * Locking the set itself keeps the loop's size checks and removals from interleaving with
     * concurrent adds.
     */
    private void handleMassiveDelay(){
    	int removed = 0;
    	if(_buffer.size() > __maxBufferSize){
    		synchronized(_buffer){
		    	while(_buffer.size() > __maxBufferSize / 2){
		    		RTPPacket pkt = _buffer.first();
		    		_buffer.remove(pkt);
		    		removed++;
		    	}
    		}
    		Ln.d("AudioPlay", "*** handled massive delay and dropped %d packets", removed);
    	}
    }
    
    public long incPacketCount(){
    	return ++_packetCount;
    }
    
    /**
     * Counts each buffered packet as 20 ms, so 6 packets give 120 ms.
     */
    public long getCurrentDelay(){
    	return _buffer.size() * 20;
    }
    
    @Override
    public void close() {
    	super.close();
    	
    	_isClosed = true;
    	
    	synchronized (_waitForBufferLock) {
    		_waitForBufferLock.notifyAll();
		}
    }   
    
    private void waitForBuffer(long timeout){
    	synchronized (_waitForBufferLock) {
			try {
				_waitForBufferLock.wait(timeout);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				e.printStackTrace();
			}
		}
    }
    
    private void notifyBuffer(){
        synchronized (_waitForBufferLock) {
			// Wakes a single waiter; read is synchronized, so at most one thread waits there at a
			// time.
			_waitForBufferLock.notify();			
		}    	
    }  
	
    /**
     * Drops more often as delay grows, by testing the arrival count against a divisor: under 100
     * ms never, 100–249 every 30th, 250–499 every 20th, 500–1499 every 15th, 1500 and up every
     * 10th. With 8 buffered packets (160 ms) and _packetCount at 60, 60 % 30 == 0, so that arrival
     * is dropped.
     */
    protected boolean checkDelay() {
    	long delayInMs = getCurrentDelay();
    	boolean ret = false;
    	if(delayInMs >= 100 && delayInMs < 250){
    		ret = _packetCount % 30 == 0;
    	}
    	else if(delayInMs >= 250 && delayInMs < 500){
    		ret = _packetCount % 20 == 0;
    	}
    	else if(delayInMs >= 500 && delayInMs < 1500){
    		ret = _packetCount % 15 == 0;
    	}
    	else if(delayInMs >= 1500){
    		ret = _packetCount % 10 == 0;
    	}
    	
    	return ret;
		
	}	
}
