/*
 * A group filter that admits only timed items whose timestamp lies in the half-open range from the
 * minimum, inclusive, to the maximum, exclusive.
 */
package com.belmevia.lib.android.friendcaller.GroupFilters;

import com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist.IGroupFilter;
import com.belmevia.lib.android.friendcaller.util.ITimed;

public class TimeGroupFilter<T extends ITimed> implements IGroupFilter<T> {
	// ////////////////////////////////////
	private long _minTime;
	private long _maxTime;

	// ////////////////////////////////////
	public TimeGroupFilter(long minTime, long maxTime) {
		super();
		this._minTime = minTime;
		this._maxTime = maxTime;
	}

	// ////////////////////////////////////
	@Override
	public boolean letPass(ITimed timedObject) {
		final long time = timedObject.getTimestamp();
		// Because the upper bound is exclusive, two filters sharing a boundary value never both
		// admit the same timestamp.
		return time >= _minTime && time < _maxTime;
	}

}
