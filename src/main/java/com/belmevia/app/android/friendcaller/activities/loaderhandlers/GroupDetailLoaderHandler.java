/*
 * Shows the members of one FriendCallerGroup in a ViewGroupDetail list through a single friends
 * loader. Each finished load is merged with a GroupUnknownFriendsCursor for the group, wrapped in
 * a MetaCursorWrapper that takes over the filters of the cursor already shown, and swapped into
 * the list adapter. The first load also builds the adapter, adds the group-members filter and
 * installs a list-item decorator. Two content observers, on the contact and contact-extra URIs,
 * force the members loader to reload; onDestroy unregisters them and clears the mediator.
 */
package com.belmevia.app.android.friendcaller.activities.loaderhandlers;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.dataprocessing.contacts.GroupListItemDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.GroupUnknownFriendsCursor;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactExtraContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.JoinedContactCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterGroupMembers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.ICursorFilter;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.app.android.friendcaller.views.groupdetail.ViewContentGroupDetail;
import com.belmevia.app.android.friendcaller.views.groupdetail.ViewGroupDetail;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;
import com.belmevia.lib.androidlog.Ln;

import java.util.HashMap;
import java.util.Map;

public class GroupDetailLoaderHandler implements LoaderManager.LoaderCallbacks<Cursor> {

	private final FriendCallerGroup _group;
	private Mediator _mediator;
	private final ViewGroupDetail _view;
	private final DataChangeObserver _friendObserver;
	private final DataChangeObserver _contactExtraObserver;
	private final Handler _handler;

	public interface Mediator {
		public FragmentActivity getLoaderActivity();

	}
	
	public GroupDetailLoaderHandler(Mediator mediator, ViewGroupDetail view,
			FriendCallerGroup group) {
		_mediator = mediator;
		_view = view;
		_group = group;
		_handler = new Handler();
		_friendObserver = new DataChangeObserver(_handler);
		_contactExtraObserver = new DataChangeObserver(_handler);
	}

	/**
	 * Registers the observers before starting the members loader; both also fire for descendant
	 * URIs.
	 */
	public void onCreate() {
		_mediator.getLoaderActivity().getContentResolver()
				.registerContentObserver(ContactContentProvider.CONTENT_URI,
						true, _friendObserver);
		_mediator.getLoaderActivity()
				.getContentResolver()
				.registerContentObserver(
						ContactExtraContentProvider.CONTENT_URI, true,
						_contactExtraObserver);
		_mediator.getLoaderActivity().getSupportLoaderManager()
				.initLoader(BaseLoaderHandler.LOADER_GROUP_MEMBERS, null, this);
	}

	/**
	 * The loader is left to the LoaderManager; only the observers and the mediator reference are
	 * dropped.
	 */
	public void onDestroy() {
		_mediator.getLoaderActivity().getContentResolver()
				.unregisterContentObserver(_friendObserver);
		_mediator.getLoaderActivity().getContentResolver()
				.unregisterContentObserver(_contactExtraObserver);

		_mediator = null;
	}

	/**
	 * The query has no projection, selection or sort order; an unknown id trips the assert when
	 * assertions are enabled and otherwise returns null.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle arg) {
		Ln.d("fc_db", "GroupDetailActivity.onCreateLoader() - %d", id);
		CursorLoader cl = null;
		switch (id) {
		case BaseLoaderHandler.LOADER_GROUP_MEMBERS: {
			Uri uri = ContactContentProvider.CONTENT_URI_FRIENDS;
			cl = new CursorLoader(_mediator.getLoaderActivity(), uri, null,
					null, null, null);
			break;
		}
		default:
			assert (false);
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		Ln.d("fc_db", "GroupDetailActivity.onLoadFinished() - %d / %d",
				cursor.getCount(), loader.getId());
		switch (loader.getId()) {
		case BaseLoaderHandler.LOADER_GROUP_MEMBERS:
			onContactsLoadFinished(cursor);
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		Ln.d("fc_db", "GroupDetailActivity.onLoaderReset()");
		// Drops the adapter's reference to the loader's data, which is about to become
		// unavailable.
		final CursorAdapter adapter = getListAdapter();
		if (adapter != null)
			adapter.swapCursor(null);
	}

	/**
	 * forceLoad reloads through the existing loader and its query instead of restarting it; if no
	 * loader exists under that id, the resulting exception is printed and swallowed.
	 */
	private class DataChangeObserver extends ContentObserver {

