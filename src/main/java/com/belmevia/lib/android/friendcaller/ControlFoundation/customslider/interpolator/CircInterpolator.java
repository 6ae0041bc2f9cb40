/*
 * Maps animation progress onto circular easing curves built from a quarter circle by a square
 * root, with the easing type choosing in, out or in-out.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

import android.view.animation.Interpolator;

/**
 * Circular easing.<br><br>
 * 
 * <i>===== Formula =====</i><br><b>In:</b><br>
 * <code>
 * -(Math.sqrt(1-t*t)-1) <br>
 * </code><br><b>Out:</b>
 * <code>
 * Math.sqrt(1-(t-1)*(t-1))
 * </code><br><b>Inout:</b>
 * <code>
 * if((t*=2) < 1) return -0.5 * (Math.sqrt(1-t*t)-1);<br>
 * else return 0.5 * (Math.sqrt(1-(t-=2)*t)+1);
 * </code><br><br><br><br>
 * 
 * */
public class CircInterpolator implements Interpolator {

	private EasingType.Type type;
	
	
	public CircInterpolator(EasingType.Type type) {
		this.type = type;
	}
	
	
	public float getInterpolation(float input) {
		// Any type other than the three, including null, yields 0.
		return type == EasingType.Type.IN ? in(input) : 
			type == EasingType.Type.OUT ? out(input) : 
			type == EasingType.Type.INOUT ? inout(input) : 0;	
	}
	
	
	//
	// private methods
	//
	
	private float in(float t) {
		// Follows 1 - sqrt(1 - t^2): t = 0.6 gives 1 - 0.8 = 0.2, so motion starts slowly.
		return (float) -(Math.sqrt(1-t*t) - 1);
	}
	
	private float out(float t) {
		return (float) Math.sqrt(1-(t-1)*(t-1));
	}
	
	private float inout(float t) {
		// Doubles t so each half runs a scaled curve; t = 0.25 becomes 0.5 and yields -0.5 *
		// (sqrt(0.75) - 1), about 0.067.
		if((t*=2) < 1) return (float) (-0.5 * (Math.sqrt(1-t*t)-1));
		else 		return (float) (0.5 *(Math.sqrt(1-(t-=2)*t) + 1));
	}
}
