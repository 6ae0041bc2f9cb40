/*
 * Holds one task's progress counter between a low and a high end, along with a finished flag, a
 * title and a popup flag. Changes made through reset, inc, setProgress, finish or setTitle are
 * sent to the listeners of the task's event handler, and a listener added here receives the
 * current state at once.
 */
package com.belmevia.lib.android.friendcaller.util.backgroundtask;

import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.WeakEventHandler;

public class BackgroundTaskData {

	private long _id;
	private String _title;
	private int _lowEnd;
	private int _highEnd;
	private int _progress;
	private boolean _isFinished;
	private boolean _forcePopup;

	private WeakEventHandler<BackgroundTaskData> _progressChangeEventHandler = new WeakEventHandler<BackgroundTaskData>();
	
	public BackgroundTaskData(long id, String title, int lowEnd, int highEnd) {
		_id = id;
		_title = title;
		_lowEnd = lowEnd;
		_highEnd = highEnd;
		// Starts at the low end with finished cleared. The event goes out before any listener can
		// exist.
		reset();
	}

	public long getId() {
		return _id;
	}

	public WeakEventHandler<BackgroundTaskData> getProgressChangeEventHandler() {
		return _progressChangeEventHandler;
	}
	
	public synchronized void addProgressChangeEventListener(OnEventListener<BackgroundTaskData> listener) {
		_progressChangeEventHandler.addListener(listener);
		listener.onEvent(this);
	}
	
	public synchronized void removeProgressChangeEventListener(OnEventListener<BackgroundTaskData> listener) {
		_progressChangeEventHandler.removesListener(listener);
	}
	
	public synchronized void reset() {
		_progress = _lowEnd;
		_isFinished = false;
		_progressChangeEventHandler.notifyEvent(this);
	}

	public synchronized int inc() {
		int result = -1;
		// At the high end the counter stays where it is and no event fires. Reaching the high end
		// never sets the finished flag; only finish does.
		if(_progress == _highEnd) {
			assert false;
			result = _highEnd;
		}
		else {
			result = ++_progress;
			_progressChangeEventHandler.notifyEvent(this);
		}
		return result;
	}

	public synchronized int setProgress(int progress) {
		int result = -1;
		// An unchanged value returns without an event. Other values are clamped: with ends 0 and
		// 10, setProgress(15) stores 10, notifies and returns 10.
		if(progress == _progress) {
			result = _progress;
		}
		else {
			if(progress < _lowEnd) {
				assert false;
				_progress = _lowEnd;
			}
			else if(progress > _highEnd) {
				assert false;
				_progress = _highEnd;
			}
			else {
				_progress = progress;
			}
			_progressChangeEventHandler.notifyEvent(this);
			result = _progress;
		}
		return result;
	}
	
	public synchronized void finish() {
		// A repeated finish sends no event, and only reset clears the flag.
		if(_isFinished == false) {
			_progress = _highEnd;
			_isFinished = true;
			_progressChangeEventHandler.notifyEvent(this);
		}
	}
	
	public synchronized String getTitle() {
		return _title;
	}

	public synchronized void setTitle(String title) {
		_title = title;
		_progressChangeEventHandler.notifyEvent(this);
	}

	public int getLowEnd() {
		return _lowEnd;
	}

	public int getHighEnd() {
		return _highEnd;
	}

	public boolean isFinished() {
		return _isFinished;
	}

	public int getProgress() {
		return _progress;
	}

	public boolean isForcePopup() {
		return _forcePopup;
	}
	
	public void setForcePopup(boolean value) {
		_forcePopup = value;
	}
}
