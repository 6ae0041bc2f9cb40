/*
 * Filters grouped-list items by a lower-cased query plus a subclass test. The query is looked up
 * from FilterQueries by type, and a null type skips the lookup.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation.groupedlist;

import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueries;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;

public abstract class BaseGroupFilter<T extends IFilterable> implements IGroupFilter<T> {

	private String			_filterQuery;

	public BaseGroupFilter(FilterQueryType queryType) {
		if(queryType != null){
			setFilterQuery(FilterQueries.instance().get(queryType));
		}
	}

	public String getFilterQuery() {
		return _filterQuery;
	}

	public void setFilterQuery(String query) {
		_filterQuery = query;
		if(_filterQuery != null) {
			_filterQuery = _filterQuery.toLowerCase();
		}
	}

	@Override
	public final boolean letPass(T item) {
		// An item passes only if it accepts the query; internalLetPass runs only after that.
		return item.onPassQuery(_filterQuery) && internalLetPass(item);
	}


	public abstract boolean internalLetPass(T item);

}
