/*
 * Loads the board's message list through a support CursorLoader and restarts it whenever calls,
 * messages, message uploads or missed calls change. onCreate must run first: it starts the loader
 * and registers four content observers. onDestroy unregisters them, destroys the loader and drops
 * the mediator, after which restart does nothing. Each load builds a board URI from the view's
 * filter query, filter mask and message limit. The result is swapped into the view's adapter, and
 * a BoardCursorAdapter is created on the first load.
 */
package com.belmevia.app.android.friendcaller.activities.loaderhandlers;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.BoardCursorAdapter;
import com.belmevia.app.android.friendcaller.views.board.ViewBoard;
import com.belmevia.app.android.friendcaller.views.board.ViewContentBoard;
import com.belmevia.lib.androidlog.Ln;

public class BoardLoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Supplies the activity whose LoaderManager and ContentResolver are used; it is asked again on
     * every call, not cached.
     */
    public interface Mediator {
        FragmentActivity getLoaderActivity();
    }

    /**
     * Cleared by onDestroy; only restart checks for null, so the other methods must not run after
     * onDestroy.
     */
    private Mediator _mediator;

    /**
     * One observer per watched URI; all four simply call restart.
     */
    private final DataChangeObserver _callsObserver = new DataChangeObserver();
    private final DataChangeObserver _messagesObserver = new DataChangeObserver();
    private final DataChangeObserver _messagesUploadObserver = new DataChangeObserver();
    private final DataChangeObserver _missedCallsObserver = new DataChangeObserver();

    private final ViewBoard _view;
    /**
     * Bound to the thread that builds this handler; restarts and content-change callbacks are
     * delivered through it.
     */
    private final Handler  _handler = new Handler();

    public BoardLoaderHandler(Mediator mediator, ViewBoard view) {
        _mediator = mediator;
        _view = view;
    }

    /**
     * The restart runs later on the handler's thread, so calls from several observers or threads
     * are serialized there. restartLoader calls onCreateLoader again, which picks up changed
     * filters or limits in the view. The chain of null checks skips the restart once the mediator
     * has been cleared or no loader manager is available.
     */
    public synchronized void restart() {
        _handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if ( _mediator != null && _mediator.getLoaderActivity() != null && _mediator.getLoaderActivity().getSupportLoaderManager() != null) {
                        _mediator.getLoaderActivity().getSupportLoaderManager().restartLoader(BaseLoaderHandler.LOADER_BOARD_MESSAGES, null, BoardLoaderHandler.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void onCreate() {
        _mediator.getLoaderActivity().getSupportLoaderManager().initLoader(BaseLoaderHandler.LOADER_BOARD_MESSAGES, null, this);

        // notifyForDescendants is true, so a change to any URI below each base also triggers a
        // restart.
        _mediator.getLoaderActivity().getContentResolver().registerContentObserver(
                EventContentProvider.createCallsUri(), true, _callsObserver);
        _mediator.getLoaderActivity().getContentResolver().registerContentObserver(
                EventContentProvider.createMessagesUri(), true, _messagesObserver);
        _mediator.getLoaderActivity().getContentResolver().registerContentObserver(
                EventContentProvider.createMessagesUploadUri(), true, _messagesUploadObserver);
        _mediator.getLoaderActivity().getContentResolver().registerContentObserver(
                MissedCallContentProvider.CONTENT_URI, true, _missedCallsObserver);
    }

    public void onDestroy() {
        _mediator.getLoaderActivity().getContentResolver().unregisterContentObserver(_callsObserver);
        _mediator.getLoaderActivity().getContentResolver().unregisterContentObserver(_messagesObserver);
        _mediator.getLoaderActivity().getContentResolver().unregisterContentObserver(_messagesUploadObserver);
        _mediator.getLoaderActivity().getContentResolver().unregisterContentObserver(_missedCallsObserver);


        // The mediator is cleared last because every line above still reaches the activity through
        // it.
        _mediator.getLoaderActivity().getSupportLoaderManager().destroyLoader(BaseLoaderHandler.LOADER_BOARD_MESSAGES);
        _mediator = null;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Ln.d("fc_db","BoardLoaderHandler.onCreateLoader() - %d", id);


        CursorLoader loader = null;
        switch(id) {
            case BaseLoaderHandler.LOADER_BOARD_MESSAGES:
                // The query, mask and limit are read from the view each time the loader is
                // created, so they reflect its state at that moment.
                final String query = _view.getFilterQuery();
                final int filterMask = _view.getFilterMask();
                final Uri uri = ChatContentProvider.createBoardUri(_view.getMaxMessages(), query, filterMask);
                Ln.d("fc_db", "BoardLoaderHandler.onCreateLoader() - uri: %s", uri);
                loader = new CursorLoader(_mediator.getLoaderActivity(), uri, null, null, null, null);

                break;
            default:
                // Java asserts are normally disabled, so an unknown id falls through and returns a
                // null loader.
                assert(false);
        }
        return loader;
    }

    @Override
    public synchronized  void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        Ln.d("fc_db", "BoardLoaderHandler.onLoadFinished() - %d / %d", cursor.getCount(), loader.getId());
        switch(loader.getId()) {
            case BaseLoaderHandler.LOADER_BOARD_MESSAGES:
                onMessagesLoadFinished(cursor);
                break;
        }
    }

    @Override
    public synchronized void onLoaderReset(Loader<Cursor> loader) {
        // Detaches the old cursor so the adapter stops reading it once the loader releases it.
        CursorAdapter adapter = getListAdapter();
        if(adapter != null) {
            adapter.swapCursor(null);
        }
    }

    private CursorAdapter getListAdapter() {
        // An adapter exists only when the view and its content exist; otherwise this returns null,
        // which callers treat as "create one".
        return _view != null && _view.getContent() != null ? _view.getCursorAdapter() : null;
    }

    private void onMessagesLoadFinished(Cursor cursor) {
        CursorAdapter adapter = getListAdapter();
        // On the first load, a new adapter takes the cursor and is handed to the view; later loads
        // only swap the cursor and refresh the previous-button state.
        if(adapter == null) {
            ViewContentBoard view = (ViewContentBoard)_view.getContent();
            adapter = new BoardCursorAdapter(_mediator.getLoaderActivity(), cursor);
            adapter.swapCursor(cursor);
            _view.setCursorListAdapter(adapter, true);
        }
        else {
            adapter.swapCursor(cursor);
            _view.handlePrevButtonState();
        }
    }

    private class DataChangeObserver extends

            ContentObserver {
        public DataChangeObserver() {
            // Passing the handler makes onChange run on the handler's thread instead of a binder
            // thread.
            super(_handler);
        }

        @Override
        public synchronized void onChange(boolean selfChange) {

            Ln.d("fc_db", "BoardLoaderHandler.onChange() - %b", selfChange);

            super.onChange(selfChange);

            try {
                // A failed restart is printed and ignored, so the observer stays registered and
                // later changes still trigger reloads.
                restart();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
