/*
 * Build-time switches held as static final boolean constants. Because they are compile-time
 * constants, javac inlines their values into each class that reads them and leaves out code under
 * an if on a false value, so changing one needs a rebuild of every user. No flag is derived from
 * another.
 */
package com.belmevia.lib.android.friendcaller.debug;

public interface CompileTimeCondition {
	/*
	 * Logging
	 */
	public static final boolean ENABLE_LOGGING = false;
	/**
	 * Both logging switches are off in this configuration.
	 */
	public static final boolean DEBUG = false;	

	/*
	 * Debug Settings
	 */
	public static final boolean SHOW_DEBUG_SETTINGS = false;	
	
	/*
	 * Flurry
	 */
	public static final boolean ENABLE_FLURRY = true;
	
	/*
	 * Audio
	 */
	public static final boolean ENABLE_NATIVE_AUDIO 			= true;
	public static final boolean ENABLE_NATIVE_AUDIO_RECORDING 	= false;
		
	/*
	 * Boot receiver
	 */
	
	public static final boolean ENABLE_START_ON_BOOT 			= true;
	
	/*
	 * Device Information
	 */
	public static final boolean ENABLE_REQUEST_DEVICE_INFO 			= false;
	
	/*
	 * Friendship Relations
	 */
	public static final boolean ENABLE_FRIENDSHIP_RELATION_C2CALL_ONLY = false;
	
	/*
	 * RadiumONE
	 */	
	public static final boolean RADIUMONE_FAKE_USA = false;
	
	public static final boolean CREATE_DUMMY_FRIENDS = false;
	
	
	/*
	 * ADWHIRL
	 */
	public static final boolean ALWAYS_SHOW_ADWHIRL = false; 
	
	/*
	 * Offers
	 */
	public static final boolean SHOW_OFFER_PROVIDERS = false;
	
	/*
	 * Remote Control Video Resolution
	 */
	public static final boolean USE_REMOTE_CONTROL_RESOLUTION = true;
	
	/*
	 * C2CallClient dispatchRtp calls between audio and video threads
	 */
	public static final boolean ENABLE_NATIVE_RTP = true;
	
	/*
	 * Enable Test DID
	 */
	public static final boolean USE_TEST_DID = false;
	
	/*
	 * Audio Callback 
	 */
	public static final boolean ENABLE_PLAY_CALLBACK = false;
	
	/**
	 * All dump flags below are false, so code guarded by them is left out of the compiled classes.
	 */
	public static final boolean DUMP_CAPTURE = false;
	
	public static final boolean DUMP_AEC_CAPTURE = false;
	
	public static final boolean DUMP_PLAY = false;

	
	public static final boolean DUMP_AUDIO_LEVELS = false;
	
	public static final boolean DUMP_ECHO_TRACE = false;
	
	public static final boolean USE_SYNCHRONIZED_AUDIO = false;
	
	public static final boolean DUMP_SYNC_PLAY = false;
	
	
}
