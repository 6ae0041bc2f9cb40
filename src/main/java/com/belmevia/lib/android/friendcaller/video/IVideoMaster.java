/*
 * Declares callbacks a video owner receives about video start and stop, slot layout, added streams
 * and connection quality.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.android.friendcaller.common.VideoCallRegion;

import java.util.ArrayList;

public interface IVideoMaster 
{
	void onVideoPreStop();
	void onVideoStopped();
	void onStartVideo();
	void onUpdateVideoSlots(ArrayList<VideoCallRegion> callRegions);
	void onVideoStreamAdded(long ssrc);
	void onConnectionQuality(final int quality);
}
