/*
 * Reads a Display's rotation by calling getRotation through reflection.
 */
package com.belmevia.app.android.friendcaller.backward.video;

import android.view.Display;

import com.belmevia.app.android.friendcaller.backward.core.BackwardCompatibleClass;

import java.lang.reflect.Method;

public class __Display extends BackwardCompatibleClass {
	private static Method __getRotation = null;
	
	static{
		__getRotation = initMethod(Display.class, "getRotation");
	}
	
	public static int getRotation(Display disp){
		// Gives 0 when the method is missing or the call fails, the same value as the zero
		// rotation.
		return invokeMethodInt(__getRotation, disp);
	}

}
