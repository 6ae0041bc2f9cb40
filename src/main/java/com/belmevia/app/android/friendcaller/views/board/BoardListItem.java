/*
 * One message board row: a picture on the left and a swappable content view in a container.
 * setContent must come before setData, because setData keeps data and runs the decorator only when
 * content exists, and getData returns null until then. Tapping the picture starts sending a
 * message to the event's contact; a long press opens a group or contact detail screen. Remote
 * pictures arrive through IBitmapListener, are applied on the handler's thread, and their url is
 * remembered so a repeat delivery of the same url is skipped.
 */
package com.belmevia.app.android.friendcaller.views.board;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.ContactDetailActivity;
import com.belmevia.app.android.friendcaller.activities.GroupDetailActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.views.core.CommunicationButtonsHandler;
import com.belmevia.app.android.friendcaller.views.messageshistory.MessagesHistoryListItemBase;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

public class BoardListItem extends RelativeLayout implements BitmapManager.IBitmapListener {

	private ImageView _pictureView;

	private ResolvedEvent<Message> _data;

	private ViewGroup _contentContainer;

	private MessagesHistoryListItemBase _content;
	
	@SuppressWarnings("unused")
	private IDecorator<MessagesHistoryListItemBase, ResolvedEvent<Message>> _contentDecorator;
	
	
	/**
	 * Url of the bitmap now shown; cleared by setDefaultPicture so the next load is always
	 * applied.
	 */
	private String _pictureUrl;
	
	private final Handler _handler = new Handler();

	public BoardListItem(Context context, AttributeSet attrs) {
		super(context, attrs);


	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initChildren();
		initActionListeners();
	}

	private void initChildren() {
		_pictureView = (ImageView) findViewById(R.id.view_content_board_listitem_picture_user);
		_contentContainer = (ViewGroup) findViewById(R.id.view_content_board_listitiem_content);
	}

	private void initActionListeners() {
		_pictureView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommunicationButtonsHandler.instance().processSendMessageClicked(getContext(), getData().contact);
			}
		});

		_pictureView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				// Contacts whose user id is a phone number get no detail screen, yet the long
				// press is still reported as handled.
				if(!StringExtra.isPhonenumber(_data.contact.userid)) {
					try {
						if (_data.contact.isGroup()) {
							GroupDetailActivity.openGroupDetailActivity(
									getContext(), _data.contact.userid);

						} 
						else {
							showContactDetail();
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				return true;
			}
		});
	}

	public ViewGroup getContentContainer() {
		return _contentContainer;
	}

	public MessagesHistoryListItemBase getContentView() {
		return _content;
	}

	public synchronized void setContent(MessagesHistoryListItemBase content)  {
		_content = content;
		// The container holds exactly one content view; any earlier one is removed first.
		_contentContainer.removeAllViews();
		_contentContainer.addView(content, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		forceLayout();
	}

	public ImageView getPictureView() {
		return _pictureView;
	}

	public synchronized void setData(ResolvedEvent<Message> data,
			IDecorator<BoardListItem, ResolvedEvent<Message>> decorator) {

		// Without content, the data is not stored and the decorator is not called.
		if (_content != null) {
			_data = data;
			if (decorator != null) {
				decorator.decorate(this, data);
			}
		}
	}

	public void setPicture(int res) {
		 _pictureView.setImageResource(res);
	}

	public ResolvedEvent<Message> getData() {
		return _content != null ? _data : null;
	}

	/**
	 * Picks the placeholder: no data gives the user picture; otherwise the phone-number check wins
	 * over the group check, so a phone number contact gets the contact picture even if typed as a
	 * group, a group gets the small group picture, and anything else gets the user picture.
	 */
	public void setDefaultPicture() {
		_pictureUrl = null;
		ResolvedEvent<Message> data = getData();
		if(data == null) {
			setPicture(R.drawable.std_picture_user_src);
		}
		else {
			int defaultPicture;
			if(data.contact.isPhoneNumberContact()) {
				defaultPicture = R.drawable.std_picture_contact_src;
			}
			else if (data.contact.userType == Contact.TYPE_GROUP) {
				defaultPicture = R.drawable.std_picture_group_small_src;
			}
			else {
				defaultPicture = R.drawable.std_picture_user_src;
			}

			setPicture(defaultPicture);
		}
	}
	
	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
		
		// The url already on screen means the bitmap is already shown, so nothing is posted.
		if(StringExtra.isEqual(_pictureUrl, url)) {
			Ln.d("fc_tmp", " --- BoardListItiem.onRemotebitmapLoaded() - no need to update picture - ", url);
			return;
		}
		
		_handler.post(new Runnable() {

			@Override
			public void run() {
				// A failed load (null bitmap) falls back to the placeholder, which also clears
				// _pictureUrl.
				if(bitmap == null) {
					setDefaultPicture();
				}
				else {
					getPictureView().setImageBitmap(bitmap);
					_pictureUrl = url;
				}
			}
		});
	}

	private void showContactDetail() {
		// Look up the email address in the local contact data base as well.
		if (!_data.contact.isTestCall()) {
			ContactData secondData = ContactContentProvider.getContactDataByEmail(getContext(),
					ContactContentProvider.CONTENT_URI_CONTACTS, _data.contact.eMail);

			
			// The detail screen gets two ids: the board contact's own id and the id of a local
			// contact with the same email, or null when none matches.
			String[] ids = new String[] {_data.contact.userid, secondData != null ? secondData.userid : null};
			
			Intent intent = new Intent(getContext(), ContactDetailActivity.class);
			intent.putExtra("extra_data_ids", ids);
			intent.putExtra("extra_data_usertype", _data.contact.userType);
			getContext().startActivity(intent);
		}
	}

}
