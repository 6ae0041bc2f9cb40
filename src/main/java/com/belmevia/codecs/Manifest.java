package com.belmevia.codecs;

/**
 * The constant holds the app's package name, not com.belmevia.codecs.
 */
public final class Manifest {

	public static final class permission {

		public static final String C2D_MESSAGE = "com.belmevia.app.android.friendcaller.permission.C2D_MESSAGE";
	}
}
