/*
 * Displays one contact as a JoinedContact, whose first part is the online profile and whose second
 * part is the contact's own extra record, and lets the user call, message, invite, favorite and
 * edit it. onFinishInflate finds the child views and wires their click listeners, setData stores
 * the contact and calls update, and update refreshes the picture, number tables, labels, button
 * states, row mode and favorite star in that order. Edits happen in Edit mode on rows of the
 * extra-numbers table, and onSaveClicked writes or removes the extra record and then returns to
 * Normal mode. Price lookups run through a LongBlockingTask, and every view change that may come
 * from another callback is posted through the shared _handler.
 */
package com.belmevia.app.android.friendcaller.views.contactdetail;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.InviteActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactExtraContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogAddNumberChoiceHandler;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogOfflineActionChoiceHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.GenericLabeledButton;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.PhoneNumberType;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ViewExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.androidlog.Ln;

import java.util.EnumSet;
import java.util.UUID;

public class ViewContentContactDetail extends BaseContent {

	// ///////////////////////////////////////////////////////////////////////
	// Types
	// ///////////////////////////////////////////////////////////////////////
	public enum Modus {
		/**
		 * Normal shows the extra-number rows read-only and Edit lets them be changed; updateModus
		 * maps each value onto ContactDetailNumberRow.Modus.
		 */
		Normal, Edit
	};

	/**
	 * Holds one value for each of the four number types; getPriceInfos fills it with price
	 * strings, where null means the number is missing or has no price.
	 */
	private static class NumberStruct<T> {
		public NumberStruct() {

		}

		public NumberStruct(T work, T mobile, T home, T other) {
			this.work = work;
			this.mobile = mobile;
			this.home = home;
			this.other = other;
		}

		public T work;
		public T mobile;
		public T home;
		public T other;

	}

	/**
	 * Groups four child views found by id; the cast to T is unchecked, so a view of the wrong
	 * class fails only when a field is used as T.
	 */
	private static class NumberViewStruct<T extends View> extends NumberStruct<T> {
		public NumberViewStruct() {
		}

		/**
		 * Each id is looked up under parent, so a missing id leaves that field null.
		 */
		public NumberViewStruct(ViewGroup parent, int workId, int mobileId, int homeId, int otherId) {
			this.work = (T) parent.findViewById(workId);
			this.mobile = (T) parent.findViewById(mobileId);
			this.home = (T) parent.findViewById(homeId);
			this.other = (T) parent.findViewById(otherId);

		}
	}

	// ///////////////////////////////////////////////////////////////////////
	// Members
	// ///////////////////////////////////////////////////////////////////////
	private ImageView _pictureView;
	private TextView _labelUserName;
	private TextView _labelUserStatus;
	private ImageButton _buttonUserVideoCall;
	private ImageButton _buttonUserCall;
	private ImageButton _buttonUserMsg;
	private Button _buttonInvite;
	private Button _buttonAddNumber;
	private Button _buttonSave;
	private Button _buttonPriceInfo;
	private ViewGroup _sectionAddNumber;
	private TextView _labelAddNumber;
	// Profile Numbers
	private TableLayout _tableProfileNumbers;
	// Extra Numbers
	private TableLayout _tableExtraNumbers;

	private TextView _labelEmail;
	private ImageView _imageFavorite;

	/**
	 * Set only through setData, or given a new second part by createContactIfNecessary; nearly
	 * every update and action method returns early or does nothing while it is null.
	 */
	private JoinedContact _data;
	/**
	 * Counted as being a friend, like having a profile, so when true it hides the invite button.
	 */
	private boolean _hasFriendLink;

	/**
	 * Turns stored numbers into the format that the price lookup in getPriceInfo receives.
	 */
	private final PhoneNumberConverter _numberConverter = PhoneNumberConverter.instanceE164();
	private final NumberViewStruct<TextView> _profilePrices = new NumberViewStruct<TextView>();
	private final NumberViewStruct<TextView> _extraPrices = new NumberViewStruct<TextView>();

