package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

import android.view.animation.Interpolator;

/**
 * Back easing.<br><br>
 * 
 * <i>===== Formula =====</i><br><b>In:</b><br>
 * s represents the back parameter. The default value is 1.70158. <br><br>
 * 
 * <code>
 * t*t((s+1)*t-s)
 * </code><br><br><b>Out:</b>
 * <code>
 * (t-1)*(t-1)((s+1)*(t-1)+s)+1
 * </code><br><br><b>Inout:</b>
 * <code>
 * if(t*2 < 1) in(t*2, s*1.525)*0.5<br>
 * else out(t*2-1, s*1.525)*0.5+0.5
 * </code><br><br><br><br>
 * */
public class BackInterpolator implements Interpolator {

	private EasingType.Type type;
	private float overshot;
	
	
	/**
	 * An overshot of 0 falls back to 1.70158, which makes IN dip to about -0.1 near t = 0.42.
	 */
	public BackInterpolator(EasingType.Type type, float overshot) {
		this.type = type;
		this.overshot = overshot;
	}
	
	
	public float getInterpolation(float input) {
		// Any other type, in practice only null, yields 0.
		return type == EasingType.Type.IN ? in(input, overshot) : 
			type == EasingType.Type.OUT ? out(input, overshot) : 
			type == EasingType.Type.INOUT ? inout(input, overshot) : 0;	
	}
	
	
	//
	// private methods
	//
	
	private float in(float t, float o) {
		o = o == 0 ? 1.70158f : o;
		return t*t*((o+1)*t - o);
	}
	
	private float out(float t, float o) {
		o = o == 0 ? 1.70158f : o;
		// t-=1 shifts into [-1, 0] before the product, so out(0) = 0 and out(1) = 1.
		return (t-=1)*t*((o+1)*t + o) + 1;
	}
	
	private float inout(float t, float o){
		o = o == 0 ? 1.70158f : o;
		// Each half runs on 2t and is scaled by 0.5, with the overshoot multiplied by 1.525.
		// Example: t = 0.25 gives about -0.10.
		float f = t * 2;
		if(f < 1) 
			return in(f, o*=(1.525)) * 0.5f;
		else 
			return out(f - 1, o*=(1.525)) * 0.5f + 0.5f;
	}
}
