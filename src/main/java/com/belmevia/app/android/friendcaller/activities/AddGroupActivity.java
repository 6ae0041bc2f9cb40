/*
 * Screen for building a group. It loads friends through a support CursorLoader and lists only the
 * rows FilterAllFriendsNoGroups keeps, in an adapter set to AddToGroup mode. onCreate clears the
 * "friends" and "contacts" selections, sets the view and starts the single loader. Each finished
 * load wraps the new cursor in a MetaCursorWrapper that takes the filter map of the cursor
 * currently shown, so active filters carry over to reloaded data. The first load creates and
 * attaches the adapter, later loads only swap its cursor, and Back finishes the activity.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.JoinedContactCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.FilterAllFriendsNoGroups;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.ICursorFilter;
import com.belmevia.app.android.friendcaller.views.addgroup.ViewAddGroup;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContentContacts;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.androidlog.Ln;

import java.util.HashMap;
import java.util.Map;

public class AddGroupActivity extends BaseActivity
		implements
			LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Id of the only loader this activity starts and handles.
	 */
	private static final int	__loaderContacts	= 0;
	
	private ViewAddGroup		_view;

	public AddGroupActivity() {
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		SelectionManager.instance().clear("friends");
		SelectionManager.instance().clear("contacts");
		
		_view = (ViewAddGroup) LayoutInflater.from(this).inflate(R.layout.view_add_group, null);
		setContentView(_view);

		// Initialize 
		getSupportLoaderManager().initLoader(__loaderContacts, null, this);

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returning false lets the Search key open the filter box through
	 * BaseActivity.onSearchPressed.
	 */
	@Override
	protected boolean ignoreSearchPressedHandling() {
		return false;
	}

	/**
	 * Returning false lets BaseActivity process Back: it closes an open context slider or filter
	 * box first, and otherwise reaches onBackButtonPressed.
	 */
	@Override
	protected boolean ignoreBackPressedHandling() {
		return false;
	}

	@Override
	protected void onBackButtonPressed() {
		finish();
	}

	@Override
	public BaseView getView() {
		return _view;
	}
	
	/*********************************************************************/
	/* Implementation of methods of LoaderManager.LoaderCallbacks<Cursor */
	/*********************************************************************/
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		Ln.d("fc_db", "AddGroupActivity.onCreateLoader() - %d", id);
		
		Loader<Cursor> result = null;
		
		// Only __loaderContacts gets a loader, which queries the friends URI with no projection,
		// selection or sort order; any other id leaves result null.
		switch (id) {
			case __loaderContacts:
				result = new CursorLoader(this, ContactContentProvider.CONTENT_URI_FRIENDS, null, null, null, null);
				break;
			default:
				assert false;
		}
		
		return result;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Ln.d("fc_db", "AddGroupActivity.onLoadFinished() - %d / %d", data.getCount(), loader.getId());
		
		// Loads with any other id are ignored.
		switch (loader.getId()) {
			case __loaderContacts:
				onContactsLoadFinished(data);
				break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_db", "AddGroupActivity.onLoaderReset()");
		
		// Do nothing at this point.
	}

	
	/********************************************************************************** */
	/* Implementation of API-Level specific events (Cursor-delivered ....) */
	/********************************************************************************** */
	
	/**
	 * onContactsLoadFinished
	 * 
	 * @param data
	 */
	private void onContactsLoadFinished(Cursor data) {
		// The filters must be read from the adapter's current cursor before the swap below
		// replaces it, or the new wrapper would start without the filters shown so far.
		FilterAllFriendsNoGroups cursor = new FilterAllFriendsNoGroups(data);
		MetaCursorWrapper metaCursor = new MetaCursorWrapper(cursor);
		metaCursor.setFilters(getCurrentFilters());
		
		CursorAdapter oldAdapter = getListAdapter();
		
		// On the first load no adapter exists yet, so one is created with a null cursor, switched
		// to AddToGroup mode, given the wrapped cursor and attached to the view. Later loads only
		// swap the cursor, which leaves closing the old one to the loader that owns it.
		if (oldAdapter == null) {
			oldAdapter = new JoinedContactCursorAdapter(this, null);
			((JoinedContactCursorAdapter)oldAdapter).setModus(ContactsListModus.AddToGroup);
			oldAdapter.swapCursor(metaCursor);
			_view.setCursorListAdapter(oldAdapter);
		} else {
			oldAdapter.swapCursor(metaCursor);
		}
	}
		
	/**
	 * Returns the filter map of the MetaCursorWrapper in the current adapter. With no adapter, no
	 * cursor, or a cursor of another type, it returns a new empty map.
	 */
	private Map<Integer, ICursorFilter> getCurrentFilters() {
		Map<Integer, ICursorFilter> result = null;
		CursorAdapter adapter = getListAdapter();
		
		if (adapter == null) {
			result = new HashMap<>();
		} else {
			Cursor curs = adapter.getCursor();
			result = curs == null || !(curs instanceof MetaCursorWrapper) 
						? new HashMap<Integer, ICursorFilter>() 
						: ((MetaCursorWrapper) curs).getFilters();
		}
		
		return result;
	}
	
	/**
	 * Assumes the content is a ViewContentContacts. Returns null before the view, its content, its
	 * list or an adapter exists; an adapter that is not a CursorAdapter makes the cast throw
	 * ClassCastException.
	 */
	private CursorAdapter getListAdapter() {
		CursorAdapter result = null;
		
		if (_view != null && _view.getContent() != null) {
			ListView lstv = ((ViewContentContacts)_view.getContent()).getListView();
			result = lstv == null ? null : (CursorAdapter) lstv.getAdapter();
		}
		
		return result;
	}
	
} // class AddGroupActivity
