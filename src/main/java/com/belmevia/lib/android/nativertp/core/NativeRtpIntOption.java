/*
 * Holds integer option constants in an abstract class that cannot be instantiated directly.
 */
package com.belmevia.lib.android.nativertp.core;

public abstract class NativeRtpIntOption 
{
	public static final int VIDEO_MAX_REMOTE_RES				= 0;
}
