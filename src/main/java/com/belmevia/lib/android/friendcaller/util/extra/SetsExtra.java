/*
 * Copies a set into an ArrayList sized to the set, in the set's iteration order; a null set gives
 * null.
 */
package com.belmevia.lib.android.friendcaller.util.extra;

import java.util.ArrayList;
import java.util.Set;

public class SetsExtra {

	public static <T> ArrayList<T> toArrayList(Set<T> set) {
		ArrayList<T> ret = null;
		if(set == null) {
			return ret;
		}
		ret = new ArrayList<T>(set.size());
		
		for(T curt : set) {
			ret.add(curt);
		}
		return ret;
	}
}
