/*
 * Flips between two views around a vertical axis through a given center, and swaps which view is
 * visible halfway through. applyTransformation turns progress into a Y rotation plus a push away
 * from the viewer. On the first frame at or past the midpoint it hides one view, shows the other
 * and passes the newly shown view to the optional listener.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.animations;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Flip3dAnimation extends Animation {
	private float _centerX;
	private float _centerY;
	private Camera _camera;

	private View _view1;
	private View _view2;	
	private boolean _forward;
	private boolean _visibilitySwapped;
	private OnVisibilitySwappedListener _visibilitySwappedListener;


	public Flip3dAnimation(View view1, View view2, int centerX, int centerY, boolean forward) {
		_view1 = view1;
		_view2 = view2;		
		_centerX = centerX;
		_centerY = centerY;
		_forward = forward;
		// The flip lasts 1000 ms and eases in and out, and the last frame's transform stays
		// applied after the animation ends.
		setDuration(1000);
		setFillAfter(true);
		setInterpolator(new AccelerateDecelerateInterpolator());
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		// The Camera is created here, so applyTransformation depends on initialize having run
		// first.
		_camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		final double PI = Math.PI;
		double radians = PI * interpolatedTime;

		// This works out to 180 * interpolatedTime, so 0.25 gives 45 degrees.
		float degree = (float) (180.0 * radians / PI);

		// Swap the visible view once the flip passes its halfway point
		if(interpolatedTime >=.5f){
			// The second half runs from -90 up to 0 rather than from 90 to 180, so the newly shown
			// view ends facing front instead of mirrored; 0.75 gives 135 - 180 = -45.
			degree -= 180.f;
			if(!_visibilitySwapped){
				final View v;
				if(_forward){
					_view1.setVisibility(View.GONE);
					_view2.setVisibility(View.VISIBLE);
					v = _view2;
				}
				else{
					_view2.setVisibility(View.GONE);
					_view1.setVisibility(View.VISIBLE);
					v = _view1;
				}
				// This flag is never cleared, so the swap and the callback happen once per
				// instance.
				_visibilitySwapped = true;
				if(_visibilitySwappedListener != null)
					_visibilitySwappedListener.onVisibilitySwapped(v);
			}			
		}
		// Negating the angle makes the reverse flip turn the other way.
		if(!_forward)
			degree = -degree;

		Matrix matrix = t.getMatrix();
		_camera.save();
		// Depth is 0 at the start and end and peaks at 310 at the midpoint, so the view moves
		// furthest away while it is edge-on.
		_camera.translate(0, 0, (float) (310.0 * Math.sin(radians)));
		_camera.rotateY(degree);
		_camera.getMatrix(matrix);
		_camera.restore();
		// Shifting before and after the camera matrix makes the rotation pivot on (centerX,
		// centerY) rather than on the view's origin.
		matrix.preTranslate(-_centerX, -_centerY);
		matrix.postTranslate(_centerX, _centerY);
	}

	public void setOnVisibilitySwappedListener(OnVisibilitySwappedListener lst){
		_visibilitySwappedListener = lst;
	}

	public interface OnVisibilitySwappedListener {
		void onVisibilitySwapped(View v);
	}
}
