/*
 * Shows one group's detail: its title, online status, moderator line, picture, a member list fed
 * by a cursor adapter, and call, video and chat buttons. Turning edit mode on or off (setEditing
 * or toggleEditing) swaps the list filter between the group's members and all friends without
 * groups, fills the shared "friends" selection with the current members, and swaps the title label
 * for an edit field. updateGroup then builds a copy of the group from that selection and the
 * edited title, sends it as XML through the service mediator, and on success shows the copy. View
 * updates are posted through one Handler so that callers on other threads can trigger refreshes.
 */
package com.belmevia.app.android.friendcaller.views.groupdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.contacts.ContactsListModus;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.DownloadManager;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.adapters.JoinedContactCursorAdapter;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.cursorwrapper.MetaCursorWrapper;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterAllFriendsNoGroups;
import com.belmevia.app.android.friendcaller.dataprocessing.core.db.contacts.filter.FriendFilterGroupMembers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessageStatusListener;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogUserPictureChoiceHandler;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.InitialListGroupsState;
import com.belmevia.lib.android.friendcaller.c2callclient.OnlineStatus;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.FriendCallerGroup;
import com.belmevia.lib.android.friendcaller.util.SelectionManager;
import com.belmevia.lib.android.friendcaller.util.extra.MediaExtra;
import com.belmevia.lib.android.friendcaller.util.extra.RichMessageExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ThreadExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetTextRunnable;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Set;

public class ViewContentGroupDetail extends BaseContent{

	/**
	 * Edit-mode flag; it decides whether the title watcher may enable the header OK button,
	 * whether a picture click opens the picture dialog, and whether updateGroup does anything.
	 */
	private boolean _isEditing  = false;
	
	/**
	 * Created on the thread that constructs the view; posted runnables run on that thread's
	 * looper, which lets updateGroup and download callbacks change views.
	 */
	private final Handler _handler = new Handler();

	private ImageView _imagePicture;
	private HorizontalScrollView _scrollName;
	private TextView _labelTitle;
	private TextView _labelStatus;
	private EditText _editTitle;
	private TextView _labelModerator;
	private ImageButton _buttonCall;
	private ImageButton _buttonVideo;
	private ImageButton _buttonChat;
	private ListView _memberListView;
	
	/**
	 * Group currently shown, null until setData; editing mode and a picture click in edit mode
	 * read it directly, so setData must come first.
	 */
	private FriendCallerGroup _data;

