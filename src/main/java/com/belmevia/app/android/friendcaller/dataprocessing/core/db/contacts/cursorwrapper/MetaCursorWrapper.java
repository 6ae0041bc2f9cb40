/*
 * Presents a filtered view of a wrapped cursor: a list of wrapped-cursor row indexes that pass
 * every active filter stands in for the rows, and all positioning goes through that list. Filters
 * are kept in a map keyed by filter id, so adding a filter whose id is already present replaces
 * the old one. Each change to the filters, and each requery, rebuilds the index list by walking
 * the wrapped cursor once. With no filters the list is reset to every row. Positions this wrapper
 * reports and accepts are positions in the filtered list, not in the wrapped cursor.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.FriendTable;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.ICursorFilter;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MetaCursorWrapper extends CursorWrapper{
	// =========================================================================
	// Fields
	// =========================================================================
	private final Cursor _cursor;
	/**
	 * Maps a filtered position to a wrapped-cursor row index; e.g. if only rows 1 and 3 pass, it
	 * holds [1, 3], getCount() is 2 and position 1 reads row 3.
	 */
	private final ArrayList<Integer>		_filterMap = new ArrayList<Integer>();
	private Map<Integer, ICursorFilter> 	_filters = new HashMap<Integer, ICursorFilter>(); 
	/**
	 * Current position in the filtered list, from -1 (before first) to the list size (after last).
	 */
	private int 							_pos = -1;
			
	// =========================================================================
	// Constructor
	// =========================================================================
	public MetaCursorWrapper(Cursor cursor) {
		super(cursor);
		_cursor = cursor;
		// Starts with no filters and every row visible.
		this.reset();
	}	
	// =========================================================================
	// Public Methods
	// =========================================================================
	public synchronized void clear(){
		_filters.clear();
		filter();
	}
	
	// =========================================================================
	// Getters/Setters
	// =========================================================================
	public Map<Integer, ICursorFilter> getFilters() {
		// Returns the live map; changing it directly does not rebuild the index list until
		// filter() runs.
		return _filters;
	}
	
	public void setFilters(Map<Integer, ICursorFilter> filters) {
		// The given map is used as is, not copied, and the view is rebuilt from it at once.
		this._filters = filters;
		filter();
	}	
	
	// =========================================================================
	// Filter Management
	// =========================================================================
	public synchronized void addFilter(ICursorFilter filter){
		Ln.d("fc_filter", "MetaCursorWrapper.addFilter()...");		
		// All filter types except the textual one share id 0, so a second such filter replaces the
		// first, while a text filter (id 1) can sit alongside it.
		_filters.put(filter.getFilterId(), filter);
		filter();
		Ln.d("fc_filter", "MetaCursorWrapper.addFilter()... - done. %d", _filters.size());
	}
		
	public synchronized ICursorFilter remove(int id) {
		ICursorFilter ret = _filters.remove(id);
		filter();
		return ret;
	}
	
	public synchronized boolean isEmpty(){
		return _filters.isEmpty();
	}
	
	// =========================================================================
	// Super Class Overrides
	// =========================================================================
	@Override
	public synchronized boolean requery(){
		boolean ret = false;
		
		try {
			Ln.d("fc_filter", "MetaCursorWrapper.requery()...");
			// Refreshes the wrapped cursor first so that filter() walks the new rows; any
			// exception makes the result false.
			ret = _cursor.requery();
			Ln.d("fc_filter", "MetaCursorWrapper.requery() - cursor.count() - %d", _cursor.getCount());
			filter();
			Ln.d("fc_filter", "MetaCursorWrapper.requery()... - done.");
			ret &= super.requery();
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		
		return ret;
	}
	
	public synchronized  void reset(){
		Ln.d("fc_filter", "MetaCursorWrapper.reset() - %b / %d", _cursor.isClosed(), _cursor.getCount());
		try {
			_filters.clear();
			_filterMap.clear();
			// An empty wrapped cursor leaves the list empty, so getCount() returns 0.
			boolean ok = _cursor.moveToFirst();			
			if(ok){
				int i = 0;
				do{
					// Identity mapping: row i of the view is row i of the wrapped cursor.
					_filterMap.add(i++);
				}while(_cursor.moveToNext());
				// CursorWrapper passes this requery on to the wrapped cursor, which lets data-set
				// observers registered through the wrapper see the change.
				super.requery();
			}else{
				Ln.e("fc_filter", "MetaCursorWrapper.reset() - Cursor seems to be invalid. Unable to move to pos: -1. Cursor count: %d", _cursor.getCount());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private synchronized boolean letPass(Cursor c){
		if(c.isClosed()) return false;
		
		// Filters combine with AND: a row passes only if no filter rejects it, and a filter that
		// throws is logged and counts as passing.
		for(ICursorFilter filter : _filters.values()){
			try {
				if(!filter.letPass(c)){
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		
		return true;
	}
	
	public synchronized void filter(){
		Ln.d("fc_filter", "---- filter()");
		try {
			// With no filters, reset() builds the identity list; the walk below then rebuilds it
			// with every row passing.
			if(_filters.size() == 0){
				this.reset();			
			}
			
			_filterMap.clear();
			// Moves before the first row so the loop's first moveToNext() lands on row 0; i counts
			// wrapped-cursor rows.
			_cursor.moveToPosition(-1);
			_cursor.getColumnIndex(FriendTable.COL_SORT_NAME);
			int i = 0;
			
			while(_cursor.moveToNext()){
				if(letPass(_cursor)) _filterMap.add(i);
				i++;
			}
			
			super.requery();
			Ln.d("fc_filter", "---- filter() - done. size: %d", _filterMap.size());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public synchronized int getCount() {
		return _filterMap.size();
	}
	
	@Override
	public synchronized boolean moveToPosition(int pos){
		boolean ok = true;
		try {
			// With an empty list every move fails, even to -1, and the position is set to
			// before-first.
			if(_filterMap.isEmpty()){
				Ln.d("fc_filter", "---- moveToPosition() - filterMap is empty!");
				_pos = -1;
				return false;
			}
			
			// -1 and size are the before-first and after-last markers; they only set the position
			// and leave the wrapped cursor where it is.
			if(pos == -1 || pos == _filterMap.size()){ 
				_pos = pos;
			}else if(pos >= -1 && pos <= _filterMap.size()){
				final int movePos = _filterMap.get(pos);
				ok = super.moveToPosition(movePos);
				
				if(!ok) Ln.d("fc_filter", "---- moveToPosition() - move to position failed: %d", movePos);				
				if(ok) _pos = pos;				
				
			}else{
				Ln.d("fc_filter", "---- moveToPosition() - pos is out of range: %d / %d", pos, _filterMap.size());
				return false;
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;	
	}
	
	@Override
	public final boolean move(int offset){
		// The offset is applied to the filtered position, not to the wrapped cursor's position.
		return moveToPosition(_pos + offset);
	}
	
	@Override
	public final boolean moveToFirst(){
		return moveToPosition(0);
	}
	
	@Override
	public final boolean moveToLast(){
		return moveToPosition(getCount() - 1);
	}
	
	@Override
	public final boolean moveToNext(){
		// At or past the last filtered row, park after last (position = size) and stop; e.g. with
		// 3 rows and position 2, the result is false and the position becomes 3.
		if(_pos >= _filterMap.size() - 1){
			_pos = _filterMap.size();
			return false;
		}
		
		return moveToPosition(_pos + 1);
	}
	
	@Override
	public final boolean moveToPrevious(){
		// At or before the first row, park before first and stop.
		if(_pos <= 0){
			_pos = -1;
			return false;
		}
		
		return moveToPosition(_pos - 1);
	}
	
	@Override
	public final boolean isFirst(){
		return _pos == 0 && getCount() != 0;
	}
	
	@Override
	public final boolean isLast(){
		final int cnt = getCount();
		return _pos == cnt - 1 && cnt != 0;
	}
	
	@Override
	public final boolean isBeforeFirst(){
		// An empty view counts as both before first and after last.
		return getCount() == 0 || _pos == -1;
	}
	
	@Override
	public final boolean isAfterLast(){
		return getCount() ==0 || _pos == getCount();		
	}
	
	@Override
	public int getPosition(){
		// Filtered position, not the wrapped cursor's position.
		return _pos;
	}

	public synchronized String toString(Context context) {
		final StringBuilder sb = new StringBuilder();
		// Joins non-null descriptions with ", " in map iteration order; filters that return null
		// are left out, so e.g. a favorites filter plus a text filter for ann gives the favorites
		// label and "ann".
		for(ICursorFilter cur : _filters.values()){
			String s = cur.toString(context);
			if(s != null){
				if(sb.length() > 0) sb.append(", ");
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
