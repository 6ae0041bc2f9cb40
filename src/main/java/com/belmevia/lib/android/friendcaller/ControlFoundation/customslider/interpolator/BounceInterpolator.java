package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

import android.view.animation.Interpolator;

/**
 * Bounce easing.<br><br>
 * 
 * <i>===== Formula =====</i><br><b>Out:</b><br>
 * <code>
 * t < 1/2.75: 7.5625*t*t<br>
 * t < 2/2.75: (t-=(1.5/2.75))*t*7.5625+0.75<br>
 * t < 2.5/2.75: (t-=(2.25/2.75))*t*7.5625+0.9375<br>
 * else: (t-=(2.625/2.75))*t*7.5625+0.984375<br>
 * </code><br><br><b>In:</b>
 * <code>
 * 1 - out(1 - t)
 * </code><br><br><b>Inout:</b>
 * <code>
 * if(t < 0.5) return in(t*2) * 0.5;<br>
 * else return out(t*2-1) * 0.5 + 0.5;
 * </code><br><br><br><br>
 * */
public class BounceInterpolator implements Interpolator {

	private EasingType.Type type;
	
	
	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}
	
	
	public float getInterpolation(float input) {
		// A null type yields 0.
		return type == EasingType.Type.IN ? in(input) : 
			type == EasingType.Type.OUT ? out(input) : 
			type == EasingType.Type.INOUT ? inout(input) : 0;	
	}
	
	
	//
	// private methods
	//
	
	private float out(float t){
		// 7.5625 is 2.75 squared, so the first arc reaches exactly 1 at t = 1/2.75. The later arcs
		// dip to 0.75, 0.9375 and 0.984375: rebounds of 1/4, 1/16 and 1/64, each meeting 1 at its
		// breakpoints.
		if (t < (1 / 2.75))
		{
			return 7.5625f * t * t;
		}
		else if (t < (2 / 2.75))
		{
			return 7.5625f * (t -= (1.5 / 2.75)) * t + 0.75f;
		}
		else if (t < (2.5 / 2.75))
		{
			return 7.5625f * (t -= (2.25 / 2.75)) * t + 0.9375f;
		}
		else
		{
			return 7.5625f * (t -= (2.625 / 2.75)) * t + 0.984375f;
		}
	}
	
	private float in(float t)
	{
		// Mirrors out, so in(0) = 0 and in(1) = 1.
		return 1 - out(1 - t);
	}
	
	private float inout(float t){
		// Each half runs on the doubled input and is scaled into [0, 0.5] or [0.5, 1].
		if(t < 0.5)	return in(t*2) * 0.5f;
		else return out(t*2 - 1) * 0.5f + 0.5f;
	}
}
