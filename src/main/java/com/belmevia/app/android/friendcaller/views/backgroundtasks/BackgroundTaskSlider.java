/*
 * Hosts a sliding Panel that lists background tasks and can pop itself open when a task asks for
 * it. After inflation it finds the panel and the task list, gives the panel a bouncing ease-out,
 * and registers with the BackgroundTaskHandler singleton for task events. Each event whose id is
 * above the highest id seen so far adds one entry to the list. Open state lives in _isOpen, which
 * both the panel callbacks and the posted open/close runnable write.
 */
package com.belmevia.app.android.friendcaller.views.backgroundtasks;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator.BounceInterpolator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator.EasingType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.widget.Panel;
import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskData;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;

public class BackgroundTaskSlider extends RelativeLayout implements
		OnEventListener<BackgroundTaskData> {

	private Panel _slider;
	private ViewBackgroundTasks _content;
	private boolean _isOpen = false;
	/**
	 * Highest task id added so far; -1 lets the first task with id 0 or above through. Repeated
	 * events for one task add a single entry: ids 3, 3, 5 add entries for 3 and 5 only.
	 */
	private long _latestTask = -1;
	/**
	 * One runnable is reused for every showSlider call, so runs still pending when a new value is
	 * set all apply the newest value.
	 */
	private ShowSlider _showSlider = new ShowSlider();

	public BackgroundTaskSlider(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}

	private void initChildren() {
		_slider = (Panel) findViewById(R.id.background_task_slider);
		_content = (ViewBackgroundTasks) findViewById(R.id.backgroundtask_slider_content);
		
		_slider.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));
		// Registering after the lookups matters because onEvent writes into _content.
		BackgroundTaskHandler.instance().addProgressChangeEventListener(this);
		initActionListeners();
	}
	
	public ViewBackgroundTasks getContent() {
		return _content;
	}

	private void initActionListeners() {
		_slider.setOnPanelListener(new OnSliderListener());
	}

	public Panel getSlider() {
		return _slider;
	}

	/**
	 * Does nothing before inflation has found the panel; posting moves the panel change onto the
	 * thread that runs this view, so onEvent can call it from wherever events arrive.
	 */
	public synchronized void showSlider(boolean show) {
		if (_slider != null) {
			_showSlider.setShow(show);
			post(_showSlider);
		}
	}
	
	public boolean isOpen() {
		return _isOpen;
	}

	@Override
	public synchronized void onEvent(BackgroundTaskData taskData) {
		// Events for older or already listed tasks fall through here and are ignored, including
		// their popup request.
		if (taskData.getId() > _latestTask) {
			_latestTask = taskData.getId();
			_content.addTask(taskData.getId(), taskData.getTitle());

			if (taskData.isForcePopup()) {
				showSlider(true);
			}
		}
	}

	/* ---- [ listeners ] ---- */
	private class OnSliderListener implements Panel.OnPanelListener {

		@Override
		public synchronized void onPanelClosed(Panel panel) {
			_isOpen = false;
		}

		@Override
		public synchronized void onPanelOpened(Panel panel) {
			_isOpen = true;
		}

	}

	/* ---- [ helpers ] ---- */
	private class ShowSlider implements Runnable {

		private boolean _show;

		@Override
		public void run() {
			_slider.setOpen(_show, true);
			_isOpen = _show;
		}
		
		public void setShow(boolean show) {
			_show = show;
		}
	}
	
	
}
