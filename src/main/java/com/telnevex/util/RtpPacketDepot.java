package com.telnevex.util;

import com.telnevex.rtpv2.RTPPacket;

import java.util.LinkedList;

/**
 * Process-wide pool of RTP packet objects. The RTP receiver takes the oldest deposited packet
 * first, so a packet handed back a moment ago is reused last.
 */
public class RtpPacketDepot {

	private static RtpPacketDepot __instance = new RtpPacketDepot(64);

	public static RtpPacketDepot instance(){
		return __instance;
	}

	private final LinkedList<RTPPacket> _packets = new LinkedList<RTPPacket>();
	private final int _capacity;

	private RtpPacketDepot(int capacity){
		_capacity = capacity;
	}

	/**
	 * Returns a pooled packet, or a new one when none is pooled.
	 */
	public synchronized RTPPacket getPacket(){
		return _packets.isEmpty() ? new RTPPacket() : _packets.poll();
	}

	/**
	 * A null packet, or one beyond capacity, is refused and false is returned.
	 */
	public synchronized boolean deposit(RTPPacket packet){
		if(packet == null || _packets.size() >= _capacity)
			return false;
		_packets.add(packet);
		return true;
	}

	public synchronized void clear(){
		_packets.clear();
	}
}
