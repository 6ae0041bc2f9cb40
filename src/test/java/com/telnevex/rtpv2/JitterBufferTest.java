package com.telnevex.rtpv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belmevia.lib.android.friendcaller.c2callclient.rtp.RtpStream;

import org.junit.Test;

/**
 * The jitter buffer that PlayGeneric reads a call's audio from (RtpStream): packets in timestamp
 * order, a backlog thinned the more the longer it grows, and a hang-up that ends the waiting read.
 */
public class JitterBufferTest {

	private static RTPPacket packet(long timeStamp) {
		byte[] buf = new byte[RTPPacket.HEADER_SIZE + 160];
		int header = RTPPacket.writeHeader(buf, 0, false, (int)(timeStamp / 160) & 0xFFFF, timeStamp, 1234);
		return RTPPacket.parse(buf, header + 160);
	}

	@Test
	public void packetsComeOutInTimestampOrderOnce() throws Exception {
		RtpStream stream = new RtpStream(null);
		stream.handleRTPEvent(packet(320));
		stream.handleRTPEvent(packet(160));
		stream.handleRTPEvent(packet(480));
		stream.handleRTPEvent(packet(160));
		assertEquals(3, stream.available());
		assertEquals(160, stream.read().getTimeStamp());
		assertEquals(320, stream.read().getTimeStamp());
		assertEquals(480, stream.read().getTimeStamp());
	}

	@Test
	public void aGrowingBacklogIsThinned() throws Exception {
		RtpStream stream = new RtpStream(null);
		// below 100 ms nothing is dropped; at 400 ms every 20th packet is: here the 21st
		for (int i = 0; i < 30; i++)
			stream.handleRTPEvent(packet(160L * i));
		assertEquals(29, stream.available());
		assertEquals(580, stream.getCurrentDelay());

		// past 100 packets (2 s) a read first drops the oldest down to 50
		for (int i = 30; i < 130; i++)
			stream.handleRTPEvent(packet(160L * i));
		assertEquals(120, stream.available());
		RTPPacket first = stream.read();
		assertEquals(49, stream.available());
		assertTrue(first.getTimeStamp() >= 160L * 70);
	}

	@Test
	public void hangingUpEndsTheWaitingRead() throws Exception {
		final RtpStream stream = new RtpStream(null);
		final Throwable[] ended = new Throwable[1];
		Thread reader = new Thread() {
			@Override
			public void run() {
				try {
					stream.read();
				} catch (Throwable t) {
					ended[0] = t;
				}
			}
		};
		reader.start();
		Thread.sleep(100);
		stream.close();
		reader.join(2000);
		assertTrue(ended[0] instanceof RTPStreamV2.StreamClosedException);
	}
}
