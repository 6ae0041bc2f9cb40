package com.belmevia.app.android.friendcaller.backward.video;

import android.opengl.GLSurfaceView;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;

import java.lang.reflect.Method;

public class __GlSurfaceView extends BackwardCompatibleClass {
	private static Method __setEGLContextClientVersion = null;
	
	static{
		__setEGLContextClientVersion = initMethod(GLSurfaceView.class, "setEGLContextClientVersion", int.class);
	}
	
	/**
	 * Does nothing where the method is missing (before API 8).
	 */
	public static void setEGLContextClientVersion(GLSurfaceView view, int version){
		invokeMethod(__setEGLContextClientVersion, view, version);
	}

}
