/*
 * Fills a ViewMessages list from one loader over the URI built by
 * EventContentProvider.createMessagesUri(true). The first finished load creates a
 * MessageEventCursorAdapter and gives it to the view, and later loads swap the new cursor into
 * that adapter. No content observer is registered here, so nothing in this class restarts the
 * loader.
 */
package com.belmevia.app.android.friendcaller.activities.loaderhandlers;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.MessageEventCursorAdapter;
import com.belmevia.app.android.friendcaller.views.messages.ViewContentMessages;
import com.belmevia.app.android.friendcaller.views.messages.ViewMessages;
import com.belmevia.lib.androidlog.Ln;

/**
 * MessagesLoaderHandler - loader for the ViewMessages view
 * 
 *
 */
public class MessagesLoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {
	
	private Mediator _mediator;
	private final ViewMessages _view;

	public interface Mediator {
		public FragmentActivity getLoaderActivity();
	}
	
	public MessagesLoaderHandler(Mediator mediator, ViewMessages view) {
		_mediator = mediator;
		_view = view;
	}

	public void onCreate() {
		_mediator.getLoaderActivity().getSupportLoaderManager().initLoader(BaseLoaderHandler.LOADER_MESSAGES, null, this);
	}
	
	/**
	 * Only clears the mediator; the loader stays with the LoaderManager.
	 */
	public void onDestroy() {
		_mediator = null;
	}


	/**
	 * Content is cast to ViewContentMessages; a missing view, content or ListView yields null.
	 */
	private CursorAdapter getListAdapter() {
		CursorAdapter adapter = null;
		if(_view != null && _view.getContent() != null) {
			ListView lv = ((ViewContentMessages)_view.getContent()).getListView();
			adapter = (lv == null) ? null : (CursorAdapter)lv.getAdapter();
		}		
		return adapter;
	}
	
	/**
	 * An unknown id trips the assert when assertions are enabled and otherwise returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		Ln.d("fc_db", "MessagesActivity.onCreateLoader() - %d", id);
        CursorLoader cl = null;
		switch(id) {
		case BaseLoaderHandler.LOADER_MESSAGES:
			cl = new CursorLoader(_mediator.getLoaderActivity(), EventContentProvider.createMessagesUri(true), null, null, null, null);
			break;
        default:
        	assert(false);
        }
                
         return cl;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Ln.d("fc_db", "MessagesActivity.onLoadFinished() - %d / %d", cursor.getCount(), loader.getId());
		switch(loader.getId()) {
		case BaseLoaderHandler.LOADER_MESSAGES:
			onMessagesLoadFinished(cursor);
			break;
		}
	}

	/**
	 * Detaches the cursor that the LoaderManager is about to release.
	 */
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_db", "MessagesActivity.onLoaderReset()");
		CursorAdapter adapter = getListAdapter();
		if(adapter != null)
			adapter.swapCursor(null);	
	}
	
	private void onMessagesLoadFinished(Cursor cursor) {
		CursorAdapter adapter = getListAdapter();		
		// The adapter is built with no cursor, and the load is swapped in before the view receives
		// it.
		if(adapter == null) {
			adapter = new MessageEventCursorAdapter(_mediator.getLoaderActivity(), null);
			adapter.swapCursor(cursor);	
			_view.setCursorListAdapter(adapter);
		}else {
			adapter.swapCursor(cursor);	
		}
	}	
}
