/*
 * Plays tone events on a native RTP context one after another on the thread that runs it. run
 * starts a tone, sleeps for the fixed timeout, stops the tone, then takes the next tone queued by
 * addEvent, and it ends when the queue is empty. Both methods check the active flag and the queue
 * under the queue's lock, so a tone added concurrently is either played or refused, not silently
 * dropped.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import com.belmevia.lib.android.nativertp.core.NativeRtpContext;

import java.util.LinkedList;

public class NativeToneEventTimer implements Runnable {
	 
	protected NativeRtpContext context;
	protected int tone;
	protected long timer;
	protected LinkedList<Integer> eventList;	
	protected volatile boolean active = true;

	public NativeToneEventTimer(NativeRtpContext context, 
			int tone,
			long timeout) {
		

		this.context = context;
		this.tone = tone;
		this.timer = timeout;
		this.eventList = new LinkedList<Integer>();
			
	}
	
	/**
	 * Returns false, without queuing the tone, once the timer has found its queue empty.
	 */
	public boolean addEvent(int nextToneEvent) {
		synchronized (eventList) {
			if (!this.active)
				return false;
			eventList.addLast(new Integer(nextToneEvent));	
			return true;
		}		
	}
	

	@Override
	public void run() {
		boolean play = true;
		do{ 
			this.context.startToneEvent(tone);
			try {
				Thread.sleep(timer);
			} catch (InterruptedException e) {  
				  
			}
			this.context.stopToneEvent(); 
			 
			play = false;
			
			synchronized(eventList){
				
				if(!eventList.isEmpty()) {
					Integer tone = eventList.removeFirst();
					this.tone = tone.intValue();
					play = true;
				} else {
					this.active = false;
				}
			}
		}while (play);
		
		this.active = false;
		
	}
	
	
	public boolean isActive() {
		return this.active;
	}

}
