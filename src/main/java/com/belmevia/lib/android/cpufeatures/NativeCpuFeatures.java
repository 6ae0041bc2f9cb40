/*
 * Singleton wrapper around native CPU queries: the private constructor loads the
 * native_cpufeatures_jni library once and records whether it succeeded, and getEabiSuffix() turns
 * the native answers into a library-name suffix.
 */
package com.belmevia.lib.android.cpufeatures;

import android.util.Log;

public class NativeCpuFeatures {
    public final static int ERROR_LIBRARY_NOT_AVAILABLE = -1000; 


    private static NativeCpuFeatures __instance = new NativeCpuFeatures();
    
    /**
     * Stays false when loading threw; calls to the native methods then throw UnsatisfiedLinkError.
     */
    private boolean _isSuccessfullyLoaded = false;
    
    public static NativeCpuFeatures instance(){
    	return __instance;
    }
    
    private NativeCpuFeatures(){
    	try{
	        System.loadLibrary("native_cpufeatures_jni"); 
	        _isSuccessfullyLoaded = true;
	        Log.d("fc_tmp", "NativeCpuFeatures - Library successfully loaded!");
    	}catch(Throwable t){ 
    		Log.e("fc_tmp", "* * * NativeCpuFeatures - Loading library failed!");
    		t.printStackTrace();
    	}
    }
    
    public boolean isSuccessfullyLoaded(){
    	return _isSuccessfullyLoaded;
    }
    
    public String getEabiSuffix(){
    	String res = "";
    	
    	// NEON is checked before VFPv3, so an ARMv7 core with both yields "_neon"; a non-ARMv7 CPU
    	// yields an empty suffix, and so does any throwable, such as a failed native call.
    	try{
        
	        if(NativeCpuFeatures.instance().isARMv7()){
	        	if(NativeCpuFeatures.instance().isNEON()){
	        		res = "_neon";
	        	}
	        	else if (NativeCpuFeatures.instance().isVFPv3()){
	        		res = "_vfp3";
	        	}
	        }
		        
        }catch(Throwable e){
        	e.printStackTrace();
        	res = "";
        }
        return res;
    }


	public native boolean 	isARMv7		(); 

	public native boolean 	isNEON		(); 
    
	public native boolean 	isVFPv3		();
	
    public native int 		getCpuCount	();

	public native long 		getCpuFeatures();

}
