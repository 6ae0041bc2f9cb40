package com.telnevex.rtpv2;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * The receiving side of an RTP session's audio: the session hands each packet of its payload type
 * to handleRTPEvent, and read takes them out in sequence order. The jitter buffer holds at most
 * MAX_BUFFERED packets; beyond that the oldest is dropped.
 */
public class RTPStreamV2 {

	public static class StreamClosedException extends Exception {
		private static final long serialVersionUID = 1L;
	}

	private static final int MAX_BUFFERED = 50;

	protected final RTPSession _rtpSession;
	private boolean _isStreamClosed = false;

	private final PriorityQueue<RTPPacket> _queue = new PriorityQueue<RTPPacket>(MAX_BUFFERED,
			new Comparator<RTPPacket>() {
				// the 16-bit sequence number wraps around, so the shorter way round decides
				@Override
				public int compare(RTPPacket lhs, RTPPacket rhs) {
					return (short) (lhs.getSequenceNumber() - rhs.getSequenceNumber());
				}
			});

	public RTPStreamV2(RTPSession rtpSession) {
		_rtpSession = rtpSession;
		if (rtpSession != null)
			rtpSession.addRTPStream(this);
	}

	public void handleRTPEvent(RTPPacket packet) {
		synchronized (_queue) {
			if (_queue.size() >= MAX_BUFFERED)
				_queue.poll();
			_queue.add(packet);
			_queue.notifyAll();
		}
	}

	/**
	 * Waits until a packet is buffered, and throws once the stream is closed.
	 */
	public RTPPacket read() throws StreamClosedException {
		synchronized (_queue) {
			while (_queue.isEmpty() && !_isStreamClosed) {
				try {
					_queue.wait();
				} catch (InterruptedException e) {
					throw new StreamClosedException();
				}
			}
			if (_isStreamClosed)
				throw new StreamClosedException();
			return _queue.poll();
		}
	}

	public int available() {
		synchronized (_queue) {
			return _queue.size();
		}
	}

	/**
	 * Leaves the session and wakes a waiting read.
	 */
	public void close() {
		if (_rtpSession != null)
			_rtpSession.removeRTPStream(this);
		synchronized (_queue) {
			_isStreamClosed = true;
			_queue.notifyAll();
		}
	}
}
