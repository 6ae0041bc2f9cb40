/*
 * Holds one permission name constant, C2D_MESSAGE, in a nested class.
 */
package com.belmevia.lib.android.cpufeatures;

public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.belmevia.app.android.friendcaller.permission.C2D_MESSAGE";
	}
}
