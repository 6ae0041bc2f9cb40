/*
 * Lets the user pick one or more contacts from the friends content provider, with the list's
 * header, mode and filters chosen by boolean extras on the launching intent. onCreate turns those
 * extras into view settings, the _flags bits and _isSelectMultiple, then registers two content
 * observers and starts one cursor loader. Each finished load is wrapped first in a filter chosen
 * from the same extras, then in a MetaCursorWrapper that takes over the filters of the cursor it
 * replaces. A change under either observed provider forces the loader to reload. The shared
 * "friends" and "contacts" selections in SelectionManager are reset on each resume and on destroy.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.widget.ListView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.NewFriendsCache;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactExtraContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.JoinedContactCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.FilterAllFriendsNoGroups;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.FilterRealContacts;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.FilterUserIds;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterRecent;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.core.ICursorFilter;
import com.belmevia.app.android.friendcaller.views.contacts.BaseHeaderHandler;
import com.belmevia.app.android.friendcaller.views.contacts.ContactActionContext;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContacts;
import com.belmevia.app.android.friendcaller.views.contacts.headerhandlers.HeaderHandlerAddGroup;
import com.belmevia.app.android.friendcaller.views.contacts.headerhandlers.HeaderHandlerNewChat;
import com.belmevia.app.android.friendcaller.views.contacts.headerhandlers.HeaderHandlerNewRelations;
import com.belmevia.app.android.friendcaller.views.contacts.headerhandlers.HeaderHandlerShareMedia;
import com.belmevia.app.android.friendcaller.views.contacts.headerhandlers.MultiSelectHeaderHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.sliders.ContextSlider;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SelectContactActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	public static final String 				EXTRA_DATA_INITIAL_FILTER = "fc_extra_data_initial_filter";
	/**
	 * The Type* keys are read as boolean extras. handleIntentExtra applies only the first of new
	 * chat, external share, create group, new relations and share friends that is true, while
	 * direct pick and select multiple are applied on top of it.
	 */
	public static final String 				TypeNewRelations = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeNewRelations";
	public static final String 				TypeGeneral = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeGeneral";
	public static final String				TypeNewChat = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeNewChat";
	public static final String				TypeExternalShare = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeShareExternal";
	public static final String				TypeDirectPick = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeDirectPick";
	public static final String 				TypeCreateGroup = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeCreateGroup";
	public static final String				TypeSelectMultiple = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeSelectMultiple";
	public static final String				TypeShareFriends = "com.belmevia.app.android.friendcaller.SelectContactActivity.typeShareFriends";
	public static final String 				EXTRA_DATA_USER_ID = "fc_extra_data_user_id";

    /**
     * Id of the only loader; onCreateLoader, onLoadFinished and DataChangeObserver all key on it.
     */
    private static final int __loaderContacts	= 0;
	
	private ViewContacts				_view;
	/**
	 * Bit flags handed to JoinedContactCursorAdapter: direct pick sets
	 * ContactsListItem.FLAG_DIRECT_PICK, new chat sets 2 and new relations sets 4, so new chat
	 * with direct pick gives 2 | FLAG_DIRECT_PICK. They are read only when the adapter is first
	 * built.
	 */
	private int							_flags = 0;
	/**
	 * When true, the adapter is put into Select mode when it is first created.
	 */
	private boolean						_isSelectMultiple = false;

	/**
	 * Created with the activity on the main thread, so observer callbacks are delivered there.
	 */
	private final Handler		_handler = new Handler();
	private final DataChangeObserver _friendObserver = new DataChangeObserver(_handler);
	private final DataChangeObserver _contactExtraObserver = new DataChangeObserver(_handler);
	
	
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		_view = (ViewContacts)LayoutInflater.from(this).inflate(R.layout.view_select_contact, null);

        // Runs after _view is assigned, because handleTypeNewChat uses the field rather than its
        // parameter. The flags it sets are in place before initLoader, so the first onLoadFinished
        // sees them.
        handleIntentExtra(_view);

        setContentView(_view);
        activateContextSlider(R.layout.slider_context_contact_action);

        // The cast throws if the slider content is not a ContactActionContext; the catch prints
        // that and onCreate carries on.
        try {
            ContextSlider slider = getContextSlider();
            if(slider != null) {
                ContactActionContext sliderContent = (ContactActionContext)slider.getSliderContent();
                if(sliderContent != null) {
                    sliderContent.setSmsOnly(true);
                    sliderContent.setCloseAfterSelection(true);

                }
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // notifyForDescendants is true, so a change to any URI below either provider's base URI
        // also triggers a reload.
        getContentResolver().registerContentObserver(ContactContentProvider.CONTENT_URI, true, _friendObserver);
        getContentResolver().registerContentObserver(ContactExtraContentProvider.CONTENT_URI, true, _contactExtraObserver);


        getSupportLoaderManager().initLoader(__loaderContacts, null, this);
	}

    @Override
    protected void onDestroy() {
        // Counterpart of the registrations in onCreate, so no reload is forced once the activity
        // is gone.
        getContentResolver().unregisterContentObserver(_friendObserver);
        getContentResolver().unregisterContentObserver(_contactExtraObserver);
        // Clears the shared selections so the picks made on this screen do not remain in
        // SelectionManager after it closes.
        SelectionManager.instance().clear("friends");
        SelectionManager.instance().clear("contacts");
        super.onDestroy();
    }

    @Override
    protected ContextSlider createContextSlider(int layoutRes) {
        // Gives every slider the base class creates the same SMS-only and close-after-selection
        // settings that onCreate applies.
        ContextSlider slider = super.createContextSlider(layoutRes);
        if(slider != null) {
            ContactActionContext sliderContent = (ContactActionContext) slider.getSliderContent();
            if (sliderContent != null) {
                sliderContent.setSmsOnly(true);
                sliderContent.setCloseAfterSelection(true);
            }
        }
        return slider;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each resume starts from a fresh selection: earlier picks are dropped and only the
        // initial selection is added back to "friends"; "contacts" stays empty.
        SelectionManager.instance().clear("friends");
        SelectionManager.instance().clear("contacts");

        // For any launch other than new relations this is null, and it is passed to addToSelection
        // as it is.
        Collection<String> initalSelection = getInitialSelection();
        SelectionManager.instance().addToSelection("friends", initalSelection);
    }

    protected Collection<String> getInitialSelection() {
        boolean newRelations = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(TypeNewRelations);
        // NewFriendsCache.instance() itself serves as the collection of ids.
        return(newRelations == true ? NewFriendsCache.instance() : null);
    }

    @Override
    protected boolean ignoreSearchPressedHandling() {
        return false;
    }

    @Override
    protected boolean ignoreBackPressedHandling() {
        return false;
    }

    @Override
    protected void onBackButtonPressed() {
        // Back closes the screen without setting a result.
        finish();
    }

    @Override
    public BaseView getView() {
        return _view;
    }

    @Override
    protected boolean getHideFilterOnBackPressed() {
        return true;
    }

	/**
	 * Without extras no header handler is set, _flags stays 0 and the list stays in single
	 * selection.
	 */
	private void handleIntentExtra(ViewContacts view) {
		if(view == null) return;
		Bundle extras = getIntent().getExtras();
		
		if(extras != null) {
			// Example: with TypeNewChat and TypeCreateGroup both true, only the new chat header is
			// set, and _isSelectMultiple stays false unless TypeSelectMultiple is also true.
			if(extras.getBoolean(TypeNewChat) == true)
				handleTypeNewChat(view);
			else if (extras.getBoolean(TypeExternalShare) == true)
				handleTypeExternalShare(view);
			else if (extras.getBoolean(TypeCreateGroup) == true)
				handleCreateGroup(view);
			else if (extras.getBoolean(TypeNewRelations) == true)
				handleNewRelations(view);
            else if(extras.getBoolean(TypeShareFriends))
                handleShareFriends(view);
			
			// direct pick flag
			if(extras.getBoolean(TypeDirectPick) == true)
				_flags |= ContactsListItem.FLAG_DIRECT_PICK;
			
			// OR-ed in, so a mode handler that set multiple selection keeps it even when
			// TypeSelectMultiple is false.
			_isSelectMultiple |= extras.getBoolean(TypeSelectMultiple);
		}
	}
	
	private void handleShareFriends(ViewContacts view){
        view.setHeaderHandler(new MultiSelectHeaderHandler());
        _isSelectMultiple = true;
    }
    private void handleCreateGroup(ViewContacts view) {
        view.setHeaderHandler(new HeaderHandlerAddGroup());
        view.setModus(ContactsListModus.Select);
        _isSelectMultiple = true;
    }

	private void handleNewRelations(ViewContacts view) {
		view.setHeaderHandler(new HeaderHandlerNewRelations());
		view.setModus(ContactsListModus.Select);
		_isSelectMultiple = true;
		// select flag
        _flags |= 4;
	}


	/**
	 * The forwarded intent is read from the "extra_data_forward_bundle" extra; when its action is
	 * ACTION_SEND the share-media header is used, otherwise the new chat header.
	 */
	private void handleTypeExternalShare(ViewContacts view){
        Intent forwardIntent = getForwardIntent();
        BaseHeaderHandler handler;

        // When forwardIntent is null the helper reads the extra again, gets null once more and
        // returns false.
        if(isForwardSendAction(forwardIntent)) {
            handler = new HeaderHandlerShareMedia(forwardIntent);
        }
        else {
            handler = new HeaderHandlerNewChat();
        }

		view.setHeaderHandler(handler);
        _isSelectMultiple = true;
	}
	
	private void handleTypeNewChat(ViewContacts view) {
		view.setFilterHint(getString(R.string.new_chat_search_hint));
		view.setHeaderHandler(new HeaderHandlerNewChat());
		// new chat flag
		_flags |= 2;
        // The filter box opens on large screens, or on others in any orientation but landscape, so
        // a small screen in landscape starts without it.
        if(DeviceExtra.isLargeScreen(this) || getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE)
		    _view.showFilterBox(true);
        // The view may not have a wrapper yet; onPrepareInitialCursorForAdapter adds the same
        // filter to the first loaded cursor.
        MetaCursorWrapper cursorWrapper = _view.getMetaCursorWrapper();
        if(cursorWrapper != null)
            cursorWrapper.addFilter(new FriendFilterRecent());

	}
	
	private Intent getForwardIntent() {
		return (Intent)getIntent().getParcelableExtra("extra_data_forward_bundle");
	}
	
	private boolean isForwardSendAction() { 
		return isForwardSendAction(null);
	}
	
	/**
	 * A null argument means the forwarded intent is read from the launching intent; the result is
	 * true only when its action is ACTION_SEND.
	 */
	private boolean isForwardSendAction(Intent intent) {
		
		if(intent == null)
			intent = getForwardIntent();
		
		if(intent != null) {
			return (Intent.ACTION_SEND.equals(intent.getAction()));
		}
		else
			return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Turns a picked phone number into an E.164 user id and opens the message history for it;
		// results other than RESULT_OK leave this screen open.
		if (requestCode == ActivityRequestCodes.PICK_NUMBER) {
			if (resultCode == RESULT_OK) {
				try {
					Uri contactData = data.getData();

					Cursor c = managedQuery(contactData, null, null, null, null);
					// Moves to the first row; if there is none, getString throws and the catch
					// shows the error toast.
					c.moveToNext();

					String number = c.getString(c
							.getColumnIndexOrThrow(Phone.NUMBER));
					number = PhoneNumberConverter.instanceE164().convert(number);
					
					Intent intent = new Intent(this, MessagesHistoryActivity.class);
					intent.putExtra("extra_data_userid", number);
					startActivity(intent);


				} catch (Exception e) {
					Toast.makeText(this, getString(R.string.GeneralError), Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				finally {
					// Runs whether or not the history screen was started, so a successful pick
					// always closes this screen.
					finish();
				}
			}
		}
	}

    /**
     * Returns null until the first load has put an adapter on the view's list.
     */
    private CursorAdapter getListAdapter() {
        CursorAdapter a = null;
        if(_view != null && _view.getContent() != null) {
            ListView list = _view.getContent().getListView();
            if(list != null) {
                a = (CursorAdapter)list.getAdapter();
            }
        }
        return a;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
        Ln.d("fc_db", "SelectContactActivity.onCreateLoader() - %d", id);
        CursorLoader l = null;
        switch(id) {
            case __loaderContacts:
                // Loads every column of the friends URI with no selection or sort order; narrowing
                // down happens in the cursor wrappers.
                l = new CursorLoader(this,
                        ContactContentProvider.CONTENT_URI_FRIENDS,
                        null,
                        null,
                        null,
                        null);

                break;

            // Any other id yields no loader.
            default:
                assert(false);
                l = null;
                break;

        }
        return l;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        Ln.d("fc_db", "SelectContactActivity.onLoadFinished() - %d / %d", cursor.getCount(), cursorLoader.getId());
        switch(cursorLoader.getId()) {
            case __loaderContacts:
                onContactsLoadFinished(cursor);
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        Ln.d("fc_db", "SelectContactActivity.onLoaderReset()");
    }

    /**
     * On the first load the adapter is built from _flags and _isSelectMultiple, given the new chat
     * recent filter if needed, and attached to the view; later loads only swap the cursor.
     */
    private void onContactsLoadFinished(Cursor cursor) {
        MetaCursorWrapper newCursor = new MetaCursorWrapper(getInitialCursor(cursor));
        // Must run before swapCursor, because getCurrentFilters reads the filters from the cursor
        // the adapter still holds.
        newCursor.setFilters(getCurrentFilters());

        CursorAdapter adapter = getListAdapter();
        if(adapter == null) {
            adapter = new JoinedContactCursorAdapter(this, null, _flags);
            if(_isSelectMultiple)
                ((JoinedContactCursorAdapter)adapter).setModus(ContactsListModus.Select);
            // Only on the first load; later loads take their filters from the previous wrapper
            // instead.
            onPrepareInitialCursorForAdapter(newCursor);
            adapter.swapCursor(newCursor);

            _view.setCursorListAdapter(adapter);
        }
        else {
            adapter.swapCursor(newCursor);
        }

    }

    private void onPrepareInitialCursorForAdapter(MetaCursorWrapper newCursor) {
        boolean newChat = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(TypeNewChat);
        if(newChat)
            newCursor.addFilter(new FriendFilterRecent());
    }

    /**
     * No adapter yields an empty map; an adapter whose cursor is a MetaCursorWrapper yields that
     * wrapper's filter map; any other cursor, or none, yields an empty map.
     */
    private Map<Integer, ICursorFilter> getCurrentFilters() {
        CursorAdapter adapter = getListAdapter();
        // f is null exactly when an adapter exists, which sends control into the lookup below.
        Map<Integer, ICursorFilter> f = adapter == null ? new HashMap<Integer, ICursorFilter>() : null;
        if(f == null) {
            Cursor cur = adapter.getCursor();
            if(cur != null && cur instanceof MetaCursorWrapper) {
                MetaCursorWrapper wrapper = (MetaCursorWrapper)cur;
                f = wrapper.getFilters();
            }
            else {
                f = new HashMap<Integer, ICursorFilter>();
            }
        }
        return f;
    }

    /**
     * New relations wins over create group and share friends, which both use
     * FilterAllFriendsNoGroups; every other launch gets FilterRealContacts. Missing extras count
     * as all false through the empty Bundle.
     */
    protected Cursor getInitialCursor(Cursor c) {
        Cursor result = null;
        Bundle extras = getIntent().getExtras();
        if(extras == null)
            extras = new Bundle();
        boolean newRelations = extras.getBoolean(TypeNewRelations);
        boolean multiSelectContacts = extras.getBoolean(TypeCreateGroup);
        boolean shareFriends = extras.getBoolean(TypeShareFriends);


        if(newRelations) {
            result = new FilterUserIds(c);
        }
        else if(multiSelectContacts || shareFriends){
            result = new FilterAllFriendsNoGroups(c);
        }
        else {
            result = new FilterRealContacts(c);
        }
        return result;
    }
    /**
     * Both instances react the same way: any change forces the contacts loader to load again.
     */
    private class DataChangeObserver extends ContentObserver {
        public DataChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Ln.d("fc_db", "SelectContactActivity.onChange() - %b", selfChange);
            super.onChange(selfChange);
            try {
                // getLoader returns null if the loader does not exist, and the exception that
                // follows is caught and printed.
                getSupportLoaderManager().getLoader(__loaderContacts).forceLoad();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }
	
}
