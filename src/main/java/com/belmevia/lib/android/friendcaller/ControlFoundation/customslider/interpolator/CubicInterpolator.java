package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

import android.view.animation.Interpolator;

/**
 * Cubic easing.<br><br>
 * 
 * <i>===== Formula =====</i><br><b>In:</b><br>
 * <code>
 * t*t*t<br>
 * </code><br><b>Out:</b>
 * <code>
 * (--t)*t*t+1
 * </code><br><b>Inout:</b>
 * <code>
 * if((t*=2) < 1) return t*t*t*.5;<br>
 * else return ((t-=2)*t*t + 2)*0.5;
 * </code><br><br><br><br>
 * 
 * */
public class CubicInterpolator implements Interpolator {

	private EasingType.Type type;
	
	
	public CubicInterpolator(EasingType.Type type) {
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
		return t*t*t;
	}
	
	private float out(float t) {
		// (t-1) cubed is negative on [0, 1), so the result rises to 1. Example: t = 0.5 gives
		// 0.875.
		return (t-=1)*t*t + 1;
	}
	
	private float inout(float t) {
		// Example: t = 0.25 gives 0.0625, and t = 0.75 gives 0.9375.
		if((t*=2) < 1) 	return t*t*t *0.5f;
		else 		return ((t-=2)*t*t + 2) * 0.5f;
	}
}
