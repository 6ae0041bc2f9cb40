/*
 * Shows one call in a pane: the callee's name and picture, the status, the duration and the
 * credits, with toggles for speaker and mic and buttons for the DTMF keypad, group info and
 * hang-up. After inflation it finds its children and wires their listeners. It then registers with
 * the group call provider and the call data provider, and onDestroy removes both. Call data
 * updates are posted to a Handler and applied by update(), which handles each part the data marks
 * valid in turn: interlocutor name, then status, then duration. A terminating status closes the
 * hosting activity and clears the shared call data two seconds later. The last shown name lives in
 * a static field, so a newly inflated pane with an empty label can show it again.
 */
package com.belmevia.app.android.friendcaller.views.callpane;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.telnevex.sip.audio.Capture;
import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.android.lib.contactapi.common.Contact;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.globalcallpane.CallpaneData;
import com.belmevia.app.android.friendcaller.globalcallpane.CallpaneData.ValidContent;
import com.belmevia.app.android.friendcaller.views.dtmf.ViewDtmf;
import com.belmevia.app.android.friendcaller.views.sliders.ContextSlider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.GroupCall;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.util.extra.AudioExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ToastExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetTextRunnable;
import com.belmevia.lib.android.friendcaller.util.runnables.SetVisibilityRunnable;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Dimension;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Timespan;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.android.friendcaller.util.storage.PhoneNumberCache;
import com.belmevia.lib.android.jni.AudioJNI;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;
import java.util.Set;

//**********************************************************************************//

public class CallpaneView extends RelativeLayout implements BitmapManager.IBitmapListener {
	// **********************************************************************************//
	// - Private Types
	// **********************************************************************************//
	private class OnSpeakerClickedListener implements
			CompoundButton.OnCheckedChangeListener {

		/**
		 * Android also calls this when setChecked changes the state in code, so
		 * updateSpeakerButtonState can switch the audio route and show this toast too.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			AudioExtra.setSpeakerPhoneOn(getContext(), isChecked);

			int messageId = isChecked ? R.string.call_speaker_on
					: R.string.call_speaker_off;
			Toast toast = Toast.makeText(getContext(), messageId,
					Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();

		}
	}

	// --------------------------------------------------------------------------------//
	private class OnMicClickedListener implements
			CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// A checked mic toggle means muted; the call is a static one on Capture, so it is not
			// tied to this view instance.
			Capture.setGlobalSilence(isChecked);
		}
	}

	// --------------------------------------------------------------------------------//
	private class OnGroupInfoClickedListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			onGroupInfoClicked();
		}
	}

	// --------------------------------------------------------------------------------//
	private class OnDtmfClickedListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			onDtmfClicked();
		}
	}

	// --------------------------------------------------------------------------------//
	private class OnClickHangupListener implements
			android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			hangup();
		}
	}

	// --------------------------------------------------------------------------------//
	private class CallpaneDataChangedListener implements
			IDataChangedListener<CallpaneData> {
		public CallpaneDataChangedListener() {
		}

		/**
		 * This may be called off the UI thread, so the view work is posted to _handler. A null
		 * data object is ignored.
		 */
		@Override
		public synchronized void onDataChanged(final CallpaneData data) {
			if (null != data) {

				_handler.post(new Runnable() {
					@Override
					public void run() {
						// When an incoming caller is known and the label does not show it yet, its id
						// replaces the interlocutor in the shared data object before the update is applied,
						// so the pane keeps naming the caller.
						if (null != _incomingCaller && null != _labelCallee
								&& false == StringExtra.isEqual(_labelCallee.getText().toString(), _incomingCaller)) {

							data.setInterlocutor(_incomingCaller);
						}
						update(data);

					}
				});

			}
		}
	}

