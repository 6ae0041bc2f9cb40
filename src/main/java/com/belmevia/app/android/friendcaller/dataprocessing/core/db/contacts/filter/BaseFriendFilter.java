/*
 * Base for the friend filters: stores the filter type and derives the filter id from it, leaving
 * the row test and the description to subclasses.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter;

import android.content.Context;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.ICursorFilter;

public abstract class BaseFriendFilter implements ICursorFilter {
	// ============================================================================
	// Fields 
	// ============================================================================	
	private final FriendFilterType _type;
	
	// ============================================================================
	// Constructor
	// ============================================================================	
	protected BaseFriendFilter(FriendFilterType type) {
		_type = type;
	}
	
	// =========================================================================
	// Getters/Setters
	// =========================================================================
	public FriendFilterType getFilterType() {
		return _type;
	}
	
	// =============================================================================
	// ICursorFilter Implementation
	// =============================================================================
	@Override
	public int getFilterId() {
		// The id is the type's filter group (1 for Textual and 0 for every other type), or -1
		// without a type; MetaCursorWrapper keys its filters by this id.
		return _type != null ? _type.getFilterGroup() : -1;
	}

	@Override
	public abstract String toString(Context context);
}
