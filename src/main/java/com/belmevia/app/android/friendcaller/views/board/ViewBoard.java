/*
 * Shows the message board as a list with a "previous" header button and a filter bar. Each press
 * of that button raises the message limit by 25 and asks the mediator's loader handler to reload;
 * the loader reads the new limit back through getMaxMessages. Filtering combines the base class's
 * text query with a bitmask of ChatContentProvider flags. If either is set, the filter counts as
 * active, which switches the icons and builds a display text. The right button opens the number
 * picker for a result, and a long press opens a new message to the user of the cursor's last row.
 * Reloads happen only once a mediator is set.
 */
package com.belmevia.app.android.friendcaller.views.board;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.NewMessageActivity;
import com.belmevia.app.android.friendcaller.activities.PickNumberActivity;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.activities.loaderhandlers.BoardLoaderHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.events.BaseEventTable;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogMessageFilterChoice;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogMessageFilterChoiceHandler;
import com.belmevia.lib.android.friendcaller.util.extra.Flags;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class ViewBoard extends BaseView {
	
	/**
	 * Supplies the loader handler that the view restarts whenever the message limit or the filter
	 * changes; the view keeps no loader of its own.
	 */
	public interface Mediator{
		public BoardLoaderHandler getLoaderHandler();
	}
	
	/**
	 * Upper limit of messages to load, read through getMaxMessages; it starts at 25, grows by 25
	 * per press of the previous button and is never lowered here.
	 */
	private int _maxMessages = 25;
	/**
	 * Built in code rather than inflated, and placed into the list as a header by
	 * setCursorListAdapter.
	 */
	private Button _buttonPrev = null;
	private Mediator _mediator = null;
	/**
	 * Bitmask of ChatContentProvider filter flags; zero means no type filter, while the text query
	 * is kept separately by the base class.
	 */
	private int	_filterMask = 0;
	
	public ViewBoard(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Creates the previous button first, so it exists before handlePrevButtonState or
		// setCursorListAdapter can touch it.
		initChildren();
		setEditFilterHint(getContext().getString(R.string.message_search_hint));
		this.showFilterDisplay(true);
        // Syncs the filter line at start; with no query and a zero mask it shows the inactive icon
        // and hides the delete button.
        this.updateFilterDisplay();
	}
	
	
	public void setMediator(Mediator mediator){
		_mediator = mediator;
	}
	
	public Mediator getMediator(){
		return _mediator;
	}
	
	private void initChildren(){
		_buttonPrev = new Button(getContext());
		_buttonPrev.setText(R.string.messages_button_previous);
		_buttonPrev.setBackgroundResource(R.drawable.std_btn_blue_background);
		_buttonPrev.setTextColor(getContext().getResources().getColor(R.color.std_button_text_color));
		initActionListeners();
	}
	
	private void initActionListeners(){
		_buttonPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ViewBoard.this.onButtonPrevClicked();
			}
		});
	}
	
	private void onButtonPrevClicked(){
		// The limit goes 25 to 50 to 75 and so on, and the restarted loader picks up the new
		// value.
		_maxMessages += 25;
		restartLoaderHandler();
	}
	
	private void restartLoaderHandler(){
		// Does nothing if there is no mediator or it has no handler, so a changed limit or filter
		// takes effect only at the next restart.
		if(_mediator != null){
			BoardLoaderHandler loaderHandler = _mediator.getLoaderHandler();
			if(loaderHandler != null){
				loaderHandler.restart();
			}
		}
	}
	
	public int getMaxMessages(){
		return _maxMessages;
	}
	
	public CursorAdapter getCursorAdapter(){
		// The cast holds because createContent always builds a ViewContentBoard.
		ViewContentBoard content = (ViewContentBoard)getContent();
		ListAdapter adapter = content.getListView().getAdapter();
		CursorAdapter retval = null;
		// the list wraps the adapter once a header view has been added
		if(adapter instanceof HeaderViewListAdapter){
			retval = (CursorAdapter)((HeaderViewListAdapter)adapter).getWrappedAdapter();
		}
		else if(adapter instanceof CursorAdapter){
			retval = (CursorAdapter) adapter;
		}
		// Null when the list has no adapter yet or has one of another kind.
		return retval;
	}
	
	public void handlePrevButtonState(){
		CursorAdapter adapter = getCursorAdapter();
		
		
		if(adapter == null){
			_buttonPrev.setVisibility(GONE);
		}
		else{
			int tableCount = adapter.getCount();
			Ln.d("fc_db", "ViewBoard.handlePrevButtonState() - %d / %d", _maxMessages, tableCount);
			
			// With a limit of 50 and 30 rows loaded, 50 > 30 hides the button because the query
			// returned fewer rows than asked; with 50 rows it stays visible, since more may exist.
			if(_maxMessages > tableCount)
				_buttonPrev.setVisibility(GONE);
			else
				_buttonPrev.setVisibility(VISIBLE);
		}
	}
	
	public void setCursorListAdapter(CursorAdapter adapter, boolean addHeader){
		if(adapter != null){
			ViewContentBoard content = (ViewContentBoard)getContent();
			// Before API 19, ListView requires header views to be added before setAdapter, hence
			// this order.
			if(addHeader)
				content.getListView().addHeaderView(_buttonPrev);
			content.getListView().setAdapter(adapter);
			// Updates the button against the new adapter's row count at once.
			handlePrevButtonState();
		}
	}

	@Override
	protected BaseContent createContent(Context context) {
		return (ViewContentBoard) ViewContentBoard.inflate(context, R.layout.view_content_board, null);
	}

	@Override
	protected void onButtonLeftClick(View v) {
		showFilterBox(true);
	}

	@Override
	protected void onButtonRightClick(View v) {
		// The result returns to the hosting activity under PICK_FRIEND; the context must be an
		// Activity or the cast throws.
		Intent intent = new Intent(getContext(), PickNumberActivity.class);
		((Activity)getContext()).startActivityForResult(intent, ActivityRequestCodes.PICK_FRIEND);
		
	}

	@Override
	protected void onButtonRightLongClick(View v) {
		// Any exception in this block falls back to the number picker.
		try{
			ViewContentBoard content = (ViewContentBoard)getContent();
			content.getListView();
			CursorAdapter adapter = this.getCursorAdapter();
			if(adapter != null && adapter.getCount() != 0){
				Cursor c = adapter.getCursor();
				// Uses the cursor's last row as the conversation to reply to.
				boolean moveSuccess = c.moveToLast();
				if(!moveSuccess)
					onButtonRightClick(v);
				int colUserid = c.getColumnIndex(BaseEventTable.Column.UserId.getName());
				if(colUserid < 0)
					onButtonRightClick(v);
				
				String userid = c.getString(colUserid);
				// If the row has no user id, nothing is opened.
				if(StringExtra.isNullOrEmpty(userid) == false){
					Intent intent = new Intent(getContext(), NewMessageActivity.class);
					intent.putExtra("fc_extra_data_userid", userid);
					getContext().startActivity(intent);
				}
				
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
			onButtonRightClick(v);
		}
		
	}

	@Override
	protected void onSearchQuery(String str) {
		// A changed query reloads the list and refreshes the filter icon and text.
		restartLoaderHandler();
		this.updateFilterDisplay();
	}

	@Override
	protected void onFilterBoxEnterPressed(String query) {
		// Hiding the box brings the filter display line back, as showFilterBox below switches the
		// two.
		showFilterBox(false);
	}

	@Override
	protected void onFilterDisplayClicked() {
		showFilterDialog();
	}

	@Override
	protected void onFilterButtonLeftClicked() {
		showFilterDialog();
	}
	
	private void showFilterDialog(){
		DialogMessageFilterChoiceHandler.IResultListener resultListener = new DialogMessageFilterChoiceHandler.IResultListener() {
			
			@Override
			public void onResult(DialogInterface dialog, DialogMessageFilterChoice.Result result) { 
			}
		};

		// The dialog handler gets this view and the list view besides the activity and listener.
		DialogMessageFilterChoiceHandler.startNewDialog((Activity)getContext(), resultListener, this, ((ViewContentBoard)getContent()).getListView());
	}
	
	
	@Override
	public void showFilterBox(boolean show){
		super.showFilterBox(show);
		// The filter box and the filter display line are shown in turn, never together.
		this.showFilterDisplay(!show);
	}

	@Override
	protected void onFilterDeleteClicked() {
		super.onFilterDeleteClicked();
		// With the mask at zero, isFilterActive depends only on the query once it is cleared.
		_filterMask = 0;
		clearFilterQuery(true);
	}
	
	public void updateFilterDisplay(){
		// The defaults stand for no active filter.
		int vis = GONE;
		int iconFilter = R.drawable.std_icon_inactive_filter;
		if(isFilterActive()){
			vis = VISIBLE;
			iconFilter = R.drawable.std_icon_active_filter;
		}
		getButtonFilterDelete().setVisibility(vis);
		getImageFilterDisplayFilter().setImageResource(iconFilter);
		getFilterButtonLeft().setBackgroundResource(iconFilter);
		updateFilterText();
	}
	
	private void updateFilterText(){
		// The display text is the prefix resource followed by getFilterToString.
		String str = getContext().getString(R.string.filter_tostring_prefix);
		str += getFilterToString();
		setFilterDisplayText(str);
	}
	
	
	private boolean isFilterActive(){
		boolean flt = !StringExtra.isNullOrEmpty(getFilterQuery());
		// The filter is active if the query is non-empty or any mask bit is set.
		flt |= _filterMask != 0;
		return flt;
	}
	
	/**
	 * Lists type labels in a fixed order, then the quoted query; for example, images and calls
	 * plus query hi give " <images label>, <calls label>, "hi"". With nothing set, the result is a
	 * single space.
	 */
	private String getFilterToString(){
		StringBuilder sb = new StringBuilder();
		
		if(Flags.isSet(_filterMask, ChatContentProvider.FLAG_FILTER_IMAGES))
			addToFilterText(sb, getContext().getString(R.string.message_filter_choice_images_title));
		if(Flags.isSet(_filterMask, ChatContentProvider.FLAG_FILTER_VIDEOS))
			addToFilterText(sb, getContext().getString(R.string.message_filter_choice_videos_title));
		if(Flags.isSet(_filterMask, ChatContentProvider.FLAG_FILTER_LOCATIONS))
			addToFilterText(sb, getContext().getString(R.string.message_filter_choice_locations_title));
		if(Flags.isSet(_filterMask, ChatContentProvider.FLAG_FILTER_AUDIO))
			addToFilterText(sb, getContext().getString(R.string.message_filter_choice_audio_title));
		if(Flags.isSet(_filterMask, ChatContentProvider.FLAG_FILTER_CALLS))
			addToFilterText(sb, getContext().getString(R.string.message_filter_choice_calls_title));
		if(Flags.isSet(_filterMask, ChatContentProvider.FLAG_FILTER_MISSED))
			addToFilterText(sb, getContext().getString(R.string.message_filter_choice_missed_title));
		
		String str = getFilterQuery();
		if(!StringExtra.isNullOrEmpty(str)){
			addToFilterText(sb, "\"" + str + "\"");
		}
		
		return " " + sb.toString();

	}
	
	private static void addToFilterText(StringBuilder filterText, String toAdd){
		// Skips a null builder or empty text, so no stray separators appear.
		if(filterText == null || StringExtra.isNullOrEmpty(toAdd))
			return;
		
		// Puts ", " only between items, never before the first.
		if(filterText.length() > 0)
			filterText.append(", ");
		
		filterText.append(toAdd);
		
	}
	
	public int getFilterMask(){
		return _filterMask;
	}
	
	public void setFilterMask(int mask, boolean updateList){
		_filterMask = mask;
		// Reloads and refreshes the display only when updateList is true and a mediator is set;
		// otherwise the mask is just stored and the filter line keeps its old state until
		// updateFilterDisplay runs.
		if(updateList && _mediator != null){
			_mediator.getLoaderHandler().restart();
			this.updateFilterDisplay();
		}
	}
}
