/*
 * Adapts a VideoQuality to call conditions by pairing local and remote VStat reports in arrival
 * order. Each pair advances a counter, smooths both frame rates, updates the local-to-remote
 * ratios, sets the frame rate directly, and picks at most one bitrate or resolution Action, which
 * is applied on a new thread. Hysteresis comes from counter marks at the last increase and
 * decrease, plus wait step sizes that grow after an opposite move and shrink after a repeat. A 0
 * to 3 connection rating from the fps ratio and packet loss goes to a weakly held IVideoMaster.
 */
package com.belmevia.lib.android.friendcaller.video;

import android.hardware.Camera;

import com.belmevia.lib.android.friendcaller.util.call.CallStatistics;
import com.belmevia.lib.android.friendcaller.util.extra.BitrateExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PerformanceExtra;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.xml.VStat;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Observer;

public class VideoQualityManager {
	private enum Action{
		None,
		IncreaseBitrate,
		DecreaseBitrate,
		IncreaseResolution,
		DecreaseResolution,
		IncreaseFramerate,
		DecreaseFramerate
	};
	

	private VideoQuality _quality;
	/**
	 * Synchronized lists, because the handle methods add without holding this object's lock while
	 * process removes under it.
	 */
	private final List<VStat> _localVideoStatQueue = Collections.synchronizedList(new LinkedList<VStat>());
	private final List<VStat> _remoteVideoStatQueue = Collections.synchronizedList(new LinkedList<VStat>());

	private final Observer _qualityObserver;
	/**
	 * Count of processed pairs; the marks and the warm-up thresholds measure time in these units.
	 */
	private long _statCount = 0;
	
	/**
	 * Pairs that must pass after the last increase or decrease before the next one is allowed;
	 * kept between 5 and 32.
	 */
	private int _nextIncreaseStepsize = 5;
	private int _nextDecreaseStepsize = 5;
	private int _increaseBitrateCount = 0;
	private long _decreaseMark;
	private long _increaseMark;
	
	private VStatRatio _statRatio = null;
	private final int _minFps;
	private boolean _isActive = true;
	
	private float _remoteFps = 10;
	private float _localFps = 10;
	
	private int _badFrameRateCount = 0;
	
	private boolean _allowResolutionIncrease = true;
	private int _resolutionDecreaseCount = 0;
	/**
	 * Held weakly so this manager does not keep the master reachable; reporting is skipped once
	 * get() returns null.
	 */
	private WeakReference<IVideoMaster> _videoMaster = new WeakReference<IVideoMaster>(null);
	/**
	 * Remote width times height recorded when resolution increases were disabled; -1 when unset.
	 */
	private int _maxRemoteResUntilSlow = -1;
	
	
	
	/**
	 * Without resolutions _quality stays null, so process discards stats until initVideoQuality is
	 * called.
	 */
	public VideoQualityManager(Observer qualityObserver, IVideoMaster videoMaster, int minFps){
		this(qualityObserver, videoMaster, minFps, null, -1);
	}

	public VideoQualityManager(Observer qualityObserver, IVideoMaster videoMaster, int minFps, List<Camera.Size> resolutions, int initialResolution){
		_qualityObserver = qualityObserver;
		_videoMaster = new WeakReference<IVideoMaster>(videoMaster);
		_minFps = minFps;
		if(resolutions != null){
			initVideoQuality(resolutions, initialResolution);
		}
	}
	
	/**
	 * Replaces any earlier VideoQuality, starting at 15 fps clamped into [minFps,
	 * PerformanceExtra's maximum]. A null list leaves the previous state as it is.
	 */
	public synchronized void initVideoQuality(List<Camera.Size> resolutions, int initialResolution){
		log("initVideoQuality()");
		if(resolutions != null){
			_quality = new VideoQuality(
					resolutions,
					initialResolution,
					_minFps, 
					PerformanceExtra.getMaxVideoFrameRate(), 
					15,
					BitrateExtra.MIN_BITRATE_FACTOR,
					BitrateExtra.MAX_BITRATE_FACTOR,
					BitrateExtra.DEFAULT_BITRATE_FACTOR);
			
			_quality.addObserver(_qualityObserver);
		}

	}
	
	public boolean isActive(){
		return _isActive;
	}
	
	public void setActive(boolean value){
		_isActive = value;
	}
	
	public boolean isInitialized(){
		return _quality != null;
	}
	
	public void handleRemoteStatus(VStat stat){
		if(stat != null){
			_remoteVideoStatQueue.add(stat);
			process();
		}
	}
	
