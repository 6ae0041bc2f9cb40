package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

import android.view.animation.Interpolator;

/**
 * Quadratic easing.<br><br>
 * 
 * <i>===== Formula =====</i><br><b>In:</b><br>
 * <code>
 * t*t<br>
 * </code><br><b>Out:</b>
 * <code>
 * -t*(t-2)
 * </code><br><b>Inout:</b>
 * <code>
 * if((t*=2) < 1) return t*t*0.5;<br>
 * else return -0.5 * (--t*(t-2) - 1); 
 * </code><br><br><br><br>
 * 
 * */
public class QuadInterpolator implements Interpolator {

	private EasingType.Type type;
	
	
	public QuadInterpolator(EasingType.Type type) {
		this.type = type;
	}
	
	
	public float getInterpolation(float input) {
		return type == EasingType.Type.IN ? in(input) : 
			type == EasingType.Type.OUT ? out(input) : 
			type == EasingType.Type.INOUT ? inout(input) : 0;	
	}
	
	
	//
	// private methods
	//
	
	private float in(float t) {
		return t*t;
	}
	
	private float out(float t) {
		// Equals 2t - t², with slope 2 at the start and 0 at the end.
		return -t*(t-2);
	}
	
	private float inout(float t) {
		// --t shifts the second half. Example: t = 0.75 doubles to 1.5, becomes 0.5, and gives
		// 0.875.
		if((t*=2) < 1) return t*t*0.5f;
		else return -0.5f * (--t*(t-2) - 1);
	}
}
