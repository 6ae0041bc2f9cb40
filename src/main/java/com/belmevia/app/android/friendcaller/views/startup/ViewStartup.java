/*
 * Shows a startup screen whose background is picked by orientation and scaled to fit the screen,
 * with a loading label that can be shown or hidden. Child views are looked up and the background
 * is set once inflation finishes. Visibility changes go through a Handler, so setLoading can be
 * called from other threads.
 */
package com.belmevia.app.android.friendcaller.views.startup;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.util.extra.BitmapExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Dimension;

public class ViewStartup extends RelativeLayout {

	private TextView _labelLoading;
	private ImageView _imageBackground;
	/**
	 * Created with the constructing thread's Looper, so posted runnables run on that thread,
	 * normally the UI thread.
	 */
	private final Handler _handler = new Handler();
	
	public ViewStartup(Context context) {
		super(context);
	}

	public ViewStartup(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	private void initActionListeners() {
		
		
	}
	
	/**
	 * Posts the change instead of touching the label directly, so a caller off the UI thread does
	 * not modify the view.
	 */
	public synchronized void setLoading(boolean isLoading) {
		_handler.post(new SetLoading(isLoading));
	}
	
	/**
	 * Needs the inflated children, so it only works once onFinishInflate has run.
	 */
	private synchronized void initChildren() {
		_labelLoading = (TextView) findViewById(R.id.view_startup_label_loading);
		
		_imageBackground = (ImageView) findViewById(R.id.view_startup_image_background);
		Bitmap scaled = getScaledBackgroundImage();
		
		_imageBackground.setImageBitmap(scaled);
		
		initActionListeners();

	}

	/**
	 * Scales the orientation-specific background so that it fits into the screen, keeping its aspect ratio.
	 */
	private Bitmap getScaledBackgroundImage() {
		Bitmap result = null;
		Dimension dimen = DeviceExtra.getScreenDimension(getContext());
		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		
		int bitmapRes = 0;
		int screenWidth = 0;
		int screenHeight = 0;
		
		
		
		// The screen dimension is reordered by orientation, so width and height follow the current
		// orientation whatever order the device reports them in.
		if(isLandscape) {
			bitmapRes = R.drawable.view_content_login_bg_land_src;
			screenWidth = Math.max(dimen.height, dimen.width);
			screenHeight = Math.min(dimen.height, dimen.width);
		}
		else {
			bitmapRes = R.drawable.view_content_login_bg_src;
			screenWidth = Math.min(dimen.height, dimen.width);
			screenHeight = Math.max(dimen.height, dimen.width);
		}
		
		Bitmap orig = BitmapFactory.decodeResource(getResources(), bitmapRes);
		
		// Takes the smaller of the two ratios so that both sides fit. For example, a 1080x1920
		// portrait screen and a 720x1440 image give 1.5 and 1.333, so the ratio is 1.333 and the
		// image becomes 960x1920.
		float rationW = (float)screenWidth / orig.getWidth();
		float rationH = (float)screenHeight / orig.getHeight();
		float ratio = rationW < rationH ? rationW : rationH;

		// The int cast truncates, so a side can fall one pixel short of the screen.
		int newWidth = (int)(orig.getWidth() * ratio);
		int newHeight = (int)(orig.getHeight() * ratio);
		
		result = BitmapExtra.createScaledBitmap2(orig, newWidth, newHeight);
	
		
		return result;
	}


	@Override
	protected void onFinishInflate() {
		// Runs before super so the children found by findViewById are ready before any later
		// inflate handling.
		initChildren();
		super.onFinishInflate();
	}

	/**
	 * Carries the requested state to the handler's thread, where the label is shown or removed
	 * from the layout with GONE.
	 */
	private class SetLoading implements Runnable {
		private final boolean _isLoading;

		public SetLoading(boolean isLoading) {
			_isLoading = isLoading;
		}

		@Override
		public void run() {
			if (_isLoading) {
				_labelLoading.setVisibility(View.VISIBLE);
			} else {
				_labelLoading.setVisibility(View.GONE);
			}
		}
	}
}