	public ViewContentGroupDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children can only be found once inflation has finished, so lookup happens here rather
		// than in the constructor.
		initChildren();
		Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());
	}

	private void initChildren() {
		//Picture
		_imagePicture = (ImageView)findViewById(R.id.view_content_group_detail_image_picture);
		
		//Name
		_scrollName = (HorizontalScrollView)findViewById(R.id.view_content_group_detail_scroll_name);
		_labelTitle = (TextView)findViewById(R.id.view_content_group_detail_label_user_name);
		_editTitle = (EditText)findViewById(R.id.view_content_group_detail_label_user_name_edit);
		_labelModerator = (TextView)findViewById(R.id.view_content_group_detail_label_moderator);
		_labelStatus = (TextView)findViewById(R.id.view_content_group_detail_label_user_status);
		
		//Action buttons
		_buttonCall = (ImageButton)findViewById(R.id.view_content_group_detail_button_call);
		_buttonVideo = (ImageButton)findViewById(R.id.view_content_group_detail_button_video);
		_buttonChat = (ImageButton)findViewById(R.id.view_content_group_detail_button_msg);

		//ListView
		_memberListView = (ListView)findViewById(R.id.view_content_group_detail_contactsListView);
		_memberListView.setFastScrollEnabled(true);
		
		// Listeners are attached only after every child field is assigned, because they read those
		// fields.
		initActionListeners();
	}

	
	private void initActionListeners() {
		_imagePicture.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onPictureClicked();				
			}
		});
		// Selecting all text on focus means typing replaces the whole group name.
		_editTitle.setOnFocusChangeListener( new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean hasFocus) {
                if(hasFocus) {
                	_editTitle.setSelection(0, _editTitle.getText().length());
                }

            }
        } );
		// Keeps the header OK button enabled only while the title is non-empty, and only in edit
		// mode; clearing the field to "" disables OK so an empty name cannot be submitted.
		_editTitle.addTextChangedListener(new TextWatcher() {

			boolean _isValid = false;
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				_isValid = s.length() > 0;
				Ln.d("fc_tmp", "Title changed; is valid: %b", _isValid);
				if (_isEditing)
					getBaseView().getHeader().getButtonRight().setEnabled(_isValid);				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		} );
		
		
		// The same call helper serves audio (false) and video (true).
		_buttonCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call(false);				
			}
		});
		
		_buttonVideo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				call(true);				
			}
		});
		
		_buttonChat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				sendMessage();			
			}
		});
	}
	
	public ListView getListView() {
		return _memberListView;
	}
	
	/**
	 * Ignores both arguments and only logs the call stack; the member list gets its adapter
	 * through setCursorListAdapter.
	 */
	public void setListAdapter(CustomExpandableListAdapter<Contact> adapter, InitialListGroupsState initialGroupState) {
		Ln.e("fc_error", "# # # Warning: list_refactoring : \n%s", ThreadExtra.getCallStack());

	}
	
	/**
	 * The adapter set here must hold a MetaCursorWrapper cursor, because updateAdapterModus casts
	 * the current adapter's cursor to that type and reuses it.
	 */
	public void setCursorListAdapter(CursorAdapter adapter) {
		if (_memberListView != null && adapter != null)
			_memberListView.setAdapter(adapter);
		else {
			assert false;
		}
	}
	

	
	/**
	 * Returns true after the mediator accepts the update, and also when any exception is thrown;
	 * returns false when not editing, when no group is set, when fewer than two friends are
	 * selected, or when the XML is empty.
	 */
	public boolean updateGroup() { // returns true if completed, either by success or by error
		boolean bRet = false;
		
		if (_isEditing && _data != null) {
			try {
				
				// Hide keyboard
		        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(_editTitle.getWindowToken(), 0);
		        
		        
				Set<String> selectedItems = getSelectedItems();
				Ln.d("fc_tmp", "SelectedItems: %s", (selectedItems == null ? -1 : selectedItems.size()));
				// With one selected friend, for example, nothing is sent and the result stays
				// false.
				if (selectedItems != null && selectedItems.size() >= 2) {
					
					Ln.d("fc_tmp", "SelectedItems: %s", selectedItems.iterator().next());
					
					// The change is made on a copy, so _data stays as it was if the mediator
					// rejects the update.
					final FriendCallerGroup dataClone = new FriendCallerGroup(_data);					
					dataClone.setMembers(SelectionManager.instance().getSelection("friends"));					
					dataClone.setName(_editTitle.getText().toString());
					
					final String xml = dataClone.toXml();
					if (!StringExtra.isNullOrEmpty(xml)) {
						bRet = FriendCallerServiceMediator.instance().updateGroup(xml);				
						if (bRet) {
							// setData redraws the header and picture, so it is posted to the
							// Handler rather than run on the caller's thread.
							_handler.post(new Runnable() {								
								@Override
								public void run() {								
									setData(dataClone);
								}
							});
						}
					}
				}
			}catch (Exception e) {
				bRet = true;			
				e.printStackTrace();
			}				
		}
		return bRet; 
	}
	
	private Set<String> getSelectedItems() {
		return SelectionManager.instance().getSelection("friends");
	}
	
	public void setData(final FriendCallerGroup group) {
		setData(group, true);
	}
	/**
	 * With refresh false only the picture is redrawn; a null group just clears _data and leaves
	 * the views as they are.
	 */
	public void setData(final FriendCallerGroup group, boolean refresh) {
		_data = group;
		if (group != null) {
			if (refresh) {
				refreshHeader();
			}
			refreshUserPicture();
		}
	}
	
	public FriendCallerGroup getData() {
		return _data;
	}

	private void refreshHeader() {
		
		if (_data != null) {
		
			// The group's header data comes from the friends provider row whose id is the group
			// id.
			ContactData contact = ContactContentProvider.getContactDataById(
					getContext(), 
					ContactContentProvider.CONTENT_URI_FRIENDS, 
					_data.getId());
			refreshHeader(contact);
		}
	}

	private void refreshHeader(final ContactData contact) {
		// With no matching row the title is empty and the status shows Online.
		final OnlineStatus status = contact != null ? contact.status : OnlineStatus.Online;
		_handler.post(new SetTextRunnable(_labelTitle, StringExtra.toNiceString(contact != null ? contact.getDisplayName() : "")));
		_handler.post(new SetTextRunnable(_labelStatus, StringExtra.toNiceString(status.toString())));
		
		
		refreshModerator(contact != null ? contact.groupOwner : null);
	}
	
	/**
	 * A null or empty moderator name is replaced by the "unknown" string.
	 */
	private void refreshModerator(String moderatorName) {
		final String label = getContext().getString(R.string.group_detail_moderator);
		final String name = StringExtra.isNullOrEmpty(moderatorName) ? 
				getContext().getString(R.string.group_detail_moderator_unknown) : 
				moderatorName;
		
		_handler.post(new SetTextRunnable(_labelModerator, name));
	}
	
	
	public void toggleEditing() {
		_isEditing = !_isEditing;
		updateEditingModus();
	}
	
	/**
	 * Acts only on a real change, so repeated calls do not rebuild the list adapter; toggleEditing
	 * always flips.
	 */
	public void setEditing(boolean value) {
		if (_isEditing != value) {
			_isEditing = value;
			updateEditingModus();
		}
	}
	
	private void updateEditingModus() {
		updateAdapterModus();
		updateEditName();
	}

	/**
	 * Each switch copies the shown title into the edit field, so editing starts from the current
	 * name.
	 */
	private void updateEditName() {
		_editTitle.setText(_labelTitle.getText());
		
		int editVisibility = _isEditing ? View.VISIBLE : View.GONE;
		int labelVisibility = !_isEditing ? View.VISIBLE : View.GONE;
		
		_scrollName.setVisibility(labelVisibility);
		_editTitle.setVisibility(editVisibility);
	}
	
	/**
	 * Reuses the current adapter's cursor and calls clear on it, then adds one filter and wraps it
	 * in a new JoinedContactCursorAdapter. In edit mode the "friends" selection is set to the
	 * current members first, so updateGroup starts from the existing membership.
	 */
	private void updateAdapterModus() {
		
		ContactsListModus listModus = ContactsListModus.Normal;
		MetaCursorWrapper cursor = (MetaCursorWrapper)((CursorAdapter)_memberListView.getAdapter()).getCursor();
		cursor.clear();
		JoinedContactCursorAdapter adapter = null;		
		
		if (_isEditing) {
			
			Ln.d("fc_tmp", "ViewContentGroupDetail.updateAdapterModus() - members: %s",  Arrays.toString(_data.getMembers().toArray()));			
			SelectionManager.instance().replace("friends", _data.getMembers());
			
			listModus = ContactsListModus.AddToGroup;
			cursor.addFilter(new FriendFilterAllFriendsNoGroups());
			
			adapter = new JoinedContactCursorAdapter(getContext(), cursor);
			Ln.d("fc_tmp", "ViewContentGroupDetail.updateAdapterModus() - Cursor: %s", Arrays.toString(cursor.getColumnNames()));			
		}
		else {
			
			listModus = ContactsListModus.Normal;
			cursor.addFilter(new FriendFilterGroupMembers(_data));
			adapter = new JoinedContactCursorAdapter(getContext(), cursor);
		}

		adapter.setModus(listModus);
		_memberListView.setAdapter(adapter);
	}
	
	
	/**
	 * Calls go out only when handleMustBeOnline returns false; the group id is the call target and
	 * the video flag is passed for both video arguments.
	 */
	private void call(boolean video) {
		
		try {
			if (_data != null) {
				
				if (!BaseView.handleMustBeOnline(getContext(), null)) {
				
					CallPane.instance().call(getContext(), _data.getId(), false, video, video);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the message history for the group id, passed under the "extra_data_userid" extra.
	 */
	private void sendMessage() {
		try {
			if (!BaseView.handleMustBeOnline(getContext(), null)) {
				
				Intent msgIntent = new Intent(getContext(), MessagesHistoryActivity.class);
				msgIntent.putExtra("extra_data_userid", _data.getId());
				getContext().startActivity(msgIntent);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only in edit mode; the picture file is named after the group id plus ".png", and the context
	 * must be an Activity for the dialog.
	 */
	protected void onPictureClicked() {
		
		if (_isEditing) {
			String filename = _data.getId() + ".png";
					
			DialogUserPictureChoiceHandler.startNewDialog((Activity)getContext(), filename);
		}
	}	
	
	public void refreshUserPicture() {
		refreshUserPicture(true);
	}
	
	/**
	 * No image URI shows the default picture. Otherwise a local file keyed by group id and URI key
	 * is used: if missing, a download starts only when tryDownloadIfNotExist is true; if present,
	 * it is decoded on the Handler. Any exception posts the default picture.
	 */
	public void refreshUserPicture(boolean tryDownloadIfNotExist) {
		try {
						
			Ln.d("fc_tmp", "refreshUserPicture() - %s", _data.toXml());			
			String pictureUri = _data.getImage();
			if (StringExtra.isNullOrEmpty(pictureUri)) {
				setDefaultPicture();
			}
			else {
				String key = RichMessageExtra.extractKey(pictureUri);
				final File pictureFile = MediaExtra.getProfileMediaFile(_data.getId(), key);
				if (!pictureFile.exists()) {
					
					if (tryDownloadIfNotExist)
						tryDownloadImage();
				}
				else {
					// The stream is opened here but closed in the posted runnable's finally, after
					// decoding.
					final InputStream inputStream = new BufferedInputStream(new FileInputStream(pictureFile));
					
					_handler.post(new Runnable() {
						public void run() {
							try {
								_imagePicture.setImageBitmap(BitmapFactory.decodeStream(inputStream));
							}
							finally {
								try {
									inputStream.close();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
					});
					
							
				}
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			_handler.post(new Runnable() {
				public void run() {
					setDefaultPicture();
				}
			});
		}
	}
	
	/**
	 * Downloads into the same file path that refreshUserPicture checks. On Finished it calls
	 * refreshUserPicture(false), so a download that leaves no file cannot start another download.
	 */
	private void tryDownloadImage() {
		final String uriImage = _data.getImage();
		
		Ln.d("fc_tmp", "ViewContentEditProfile.tryDownloadImage() - %s", uriImage);
		
		if (!StringExtra.isNullOrEmpty(uriImage)) {
			String key = RichMessageExtra.extractKey(uriImage);
			File file = MediaExtra.getProfileMediaFile(_data.getId(), key);
			String strFile = file.getAbsolutePath();
			
			RichMessagingManager.instance().loadFile(uriImage, strFile, new RichMessageStatusListener() {
				
				@Override
				public void onRichMessageStatus(String sourceId, String key,
						DownloadManager.State state, Object[] params) {

					Ln.d("fc_tmp", "ViewContentEditProfile.onRichMessageStatus() - %s / %s / %s", state, sourceId, key);
					
					if (state == DownloadManager.State.Finished) {
						refreshUserPicture(false);
					}
				}
			});
			
		}
	}




	/**
	 * Sets the view directly; the missing-URI branch calls it in place, while the error path posts
	 * it.
	 */
	private void setDefaultPicture() {

		_imagePicture.setImageResource(R.drawable.std_picture_group_src);
	}

	
	
}
