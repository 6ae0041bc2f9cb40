/*
 * Linear layout subclass that overrides onLayout to place children in a row-major grid of equal
 * cells. The column count and an optional maximum cell width and height come from XML attributes,
 * and capped cells are shifted so the grid sits centered in the available space.
 */
package com.belmevia.lib.android.friendcaller.ControlFoundation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belmevia.app.android.friendcaller.R;

import java.util.LinkedList;

public class GridLayout extends LinearLayout {

	private LinkedList<View> _origViews = new LinkedList<View>();
	
	/**
	 * Must be positive; the attribute defaults to 1.
	 */
	private int _columns;
	private int _rows;
	/**
	 * -1, the default, or any other negative value means no cap; both limits are in pixels.
	 */
	private int _maxRowHeight;
	private int _maxColWidth;
	
	public GridLayout(Context context) {
		super(context);
		_columns = 1;
		_maxRowHeight = -1;
		_maxColWidth = -1;
		
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		handleCustomAttributes(attrs);
	}
	
	@Override
	protected void onFinishInflate(){
		super.onFinishInflate();
		
	}

	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		_rows = (int)Math.ceil((double)getChildCount() / _columns);
		// Nothing to lay out
		if(_rows == 0)
			return;
		// Cells share the full size: 5 children in 2 columns give 3 rows, so a height of 300
		// pixels yields rows of 100 pixels.
		int cellHeight = (b-t) / _rows;
		int cellWidth = (r-l) / _columns;
		int horizontalCenterDiff = 0;
		int verticalCenterDiff = 0;
		
		if(_maxColWidth >= 0 && _maxColWidth < cellWidth){
			// The shift is half the spare width times the column count: a width of 400 in 2
			// columns gives 200-pixel cells, and a cap of 150 gives (200-150)/2*2 = 50, so cells
			// span 50 to 200 and 200 to 350. Integer division truncates before rounding.
			horizontalCenterDiff = Math.round((cellWidth - _maxColWidth) / 2) * _columns;
			cellWidth = _maxColWidth;
		}
		if(_maxRowHeight >= 0 && _maxRowHeight < cellHeight){
			verticalCenterDiff = Math.round((cellHeight - _maxRowHeight) / 2) * _rows;
			cellHeight = _maxRowHeight;
		}
		
		for(int i = 0; i < getChildCount(); i++){
			View curChild = getChildAt(i);

			// Child positions are relative to this view, so l and t are not added.
			int curLeft = (i % _columns) * cellWidth +horizontalCenterDiff;
			int curTop = (i / _columns) * cellHeight +verticalCenterDiff;
			int curRight = curLeft + cellWidth;
			int curBottom = curTop + cellHeight;

			// Margins shrink the cell inward rather than moving it.
			if(curChild.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)curChild.getLayoutParams();
	        	curLeft += lp.leftMargin;
	        	curTop += lp.topMargin;
	        	curRight -= lp.rightMargin;
	        	curBottom -= lp.bottomMargin;
			}

			curChild.layout(curLeft, curTop, curRight, curBottom);
		}
	}

	private void handleCustomAttributes(AttributeSet attrs) {
		TypedArray customAttrs = getContext().obtainStyledAttributes(attrs,
				R.styleable.GridLayout, 0, 0);

		_columns = customAttrs.getInt(R.styleable.GridLayout_columns, 1);
		_maxRowHeight = customAttrs.getDimensionPixelSize(R.styleable.GridLayout_maxRowHeight, -1);
		_maxColWidth = customAttrs.getDimensionPixelSize(R.styleable.GridLayout_maxColWidth, -1);
		customAttrs.recycle();
	}

	protected void adjustChildren() {
		
		if(_columns <= 0)
			throw new IllegalArgumentException();
		
		// Uses _rows from the last onLayout and expects every child to be a LinearLayout row; it
		// only edits layout params and does not request a new layout.
		int cellHeight = getHeight() / _rows;
		int cellWidth = getWidth() / _columns;
		
		for (int curRowIndex = 0; curRowIndex < getChildCount(); curRowIndex++) {
			LinearLayout curRow = (LinearLayout)getChildAt(curRowIndex);
			curRow.getLayoutParams().height = cellHeight;
			
			for (int curCellIndex = 0; curCellIndex < curRow.getChildCount(); curCellIndex++) {
				View curCell = curRow.getChildAt(curCellIndex);
				curCell.getLayoutParams().width = cellWidth;
				
			}
		}
		
		
	}
	

}
