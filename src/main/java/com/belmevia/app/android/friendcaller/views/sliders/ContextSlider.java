/*
 * Wraps a sliding Panel and a container whose content is shown inside it, and tracks whether the
 * panel is open. After inflation the panel and container are bound and the panel gets an
 * interpolator and a listener. That listener and the posted ShowSlider tasks both write _isOpen,
 * which isOpen reads. showSlider queues its panel changes with post, so they run later on the UI
 * thread in the order queued.
 */
package com.belmevia.app.android.friendcaller.views.sliders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator.CircInterpolator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator.EasingType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.widget.Panel;
import com.belmevia.lib.androidlog.Ln;

public class ContextSlider extends RelativeLayout {
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Construction
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public ContextSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Private members
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	private Panel _slider;
	private ViewGroup _content;
	/**
	 * Written both by panel callbacks and by each ShowSlider run, so it holds whichever of them
	 * ran last.
	 */
	private boolean _isOpen = false;
	
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Construction
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	private void initChildren() {
		_slider = (Panel)findViewById(R.id.slider_contact_action_panel);
		_content = (ViewGroup)findViewById(R.id.slider_contact_action_content);
		_slider.setInterpolator(new CircInterpolator(EasingType.Type.OUT));
		initActionListeners();
	}
	

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Slider content
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	public synchronized void setSliderContent(View view) {
		_content.removeAllViews();
		_content.addView(view);
	}
	
	public synchronized View getSliderContent() {
		// Returns the first child, or null when the container is empty.
		return _content.getChildCount() > 0 ? _content.getChildAt(0) : null;
		
	}

	/**
	 * Inflates into the container without clearing it, so earlier children stay and
	 * getSliderContent still returns the first of them.
	 */
	public synchronized void setSliderContent(int res) {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		inflater.inflate(res, _content);
	}
		
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	// Action listeners
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - -
	private void initActionListeners() {
		_slider.setOnPanelListener(new OnSliderListener());
	}
	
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
	
	public Panel getSlider() {
		return _slider;
	}
	
	public synchronized void showSlider(boolean show) {
		showSlider(show, true);
	}
	
	public synchronized void showSlider(boolean show, boolean animate) {
		// If the panel was never bound, for example before inflation finished, only an error is
		// logged and nothing is posted.
		if(this._slider == null) {
			Ln.e("fc_tmp", "* * * Slider is null");
		}
		else {
			// Close first (animated only when hiding), then reopen if requested
			boolean hideFlag = !show ? true : false;
			post(new ShowSlider(false, hideFlag));
			// Example: showSlider(true, true) queues setOpen(false, false) then setOpen(true,
			// true), so the panel snaps shut and then animates open; showSlider(false) queues only
			// setOpen(false, true).
			if(show) {
				post(new ShowSlider(show, animate));
			}
		}
	}
	
	/**
	 * Applies one open or close state to the panel and records it in _isOpen; the one-argument
	 * constructor leaves _animate false.
	 */
	private class ShowSlider implements Runnable {
		private boolean _show;
		private boolean _animate;
		
		public ShowSlider(boolean show, boolean animate) {
			this(show);
			_animate = animate;
		}
		
		public ShowSlider(boolean show) {
			_show = show;
		}

		@Override
		public void run() {
			_slider.setOpen(_show, _animate);
			_isOpen = _show;
		}
		
		public void setShow(boolean show) {
			_show = show;
		}
	}
	
	/**
	 * May lag a showSlider call until its posted tasks have run.
	 */
	public boolean isOpen() {
		return _isOpen;
	}
	

}
