package com.belmevia.lib.android.friendcaller.ControlFoundation.customslider.interpolator;

/**
 * Describes the In, Out and InOut easing type.
 *
 */
public class EasingType {
	
	/**
	 * Currently supported types.
	 * */
	public enum Type {
		/**
		 * IN eases at the start, OUT at the end, INOUT at both ends.
		 */
		IN,
		OUT,
		INOUT
	}
	
}
