package com.belmevia.lib.android.friendcaller.util;

/**
 * Something that happened at a time, ordered by that time.
 */
public interface ITimed extends Comparable<ITimed> {
	/**
	 * Milliseconds since 1970.
	 */
	long getTimestamp();
}