	// --------------------------------------------------------------------------------//
	private class OnGroupCallInfoChangedListener implements
			IItemsChangedListener<String, GroupCall> {
		/**
		 * Only reacts when the current interlocutor id is non-empty and does not start with '+'. A
		 * missing map entry is logged but still passed on, which sets _groupCall to null. In that
		 * case onGroupCallChanged returns early, so the group info button keeps its visibility,
		 * but a click on it then does nothing.
		 */
		@Override
		public void onItemsChanged(IItemsProvider<String, GroupCall> provider,
				Map<String, GroupCall> items) {
			if (items != null) {
				String userId = Providers.getCallbarProvider()
						.getInterlocutorId();
				if (false == StringExtra.isNullOrEmpty(userId) && userId.charAt(0) != '+') {
					GroupCall groupCall = items.get(userId);
					if (null == groupCall) {
						Ln.e("fc_tmp",
								"No group call found for id: %s", userId);
					}
					onGroupCallChanged(groupCall);
				}
			}
		}
	}

	// **********************************************************************************//
	// - Private Static Properties
	// **********************************************************************************//
	private static String __lastInterlocutor = null;

	// **********************************************************************************//
	// - Public Methods
	// **********************************************************************************//
	public CallpaneView(Context context) {
		super(context);
		Ln.d("fc_tmp", "CallpaneView::<init2>");
    }
	
	// --------------------------------------------------------------------------------//

	public CallpaneView(Context context, AttributeSet attrs) {
		// Used when the view is inflated from XML; onFinishInflate follows once the children
		// exist.
		super(context, attrs);
		Ln.d("fc_tmp", "CallpaneView::<init>");
	}

