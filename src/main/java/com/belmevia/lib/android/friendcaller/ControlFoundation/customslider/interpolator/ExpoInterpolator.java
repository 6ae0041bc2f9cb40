package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

import android.view.animation.Interpolator;

/**
 * Expo easing.<br><br>
 * 
 * <i>===== Formula =====</i><br><b>In:</b><br>
 * <code>
 * t==0 ? 0 : c* Math.pow(2,10*(t-1)) + b;
 * </code><br><br><b>Out:</b>
 * <code>
 * t ==d ? b+c : c* (-Math.pow(2, -10 * t) + 1) + b;
 * </code><br><br><b>Inout:</b>
 * <code>
 * if(t==0) return b; <br> if(t==d) return b+c;<br>
 * if((t/=d*0.5) < 1) return c*0.5*  Math.pow(2,10*(t-1)) + b;<br>
 * return c*0.5* (-Math.pow(2, -10*--t) + 2) + b;
 * </code>
 * */
public class ExpoInterpolator implements Interpolator {

	private EasingType.Type type;
	
	
	public ExpoInterpolator(EasingType.Type type) {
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

	private float in(float t)
	{
		// An explicit 0 at t = 0, because 2^-10 is about 0.001, not 0.
		return (float) (t==0.0 ? 0.0 : Math.pow(2.0, 10*(t - 1)));
	}

	private float out(float t)
	{
		// Clamped to 1 for t >= 1, since 1 - 2^(-10t) never quite reaches 1.
		return  (float) (t >= 1 ? 1 : (-Math.pow(2, -10 * t) + 1));
	}

	private float inout(float t)
	{
		if (t==0.0)
			return 0.0f;

		if (t >=1)
			return 1.0f;

		// Example: t = 0.25 gives 0.5 * 2^-5 = 0.015625. --t decrements before use.
		if ((t*= 2) < 1)
			return (float)(0.5 * Math.pow(2.0, 10 * (t - 1)));
		else 
			return (float)(0.5 * (-Math.pow(2.0, -10 * --t) + 2));	
	}
}
