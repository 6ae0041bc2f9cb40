/*
 * Abstract base for views whose content is filtered by a search query, built on BaseView.
 * Subclasses report which kind of filter they use through getFilterQueryType, and the inherited
 * search hook is overridden here to do nothing.
 */
package com.belmevia.app.android.friendcaller.views.core;

import android.content.Context;
import android.util.AttributeSet;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFilterQueryFinishedListener;
import com.belmevia.lib.androidlog.Ln;

abstract public class FilterableView extends BaseView {
	private final String _lastFilterQuery = null;
	private final IFilterQueryFinishedListener _filterQueryFinishedListener = new IFilterQueryFinishedListener() {

		@Override
		public void onQueryFinished(String query) {
			// Compares references with ==, not equals, so only the very object held in
			// _lastFilterQuery turns the filter indicator off.
			if (query == _lastFilterQuery) {
				Ln.d("fc_search", "Query finished: %s", query);
				setFilterActive(false);
			}
		}
	};

	public FilterableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSearchQuery(String query) {

	}

	abstract public FilterQueryType getFilterQueryType();

}
