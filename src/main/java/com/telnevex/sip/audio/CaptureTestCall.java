package com.telnevex.sip.audio;

import com.telnevex.logger.SipLogger;
import com.telnevex.rtpv2.RTPSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Audio source of a test call: sends the start message, then echoes the packets that its
 * PlayTestCall receives, and the end message when stopped. The messages hold encoded audio of the
 * session's payload type, 160 bytes (20 ms of G.711) a packet.
 */
public class CaptureTestCall extends Capture {
	private static final int 				__packetSize 	= 160;
	private static final int 				__packetTime 	= 20;

	private final InputStream 				_startMessage;
	private final InputStream 				_endMessage;
	private final LinkedBlockingQueue<byte[]> _echo 		= new LinkedBlockingQueue<byte[]>();
	private volatile boolean 				_isActive 		= true;

	public CaptureTestCall(RTPSession rtpSession, InputStream startMessage, InputStream endMessage) {
		setRtpSession(rtpSession);
		_startMessage = startMessage;
		_endMessage = endMessage;
	}

	/**
	 * Queues a received packet to be sent back.
	 */
	public void echo(byte[] data, int length) {
		final byte[] copy = new byte[length];
		System.arraycopy(data, 0, copy, 0, length);
		_echo.offer(copy);
	}

	@Override
	public void run() {
		try {
			sendMessage(_startMessage);
			while (_isActive) {
				final byte[] packet = _echo.poll(__packetTime, TimeUnit.MILLISECONDS);
				if (packet != null && !isSilence())
					rtpSession.sendRTPPacket(packet, packet.length);
			}
			sendMessage(_endMessage);
		} catch (Exception e) {
			SipLogger.error("CaptureTestCall", e);
		} finally {
			try {
				if (_endMessage != null)
					_endMessage.close();
			} catch (IOException e) {
				SipLogger.error("CaptureTestCall", e);
			}
		}
	}

	private void sendMessage(InputStream message) throws IOException, InterruptedException {
		if (message == null)
			return;
		final byte[] packet = new byte[__packetSize];
		int len;
		try {
			while ((len = message.read(packet, 0, __packetSize)) > 0) {
				rtpSession.sendRTPPacket(packet, len);
				Thread.sleep(__packetTime);
			}
		} finally {
			message.close();
		}
	}

	@Override
	public void stopProcessing() {
		_isActive = false;
	}
}
