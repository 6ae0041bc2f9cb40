/*
 * Header bar that wires itself to app-wide state once inflated. A click anywhere on it calls
 * BaseActivity.toggleBackgroundTasks. A background-task count listener swaps its animation, and a
 * credits listener shows or hides the credit amount. setOnline tints the background grey and
 * switches both buttons offline, either at once or 15 seconds later, and any later call cancels a
 * pending tint. Callbacks reach the views only through posts to _handler.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.util.OnEventListener;
import com.belmevia.lib.android.friendcaller.util.backgroundtask.BackgroundTaskHandler;
import com.belmevia.lib.android.friendcaller.util.runnables.SetTextRunnable;
import com.belmevia.lib.android.friendcaller.util.runnables.SetVisibilityRunnable;
import com.belmevia.lib.androidlog.Ln;

import java.util.Timer;
import java.util.TimerTask;

public class ViewPartHeader extends RelativeLayout {

	/**
	 * Kept as a field so the same instance is registered with BackgroundTaskHandler in
	 * initActionListeners.
	 */
	private final OnBackgroundTaskCountChangeListener _backgroundTaskChangeListener = new OnBackgroundTaskCountChangeListener();

	private HeaderButton _buttonLeft;

	private HeaderButton _buttonRight;

	private TextView _labelTitle;

	private TextView _labelCredits;

	/**
	 * Created with the view, so it posts to the looper of the constructing thread; listener and
	 * timer callbacks go through it to touch views.
	 */
	private final Handler _handler = new Handler();

	/**
	 * Pending delayed-offline timer, or null; read and written under this object's lock in
	 * setOnline, cancelSetOfflineTimer and the timer task.
	 */
	private Timer _setOfflineTimer = null;

	private boolean _isOnline;

	final private OnCreditsUpdateListener _creditsUpdateListener = new OnCreditsUpdateListener();

	public ViewPartHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * GONE rather than INVISIBLE, so a hidden button frees its layout space; does nothing before
	 * onFinishInflate has found the button.
	 */
	public void showButtonLeft(boolean show) {
		if (_buttonLeft != null) {
			int visibility = (show ? View.VISIBLE : View.GONE);
			_buttonLeft.setVisibility(visibility);
		}
	}

	public void showButtonRight(boolean show) {
		if (_buttonRight != null) {
			int visibility = (show ? View.VISIBLE : View.GONE);

			if (show) {
				Ln.d("fc_tmp", "Show header button: %b", show);
			}

			_buttonRight.setVisibility(visibility);
		}
	}

	public HeaderButton getButtonLeft()
	{
		return _buttonLeft;
	}

	public HeaderButton getButtonRight()
	{
		return _buttonRight;
	}

	public TextView getTitle()
	{
		return _labelTitle;
	}

	public void setTitleText(String title)
	{
		_labelTitle.setText(title);
	}

	private void initChildren() {
		_buttonLeft = (HeaderButton)findViewById(R.id.view_part_header_buttonLeft);
		_buttonRight = (HeaderButton)findViewById(R.id.view_part_header_buttonRight);
		_labelTitle = (TextView)findViewById(R.id.view_part_header_title);
		_labelCredits = (TextView)findViewById(R.id.view_part_header_credits);
		initActionListeners();
	}

	/**
	 * Credits updates are subscribed only if the mediator already has an event listener at this
	 * moment; otherwise no credits subscription is made.
	 */
	private void initActionListeners() {
		this.setOnClickListener(new OnThisClickListener());
		BackgroundTaskHandler.instance().addTaskCountChangeEventListener(_backgroundTaskChangeListener);
		if(FriendCallerServiceMediator.instance().getEventListener() != null) {
			FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().addDataChangedListener(_creditsUpdateListener);
		}

	}

	@Override
	protected void onFinishInflate() {
		initChildren();
		assert(_buttonLeft != null);
		assert(_buttonRight != null);
		assert(_labelTitle != null);
		super.onFinishInflate();
	}


	/**
	 * Both branches first cancel a pending delayed tint, so at most one is scheduled: e.g.
	 * setOnline(false, true) then setOnline(true, false) within 15 seconds clears the filter and
	 * the grey never comes.
	 */
	public synchronized void setOnline(boolean online, boolean delay){
		Ln.d("fc_onlinestatus", "---- ---- ViewPartHeader.setOnline() - %b", online);
		_isOnline = online;
		if(online){
			cancelSetOfflineTimer();
			getBackground().setColorFilter(null);
			setButtonsOnlineState(online);
		}else{
			cancelSetOfflineTimer();
			setOfflineBackground(delay);
		}
	}

	private void setButtonsOnlineState(boolean online)
	{
		if(getButtonLeft() != null){
			getButtonLeft().setOnline(online);
		}
		if(getButtonRight() != null){
			getButtonRight().setOnline(online);
		}
	}

	/**
	 * Runs nested inside synchronized setOnline, which Java's reentrant locks allow; exceptions
	 * from the timer calls are printed and swallowed.
	 */
	private synchronized void cancelSetOfflineTimer(){
		try{
			if(_setOfflineTimer != null){
				_setOfflineTimer.cancel(); _setOfflineTimer.purge(); _setOfflineTimer = null;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * With delay false, applies the grey LIGHTEN filter and marks both buttons offline right away;
	 * with delay true, the timer thread waits 15000 ms, then posts the same view work to _handler.
	 */
	private void setOfflineBackground(boolean delay){
		if( !delay ){
			getBackground().setColorFilter(0xffaaaaaa, PorterDuff.Mode.LIGHTEN);
			setButtonsOnlineState(false);
		}else{
			if(_setOfflineTimer == null){
				_setOfflineTimer = new Timer();
			}
			final Timer timer = _setOfflineTimer;
			_setOfflineTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// A newer call may have replaced _setOfflineTimer, so the field is cleared
					// only if it still refers to this task's timer.
					synchronized (ViewPartHeader.this) {
						if (_setOfflineTimer == timer) {
							_setOfflineTimer = null;
						}
					}
					timer.cancel();
					_handler.post(new Runnable() {
						@Override
						public void run() {
							getBackground().setColorFilter(0xffaaaaaa, PorterDuff.Mode.LIGHTEN);
							setButtonsOnlineState(false);
						}
					});
				}
			}, 15000);

		}
	}

	private class OnBackgroundTaskCountChangeListener implements OnEventListener<Integer> {

		private Animation _animation;

		@Override
		public void onEvent(Integer count) {
			// A positive count picks the progress animation, zero or less the full-alpha one;
			// loading happens on the calling thread and only the start is posted.
			if(count.intValue() > 0){
				_animation = AnimationUtils.loadAnimation(getContext(), R.anim.header_progress);
			}else{
				_animation = AnimationUtils.loadAnimation(getContext(), R.anim.full_alpha_now);
			}
			startAnimation();
		}

		private void startAnimation()
		{
			_handler.post(new Runnable() {
				@Override
				public void run() {
					ViewPartHeader.this.startAnimation(_animation);
				}
			});
		}
	}

	private class OnThisClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			onThisClicked();
		}
	}

	private void onThisClicked()
	{
		BaseActivity.toggleBackgroundTasks();
	}

	private class OnCreditsUpdateListener implements IDataChangedListener<Credits> {

		@Override
		public void onDataChanged(Credits data) {
			// A null value hides the label; otherwise two posts run in order, first making it
			// visible, then setting the compact money string.
			if(data == null){
				_handler.post(new SetVisibilityRunnable(_labelCredits, View.GONE));
			}else {
				_handler.post(new SetVisibilityRunnable(_labelCredits, View.VISIBLE));
				_handler.post(new SetTextRunnable(_labelCredits, data.getMoneyAmount().toCompactString()));
			}

		}
	}


}
