package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

import android.view.animation.Interpolator;

/**
 * Elastic easing.<br><br>
 * 
 * <i>===== Formulas =====</i><br><b>In:</b><br>
 * s represents the amplitude.<br>
 * p represents the period.<br><br>
 * <code>
 * t==0?b:t==1?b+c:(!p&&(p=d*0.3)) <br>
 * !s||s < Math.abs(a =c)? (s = a,p*.25):p/(2*Math.PI) * Math.asin(c/s)  <br>
 * -(s*Math.pow(2,10*(t-=1)) * Math.sin((t*d-s)*(2*Math.PI)/p)) + b
 * </code><br><b>Out:</b>
 * <code>
 * t==0?b:t==1?b+c:(!p&&(p=d*0.3)) <br>
 * !s||s < Math.abs(a =c)? (s = a,p*.25):p/(2*Math.PI) * Math.asin(c/s)  <br> 
 * s * Math.pow(2,-10*t) * Math.sin((t*d-s)*(2*Math.PI)/p) + c + b
 * </code><br><b>Inout:</b><br>
 * <code>
 * t==0?b:t==1?b+c:(!p&&(p=d*(.3 * 1.5))) <br>
 * !s||s < Math.abs(a =c)? (s = a,p*.25):p/(2*Math.PI) * Math.asin(c/s)  <br>
 * if(t < 1) return -.5*(s*Math.pow(2,10*(t-=1)) * Math.sin((t*d -s)*(2*Math.PI)/p)) + b; <br>
 * return s * Math.pow(2,-10*(t-=1)) * Math.sin((t*d-s)*(2*Math.PI)/p)*.5+c + b;
 * </code>
 * */
public class ElasticInterpolator implements Interpolator {

	private EasingType.Type type;
	private float amplitude;
	private float period;
	
	/**
	 * An amplitude below 1 is treated as 1. A period of 0 falls back to 0.3, or to 0.45 for INOUT.
	 */
	public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
		this.type = type;
		this.amplitude = amplitude;
		this.period = period;
	}
	
	
	public float getInterpolation(float input) {
		return type == EasingType.Type.IN ? in(input, amplitude, period) : 
			type == EasingType.Type.OUT ? out(input, amplitude, period) :
			type == EasingType.Type.INOUT ? inout(input,amplitude, period) : 0;
	}
	
	
	//
	// private methods
	//

	private float in(float t, float a, float p) {
		float s;
		// The endpoints are exact: 0 at t = 0 and 1 for t >= 1, which skips the oscillation there.
		if (t==0.0f) {
			return 0.0f;
		}

		if (t >= 1.0f) {
			return 1.0f;
		}

		if (p==0.0f) {
			p=0.3f;
		}

		// Amplitudes under 1, including 0, become 1 with a quarter-period phase shift.
		if (a==0.0f || a < 1.0f) {
			a=1.0f; 
			s=p/4.0f;
		}
		else{
			// For a >= 1, asin(1/a) lies in (0, π/2], which gives the phase shift s.
			s = (float) (p/(2*Math.PI) * Math.asin(1.0f/a));
		}

		// After t-=1, 2^(10t) grows from about 0.001 at the start to 1 at the end.
		return (float) -(a*Math.pow(2, 10*(t-=1.0f)) * Math.sin( (t-s)*(2*Math.PI)/p));
	}

	private float out(float t, float a, float p) {
		float s;
		if (t==0.0f) {
			return 0.0f;
		}
		if (t >= 1.0f) {
			return 1.0f ;
		}

		if (p==0.0f) {
			p=0.3f;
		}

		if (a==0.0f || a < 1) {
			a=1;
			s=p/4.0f;
		}
		else{
			s = (float) (p/(2*Math.PI) * Math.asin(1/a));
		}

		return (float) (a*Math.pow(2,-10*t) * Math.sin( (t-s)*(2*Math.PI)/p ) + 1);

	}


	private float inout(float t, float a, float p) {
		float s;
		if (t==0.0f) {
			return 0.0f;
		}

		if (t >= 1.0f)
			return 1.0f;

		if (p==0.0f)
			p=0.3f*1.5f;


		if (a==0.0f || a < 1.0f) {
			a=1.0f;
			s=p/4.0f;
		}
		else{
			s = (float) (p/(2*Math.PI) * Math.asin (1/a));
		}

		// Each half runs on 2t - 1 and mirrors in or out at half amplitude.
		if ((t*=2) <1)
			return (float) (-.5f*(a*Math.pow(2,10*(t-=1)) * Math.sin( (t-s)*(2*Math.PI)/p )));

		return (float) (a*Math.pow(2,-10*(t-=1)) * Math.sin( (t-s)*(2*Math.PI)/p )*.5+1);
	}
}
