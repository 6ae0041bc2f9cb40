/*
 * Shows the call history list: a support-library CursorLoader reads call events from the event
 * content provider, and each finished load is swapped into a CallEventCursorAdapter on the view's
 * list. The adapter is created on the first load and reused after that. Each resume clears the
 * missed-call notification and asks the service mediator to refresh the history, which can feed
 * new rows back through the loader.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.EventContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.CallEventCursorAdapter;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.views.callhistory.ViewCallHistory;
import com.belmevia.app.android.friendcaller.views.callhistory.ViewContentCallHistory;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.androidlog.Ln;

public class CallHistoryActivity extends  BaseTabActivity     
                                             implements LoaderManager.LoaderCallbacks<Cursor>{
	private final Handler _handler = new Handler();
	private ViewCallHistory _view;
	
    /**
     * Only loader id; onCreateLoader and onLoadFinished recognise no other.
     */
    private static final int __loaderCalls = 0;


	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        _view = (ViewCallHistory) LayoutInflater.from(this).inflate(R.layout.view_call_history, null);


        
        // Window features must be requested before content is first set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(_view);
        
        activateContextSlider(R.layout.slider_context_contact_action);
        setContentView(_view);
        

        getSupportLoaderManager().initLoader(__loaderCalls, null, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The loader is released after the base class has finished its own teardown.
		getSupportLoaderManager().destroyLoader(__loaderCalls);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		
		try {
			// The notifier may not exist yet; a null instance skips cancelling.
			if(Notifier.instance() != null)
				Notifier.instance().cancelMissedCallNotification(this);
			FriendCallerServiceMediator.instance().refreshCallHistory();
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public BaseView getView() {
		return _view;
	}	

	/**
	 * Returns null when the view, its content, the list or the list's adapter is missing, which
	 * signals that no adapter has been installed yet.
	 */
	private CursorAdapter getListAdapter() {
		CursorAdapter ret = null;
		if(_view != null && _view.getContent() != null) {
			ListView list = ((ViewContentCallHistory)_view.getContent()).getListView();
			ret = list == null ? null : (CursorAdapter) list.getAdapter();
		}
		return ret;
	}
	
	
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle arg) {

        CursorLoader cursorLoader = null;

        Ln.d("fc_db", "CallHistoryActivity.onCreateLoader() - %d", id);
        switch (id) {
            case __loaderCalls:
                Uri calls = EventContentProvider.createCallsUri();
                cursorLoader = new CursorLoader(this, calls, null, null, null, null);
                break;

            // An unknown id yields a null loader; the assert only fires when assertions are
            // enabled.
            default:
                assert(false);
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Logging reads the cursor's row count, so a null cursor would fail here.
        Ln.d("fc_db", "CallHistoryActivity.onLoadFinished() - %d / %d", cursor.getCount(), loader.getId());

        switch (loader.getId()) {
            case __loaderCalls:
                onCallsLoadFinished(cursor);
                break;
        };

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Ln.d("fc_db", "CallHistoryActivity.onLoaderReset()");
    }

    private void onCallsLoadFinished(Cursor cursor) {
        CursorAdapter listAdapter = getListAdapter();
        // First load: the adapter starts with no cursor, receives this one, and is then attached
        // to the view.
        if(null == listAdapter) {
            listAdapter = new CallEventCursorAdapter(this, null);
            listAdapter.swapCursor(cursor);
            _view.setCursorListAdapter(listAdapter);
        } else {
            // swapCursor returns the old cursor without closing it; the loader owns and closes its
            // cursors.
            listAdapter.swapCursor(cursor);
        }
    }

    
}
