/*
 * Declares a test of whether an item matches a text query.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

public interface IFilterable {
	boolean onPassQuery(String query);
}