	/**
	 * Current display mode; setModus and toggleEditModus change it and notify
	 * _modusChangedListener, while onAddNumberClicked sets it directly after adding an edit row.
	 */
	private Modus _modus = Modus.Normal;
	private IModusChangedListener _modusChangedListener = null;
	/**
	 * One shared callback instance is handed to BitmapManager for each picture request.
	 */
	private final OnPictureUpdate _pictureUpdateCallback = new OnPictureUpdate();
	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * constructed this view; all posted picture and price changes run there.
	 */
	private final Handler _handler = new Handler();

	// ///////////////////////////////////////////////////////////////////////
	// Inner classes
	// ///////////////////////////////////////////////////////////////////////
	private class OnUserVideoCallClickListener implements View.OnClickListener {

		/**
		 * Starts a video call; call(true) still sends a push instead when the profile status is
		 * Push.
		 */
		@Override
		public void onClick(View v) {
			call(true);

		}

	}

	private class OnUserCallClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onCallClicked();
		}

	}

	private class OnUserMsgClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			sendMessage();
		}

	}

	private class OnInviteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			inviteContact();
		}

	}

	private class OnPictureUpdate implements BitmapManager.IBitmapListener {

		/**
		 * Posts the change to _handler instead of touching the ImageView in the callback itself.
		 */
		@Override
		public void onRemoteBitmapLoaded(final Bitmap bitmap, String url) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					// A null bitmap keeps whatever picture is already shown, such as the default
					// set by updatePicture.
					if (bitmap != null)
						_pictureView.setImageBitmap(bitmap);
				}
			});
		}

	}

	private class OnPriceInfoClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			onPriceInfoClicked();
		}

	};

	// ///////////////////////////////////////////////////////////////////////
	// Inner types
	// ///////////////////////////////////////////////////////////////////////
	public interface IModusChangedListener {
		/**
		 * Called with the new mode after setModus, and after an added number row switches the view
		 * to Edit.
		 */
		public void onModusChanged(Modus modus);
	}

	// ///////////////////////////////////////////////////////////////////////
	// Construction
	// ///////////////////////////////////////////////////////////////////////
	public ViewContentContactDetail(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	/**
	 * Rebuilds both number tables and starts a price lookup for the new contact; passing null
	 * keeps the old views, since update does nothing without data.
	 */
	public void setData(JoinedContact data) {
		_data = data;
		update(true, true);
	}

	public JoinedContact getData() {
		return _data;
	}

	// ///////////////////////////////////////////////////////////////////////
	// Methods
	// ///////////////////////////////////////////////////////////////////////
	private void initChildren() {
		// Runs from onFinishInflate, so every field below is null until inflation has finished;
		// calling update earlier would fail on these fields.
		_pictureView = (ImageView) findViewById(R.id.content_contact_detail_image_picture);

		_labelUserName = (TextView) findViewById(R.id.content_contact_detail_label_user_name);
		_labelUserStatus = (TextView) findViewById(R.id.content_contact_detail_label_user_status);
		_imageFavorite = (ImageView) findViewById(R.id.content_contact_detail_icon_favorite);

		_buttonUserVideoCall = (ImageButton) findViewById(R.id.content_contact_detail_button_videocall);
		_buttonUserCall = (ImageButton) findViewById(R.id.content_contact_detail_button_call);
		_buttonUserMsg = (ImageButton) findViewById(R.id.content_contact_detail_button_msg);
		_buttonInvite = (Button) findViewById(R.id.content_contact_detail_button_invite);
		_buttonAddNumber = (Button) findViewById(R.id.content_contact_detail_phone_data_add);
		_buttonSave = (Button) findViewById(R.id.content_contact_detail_phone_data_save);
		_sectionAddNumber = (ViewGroup) findViewById(R.id.content_contact_detail_phone_data_section_add);
		_labelAddNumber = (TextView) findViewById(R.id.content_contact_detail_label_phone_data_add);

		_tableProfileNumbers = (TableLayout) findViewById(R.id.content_contact_detail_table_profile_numbers);
		_tableExtraNumbers = (TableLayout) findViewById(R.id.content_contact_detail_table_extra_numbers);

		_labelEmail = (TextView) findViewById(R.id.content_contact_detail_label_email);
		_buttonPriceInfo = (Button) findViewById(R.id.content_contact_detail_button_price_info);

		// Listeners are attached only after every button field is set, because initActionListeners
		// dereferences each of them.
		initActionListeners();
	}

	/**
	 * Clears the table first, then adds one row for each non-null number in the fixed order Work,
	 * Mobile, Home, Other; null data leaves the table empty, so a contact with only a mobile
	 * number gets exactly one row.
	 */
	private void updateTableNumbers(TableLayout table, final ContactData data) {
		table.removeAllViews();
		if (data != null) {
			if (data.phoneWork != null)
				table.addView(new ContactDetailNumberRow(getContext(), data, PhoneNumberType.Work, data.phoneWork));

			if (data.phoneMobile != null)
				table.addView(new ContactDetailNumberRow(getContext(), data, PhoneNumberType.Mobile, data.phoneMobile));

			if (data.phoneHome != null)
				table.addView(new ContactDetailNumberRow(getContext(), data, PhoneNumberType.Home, data.phoneHome));

			if (data.phoneOther != null)
				table.addView(new ContactDetailNumberRow(getContext(), data, PhoneNumberType.Other, data.phoneOther));
		}

	}

	/**
	 * Both the add-number button and its label open the same add-number dialog.
	 */
	private void initActionListeners() {
		_buttonUserVideoCall.setOnClickListener(new OnUserVideoCallClickListener());
		_buttonUserCall.setOnClickListener(new OnUserCallClickListener());
		_buttonUserMsg.setOnClickListener(new OnUserMsgClickListener());
		_buttonInvite.setOnClickListener(new OnInviteClickListener());
		_buttonPriceInfo.setOnClickListener(new OnPriceInfoClickListener());
		_buttonAddNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAddNumberClicked();
			}
		});

		_labelAddNumber.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onAddNumberClicked();
			}
		});

		_buttonSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onSaveClicked();
			}
		});

		_imageFavorite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onFavoriteClicked();
			}
		});

	}

	/**
	 * Synchronized so two refreshes cannot interleave their steps; any exception is printed and
	 * stops the remaining steps, leaving the later parts of the view as they were.
	 */
	public synchronized void update(boolean updateExtraNumbers, boolean updatePriceInfo) {
		if (_data != null)
			try {
				updatePicture();
				// Runs before updateModus so freshly built rows receive the current mode.
				upadeteNumberVisibilities(updateExtraNumbers);
				updateLabels();
				updateButtonStates();
				updateModus();
				updateFavorite();
				// Passing true starts an online price lookup, which first runs the must-be-online
				// check and its handling.
				if (updatePriceInfo)
					onPriceInfoClicked();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Reads the favorite flag from the contact-extra provider each time instead of caching it, so
	 * the star follows changes made by toggleFavorite.
	 */
	private void updateFavorite() {
		int i = Providers.getContactExtraProvider().isFavorite(_data.getId()) ? R.drawable.std_icon_star_small_on : R.drawable.std_icon_star_small_off;
		_imageFavorite.setImageResource(i);

	}

	/**
	 * Only rows of the extra-numbers table get a mode; profile rows are never switched to Edit.
	 */
	private void updateModus() {
		for (int i = 0; i < _tableExtraNumbers.getChildCount(); ++i) {
			View cur = _tableExtraNumbers.getChildAt(i);
			if (cur instanceof ContactDetailNumberRow) {
				ContactDetailNumberRow r = (ContactDetailNumberRow) cur;
				r.setModus(_modus == Modus.Normal ? ContactDetailNumberRow.Modus.Normal : ContactDetailNumberRow.Modus.Edit);
			}
		}

	}

	/**
	 * The profile table is always rebuilt, but the extra table only when asked, so calls with
	 * false keep existing rows, including ones added through the add-number dialog.
	 */
	private void upadeteNumberVisibilities(boolean updateExtraNumbers) {
		updateTableNumbers(_tableProfileNumbers, _data.getFirst());
		if (updateExtraNumbers)
			updateTableNumbers(_tableExtraNumbers, _data.getSecond());

	}

	/**
	 * Returns an empty set instead of null when there is no data or no profile part, so callers
	 * can test membership directly.
	 */
	private EnumSet<PhoneNumberType> getFirstNumberMask() {
		return _data != null && _data.getFirst() != null ? _data.getFirst().getPhoneNumberMask() : EnumSet.noneOf(PhoneNumberType.class);
	}

	private EnumSet<PhoneNumberType> getSecondNumberMask() {
		return _data != null && _data.getSecond() != null ? _data.getSecond().getPhoneNumberMask() : EnumSet.noneOf(PhoneNumberType.class);
	}

	/**
	 * Each control is shown only when its type is in the data's number mask; null data hides all
	 * four.
	 */
	private void updateContactNumberVisibilities(ContactData data, NumberViewStruct<GenericLabeledButton> controls) {
		int homeVis = View.GONE;
		int mobileVis = View.GONE;
		int otherVis = View.GONE;
		int workVis = View.GONE;

		if (data != null) {
			EnumSet<PhoneNumberType> mask = data.getPhoneNumberMask();

			homeVis = mask.contains(PhoneNumberType.Home) ? View.VISIBLE : View.GONE;
			mobileVis = mask.contains(PhoneNumberType.Mobile) ? View.VISIBLE : View.GONE;
			otherVis = mask.contains(PhoneNumberType.Other) ? View.VISIBLE : View.GONE;
			workVis = mask.contains(PhoneNumberType.Work) ? View.VISIBLE : View.GONE;

		}
		controls.home.setVisibility(homeVis);
		controls.mobile.setVisibility(mobileVis);
		controls.other.setVisibility(otherVis);
		controls.work.setVisibility(workVis);
	}

	private void updatePicture() {
		// Without a profile part the picture is left as it is, since the picture URL comes only
		// from the profile.
		if (_data != null && _data.getFirst() != null) {
			String pictureUrl = ContactExtra.getPictureUrl(_data.getFirst(), true);
			Ln.d("fc_tmp", "ViewContactDetailmainSection.refreshPicture() - %s", pictureUrl);
			// No URL means the default picture, posted like the loaded-bitmap case so both paths
			// set the image on the handler's thread.
			if (pictureUrl == null) {
				_handler.post(new Runnable() {

					@Override
					public void run() {
						_pictureView.setImageResource(R.drawable.view_contact_detail_picture);

					}
				});
			} else
				BitmapManager.instance().getRemoteBitmap(pictureUrl, _pictureUpdateCallback, _data.getFirst());
		}
	}

	/**
	 * The name and email come from the joined contact, while status comes only from the profile
	 * part.
	 */
	private void updateLabels() {
		if (_data != null) {
			String name = _data.getDisplayName();
			_labelUserName.setText(name);
			_labelEmail.setText(StringExtra.toNiceString(_data.getEmail()));

			// Update status label
			ContactData profile = _data.getFirst();
			// A null status keeps the previous status text, but the label is still shown if a
			// profile exists.
			if (profile != null && profile.status != null)
				_labelUserStatus.setText(profile.status.toString());

			int i = profile != null ? View.VISIBLE : View.GONE;
			_labelUserStatus.setVisibility(i);
			hidePrices(true);
		}

	}

	/**
	 * Each number passes through StringExtra.toNiceString before being set; null data leaves all
	 * four views unchanged.
	 */
	private void updateNumberLabels(ContactData data, NumberViewStruct<? extends TextView> views) {
		if (data != null) {
			String phoneWork = StringExtra.toNiceString(data.phoneWork);
			String phoneMobile = StringExtra.toNiceString(data.phoneMobile);
			String phoneHome = StringExtra.toNiceString(data.phoneHome);
			String phoneOther = StringExtra.toNiceString(data.phoneOther);

			views.work.setText(StringExtra.toNiceString(phoneWork));
			views.mobile.setText(StringExtra.toNiceString(phoneMobile));
			views.home.setText(StringExtra.toNiceString(phoneHome));
			views.other.setText(StringExtra.toNiceString(phoneOther));

		}

	}

	private void hidePrices(boolean onlyIfEmpty) {
		hideProfilePrices(onlyIfEmpty);
	}

	private void hideProfilePrices(boolean onlyIfEmpty) {
	}

	private void updateButtonStates() {
		if (_data != null) {
			updateCallAndMsgButtons();
			updateInviteButton();
			updatePhoneCallButtons();
			updateAddNumberButton();
			updateSaveButton();
			updatePriceInfoButton();
		}
	}

	/**
	 * The price-info button is always hidden here; prices are shown on the number rows by
	 * updatePriceInfos.
	 */
	private void updatePriceInfoButton() {
		_buttonPriceInfo.setVisibility(View.GONE);

	}

	private void updateSaveButton() {
		_buttonSave.setVisibility(View.GONE);
	}

	/**
	 * The add-number section appears when there is no extra record yet, because adding a number
	 * creates one through createContactIfNecessary.
	 */
	private void updateAddNumberButton() {
		if (_data != null) {
			if (_data.getSecond() == null)
				_sectionAddNumber.setVisibility(View.VISIBLE);
			else {
				// One enum constant is not counted as an addable type; with five constants the
				// section hides once the extra record holds four types.
				int numerTypeCount = PhoneNumberType.values().length - 1;
				boolean noMoreAvailable = _data.getSecond().getPhoneNumberMask().size() >= numerTypeCount;
				// user type 6 marks a local contact
				boolean isLocalContact = _data.getSecond() != null && _data.getSecond().userType == Contact.TYPE_LOCAL_CONTACT;
				int i = noMoreAvailable || isLocalContact ? View.GONE : View.VISIBLE;
				_sectionAddNumber.setVisibility(i);
			}
		}

	}

	private void updatePhoneCallButtons() {
		updateProfileCallButtons();
	}

	private void updateProfileCallButtons() {
	}

	/**
	 * Invites only someone with no profile and no friend link who has an email; for example, a
	 * local contact with an email and no profile shows the button.
	 */
	private void updateInviteButton() {
		boolean isFriend = _data.getFirst() != null || _hasFriendLink;
		boolean hasEmail = !StringExtra.isNullOrEmpty(_data.getEmail());
		boolean isVisible = !isFriend && hasEmail;
		int i = isVisible ? View.VISIBLE : View.GONE;

		_buttonInvite.setVisibility(i);
	}

	/**
	 * Without a profile all three action buttons are hidden; with one they are shown, but enabled
	 * only when the profile is confirmed to the user.
	 */
	private void updateCallAndMsgButtons() {
		ContactData profile = _data.getFirst();
		if (profile != null) {
			// Set visibility
			if (VideoManager.isVideoAvailable())
				_buttonUserVideoCall.setVisibility(View.VISIBLE);
			else
				_buttonUserVideoCall.setVisibility(View.GONE);

			_buttonUserCall.setVisibility(View.VISIBLE);
			_buttonUserMsg.setVisibility(View.VISIBLE);

			// Set enabled states
			ViewExtra.setButtonEnabled(_buttonUserVideoCall, profile.confirmedToUser && isUserVideoCallEnabled());
			ViewExtra.setButtonEnabled(_buttonUserCall, profile.confirmedToUser && isUserCallEnabled());
			ViewExtra.setButtonEnabled(_buttonUserMsg, profile.confirmedToUser);

			// The call icon changes with the profile status, matching onCallClicked, which calls
			// an available user and offers offline choices otherwise.
			int callIconRef = getCallIcon(profile.status);
			_buttonUserCall.setImageResource(callIconRef);
		} else {
			_buttonUserVideoCall.setVisibility(View.GONE);
			_buttonUserCall.setVisibility(View.GONE);
			_buttonUserMsg.setVisibility(View.GONE);

		}
	}

	/**
	 * A null status gets the same icon as a status that is not available.
	 */
	private int getCallIcon(OnlineStatus status) {
		return status != null && status.isAvailable() ? R.drawable.std_btn_icon_call_src : R.drawable.std_btn_icon_push_src;
	}

	/**
	 * Maps false to INVISIBLE rather than GONE, so a hidden button keeps its layout space.
	 */
	private static int getCallButtonVisibilityState(boolean visible) {
		return visible ? View.VISIBLE : View.INVISIBLE;
	}

	/**
	 * True only when a profile part exists, the same test the call and message actions make.
	 */
	private boolean isUserCallEnabled() {
		return _data != null && _data.getFirst() != null;
	}

	/**
	 * Enabled only when the joined status is online but not Forward, video is available, and a
	 * profile exists; the joined status may differ from the profile's own status.
	 */
	private boolean isUserVideoCallEnabled() {
		boolean isOnline = _data.getStatus() != null && _data.getStatus().isOnline() && _data.getStatus() != OnlineStatus.Forward;
		return (!isOnline || !VideoManager.isVideoAvailable() || !isUserCallEnabled()) ? false : true;
	}

	@Override
	protected void onFinishInflate() {
		// Children are bound before the superclass finishes inflation handling.
		initChildren();
		super.onFinishInflate();
	}

	/**
	 * Invite data comes from the extra record, so a contact without one starts nothing.
	 */
	private void inviteContact() {

		if (_data.getSecond() != null) {
			Intent intent = new Intent(getContext(), InviteActivity.class);
			intent.putExtra("fc_extra_data_firstname", _data.getSecond().firstname);
			intent.putExtra("fc_extra_data_lastname", _data.getSecond().name);
			intent.putExtra("fc_extra_data_email", _data.getSecond().eMail);
			getContext().startActivity(intent);
		}
	}

	private void onCallClicked() {
		if (_data != null && _data.getFirst() != null) {
			OnlineStatus status = _data.getFirst().status;
			// A null or unavailable status opens the offline-action dialog instead; getContext
			// must be an Activity here, or the cast throws.
			if (status != null && status.isAvailable())
				call(false);
			else
				DialogOfflineActionChoiceHandler.startNewDialog((Activity) getContext(), _data.getFirst().userid);
		}
	}

	/**
	 * Proceeds only when handleMustBeOnline returns false; a profile with status Push gets a push
	 * message instead of a call.
	 */
	private void call(boolean useVideo) {
		if (_data != null && _data.getFirst() != null && !BaseView.handleMustBeOnline(getContext(), null)) {
			if (_data.getFirst().status == OnlineStatus.Push) {
				push();
			} else {
				CallPane.instance().call(getContext(), _data.getFirst().userid, false, useVideo, false);
			}
		}

	}

	private void push() {
		if (_data == null || _data.getFirst() == null)
			return;
		// Checks the connection again, since push can be reached from different paths.
		if (ConnectionGuard.handleMustBeOnline(getContext()))
			return;
		// Uses the user's saved default push message and falls back to the built-in push text when
		// none is stored.
		String pushMessage = PreferenceExtra.getString(getContext(), getResources().getString(R.string.key_defaultPushMessage),
				getResources().getString(R.string.PushMessageText));
		// A true result shows the push-call info box, and false shows an error box.
		boolean success = FriendCallerServiceMediator.instance().sendPushMessage(1, _data.getFirst().userid, pushMessage);
		if (success)
			MessageBox.showInfo(getContext(), getResources().getString(R.string.PushCallMessage));
		else
			MessageBox.showError(getContext(), "Pushing Failed");
	}

	/**
	 * Opens the message history for the profile's user id; without a profile or while offline
	 * nothing starts.
	 */
	private void sendMessage() {
		if (_data != null && _data.getFirst() != null && !BaseView.handleMustBeOnline(getContext(), null)) {
			Intent startIntent = new Intent(getContext(), MessagesHistoryActivity.class);
			startIntent.putExtra("extra_data_userid", _data.getFirst().userid);
			getContext().startActivity(startIntent);
		}
	}

	/**
	 * Fetches prices for both tables inside a LongBlockingTask without a progress dialog; results
	 * reach the rows only through updatePriceInfos, which posts to _handler.
	 */
	private void onPriceInfoClicked() {
		if (!BaseView.handleMustBeOnline(getContext(), null)) {
			LongBlockingTask task = new LongBlockingTask(getContext(), new RunnableWithResult() {

				@Override
				public boolean run() {
					ContactData profile = _data.getFirst();
					ContactData contact = _data.getSecond();
					if (profile != null) {
						NumberStruct<String> priceInfos = getPriceInfos(profile);
						updatePriceInfos(priceInfos, _tableProfileNumbers);
					}
					if (contact != null) {
						NumberStruct<String> priceInfos = getPriceInfos(contact);
						updatePriceInfos(priceInfos, _tableExtraNumbers);
					}
					return true;
				}
			});
			// No progress dialog, because prices are an add-on to an already visible screen.
			task.setShowProgressDialog(false);
			task.run();
		}
	}

	/**
	 * Public entry to the same add-number dialog that the button and label open.
	 */
	public void showAddNumberMenu() {
		onAddNumberClicked();
	}

	private void onAddNumberClicked() {
		Ln.d("fc_tmp", "ViewContentContactDetail.addNumberClicked()");
		// Offers only types not yet in the extra record; with no record every type is offered, for
		// example when only Mobile is stored the dialog lists all other types.
		EnumSet<PhoneNumberType> numberMask = _data.getSecond() != null ? _data.getSecond().getPhoneNumberMask() : EnumSet
				.noneOf(PhoneNumberType.class);
		DialogAddNumberChoiceHandler.startNewDialog((Activity) getContext(), EnumSet.complementOf(numberMask),
				new DialogAddNumberChoiceHandler.IResultListener() {

					@Override
					public void onResult(DialogInterface dialog, PhoneNumberType result) {
						Ln.d("fc_tmp", "ViewContentContactDetail.addNumberClicked() - Result: %s", result);
						// None means the dialog picked nothing, so no record is created and the
						// mode stays unchanged.
						if (result != PhoneNumberType.None) {
							createContactIfNecessary();
							// Creation needs a profile part; without one the error is logged and
							// the row is still added with a null record.
							if (_data.getSecond() == null)
								Ln.e("fc_error", "* * * Error: ViewContentContactDetail.addNumberClicked() - unable to create contact!");
							// The new row starts empty and in Edit mode, and it survives later
							// updates because they pass false for rebuilding extra numbers.
							_tableExtraNumbers.addView(new ContactDetailNumberRow(getContext(), _data.getSecond(), result, "",
									ContactDetailNumberRow.Modus.Edit));
							// Set directly instead of via setModus, then the listener is told the
							// same way setModus does it.
							_modus = Modus.Edit;
							if (_modusChangedListener != null)
								_modusChangedListener.onModusChanged(_modus);
						}
					}
				});
	}

	/**
	 * Does nothing without an extra record, since only that part is saved.
	 */
	public void onSaveClicked() {
		if (_data != null && _data.getSecond() != null)
			try {
				LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {

					@Override
					public boolean run() {
						ContactData contact = _data.getSecond();
						// An extra record with no numbers left is removed from the service,
						// otherwise it is written as XML; the task's success value selects the
						// positive runnable.
						return contact.getPhoneNumberMask(false).isEmpty() ? FriendCallerServiceMediator.instance().removeContact(contact)
								: FriendCallerServiceMediator.instance().writeContact(contact.toXml());
					}

					@Override
					public int getResultCode() {
						return 0;
					}
				});
				// Runs only after a successful save: back to Normal mode, a refresh with price
				// lookup that keeps the extra rows, and the save button hidden.
				task.setPositiveRunnable(new Runnable() {

					@Override
					public void run() {
						setModus(Modus.Normal);
						update(false, true);
						_buttonSave.setVisibility(View.GONE);

					}
				});
				task.setDialogDelay(500);
				task.run();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Writes the negated favorite flag through the content provider, then refreshes without
	 * rebuilding extra rows or fetching prices.
	 */
	public void toggleFavorite() {
		boolean curValue = Providers.getContactExtraProvider().isFavorite(_data.getId());
		ContentValues values = ContactExtraContentProvider.toFavoriteContentValues(_data.getId(), !curValue);
		ContactExtraContentProvider.insert(getContext(), values, true);
		update(false, false);

		// The message matches the old value: true gives the removed-favorite text, false the added
		// text, each formatted with the display name.
		String message = String.format(curValue ? getContext().getString(R.string.message_removed_favorite) : getContext().getString(
				R.string.message_added_favorite), _data.getDisplayName());

		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();

	}

	private void onFavoriteClicked() {
		toggleFavorite();
	}

	public void setModusChangedListener(IModusChangedListener listener) {
		_modusChangedListener = listener;
	}

	/**
	 * Only stores the mode and notifies; rows change mode on the next update, which
	 * toggleEditModus triggers.
	 */
	public void setModus(Modus modus) {
		_modus = modus;
		if (_modusChangedListener != null)
			_modusChangedListener.onModusChanged(_modus);
	}

	public Modus getModus() {
		return _modus;
	}

	/**
	 * Creates an extra record only when a profile exists and none is there; returns true only when
	 * it created one.
	 */
	private boolean createContactIfNecessary() {
		boolean result = false;
		if (_data != null && _data.getFirst() != null && _data.getSecond() == null) {
			// A random UUID with its dashes removed gives a 32-character hex id; the new record
			// takes the profile's email.
			String userid = UUID.randomUUID().toString().replace("-", "");
			String email = _data.getFirst().eMail;
			_data.setSecond(new ContactData(userid, email));
			result = true;
		}

		return result;
	}

	/**
	 * Posted to _handler so the rows are changed on the handler's thread even when called from the
	 * price task.
	 */
	private void updatePriceInfos(final NumberStruct<String> priceInfos, final TableLayout table) {

		_handler.post(new Runnable() {

			@Override
			public void run() {
				for (int i = 0; i < table.getChildCount(); ++i) {
					View cur = table.getChildAt(i);
					if (cur instanceof ContactDetailNumberRow) {
						ContactDetailNumberRow row = (ContactDetailNumberRow) cur;
						// Each row takes the price of its own type; a null price is passed on as
						// it is.
						switch (row.getType()) {
						case Work:
							row.setPriceInfo(priceInfos.work);
							break;
						case Mobile:
							row.setPriceInfo(priceInfos.mobile);
							break;
						case Home:
							row.setPriceInfo(priceInfos.home);
							break;
						case Other:
							row.setPriceInfo(priceInfos.other);
							break;
						default:
							break;
						}
					}
				}

			}
		});
	}

	/**
	 * Empty or null numbers get null without a lookup; others are converted before getPriceInfo,
	 * so only present numbers cost a service call.
	 */
	private NumberStruct<String> getPriceInfos(ContactData data) {
		String workPriceInfo = StringExtra.isNullOrEmpty(data.phoneWork) ? null : getPriceInfo(_numberConverter.convert(data.phoneWork));
		String mobilePriceInfo = StringExtra.isNullOrEmpty(data.phoneMobile) ? null : getPriceInfo(_numberConverter.convert(data.phoneMobile));
		String homePriceInfo = StringExtra.isNullOrEmpty(data.phoneHome) ? null : getPriceInfo(_numberConverter.convert(data.phoneHome));
		String otherPriceInfo = StringExtra.isNullOrEmpty(data.phoneOther) ? null : getPriceInfo(_numberConverter.convert(data.phoneOther));
		return new NumberStruct<String>(workPriceInfo, mobilePriceInfo, homePriceInfo, otherPriceInfo);
	}

	/**
	 * Returns true only when the price is non-empty, which is also the only case where the view
	 * stays visible.
	 */
	private boolean handleShowPriceInfo(TextView priceInfoView, String priceInfo) {
		boolean result = false;
		int i = View.VISIBLE;
		if (StringExtra.isNullOrEmpty(priceInfo))
			i = View.GONE;
		priceInfoView.setText(priceInfo);
		priceInfoView.setVisibility(i);
		result = i == View.VISIBLE ? true : false;
		return result;
	}

	/**
	 * Returns null for an empty number or an empty price; otherwise the service price string X,
	 * built from the user's VAT flag, currency and per-minute text, becomes "(X)".
	 */
	private String getPriceInfo(String number) {
		String priceInfo = null;
		if (!StringExtra.isNullOrEmpty(number)) {
			priceInfo = null;
			boolean isVat = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData().isVat();
			Currency currency = FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().getData().getCurrency();

			priceInfo = FriendCallerServiceMediator.instance().getPriceOfNumberString(number, currency, isVat,
					getResources().getString(R.string.PriceInfoMinute));
			if (!StringExtra.isNullOrEmpty(priceInfo))
				priceInfo = "(" + priceInfo + ")";
		}
		return priceInfo;
	}

	/**
	 * Flips between Normal and Edit, notifies the listener, and returns the new mode.
	 */
	public Modus toggleEditModus() {
		if (_modus == Modus.Normal)
			setModus(Modus.Edit);
		else
			setModus(Modus.Normal);

		// Refreshes row modes and prices while keeping the current extra rows, so unsaved edits
		// stay on screen.
		update(false, true);
		return _modus;
	}
}
