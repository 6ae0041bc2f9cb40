/*
 * A contacts screen built on FilterableView. Header buttons are delegated to a swappable
 * BaseHeaderHandler, and the contact list is filtered through a MetaCursorWrapper held by the list
 * adapter. The handler decides the content's modus and the header's button visibility, images and
 * title, and replacing it reapplies both. Text queries, the filter choice dialog and the
 * delete-filter button each change the wrapper's filters, then notify the adapter and refresh the
 * filter display. Filtering does nothing when the adapter's cursor is not a MetaCursorWrapper.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterText;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterType;
import com.belmevia.app.android.friendcaller.views.contacts.headerhandlers.HeaderHandlerNormal;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.FilterableView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogFriendFilterChoice;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogFriendFilterChoiceHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class ViewContacts extends FilterableView {
	/**
	 * Starts as the normal handler. If it is null, header clicks and updateHeader do nothing.
	 */
	private BaseHeaderHandler _headerHandler = new HeaderHandlerNormal();
	private final Handler _handler = new Handler();
	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private int _flags = 0;

	public ViewContacts(Context context, AttributeSet attrs) {
		super(context, attrs);
		showFilterButtonLeft(true);
		showFilterDisplay(true);
		updateFilterDisplay();
		updateHeader();
	}

	/**
	 * A null handler is stored, but the content modus and header keep their previous state.
	 */
	public void setHeaderHandler(BaseHeaderHandler headerHandler) {
		_headerHandler = headerHandler;

		if (headerHandler != null) {
			getContent().setModus(headerHandler.getModus());

			updateHeader();
		}
	}

	protected void updateHeader() {
		if (_headerHandler != null) {
			ImageButton btnLeft = getHeader().getButtonLeft();
			ImageButton btnRight = getHeader().getButtonRight();
			btnLeft.setVisibility(_headerHandler.getLeftButtonVisibility());
			btnRight.setVisibility(_headerHandler.getRightButtonVisibility());
			btnLeft.setImageResource(_headerHandler.getLeftButtonimage());
			btnRight.setImageResource(_headerHandler.getRightButtonImage());
			getHeader().getTitle().setText(_headerHandler.getTitle());
		}
	}

	@Override
	protected BaseContent createContent(Context context) {
		ViewContentContacts content = (ViewContentContacts) inflate(context, R.layout.view_content_contacts, null);
		Ln.e("fc_tmp", "* * * ViewContacts.createContent() - %s", content);
		content.showInviteButton(true);
		return content;
	}

	@Override
	public ViewContentContacts getContent() {
		return (ViewContentContacts) super.getContent();
	}

	/**
	 * A null adapter is ignored, so the current adapter stays in place.
	 */
	public synchronized void setCursorListAdapter(CursorAdapter adapter) {
		if (adapter == null) {
			return;
		}
		Ln.e("fc_tmp", "* * * ViewContacts.setCursorListAdapter() - %s / %s", getContent(), adapter);
		getContent().setContactsListAdapter(adapter);
		updateFilterDisplay();
	}

	protected InitialListGroupsState getInitialListGroupState() {
		return InitialListGroupsState.ExpandAll;
	}
	

	public String getEditing() {
		return getContent() == null ? null : getContent().getEditing();
	}

	public void setEditing(String value) {
		getContent().setEditing(value);
	}
	
	public boolean isModeratorOfEditedGroup() {
		return getContent().isModeratorOfEditedGroup();
	}
	
	public ContactsListModus getModus() {
		return getContent().getModus();
	}
	/**
	 * Entering a selection modus clears both the "friends" and "contacts" selections so earlier
	 * picks do not carry over.
	 */
	public void setModus(ContactsListModus modus) {
		if(modus.isSelection()) {
			SelectionManager.instance().clear("friends");
			SelectionManager.instance().clear("contacts");
		}
		getContent().setModus(modus);
		updateHeader();
	}

	public void updateAdapter(){
		getContent().updateAdapter();
	}
	@Override
	protected void onButtonLeftClick(View v) {
		if (_headerHandler != null) {
			_headerHandler.onLeftButtonClicked(this);
		}
	}

	@Override
	protected void onButtonRightClick(View v) {
		if (_headerHandler != null) {
			_headerHandler.onRightButtonClicked(this);
		}
	}

	@Override
	protected void onFilterDeleteClicked() {
		// With no wrapper, the filter query and display are left unchanged. Otherwise the query
		// text is cleared, every wrapper filter is removed, and the list and icons are refreshed.
		MetaCursorWrapper mcw = getMetaCursorWrapper();

		if (mcw != null) {
			clearFilterQuery(false);
			mcw.clear();
			notifyDatasetChanged();
			updateFilterDisplay();
		}
	}

	public void setFlags(int flags) {
		_flags = flags;
	}

	public int getFlags() {
		return _flags;
	}

	/**
	 * Any exception, such as an adapter that is not a CursorAdapter, is caught and reported as
	 * false.
	 */
	public boolean isAdapterFilterable() {
		boolean result = false;
		try {
			CursorAdapter adapter = (CursorAdapter) getContent().getListView().getAdapter();
			result = (adapter == null || adapter.getCursor() == null)
					? false
					: adapter.getCursor() instanceof MetaCursorWrapper;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public FilterQueryType getFilterQueryType() {
		return FilterQueryType.Contacts;
	}

	/**
	 * A null or empty query removes the whole textual filter group, and any other query adds a
	 * text filter. For example, typing "ann" adds FriendFilterText("ann"), and clearing the box to
	 * "" removes it again.
	 */
	@Override
	protected void onSearchQuery(String query) {
		if (!isAdapterFilterable()) {
			return;
		}

		try {
			CursorAdapter adapter = (CursorAdapter) getContent().getListView().getAdapter();

			if (adapter != null) {
				MetaCursorWrapper c = (MetaCursorWrapper) adapter.getCursor();
				if (StringExtra.isNullOrEmpty(query)) {
					c.remove(FriendFilterType.Textual.getFilterGroup());
				} else {
					c.addFilter(createTextFilter(query));
				}
				adapter.notifyDataSetChanged();
				updateFilterDisplay();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Overridable hook, so a subclass can supply a different text filter for the same query.
	 */
	protected FriendFilterText createTextFilter(String query) {
		return new FriendFilterText(query);
	}

	
	private void notifyDatasetChanged() {
		try {
			CursorAdapter adapter = (CursorAdapter) getContent().getListView().getAdapter();

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	@Override
	protected void onFilterBoxEnterPressed(String query) {
		showFilterBox(false);
	}

	@Override
	protected void onFilterButtonLeftClicked() {
		showFilterDialog();
	}

	/**
	 * Returns null when there is no adapter, when the cursor is not a wrapper, or when the lookup
	 * throws, so callers must check for null.
	 */
	public MetaCursorWrapper getMetaCursorWrapper() {
		MetaCursorWrapper result = null;
		try {
			CursorAdapter adapter = (CursorAdapter) getContent().getListView().getAdapter();

			if (adapter == null) {
				result = null;
			} else {
				Cursor c = adapter.getCursor();
				result = c instanceof MetaCursorWrapper ? (MetaCursorWrapper) c : null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}

		return result;
	}

	private void showFilterDialog() {
		DialogFriendFilterChoiceHandler.IResultListener listener = new DialogFriendFilterChoiceHandler.IResultListener() {

			@Override
			public void onResult(DialogInterface dlg, DialogFriendFilterChoice.Result result) {
				// Choosing All clears every filter. Any other result only refreshes the display,
				// because this listener does not change the wrapper itself.
				if (result == DialogFriendFilterChoice.Result.All) {
					onFilterDeleteClicked();
				} else {
					updateFilterDisplay();
				}
				showFilterBox(false);
				notifyDatasetChanged();
			}
		};

		DialogFriendFilterChoiceHandler.startNewDialog(
				(Activity) getContext(),
				listener,
				getMetaCursorWrapper(),
				getContent().getListView());

	}

	@Override
	protected void onFilterDisplayClicked() {
		Ln.d("fc_tmp", "ViewContacts.onFilterDisplayClicked()");
		showFilterDialog();
	}

	@Override
	protected void onFilterBoxClosed() {
		updateFilterDisplay();
	}

	/**
	 * Does nothing until a wrapper exists. With no filters the delete button is GONE and both the
	 * display image and the left button show the inactive icon; with at least one filter the
	 * button is visible and the active icon is used.
	 */
	public void updateFilterDisplay() {
		MetaCursorWrapper c = getMetaCursorWrapper();
		if (c != null) {
			int delBtnVis = 0;
			int imgResId = 0;
			if (c.isEmpty()) {
				delBtnVis = View.GONE;
				imgResId = R.drawable.std_icon_inactive_filter;
			} else {
				delBtnVis = View.VISIBLE;
				imgResId = R.drawable.std_icon_active_filter;
			}
			getButtonFilterDelete().setVisibility(delBtnVis);
			getImageFilterDisplayFilter().setImageResource(imgResId);
			getFilterButtonLeft().setBackgroundResource(imgResId);

			updateFilterText();

		}
	}

	private void updateFilterText() {
		MetaCursorWrapper c = getMetaCursorWrapper();
		if (c != null) {
			String prefix = getContext().getString(R.string.filter_tostring_prefix);
			// The label is the prefix string, a space, then the wrapper's own description of its
			// filters.
			String s = prefix + " " + c.toString(getContext());
			setFilterDisplayText(s);
		}
	}

	@Override
	public void showFilterBox(boolean show) {
		super.showFilterBox(show);
		showFilterDisplay(!show);
	}
}
