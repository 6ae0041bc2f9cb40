/*
 * A single shared map holding one query string per FilterQueryType, reached through instance().
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

import java.util.HashMap;

public class FilterQueries extends HashMap<FilterQueryType, String> {
	private static FilterQueries __instance = new FilterQueries();
	public static FilterQueries instance() {
		return __instance;
	}
	
	
}
