/*
 * Declares the camera-side video endpoint. It takes camera preview frames through
 * Camera.PreviewCallback, accepts a state and a master for callbacks, and exposes the last
 * captured frame, group-call stream info, a blocking frame provider and capture settings.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.GroupCallStreamInfo;
import com.belmevia.lib.android.friendcaller.util.IBlockingDataProvider;

import java.util.Map;

/**
 * Video slave is the camera instance.
 */
public interface IVideoSlave extends Camera.PreviewCallback
{
	/**
	 * Play and capture modes of the endpoint; Pause and None neither play nor capture.
	 */
	public enum State
	{
		None,
		Pause,
		PlayAndCapture,
		PlayOnly,
		CaptureOnly;
		
		/**
		 * True only for PlayOnly and PlayAndCapture; CaptureOnly counts as not playing.
		 */
		public boolean isPlaying(){
			return this == PlayOnly || this == PlayAndCapture;
		}
	}
	
	void setVideoState(final IVideoSlave.State value);
	
	void setVideoMaster(IVideoMaster videoMaster);
	IVideoMaster getVideoMaster();
	boolean isGroupCall();
	long getOwnSscr();
	RawFrame getLastCapturedFrame();
	void releaseLastCapturedFrame();
	Map<Long, GroupCallStreamInfo> getGroupCallInfos();
	void activateVideoQualityManager(boolean value);
	IBlockingDataProvider<FrameData> getFrameProvider();
	long getReceivedFrameCount();
	void setRotation(final int rotation);
	void setTargetCaptureFrameRate(final int value);
	void setFrameProviderChangedListener(final IDataChangedListener<IBlockingDataProvider<FrameData>> listener);	
}
