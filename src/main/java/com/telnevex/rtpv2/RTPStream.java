/*
 * Turns the packets that RTPStreamV2 hands out in sequence order into one stream of bytes. It
 * keeps one packet at a time and reads through its payload before fetching the next.
 */
package com.telnevex.rtpv2;

import java.io.IOException;
import java.io.InputStream;

/**
 * The received audio payloads of an RTP session as one InputStream, in sequence order. read ends
 * with -1 once the session is terminated.
 */
public class RTPStream extends InputStream {

	private final RTPStreamV2 _stream;
	private byte[] _current = null;
	private int _currentLength = 0;
	private int _currentOffset = 0;

	public RTPStream(RTPSession rtpSession) throws IOException {
		if (rtpSession == null)
			throw new IOException("no RTP session");
		_stream = new RTPStreamV2(rtpSession);
	}

	/**
	 * Loops past packets with an empty payload, where offset 0 is not below length 0. Returns
	 * false only once RTPStreamV2 reports it is closed.
	 */
	private boolean fill() {
		while (_current == null || _currentOffset >= _currentLength) {
			try {
				RTPPacket packet = _stream.read();
				_current = packet.getData();
				_currentLength = packet.getDataLength();
				_currentOffset = 0;
			} catch (RTPStreamV2.StreamClosedException e) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		return fill() ? (_current[_currentOffset++] & 0xFF) : -1;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0)
			return 0;
		if (!fill())
			return -1;
		// Copies no more than what is left of the current packet. For example, with 100 of 160
		// bytes read and len 200, it returns 60.
		int n = Math.min(len, _currentLength - _currentOffset);
		System.arraycopy(_current, _currentOffset, b, off, n);
		_currentOffset += n;
		return n;
	}

	@Override
	public int available() {
		// Counts only the unread bytes of the current packet, not the packets still buffered.
		return _current == null ? 0 : _currentLength - _currentOffset;
	}

	@Override
	public void close() {
		_stream.close();
	}
}
