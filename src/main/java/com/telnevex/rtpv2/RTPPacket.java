package com.telnevex.rtpv2;

import com.telnevex.util.ByteArrayDepot;
import com.telnevex.util.RtpPacketDepot;

/**
 * One received RTP packet (RFC 3550): header fields and the payload. Packets and their payload
 * arrays come from RtpPacketDepot and ByteArrayDepot, and whoever consumes them hands them back.
 */
public class RTPPacket {
	static final int HEADER_SIZE = 12;

	private int _payloadType;
	private boolean _marker;
	private int _sequenceNumber;
	private long _timeStamp;
	private long _ssrc;
	private byte[] _data;
	private int _dataLength;

	public RTPPacket() {
	}

	/**
	 * Reads the packet in buf[0..length). Returns null when it is no RTP version 2 packet.
	 * CSRC entries, a header extension and padding are skipped.
	 */
	static RTPPacket parse(byte[] buf, int length) {
		if (length < HEADER_SIZE || (buf[0] & 0xC0) != 0x80)
			return null;
		int offset = HEADER_SIZE + (buf[0] & 0x0F) * 4;
		if ((buf[0] & 0x10) != 0) {
			if (length < offset + 4)
				return null;
			offset += 4 + (((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF)) * 4;
		}
		int end = length;
		if ((buf[0] & 0x20) != 0)
			end -= buf[length - 1] & 0xFF;
		if (end < offset)
			return null;

		RTPPacket packet = RtpPacketDepot.instance().getPacket();
		packet._marker = (buf[1] & 0x80) != 0;
		packet._payloadType = buf[1] & 0x7F;
		packet._sequenceNumber = ((buf[2] & 0xFF) << 8) | (buf[3] & 0xFF);
		packet._timeStamp = readUnsigned32(buf, 4);
		packet._ssrc = readUnsigned32(buf, 8);
		packet._dataLength = end - offset;
		packet._data = ByteArrayDepot.instance().getArray(packet._dataLength);
		System.arraycopy(buf, offset, packet._data, 0, packet._dataLength);
		return packet;
	}

	/**
	 * Writes the 12-byte header into buf and returns its size.
	 */
	static int writeHeader(byte[] buf, int payloadType, boolean marker, int sequenceNumber, long timeStamp, long ssrc) {
		buf[0] = (byte) 0x80;
		buf[1] = (byte) ((marker ? 0x80 : 0) | (payloadType & 0x7F));
		buf[2] = (byte) (sequenceNumber >> 8);
		buf[3] = (byte) sequenceNumber;
		writeUnsigned32(buf, 4, timeStamp);
		writeUnsigned32(buf, 8, ssrc);
		return HEADER_SIZE;
	}

	private static long readUnsigned32(byte[] buf, int offset) {
		return ((long) (buf[offset] & 0xFF) << 24) | ((buf[offset + 1] & 0xFF) << 16)
				| ((buf[offset + 2] & 0xFF) << 8) | (buf[offset + 3] & 0xFF);
	}

	private static void writeUnsigned32(byte[] buf, int offset, long value) {
		buf[offset] = (byte) (value >> 24);
		buf[offset + 1] = (byte) (value >> 16);
		buf[offset + 2] = (byte) (value >> 8);
		buf[offset + 3] = (byte) value;
	}

	public int getPayloadType() {
		return _payloadType;
	}

	public boolean isMarker() {
		return _marker;
	}

	public int getSequenceNumber() {
		return _sequenceNumber;
	}

	public long getTimeStamp() {
		return _timeStamp;
	}

	public long getSsrc() {
		return _ssrc;
	}

	/**
	 * The payload; only its first getDataLength() bytes are valid.
	 */
	public byte[] getData() {
		return _data;
	}

	public int getDataLength() {
		return _dataLength;
	}
}
