/*
 * Hosts the group detail content inside a view with a header, and drives edit mode from the header
 * buttons. The right button shows an edit image and enters editing, or shows an OK image and
 * submits the changes; the left button is visible only while editing and leaves edit mode. This
 * view's own _isEditing flag is pushed into the content through setEditing, so the two stay in
 * step.
 */
package com.belmevia.app.android.friendcaller.views.groupdetail;

import android.content.Context;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.FilterableView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

public class ViewGroupDetail extends FilterableView {

	private ViewContentGroupDetail _content;
	private boolean _isEditing  = false;
	private final Handler _handler = new Handler();
	
	public ViewGroupDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected BaseContent createContent(Context context) {
		// createListAdapter returns null here, so the content only logs the setListAdapter call;
		// the member list's real adapter arrives later through setCursorListAdapter.
		_content = (ViewContentGroupDetail)View.inflate(context, R.layout.view_content_group_detail, null);
		CustomExpandableListAdapter<Contact> adapter = createListAdapter(); 
		_content.setListAdapter(adapter, getInitialListGroupState());		
		return _content;
	}
	
	public void setCursorListAdapter(CursorAdapter adapter) {
		if (adapter != null)
			_content.setCursorListAdapter(adapter);
		
	}
	
	
	protected InitialListGroupsState getInitialListGroupState() {
		return InitialListGroupsState.ExpandAll;
	}	
	
	
	protected CustomExpandableListAdapter<Contact> createListAdapter() {
		assert(_content != null);
		return null;
	}

	/**
	 * Non-moderators lose the right button and so have no way into edit mode.
	 */
	public void setIsModerator(final boolean isModerator) {
		Ln.d("fc_tmp", "ViewGroupDetail.setIsModerator() - %b", isModerator);
		
		int visible = isModerator ? View.VISIBLE : View.GONE;
		getHeader().getButtonRight().setVisibility(visible);
	}

	@Override
	protected void onPostInitialization() {		
		
	}

	@Override
	protected void onButtonLeftClick(View v) {
		toggleEditing();		
	}

	@Override
	protected void onButtonRightClick(View v) {
		// Both saving and entering edit mode stop when handleMustBeOnline returns true.
		if (!handleMustBeOnline()) {
			if (_isEditing)
				updateGroup();
			else 
				toggleEditing();
		}
	}

	@Override
	public FilterQueryType getFilterQueryType() {
		return FilterQueryType.Contacts;
	}
	
	/**
	 * Runs the content's updateGroup inside a LongBlockingTask that shows a success or error
	 * message. On the positive outcome it posts leaving edit mode and a friends refresh from the
	 * mediator.
	 */
	public void updateGroup() {		
		final LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {
			
			@Override
			public int getResultCode() { return 0; }
			
			@Override
			public boolean run() {
				return _content.updateGroup();
			}
		}, R.string.message_group_updated, R.string.GeneralError);

		task.setPositiveRunnable(new Runnable() {			
			@Override
			public void run() {
				_handler.post(new Runnable() {					
					@Override
					public void run() {
						toggleEditing();
						FriendCallerServiceMediator fc = FriendCallerServiceMediator.instance();
						fc.refreshFriends();						
					}
				});								
			}
		});
		task.run();
	}
	
	public boolean isEditing() {
		return _isEditing;
	}
	
	public void toggleEditing() {
		
		_isEditing = !_isEditing;		
		updateEditingModus();		
	}
	
	
	/**
	 * The header buttons are updated before the content, so both reflect the new flag.
	 */
	private void updateEditingModus() {
		updateButtonStates();
		
		_content.setEditing(_isEditing);
	}
	
	 
	private void updateButtonStates() {
		int rightButtonImage = _isEditing ? R.drawable.std_header_btn_image_ok : R.drawable.std_header_btn_image_edit;
		int leftButtonVisibility = _isEditing ? View.VISIBLE : View.GONE;
		getHeader().getButtonRight().setImageResource(rightButtonImage);
		getHeader().getButtonLeft().setVisibility(leftButtonVisibility);
	}

	
}
