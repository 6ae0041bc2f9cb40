/*
 * Lets through rows whose search column contains every space-separated word of the search text,
 * ignoring case; subclasses can pick a different column.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;
import android.database.Cursor;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class FriendFilterText extends BaseFriendFilter {
	
	private final String _searchText;
	private final String[] _searchParts;
	private int _searchColumnIdx = -1;
	
	public FriendFilterText(String searchText) {
		super(FriendFilterType.Textual);
		// The search text and the column value are compared in lower case.
		_searchText = searchText.toLowerCase();		
		// Splits on single spaces, so repeated spaces give empty parts, which letPass skips; e.g.
		// "an  mi" gives "an", "", "mi".
		_searchParts = _searchText.split(" ");
	}
	
	/**
	 * Defaults to the friend sort name column; letPass caches the index on the first row.
	 */
	protected int getSearchColumnIndex(Cursor cursor){
		return cursor.getColumnIndex(FriendTable.COL_SORT_NAME);
	}
	
	@Override
	public boolean letPass(Cursor cursor) {
		if(_searchText == null) return true;  //-> no search-text means all data!

		if(_searchColumnIdx < 0){
			_searchColumnIdx = getSearchColumnIndex(cursor);
		}
		String search = cursor.getString(_searchColumnIdx);
		// A row with an empty or null search value never matches.
		if(StringExtra.isNullOrEmpty(search)) return false;
		search = search.toLowerCase();
		
		// Every non-empty part must occur somewhere in the value; e.g. "an mi" matches "Anna
		// Smith", since "anna smith" contains both.
		for(String curPart : _searchParts){
			Ln.d("fc_filter", "FriendFilterText: %s / %s", curPart, search);
			if(StringExtra.isNullOrEmpty(curPart) || search.contains(curPart)){
				continue;
			}
			Ln.d("fc_filter", "FriendFilterText --> no match!");
			return false;
		}
		return true;
	}

	@Override
	public String toString(Context context) {		
		// The description is the lowercased search text in double quotes.
		return new StringBuilder()
			.append("\"")
			.append(_searchText)
			.append("\"")
			.toString();
	}
}
