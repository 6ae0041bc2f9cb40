/*
 * Merges frames from several VStreams into one blocking queue. Each added stream gets its own
 * reader thread that turns frames into VideoDecodingData on the shared queue, and a consumer
 * drains the queue with read. lock sets a SimpleLock to true and unlock sets it to false. The
 * synchronized methods call waitUntilFalse on it before touching the stream map.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.video.VP8Frame;
import com.belmevia.lib.video.VStream;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

public class MetaVideoStream 
{
	private final SimpleLock _lock = new SimpleLock();
	private volatile boolean _isActive = true;
	
	public MetaVideoStream(){
		
	}
	
	public void lock(){
		_lock.setValue(true);
	}
	public void unlock(){
		_lock.setValue(false);
	}
	
	public Collection<VStream> getStreams(){
		return _streams.values();
	}
	
	/**
	 * Replaces any stream already stored under the same ssrc and starts a new reader thread for
	 * the added stream.
	 */
	public synchronized void add(final VStream stream){
		_lock.waitUntilFalse(0);
		_streams.put(stream.getSsrc(), stream);
		new SingleReadThread(stream).start();
	}
	
	public synchronized void remove(final long ssrc){
		_lock.waitUntilFalse(0);
		_streams.remove(ssrc);
	}
	
	/**
	 * Clears _isActive so the reader loops stop at their next check. The invalid instance added to
	 * the queue wakes a consumer blocked in read.
	 */
	public synchronized void dispose(){
		_lock.waitUntilFalse(0);
		for(VStream cur : _streams.values())
			cur.dispose();
		_isActive = false;
		_streams.clear();
		_processingQueue.add(VideoDecodingData.invalidInstance());
	}

	public synchronized VStream  getFirstStream(){
		_lock.waitUntilFalse(0);
		return _streams.isEmpty() ? null : _streams.values().iterator().next();
	}

	public void setActive(boolean value) {
		_isActive = value;
	}
	
	/**
	 * Blocks until data arrives; returns null if the wait is interrupted.
	 */
	public VideoDecodingData read(){
		VideoDecodingData data = null;
		try {
			data = _processingQueue.take();
		}
		catch (Exception e) {
		}
		
		return data;
	}
	
	public VStream getStream(Long ssrc){
		return _streams.get(ssrc);
	}
	
	private class SingleReadThread extends Thread
	{
		private final VStream _stream;
		
		public SingleReadThread(VStream stream){
			_stream = stream;
		}
		
		@Override
		public void run() 
		{
			try 
			{
				// Ends when the stream is deactivated, readFrame returns null or reading throws.
				while(_isActive)
				{
					VP8Frame frame = _stream.getVideoStream().readFrame();
					if(frame == null)
						break;
					VideoDecodingData data = new VideoDecodingData(frame, _stream);
					_processingQueue.add(data);					
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}

		}
	}
	
	private final Map<Long, VStream> _streams = Collections.synchronizedMap(new HashMap<Long, VStream>());
	private final LinkedBlockingQueue<VideoDecodingData> _processingQueue = new LinkedBlockingQueue<VideoDecodingData>();
	
	
}
