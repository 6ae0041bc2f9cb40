/*
 * Passes a stream of short samples from a writer to a reader through a circular array. _putHere is
 * the write index and _getHere the read index, and equal indices mean empty, so one slot stays
 * unused and at most size()-1 samples are held. put waits, rechecking every second, until there is
 * room, optionally dropping the oldest samples first. get copies out what is stored and can wait
 * once for data. Both sides lock on _signal and notify it after moving data, while getTail and
 * lookBehind copy stored samples without moving the read index.
 */
package com.belmevia.lib.android.friendcaller.util.storage;

public class ShortRingBuffer {
	
	private static final int DEFAULT_BUFFER_SIZE = 16384;
	
	private int _bufferSize = 0;
	private short[] _buffer = null;
	private int _putHere = 0;
	private int _getHere = 0;
	private boolean _eof = false;
	/**
	 * Lock and wait/notify monitor shared by writers and readers.
	 */
	private Object _signal = new Object();
	
	public ShortRingBuffer(){
		this(DEFAULT_BUFFER_SIZE);
	}
	
	public ShortRingBuffer(int size){
		_bufferSize = size;
		_buffer = new short[_bufferSize];
	}
	
	public int size(){
		return _buffer.length;
	}
	
	/**
	 * Only grows; smaller sizes are ignored. Contents are copied to the same indices, except that a
	 * wrapped span from the read position to the old end moves to the new end with the read position.
	 */
	public void resize(int newSize){
		synchronized(_signal){
			if(_bufferSize < newSize){
				short[] newBuffer = new short[newSize];
				System.arraycopy(_buffer, 0, newBuffer, 0, _buffer.length);
				if(_putHere < _getHere){
					// For example, with old size 8, read at 6, write at 2 and new size 12, tail is
					// 2. Those two samples land at 10 and 11 and reading resumes at 10, while
					// indices 0 and 1 stay ahead of the write index.
					int tail = _bufferSize - _getHere;
					System.arraycopy(_buffer, _getHere, newBuffer, newSize - tail, tail);
					_getHere = newSize - tail;
				}
				_buffer = newBuffer;
				_bufferSize = newSize;
			}
		}
	}
	
	/**
	 * Free space excludes the reserved slot: size 8, write 5, read 2 gives 8 - 3 - 1 = 4.
	 */
	public int available(){
		return  _putHere == _getHere ? 
						_bufferSize - 1 : 
						_putHere < _getHere ? 
							_getHere - _putHere - 1: 
								_bufferSize - (_putHere - _getHere) - 1; 
	}
	
	public void clear(){
		synchronized(_signal){
			_putHere = 0;
			_getHere = 0;
			// Wakes all waiting writers and readers once the indices are reset to empty.
			_signal.notifyAll();
		}
	}
	
	public void put(short[] data, int offset, int len){
		put(data, offset, len, false);
	}
	
	public void put(short[] data, int offset, int len, boolean discardIfNecessary){
		if(len == 0){
			return;
		}
		
		synchronized(_signal){
			// Dropping the oldest samples first means the writer does not have to wait for a slow
			// reader.
			if(discardIfNecessary){
				discardIfNecessary(len);
			}
			
			// len must not exceed size()-1, the most available() can ever return; the timed wait
			// rechecks the space every second.
			while(available() < len){
				try{
					_signal.wait(1000);
				}
				catch(Exception e){
					System.out.println("Put.Signal.wait:" + e);
				}
			}
			
			copyDataIn(data, offset, len);
		}
	}

	private void discardIfNecessary(int len) {
		int available = available();
		if(len > available){
			discard(len - available);
		}
	}
	
	private void copyDataIn(short[] data, int offset, int len) {
		int chunk;
		// When write is at or past read, the free space runs to the array end and then wraps. Only
		// the part up to the end is copied here, and the rest goes through put again on the
		// reentrant lock.
		if(_putHere >= _getHere){
			//-- copy to the end
			//--- get up to the mark.
			chunk = Math.min(len, _bufferSize - _putHere);
			System.arraycopy(data, offset, _buffer, _putHere, chunk);
			_putHere = (_putHere + chunk) % _bufferSize;
			
			//--- copy remaining data / if needed to start.
			if(len > chunk){
				put(data, offset + chunk, len - chunk);
			}
		}
		else{
			//--- get up to the mark.
			chunk = Math.min(len, _getHere - _putHere - 1);
			// Here the free space is the gap before the read index, less the reserved slot, and
			// put has already made sure len fits.
			System.arraycopy(data, offset, _buffer, _putHere, chunk);
			_putHere = (_putHere + chunk) % _bufferSize;
		}
		
		synchronized(_signal){
			// Wakes one thread waiting on _signal, such as a get blocked for data.
			_signal.notify();
		}
	}
	
	/**
	 * Samples stored: size 8, write 2, read 6 gives 8 - (6 - 2) = 4.
	 */
	public int level(){
		return _putHere == _getHere ? 
								0 : 
								_putHere < _getHere ? 
										_bufferSize - (_getHere - _putHere) :
										_putHere - _getHere;
	}
	
