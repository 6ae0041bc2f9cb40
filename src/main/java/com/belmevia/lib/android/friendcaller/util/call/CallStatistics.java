/*
 * Keeps one shared set of call quality figures and notifies java.util.Observable observers about
 * changes. Single setters overwrite one field. update merges a whole sample in, smoothing the
 * rates and lost packets and copying the rest. Every change marks the object changed, but
 * observers are called only when the caller passes true.
 */
package com.belmevia.lib.android.friendcaller.util.call;

import com.belmevia.lib.android.friendcaller.common.ConnectionType;
import com.belmevia.lib.android.friendcaller.common.Resolution;

import java.util.Observable;

public class CallStatistics extends Observable {
	private static CallStatistics __instance = new CallStatistics();
	/**
	 * The single mutable store behind all getters and setters; update merges into it and never
	 * replaces it.
	 */
	private final Data _data = new Data();
	
	public static CallStatistics instance() {
		return CallStatistics.__instance;		
	}

	/**
	 * setChanged without notifyObservers leaves the changed flag set. Several silent setters can
	 * therefore be followed by one notifying call that delivers a single notification.
	 */
	private void notifyDataChanged(boolean doNotifyObservers) {
		this.setChanged();
		if(doNotifyObservers) {
			this.notifyObservers();
		}
	}
	
	public void reset(boolean doNotifyObservers) {
		_data.reset();
		notifyDataChanged(doNotifyObservers);
	}
	
	public void update(final Data data, boolean doNotifyObservers) {
		// With the default factor 0.7 the old value keeps 70 percent, so from 10 a sample of 20
		// gives 7 + 6 = 13.
		update(data, 0.7f, doNotifyObservers);
	}
	
	public void update(final Data data, float forgettingFactor, boolean doNotifyObservers) {
		_data.update(data, forgettingFactor);
		notifyDataChanged(doNotifyObservers);
	}
	
	public ConnectionType getConnectionType() {
		return _data.connectionType;
	}

	public void setConnectionType(ConnectionType connectionType, boolean doNotifyObservers) {
		_data.connectionType = connectionType;
		notifyDataChanged(doNotifyObservers);
	}

	public float getFpsIn() {
		return _data.fpsIn;
	}

	public void setFpsIn(float fpsIn, boolean doNotifyObservers) {
		_data.fpsIn = fpsIn;
		notifyDataChanged(doNotifyObservers);
	}

	public float getFpsOut() {
		return _data.fpsOut;
	}

	public void setFpsOut(float fpsOut, boolean doNotifyObservers) {
		_data.fpsOut = fpsOut;
		notifyDataChanged(doNotifyObservers);
	}

	public float getDataRateIn() {
		return _data.dataRateIn;
	}

	public void setDataRateIn(float dataRateIn, boolean doNotifyObservers) {
		_data.dataRateIn = dataRateIn;
		notifyDataChanged(doNotifyObservers);
	}

	public float getDataRateOut() {
		return _data.dataRateOut;
	}

	public void setDataRateOut(float dataRateOut, boolean doNotifyObservers) {
		_data.dataRateOut = dataRateOut;
		notifyDataChanged(doNotifyObservers);
	}

	public float getLostPackets() {
		return _data.lostPackets;
	}

	public void setLostPackets(float lostPackets, boolean doNotifyObservers) {
		_data.lostPackets = lostPackets;
		notifyDataChanged(doNotifyObservers);
	}

	/**
	 * Returns the same Resolution object that setResolutionIn writes into, so a caller that keeps
	 * it sees later values.
	 */
	public Resolution getResolutionIn() {
		return _data.resolutionIn;
	}

	public void setResolutionIn(int width, int height, boolean doNotifyObservers) {
		_data.resolutionIn.width = width;
		_data.resolutionIn.height = height;
		notifyDataChanged(doNotifyObservers);
	}

	public Resolution getResolutionOut() {
		return _data.resolutionOut;
	}

	public void setResolutionOut(int width, int height, boolean doNotifyObservers) {
		_data.resolutionOut.width = width;
		_data.resolutionOut.height = height;
		notifyDataChanged(doNotifyObservers);
	}

	public void setEncodingTime(float encodingTime, boolean doNotifyObservers) {
		_data.encodingTime = encodingTime;
		notifyDataChanged(doNotifyObservers);
	}
	
	public float getEncodingTime() {
		return _data.encodingTime;
	}
	
	public static class Data {
		public ConnectionType connectionType = ConnectionType.None;
		public float fpsIn;
		public float fpsOut;
		public float dataRateIn;
		public float dataRateOut;
		public float lostPackets;
		public Resolution resolutionIn = new Resolution();
		public Resolution resolutionOut = new Resolution();
		public float encodingTime;
		
		/**
		 * Clears every figure to zero but leaves connectionType unchanged.
		 */
		public void reset() {
			fpsIn = 0;
			fpsOut = 0;
			dataRateIn = 0;
			dataRateOut = 0;
			lostPackets = 0;
			
			resolutionIn.width = 0;
			resolutionIn.height = 0;
			
			resolutionOut.width = 0;
			resolutionOut.height = 0;
			
			encodingTime = 0;
		}
		
		public void update(final Data src, float forgettingFactor) {
			// connectionType, encodingTime and both resolutions take the new sample as is; only
			// the rates and lost packets are smoothed.
			connectionType = src.connectionType;
			
			fpsIn = softUpdate(fpsIn, src.fpsIn, forgettingFactor);
			fpsOut = softUpdate(fpsOut, src.fpsOut, forgettingFactor);
			dataRateIn = softUpdate(dataRateIn, src.dataRateIn, forgettingFactor);
			dataRateOut = softUpdate(dataRateOut, src.dataRateOut, forgettingFactor);
			// Lost packets use a fixed factor of 0.2 whatever the caller passes, so new samples
			// dominate: from 10, a sample of 20 gives 2 + 16 = 18.
			lostPackets = softUpdate(lostPackets, src.lostPackets, 0.2f);
			encodingTime = src.encodingTime;
			
			// Copies the width and height fields rather than the Resolution references, so this
			// object never shares its resolutions with the sample.
			resolutionIn.width = src.resolutionIn.width;
			resolutionIn.height = src.resolutionIn.height;
			
			resolutionOut.width = src.resolutionOut.width;
			resolutionOut.height = src.resolutionOut.height;		
		}
		
		// Exponential smoothing: the old value keeps the weight forgettingFactor.
		private static float softUpdate(float oldValue, float newValue, float forgettingFactor) {
			return (oldValue * forgettingFactor) + (1.f - forgettingFactor) * newValue;
		}
	}
}
