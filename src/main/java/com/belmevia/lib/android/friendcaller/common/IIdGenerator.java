package com.belmevia.lib.android.friendcaller.common;

/**
 * Generates unique integer ids which can be released again.
 *
 */
public interface IIdGenerator {
	/**
	 * Returns a new id which is not currently assigned.
	 */
	int nextInt();
	
	/**
	 * Releases a formerly acquired value.
	 * @param intValue
	 */
	void releaseInt(int intValue);
}
