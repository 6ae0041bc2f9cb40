/*
 * List of local contacts whose rows come from a CursorAdapter. Its bulk methods walk the adapter's
 * cursor from the start and build a LocalInviteData per row. They then read or change the shared
 * SelectionManager set under the "localinvite" key, by email. Rows with no data or no email are
 * skipped by all three methods.
 */
package com.belmevia.app.android.friendcaller.views.localinvite;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.widget.ListView;

import com.belmevia.lib.android.friendcaller.common.LocalInviteData;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

import java.util.ArrayList;
import java.util.List;

public class LocalInviteListView extends ListView {

public LocalInviteListView(Context context, AttributeSet attrs) {
	super(context, attrs);	
}

public LocalInviteListView(Context context) {
	super(context);	
}

private void initList(Context context) {		
}

@Override
protected void onFinishInflate() {
	initList(getContext());
	invalidate();
	
	setClickable(true);
	
	setBackgroundDrawable(null);
	super.onFinishInflate();
}




public List<LocalInviteData> getSelectedLocalInvites() {
	try{
		List<LocalInviteData> list = new ArrayList<LocalInviteData>();
	
		// The adapter must be a CursorAdapter holding a cursor; any failure is caught and null is
		// returned.
		CursorAdapter adapter = (CursorAdapter) getAdapter();
		Cursor cursor = adapter.getCursor();
		// Rewinds to before the first row so the first moveToNext lands on row 0, whatever
		// position the cursor was left at.
		cursor.moveToPosition(-1);
		
		while(cursor.moveToNext()){
			LocalInviteData data = LocalInviteData.create(cursor);
			// Rows without an email can never be selected, so they are never returned.
			if (data != null && StringExtra.isNullOrEmpty(data.getEmail()) == false){
				boolean isSelected = SelectionManager.instance().isSelected("localinvite", data.getEmail());
				if (isSelected)
					list.add(data);
			}
		}
		
		return list;
	}
	catch(Exception ex){
		ex.printStackTrace();
	}
	// Null means the cursor could not be read; an empty list means nothing is selected.
	return null;
}

public void invertSelection() {
	try{
		CursorAdapter adapter = (CursorAdapter) getAdapter();
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(-1);
		
		while(cursor.moveToNext()){
			LocalInviteData data = LocalInviteData.create(cursor);
			if (data != null && StringExtra.isNullOrEmpty(data.getEmail()) == false){
				// Each row flips on its own: with rows a, b and c and only a selected, afterwards
				// b and c are selected and a is not.
				SelectionManager.instance().toogleSelection("localinvite", data.getEmail());
			}
		}
		// Notifying the adapter makes the visible rows rebind and redraw their checkboxes.
		adapter.notifyDataSetChanged();
	}
	catch(Exception ex){
		ex.printStackTrace();
	}	
}

public void selectAll() {
	try{
		CursorAdapter adapter = (CursorAdapter) getAdapter();
		Cursor cursor = adapter.getCursor();
		cursor.moveToPosition(-1);
		
		while(cursor.moveToNext()){
			LocalInviteData data = LocalInviteData.create(cursor);
			if (data != null && StringExtra.isNullOrEmpty(data.getEmail()) == false){
				// Adds rather than toggles, so rows that are already selected stay selected.
				SelectionManager.instance().addToSelection("localinvite", data.getEmail());
			}
		}
		adapter.notifyDataSetChanged();
	}
	catch(Exception ex){
		ex.printStackTrace();
	}	
}


}
