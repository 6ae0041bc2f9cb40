/*
 * One row of the message list. After inflation it looks up the picture, title text views and
 * icons, and makes the whole row clickable. setData stores the resolved message event and lets an
 * optional decorator fill the row through the public setters. Remote pictures arrive through
 * onRemoteBitmapLoaded, which posts the update to the row's Handler. A click opens the message
 * history for the event's user id.
 */
package com.belmevia.app.android.friendcaller.views.messages;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.views.core.IEventListItem;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.extra.ResourcesExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MessagesListItem extends RelativeLayout implements BitmapManager.IBitmapListener, IEventListItem<Message> {

	/**
	 * Bound to the Looper of the thread that constructs the row, so bitmap callbacks from other
	 * threads are applied on that thread.
	 */
	private final Handler _handler = new Handler();

	/**
	 * Short time format read from app resources once per row and used by the epoch-millisecond
	 * setTitle.
	 */
	private SimpleDateFormat _dateFormat;
	
	private ImageView _picture;

	private ImageView _iconMissed;

	private ImageView _iconSms;

	private final boolean _isNumber = false;
	private final boolean _isNumberResolved = true;
	
	private ResolvedEvent<Message> _data;

	private final ListItemTitle  _title = new ListItemTitle(); 

	/**
	 * URL of the remote bitmap currently shown; every setPicture call, including the default
	 * picture, resets it to null.
	 */
	private String _pictureUrl;
	
	public MessagesListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDateFormat();
	}

	
	private void initDateFormat(){
		_dateFormat = ResourcesExtra.getStdTimeFormatShort(FriendCallerApp.getAppContext().getResources());
	}
	
	private void initActionListeners(){
		this.setOnClickListener(new OnThisClickListener());
	}

	public void setMissed(boolean missed){
		int visibility = missed ? View.VISIBLE : View.GONE;
		_iconMissed.setVisibility(visibility);
	}

	public boolean isNumber() {
		return _isNumber;
	}

	@Override
	public void setData(ResolvedEvent<Message> data, IDecorator<IEventListItem<Message>,ResolvedEvent<Message>> decorator) {
		// The event is stored before decorating because setDefaultPicture and the click listener
		// read _data.
		_data = data;	
		if(decorator != null) {
			decorator.decorate(this, data);
		}
	}

	public boolean isNumberResolved() {
		return _isNumberResolved;
	}

	public ListItemTitle getTitle() {
		return _title;
	}

	
	/**
	 * Formats epoch milliseconds with the short time format, then defers to the string overload.
	 */
	public void setTitle(String contact, long timestamp, String number) {
		Date date = new Date(timestamp);
		String sdate = _dateFormat.format(date).toString();
		setTitle(contact, sdate, number);
	}

	/**
	 * Only works after onFinishInflate, since the title text views stay null until initChildren
	 * looks them up.
	 */
	public void setTitle(String contact, String timestamp, String number) {
		_title.contact.setText(contact);
		_title.timestamp.setText(timestamp);
		_title.number.setText(number);
	}

	

	private void initChildren(){
		if(_title == null){
			assert(false);
			return;
		}
			
		_picture = (ImageView)this.findViewById(R.id.view_content_messages_list_item_picture);
		_title.contact = (TextView)findViewById(R.id.view_content_messages_list_item_contact);
		_title.timestamp = (TextView)findViewById(R.id.view_content_messages_list_item_timestamp);
		_title.number = (TextView)findViewById(R.id.view_content_messages_list_item_number);
		
		_iconMissed = (ImageView)findViewById(R.id.view_content_messages_list_item_icon_newmessage);
		_iconSms = (ImageView)findViewById(R.id.view_content_messages_list_item_sms);
		
		initActionListeners();

	}


	public class ListItemTitle{
		public TextView contact;
		public TextView timestamp;
		public TextView number;
	}

	public ImageView getSmsIcon() {
		return _iconSms;
	}


	public ImageView getMissedIcon() {
		return _iconMissed;
	}

	@Override
	protected void onFinishInflate() {
		initChildren();
		super.onFinishInflate();
	}


	public ImageView getPictureView() {
		return _picture;
	}
	
	public void setPicture(int res){
		if(res == 0) {
			getPictureView().setImageDrawable(null);
		}
		else {		
			getPictureView().setImageResource(res);
		}
		_pictureUrl = null;
	}
	
	/**
	 * Needs setData to have run first, as _data is read directly; an event without a contact gets
	 * the single-user picture.
	 */
	public void setDefaultPicture() {
		// user type 2 is a group contact
		int res = _data.contact != null && _data.contact.userType == Contact.TYPE_GROUP ? 
				R.drawable.std_picture_group_small_src : R.drawable.std_picture_user_src;
		
		setPicture(res);				
	}


	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
		
		// A load whose URL matches the one already shown is dropped; any other is queued onto the
		// handler.
		if(StringExtra.isEqual(_pictureUrl, url)){
			Ln.d("fc_tmp", " --- no need to update picture - ", url);
		}
		else {
			_handler.post(new Runnable() {
				public void run() {
					Ln.d("fc_tmp", "MessagesListItem.post() - image - %s", url);
					// A null bitmap falls back to the default picture, which leaves _pictureUrl
					// null, so a later load of the same URL is applied again.
					if (bitmap == null) {
						setDefaultPicture();
					} else {
							getPictureView().setImageBitmap(bitmap);
							_pictureUrl = url;
					}
				}
			});
		}
	}

	
	private class OnThisClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {	
			// Without a user id no history can be opened, so the click only logs an error.
			String userid = _data.event.getUserid();
			if(StringExtra.isNullOrEmpty(userid)){
				Ln.e("fc_error", "* * * Error: MessageListItem.OnThisClickListener - user id is null!");
			}
			else {
				Intent startIntent = new Intent(getContext(), MessagesHistoryActivity.class);
				startIntent.putExtra("extra_data_userid", userid);
				getContext().startActivity(startIntent);
			}
		}
		
	}
}
