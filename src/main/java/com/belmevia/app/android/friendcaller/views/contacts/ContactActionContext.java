/*
 * Implements a LinearLayout panel of actions for one joined contact: a title, call, message and
 * video buttons, and a list of the contact's phone numbers. After inflation it looks up its child
 * views and attaches click listeners. setData then posts the contact to the handler, which fills
 * in the title, the button states and the number provider. Clicks lead to call, chat, push or
 * detail screens, and most paths first close the context slider through the host BaseActivity. A
 * chosen number is dialed or messaged, or, with FLAG_PICK_NUMBER set, returned as the activity
 * result.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.ContactDetailActivity;
import com.belmevia.app.android.friendcaller.activities.GroupDetailActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.phonenumber.PhoneNumberListAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.phonenumber.PhoneNumberProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.contextmenus.core.SimpleExpendableListView;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogOfflineActionChoiceHandler;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.Flags;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ViewExtra;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.androidlog.Ln;

/**
 * The panel is the selection listener of its own phone number adapter, so numbers picked from the
 * list arrive in onSelection.
 */
public class ContactActionContext extends LinearLayout implements PhoneNumberListAdapter.OnSelectionListener {
//@formatter:off
	/*----------------------------------------------
	 * inner classes 
	 *----------------------------------------------*/
	private class OnTitleClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			onTitleClick();
		}
	
	}
	private class OnCallClickedListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Does nothing until setData has run and the contact has a first part. An available
			// status starts a voice call; any other status, including null, opens the
			// offline-choice dialog for that user id.
			if(_data != null && _data.getFirst() != null){
				final OnlineStatus status = _data.getFirst().status;
				if(status != null && status.isAvailable())
					call(false, false);
				else {
					final String userId = _data.getFirst().userid;
					DialogOfflineActionChoiceHandler.startNewDialog((Activity)getContext(), userId);
				}
			}
		}
	}
	private class OnMsgClickedListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			chat();
		}
	}
	private class OnVideoClickedListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// The group flag is passed through, so a group contact gets a group video call.
			final boolean isGroup = _data.isGroup();
			call(true, isGroup);
		}
	}

	/*----------------------------------------------
	 * members 
	 *----------------------------------------------*/
	private final Handler _handler = new Handler();
	
	private View _headerSection;
	private TextView _title;
	
	private ImageButton _buttonCall;
	private ImageButton _buttonMsg;
	private ImageButton _buttonVideo;
	private JoinedContact _data;
	/**
	 * Bit flags from setFlags, checked for FLAG_PICK_NUMBER to decide whether a chosen number or
	 * id is returned as the result instead of being dialed or messaged.
	 */
	private int _flags;
	private SimpleExpendableListView _phoneNumberListView;
	private PhoneNumberListAdapter _phoneNumberListAdapter;
	/**
	 * The adapter reads from this provider, so feeding it in setData fills the number list.
	 */
	private final PhoneNumberProvider _provider = new PhoneNumberProvider();
	private boolean _isSmsOnly = false;
	/**
	 * When set, chat and onSelection finish the host activity from their finally blocks, even
	 * after an early return.
	 */
	private boolean _closeAfterSelection = false;
	
	/*----------------------------------------------
	 * ctors 
	 *----------------------------------------------*/
	public ContactActionContext(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/*----------------------------------------------
	 * overrides 
	 *----------------------------------------------*/
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only after inflation, so the findViewById lookups must wait until this
		// point.
		initChildren();
	};

	/*----------------------------------------------
	 * methods 
	 *----------------------------------------------*/
	private void initChildren() {
		_headerSection = findViewById(R.id.slider_context_contact_action_header_section);
		_title = (TextView)findViewById(R.id.slider_context_contact_action_header_label_title); 
		_phoneNumberListView = (SimpleExpendableListView)findViewById(R.id.slider_context_contact_action_phoneNumberListView);
		_buttonCall = (ImageButton)findViewById(R.id.slider_context_contact_action_button_call);
		_buttonMsg = (ImageButton)findViewById(R.id.slider_context_contact_action_button_msg);
		_buttonVideo = (ImageButton)findViewById(R.id.slider_context_contact_action_button_video);
		
		// Both init steps use the views found above, so they must run after the lookups.
		initPhoneNumberListView();
		initActionListeners();
	}

	private void initActionListeners() {
		// A click on the panel itself counts as a title click.
		setOnClickListener(new OnTitleClickListener());
		_buttonCall.setOnClickListener(new OnCallClickedListener());
		_buttonVideo.setOnClickListener(new OnVideoClickedListener());
		_buttonMsg.setOnClickListener(new OnMsgClickedListener());
	}

	private void initPhoneNumberListView() {
		if(_phoneNumberListView == null){
			assert(false);
		} else {
			// The adapter gets this panel as its listener and the shared provider as its data
			// source.
			_phoneNumberListAdapter =  new PhoneNumberListAdapter(this, getContext(), _provider);
			_phoneNumberListView.setAdapter(_phoneNumberListAdapter);
		}
	}

	public void setData(final JoinedContact contact){
		// The work is posted rather than run at once, so the call may come from another thread.
		// The contact must be non-null, because getDisplayName is called on it.
		_handler.post(new Runnable(){
			@Override
			public void run() {
				_data = contact;
				_title.setText(contact.getDisplayName());
				_phoneNumberListView.setDivider(getResources().getDrawable(R.drawable.dialog_divider_horizontal_light));
				updateButtonStates();
				_provider.feed(contact);
				forceLayout();
			}
		});
	}
	
	/**
	 * Needs the adapter, so it must be called only after inflation.
	 */
	public void setFlags(int flags){
		_flags = flags;
		_phoneNumberListAdapter.setFlags(_flags);
	}

	private void updateButtonStates() {
		// With no data the buttons keep their previous state.
		if(_data != null){
			final Drawable imgCall = getCallIcon();
			_buttonCall.setImageDrawable(imgCall);
			ViewExtra.setButtonEnabled(_buttonCall, isCallButtonEnabled());
			ViewExtra.setButtonEnabled(_buttonMsg, isMsgButtonEnabled());
			ViewExtra.setButtonEnabled(_buttonVideo, isVideoButtonEnabled());
		}
	}

	private boolean isCallButtonEnabled() {
		// Both conditions must hold: for example, a friend who has not yet confirmed gets a
		// disabled call button.
		return _data.isFriend() && _data.isConfirmedToUser();
	}

	private boolean isVideoButtonEnabled() {
		// Forward counts as not online here, whatever isOnline returns. Video also needs device
		// video support and the call-button rule, so a confirmed friend with Forward status gets
		// no video button.
		final boolean isOnline = _data.getStatus() != null && _data.getStatus().isOnline()
				&& _data.getStatus() != OnlineStatus.Forward;
		return (VideoManager.isVideoAvailable()
				&& isCallButtonEnabled()
				&& isOnline);
	}

	private boolean isMsgButtonEnabled() {
		// Starts false, so null data leaves messaging disabled; otherwise it follows the same
		// friend-and-confirmed rule as calling.
		boolean enabled = false;
		if (_data != null) {
			enabled = _data.isFriend() && _data.isConfirmedToUser();
			if (_data.isContact()
					&& !StringExtra.isNullOrEmpty(_data.getSecond().eMail)
					&& !_data.isLocal())
				;
		}
		return enabled;
	}

	private  String getCallButtonString() {	
		return _data.getStatus() == OnlineStatus.Push ? 
					getResources().getString(R.string.DetailsPanePushBtn) 
					: getResources().getString(R.string.DetailsPaneCallBtn);
	}
	

	private Drawable getCallIcon() {
		// A null contact or status shows the push icon, and so does any status that is not
		// available; only an available status shows the call icon.
		if(_data == null || _data.getStatus() == null)
			return getContext().getResources().getDrawable(R.drawable.std_btn_icon_push_blue_src);
		
		return (_data.getStatus().isAvailable() ? 
						getContext().getResources().getDrawable(R.drawable.std_btn_icon_call_blue_src) :
						getContext().getResources().getDrawable(R.drawable.std_btn_icon_push_blue_src));
	}
	
	private void onTitleClick() {
		// In SMS-only mode the title click starts a message; otherwise it closes the slider and
		// then opens the detail screen.
		if(_isSmsOnly)
			chat();
		else {
			((BaseActivity)getContext()).showContextSlider(false);
			showContactDetail();
		}
	}

	public void showContactDetail() {
		// Test calls and foreign friends have no detail screen, so nothing happens for them.
		if(_data == null || _data.isTestCall() || _data.getUserType() == Contact.TYPE_FOREIGN_FRIEND)
			return;
		
		// A group opens its group detail even when unconfirmed. An unconfirmed friend who is not a
		// group only produces an error log.
		final boolean unconfirmedFriend = (_data.isFriend() && !_data.isConfirmedToUser());
		if (_data.isGroup()) {
			GroupDetailActivity.openGroupDetailActivity(getContext(), _data.getId());
		} else if(!unconfirmedFriend){
			Intent intent = new Intent(getContext(), ContactDetailActivity.class);
			// The ids array holds the user id first and the contact id second.
			intent.putExtra("extra_data_ids",
					new String[] { _data.getUserId(), _data.getContactId() });
			intent.putExtra("extra_data_usertype",
					_data.getUserType());
			getContext().startActivity(intent);
		} else {
			Ln.e("fc_error", "* * * Error: ContactActionContext.showContactDetail: Cannot show detail");
		}

	}

	private void call(String number){
		// Goes ahead only when handleMustBeOnline returns false, meaning the guard did not take
		// over.
		if (!ConnectionGuard.handleMustBeOnline(getContext())) {
			// When FLAG_PICK_NUMBER is set, the number is returned as the activity result,
			// and the call below still starts.
			if(Flags.isSet(_flags, ContactsListItem.FLAG_PICK_NUMBER)){
				onReturnSelectedNumber(number);
			}
			((BaseActivity)getContext()).showContextSlider(false);
			CallPane.instance().call(getContext(), number, true, false, false);
		}
	}

	/*----------------------------------------------
	 * callClicked 
	 *----------------------------------------------*/
	private void call(boolean useVideo, boolean isGroup) {
		// Same guard as above. _data must be set, because it is read without a null check.
		if(!ConnectionGuard.handleMustBeOnline(getContext()))
		{
			((BaseActivity)getContext()).showContextSlider(false);

			// Test calls skip the confirmation and offline checks. A Push status sends a push
			// message instead of calling, and a non-friend places no call. In every case accepted
			// here, the missed-call entry for this user is removed.
			if (_data.isTestCall()
					|| (_data.isConfirmedToUser() && _data.getStatus() != OnlineStatus.Offline)) {
				if (_data.getStatus() == OnlineStatus.Push) {
					push();
				} else if(_data.isFriend()){
					CallPane.instance().call(getContext(), _data.getFirst(),
							useVideo, isGroup);
				}
				MissedCallContentProvider.remove(getContext(), _data.getUserId());
			}
		}

	}

	/*----------------------------------------------
	 * push 
	 *----------------------------------------------*/
	private void push() {
		if(!ConnectionGuard.handleMustBeOnline(getContext())){
			// Uses the stored default push message if there is one, and otherwise the built-in
			// push text.
			String message = PreferenceExtra.getString(getContext(), getResources().getString(R.string.key_defaultPushMessage), getResources().getString(R.string.PushMessageText));
			final boolean success = FriendCallerServiceMediator.instance().sendPushMessage(1, _data.getId(), message);
			// The boolean from sendPushMessage decides between the info box and the error box.
			if (success) {
				MessageBox.showInfo(getContext(), getResources().getString(R.string.PushCallMessage));
			} else {
				MessageBox.showError(getContext(), "Pushing Failed");
			}
		}
	}

	/**
	 * @param value the _isSmsOnly to set
	 */
	public void setSmsOnly(boolean value) {
		_isSmsOnly = value;
		// Before inflation the adapter is null, so only the field is set.
		if(_phoneNumberListAdapter != null)
			_phoneNumberListAdapter.setSmsOnly(value);
	}

	/**
	 * @param value the _closeAfterSelection to set
	 */
	public void setCloseAfterSelection(boolean value) {
		this._closeAfterSelection = value;
	}

	private void chat(){
		try {
			// An early return here still runs the finally block, which may finish the activity and
			// removes the missed-call entry.
			if(ConnectionGuard.handleMustBeOnline(getContext()))
				return;
				
			((BaseActivity)getContext()).showContextSlider(false);
			
			// An unconfirmed contact only closes the slider; no message screen opens.
			if(!_data.isConfirmedToUser()){
				return;
			}
			
			// Passes the contact id, so in pick-number mode the id, not a phone number, becomes
			// the result.
			onNewMessageClicked(_data.getId());
		} finally{
			if(_closeAfterSelection)
				((Activity)getContext()).finish();
			
			MissedCallContentProvider.remove(getContext(), _data.getUserId());
		}
	}

	@Override
	public void onSelection(String number) {
		// The finally block finishes the activity even if dialing or messaging throws.
		try {
			if(_isSmsOnly)
				onNewMessageClicked(number);
			else {
				call(number);
			}
		} finally {
			if(_closeAfterSelection)
				((Activity)getContext()).finish();
		}
	}

	private void onNewMessageClicked(String number) {
		// In pick-number mode the value is returned to the caller; otherwise the message history
		// opens with the value as the user id extra.
		if(Flags.isSet(_flags, ContactsListItem.FLAG_PICK_NUMBER)){
			onReturnSelectedNumber(number);
		} else {
			final Intent startIntent = new Intent(getContext(), MessagesHistoryActivity.class);
			startIntent.putExtra("extra_data_userid", number);
			getContext().startActivity(startIntent);
		}
	}

	private void onReturnSelectedNumber(String number) {
		// For one fixed string value nothing happens. For any other value, RESULT_OK is set with
		// the value under fc_extra_data_user_id, and the host activity is finished.
		if(!"9bc2858f1194dc1c107".equals(number)){
			final Intent intent = new Intent();
			intent.putExtra("fc_extra_data_user_id", number);
			((Activity)getContext()).setResult(Activity.RESULT_OK, intent);
			Ln.d("fc_tmp", "ContactActionContext.onNewMessageClicked() - %s", number);
			((Activity)getContext()).finish();
		}
	}

	//@formatter:on
}
