/*
 * Wraps a cursor so that only the rows a subclass's letPass accepts are visible. The constructor
 * scans the wrapped cursor once and stores the underlying index of each accepted row in
 * _filterMap. moveToPosition turns a filtered position into the underlying one, and every other
 * move and position query works from _pos. For example, with five underlying rows where rows 1 and
 * 3 pass, _filterMap is [1, 3], getCount is 2, and moveToPosition(1) moves the wrapped cursor to
 * row 3.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.db.core;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;

public abstract class BaseCursorFilter extends CursorWrapper {

    /**
     * The position in the filtered view, starting at -1 (before the first row) until the first
     * move.
     */
    private int _pos = -1;
    private final Cursor _cursor;
    /**
     * Index i holds the underlying row number of the i-th accepted row, in ascending order.
     */
    private final ArrayList<Integer> _filterMap = new ArrayList<Integer>();

    /**
     * Unwraps nested filters until it reaches a cursor that is not a BaseCursorFilter, so a filter
     * built on another filter still yields the database cursor.
     */
    public static Cursor getRawCursor(Cursor cursor) {
        if (cursor == null)
            return null;
        else if (cursor instanceof BaseCursorFilter) {
            BaseCursorFilter filter = (BaseCursorFilter) cursor;
            // Get recursively the cursor to the lowest point
            return BaseCursorFilter.getRawCursor(filter.getCursor());
        }
        return cursor;
    }

    /**
     * Called once for each underlying row during the scan, with the cursor already positioned on
     * that row.
     */
    protected abstract boolean letPass(Cursor cursor);

    public abstract String toString(Context context);

    public BaseCursorFilter(Cursor cursor) {
        super(cursor);
        _cursor = cursor;
        initFilterMap(cursor);
    }

    public Cursor getCursor() {
        return _cursor;
    }

    protected synchronized void initFilterMap(Cursor cursor) {
        try {
            _filterMap.clear();
            // Rewinds to before the first row so the scan starts at row 0 wherever the cursor was
            // left.
            cursor.moveToPosition(-1);
            int i = 0;
            while (cursor.moveToNext()) {
                if(letPass(cursor))
                    _filterMap.add(i);
                // Counts every underlying row, accepted or not, so the stored values are
                // underlying positions.
                i++;
            }
        } catch(Exception ex) {
            // A failure during the scan is only printed, and the map keeps the rows added before
            // it.
            ex.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return _filterMap.size();
    }

    @Override
    public boolean moveToPosition(int pos) {

        int internalPos = pos;
        // Positions outside the filtered range are passed unchanged to the wrapped cursor.
        if(pos >= 0 && pos < _filterMap.size()) {
            internalPos = _filterMap.get(pos);
        }
        super.moveToPosition(internalPos);

        // If the pos is < 0 or >= count then it's considered as unknown position.
        boolean posOutOfRange = pos < 0 || pos >= _filterMap.size();
        // Stored even when out of range, so moveToNext from the last row leaves _pos equal to
        // getCount, which isAfterLast reports.
        _pos = pos;
        return !posOutOfRange;
    }

    @Override
    public final boolean move(int offset) {
        // Relative to the filtered position: with _pos 1, move(-2) goes to -1 and returns false.
        return moveToPosition(_pos + offset);
    }

    @Override
    public final boolean moveToFirst() {
        return moveToPosition(0);
    }

    @Override
    public final boolean moveToLast() {
        return moveToPosition(getCount() - 1);
    }

    @Override
    public final boolean moveToNext() {
        return moveToPosition(_pos + 1);
    }

    @Override
    public final boolean moveToPrevious() {
        return moveToPosition(_pos - 1);
    }

    @Override
    public final boolean isFirst() {
        return _pos == 0 && getCount() != 0;
    }

    @Override
    public final boolean isLast() {
        int cnt = getCount();
        return _pos == (cnt - 1) && cnt != 0;
    }

    @Override
    public final boolean isBeforeFirst() {
        // With no accepted rows, this and isAfterLast both return true.
        return getCount() == 0 || _pos == -1;
    }

    @Override
    public final boolean isAfterLast() {
        return getCount() == 0 || _pos == getCount();
    }

    @Override
    public int getPosition() {
        return _pos;
    }

}
