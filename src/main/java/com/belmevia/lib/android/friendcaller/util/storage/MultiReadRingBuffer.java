/*
 * Circular buffer of 16-bit samples with one write position and an independent read position per
 * reader, so several consumers can read one stream at their own pace. get and discard advance a
 * reader by at most its level, lookBehind copies without moving it, and the EOF flag is only
 * stored for callers.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

import java.util.Arrays;

public class MultiReadRingBuffer {
	public final static int DEFAULT_BUFFER_SIZE = 16 * 1024;

	private int _bufferSize = 0;
	private short[] _buffer = null;
	private int _writePos = 0;
	private int[] _readers;
	private boolean _eof = false;

	public MultiReadRingBuffer(){
		this(DEFAULT_BUFFER_SIZE, 1);
	}
	public MultiReadRingBuffer(int size, int numReaders) {
		_bufferSize = size;
		_buffer = new short[_bufferSize];
		
		_readers = new int[numReaders];
	}

	public int size() {
		return _buffer.length;
	}

	/**
	 * Only grows; existing samples keep their array indices, and positions are unchanged.
	 */
	public synchronized void resize(int newSize) {
		if (_bufferSize < newSize) {
			short[] tmp = new short[newSize];
			System.arraycopy(_buffer, 0, tmp, 0, _buffer.length);

			_buffer = tmp;
			_bufferSize = newSize;
		}
	}

	/**
	 * Counts the samples from the reader forward to the write position, wrapping at the end.
	 * Example with size 16: write 3 and reader 14 give 16 - (14 - 3) = 5. Equal positions count as
	 * empty.
	 */
	public int level(int reader) {
		return _writePos == _readers[reader] 
				? 0
				: (_writePos < _readers[reader] ? _bufferSize
						- (_readers[reader] - _writePos)
						: _writePos - _readers[reader]);
	}

	public synchronized void clear() {
		_writePos = 0;
		Arrays.fill(_readers, 0);
	}

	public synchronized void put(short[] data, int offset, int len) {
		if (len != 0) {
			// Data that does not fit before the end is split, with the rest written from index 0;
			// reader positions are neither checked nor moved.
			if (_writePos <= _buffer.length - len) {
				System.arraycopy(data, offset, _buffer, _writePos, len);
			} else {
				int first = _bufferSize - _writePos;
				int rem = len - first;
				System.arraycopy(data, offset, _buffer, _writePos, first);
				System.arraycopy(data, offset + first, _buffer, 0, rem);
			}

			_writePos = (_writePos + len) % _buffer.length;
		}
	}

	/**
	 * Copies up to len samples into data from index 0, starting offset samples before the reader's
	 * position and stopping at the write position; the reader does not move.
	 */
	public int lookBehind(int reader, short[] data, int offset, int len) {
		if (len == 0) {
			return 0;
		} else {
			int pos = _readers[reader] - offset;
			if (pos < 0) {
				pos += _buffer.length;
			}

			if (pos < _writePos) {
				int count = Math.min(len, _writePos - pos);
				System.arraycopy(_buffer, pos, data, 0, count);
				return count;
			} else {
				int count = Math.min(len, _bufferSize - pos);
				System.arraycopy(_buffer, pos, data, 0, count);

				if (len > count) {
					int rem = Math.min(len - count, _writePos);
					System.arraycopy(_buffer, 0, data, count, rem);
					count += rem;
				}

				return count;
			}
		}
	}

	public synchronized int get(int reader, short[] data, int offset, int len) {
		return len == 0 || level(reader) <= 0 ? 0 : copyDataOut(reader, data,
				offset, Math.min(len, level(reader)));
	}

	private int copyDataOut(int reader, short[] data, int offset, int len) {
		int pos = _readers[reader];
		if (pos < _writePos) {
			int count = Math.min(len, _writePos - pos);
			System.arraycopy(_buffer, pos, data, offset, count);
			_readers[reader] = (pos + count) % _bufferSize;
			return count;
		} else {
			int count = Math.min(len, _bufferSize - pos);
			System.arraycopy(_buffer, pos, data, offset, count);
			_readers[reader] = (pos + count) % _bufferSize;

			// The part after the wrap is read through get, which continues from index 0 and
			// advances the reader again.
			if (len > count) {
				count += get(reader, data, offset + count, len - count);
			}

			return count;
		}
	}

	public synchronized boolean discard(int reader, int count) {
		if (count > level(reader)) {
			return false;
		}

		_readers[reader] = (_readers[reader] + count) % _bufferSize;

		return true;
	}

	/**
	 * Moves the reader to count positions behind the write position, so its level becomes count;
	 * it fails when fewer than count samples are unread.
	 */
	public synchronized boolean discardReverse(int reader, int count) {
		int level = level(reader);

		if (count > level) {
			return false;
		}
		
		// wrap around to the end of the buffer when moving back past index 0
		_readers[reader] = ((_writePos - count) % _buffer.length + _buffer.length) % _buffer.length;
		return true;
	}

	public boolean isEOF() {
		return _eof;
	}

	public void setEOF(boolean eof) {
		_eof = eof;
	}


	public String toSimpleString(int reader) {
		return ", Level: " + level(reader) + ", ReadPos: "
				+ _readers[reader] + ", WritePos: " + _writePos;
	}
}
