/*
 * Builds a SimpleDateFormat from a pattern string resource, and uses the default pattern when the
 * resource is empty.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.content.Context;

import com.belmevia.codecs.R;

import java.text.SimpleDateFormat;

public class TimeExtra {

	public static SimpleDateFormat getDateFormatter(Context context) {
		// Uses the date-without-time pattern by default.
		return getDateFormatter(context, R.string.dateWithoutTimePattern);
	}
	
	public static SimpleDateFormat getDateFormatter(Context context, int patternRes) {
		SimpleDateFormat ret = null;
		String patternString = context.getString(patternRes);
		if(StringExtra.isNullOrEmpty(patternString)) {
			ret = new SimpleDateFormat();
		}
		else {
			ret = new SimpleDateFormat(patternString);
		}
		return ret;
	}	
	
}
