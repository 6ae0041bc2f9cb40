/*
 * An overlay for one video region that shows the participant's name over that area. The name is
 * set from the region data when setData is called. setData with showInfo, or a tap on the info
 * button, fades the name in and schedules a fade-out three seconds later. Text and animation
 * changes are posted through a Handler bound to the thread that created the view.
 */
package com.belmevia.app.android.friendcaller.views.videocall;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.common.VideoCallRegion;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetTextRunnable;
import com.belmevia.lib.androidlog.Ln;

import java.util.Timer;
import java.util.TimerTask;

public class ViewVideoCallSlotContext extends RelativeLayout {
	final private Handler _handler = new Handler(); 
	/**
	 * Holds only the latest timer. showInfo cancels the previous one, so repeated taps restart the
	 * three-second countdown.
	 */
	private Timer _showInfoTimer = null;
	private ImageButton _buttonInfo;
	private TextView _labelName;
	private VideoCallRegion _data;

	public ViewVideoCallSlotContext(Context context) {
		super(context);
	}

	public ViewVideoCallSlotContext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewVideoCallSlotContext(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		initChildren();
	}

	private void initChildren() {
		_buttonInfo = (ImageButton) findViewById(R.id.view_videocall_slot_context_btn_info);
		_labelName = (TextView) findViewById(R.id.view_videocall_slot_context_label_name);
		
		initActionListeners();
	}

	private void initActionListeners() {
		_buttonInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showInfo();
			}
		});
		
	}


	/**
	 * With no data set, nothing is shown and no timer is scheduled.
	 */
	public void showInfo() {
		Ln.d("fc_video", "------ showInfo: %s", _data);
		
		if(_data != null) {
			if(_showInfoTimer != null) {
				_showInfoTimer.cancel();
			}
			// The local copy lets the task cancel its own timer even after _showInfoTimer has been
			// replaced.
			final Timer timer = new Timer();
			_showInfoTimer = timer;
			_handler.post(new ShowInfo(true));
			// Fade the name out again after three seconds
			_showInfoTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					Ln.d("fc_video", "------ showInfoTimer.run()");
					_handler.post(new ShowInfo(false));					
					// Single-shot timer: let its thread end once the task has run.
					timer.cancel();
				}
			}, 3000);
		
		}
	}

	public void setData(VideoCallRegion data, boolean showInfo) {
		_data = data;
		updateData();
		
		if(showInfo) {
			showInfo();
		}
	}

	/**
	 * A missing region or missing info gives an empty name. The text is posted rather than set
	 * directly.
	 */
	private void updateData() {
		String name;
		if(_data != null && _data.info != null) {
			name = StringExtra.toNiceString(_data.info.name);
		}
		else {
			name = "";
		}
		
		_handler.post(new SetTextRunnable(_labelName, name));
	}

	/**
	 * Fades the name in or out over 500 ms. When the fade ends, the label is left VISIBLE after
	 * showing or GONE after hiding.
	 */
	private class ShowInfo implements Runnable {
		final private boolean _show;
		
		public ShowInfo(boolean show) {
			_show = show;
		}

		@Override
		public void run() {
			Ln.d("fc_video", "------ ShowInfo.run()..... %b", _show);

			Animation anim;
			if(_show) {
				anim = new AlphaAnimation(0.0f, 1.0f);
			}
			else {
				anim = new AlphaAnimation(1.0f, 0.0f);
			}
			anim.setDuration(500);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Ln.d("fc_video", "------ ShowInfo end.....");
					int visibility =  (!_show) ? View.GONE : View.VISIBLE;  
					_labelName.setVisibility(visibility);
				}
			});
			
			// The label is made visible before the animation so that a fade-out has something to
			// render, even if it was GONE.
			_labelName.setVisibility(View.VISIBLE);
			_labelName.startAnimation(anim);
			
		}
		
	}
	

	
}
