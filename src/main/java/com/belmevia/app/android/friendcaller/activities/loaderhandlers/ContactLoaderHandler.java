/*
 * Feeds the ViewContacts list from two content-provider queries run by the support LoaderManager:
 * the friends query, which becomes the list's cursor, and the contact-extra query, which is handed
 * to ContactExtraProvider. onCreate registers one content observer per provider URI and starts
 * both loaders, and a change under either URI restarts the friends loader. Each finished friends
 * load is wrapped in a MetaCursorWrapper that takes over the filters of the cursor already shown,
 * so filtering survives reloads. The Mediator supplies the activity for every resolver and loader
 * call and is cleared by onDestroy.
 */
package com.belmevia.app.android.friendcaller.activities.loaderhandlers;

import android.annotation.SuppressLint;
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
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactExtraContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.JoinedContactCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.ICursorFilter;
import com.belmevia.app.android.friendcaller.dataprocessing.favorites.ContactExtraProvider;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.androidlog.Ln;

import java.util.HashMap;
import java.util.Map;

/**
 * ContactLoaderHandler - loader for the ViewContacts view
 * 
 *
 */
public class ContactLoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Cleared by onDestroy; every call that needs the activity goes through it, so those calls
	 * belong between onCreate and onDestroy.
	 */
	private Mediator _mediator;
	private final ViewContacts _viewFriends;
	private final DataChangeObserver _friendObserver;
	private final DataChangeObserver _contactExtraObserver;
	/**
	 * Built without a looper argument, so it uses the looper of the constructing thread, and both
	 * observers receive onChange there.
	 */
	private final Handler _handler;
	private final OnFriendsChangedListener _friendsChangedListener =  new OnFriendsChangedListener();

	public interface Mediator {
		public FragmentActivity getLoaderActivity();
		public void enableEditButton(boolean enable);
	}
	
	public ContactLoaderHandler(Mediator mediator, ViewContacts view) {
		_mediator = mediator;
		_viewFriends = view;
		_handler = new Handler();
		_friendObserver = new DataChangeObserver(_handler);
		_contactExtraObserver = new DataChangeObserver(_handler);
	}

	/**
	 * Registers both observers, which also fire for descendant URIs, and then starts both loaders;
	 * initLoader reuses an existing loader with the same id instead of creating one.
	 */
	public synchronized void onCreate() {
		_mediator.getLoaderActivity().getContentResolver().registerContentObserver(ContactContentProvider.CONTENT_URI, true, _friendObserver);
		_mediator.getLoaderActivity().getContentResolver().registerContentObserver(ContactExtraContentProvider.CONTENT_URI, true, _contactExtraObserver);
		_mediator.getLoaderActivity().getSupportLoaderManager().initLoader(BaseLoaderHandler.LOADER_CONTACTS, null, this);
		_mediator.getLoaderActivity().getSupportLoaderManager().initLoader(BaseLoaderHandler.LOADER_CONTACT_EXTRA, null, this);

	}
	
	/**
	 * Loaders are left to the LoaderManager; once the mediator is null, onContactsLoadFinished
	 * logs and returns whenever it would have to build an adapter.
	 */
	public synchronized void onDestroy() {
		_mediator.getLoaderActivity().getContentResolver().unregisterContentObserver(_friendObserver);
		_mediator.getLoaderActivity().getContentResolver().unregisterContentObserver(_contactExtraObserver);
		_mediator = null;
	}

	
	/**
	 * Returns true at the first contact that is neither local nor the test-call contact, false
	 * when none matches (an empty map included), and true if the scan throws; the map stays locked
	 * while it is scanned.
	 */
	private boolean doesListContainEditableContact(Map<String, Contact> items)
	{
		boolean bRet = false;
		synchronized (items) {
			try {
				for(Contact curContact : items.values()) {
					if(!curContact.isLocal() && !curContact.isTestCallContact()) {
						bRet = true;
						break;
					}						
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
				bRet = true;
			}	
		}
		
		return bRet;
	}
	
	
	/**
	 * Both ids query with no projection, selection or sort order, so the provider's defaults
	 * apply; an unknown id trips the assert when assertions are enabled and otherwise returns
	 * null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		Ln.d("fc_db", "ContactsActivity.onCreateLoader() - %d", id);
        CursorLoader cl = null;
		switch(id) {
		case BaseLoaderHandler.LOADER_CONTACTS: {
				Uri uri = ContactContentProvider.CONTENT_URI_FRIENDS;
				cl = new CursorLoader(_mediator.getLoaderActivity(), uri, null, null, null, null);
			}
			break;
        case BaseLoaderHandler.LOADER_CONTACT_EXTRA: {
        		cl = new CursorLoader(_mediator.getLoaderActivity(), ContactExtraContentProvider.CONTENT_URI, null, null, null, null);
        	}
        	break;
        default:
        	assert(false);
        }
                
         return cl;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// A null cursor is logged and dropped, so the list keeps its previous cursor.
		if(cursor == null) {
			Ln.e("fc_db", "* * * Error - ContactsActivity.onLoadFinished() - cursor is null!");
			return;
		}
		Ln.d("fc_db", "ContactsActivity.onLoadFinished() - %d / %d", cursor.getCount(), loader.getId());
		switch(loader.getId()) {
		case BaseLoaderHandler.LOADER_CONTACTS:
			onContactsLoadFinished(cursor);
			break;
        case BaseLoaderHandler.LOADER_CONTACT_EXTRA:	
        	onContactExtraLoadFinshed(cursor);
        	break;
		}
	}

	/**
	 * Detaches the loader's data from the adapter; any exception is printed and swallowed.
	 */
	@Override
	public synchronized void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_db", "ContactsActivity.onLoaderReset()");
		try {
			CursorAdapter adapter = getListAdapter();
			if(adapter != null)
				adapter.swapCursor(null);	
		}catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * This cursor feeds no list; it only goes to the static ContactExtraProvider.init.
	 */
	private void onContactExtraLoadFinshed(Cursor c) {
		Providers.getContactExtraProvider();
		ContactExtraProvider.init(c);
	}
	
	private synchronized void onContactsLoadFinished(Cursor cursor) {

		MetaCursorWrapper mcursor = null;
		
		// Every load is wrapped so that the filters reported by the wrapper now on screen are set
		// on the new one, which keeps the list filtered across reloads.
		mcursor = new MetaCursorWrapper(cursor);
		mcursor.setFilters(getCurrentFilters());		
		
		CursorAdapter adapter = getListAdapter();
		
		// On the first load the adapter is built with no cursor, the wrapper is swapped in, and
		// only then is the adapter given to the view; later loads just swap, and swapCursor does
		// not close the replaced cursor.
		if(adapter == null) {
			if(_mediator == null) {
				Ln.e("fc_error", "* * * Error: ContactLoaderHandler.onContactsLoadFinished() - Mediator is null!");
				return;
			}
			adapter = new JoinedContactCursorAdapter(_mediator.getLoaderActivity(), null);
			adapter.swapCursor(mcursor);		
			_viewFriends.setCursorListAdapter(adapter);
		}else {
			adapter.swapCursor(mcursor);
		}

	}
	
	/**
	 * Falls back to a new empty HashMap when there is no adapter, no cursor, or a cursor that is
	 * not a MetaCursorWrapper.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, ICursorFilter> getCurrentFilters() {
		Map<Integer, ICursorFilter> ret = null;
		
		CursorAdapter adapter = getListAdapter();
		if(adapter == null)
			ret = new HashMap<Integer, ICursorFilter>();
		else {
			Cursor c = adapter.getCursor();
			if(c == null) 
				ret = new HashMap<Integer, ICursorFilter>();
			else {
				if(c instanceof MetaCursorWrapper) 
					ret = ((MetaCursorWrapper)c).getFilters(); 
				else ret = new HashMap<Integer, ICursorFilter>();
			}
		}
					
		return ret;
	}	
			
	/**
	 * Walks view, content, ListView and adapter, returning null at the first missing step.
	 */
	private CursorAdapter getListAdapter() {
		CursorAdapter adapter = null;
		if(_viewFriends != null) {
			if(_viewFriends.getContent() != null) {
				ListView lv = _viewFriends.getContent().getListView();
				if(lv != null)
					adapter = (CursorAdapter)lv.getAdapter(); 
			}
		}		
		return adapter;
				
	}
	
	/**
	 * One class serves both observers, and each restarts only the friends loader, which drops its
	 * current query and runs a fresh one; exceptions are printed, not rethrown.
	 */
	private class DataChangeObserver extends ContentObserver {

		public DataChangeObserver(Handler handler) {
			super(handler);
			
		}

		@Override
		public void onChange(boolean selfChange) {
			Ln.d("fc_db", "ContactsActivity.onChange() - %b", selfChange);
			super.onChange(selfChange);
			try {
				_mediator.getLoaderActivity().getSupportLoaderManager().restartLoader(BaseLoaderHandler.LOADER_CONTACTS, null, ContactLoaderHandler.this);
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	
	private class OnFriendsChangedListener implements IItemsChangedListener<String, Contact> {
		
		public void onItemsChanged(IItemsProvider<String, Contact> provider, Map<String, Contact> items) {
			synchronized(items) {
				boolean bEdit = false;
				try {
					bEdit = doesListContainEditableContact(items);
					if(_viewFriends.getHeader() != null) {
						_mediator.enableEditButton(bEdit);
					}						
				} catch (Exception ex) {
					ex.printStackTrace();
				}				
			}	
		};
	};
}
