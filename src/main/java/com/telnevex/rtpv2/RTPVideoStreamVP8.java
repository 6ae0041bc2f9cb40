package com.telnevex.rtpv2;

import com.belmevia.lib.video.VP8Frame;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;

/**
 * The received VP8 video of one sender (SSRC): handleRTPEvent joins the packets of each picture
 * into a VP8Frame, and readFrame hands the frames out in order.
 *
 * Each video packet's payload starts with DESCRIPTOR_SIZE bytes written by RTPSession: flags
 * (start, end, key frame), resolution index, rotation (2 bytes) and picture id (2 bytes). A frame
 * that lost a packet is dropped.
 */
public class RTPVideoStreamVP8 {
	static final int DESCRIPTOR_SIZE = 6;
	static final int FLAG_START = 0x01;
	static final int FLAG_END = 0x02;
	static final int FLAG_KEY = 0x04;

	private static final int MAX_QUEUED_FRAMES = 10;

	private long _ssrc = 0;
	private boolean _isClosed = false;
	private final LinkedList<VP8Frame> _frames = new LinkedList<VP8Frame>();

	private final ByteArrayOutputStream _assembly = new ByteArrayOutputStream();
	private boolean _isAssembling = false;
	private int _expectedSequence = -1;
	private int _lastSequence = -1;

	private long _framesRead = 0;
	private int _lostPackets = 0;
	private long _intervalStart = System.currentTimeMillis();
	private int _intervalFrames = 0;
	private long _intervalBytes = 0;
	private float _fpsRead = 0;
	private float _vdrRecv = 0;

	/**
	 * The session reaches this stream through its video handler, which picks the stream by SSRC.
	 */
	public RTPVideoStreamVP8(RTPSession rtpSession) {
	}

	static void writeDescriptor(byte[] buf, int offset, int flags, int resolutionIndex, int rotation, int pictureId) {
		buf[offset] = (byte) flags;
		buf[offset + 1] = (byte) resolutionIndex;
		buf[offset + 2] = (byte) (rotation >> 8);
		buf[offset + 3] = (byte) rotation;
		buf[offset + 4] = (byte) (pictureId >> 8);
		buf[offset + 5] = (byte) pictureId;
	}

	public void setSsrc(long ssrc) {
		_ssrc = ssrc;
	}

	public long getSsrc() {
		return _ssrc;
	}

	public synchronized void handleRTPEvent(RTPPacket packet) {
		byte[] data = packet.getData();
		int length = packet.getDataLength();
		if (length < DESCRIPTOR_SIZE)
			return;
		int sequence = packet.getSequenceNumber();
		if (_lastSequence >= 0)
			_lostPackets += Math.max(0, (short) (sequence - _lastSequence) - 1);
		_lastSequence = sequence;
		_intervalBytes += length;

		int flags = data[0];
		if ((flags & FLAG_START) != 0) {
			_assembly.reset();
			_isAssembling = true;
		} else if (!_isAssembling || sequence != _expectedSequence) {
			_isAssembling = false;
			return;
		}
		_assembly.write(data, DESCRIPTOR_SIZE, length - DESCRIPTOR_SIZE);
		_expectedSequence = (sequence + 1) & 0xFFFF;

		if ((flags & FLAG_END) != 0) {
			_isAssembling = false;
			int resolutionIndex = data[1];
			int rotation = (short) (((data[2] & 0xFF) << 8) | (data[3] & 0xFF));
			int pictureId = ((data[4] & 0xFF) << 8) | (data[5] & 0xFF);
			byte[] frameData = _assembly.toByteArray();
			VP8Frame frame = new VP8Frame(pictureId, frameData, frameData.length, (flags & FLAG_KEY) != 0,
					RTPSession.MAX_VIDEO_PAYLOAD, rotation, resolutionIndex);
			if (_frames.size() >= MAX_QUEUED_FRAMES)
				_frames.poll().release();
			_frames.add(frame);
			notifyAll();
		}
	}

	/**
	 * Waits for the next whole frame; returns null once the stream is closed.
	 */
	public synchronized VP8Frame readFrame() {
		while (_frames.isEmpty() && !_isClosed) {
			try {
				wait();
			} catch (InterruptedException e) {
				return null;
			}
		}
		if (_isClosed)
			return null;
		_framesRead++;
		_intervalFrames++;
		return _frames.poll();
	}

	public synchronized void notifyClose() {
		_isClosed = true;
		notifyAll();
	}

	private void updateRates() {
		long now = System.currentTimeMillis();
		long duration = now - _intervalStart;
		if (duration >= 1000) {
			_fpsRead = _intervalFrames * 1000f / duration;
			_vdrRecv = _intervalBytes * 8f / duration;
			_intervalFrames = 0;
			_intervalBytes = 0;
			_intervalStart = now;
		}
	}

	/**
	 * Frames read per second over the last interval of at least one second.
	 */
	public synchronized float getFpsRead() {
		updateRates();
		return _fpsRead;
	}

	/**
	 * Received video data rate in kbit/s over the last interval of at least one second.
	 */
	public synchronized float getVDRRecv() {
		updateRates();
		return _vdrRecv;
	}

	public synchronized int getLostPacketCountSinceLastInterval() {
		int lost = _lostPackets;
		_lostPackets = 0;
		return lost;
	}

	public synchronized long getFramesRead() {
		return _framesRead;
	}
}
