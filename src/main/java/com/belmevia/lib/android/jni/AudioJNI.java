/*
 * Loads the native audio library once, when the class initializes, and exposes one AudioJNI whose
 * native methods drive the engine. Those methods cover open, close, recording, start, stop,
 * echo-cancellation settings, and sample reads and writes through short or byte arrays. The
 * singleton is built only after the library loads; its constructor calls open() and finalize calls
 * close(). On any failure instance() returns null and isLoaded() returns false, so callers should
 * check isLoaded() first.
 */
package com.belmevia.lib.android.jni;

import com.belmevia.lib.android.cpufeatures.NativeCpuFeatures;
import com.belmevia.lib.androidlog.Ln;

/**
 * Class provide access to Native Audio Engine.
 *  
 */
public class AudioJNI {
	//*******************************************************************************
	// STATIC
	//*******************************************************************************
	private static AudioJNI __instance;
	private static boolean __isLoaded = false;
	
	private static final String __libName = "native_audio_jni";

 	/**
 	 * Catching Throwable keeps a load failure such as UnsatisfiedLinkError inside the static
 	 * initializer, so it does not become an ExceptionInInitializerError that breaks every later
 	 * use of the class.
 	 */
 	static
 	{
		try
		{
			String libName = getLibName();
	         Ln.x("fc_native", "Loading native library: %s", libName);
	         System.loadLibrary(libName);
			__instance = new AudioJNI();
			__isLoaded = true;
	         Ln.x("fc_native", "%s successfully loaded", libName);
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
			__isLoaded = false;
		}
 	}
 	
 	public static AudioJNI instance()
 	{
 		return __instance;
 	}
 	public static boolean isLoaded()
 	{
 		return __isLoaded;
 	}
 	
 	/*
 	 * Library name with the CPU specific EABI suffix, or the plain name if the suffix cannot be detected.
 	 */
 	private static String getLibName()
 	{
 		String ret = __libName;
 		try
 		{
 			String eabiSuffix = NativeCpuFeatures.instance().getEabiSuffix();
 			ret = __libName + eabiSuffix;
 		}
 		catch(Exception ex)
 		{
 			ex.printStackTrace();
 		}

 		return ret;
 	}

 	private AudioJNI()
 	{
 		open();
 	}
 	
 	@Override 
 	protected void finalize() throws Throwable
 	{
 		close();
 		super.finalize();
 	}
	public native int open();	
	public native int enableAudioRecording(int enable);	
	public native int start(long audioTime, boolean videoCall, boolean isGroupCall);
	public native int stop(long audioTime);
	public native int setAecType(int aecType);
	public native int setHighAggressionAec(boolean highAggr);
	
	public native int getAecQuality();
	
	public native int notifyEchoPathChanged();
	
	public native int writeShorts(short[] data, int lenSamples);
	public native int writeBytes(byte[] data, int len);
	
	public native int readShorts(short[] data, int lenSamples);
	public native int readBytes(byte[] data, int len);
	
	public native int close();
}
