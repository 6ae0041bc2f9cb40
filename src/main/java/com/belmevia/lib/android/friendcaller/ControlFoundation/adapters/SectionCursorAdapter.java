package com.belmevia.lib.android.friendcaller.ControlFoundation.adapters;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cursor adapter that puts a header row in front of each run of rows with the same group name.
 * List positions count the headers; the rows keep the cursor's order. View type 0 is a header and
 * 1 a row, so subclasses with more row layouts use types from 2 on.
 */
public abstract class SectionCursorAdapter extends CursorAdapter {

	private static final int TYPE_HEADER = 0;
	private static final int TYPE_ITEM = 1;

	private final int _headerLayout;
	private final int _headerTitleId;
	/**
	 * Resolved against each cursor when the sections are calculated, as the cursor may still be
	 * null when the adapter is built.
	 */
	private final String _groupColumnName;
	private int _groupColumn;

	/**
	 * One entry per list position: the cursor position of a row, or -1 for a header.
	 */
	private final List<Integer> _positions = new ArrayList<Integer>();
	/**
	 * Same length as _positions; the title of a header, null for a row.
	 */
	private final List<String> _titles = new ArrayList<String>();
	private boolean _sectionsValid = false;

	public SectionCursorAdapter(Context context, Cursor c, int headerLayout, int headerTitleId, String groupColumnName) {
		super(context, c, 0);
		_headerLayout = headerLayout;
		_headerTitleId = headerTitleId;
		_groupColumnName = groupColumnName;
		_groupColumn = -1;
	}

	public SectionCursorAdapter(Context context, Cursor c, int headerLayout, int headerTitleId, int groupColumnIndex) {
		super(context, c, 0);
		_headerLayout = headerLayout;
		_headerTitleId = headerTitleId;
		_groupColumnName = null;
		_groupColumn = groupColumnIndex;
	}

	/**
	 * Name of the section that the row at the cursor's current position belongs to.
	 */
	protected abstract String getGroupName(Cursor c, int groupColumn);

	/**
	 * Called before the rows are walked to find the sections.
	 */
	protected void onPreCalculateSectionHeaders() {
	}

	private void calculateSectionHeaders() {
		_positions.clear();
		_titles.clear();
		_sectionsValid = true;

		final Cursor c = getCursor();
		if (c == null || c.isClosed()) {
			return;
		}
		if (_groupColumnName != null) {
			_groupColumn = c.getColumnIndex(_groupColumnName);
		}

		onPreCalculateSectionHeaders();
		String lastGroup = null;
		final int count = c.getCount();
		for (int i = 0; i < count; i++) {
			if (!c.moveToPosition(i)) {
				break;
			}
			final String group = getGroupName(c, _groupColumn);
			if (i == 0 || (group == null ? lastGroup != null : !group.equals(lastGroup))) {
				_positions.add(-1);
				_titles.add(group);
				lastGroup = group;
			}
			_positions.add(i);
			_titles.add(null);
		}
	}

	private void ensureSections() {
		if (!_sectionsValid) {
			calculateSectionHeaders();
		}
	}

	/**
	 * Cursor position of a list position, -1 for a header.
	 */
	private int getCursorPosition(int position) {
		ensureSections();
		return _positions.get(position);
	}

	private boolean isHeader(int position) {
		return getCursorPosition(position) < 0;
	}

	@Override
	public void notifyDataSetChanged() {
		_sectionsValid = false;
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		_sectionsValid = false;
		super.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		if (!mDataValid || getCursor() == null) {
			return 0;
		}
		ensureSections();
		return _positions.size();
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isHeader(position) ? TYPE_HEADER : TYPE_ITEM;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isHeader(position);
	}

	/**
	 * A row gives the cursor moved onto it, a header its title.
	 */
	@Override
	public Object getItem(int position) {
		final int cursorPosition = getCursorPosition(position);
		return cursorPosition < 0 ? _titles.get(position) : super.getItem(cursorPosition);
	}

	@Override
	public long getItemId(int position) {
		final int cursorPosition = getCursorPosition(position);
		return cursorPosition < 0 ? 0 : super.getItemId(cursorPosition);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final int cursorPosition = getCursorPosition(position);
		if (cursorPosition >= 0) {
			return super.getView(cursorPosition, convertView, parent);
		}

		View header = convertView;
		if (header == null) {
			header = LayoutInflater.from(mContext).inflate(_headerLayout, parent, false);
		}
		final TextView title = (TextView) header.findViewById(_headerTitleId);
		if (title != null) {
			title.setText(_titles.get(position));
		}
		return header;
	}
}