	public int get(short[] data, int offset, int len){
		return get(data, offset, len, false);
	}
	
	public int get(short[] data, int offset, int len, boolean blockIfEmpty){
		int level = level();
		// Waits at most once and then reads whatever is present, which can still be less than len.
		if(blockIfEmpty && level < len){
			synchronized(_signal){
				try {
					if(level() < len){
						_signal.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		if(len == 0 || level() <= 0){
			return 0;
		}
		int result = 0;
		synchronized(_signal){
			// Asks for no more than is stored, so the result is the count actually copied.
			result = copyDataOut(data, offset, Math.min(len, level()));
		}
		return result;
	}

	private int copyDataOut(short[] data, int offset, int len) {
		int result = 0;
		// Without a wrap, the data lies between read and write. Otherwise it runs to the array
		// end, and the wrapped rest is fetched through get again.
		if(_getHere < _putHere){
			//---get up to the mark.
			int chunk = Math.min(len, _putHere - _getHere);
			System.arraycopy(_buffer, _getHere, data, offset, chunk);
			_getHere = (_getHere + chunk) % _bufferSize;
			result = chunk;
		}
		else{
			//--- get up to the end of the buffer.
			int chunk = Math.min(len, _bufferSize - _getHere);
			System.arraycopy(_buffer, _getHere, data, offset, chunk);
			_getHere = (_getHere + chunk) % _bufferSize;
			result = chunk;
			
			//---copy remaining data if needed.
			if(len > chunk){
				result += get(data, offset + chunk, len - chunk);
			}
		}
		
		// Called while holding _signal; wakes a put waiting for space.
		_signal.notify();
		
		return result;
	}
	
	/**
	 * Copies length samples, starting farEnd samples behind the write index, into data from index
	 * 0, with both values capped at level(). For example, size 16, write 2, farEnd 5, length 4
	 * takes three samples from 13..15 and one from 0. The read index does not move.
	 */
	public int getTail(short[] data, int farEnd, int length){
		farEnd = Math.min(farEnd, level());
		length = Math.min(length, level());
		if(farEnd == 0){
			length = 0;
		}
		else{
			synchronized(_signal){
				if(_putHere >= farEnd){
					System.arraycopy(_buffer, _putHere - farEnd, data, 0, length);
				}
				else{
					int photoIdx = (_putHere - farEnd) * -1;
					int startIdx = _buffer.length - photoIdx;
					photoIdx = Math.min(length, photoIdx);
					System.arraycopy(_buffer, startIdx, data, 0, photoIdx);
					
					if(length > photoIdx){
						int photoIdx2 = length - photoIdx;
						System.arraycopy(_buffer, 0, data, photoIdx, photoIdx2);
					}
				}
			}
		}
		return length;
	}
	
	/**
	 * Skips len samples by moving the read index; asking for more than is stored changes nothing
	 * and returns false.
	 */
	public boolean discard(int len){
		synchronized(_signal){
			if(len > level()){
				return false;
			}
			_getHere = (_getHere + len) % _bufferSize;
		}
		
		return true;
	}
	
	/**
	 * Copies from distance samples before the read index, reaching into data already consumed, up
	 * to the write index, without moving either index. For example, read 1, distance 3, size 16
	 * starts at 14.
	 */
	public int lookBehind(short[] data, int distance, int len){
		if(len == 0){
			return 0;
		}
		
		int readPos = _getHere - distance;
		if(readPos < 0){
			readPos += _buffer.length;
		}
		
		int readLen = 0;
		
		if(readPos < _putHere){
			readLen = Math.min(len, _putHere - readPos);
			System.arraycopy(_buffer, readPos, data, 0, readLen);
		}
		else{
			readLen = Math.min(len, _bufferSize - readPos);
			System.arraycopy(_buffer, readPos, data, 0, readLen);
			
			if(len > readLen){
				int remLen = len - readLen;
				remLen = Math.min(remLen, _putHere);
				System.arraycopy(_buffer, 0, data, readLen, remLen);
				readLen += remLen;
			}
		}
		
		return readLen;
	}
	
	public boolean isEOF(){
		return _eof;
	}
	
	public void setEOF(boolean eof){
		// Only stored for callers; no read or write path here checks it.
		_eof = eof;
	}
	
	/**
	 * Marks the read index with '>' before its value and the write index with '<' after its value.
	 */
	public String toString(){
		StringBuilder result = new StringBuilder();
		
		for(int i = 0; i < _buffer.length; i++){
			if(i == _getHere){
				result.append(">");
			}
			result.append(_buffer[i]);
			if(i == _putHere){
				result.append("<");
			}
			
			if(i < _buffer.length - 1){
				result.append(", ");
			}
		}
		
		return result.toString();
	}

	public String toSimpleString(){
		StringBuilder result = new StringBuilder();
		result.append("Available: ");
		result.append(available());
		result.append(", ");
		
		result.append("Level: ");
		result.append(level());
		result.append(", ");

		result.append("ReadPos: ");
		result.append(_getHere);
		result.append(", ");
		
		result.append("WritePos: ");
		result.append(_putHere);
		
		return result.toString();
	}
	

}
