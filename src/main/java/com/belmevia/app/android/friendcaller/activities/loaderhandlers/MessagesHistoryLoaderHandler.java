/*
 * Loads the chat history with one user into a ViewMessagesHistory through a single loader whose
 * row limit comes from the view. Content observers on the messages and messages-upload URIs post a
 * restart of that loader to a main-looper handler, and the posted runnable does nothing once
 * onDestroy has cleared the mediator. Each finished load is swapped into the view's cursor
 * adapter. The first load creates that adapter and scrolls to the first unread message, and every
 * load refreshes the previous-button state.
 */
package com.belmevia.app.android.friendcaller.activities.loaderhandlers;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.MessageHistoryCursorAdapter;
import com.belmevia.app.android.friendcaller.views.messageshistory.ViewContentMessagesHistory;
import com.belmevia.app.android.friendcaller.views.messageshistory.ViewMessagesHistory;
import com.belmevia.lib.androidlog.Ln;

public class MessagesHistoryLoaderHandler implements
		LoaderManager.LoaderCallbacks<Cursor> {

	private final DataChangeObserver _messagesObserver = new DataChangeObserver();
	private final DataChangeObserver _messagesUploadObserver = new DataChangeObserver();
	private Mediator _mediator;
	private final Handler _handler;
	private final ViewMessagesHistory _view;
	private final String _userid;

	public interface Mediator {
		public FragmentActivity getLoaderActivity();
	}

	public MessagesHistoryLoaderHandler(Mediator mediator,
			ViewMessagesHistory view, String userid) {
		_mediator = mediator;
		// Bound to the main looper explicitly, so posted restarts run on the main thread whichever
		// thread builds this object.
		_handler = new Handler(Looper.getMainLooper());
		_view = view;
		_userid = userid;
	}

	/**
	 * Starts the loader first, then registers both observers, which also fire for descendant URIs.
	 */
	public void onCreate() {
		_mediator.getLoaderActivity().getSupportLoaderManager()
				.initLoader(BaseLoaderHandler.LOADER_MESSAGES_HISTORY, null, this);

		_mediator
				.getLoaderActivity()
				.getContentResolver()
				.registerContentObserver(
						EventContentProvider.createMessagesUri(), true,
						_messagesObserver);
		_mediator
				.getLoaderActivity()
				.getContentResolver()
				.registerContentObserver(
						EventContentProvider.createMessagesUploadUri(), true,
						_messagesUploadObserver);
	}

	/**
	 * Also destroys the history loader, so the LoaderManager resets it and releases its cursor.
	 */
	public void onDestroy() {
		_mediator.getLoaderActivity().getContentResolver()
				.unregisterContentObserver(_messagesObserver);
		_mediator.getLoaderActivity().getContentResolver()
				.unregisterContentObserver(_messagesUploadObserver);
		_mediator.getLoaderActivity().getSupportLoaderManager()
				.destroyLoader(BaseLoaderHandler.LOADER_MESSAGES_HISTORY);

		_mediator = null;
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		Ln.d("fc_db", "MessageHistoryActivity.onCreateLoader() - %d", id);
		CursorLoader cl = null;
		switch (id) {
		case BaseLoaderHandler.LOADER_MESSAGES_HISTORY: {
			// The logged URI uses a fixed limit of 50, while the loader queries with the view's
			// current getMaxMessages() value, so a changed limit takes effect on the next restart.
			Uri uri = ChatContentProvider.createChatUri(_userid, 50);
			Ln.d("fc_db", "MessageHistoryActivity.onCreateLoader() - uri: %s",
					uri);
			cl = new CursorLoader(_mediator.getLoaderActivity(),
					ChatContentProvider.createChatUri(_userid,
							_view.getMaxMessages()), null, null, null, null);
			break;
		}
		default:
			assert (false);
		}
		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Ln.d("fc_db", "MessageHistoryActivity.onLoadFinished() - %d / %d",
				cursor.getCount(), loader.getId());
		switch (loader.getId()) {
		case BaseLoaderHandler.LOADER_MESSAGES_HISTORY:
			onMessagesLoadFinished(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		CursorAdapter adapter = getListAdapter();
		if (adapter != null)
			adapter.swapCursor(null);
	}

	private CursorAdapter getListAdapter() {
		// Returns null while the view has no content, otherwise whatever adapter the view holds.
		if (_view != null && _view.getContent() != null) {
			return _view.getCursorAdapter();
		}
		return null;
	}

	private void onMessagesLoadFinished(Cursor cursor) {
		CursorAdapter adapter = getListAdapter();
		// On the first load the adapter is created with the cursor and swapped to it again, then
		// installed with the flag set to true, after which the content scrolls to the first unread
		// message; later loads only swap.
		if (adapter == null) {
			final ViewContentMessagesHistory content = (ViewContentMessagesHistory) _view
					.getContent();
			adapter = new MessageHistoryCursorAdapter(
					_mediator.getLoaderActivity(), cursor, _view.getContact());
			adapter.swapCursor(cursor);
			_view.setCursorListAdapter(adapter, true);
			content.moveToFirstUnreadPosition();
		} else {
			adapter.swapCursor(cursor);
		}
		
		// Runs after every load so the previous button reflects the newly loaded rows.
		_view.handlePrevButtonState();
	}

	private class DataChangeObserver extends ContentObserver {

		public DataChangeObserver() {
			super(_handler);
		}

		/**
		 * onChange may arrive off the main thread, so the restart is posted to _handler; the null
		 * check inside the runnable makes a restart that was posted before onDestroy do nothing
		 * when it runs.
		 */
		@Override
		public synchronized void onChange(boolean selfChange) {
			Ln.d("fc_db", "MessagesHistoryActivity.onChange() - %b",
					selfChange);
			super.onChange(selfChange);
			try {
				_handler.post(new Runnable() {

					@Override
					public void run() {
						if (_mediator == null)
							return;
						_mediator.getLoaderActivity().getSupportLoaderManager()
								.restartLoader(BaseLoaderHandler.LOADER_MESSAGES_HISTORY, null,
										MessagesHistoryLoaderHandler.this);
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
}