	public void handleLocalStatus(VStat stat){
		if(stat != null){
			_localVideoStatQueue.add(stat);	
			process();
		}
		
	}
	
	
	/**
	 * Pairs the oldest local and remote stats, decides the next quality action
	 * and applies it on a separate thread.
	 */
	public synchronized void process(){
		// The nth local stat is always matched with the nth remote stat; if one side reports more
		// often, its queue keeps growing.
		if(_localVideoStatQueue.isEmpty() || _remoteVideoStatQueue.isEmpty()){
			return;
		}
		++_statCount;
		// Both heads are removed before the initialized/active check, so stats that arrive while
		// inactive are dropped, not kept.
		final VStat localStat = _localVideoStatQueue.remove(0);
		final VStat remoteStat = _remoteVideoStatQueue.remove(0);
		if(isInitialized() && _isActive){
			final Action action = updateState(localStat, remoteStat);
			
			Ln.d("fc_vstat", "----> Next Action: %s", action);
			
			handleConnectionQuality();
			
			
			// The step and its observer callbacks run off the caller's thread and outside this
			// lock. One thread is started per pair, and nothing here orders them. Framerate
			// actions are never chosen, because handleFrameRate sets the rate directly.
			new Thread(){
				public void run() {
					switch(action){
						case None:
							break;
						case IncreaseBitrate:
							_quality.increaseBitrate(true);
							break;
						case DecreaseBitrate:
							_quality.decreaseBitrate(true);
							break;
						case IncreaseResolution:
							_quality.increaseResolution(true);
							break;
						case DecreaseResolution:
							_quality.decreaseResolution(true);
							break;
						default:
							Ln.d("fc_vstat", "* * * Unexpected action: %s", action);
							break;
					}
				};
			}.start();
		}
	}
	
	private void handleConnectionQuality(){
		final IVideoMaster videoMaster = _videoMaster.get();
		if(videoMaster != null && _statRatio != null){
	
			int quality = 0;
			float ratio = _statRatio.localToRemoteFps;
			
			// Ratio 0.98 gives 3, 0.9 gives 2, 0.8 gives 1, and 0.7 or below gives 0.
			if(ratio > 0.96){
				quality = 3;
			}
			else if(ratio > 0.85){
				quality = 2;
			}
			else if(ratio > 0.7){
				quality = 1;
			}
			
			// Loss can only lower a rating of 2 or 3: loss above 3 gives 1 and loss above 0.1
			// gives 2, so ratio 0.98 with loss 0.5 reports 2.
			if(quality > 1){
				float loss = CallStatistics.instance().getLostPackets();
				if(loss > 3){
					quality = 1;
				}else if(loss > 0.1){
					quality = 2;
				}
			}
			
			Ln.d("fc_vstat", "handleConnectionQuality() - %f / %d", ratio, quality);
			videoMaster.onConnectionQuality(quality);
		}		
	}
	
	private Action updateState(final VStat localStat, final VStat remoteStat){
		Action nextAction = Action.None;
		if(remoteStat != null && localStat != null){
			updateStatRatio(localStat, remoteStat);
			
			// Exponential smoothing with about 0.2 weight on the new sample, starting from 10: a
			// remote report of 5 moves 10 to about 9.
			_remoteFps = (_remoteFps * 0.8f) + (remoteStat.getFPSSent() * 0.19999999f);
			_localFps = (_localFps * 0.8f) + (localStat.getFPSSent() * 0.19999999f);
			
			Ln.d("fc_vstat" , "Update - fpsRatio: %f, drRatio: %f; incMark/stepsize: %d/%d; decMark/stepsize: %d/%d; remoteFPS: %f; incCount: %d",
					_statRatio.localToRemoteFps,	
					_statRatio.localToRemoteDatarate,
					_increaseMark,
					_nextIncreaseStepsize,
					_decreaseMark,
					_nextDecreaseStepsize,
					_remoteFps,
					_increaseBitrateCount
			);
			
			handleFrameRate();
			
			// A low fps ratio or loss above 0.5 blocks any increase and enables the last decrease
			// branch.
			boolean checkDecreaseForced = 	_statRatio.localToRemoteFps < 0.65 ||  CallStatistics.instance().getLostPackets() > 0.5;
			
			// Lower encoding time means more CPU headroom: above 35 rates 0, above 30 rates 1,
			// above 25 rates 2, otherwise 3.
			int ratingCPU = 0;
			float encTime = CallStatistics.instance().getEncodingTime();
			if(encTime > 35){
				ratingCPU = 0;
			}else if(encTime > 30){
				ratingCPU = 1;
			}else if(encTime > 25){
				ratingCPU = 2;
			}else{
				ratingCPU = 3;
			}

			// Slow samples count only after 15 pairs, and each fast sample removes one, so 21 net
			// slow samples trigger a resolution decrease.
			if(ratingCPU == 0 && _statCount > 15){
				Ln.d("fc_vstat", "* * * Device is slow: %f", CallStatistics.instance().getEncodingTime());
				++_badFrameRateCount;
				if(_badFrameRateCount > 20){
					_badFrameRateCount = 0;
					
					++_resolutionDecreaseCount;
					// From the second such decrease on, resolution increases stay disabled; no
					// code here sets the flag back.
					if(_resolutionDecreaseCount > 1){
						_allowResolutionIncrease = false;
						_maxRemoteResUntilSlow = remoteStat.getVResH() * remoteStat.getVResW();
					}
					
					// Returns early, so marks and step sizes do not change for this pair.
					nextAction = Action.DecreaseResolution;
					return nextAction;
				}
			}
			else if(ratingCPU > 0){
				--_badFrameRateCount;
				if(_badFrameRateCount < 0){
					_badFrameRateCount = 0;
				}
				
				
				int remoteRes = remoteStat.getVResH() * remoteStat.getVResW();
				if(remoteRes < _maxRemoteResUntilSlow){
					_maxRemoteResUntilSlow = -1;
				}
				
			}
			
			// A remote smoothed rate under 7 after 20 pairs lowers the resolution, while the
			// bookkeeping records it as a bitrate decrease.
			if(isRemoteSlow() && _statCount > 20 && isDecreasingAllowed(false)){
				decreaseBitrate();
				nextAction = Action.DecreaseResolution;
			}
			else if(_statRatio.localToRemoteFps > 0.9 && isIncreasingAllowed() && !checkDecreaseForced){
				increaseBitrate();
				nextAction = Action.IncreaseBitrate;
				
				boolean highPerformanceLeft = ratingCPU > 0;	//Encoding is not too slow -> performance is left
				
				// The count is incremented before this check, so the fifth increase in a row with
				// CPU headroom becomes a resolution step and restarts the run.
				if(_increaseBitrateCount > 4 && highPerformanceLeft && _allowResolutionIncrease){
					nextAction = Action.IncreaseResolution;
					_increaseBitrateCount = 0;
				}
			}
			else if(_statRatio.localToRemoteFps < 0.85 && isDecreasingAllowed(false)){
				decreaseBitrate();
				nextAction = Action.DecreaseBitrate;
			}
			else if(checkDecreaseForced && isDecreasingAllowed(checkDecreaseForced)){
				decreaseBitrate();
				nextAction = Action.DecreaseBitrate;
			}
		}
		return nextAction;
	}	
	
