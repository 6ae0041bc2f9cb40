/*
 * Maps a three-axis sensor reading to one of four screen rotations, using whichever of x or y has
 * the larger magnitude.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import com.belmevia.lib.android.friendcaller.common.Rotation;

public class SensorExtra {

	public static Rotation getRotation(float[] values) {
		Rotation ret = Rotation.None;
		
		// Fewer than three values, or null, gives Rotation.None.
		if(values != null && values.length >= 3) {
			
			float x = values[0];
			float y = values[1];
			
			float ax = Math.abs(x);
			float ay = Math.abs(y);			
			
			// A tie goes to the y axis. For example, x=2, y=-9 gives Rotation_180, and x=-9, y=2
			// gives Rotation_90.
			if(ay >= ax) {
				ret = y > 0 ? Rotation.Rotation_0 : Rotation.Rotation_180;
			}
			else  {
				ret = x > 0 ? Rotation.Rotation_270 : Rotation.Rotation_90;
			}
			
			
		}
		return ret;
	}
}
