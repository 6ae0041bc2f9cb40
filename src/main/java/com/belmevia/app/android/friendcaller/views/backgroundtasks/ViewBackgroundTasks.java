/*
 * Container that adds one task row per addTask call. Each call posts its own AddItem through a
 * handler, and the row is inflated and appended when that runs, under the container's lock.
 */
package com.belmevia.app.android.friendcaller.views.backgroundtasks;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belmevia.app.android.friendcaller.R;

public class ViewBackgroundTasks extends RelativeLayout {

	private ViewGroup _content;
	/**
	 * Created with the view, so it posts to the looper of the thread that built the view.
	 */
	private Handler   _handler = new Handler();

	public ViewBackgroundTasks(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}
	
	private void initChildren() {
		_content = (ViewGroup) findViewById(R.id.view_backgroundtasks_content);
		
		initActionListeners();
	}
	
	private void initActionListeners() {
		
	}

	public synchronized void addTask(long taskId, String title) {
		// A new runnable per call keeps each pending add's own id and title, unlike the shared
		// runnables in the row and slider.
		AddItem additem = new AddItem(taskId, title);
		_handler.post(additem);
		
	}
	
	public class AddItem implements Runnable {
		private long _taskId;
		private String  _title;
		
		public AddItem(long taskid, String title) {
			_taskId = taskid;
			_title = title;
		}
		
		public synchronized void setTaskId(long taskId) {
			_taskId = taskId;
		}

		public synchronized void setTitle(String title) {
			_title = title;
		}

		@Override
		public void run() {
			synchronized(ViewBackgroundTasks.this) {
				ViewBackgroundTaskItem item = (ViewBackgroundTaskItem) LayoutInflater
						.from(getContext()).inflate(R.layout.view_backgroundtask_item, null);

				// The id must be set before addView: attaching runs the row's onAttachedToWindow,
				// which looks up that id and removes the row if the task is missing or finished.
				item.setTaskId(_taskId);
				item.setTitle(_title);
				_content.addView(item);
			}
		}
	}
}
