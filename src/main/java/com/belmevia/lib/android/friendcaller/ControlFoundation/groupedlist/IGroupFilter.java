/*
 * Test that a ListGroup applies to decide whether an item belongs.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

public interface IGroupFilter<T> {
	public boolean letPass(T item);
}