	private void handleFrameRate(){
		// If local runs more than 5 fps ahead of remote, the rate is capped at remote + 6, e.g.
		// local 14 and remote 7.5 give 13. Otherwise 15 is requested, which setFramerate clamps.
		// This runs under the lock, so observers are notified on the calling thread.
		if(_localFps - _remoteFps > 5){
			Ln.d("fc_vstat", "****** FPS force: %d", (int)(_remoteFps) + 6);
			_quality.setFramerate((int)(_remoteFps) + 6, true);
		}
		else{
			
			_quality.setFramerate(15, true);
			
		}
		
	}

	/**
	 * After a decrease, increases wait longer, further decreases wait less, and the run of
	 * consecutive increases is broken.
	 */
	private void decreaseBitrate(){
		_decreaseMark = _statCount;
		_nextIncreaseStepsize = raiseStepsize(_nextIncreaseStepsize);
		_nextDecreaseStepsize = lowerStepsize(_nextDecreaseStepsize);
		
		_increaseBitrateCount = 0;
	}
	
	
	
	private void increaseBitrate(){
		_increaseMark = _statCount;
		_nextDecreaseStepsize = raiseStepsize(_nextDecreaseStepsize);
		_nextIncreaseStepsize = lowerStepsize(_nextIncreaseStepsize);
		++_increaseBitrateCount;
	}
	
	/**
	 * 5 → 10 → 20 → 32, capped at 32.
	 */
	private int raiseStepsize(int currentStepsize){
		currentStepsize *= 2;
		if(currentStepsize > 32){
			currentStepsize = 32;
		}
		return currentStepsize;
	}
	
	/**
	 * Truncating division by 1.5 with a floor of 5: 32 → 21 → 14 → 9 → 6 → 5.
	 */
	private int lowerStepsize(int currentStepsize){
		currentStepsize = (int) (currentStepsize / 1.5);
		if(currentStepsize < 5){
			currentStepsize = 5;
		}
		return currentStepsize;
	}
	
	private boolean isRemoteSlow(){
		return _remoteFps < 7;
	}
	
	/**
	 * Allowed once more than the step size of pairs have passed since the last decrease: mark 40
	 * with step 5 allows it from pair 46.
	 */
	private boolean isDecreasingAllowed(boolean checkForced){
		long stepDiff = _statCount - _decreaseMark;
		return stepDiff > _nextDecreaseStepsize;
	}
	
	/**
	 * Same spacing rule, and packet loss must also be below 0.01.
	 */
	private boolean isIncreasingAllowed(){
		long stepDiff = _statCount - _increaseMark;
		return stepDiff > _nextIncreaseStepsize && CallStatistics.instance().getLostPackets() < 0.01;
	}

	
	private void updateStatRatio(final VStat localStat, final VStat remoteStat){
		if(_statRatio == null){
			_statRatio = new VStatRatio(localStat, remoteStat);
		}
		else{
			_statRatio.update(localStat, remoteStat);
		}
	}
	
	public void activate(boolean value){
		_isActive = value;
	}
	
	public VideoQuality getQuality(){
		return _quality;
	}
	
	
	public void setVideoMaster(IVideoMaster master){
		_videoMaster = new WeakReference<IVideoMaster>(master);
	}
	private void log(String msg){
		Ln.d("fc_vstat", msg);
	}

}
