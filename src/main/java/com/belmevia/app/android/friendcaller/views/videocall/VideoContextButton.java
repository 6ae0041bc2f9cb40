/*
 * An ImageButton bound to one VideoCallRegion; a click shows a short toast with the region's info
 * name. The toast is placed at the region's left edge and vertical center. The static
 * createOwnPosition computes where an image sits in the region's bottom-right corner, inset by
 * padding.
 */
package com.belmevia.app.android.friendcaller.views.videocall;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.belmevia.lib.android.friendcaller.common.VideoCallRegion;
import com.belmevia.lib.androidlog.Ln;

public class VideoContextButton extends ImageButton {
	private final VideoCallRegion _region;

	/**
	 * Example: right 400, bottom 300, a 48x48 image and padding 10 give (342, 242); a null region
	 * or rect gives (0, 0).
	 */
	public static Point createOwnPosition(Drawable image, VideoCallRegion region, int padding) {
		Point point;
		if (region == null || region.rect == null) {
			point = new Point(0, 0);
		} else {
			final int x = region.rect.right - image.getIntrinsicWidth() - padding;
			final int y = region.rect.bottom - image.getIntrinsicHeight() - padding;
			Ln.d("fc_video", "* * * * * * * * createOwnPosition: %d/%d - %d/%d", region.rect.right, region.rect.bottom, x, y);
			point = new Point(x, y);
		}
		
		return point;
	}
	
	
	/*
	 * =================================================
	 * * * * * CONSTRUCTORS * * *
	 * =================================================
	 */

	public VideoContextButton(Context context, VideoCallRegion region) {
		super(context);
		_region = region;
		
		initActionListeners();
	}	

	/*
	 * =================================================
	 * * * * * LISTENERS * * *
	 * =================================================
	 */
	private void initActionListeners() {
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onThisClicked();
				
			}
		});
	}
	
	/*
	 * =================================================
	 * * * * * GETTERS * * *
	 * =================================================
	 */

	private int getCenterX() {
		if (_region == null || _region.rect == null) {
			return 0;
		} else {
			int l = _region.rect.left;
			int r = _region.rect.right;
			
			// Midpoint written as offset plus left, e.g. left 100 and right 300 give 100 + 100 =
			// 200.
			return (r - l) / 2 + l;
		}
	} 

	private int getCenterY() {
		if (_region == null || _region.rect == null) {
			return 0;
		} else {
			int t = _region.rect.top;
			int b = _region.rect.bottom;
			
			// Same midpoint rule vertically, e.g. top 100 and bottom 300 give 200.
			return (b - t) / 2 + t;
		}
	} 
	
	private int getInfoToastX() {
		if (_region == null || _region.rect == null) {
			return 0;
		} else {
			return _region.rect.left;
		}
	}
	
	private int getInfoToastY() {
		return getCenterY();
	}
	
	private Point getInfoToastPosition() {
		return new Point(getInfoToastX(), getInfoToastY());
	}
	
	/*
	 * =================================================
	 * * * * * EVENT HANDLERS * * *
	 * =================================================
	 */

	private void onThisClicked() {
		showInfo();
	}
	
	
    public VideoCallRegion getRegion() {
		return _region;
	}

	public void showInfo() {
		Toast toast = Toast.makeText(getContext(), _region.info.name, Toast.LENGTH_SHORT);
		// TOP|LEFT gravity makes the offsets count from the top-left, so a rect with left 20, top
		// 100 and bottom 300 puts the toast at (20, 200).
		toast.setGravity(Gravity.TOP | Gravity.LEFT, getInfoToastX(), getInfoToastY());
		toast.setMargin(0, 0);
		toast.show();
	}
	
}
