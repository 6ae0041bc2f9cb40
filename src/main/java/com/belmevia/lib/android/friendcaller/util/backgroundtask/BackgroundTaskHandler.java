/*
 * Registry of background tasks keyed by increasing ids, shared through one static instance. The
 * handler registers itself as a progress listener on each task, so every task change reaches
 * onEvent. onEvent forwards the change to the handler's own progress listeners and, once the task
 * is finished, drops it if it was added with removeIfFinished. Count listeners get the map size
 * after each add and after each removal that finds the id. Methods taking an id return -1 or false
 * for ids not in the map, except isFinished.
 */
package com.belmevia.lib.android.friendcaller.util.backgroundtask;

import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.WeakEventHandler;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BackgroundTaskHandler implements OnEventListener<BackgroundTaskData>{

	private static BackgroundTaskHandler __instance = new BackgroundTaskHandler();
	private long _nextId = 0;
	private Map<Long, BackgroundTaskData> _taskMap = new HashMap<Long, BackgroundTaskData>();
	/**
	 * Ids to drop from the map when their task finishes. An id leaves this set before its task is
	 * removed, so the removal happens once.
	 */
	private Set<Long> _removeIfFinishedSet = new HashSet<Long>();
	
	private WeakEventHandler<BackgroundTaskData> _taskProgressChangeListener = new WeakEventHandler<BackgroundTaskData>();
	private WeakEventHandler<Integer> _taskCountChangeListener = new WeakEventHandler<Integer>();

	public static BackgroundTaskHandler instance() {
		return BackgroundTaskHandler.__instance;
	}

    public WeakEventHandler<BackgroundTaskData> getProgressChangeEventHandler() {
        return _taskProgressChangeListener;
    }

	public synchronized void addProgressChangeEventListener(OnEventListener<BackgroundTaskData> listener) {
		_taskProgressChangeListener.addListener(listener);
		// Replays every current task to the new listener instead of making it wait for the next
		// change.
		for(BackgroundTaskData curTask : _taskMap.values()) {
			listener.onEvent(curTask);
		}
	}
	
	public synchronized void removeProgressChangeEventListener(OnEventListener<BackgroundTaskData> listener) {
		_taskProgressChangeListener.removesListener(listener);
	}

	public synchronized void addTaskCountChangeEventListener(OnEventListener<Integer> listener) {
		_taskCountChangeListener.addListener(listener);
		// Broadcasts the current count through the handler rather than calling only the new
		// listener.
		_taskCountChangeListener.notifyEvent(_taskMap.size());			
		Ln.d("fc_tmp", "Added taskCountChangeListener: %d", _taskCountChangeListener.getListenerCount());
	}
	
	public synchronized void removeTaskCountChangeEventListener(OnEventListener<Integer> listener) {
		_taskCountChangeListener.removesListener(listener);
	}

	
	public boolean addProgressChangeEventListener(Long taskId, OnEventListener<BackgroundTaskData> listener) {
		BackgroundTaskData task = getTask(taskId);
		boolean found = false;
		if(task != null) {
			task.addProgressChangeEventListener(listener);
			found = true;
		}
		
		return found;
	}

	public boolean removeProgressChangeEventListener(Long taskId, OnEventListener<BackgroundTaskData> listener) {
		BackgroundTaskData task = getTask(taskId);
		boolean found = false;
		if(task != null) {
			task.removeProgressChangeEventListener(listener);
			found = true;
		}
		
		return found;
	}

	
	public Long addTask(String title, int highEnd) {		
		return addTask(title, 0, highEnd, true, true);
	}
	
	synchronized public Long addTask(String title, int lowEnd, int highEnd, boolean removeIfFinished, boolean forcePopup) {		
		long taskId = getNextId();
		BackgroundTaskData task = new BackgroundTaskData(taskId, title, lowEnd, highEnd);
		_taskMap.put(taskId, task);
		if(removeIfFinished) {
			_removeIfFinishedSet.add(taskId);
		}
		// The popup flag is set before registering because registration already calls onEvent with
		// the task, so the first event listeners see carries it. The explicit onEvent below then
		// forwards the task a second time.
		task.setForcePopup(forcePopup);
		task.addProgressChangeEventListener(this);
		
		onEvent(task);
		_taskCountChangeListener.notifyEvent(_taskMap.size());
		
		return taskId;
	}

	synchronized public BackgroundTaskData removeTask(long taskId) {
		BackgroundTaskData task = getTask(taskId);
		if(task != null) {
			// Unhooks this handler from the task before dropping it. The count event fires only if
			// the id was actually in the map.
			task.removeProgressChangeEventListener(this);
		}
		Object removed = _taskMap.remove(taskId);
		if(removed != null) {
			_taskCountChangeListener.notifyEvent(_taskMap.size());
		}
		return (BackgroundTaskData) removed;
	}
	
	synchronized public boolean resetTask(long taskId) {
		boolean found = false;
		BackgroundTaskData task = getTask(taskId);
		if(task != null) {
			task.reset();
			found = true;
		}		
		return found;
	}
	
	synchronized public boolean isFinished(long taskId) {
		// An unknown id counts as finished, which covers tasks already dropped by auto-removal.
		boolean isFinished = true;
		BackgroundTaskData task = getTask(taskId);
		if(task != null) {
			isFinished = task.isFinished();
		}		
		return isFinished;
	}
	
	synchronized public int incTask(long taskId) {
		int result = -1;
		BackgroundTaskData task = getTask(taskId);
		if(task != null) {
			result = task.inc();
		}		
		return result;
	}
	
	synchronized public int setProgress(long taskId, int progress) {
		int result = -1;
		BackgroundTaskData task = getTask(taskId);
		if(task != null) {
			result = task.setProgress(progress);
		}		
		return result;
	}

	synchronized public boolean finishTask(long taskId) {
		boolean found = false;
		BackgroundTaskData task = getTask(taskId);
		if(task != null) {
			task.finish();
			// finish() normally triggers onEvent on this thread, and that call already removes an
			// auto-removed task, so this call finds the id gone from the set and does nothing. It
			// matters when the task was finished earlier, because finish() then sends no event.
			handleFinishTask(taskId);
			found = true;
		}		
		return found;
	}
	
	synchronized private void handleFinishTask(long taskId) {
		boolean removed = _removeIfFinishedSet.remove(taskId);
		if(removed == true) {
			removeTask(taskId);
		}
	}
	
	
	
	public BackgroundTaskData getTask(long taskId) {
		return _taskMap.get(taskId);	
	}
	
	protected long getNextId() {
		// Called from addTask under the handler's lock. Ids start at 0 and are not reused.
		return _nextId++;
	}

	public Collection<BackgroundTaskData> getBackgroundTasks() {
		// Returns the map's live values view, so it reflects later adds and removals.
		return _taskMap.values();
	}
	
	@Override
	synchronized public void onEvent(BackgroundTaskData task) {
		_taskProgressChangeListener.notifyEvent(task);
		if(task.isFinished()) {
			handleFinishTask(task.getId());
		}
	}
	
	
}