	/**
	 * The owner must call this to remove the call data and group call listeners added in onFinishInflate.
	 */
	public void onDestroy() {
		// Removes the same final listener instances that were added, so removal matches
		// registration.
		FriendCallerServiceMediator.instance().getEventListener()
				.getCallProvider().removeDataChangedListener(_dataChangeListener);
		Providers.getGroupCallProvider().removeItemsChangedListener(
				_groupCallListener);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children must be looked up before registering, because posted updates write to the
		// labels.
		initChildren();
		// If registration throws, the error is only printed and the pane gets no call data
		// updates.
		try {
			FriendCallerServiceMediator.instance().getEventListener()
					.getCallProvider()
					.addDataChangedListener(_dataChangeListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initChildren() {
		_pictureView = (ImageView) findViewById(R.id.view_callbar_picture_callee);
		_buttonDtmf = (Button) findViewById(R.id.view_callbar_button_dtmf);
		_cbSpeaker = (ToggleButton) findViewById(R.id.view_callbar_cb_speaker);
		_cbMic = (ToggleButton) findViewById(R.id.view_callbar_cb_mic);
		_buttonGroupInfo = (Button) findViewById(R.id.view_callbar_button_groupinfo);
		_labelCallee = (TextView) findViewById(R.id.view_callbar_label_callee);
		_labelStatus = (TextView) findViewById(R.id.view_callbar_info_label_status);
		_labelDuration = (TextView) findViewById(R.id.view_callbar_info_label_duration);
		_labelCredits = (TextView) findViewById(R.id.view_callbar_info_label_credits);
		_buttonHangup = (Button) findViewById(R.id.view_callbar_btn_hang_up);
		
		// These steps share one try block, so an exception in initActionListeners also skips
		// initCredits and initDebugViews.
		try {
			initActionListeners();
			initCredits();
			initDebugViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------------//

	private void initActionListeners() {
		_cbSpeaker.setOnCheckedChangeListener(new OnSpeakerClickedListener());
		_cbMic.setOnCheckedChangeListener(new OnMicClickedListener());
		_buttonDtmf.setOnClickListener(new OnDtmfClickedListener());
		_buttonGroupInfo.setOnClickListener(new OnGroupInfoClickedListener());
		_buttonHangup.setOnClickListener(new OnClickHangupListener());

		// The group call listener is registered only after all button listeners are set; a missing
		// button view throws first and leaves it unregistered.
		Providers.getGroupCallProvider().addItemsChangedListener(
				_groupCallListener);
	}

	// --------------------------------------------------------------------------------//
	public void updateButtonStates() {
		updateSpeakerButtonState();
		updateDtmfButtonState();
		updateGroupInfoButtonState();
	}

	// --------------------------------------------------------------------------------//
	private void updateSpeakerButtonState() {
		// The preference defaults to true, so the speaker button shows when the key is absent,
		// provided the native audio library is loaded and the compile-time flag allows it.
		boolean settingNewAudio = PreferenceExtra.getBoolean(getContext(),
				FriendCallerApp.getAppContext().getString(R.string.key_newAudio), true);
		
		int speakerVisibility = (AudioJNI.isLoaded() && settingNewAudio && CompileTimeCondition.ENABLE_NATIVE_AUDIO)? View.VISIBLE: View.GONE;
		boolean isOn = AudioExtra.isSpeakerPhoneOn(getContext());
		_cbSpeaker.setVisibility(speakerVisibility);
		// If this differs from the toggle's current state, OnSpeakerClickedListener fires as well.
		_cbSpeaker.setChecked(isOn);
	}

	// --------------------------------------------------------------------------------//
	private void updateDtmfButtonState() {
		// DTMF is only offered for phone numbers
		String userId = Providers.getCallbarProvider().getInterlocutorId();
		// A null id leaves the button as it is; an empty id hides it. Example: "+4930123" gives
		// VISIBLE and "alice" gives GONE.
		if(null != userId){
			int visibility = userId.startsWith("+") ? View.VISIBLE: View.GONE;
			_buttonDtmf.setVisibility(visibility);
		}
	}

	// --------------------------------------------------------------------------------//
	private void updateGroupInfoButtonState() {

		// The contact query runs on the caller's thread, while the visibility change is posted to
		// _handler.
		String userId = Providers.getCallbarProvider().getInterlocutorId();

		Ln.d("fc_tmp",	"updateGroupInfoButtonState() - %s: ", userId);

		int visibility = View.GONE;

		if (false == StringExtra.isNullOrEmpty(userId)) {
			if (userId.startsWith("+") == false) {
				GroupCall groupCall = Providers.getGroupCallProvider().getItem(
						userId);
				Ln.d("fc_tmp",
						"updateGroupInfoButtonState() - GroupCall  %s: ",
						groupCall);
				
				ContactData contact = ContactContentProvider.getContactDataById(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, userId);
				
				// The button becomes visible only when all of these hold: a friend contact with
				// userType 2, a known group call, and at least one member.
				if(null != contact && contact.userType == 2 && null != groupCall && groupCall.getMembers().size() > 0)
					visibility = View.VISIBLE;
			} 
		}

		_handler.post(new SetVisibilityRunnable(_buttonGroupInfo, visibility));
	}

	// --------------------------------------------------------------------------------//
	private void initCredits() {
		// Each link is checked for null, so a missing mediator, event listener or provider leaves
		// the credits label as laid out. Unlike setCredits, this writes the label directly on the
		// calling thread.
		try {
			if (FriendCallerServiceMediator.instance() != null
					&& FriendCallerServiceMediator.instance().getEventListener() != null
					&& FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider() != null) {
				Credits credits = FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().getData();
				if (credits != null) {
					_labelCredits.setText(credits.getMoneyAmount().toCompactString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initDebugViews(){
	}
	
	//--------------------------------------------------------------------------------//
	public void showCredits(boolean showCredits) {
		// The null check makes this a no-op before inflation.
		if (null != _labelCredits) {
			_labelCredits.setVisibility(showCredits ? View.VISIBLE : View.GONE);
		}
	}

	// --------------------------------------------------------------------------------//
	public void setCredits(final Credits credits) {
		// Null credits are ignored. The amount is read when the runnable runs, not at call time.
		if (null != credits) {
			if (null != _labelCredits) {
				_handler.post(new Runnable() {
					@Override
					public void run() {
						String creditString = credits.getMoneyAmount().toCompactString();
						_labelCredits.setText(creditString);
					}
				});
			}
		}

	}
	
	// --------------------------------------------------------------------------------//
	private String resolveInterlocutorNumber(String interlocutor) {

		// Only ids starting with '+' are looked up in the device contacts. Example: "+4930123"
		// with a matching contact becomes that contact's display name. An unknown number or a
		// non-phone id is returned unchanged, and null stays null.
		if (false == StringExtra.isNullOrEmpty(interlocutor) && interlocutor.charAt(0) == '+') {

			Contact contact = ContactAPI.instance().getContactOfPhonenumber(getContext(), interlocutor);
			if (contact != null) {
				interlocutor = contact.getDisplayName();
			}
		}

		return interlocutor;
	}

	// --------------------------------------------------------------------------------//
	public void update(CallpaneData data) {
		if (null != data) {
			// --- Just consider it can be unset ---
			boolean isLabelCalleeUnset = _labelCallee != null && StringExtra.isNullOrEmpty(_labelCallee.getText().toString());

			// The static name may come from an earlier pane instance. The interlocutor step below
			// can still replace it in the same call.
			if (isLabelCalleeUnset) {
				setCalleeName(__lastInterlocutor);
			}
			
			if (data.isValid(ValidContent.Interlocutor) && _labelCallee != null) {
				String interlocutor = data.getInterlocutor();
				interlocutor = resolveInterlocutorNumber(interlocutor); // Resolving phone number if possible.
				if (null != interlocutor) {
					// Only when the resolved name differs from the label are the label, the static
					// name and both dependent button states refreshed.
					if (false == interlocutor.equals(_labelCallee.getText())) {
						setCalleeName(interlocutor);
						// This stores the resolved name, not the raw id.
						__lastInterlocutor = interlocutor;
						// Both button states read the interlocutor id from the callbar provider,
						// not from data.
						updateDtmfButtonState();
						updateGroupInfoButtonState();
					}
				}
			}

			if (data.isValid(ValidContent.Status) && _labelStatus != null) {
				// The speaker toggle is re-synced on every status update, before the status itself
				// is applied.
				updateSpeakerButtonState();
				handleStatusEvent(data);
				
				// Show video group call full indicator
				if(data.isGroupVideoFull()){
					Toast toast = Toast.makeText(getContext(), R.string.group_video_full_message, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					ToastExtra.showFor(toast, 5000);
				}
				
			}
			if (data.isValid(ValidContent.Duration) && _labelDuration != null) {
				Timespan duration = new Timespan(data.getDuration());
				String durationString = duration.toString(false);
				// The label is only written when the formatted text changes.
				if (durationString.equals(_labelDuration.getText()) == false) {
					_labelDuration.setText(durationString);
				}
				// A positive duration forces the Connected state if it is not already set.
				// Example: last status Ringing and duration 1 turn the label green "Connected" and
				// stop the ringing.
				if (_lastStatus != CallStatus.Connected && data.getDuration() > 0) {
					handleStatus(CallStatus.Connected);
				}
			}
		}
	}

	/**
	 * Null or empty becomes "", phone numbers go through PhoneNumberCache, and any other name is
	 * shown as given. _labelCallee must not be null here.
	 */
	private void setCalleeName(String calleeName){
		if(StringExtra.isNullOrEmpty(calleeName))
			calleeName = "";
		else if(StringExtra.isPhonenumber(calleeName))
			calleeName =  PhoneNumberCache.instance().resolveNumber(calleeName);
		
		_labelCallee.setText(calleeName);
	
	}
	
	// --------------------------------------------------------------------------------//
	private void handleStatusEvent(CallpaneData data) {
		// update() has already checked this condition; the else branch only matters when
		// assertions are enabled.
		if (data.isValid(ValidContent.Status) && _labelStatus != null) {
			CallStatus status = data.getStatus();
			handleStatus(status);
		} else {
			assert (false);
		}
	}

	// --------------------------------------------------------------------------------//
	private void handleStatus(CallStatus status) {
		// This is recorded before the null check, so a null status also becomes _lastStatus.
		_lastStatus = status;
		if (status != null) {
			String statusString = status.toString();
			// Text and colour only change when the text changes: red for termination, green for
			// Connected, gray otherwise.
			if (statusString != null && statusString.equals(_labelStatus.getText()) == false) {
				_labelStatus.setText(status.toString());
				if (status.isTerminationStatus()) {
					_labelStatus.setTextColor(getContext().getResources().getColor(R.color.red));
				} else if (status == CallStatus.Connected) {
					_labelStatus.setTextColor(getContext().getResources().getColor(R.color.green));
				} else {
					_labelStatus.setTextColor(getContext().getResources().getColor(R.color.gray));
				}
			}
			// Each terminating status event schedules its own delayed close, even when the label
			// text is unchanged.
			if (status.isTerminationStatus()) {
				// Close the call pane shortly after the call has ended
				_handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Ln.d("fc_tmp", "CallpaneView - finished: %s", getContext());
						((Activity) getContext()).finish();
						CallpaneData data = FriendCallerServiceMediator.instance().getEventListener().getCallProvider().getData();
						data.clear();
						// Ringing is stopped again here because a Ringing status arriving during
						// the delay would have restarted it.
						CallPane.instance().stopRinging();
					}
				}, 2000);
			}
			// Ringing starts the ring; every other non-null status stops it.
			if (status == CallStatus.Ringing) {
				CallPane.instance().startRinging();
			} else {
				CallPane.instance().stopRinging();
			}
		}
	}

	// --------------------------------------------------------------------------------//
	public void setStatus(CallStatus status) {
		// Sets only the text: no colour, no _lastStatus and no ringing change. A null status
		// throws.
		_labelStatus.setText(status.toString());

	}

	// --------------------------------------------------------------------------------//
	private void hangup() {
		// Only asks the mediator to hang up. The label and the close of the pane follow from
		// status updates, not from this click.
		FriendCallerServiceMediator m = FriendCallerServiceMediator.instance();
		m.hangup();
	}

	// --------------------------------------------------------------------------------//
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		
		// A first back press is consumed and tracked so that onKeyUp can handle it. A repeated or
		// other key ends tracking and goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			_isTrackingBackButton = true;
			handled = true;
		}else{
			_isTrackingBackButton = false;
			handled = super.onKeyDown(keyCode, event);
		}
		
		return handled;

	}

	// --------------------------------------------------------------------------------//
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		// HOME counts only while a back press is tracked. handleBackPressed only logs, so the back
		// key never leaves the pane.
		if (_isTrackingBackButton && (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
			_isTrackingBackButton = false;
			handleBackPressed();
			handled = true;
		}else{
			handled = super.onKeyUp(keyCode, event);
		}
		
		return handled;
	}

	// --------------------------------------------------------------------------------//
	public void clear() {
		// After this, the next update finds the label empty and shows the static last name again.
		_labelCallee.setText("");
	}

	// --------------------------------------------------------------------------------//
	private void onDtmfClicked() {
		try {
			// The pad is created once and reused on later clicks.
			if (null == _dtmfPad) {
				_dtmfPad = new ViewDtmf(getContext());
			}

			_dtmfPad.show();
			
			Dimension dimen = DeviceExtra.getScreenDimension(getContext());
			// Uses two thirds of the shorter screen side, multiplied before the integer division.
			// Example: a 1080x1920 screen gives 1080*2/3 = 720, so the pad is 720x720.
			int size = (Math.min(dimen.width,  dimen.height) * 2) / 3;

			
			_dtmfPad.getWindow().setLayout(size, size);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// --------------------------------------------------------------------------------//
	private void onGroupInfoClicked() {
		showGroupCallSlider();

	}

	// --------------------------------------------------------------------------------//
	public boolean closeDtmfPad() {
		return false;
	}
	
	//--------------------------------------------------------------------------------//
	public void setIncomingCaller(String userid){
		Ln.d("fc_tmp", "CallpaneView.setIncomingCaller() - userid: %s", userid);
		// The data listener uses this id to override the interlocutor while the label does not
		// show it.
		_incomingCaller = userid;
	}

	//--------------------------------------------------------------------------------//
	public void setUserId(String userid, boolean loadPicture){
		// With loadPicture set, a background lookup of the picture and the name starts.
		_userid = userid;
		if(loadPicture)
			loadPicture(userid);
	}

	// --------------------------------------------------------------------------------//
	// - Private Methods
	// --------------------------------------------------------------------------------//
	private void loadPicture(final String caller) {
		Ln.d("fc_tmp", "CallpaneView.loadPicture() - useid: %s", caller);
		// A null or empty caller starts no thread.
		if (false == StringExtra.isNullOrEmpty(caller)) {
			new Thread() {
				public void run() {
					try {
						// This runs off the UI thread, so label changes are posted. A friend
						// contact triggers a remote picture request with this view as listener. A
						// non-friend phone number only gets its resolved number shown; anything
						// else changes nothing.
						ContactData data = ContactContentProvider
								.getContactDataById(getContext(),
										ContactContentProvider.CONTENT_URI_FRIENDS,
										caller);
						if (null != data) {
							String remoteUrl = ContactExtra.getPictureUrl(data,
									true);
							BitmapManager.instance().getRemoteBitmap(remoteUrl,
									CallpaneView.this, data);
							
							String calleeName = PhoneNumberCache.instance().resolveNumber(data.getDisplayName());
							_handler.post(new SetTextRunnable(_labelCallee,calleeName ));
						}else if (StringExtra.isPhonenumber(caller)){
							String calleeName = PhoneNumberCache.instance().resolveNumber(caller);
							_handler.post(new SetTextRunnable(_labelCallee,calleeName ));
							
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}.start();

		}
	}

	// --------------------------------------------------------------------------------//
	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, String url) {
		Ln.d("fc_tmp", "CallpaneView.onRemoteBitmapLoaded() - url: %s", url);
		// The bitmap callback may arrive off the UI thread, so the view change is posted. The
		// picture view only becomes visible once a bitmap arrives.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				_pictureView.setVisibility(View.VISIBLE);
				_pictureView.setImageBitmap(bitmap);
			}
		});
	}

	// --------------------------------------------------------------------------------//
	public void onGroupCallChanged(GroupCall groupCall) {
		// _groupCall is replaced even by null. The button is refreshed only for a non-null group
		// with a non-null member set.
		_groupCall = groupCall;
		if (null != groupCall) {
			Set<String> members = groupCall.getMembers();
			if (null != members) {
				for (String curMember : members) {
					Ln.d("fc_tmp",
							"onGroupCallChanged - member: %s",
							curMember);
				}
				updateGroupInfoButtonState();
			}
		}
	}

	// --------------------------------------------------------------------------------//
	private void showGroupCallSlider() {
		// Requires a group call, a BaseActivity context, and slider content of type
		// CallpaneGroupCallContext. Otherwise it logs an error and returns.
		if (_groupCall != null) {
			ContextSlider contextSlider = ((BaseActivity) getContext()).getContextSlider();
			if(null== contextSlider || 
					null == contextSlider.getSliderContent() || 
					contextSlider.getSliderContent() instanceof CallpaneGroupCallContext == false ){
				Ln.e("fc_tmp","* * *Error while opening GroupCall slider");
				return;
			}
			
			CallpaneGroupCallContext sliderContent = (CallpaneGroupCallContext) contextSlider.getSliderContent();
			sliderContent.setData(_groupCall);
			Ln.d("fc_tmp",
					"Showing Slider for group: %s", _groupCall.getGroupId());
			contextSlider.showSlider(true);
		}
	}
	
	private void handleBackPressed(){
		Ln.d("fc_tmp","Callpane: Back or Home was pressed - ignore");
	}


	// --------------------------------------------------------------------------------//
	// - Private Properties
	// --------------------------------------------------------------------------------//
	private TextView _labelCallee;
	private TextView _labelStatus;
	private TextView _labelDuration;
	private TextView _labelCredits;
	private Button _buttonDtmf;
	private ToggleButton _cbSpeaker;
	private ToggleButton _cbMic;
	private Button _buttonHangup;
	private Button _buttonGroupInfo;
	/**
	 * Stays null until setIncomingCaller; while null, data updates keep their own interlocutor.
	 */
	private String _incomingCaller = null;
	@SuppressWarnings("unused")
	private String _userid;

	private ImageView _pictureView;
	/**
	 * A single instance is kept so that onDestroy removes exactly what was added.
	 */
	private final CallpaneDataChangedListener _dataChangeListener = new CallpaneDataChangedListener();
	/**
	 * Created without a Looper, so it binds to the looper of the thread that builds the view; all
	 * posted label and visibility work runs there.
	 */
	private final Handler _handler = new Handler();

	/**
	 * Changed only by handleStatus; the duration check in update() reads it.
	 */
	private CallStatus _lastStatus = CallStatus.None;

	private final OnGroupCallInfoChangedListener _groupCallListener = new OnGroupCallInfoChangedListener();
	private GroupCall _groupCall;

	/**
	 * Lazily created by onDtmfClicked.
	 */
	private ViewDtmf _dtmfPad = null;
	/**
	 * Set by a non-repeated back key down and cleared by the matching key up or by any other key
	 * down.
	 */
	boolean _isTrackingBackButton = false;
}
