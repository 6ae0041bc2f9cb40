/*
 * Screen for building a group from the user's friends, shown as a contacts list without the invite
 * button and with all list groups expanded. The right header button, shown as an OK image, creates
 * the group from the current selection under the key "friends" only if handleMustBeOnline returns
 * false. Group creation is delegated to GroupManager with two callbacks. Those callbacks post back
 * through _handler, so the activity is finished, or an error toast is shown, on the handler's
 * thread.
 */
package com.belmevia.app.android.friendcaller.views.addgroup;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.util.GroupManager;
import com.belmevia.app.android.friendcaller.views.contacts.ViewContentContacts;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.FilterableView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.FilterQueryType;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;

public class ViewAddGroup extends FilterableView {
	
	private ViewContentContacts _content;
	/**
	 * Created when the view is constructed, so it posts to the thread that built the view,
	 * normally the UI thread; the callbacks rely on it to touch views.
	 */
	private final Handler _handler = new Handler();
	
	public ViewAddGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		_content = (ViewContentContacts) View.inflate(context, R.layout.view_content_contacts, null);
		// The invite button is hidden here because this list is used only for picking group
		// members.
		_content.showInviteButton(false);
		return _content;
	}

	protected InitialListGroupsState getInitialListGroupState() {
		return InitialListGroupsState.ExpandAll;
	}

	
	@Override
	protected void onPostInitialization() {
	}

	public void setCursorListAdapter(CursorAdapter adapter) {
		// Ignored when the adapter is null or before createContent has set _content.
		if(adapter != null && _content != null) {
			_content.setContactsListAdapter(adapter);
		}
	}

	@Override
	protected void onButtonLeftClick(View v) {
		((Activity)getContext()).finish();
	}

	@Override
	protected void initLeftButtonText(TypedArray styledAttrs) {
	}

	@Override
	protected void initRightButtonText(TypedArray styledAttrs) {
		getHeader().getButtonRight().setImageResource(R.drawable.std_header_btn_image_ok);
	}

	@Override
	protected void onButtonRightClick(View v) {
		// createGroup runs only when handleMustBeOnline returns false.
		if(!handleMustBeOnline())
			createGroup();
	}

	@Override
	public FilterQueryType getFilterQueryType() {
		return FilterQueryType.Contacts;
	}

	private void createGroup() {
		Runnable positiveRunnable = new Runnable() {
			@Override
			public void run() {
				// May run on whatever thread GroupManager calls back on; refreshing friends
				// happens there, and only the UI work below is posted to the handler.
				FriendCallerServiceMediator.instance().refreshFriends();
				_handler.post(new Runnable() {
					@Override
					public void run() {
						((Activity)getContext()).finish();
						// The toast uses this view's context after finish has been requested;
						// finish does not tear the view down at once.
						Toast.makeText(getContext(), R.string.message_group_created, Toast.LENGTH_SHORT).show();
					}
				});
			}
		};
		
		Runnable negativeRunnable = new Runnable() {
			@Override
			public void run() {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();						
					}
				});
			}
		};
		
		// The members are whatever the shared SelectionManager holds under "friends" when the
		// button is pressed.
		GroupManager.createGroup(
				getContext(), 
				SelectionManager.instance().getSelection("friends"), 
				positiveRunnable, 
				negativeRunnable);
	}

}
