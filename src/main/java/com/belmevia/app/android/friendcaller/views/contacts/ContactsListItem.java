/*
 * A row view for one contact, group or joined contact record in the contacts list. After inflation
 * it finds its child views and wires touch and click listeners. setData stores a JoinedContact
 * and, when a decorator is given, lets it fill the row and wires the listeners again. Taps go
 * through onClicked, which uses the flags and the current modus to choose one action: hand the
 * picked user id back to the calling activity, toggle the row in the shared SelectionManager under
 * the "friends" and "contacts" keys, open group creation, or load the contact in a blocking task
 * and open an action slider. defaultAction chooses between group detail, contact detail, a
 * foreign-friend invite and a test call. Calling, pushing, chatting and deleting each first pass
 * ConnectionGuard, and remote pictures arrive through onRemoteBitmapLoaded and are applied via the
 * handler.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.AddGroupActivity;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.ContactDetailActivity;
import com.belmevia.app.android.friendcaller.activities.GroupDetailActivity;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.ConnectionGuard;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.FriendListItemDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.phonenumber.PhoneNumberProvider;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.util.BatchDeleteHandler;
import com.belmevia.app.android.friendcaller.util.ProfileHandler;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.app.android.friendcaller.views.sliders.ContextSlider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.GroupCall;
import com.belmevia.lib.android.friendcaller.common.Invitation;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetTextColorRunnable;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsListItem extends RelativeLayout implements BitmapManager.IBitmapListener {
	/**
	 * Bit value 8 does not overlap the three flags below, so all four can be combined in one flags
	 * int.
	 */
	public static final int FLAG_DISABLE_LONG_CLICK = 8;

	/**
	 * Bit flags combined into _flags through setFlags. onClicked tests DIRECT_PICK and
	 * PICK_NUMBER, and the selection methods test ONLY_FRIENDS; for example, flags 3 means direct
	 * pick with number picking.
	 */
	public static final int FLAG_DIRECT_PICK = 1;
	public static final int FLAG_PICK_NUMBER = 2;
	public static final int FLAG_ONLY_FRIENDS = 4;

	/**
	 * The same final instance is passed to the group call provider every time initActionListeners
	 * runs.
	 */
	private final OnGroupCallChangedListener _groupCallChangedListner = new OnGroupCallChangedListener();

	private TextView _title;
	private ImageButton _openDetailButton;
	private ImageView _pictureView;
	private JoinedContact _data;
	private ContactsListModus _modus = ContactsListModus.Normal;
	private TextView _labelOnlineStatus;
	private ImageView _imageCheckbox;

	/**
	 * Holds a back reference to this row, and setData resets it each time new data is bound, so
	 * gesture state from earlier data is dropped.
	 */
	private final ContactsListItemGestureListener _gestureListner = new ContactsListItemGestureListener(this);
	/**
	 * Read at touch time by the main view's touch listener, so a detector swapped in by
	 * setItemOnTouchListener takes effect without rewiring.
	 */
	private GestureDetector _gestureDetector = new GestureDetector(_gestureListner);
	private RelativeLayout _mainView;
	/**
	 * Bound to the looper of the thread that constructs the view; callbacks use it to apply view
	 * changes on that thread.
	 */
	private final Handler _handler = new Handler();
	private int _flags = 0;
	private Object _extraData;
	private ImageView _iconFavorite;
	/**
	 * URL of the last remote bitmap applied; setContactPicture clears it, and onRemoteBitmapLoaded
	 * compares against it.
	 */
	private String _pictureUrl = null;
	private boolean _isDeletePreconditionSatisfied;

	/**
	 * Only logs the e-mail of the first contact record when present; it adds no menu entries.
	 */
	private class OnThisCreateContextMenuListener implements View.OnCreateContextMenuListener {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			if (_data != null && _data.getFirst() != null)
				Ln.d("fc_tmp", _data.getFirst().eMail);

		}
	}

	private class OnGroupCallChangedListener implements IItemsChangedListener<String, GroupCall> {

		@Override
		public void onItemsChanged(IItemsProvider<String, GroupCall> provider, final Map<String, GroupCall> items) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}

	}

	/**
	 * Constructor used for XML inflation; child views are looked up later, in onFinishInflate.
	 */
	public ContactsListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCreateContextMenuListener(new OnThisCreateContextMenuListener());
	}

	public JoinedContact getData() {
		return _data;
	}

	public void setData(JoinedContact data) {
		setData(data, null);
	}

	/**
	 * Without a decorator, only the data and gesture state change and the child views keep their
	 * old content. With one, the listeners are set again after decoration.
	 */
	public void setData(JoinedContact data, IDecorator<ContactsListItem, JoinedContact> decorator) {
		_data = data;
		_gestureListner.reset();

		if (decorator != null) {
			decorator.decorate(this, data);
			initActionListeners();
		}
	}

	public ImageView getPictureView() {
		return _pictureView;
	}

	public ImageView getFavoriteIcon() {
		return _iconFavorite;
	}

	public TextView getTitle() {
		return _title;
	}

	public TextView getOnlineStatus() {
		return _labelOnlineStatus;
	}

	public ImageButton getOpenDetailButton() {
		return _openDetailButton;
	}

	public void setModus(ContactsListModus modus) {
		_modus = modus;
	}

	public void setFlags(int flags) {
		_flags = flags;
	}

	public ImageView getImageCheckbox() {
		return _imageCheckbox;
	}

	public int getFlags() {
		return _flags;
	}

	public ContactsListModus getModus() {
		return _modus;
	}

	/**
	 * Returns false outside a selection modus. Delete uses isDeleteable, Select uses
	 * isSelectableContact, AddToGroup uses isGroupable, and any other selection modus yields
	 * false.
	 */
	public boolean isSelectable() {
		boolean result = false;
		if (_modus.isSelection()) {
			switch (_modus) {
			case Delete:
				result = isDeleteable();
				break;
			case Select:
				result = isSelectableContact();
				break;
			case AddToGroup:
				result = isGroupable();
				break;
			default:
				break;
			}
		}
		return result;
	}

	public boolean isSelectableContact() {
		// Needs bound data with an id that is neither an artificial user nor the callme link.
		return _data != null && _data.getId() != null && !_data.isArtificialUser() && !isCallmeLink();
	}

	public boolean isGroupable() {
		// Same checks as isSelectableContact, but groups are also excluded, so a group cannot be
		// added to a group.
		return _data != null && _data.getUserType() != Contact.TYPE_GROUP && _data.getId() != null && !_data.isArtificialUser()
				&& !isCallmeLink();

	}

	/**
	 * The user id is checked in the "friends" set and, unless FLAG_ONLY_FRIENDS is set, the
	 * contact id is checked in the "contacts" set; the row counts as selected if either set holds
	 * it.
	 */
	public boolean isSelectionModusAndSelected() {
		boolean ret = false;

		if (_data != null && _modus.isSelection()) {
			ret = SelectionManager.instance().isSelected("friends", _data.getUserId());
			if ((_flags & FLAG_ONLY_FRIENDS) == 0)
				ret |= SelectionManager.instance().isSelected("contacts", _data.getContactId());
		}
		return ret;
	}

	/**
	 * Assumes _data is set. Both sets are toggled as in isSelectionModusAndSelected and their
	 * results are ORed; the row is then redecorated with FriendListItemDecorator so its display
	 * follows the new selection.
	 */
	public boolean toggleSelection() {
		boolean ret = false;

		ret = SelectionManager.instance().toogleSelection("friends", _data.getUserId());
		if ((_flags & FLAG_ONLY_FRIENDS) == 0)
			ret |= SelectionManager.instance().toogleSelection("contacts", _data.getContactId());

		FriendListItemDecorator d = new FriendListItemDecorator();
		d.decorate(this, _data);

		return ret;
	}

	/**
	 * Goes ahead only when handleMustBeOnline returns false. Test calls always dial. Other
	 * contacts must be confirmed and not Offline, and those with Push status get a push message
	 * instead of a call.
	 */
	private void call(boolean useVideo, boolean isGroup) {
		if (!ConnectionGuard.handleMustBeOnline(getContext())) {
			if (_data.isTestCall() || (_data.isConfirmedToUser() && _data.getStatus() != OnlineStatus.Offline)) {

				if (_data.getStatus() == OnlineStatus.Push) {
					push();
				} else {
					CallPane.instance().call(getContext(), _data.getFirst(), useVideo, false);
				}
			}
		}
	}

	/**
	 * The message text comes from the preference named by key_defaultPushMessage, falling back to
	 * PushMessageText. The mediator's boolean result picks the info or error box.
	 */
	private void push() {
		if (!ConnectionGuard.handleMustBeOnline(getContext())) {

			String msg = PreferenceExtra.getString(getContext(), getResources().getString(R.string.key_defaultPushMessage), getResources()
					.getString(R.string.PushMessageText));

			boolean result = FriendCallerServiceMediator.instance().sendPushMessage(1, _data.getId(), msg);

			if (result)
				MessageBox.showInfo(getContext(), getResources().getString(R.string.PushCallMessage));
			else
				MessageBox.showError(getContext(), "Pushing Failed");
		}
	}

	/**
	 * Only confirmed contacts open the message history, and the contact id is passed as an extra.
	 */
	private void chat() {
		if (!ConnectionGuard.handleMustBeOnline(getContext())) {
			if (_data.isConfirmedToUser()) {
				Intent startIntent = new Intent(getContext(), MessagesHistoryActivity.class);
				startIntent.putExtra("extra_data_userid", _data.getId());
				getContext().startActivity(startIntent);
			}
		}
	}

	/**
	 * The first record's userid goes into the user list and the second record's userid into the
	 * contact list; null or empty ids are skipped, so either list may reach BatchDeleteHandler
	 * empty.
	 */
	public void deleteItem() {
		if (!ConnectionGuard.handleMustBeOnline(getContext())) {
			if (_data != null) {
				List<String> userId = new ArrayList<String>();
				List<String> contactId = new ArrayList<String>();

				if (_data.getFirst() != null) {
					String id = _data.getFirst().userid;
					if (!StringExtra.isNullOrEmpty(id))
						userId.add(id);
				}
				if (_data.getSecond() != null) {
					String id = _data.getSecond().userid;
					if (!StringExtra.isNullOrEmpty(id))
						contactId.add(id);
				}

				new BatchDeleteHandler().delete(userId, contactId);
			}
		}
	}

	/**
	 * True only for a group whose owner string equals the profile e-mail. A null profile, e-mail
	 * or owner gives false, and so does any exception, which is printed and swallowed.
	 */
	public boolean isGroupOwner() {
		boolean result = false;
		try {
			if (_data != null && _data.getUserType() == Contact.TYPE_GROUP) {
				Profile profile = Providers.getProfileProvider().getData();
				if (profile != null && profile.getEmail() != null) {
					String owner = _data.getGroupOwner();
					if (owner != null) {
						result = owner.equals(profile.getEmail());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Each view is looked up by id inside this layout, then the listeners are attached.
	 */
	private void initChildren() {
		_pictureView = (ImageView) findViewById(R.id.view_content_contacts_list_item_picture);
		_title = (TextView) findViewById(R.id.view_content_contacts_list_item_title);
		_openDetailButton = (ImageButton) findViewById(R.id.view_content_contacts_list_item_open);
		_mainView = (RelativeLayout) findViewById(R.id.view_content_contacts_list_item_mainview);
		_labelOnlineStatus = (TextView) findViewById(R.id.view_content_contacts_list_item_status);
		_imageCheckbox = (ImageView) findViewById(R.id.view_content_contacts_list_item_checkbox);
		_iconFavorite = (ImageView) findViewById(R.id.view_content_contacts_list_item_icon_favorite);

		initActionListeners();
	}

	/**
	 * The assert runs only when assertions are enabled. Note that _mainView, _pictureView and
	 * _title are dereferenced below as well.
	 */
	protected void initActionListeners() {
		assert (_openDetailButton != null);

		_mainView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return _gestureDetector.onTouchEvent(event);
			}
		});

		// The detail button passes true, so it can invite a foreign friend; the picture passes
		// false and never invites.
		_openDetailButton.setOnClickListener(new OnOpenDetailButtonClickListener(true));
		_pictureView.setOnClickListener(new OnOpenDetailButtonClickListener(false));

		if (Providers.getGroupCallProvider() != null) {
			Providers.getGroupCallProvider().addItemsChangedListener(_groupCallChangedListner);
		}
		_title.setClickable(false);

	}

	private class OnOpenDetailButtonClickListener implements View.OnClickListener {

		boolean _inviteIfNeeded = false;

		public OnOpenDetailButtonClickListener(boolean inviteIfNeeded) {
			_inviteIfNeeded = inviteIfNeeded;
		}

		@Override
		public void onClick(View v) {
			ContactsListItem.this.defaultAction(_inviteIfNeeded);
		}
	}

	/**
	 * If this is called before inflation, only the detector is kept. initActionListeners later
	 * installs its own touch listener, which reads this detector.
	 */
	public void setItemOnTouchListener(GestureDetector gestureDetector, View.OnTouchListener listener) {
		_gestureDetector = gestureDetector;
		if (_mainView != null)
			_mainView.setOnTouchListener(listener);
	}

	/**
	 * Children are looked up once inflation has added them, before the superclass finishes.
	 */
	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}

	public void defaultAction() {
		defaultAction(false);

	}

	/**
	 * Acts only with data present, only for a non-friend or a confirmed friend, and never for the
	 * callme link or the user's own profile. Test calls dial at once. Otherwise the user type
	 * picks the screen, and a foreign friend is invited only when inviteIfNeeded is true. For
	 * example, a foreign friend does nothing on a picture tap but is invited from the detail
	 * button.
	 */
	public void defaultAction(boolean inviteIfNeeded) {
		Ln.d("fc_tmp", "ContactsListItem.showContactDetail() - %s / %s", _data != null ? _data.getId() : null,
				ProfileHandler.instance().getProfileUserId());

		if (_data != null && (!_data.isFriend() || _data.isConfirmedToUser()) && !isCallmeLink()
				&& !ProfileHandler.instance().isProfileUserId(_data.getId())) {
			if (_data.isTestCall()) {
				call(false, false);
				return;
			}

			switch (_data.getUserType()) {
			case Contact.TYPE_GROUP:
				showGroupDetail();
				break;
			case Contact.TYPE_FOREIGN_FRIEND:

				if (inviteIfNeeded) {
					inviteForeignUser();
				}
				break;
			default:
				showContactDetail();
				break;
			}
		}

	}

	/**
	 * The ids array always has two slots, the first and second records' userids, and a slot stays
	 * null when its record is missing. The user type goes along as an extra.
	 */
	private void showContactDetail() {

		Intent intent = new Intent(getContext(), ContactDetailActivity.class);

		String[] extraData = new String[2];
		if (_data.getFirst() != null)
			extraData[0] = _data.getFirst().userid;
		if (_data.getSecond() != null)
			extraData[1] = _data.getSecond().userid;

		String id1 = null;
		String id2 = null;

		if (_data.getFirst() != null)
			id1 = _data.getFirst().userid;

		if (_data.getSecond() != null)
			id2 = _data.getSecond().userid;

		Ln.d("fc_tmp", "ContactListItem.showContactDetail() - %s / %s", id1, id2);

		intent.putExtra("extra_data_ids", extraData);
		intent.putExtra("extra_data_usertype", _data.getUserType());

		getContext().startActivity(intent);
	}

	/**
	 * Assumes the first record is present. The invitation is built inside the blocking task from
	 * its names and e-mail, plus the invite comment from preferences or the standard text. The
	 * mediator's boolean result chooses the success or error toast.
	 */
	private void inviteForeignUser() {
		LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {

			@Override
			public boolean run() {
				ContactData member = _data.getFirst();

				String defaultComment = getContext().getString(R.string.InviteFriendStdMessage);
				String comment = PreferenceExtra.getString(getContext(), R.string.key_defaultInviteMessage, defaultComment);

				Invitation invitation = new Invitation(member.firstname, member.name, member.eMail, comment);

				return FriendCallerServiceMediator.instance().inviteFriend(invitation, true);
			}

			@Override
			public int getResultCode() {
				return 0;
			}
		});
		task.setPositiveRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());
					Toast.makeText(getContext(), R.string.FacebookInviteSuccessfullyPosted, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.setNegativeRunnable(new Runnable() {

			@Override
			public void run() {
				try {
					Toast.makeText(getContext(), R.string.GeneralError, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.run();
	}

	private void showGroupDetail() {
		GroupDetailActivity.openGroupDetailActivity(getContext(), _data.getId());
	}

	public boolean isDeletePreconditionSatisfied() {
		return _isDeletePreconditionSatisfied;
	}

	/**
	 * Red marks a row whose delete precondition holds; the color change is posted through the
	 * handler.
	 */
	public void setDeletePreconditionSatisfied(boolean value) {
		_isDeletePreconditionSatisfied = value;

		int color = _isDeletePreconditionSatisfied ? getResources().getColor(R.color.red) : getResources().getColor(
				R.color.view_content_messages_list_item_title_contact_color);

		_handler.post(new SetTextColorRunnable(_title, color));
	}

	/**
	 * Casts the parent, so the row must sit directly in a ListView or a ClassCastException
	 * follows.
	 */
	public ListView getContactsListView() {
		return (ListView) getParent();
	}

	/**
	 * Requires the context to be a BaseActivity.
	 */
	public BaseView getBaseView() {
		return ((BaseActivity) getContext()).getView();
	}

	/**
	 * Order matters here: direct pick wins over every modus check. With flags 3 and phone numbers
	 * present, the slider opens for number choice; with flag 1 alone, RESULT_OK carries the user
	 * id and the activity finishes. lazyLoad runs first so hasPhoneNumbers sees loaded data.
	 * Otherwise a non-clickable row shows a toast, a group-add row opens group creation, selection
	 * modus toggles the row, and non-foreign rows open the slider.
	 */
	public void onClicked() {
		boolean isDirectPick = false;
		boolean isPickNumber = false;

		if (_data != null) {
			if ((_flags & FLAG_DIRECT_PICK) != 0)
				isDirectPick = true;
			if ((_flags & FLAG_PICK_NUMBER) != 0)
				isPickNumber = true;

			Ln.d("fc_tmp", "ContactsListItem.onCilcked() - direct pick: %b, pick number: %b", isDirectPick, isPickNumber);

			if (isDirectPick) {
				_data.lazyLoad(getContext());
				if (isPickNumber && _data.hasPhoneNumbers()) {
					showContextSlider();
				} else {
					Intent intent = new Intent();
					intent.putExtra("fc_extra_data_user_id", _data.getId());
					((Activity) getContext()).setResult(Activity.RESULT_OK, intent);
					Ln.d("fc_tmp", "ContactsListItem.onCilcked() - direct pick: %s / %s", "fc_extra_data_user_id", _data.getId());

					((Activity) getContext()).finish();
				}
				return;
			} else if (!isItemClickable()) {
				Toast.makeText(getContext(), R.string.message_action_not_allowed, Toast.LENGTH_SHORT).show();
			} else if (_data.getUserType() == Contact.TYPE_GROUP_ADD)
				onAddGroupClicked();
			else if (_modus.isSelection()) {
				boolean selected = toggleSelection();
				Ln.d("fc_tmp", "toggle Selection: %b", selected);
			} else if (_data.getUserType() != Contact.TYPE_FOREIGN_FRIEND) {
				showContextSlider();
			}
		}
	}

	/**
	 * Only the Delete modus restricts clicks; every other modus leaves the row clickable.
	 */
	private boolean isItemClickable() {
		boolean clickable = true;

		switch (_modus) {
		case Delete:
			clickable = isDeleteable();
			break;
		}

		return clickable;
	}

	private void onAddGroupClicked() {
		ActivityExtra.startActivity(getContext(), AddGroupActivity.class);
	}

	public void setItemBackground(int background) {
		_mainView.setBackgroundResource(background);
	}

	/**
	 * Loads the contact in a cancelable blocking task. On success "active_friend" is reset to hold
	 * only this contact's id. The slider opens only when the contact has phone numbers or is a
	 * friend; test calls dial instead, and everything else falls back to defaultAction.
	 */
	public void showContextSlider() {
		LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {

			@Override
			public boolean run() {
				_data.lazyLoad(getContext());
				return true;
			}

			@Override
			public int getResultCode() {
				return 0;
			}
		});
		task.setPositiveRunnable(new Runnable() {

			@Override
			public void run() {
				SelectionManager.instance().clear("active_friend");
				SelectionManager.instance().addToSelection("active_friend", _data.getId());

				PhoneNumberProvider phoneNumberProvider = new PhoneNumberProvider();
				phoneNumberProvider.feed(_data);

				if (!phoneNumberProvider.getItems().isEmpty() || _data.isFriend()) {
					if (_data.isTestCall()) {
						call(false, false);
						return;
					}

					((BaseActivity) getContext()).activateContextSlider(R.layout.slider_context_contact_action);
					ContextSlider contextSlider = ((BaseActivity) getContext()).getContextSlider();
					if (contextSlider == null || contextSlider.getSliderContent() == null
							|| !(contextSlider.getSliderContent() instanceof ContactActionContext)) {
						((BaseActivity) getContext()).activateContextSlider(R.layout.slider_context_contact_action);
						contextSlider = ((BaseActivity) getContext()).getContextSlider();
					}
					ContactActionContext context = (ContactActionContext) contextSlider.getSliderContent();
					context.setFlags(_flags);
					contextSlider.showSlider(true);

					// Data is handed to the slider content after the flags are set and the slider
					// is shown.
					context.setData(getData());

					Ln.d("fc_tmp", "Showing Slider for: %s", getData().getDisplayName());
				} else {
					defaultAction();
				}
			}
		});
		task.setCancelable(true);
		task.setDialogDelay(1000); // -- delay before the progress dialog is shown
		task.run();
	}

	/**
	 * Assumes _data is set; artificial users and the callme link are never deleteable.
	 */
	public boolean isDeleteable() {
		return !_data.isArtificialUser() && !isCallmeLink();
	}

	public boolean isCallmeLink() {
		return ProfileHandler.instance().isCallmeLink(_data);
	}

	public Object getExtraDat() {
		return _extraData;
	}

	public void setExtraData(Object data) {
		_extraData = data;
	}

	/**
	 * A res of 0 clears the picture. _pictureUrl is reset so the next remote bitmap is applied
	 * whatever its URL.
	 */
	public void setContactPicture(int res) {
		if (res == 0) {
			getPictureView().setImageDrawable(null);
		} else {
			getPictureView().setImageResource(res);
		}
		_pictureUrl = null;
	}

	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
		if (StringExtra.isEqual(_pictureUrl, url))
			Ln.d("fc_tmp", " --- no need to update picture - ", url);
		else {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					getPictureView().setImageBitmap(bitmap);
					_pictureUrl = url;
				}
			});
		}

	}
}
