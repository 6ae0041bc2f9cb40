/*
 * A contacts content view that holds the list of contacts and an invite button. After inflation it
 * finds both children and wires the button; callers then supply a cursor adapter and switch the
 * list mode, which is passed on to that adapter. As an item listener it decides whether the invite
 * button shows, posting each visibility change through a handler. Its invite flow opens a choice
 * dialog that leads to inviting, sharing a call-me link to the Facebook feed, or creating a group,
 * and each path returns early when handleMustBeOnline reports true.
 */
package com.belmevia.app.android.friendcaller.views.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.SelectContactActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.JoinedContactCursorAdapter;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogInviteChoiceHandler;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogSpreadChoice;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogResult;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.InputTextDialog;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.OnDialogCloseListener;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FBExtra;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

import java.util.Map;

public class ViewContentContacts extends BaseContent
implements IItemsChangedListener<String, Contact>{
	private final String _editing = null;
	/**
	 * Cached answer for isModeratorOfEditedGroup; null means not yet known.
	 */
	private Boolean _isModeratorOfEditedGroup = null;
	private ContactsListModus _modus = ContactsListModus.Normal;
	/**
	 * Created with the view, so it posts to the looper of the thread that constructs the view;
	 * onItemsChanged uses it so visibility changes run there even when items change on another
	 * thread.
	 */
	private final Handler _handler = new Handler();

	private ListView _contactsListView;
	private Button _buttonInvite;
	/**
	 * Only allows the button; whether it actually shows is decided per items change in
	 * onItemsChanged.
	 */
	private boolean _showInviteButton;
	
	public ViewContentContacts(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Needs the inflated layout, so it runs only from onFinishInflate; before that both fields are
	 * null and showInviteButton or handleModusChanged would fail.
	 */
	private void initChildren() {
		_contactsListView = (ListView)findViewById(R.id.view_content_contacts_contactsListView);
		_buttonInvite = (Button)findViewById(R.id.view_content_contact_button_invite);
		
		_contactsListView.setFastScrollEnabled(true);
		
		initActionListeners();
	}
	
	public void setContactsListAdapter(CursorAdapter adapter) {
		if (_contactsListView != null && adapter != null) {
			_contactsListView.setAdapter(adapter);
		} else {
			assert false;
		}	
	}
	
	public ListView getListView() {
		return _contactsListView;
	}
	
	/**
	 * Passing true does not make the button visible at once; it only lets the next onItemsChanged
	 * show it.
	 */
	public void showInviteButton(boolean show) {
		_showInviteButton = show;
		if(!show) {
			_buttonInvite.setVisibility(View.GONE);
		}
	}
	
	private void initActionListeners() {
		_buttonInvite.setOnClickListener(new OnInviteButtonClickListener());
	}
	
	@Override
	protected void onFinishInflate() {
		
		initChildren();
		
		super.onFinishInflate();
	}
	

	/**
	 * Does nothing when the mode is unchanged. Only a switch back to Normal clears the "friends"
	 * and "contacts" selections, so going from Normal to another mode keeps them.
	 */
	public void setModus(ContactsListModus modus) {
		if (modus != _modus) {
			if(modus == ContactsListModus.Normal) {
				SelectionManager.instance().clear("friends");
				SelectionManager.instance().clear("contacts");
			}
			_modus = modus;
			Ln.d("fc_tmp", "ContactList - set modus: %s", _modus);	
			handleModusChanged();
		}
	}

	public ContactsListModus getModus() {
		return _modus;
	}

	
	public String getEditing() {
		return _editing;
	}

	public void setEditing(String value) {
		Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s",
				ThreadExtra.getCallStack());
	}

	public void updateAdapter() {
		Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s",
				ThreadExtra.getCallStack());
	}

	public boolean isModeratorOfEditedGroup() {
		if (_editing == null) {
			_isModeratorOfEditedGroup = false;
		} else if (_isModeratorOfEditedGroup != null) {
			return _isModeratorOfEditedGroup;
		} else {
			Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s",
					ThreadExtra.getCallStack());
		}
		return false;
	}


	/**
	 * The cast requires that the list's adapter is a JoinedContactCursorAdapter, although
	 * setContactsListAdapter accepts any CursorAdapter; with no adapter set yet the mode is only
	 * stored.
	 */
	private void handleModusChanged()
	{
		JoinedContactCursorAdapter adapter = (JoinedContactCursorAdapter)_contactsListView.getAdapter();
		if(adapter != null) {
			adapter.setModus(_modus);
			// Refreshes the rows so they are redrawn for the new mode.
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Runs on the handler's thread, so the button and list are only touched there.
	 */
	private class SetButtonVisibility implements Runnable {
		private final int _visibility;

		public SetButtonVisibility(int visibility) {
			_visibility = visibility;
		}
		
		@Override
		public void run() {
			_buttonInvite.setVisibility(_visibility);
			// Marks the list for a fresh layout pass, since the button appearing or going away
			// changes the space left to the list.
			_contactsListView.forceLayout();
		}
	}
	
	private synchronized void setInviteButtonVisibility(int visibility) {
		_handler.post(new SetButtonVisibility(visibility));
	}
	
	/**
	 * With the button allowed, it shows only for a non-null map of fewer than two items: 0 or 1
	 * items give VISIBLE, while 2 or more items or a null map give GONE. When not allowed it is
	 * always GONE.
	 */
	@Override
	public void onItemsChanged(IItemsProvider<String, Contact> provider,
			Map<String, Contact> items) {
		
		if(!_showInviteButton) {
			setInviteButtonVisibility(View.GONE);
		}
		else if(items != null && items.size()<2) {			
			setInviteButtonVisibility(View.VISIBLE);
		}
		else {
			setInviteButtonVisibility(View.GONE);	
		}
	}
	
	private class OnInviteButtonClickListener implements View.OnClickListener {
		 @Override
		 public void onClick(View v) {
			 handleInvite();
		 }
	}

	/**
	 * The dialog's result is read only once it is dismissed, and then dispatched to one of three
	 * handlers.
	 */
	public void inviteFriends() {
		if(handleMustBeOnline())
			return;
		
		DialogSpreadChoice spreadChoiceDialog = new DialogSpreadChoice(getContext());
		spreadChoiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				DialogSpreadChoice.Result result = ((DialogSpreadChoice)dialog).getResult();
				switch(result) {
				case Invite:
					handleInvite();
					break;
				case FacebookShareCallMeLink:
					handleFacebookShareCallmeLink();
					break;
				case CreateGroup:
					handleCreateGroup();
					break;
				default:
					assert false;
				}	
			}
		});
		spreadChoiceDialog.show();

	}
	
	/**
	 * Hands the runnable to the task along with a success text and a general error text. The
	 * runnable itself reports only true or false.
	 */
	private void startShareCallmeLinkThread(String message) {
		LongBlockingTask task = new LongBlockingTask(getContext(), new ShareCallMeLinkRunnable(message), getContext().getString( R.string.FacebookShareCallmeSuccessfullyPosted), getContext().getString(R.string.GeneralError));
		task.run();
	}

	private class ShareCallMeLinkRunnable implements IRunnableWithResult {
		
		String _message;
		public ShareCallMeLinkRunnable(String message)
		{
			_message = message;
		}

		@Override
		public int getResultCode() {
			return 0;
		}

		@Override
		public boolean run() {
			boolean result = true;
			Profile profile = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData();
			if(profile != null && profile.isCallMeLinkActive()) {
				String link = profile.getCallMeLink().getLink();
				Ln.d("fc_tmp", "Callmelink: %s", link);
				Bundle bundle = FBExtra.getDefaultShareCallMeBundle(getContext(), _message,link);
				FacebookManager.instance().feedMe(bundle);
			}
			else {
				result = false;
			}
			return result;
		}
	}
	
	private void handleCreateGroup() {
		Intent intent = new Intent(getContext(), SelectContactActivity.class);
		// This flag opens the contact selection screen in group-creation mode.
		intent.putExtra("com.belmevia.app.android.friendcaller.SelectContactActivity.typeCreateGroup", true);
		getContext().startActivity(intent);
	}
	
	private void handleInvite() {
		if(handleMustBeOnline())
			return;
		DialogInviteChoiceHandler.startNewDialog(getContext());
	}
	
	/**
	 * Opens a four-line, multi-line text input prefilled with a default share message, and shares
	 * only if the dialog closes with a positive result.
	 */
	private void handleFacebookShareCallmeLink() {
		if(handleMustBeOnline())
			return;
		
    	InputTextDialog dialog = new InputTextDialog(getContext());
    	dialog.getInput().setGravity(Gravity.TOP);
    	dialog.getInput().setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	dialog.getInput().setLines(4);
    	dialog.getInput().setVerticalScrollBarEnabled(true);
    	dialog.getInput().setText(getContext().getString(R.string.FBShareCallMeMessage));
    	dialog.setTitle(R.string.FBMessageTitle);
    	dialog.setCloseListener(new OnDialogCloseListener() {
			@Override
			public void onDismiss(DialogResult result, Object... data) {
		    	// Any exception thrown while starting the share is printed and swallowed, so
		    	// closing the dialog cannot crash the view.
		    	try {
					if(result == DialogResult.Positive) {
						String message = dialog.getInputText();
						startShareCallmeLinkThread(message);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	});
    	dialog.show();
	}
}
