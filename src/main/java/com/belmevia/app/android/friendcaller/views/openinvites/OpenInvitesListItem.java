/*
 * Row view for one open invite, with name and message labels and accept and reject buttons. After
 * inflation it finds its children and wires listeners: a tap on the row or either label opens the
 * invite detail activity with the invite, while accept and reject, when the connection guard lets
 * them proceed, run a blocking task that sends the decision and then refreshes friends and open
 * invites. setData fills the title and, by default, refreshes the decorator.
 */
package com.belmevia.app.android.friendcaller.views.openinvites;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.InviteDetailActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.openinvites.OpenInvitesListItemDecorator;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;

public class OpenInvitesListItem 
	extends RelativeLayout {

	/**
	 * Holder for the two title labels; its fields are filled by initChildren from the inflated
	 * layout.
	 */
	public class ListItemTitle	{
		public ListItemTitle(){}

		public TextView name;
		public TextView message;

		public ListItemTitle(final TextView name, final TextView message ){
			this.name = name;
			this.message = message;
		}

	}
	
	// Init
	private ListItemTitle _title = new ListItemTitle();
	private Button _buttonReject;
	private Button _buttonAccept;
	
	// Data
	private OpenInvite _data;
	/**
	 * Receives this row; refreshDecoration forwards to it and returns its result.
	 */
	private OpenInvitesListItemDecorator _decorator = new OpenInvitesListItemDecorator(this);
	

	
	public OpenInvitesListItem(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Runs only after initChildren has looked up all four children, since it attaches listeners to
	 * each of them.
	 */
	private void initActionListeners(){
		setOnClickListener(new OnThisClickListener());
		_buttonReject.setOnClickListener(new OnRejectClickListener());
		_buttonAccept.setOnClickListener(new OnAcceptClickListener());
		_title.name.setOnClickListener(new OnThisClickListener());
		_title.message.setOnClickListener(new OnThisClickListener());
	}



	public boolean refreshDecoration(){
		return _decorator.refresh();
	}

	public OpenInvite getData(){
		return _data;
	}	

	public void setData(final OpenInvite data) {
		setData(data, true);
	}


	/**
	 * The title is synced on every call; only the decoration refresh is optional.
	 */
	public void setData(final OpenInvite data, final boolean refresh) {
		this._data = data;
		syncTitle();
		if (refresh) {
			refreshDecoration();
		}
	}

	private void syncTitle() {
		// With null data the title keeps its previous text; the assert only fires when assertions
		// are enabled.
		if (_data == null) {
			assert(false);
		} else {
			final String name = _data.getName();
			final String message = _data.getInviteMessage();
			setTitle(name, message);
		}
	}

	public ListItemTitle getTitle(){
		return _title;
	}

	public void setTitle(final String name, final String message){
		_title.name.setText(name);
		_title.message.setText(message);
	}

	private void initChildren(){
		if(_title == null){
			assert(false);
		}else{
			_title.name = (TextView) findViewById(R.id.view_content_openinvites_list_item_label_name);
			_title.message = (TextView) findViewById(R.id.view_content_openinvites_list_item_label_message);
			_buttonReject = (Button) findViewById(R.id.view_content_openinvites_list_item_btn_reject);
			_buttonAccept = (Button) findViewById(R.id.view_content_openinvites_list_item_btn_accept);

			initActionListeners();
		}
	}

	@Override
	protected void onFinishInflate() {
		initChildren();     

		super.onFinishInflate();
	}


	public Button getButtonAccept(){
		return _buttonAccept;
	}

	public Button getButtonReject(){
		return _buttonReject;
	}

	private void onAcceptClicked(){
		// Proceeds only when handleMustBeOnline returns false. The task body always returns true
		// whatever confirmInvite does; the second argument is the message string given to the
		// task, and the positive runnable logs the confirmation event.
		if(!ConnectionGuard.handleMustBeOnline(this.getContext())){
			final LongBlockingTask t = new LongBlockingTask(getContext(), new RunnableWithResult(){
				@Override
				public boolean run() {
					// Reads _data when the task body runs, not when the button was clicked, so the
					// invite sent is whatever this row holds at that moment.
					FriendCallerServiceMediator.instance().confirmInvite(_data);
					FriendCallerServiceMediator.instance().refreshFriends();
					FriendCallerServiceMediator.instance().refreshOpenInvites();
					return true;
				}

			}, getResources().getString(R.string.OpenInviteConfirmedMessage));
			t.setPositiveRunnable(new Runnable(){
				@Override
				public void run() {
					Flurry.onEvent(FlurryEventType.ConfirmInvitation);
				}

			});
			t.run();

		}
	}
	
	private void onRejectClicked(){		
		// Mirrors onAcceptClicked, differing only in calling rejectInvite, the message passed to
		// the task and the analytics event.
		if(!ConnectionGuard.handleMustBeOnline(this.getContext())){
			final LongBlockingTask t = new LongBlockingTask(getContext(), new RunnableWithResult(){
				@Override
				public boolean run() {
					FriendCallerServiceMediator.instance().rejectInvite(_data);
					FriendCallerServiceMediator.instance().refreshFriends();
					FriendCallerServiceMediator.instance().refreshOpenInvites();
					return true;
				}

			}, getResources().getString(R.string.OpenInviteRejectedMessage));
			t.setPositiveRunnable(new Runnable(){
				@Override
				public void run() {
					Flurry.onEvent(FlurryEventType.RejectInvitation);
				}

			});
			t.run();

		}		
	}
	
	/**
	 * Passes the current invite, possibly null before setData, to ActivityExtra.startActivity
	 * along with the target activity class.
	 */
	private void onThisClicked(){
		ActivityExtra.startActivity(this.getContext(), InviteDetailActivity.class, _data);
	}
	
	/**
	 * Each listener class routes its click target to one private handler.
	 */
	private class OnAcceptClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onAcceptClicked();
		}
		
	}
	
	private class OnRejectClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onRejectClicked();
		}
		
	}
	
	private class OnThisClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			onThisClicked();
		}		
	}

	
	
}
