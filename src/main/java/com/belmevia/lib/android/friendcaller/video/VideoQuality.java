/*
 * Holds one sender's video settings and lets a controller step each one up or down within bounds:
 * an index into a list of camera resolutions, a frame rate and a bitrate. When a mutator's notify
 * flag is set, registered Observers get one CHANGED_* value as the argument. Bitrates come from
 * BitrateExtra, either as a resolution's default bitrate or as multiplicative steps limited by
 * that resolution's min and max factors. A bitrate level borrows a neighbouring resolution's
 * default bitrate without moving the index, and any resolution change resets it.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.extra.BitrateExtra;
import com.belmevia.lib.android.friendcaller.util.extra.MathExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;
import java.util.Observable;

public class VideoQuality extends Observable {

	/**
	 * Distinct bits, so an observer can test the notification argument with a mask.
	 */
	public final static int CHANGED_FRAMERATE = 1;
	public final static int CHANGED_RESOLUTION = 1 << 1;
	public final static int CHANGED_BITRATE = 1 << 2;
	
	private final boolean _isBitrateCustomValue;
	private int _minFrameRate = 5;
	private int _maxFramerate = 15;
	
	private int _curResolution=-1;
	private int _curFramerate = 0;
	private int _curBitrate;
	private final float _curBitrateFactor;
	
	private final List<Camera.Size> _resolutions;
	
	private final float _increaseBitrateFactor=1.3f;
	private final float _decreaseBitrateFactor=1.2f;
	
	/**
	 * Offset from _curResolution whose resolution supplies the bitrate in use; 0 means the current
	 * resolution's own default.
	 */
	private int _bitrateLevel = 0;
	
	private float _minBitrateFactor;

	private float _maxBitrateFactor;
	
	
	/**
	 * Out-of-range initial values are clamped, not rejected; only a null or empty list throws. The
	 * starting bitrate is the clamped resolution's default, not a value computed from
	 * initialBitrateFactor.
	 */
	public VideoQuality(List<Camera.Size> resolutions,
			int initialResolution, 
			int minFrameRate, 
			int maxFrameRate,
			int initialFrameRate,
			float minBitrateFactor,
			float maxBitrateFactor,
			float initialBitrateFactor){
		_isBitrateCustomValue = false;
		
		if(resolutions == null || resolutions.isEmpty()){
			throw new IllegalArgumentException("VideoQuality needs at least one supported resolution.");
		}
		_resolutions = resolutions;

		int clampedFrameRate = initialFrameRate;
		clampedFrameRate = MathExtra.clamp(initialFrameRate, minFrameRate, maxFrameRate);
		float clampedBitrateFactor = initialBitrateFactor;
		clampedBitrateFactor = MathExtra.clamp(initialBitrateFactor, minBitrateFactor, maxBitrateFactor);
		float clampedResolution = initialResolution;
		clampedResolution = MathExtra.clamp(initialResolution, 0, resolutions.size()-1);
		
		_minFrameRate = minFrameRate;
		_maxFramerate = maxFrameRate;
		_curFramerate = clampedFrameRate;
		_curBitrateFactor = clampedBitrateFactor;
		_curResolution = (int) clampedResolution;
		_curBitrate = BitrateExtra.getBitrate(resolutions.get(_curResolution));
	}	
	
	/**
	 * Observable delivers only after setChanged, so both calls are needed; a zero mask sends
	 * nothing.
	 */
	private void notifyChanged(int value){
		if(value == 0){
			return;
		}
		setChanged();
		notifyObservers(value);
	}
	
	public boolean increaseBitrateLevel(boolean notify){
		// With 3 resolutions, index 1 and level 0, the next call uses index 2 and sets level 1; a
		// further call sees 1+1 >= 2 and returns false.
		if(_curResolution + _bitrateLevel >= _resolutions.size()-1){
			return false;
		}
		Camera.Size size = _resolutions.get(_curResolution + _bitrateLevel +1);
		_curBitrate = BitrateExtra.getBitrate(size);
		++_bitrateLevel;
		
		if(notify){
			notifyChanged(CHANGED_BITRATE);
		}
		return true;
	}
	
	public boolean decreaseBitrateLevel(boolean notify){
		// Index 1 at level 0 can go to level -1 (index 0), but a further call sees 1-1 < 1 and
		// returns false.
		if(_curResolution + _bitrateLevel < 1){
			return false;
		}
		Camera.Size size = _resolutions.get(_curResolution + _bitrateLevel -1);
		_curBitrate = BitrateExtra.getBitrate(size);
		--_bitrateLevel;
		
		if(notify){
			notifyChanged(CHANGED_BITRATE);
		}
		return true;
	}
	
	/**
	 * Multiplies by 1.3 and truncates, so 1000 becomes 1300, capped at the current resolution's
	 * maximum. Returns true even when already at the cap.
	 */
	public boolean increaseBitrate(boolean notify){
		Camera.Size res = _resolutions.get(_curResolution);
		
		int maxBitrate = BitrateExtra.getBitrate(res, BitrateExtra.MAX_BITRATE_FACTOR);
		float factor = _increaseBitrateFactor;
		int newBitrate = (int)(_curBitrate * factor);
		Ln.d("fc_vstat", "--- --- --- increase bitrate: %d / %d / %d", _curBitrate, newBitrate, maxBitrate);
		if(newBitrate > maxBitrate){
			newBitrate = maxBitrate;
		}
		_curBitrate = newBitrate;
		
		if(notify){
			notifyChanged(CHANGED_BITRATE);
		}
		return true;
	}
	
	/**
	 * Divides by 1.2 and truncates, so 1000 becomes 833, floored at the resolution's minimum.
	 */
	public boolean decreaseBitrate(boolean notify){
		Camera.Size res = _resolutions.get(_curResolution);
		
		int minBitrate = BitrateExtra.getBitrate(res, BitrateExtra.MIN_BITRATE_FACTOR);
		float factor = _decreaseBitrateFactor;
		int newBitrate = (int)(_curBitrate / factor);
		if(newBitrate < minBitrate){
			newBitrate = minBitrate;
		}
		_curBitrate = newBitrate;
		
		if(notify){
			notifyChanged(CHANGED_BITRATE);
		}
		return true;
	}
	
	/**
	 * Clears any borrowed level and also discards earlier increaseBitrate/decreaseBitrate steps.
	 */
	public void resetBitrateLevel(boolean notify){
		Camera.Size size = _resolutions.get(_curResolution);
		_curBitrate = BitrateExtra.getBitrate(size);
		_bitrateLevel = 0;
		
		if(notify){
			notifyChanged(CHANGED_BITRATE);
		}
	}
	
	
	public boolean increaseResolution(boolean notify){
		boolean result = false;
		if(_curResolution < _resolutions.size() -1){
			Camera.Size size = _resolutions.get(_curResolution + 1);
			
			// The bitrate is reset for the new index. Only CHANGED_RESOLUTION is sent, never
			// CHANGED_BITRATE.
			_curResolution++;
			resetBitrateLevel(false);
			if(notify){
				notifyChanged(CHANGED_RESOLUTION);
			}
			result = true;
		}
		
		return result;
	}
	
	public boolean decreaseResolution(boolean notify){
		boolean result = false;
		if(_curResolution > 0){
			_curResolution--;
			resetBitrateLevel(false);
			if(notify){
				notifyChanged(CHANGED_RESOLUTION);
			}
			result = true;
		}
		
		return result;		
	}
	
	public boolean increaseFramerate(boolean notify){
		// Steps of 3 clamped to the maximum: with a maximum of 15, 14 becomes 15. Returns false
		// only when the rate is already at or above the maximum.
		if(_curFramerate >= _maxFramerate){
			return false;
		}
		int delta = 3;
		_curFramerate += delta;
		if(_curFramerate > _maxFramerate){
			_curFramerate = _maxFramerate;
		}
		if(notify){
			notifyChanged(CHANGED_FRAMERATE);
		}
		return true;
	}
	
	public boolean decreaseFramerate(boolean notify){
		if(_curFramerate <= _minFrameRate){
			return false;
		}
		int delta = 3;
		_curFramerate -= delta;
		if(_curFramerate < _minFrameRate){
			_curFramerate = _minFrameRate;
		}
		if(notify){
			notifyChanged(CHANGED_FRAMERATE);
		}
		return true;
	}
	
	/**
	 * Only the upper bound is enforced. A notification fires whenever value differs from the
	 * current rate, even if clamping leaves the rate unchanged, e.g. current 15, max 15, value 21.
	 */
	public boolean setFramerate(int value, boolean notify){
		if(_curFramerate != value){
			_curFramerate = value;
			if(_curFramerate > _maxFramerate){
				_curFramerate = _maxFramerate;
			}
			if(notify){
				notifyChanged(CHANGED_FRAMERATE);
			}
		}
		
		return true;
	}
	
	
	public int getFramerate(){
		return _curFramerate;
	}
	
	public int getMaxFramerate(){
		return _maxFramerate;
	}
	
	public int getMinFramerate(){
		return _minFrameRate;
	}


	public int getBitrate(){
		return _curBitrate;
	}
	
	public int getResolution(){
		return _curResolution;
	}
	
	/**
	 * Returns null for an index past the end of the list.
	 */
	public Camera.Size getResolution(int resIdx){
		return resIdx > _resolutions.size() - 1 ? null : _resolutions.get(resIdx);
	}
			
}
