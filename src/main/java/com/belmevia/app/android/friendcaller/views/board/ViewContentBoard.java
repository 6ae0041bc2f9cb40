/*
 * Content panel of the board: it finds its list view after inflation and hands it to ViewBoard
 * through getListView.
 */
package com.belmevia.app.android.friendcaller.views.board;

import android.content.Context;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;

public class ViewContentBoard extends BaseContent {
	private ListView _listView;

	public ViewContentBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}
	
	private void initChildren(){
		// Stays null until onFinishInflate runs, so getListView returns null before inflation
		// completes.
		_listView = (ListView) findViewById(R.id.view_content_board_list);
		initActionListeners();
	}
	
	private void initActionListeners(){
	}
	
	public ListView getListView(){
		return _listView;
	}
	
	public void setCursorListAdapter(CursorAdapter adapter){
		// With assertions off, a null list or adapter is ignored; this path adds no header view.
		if(_listView != null && adapter != null)
			_listView.setAdapter(adapter);
		else
			assert(false);
	}
}
