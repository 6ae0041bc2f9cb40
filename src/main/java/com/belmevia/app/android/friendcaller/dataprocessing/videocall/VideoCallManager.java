/*
 * Process-wide holder for a single IVideoSlave reference. getLock exposes the same object that
 * setVideoSlave locks on, so callers can hold it to keep setVideoSlave from replacing the slave
 * while they use it. release clears the reference.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.videocall;

import com.belmevia.lib.android.friendcaller.video.IVideoSlave;

public class VideoCallManager {

	private static VideoCallManager __instance = new VideoCallManager();
	
	public static VideoCallManager instance() {
		return __instance;
	}
	

	private VideoCallManager() {
	}
	
	private final Object _lock = new Object();
	
	public Object getLock(){
		return _lock;
	}
	
	private IVideoSlave _videoSlave;
	
	public void setVideoSlave(IVideoSlave slave){
		synchronized(_lock){
			_videoSlave = slave;
		}
	}
	
	public IVideoSlave getVideoSlave(){
		return _videoSlave;
	}
	
	public void release(){
		_videoSlave = null;
	}

}
