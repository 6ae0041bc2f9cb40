/*
 * Callback that receives the query string once a filter query finishes.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.customlist;

public interface IFilterQueryFinishedListener {
	void onQueryFinished(String query);
}
