/*
 * Tabbed screen listing address book entries from AddressbookTableManager through an
 * AddressbookCursorAdapter over a MetaCursorWrapper. Every resume builds a fresh cursor and
 * adapter, and every pause drops them again. A ContentObserver on the system contacts URI is
 * registered in onCreate and unregistered in onDestroy, and it requeries the shown cursor whenever
 * contacts change. onCreate also activates the contact-action context slider.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.AddressbookCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.addressbook.AddressbookTableManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.androidlog.Ln;

public class AddressbookActivity extends BaseTabActivity {

    private ViewContacts _view;

    /**
     * Created while the activity is constructed on the main thread, so observer callbacks run
     * there, where touching the list view is allowed.
     */
    private final Handler _handler = new Handler();

    private final ContentObserver _contactObserver = new ContentObserver(_handler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Any exception, for instance from a missing content or list view, is printed instead
            // of leaving the callback.
            try {
                CursorAdapter adapter = (CursorAdapter) _view.getContent().getListView().getAdapter();
                // While paused the list has no adapter, so a change then does nothing; the next
                // onResume reads a fresh cursor anyway.
                if (adapter != null && adapter.getCursor() != null ) {
                    adapter.getCursor().requery();
                }
                Ln.d("fc_tmp", "++++ CONTACTS CHANGED!");
             
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        _view = (ViewContacts) LayoutInflater.from(this).inflate(R.layout.view_addressbook, null);

        setContentView(_view);
        
        // Passing true also reports changes to URIs below Contacts.CONTENT_URI.
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, _contactObserver);
    	
    	activateContextSlider(R.layout.slider_context_contact_action);
    }

    @Override
    protected void onResume() {
        // Unlike AddGroupActivity, no filter map from the previous wrapper is passed to the new
        // MetaCursorWrapper.
        Cursor cursor = AddressbookTableManager.instance().getCursor(this);
        Cursor metaCursor = new MetaCursorWrapper(cursor);
        AddressbookCursorAdapter adapter = new AddressbookCursorAdapter(this, metaCursor);
        _view.setCursorListAdapter(adapter);

        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the cursor and detaches the adapter while paused; onResume attaches a new one.
        Object adapter = _view.getContent().getListView().getAdapter();
        if (adapter instanceof CursorAdapter) {
            ((CursorAdapter) adapter).changeCursor(null);
        }
        _view.getContent().getListView().setAdapter(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered only here, so the observer stays active while the activity is paused.
        getContentResolver().unregisterContentObserver(_contactObserver);
    }

    @Override
    protected boolean ignoreSearchPressedHandling() {
        return false;
    }

    @Override
    public BaseView getView() {
        return _view;
    }
   
}
