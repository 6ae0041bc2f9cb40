package com.belmevia.lib.android.nativertp;

/**
 * Holds only constants. The public constructor does nothing.
 */
public final class Manifest 
{

	public Manifest()
	{
		// NOOP
	}
	
	public static final class permission 
	{

		/** Permission to receive Google's C2D_MESSAGE. */
		public static final String C2D_MESSAGE = "com.belmevia.app.android.friendcaller.permission.C2D_MESSAGE";

	}
}
