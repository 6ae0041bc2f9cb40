package com.belmevia.app.android.friendcaller.backward.core;

import com.belmevia.lib.androidlog.Ln;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Base class for the reflection wrappers. Every helper swallows lookup and call failures and
 * returns null, 0, 0.0f or false instead. Callers cannot tell a failure from a real zero or false.
 */
public class BackwardCompatibleClass {
	
	/*
	 * Return a Method declaration within a given class
	 * 
	 * */
	protected static Method initMethod(Class cls, String methodName, Class...parameterTypes) {
		Method method = null;
		
		try {
			// getMethod finds only public methods, inherited ones included. A missing method
			// yields null, which the invoke helpers treat as a no-op.
			method = cls.getMethod(methodName, parameterTypes);
		} catch (Exception e) {
			log("Invalid value in initMethod");
			e.printStackTrace();
		}
		
		return method;
	}
	
	
	/*
	 * Return a Field declaration inside a given class
	 * 
	 * */
	protected static Field initField(Class cls, String fieldName) {
		Field field = null;
		
		try {
			// getField likewise sees only public fields, inherited ones included.
			field = cls.getField(fieldName);
		} catch (Exception e) {
			log("Invalid value in initField");
			e.printStackTrace();
		}
		
		return field;
	}
	
	/**
	 * Returns the value of a field of the given object.
	 * Primitive values are autoboxed.
	 * 
	 * @param object the object holding the field, or null for a static field
	 * @param field a public Field object
	 * @return the raw field value, or null on failure
	 */ 
	protected static Object getFieldValue(Object object, Field field) {
		Object obj = null; 
		
		if(field == null) {
			log("Invalid value in invokeMethodString");
			return obj;
		}
		
		try {
			// For a static field the object is ignored. For an instance field, a null or
			// wrong-typed object throws and null is returned.
			obj = field.get(object);
		}catch(Exception e) {
			log("Invalid value in getFieldValue");
			e.printStackTrace();
		}
		return obj;
	}
	
	
	protected static int getFieldValueInt(Object object, Field field) {
		int result = 0;
		
		
		if(field == null) {
			log("Invalid value in getFieldValueInt");
			return result;
		}
		
		try {
			// getInt also widens byte, short and char fields. Any other type throws and 0 is
			// returned.
			result = field.getInt(object);
		}catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/*
	 * Calls a method with any number of arguments.
	 * 
	 * @param method the Method to invoke
	 * @param receiver the object on which to call the method
	 * @vararg optional method varargs
	 * @return the method's return value, or null on failure
	 * 
	 * */
	protected static Object invokeMethod(Method method, Object receiver, Object...optionalVarargs) {
		Object result = null;
		
		if(method == null) {
			log("Invalid value in invokeMethod");
			return result;
		}
		
		try {
			// Exceptions thrown by the target arrive wrapped in InvocationTargetException and are
			// swallowed too. A void method yields null.
			result = method.invoke(receiver, optionalVarargs);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	protected static int invokeMethodInt(Method method, Object receiver, Object...optionalVarargs) {
		int result = 0;
		
		if(method == null) {
			log("Invalid value in invokeMethodInt");
			return result;
		}
		
		try {
			Object res = invokeMethod(method, receiver, optionalVarargs);
			if(res != null){
				// A non-Integer result throws ClassCastException, caught below, leaving 0.
				result = (Integer)res;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	protected static boolean invokeMethodBoolean(Method method, Object receiver, Object...optionalVarargs) {
		boolean result = false;
		
		if(method == null) {
			return result;
		}
		
		try {
			Object res = invokeMethod(method, receiver, optionalVarargs);
			if(res != null){
				result = (Boolean)res;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Calls a method with any number of arguments and returns its result as a string.
	 * 
	 * @param method the Method to invoke
	 * @param receiver the object on which to call the method
	 * @vararg optional method varargs
	 * @return the method's return value, or null on failure
	 */ 
	protected static String invokeMethodString(Method method, Object receiver, Object...optionalVarargs){
		Object result = null;
		
		if(method == null) {
			log("Invalid value in invokeMethodString");
			return (String) result;
		}
		
		try{
			Object res = invokeMethod(method, receiver, optionalVarargs);
			result = (res != null) ? (String)res  : null;
		}
		catch (Exception e){
			e.printStackTrace();
		}
	
		return (String) result;
	}
	
	
	protected static float invokeMethodFloat(Method method, Object receiver, Object...optionalVarargs){
		float result = 0.0f;
		
		if(method == null) {
			log("Invalid value in invokeMethodFloat()");
			return result;
		}
		
		try{
			Object res = invokeMethod(method, receiver, optionalVarargs);
			if(res != null){
				result = (Float)res;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	
		return result;
	}

	private static void log(Object...args){
		Ln.d("fc_backward", "%s", args);
	}
	
}
