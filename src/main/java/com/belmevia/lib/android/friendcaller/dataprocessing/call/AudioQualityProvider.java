/*
 * Process-wide singleton that holds the current audio quality value and notifies its observers on
 * change, passing the new value as the notification argument.
 */
package com.belmevia.lib.android.friendcaller.dataprocessing.call;

import java.util.Observable;

public class AudioQualityProvider extends Observable {
	private static AudioQualityProvider __instance = new AudioQualityProvider();
	
	private int _quality;
	
	public static AudioQualityProvider instance(){  return __instance; }
	
	private AudioQualityProvider(){		
	}
	
	public void setQuality(int quality, boolean force){
		// Passing force notifies observers even when the value has not changed.
		if(force || quality != _quality){
			_quality = quality;
			this.setChanged();
			this.notifyObservers(quality);
		}
	}
	
	public int getQuality(){
		return _quality;
	}
}
