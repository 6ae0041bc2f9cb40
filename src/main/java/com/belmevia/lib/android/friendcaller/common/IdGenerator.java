/*
 * Hands out random int ids that are not currently held and keeps them in a set until they are
 * released.
 */
package com.belmevia.lib.android.friendcaller.common;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

public class IdGenerator implements IIdGenerator {
	private Random _rand = new Random();
	private Set<Integer> _assignedIds = new HashSet<Integer>();
	
	@Override
	public int nextInt() {
		int possibleId;
		// Draws again until an unused value appears. Any int, including zero and negatives, can be
		// returned.
		do {
			possibleId = _rand.nextInt();
		} while (_assignedIds.contains(possibleId) == true);
		
		_assignedIds.add(possibleId);
		return possibleId;
	}
	
	@Override
	public void releaseInt(int intValue) {
		// Releasing an id that is not held does nothing.
		if (_assignedIds.contains(intValue) == true)
			_assignedIds.remove(intValue);
	}

}
