/*
 * Checks that a varargs argument array has an exact length and that each element is an instance of
 * the class at the same position, for one to four positions, plus two null-scan helpers.
 */
package com.belmevia.lib.android.friendcaller.util;

public class ParameterTypeValidator {

	public static boolean validate(final Class type, final Object...data){
		// A null element fails because isInstance returns false for null; a null class makes the
		// result false rather than throwing.
		if(data.length != 1 || hasNull(type))
			return false;
		return type.isInstance(data[0]);
	}
	
	public static boolean validate(final Class type0, final Class type1, final Object...data){
		boolean result = true;
		if(data.length != 2 || hasNull(type0, type1))
			return false;
		
		// Example: data "a", 5 against String and Integer passes, while "a", "b" fails the second
		// check.
		if(!type0.isInstance(data[0]))
			result = false;
		if(!type1.isInstance(data[1]))
			result = false;
		return result;
	}
	
	public static boolean validate(final Class type0, final Class type1, final Class type2, final Object...data){
		boolean result = true;
		if(data.length != 3 || hasNull(type0, type1, type2))
			return false;
		
		if(!type0.isInstance(data[0]))
			result = false;
		if(!type1.isInstance(data[1]))
			result = false;
		if(!type2.isInstance(data[2]))
			result = false;
		return result;
	}
	
	public static boolean validate(final Class type0, final Class type1, final Class type2, final Class type3, final Object...data){
		boolean result = true;
		if(data.length != 4 || hasNull(type0, type1, type2, type3))
			return false;
		
		if(!type0.isInstance(data[0]))
			result = false;
		if(!type1.isInstance(data[1]))
			result = false;
		if(!type2.isInstance(data[2]))
			result = false;		
		if(!type3.isInstance(data[3]))
			result = false;
		return result;
	}	
	
	
	
	/**
	 * The inverse of hasNull: false at the first null, true for an empty list.
	 */
	public static boolean notNull(final Object...args){
		final boolean result = false;
		for(final Object cur : args){
			if(cur == null)
				return result;
		}
		return true;
	}
	
	/**
	 * Stops at the first null; an empty argument list gives false.
	 */
	public static boolean hasNull(final Object...args){
		boolean result = false;
		for(final Object cur : args){
			if(cur == null){
				result = true;
				break;
			}
		}
		return result;
	}		

}
