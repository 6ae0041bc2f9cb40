/*
 * One row of the background task list: shows a task's title and progress and takes itself out of
 * its parent once the task is finished. setTaskId subscribes the row to the handler's events for
 * that one task; each event pushes progress and title through reused runnables posted to the view,
 * so the widgets change on the view's thread. When attached, the row asks the handler for its
 * task's current data and removes itself if the task is finished or unknown. Removal is posted too
 * and checks the parent again when it runs.
 */
package com.belmevia.app.android.friendcaller.views.backgroundtasks;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskData;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;
import com.belmevia.lib.androidlog.Ln;

public class ViewBackgroundTaskItem extends LinearLayout implements
		OnEventListener<BackgroundTaskData> {

	private TextView _labelTitle;
	private ProgressBar _progressbar;
	private ImageView _imageDivider;
	
	/**
	 * -1 means not subscribed; setTaskId only unsubscribes for ids of 0 or more.
	 */
	private long _taskId = -1;

	private SetTitle _setTitle = new SetTitle();
	private SetProgress _setProgress = new SetProgress();
	private Remove     _remove = new Remove();

	public ViewBackgroundTaskItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	private void initChildren() {
		_labelTitle = (TextView) findViewById(R.id.view_backgroundtask_item_title);
		_progressbar = (ProgressBar) findViewById(R.id.view_backgroundtask_item_progressbar);
		_imageDivider = (ImageView) findViewById(R.id.view_backgroundtask_item_divider);

		initActionListeners();
	}

	private void initActionListeners() {

	}
	
	public synchronized void showDivider(boolean show) {
		if (_imageDivider != null) {
			_imageDivider.setVisibility(show ? View.VISIBLE
					: View.GONE);
		}
	}

	public synchronized void setTitle(String title) {
		_setTitle.setTitle(title);
		post(_setTitle);
	}

	public synchronized void setProgress(int progress) {
		_setProgress.setProgress(progress);
		post(_setProgress);
	}

	/**
	 * Moves the subscription from the old id to the new one; passing the current id again changes
	 * nothing, so no listener is added twice.
	 */
	public void setTaskId(long taskId) {
		if (_taskId != taskId) {
			if (_taskId >= 0) {
				BackgroundTaskHandler.instance()
						.removeProgressChangeEventListener(_taskId, this);
			}
			BackgroundTaskHandler.instance().addProgressChangeEventListener(taskId, this);
			_taskId = taskId;
		}
	}

	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		BackgroundTaskData taskData = BackgroundTaskHandler.instance().getTask(_taskId);
		if(taskData != null) {
			handleIsFinished(taskData);
		}
		else {
			// A task the handler no longer knows about cannot report progress, so its row is
			// dropped.
			Ln.d("fc_tmp", "Taskdata is null for task: %d -> Force removal.", _taskId);
			removeFromParent();
		}
	}

	@Override
	public synchronized void onEvent(BackgroundTaskData taskData) {
		setProgress(taskData.getProgress());
		setTitle(taskData.getTitle());
		
		handleIsFinished(taskData);
			
	}

	private synchronized boolean handleIsFinished(BackgroundTaskData taskData) {
		if (taskData != null && taskData.isFinished()) {
			removeFromParent();
		}

		// The result is false whether or not removal was started.
		return false;
	}
	
	private void removeFromParent() {
		// Removal is only posted while attached; Remove checks the parent again because it may
		// change before the post runs.
		ViewGroup parent = (ViewGroup) getParent();
		if (parent != null) {
			post(_remove);
		}
	}

	/* ---- [ helper classes ] ---- */
	private class SetTitle implements Runnable {

		private String _text;

		public synchronized void setTitle(String text) {
			_text = text;
		}

		@Override
		public synchronized void run() {
			// A null title hides the label instead of showing empty text.
			if (_text == null) {
				_labelTitle.setVisibility(View.GONE);
			} else {
				_setTitle.setTitle(_text);
				_labelTitle.setText(_text);
				_labelTitle.setVisibility(View.VISIBLE);
			}
		}

	}

	private class SetProgress implements Runnable {

		private int _progress;

		public synchronized void setProgress(int prog) {
			_progress = prog;
		}

		@Override
		public synchronized void run() {
			// Only the most recent value reaches the bar when several setProgress calls come
			// before a run.
			_progressbar.setProgress(_progress);
		}

	}

	private class Remove implements Runnable {

		@Override
		public void run() {
			if(((ViewGroup)getParent()) != null) {
				((ViewGroup)getParent()).removeView(ViewBackgroundTaskItem.this);
			}
		}
		
	}

	
}
