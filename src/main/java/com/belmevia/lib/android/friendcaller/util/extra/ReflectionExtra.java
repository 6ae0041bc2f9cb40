/*
 * Checks by reflection whether a class has a public method with a given name.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import java.lang.reflect.Method;

public class ReflectionExtra {

	public static boolean hasMethod(Class c, String methodName) {
		boolean ret = false;
		
		// getMethods lists public methods, inherited ones included. The match is on the name
		// alone, so any overload counts.
		final Method[] methods = c.getMethods();
		
		for(Method method : methods) {
			if(method.getName().equals(methodName)) {
				ret = true;
				break;
			}
		}
		return ret;
	}
	

}
