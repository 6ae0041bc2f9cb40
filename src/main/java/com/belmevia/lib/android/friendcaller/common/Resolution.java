/*
 * Represents a width-by-height size that can be parsed from text such as "640x480", with value
 * equality and ordering by pixel area.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class Resolution implements Comparable<Resolution> {

	public int width, height;
	
	public static Resolution create(String s) {
		Resolution retval = null;
		if(!StringExtra.isNullOrEmpty(s)) {
			try {
				// Splits on x or X, e.g. "1280X720" gives 1280 and 720; without exactly two parts,
				// or with a non-numeric part, the method returns null, and parse errors are
				// printed.
				String[] parts = s.split("(?i)x");
				if(parts.length == 2) {
					int width = Integer.parseInt(parts[0]);
					int height = Integer.parseInt(parts[1]);
					retval = new Resolution(width, height);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return retval;
	}
	
	public Resolution(){}
	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof Resolution) {
			Resolution r = (Resolution)o;
			return (r.width == this.width && r.height == this.height);
		}
		return false;
	}

	@Override
	public int compareTo(Resolution another) {
		// A null argument sorts after this resolution.
		if(another == null)
			return 1;
		
		if(this.width == another.width && this.height == another.height)
			return 0;
		
		
		// A larger area sorts later, e.g. 640x480 (307200) against 800x600 (480000) gives -172800.
		return (this.width * this.height) - (another.width * another.height);
	}
	
	
}
