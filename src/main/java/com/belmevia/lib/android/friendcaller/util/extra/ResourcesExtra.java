/*
 * Builds SimpleDateFormat objects from date and time patterns stored as string resources. When a
 * pattern is empty, each method falls back to the default-pattern constructor.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.res.Resources;

import com.belmevia.codecs.R;

import java.text.SimpleDateFormat;

public class ResourcesExtra {

	/**
	 * Uses R.string.datePattern. Each call returns a new formatter, so callers never share one
	 * instance.
	 */
	public static SimpleDateFormat getStdDateFormat(Resources resources) {
		SimpleDateFormat ret = null;
		
		String datePattern = resources.getString(R.string.datePattern);
		
		if(StringExtra.isNullOrEmpty(datePattern) == false) {
			ret = new SimpleDateFormat(datePattern);
		} 
		else {
			ret = new SimpleDateFormat();
		}		
		return ret; 			
	}
	
	/**
	 * Uses R.string.timeWithoutDataPattern, with the same empty-pattern fallback as the other
	 * methods.
	 */
	public static SimpleDateFormat getStdTimeFormatWithoutDate(Resources resources) {
		SimpleDateFormat ret = null;
		
		String timePattern = resources.getString(R.string.timeWithoutDataPattern);
		
		if(StringExtra.isNullOrEmpty(timePattern) == false) {
			ret = new SimpleDateFormat(timePattern);
		} 
		else {
			ret = new SimpleDateFormat();
		}		
		return ret; 					
	}
	
	/**
	 * Uses R.string.timeShort.
	 */
	public static SimpleDateFormat getStdTimeFormatShort(Resources resources) {
		SimpleDateFormat ret = null;
		
		String timePattern = resources.getString(R.string.timeShort);
		
		if(StringExtra.isNullOrEmpty(timePattern) == false) {
			ret = new SimpleDateFormat(timePattern);
		} 
		else {
			ret = new SimpleDateFormat();
		}		
		return ret; 					
	}
	
	/**
	 * Uses R.string.dateWithoutTimePattern. This is the same resource TimeExtra.getDateFormatter
	 * uses by default.
	 */
	public static SimpleDateFormat getStdDateWithoutTimeFormat(Resources resources) {
		SimpleDateFormat ret = null;
		
		String datePattern = resources.getString(R.string.dateWithoutTimePattern);
		
		if(StringExtra.isNullOrEmpty(datePattern) == false) {
			ret = new SimpleDateFormat(datePattern);
		} 
		else {
			ret = new SimpleDateFormat();
		}		
		return ret; 
	}
}