		public DataChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			Ln.d("fc_db", "GroupDetailLoaderHandler.onChange() - %b",
					selfChange);
			super.onChange(selfChange);
			try {
				_mediator.getLoaderActivity().getSupportLoaderManager()
						.getLoader(BaseLoaderHandler.LOADER_GROUP_MEMBERS).forceLoad();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	private CursorAdapter getListAdapter() {
		CursorAdapter adapter = null;
		// Content is cast to ViewContentGroupDetail; null content, a missing ListView or no
		// adapter all yield null.
		final ViewContentGroupDetail content = (ViewContentGroupDetail) _view
				.getContent();
		if (content != null) {
			final ListView lv = content.getListView();
			if (lv != null)
				adapter = (CursorAdapter) lv.getAdapter();
		}
		return adapter;
	}

	private void onContactsLoadFinished(Cursor cursor) {

		// The merge comes first, so the wrapper and its filters see the unknown-friend rows as
		// well as the friend rows.
		Cursor c = createMergedCursor(_group, cursor);
		MetaCursorWrapper mcursor = new MetaCursorWrapper(c);
		mcursor.setFilters(getCurrentFilters());
		CursorAdapter adapter = getListAdapter();

		Ln.d("fc_tmp", "GroupDetailActivity.onContactsLoadFinished() - %s", adapter);
		
		// Only the first load adds the group-members filter, builds an adapter with long clicks
		// disabled and sets the group decorator; later loads only swap in the new wrapper,
		// carrying whatever filters getCurrentFilters read from the previous one.
		if (adapter == null) {
			mcursor.addFilter(new FriendFilterGroupMembers(this._group));
			adapter = new JoinedContactCursorAdapter(_mediator.getLoaderActivity(), null, ContactsListItem.FLAG_DISABLE_LONG_CLICK);
			((JoinedContactCursorAdapter)adapter).setDecorator(new GroupListItemDecorator());
			adapter.swapCursor(mcursor);
			
			_view.setCursorListAdapter(adapter);
			
		} else {
			adapter.swapCursor(mcursor);
		}
	}

	private Cursor createMergedCursor(FriendCallerGroup group,
			Cursor friendCursor) {
		GroupUnknownFriendsCursor unkfriends = new GroupUnknownFriendsCursor(
				group);
		// MergeCursor lists friendCursor's rows first and then the unknown friends; with 5 friends
		// and 2 unknown friends the merged count is 7, positions 0 to 4 being friends and 5 to 6
		// unknown.
		MergeCursor c = new MergeCursor(new Cursor[] { friendCursor,
				unkfriends });
		Ln.d("fc_filter", "Cursor.count() - %d / %d / %d",
				friendCursor.getCount(), unkfriends.getCount(), c.getCount());
		return c;
	}

	/**
	 * Returns the filters of the MetaCursorWrapper the list shows now, or a new empty HashMap when
	 * there is no adapter, no cursor, or another cursor type.
	 */
	private Map<Integer, ICursorFilter> getCurrentFilters() {
		Map<Integer, ICursorFilter> ret = null;
		CursorAdapter adapter = getListAdapter();
		if (adapter == null)
			ret = new HashMap<Integer, ICursorFilter>();
		else {
			Cursor c = adapter.getCursor();
			if (c == null)
				ret = new HashMap<Integer, ICursorFilter>();
			else {
				if (c instanceof MetaCursorWrapper)
					ret = ((MetaCursorWrapper) c).getFilters();
				else
					ret = new HashMap<Integer, ICursorFilter>();
			}
		}
		return ret;

	}

}
