/*
 * Tracks four ratios between what one side sent and what the other received, for data rate and
 * frame rate in each direction. handleNAN maps each ratio to 0 when it is NaN or infinite and caps
 * it at 1. For example, 100 sent over 50 received gives 2, stored as 1, and 30 over 0 gives
 * infinity, stored as 0. update blends new ratios into the stored ones by exponential smoothing.
 */
package com.belmevia.lib.android.friendcaller.video;

import com.belmevia.lib.xml.VStat;

public class VStatRatio
{
	public float localToRemoteDatarate;
	public float remoteToLocalDatarate;
	public float localToRemoteFps;
	public float remoteToLocalFps;
	private boolean _isWarmingUp = true; //Indicate that the values have not been set yet (will set them while updating) 
	
	public VStatRatio(){}
	
	/**
	 * Sets the ratios straight from one pair of stats; warm-up stays on, so the first update with
	 * four non-zero ratios still overwrites them.
	 */
	public VStatRatio(final VStat local, final VStat remote){
		localToRemoteDatarate = 		handleNAN((float)local.getVDRSent() / (float)remote.getVDRRecv());
		remoteToLocalDatarate = 		handleNAN((float)remote.getVDRSent() / (float)local.getVDRRecv());
		localToRemoteFps = 		handleNAN((float)local.getFPSSent() / (float)remote.getFPSRecv());
		remoteToLocalFps = 		handleNAN((float)remote.getFPSSent() / (float)local.getFPSRecv());	
	}
	
	public VStatRatio update(final VStat local, final VStat remote){
		return update(local, remote, .9f);
	}
	
	/**
	 * forgettingRatio is the weight kept on the old value. For example, with 0.9, a stored 0.8 and
	 * a new 0.4 give 0.76.
	 */
	public VStatRatio update(final VStat local, final VStat remote, final float forgettingRatio){ 
		final float newLocalToRemoteDR = 		handleNAN((float)local.getVDRSent() / (float)remote.getVDRRecv());
		final float newRemoteToLocalDR = 		handleNAN((float)remote.getVDRSent() / (float)local.getVDRRecv());
		final float newLocalToRemoteFps = 		handleNAN((float)local.getFPSSent() / (float)remote.getFPSRecv());
		final float newRemoteToLocalFps = 		handleNAN((float)remote.getFPSSent() / (float)local.getFPSRecv());

		// Warm-up ends on the first update where all four new ratios are non-zero.
		if(_isWarmingUp && newLocalToRemoteDR != 0 && newRemoteToLocalDR != 0 && newLocalToRemoteFps != 0 && newRemoteToLocalFps != 0)
		{
			_isWarmingUp = false;
			//We were warming up but would got valid values (obviously). So take those values right away.
			localToRemoteDatarate = 		handleNAN((float)local.getVDRSent() / (float)remote.getVDRRecv());
			remoteToLocalDatarate = 		handleNAN((float)remote.getVDRSent() / (float)local.getVDRRecv());
			localToRemoteFps = 		handleNAN((float)local.getFPSSent() / (float)remote.getFPSRecv());
			remoteToLocalFps = 		handleNAN((float)remote.getFPSSent() / (float)local.getFPSRecv());
		}
		else{
			localToRemoteFps = updateValue(localToRemoteFps, newLocalToRemoteFps, forgettingRatio);
			remoteToLocalFps = updateValue(remoteToLocalFps, newRemoteToLocalFps, forgettingRatio);
			localToRemoteDatarate = updateValue(localToRemoteDatarate, newLocalToRemoteDR, forgettingRatio);
			remoteToLocalDatarate = updateValue(remoteToLocalDatarate, newRemoteToLocalDR, forgettingRatio);
		}
		
		return this;
	}	

	private void handleWarmUp(){
		if(!_isWarmingUp){
		}
	}

	// Maps NaN and infinite values to 0 and caps the result at 1
	private float handleNAN(float value){
		boolean isNAN = value != value;
		return Math.min(isNAN || isNAN || (value == value && (value - value) != 0.0) == true ? 0 : value, 1.f);
	}
	
	private static float updateValue(final float currentValue, final float newValue, final float forgettingRatio){
		return forgettingRatio * currentValue + (1-forgettingRatio)*newValue;
	}
}
