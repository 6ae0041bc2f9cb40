/*
 * Reads int and boolean query parameters from a URI and returns a default when the URI, name or
 * value is missing or empty.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import android.net.Uri;

public class UriExtra {
	
	/**
	 * False when the URI is null, the name is empty, or the parameter is missing or empty.
	 */
	private static boolean validateGetParameterArgs(Uri uri, String name) {
		if(uri == null || StringExtra.isNullOrEmpty(name)) {
			return false;
		}
		String param = uri.getQueryParameter(name);
		if(StringExtra.isNullOrEmpty(param)) {
			return false;
		}
		else {
			return true;
		}
	}
	
	public static int getIntParameter(Uri uri, String name, int def) {
		int ret = def;
		if(!validateGetParameterArgs(uri, name)) {
			return def;
		}
		
		try {
			// A value that cannot be parsed, such as "abc", leaves ret at def; "12" gives 12.
			ret = Integer.parseInt(uri.getQueryParameter(name));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
	public static boolean getBooleanParameter(Uri uri, String name, boolean def) {
		boolean ret = def;
		if(!validateGetParameterArgs(uri, name)) {
			return def;
		}
		
		try {
			// parseBoolean is true only for "true" in any case. Any other non-empty value, such as
			// "yes", gives false, not def.
			ret = Boolean.parseBoolean(uri.getQueryParameter(name));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}	

}
