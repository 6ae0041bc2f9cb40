/*
 * Renders one call in the call history list. setData stores a resolved call event and lets an
 * optional decorator fill the row through setTitle, setMissed, setCallIcon and setPicture. A tap
 * on a registered, non-test contact opens the contact action slider, while a tap on a phone number
 * shows a hint to press long. A long press dials a phone number through CallPane. Remote pictures
 * arrive in onRemoteBitmapLoaded and are applied on the handler's thread, with _pictureUrl
 * remembering the shown URL so repeats are skipped.
 */
package com.belmevia.app.android.friendcaller.views.callhistory;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.IDecorator;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.views.contacts.ContactActionContext;
import com.belmevia.app.android.friendcaller.views.core.IEventListItem;
import com.belmevia.app.android.friendcaller.views.sliders.ContextSlider;
import com.belmevia.lib.android.friendcaller.common.AnonymousContact;
import com.belmevia.lib.android.friendcaller.common.Call;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.ResolvedEvent;
import com.belmevia.lib.android.friendcaller.util.converter.JoinedContact;
import com.belmevia.lib.android.friendcaller.util.extra.ResourcesExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Timespan;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CallHistoryListItem extends RelativeLayout implements BitmapManager.IBitmapListener, IEventListItem<Call> {
	/**
	 * Holds the child views; its fields stay null until initChildren runs after inflation.
	 */
	private final ListItemTitle _title = new ListItemTitle();
	private TextView _lableMissed;
	private boolean _isNumber = false;
	private SimpleDateFormat _dateFormat;
	private ResolvedEvent<Call> _data;
	/**
	 * URL of the bitmap on display; null when a resource picture or no picture is set, so the next
	 * remote load is applied.
	 */
	private String _pictureUrl = null;
	/**
	 * Created on the thread that builds the view, and used to move bitmap updates onto that
	 * thread.
	 */
	private final Handler _handler = new Handler();
	
	public CallHistoryListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initDateFormat();
	}
	
	private void initDateFormat(){
		// Used by the numeric setTitle to format the timestamp.
		_dateFormat = ResourcesExtra.getStdTimeFormatShort(getResources());
	}

	private void initActionListeners() {
		// Listeners are attached only from initChildren, after inflation.
		setOnClickListener(new OnThisClickListener());
		setOnLongClickListener(new OnThisLongClickListener());

		setOnCreateContextMenuListener(new OnCreateContextMenuListener() {

			@Override
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
				Ln.d("fc_tmp", "Context menu clicked");
			}
		});
	}

	public boolean refreshDecoration() {
		//always return false;
		return false;
	}
	
	public ResolvedEvent<Call> getData(){
		return _data;
	}

	public boolean isNumber() {
		return _isNumber;
	}

	public AnonymousContact getContact() {
		if(_data == null || StringExtra.isNullOrEmpty(_data.event.getParentId()))
			return null;
		
		return null;
	}
	
	private String getDurationString(Timespan duration){
		return "(" + duration.toString(false) + ")";
	}

	public ListItemTitle getTitle() {
		return _title;
	}

	private class OnThisClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onThisClicked();
		}

	};

	private class OnThisLongClickListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			onDirectCall();
			// Returning false leaves the long click unconsumed, so the view can still go on to
			// show its context menu.
			return false;
		}
	};

	public class ListItemTitle {
		public ImageView picture;
		public ImageView icon;
		public TextView contact;
		public TextView timestamp;
		public TextView duration;
	}

	private void call(boolean useVideo, boolean isGroup) {
		// Dials the event's user id; the third argument is always false, and onDirectCall passes
		// no video and no group.
		CallPane.instance().call(getContext(), _data.event.getUserid(), false, useVideo, isGroup);

	}

	private void onThisClicked() {
		try {
			// A null _data throws here, and the catch below only logs it.
			ContactData contact = _data.contact;
			//Registered contacts open the context slider
			if(contact != null && !contact.isTestCall()){
				showContextSlider();
			}
			else if(StringExtra.isPhonenumber(_data.event.getUserid())){
				Notifier.instance().vibrate(getContext());
				Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.MessagePressLongToCall), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void showContextSlider(){
		ContactData cData = null; 
		ContactData pData = null;
		JoinedContact data = null;
		
		if(_data == null || _data.event == null)
			return;
		String userid = _data.event.getUserid();
		if(StringExtra.isNullOrEmpty(userid))
			return;
		
		try{
			BaseActivity manager = (BaseActivity)getContext();
			manager.activateContextSlider(R.layout.slider_context_contact_action);
			ContextSlider slider = manager.getContextSlider();
			// Activates the slider again if it is missing or holds other content, which the cast
			// to ContactActionContext further down relies on.
			if(slider == null || slider.getSliderContent() == null || slider.getSliderContent() instanceof ContactActionContext == false){
				manager.activateContextSlider(R.layout.slider_context_contact_action);
			}
			
			// Looks up the friend by user id, then the address-book contact by that friend's
			// email, and joins the two; no slider is shown if the friend is not found.
			cData = ContactContentProvider.getContactDataById(getContext(), ContactContentProvider.CONTENT_URI_FRIENDS, userid);
			if(cData != null){
				pData = ContactContentProvider.getContactDataByEmail(getContext(), ContactContentProvider.CONTENT_URI_CONTACTS, cData.eMail);
				data = new JoinedContact(cData, pData);
				
				ContactActionContext sliderContent = (ContactActionContext) slider.getSliderContent();
				sliderContent.setData(data);
				
				slider.showSlider(true);
			
				
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void onDirectCall() {
		try {
			AnonymousContact data = getContact();
			String userid = _data.event.getUserid();
			if(data != null && !data.isTestCallContact()){
				onThisClicked();
			}
			else if(StringExtra.isPhonenumber(userid)){
				call(false, false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void setTitle(String contact, long timestamp, long duration) {
		// The timestamp is taken as milliseconds since the epoch, as Date expects.
		Date datetime = new Date(timestamp);
		String dateStr = _dateFormat.format(datetime).toString();
		Timespan diff = new Timespan(duration);
		String diffStr = getDurationString(diff);
		setTitle(contact, dateStr, diffStr);
	}
	
	public void setTitle(String contact, String timestamp, String duration) {
		_title.contact.setText(contact);
		_title.timestamp.setText(timestamp);
		_title.duration.setText(duration);
	}

	private void initChildren() {
		if(_title == null){
			assert(false);
		}
		else{
			_title.picture = (ImageView) findViewById(R.id.view_content_call_history_picture);
			_title.contact = (TextView) findViewById(R.id.view_content_call_history_list_item_label_name);
			_title.timestamp = (TextView) findViewById(R.id.view_content_call_history_list_item_label_time);
			_title.duration = (TextView) findViewById(R.id.view_content_call_history_list_item_label_duration);
			_title.icon = (ImageView) findViewById(R.id.view_content_call_history_icon_callicon);
			_lableMissed = (TextView) findViewById(R.id.view_content_call_history_list_item_label_missed); 
			initActionListeners();
		}
	}
	
	public void setMissed(boolean missed){
		// A missed call shows the missed label and a red name and hides the duration; other calls
		// get the reverse.
		final int vis = missed ? VISIBLE : GONE;
		final int visDuration = missed ? GONE : VISIBLE;
		final int titleColor = getResources().getColor(missed ? R.color.red : R.color.view_content_messages_list_item_title_contact_color);
		_lableMissed.setVisibility(vis);
		_title.contact.setTextColor(titleColor);
		_title.duration.setVisibility(visDuration);
	}
	
	
	public ImageView getPictureView(){
		return _title.picture;
	}
	
	@Override
	protected void onFinishInflate() {
		initChildren();
		
		super.onFinishInflate();
	}
	
	@Override
	public void setData(ResolvedEvent<Call> item, IDecorator<IEventListItem<Call>, ResolvedEvent<Call>> decorator){
		// With a null decorator, only the data changes, so a reused row keeps its old texts and
		// picture.
		_data = item;
		if(decorator != null)
			decorator.decorate(this, _data);
	}
	
	public void setPicture(int res){
		// A resource id of 0 clears the picture.
		if(res == 0)
			getPictureView().setImageDrawable(null);
		else
			getPictureView().setImageResource(res);
		
		// Clearing the URL lets a later remote bitmap for the same URL be applied again.
		_pictureUrl = null;
		
	}
	
	public void setCallIcon(int res){
		_title.icon.setImageResource(res);
	}
	
	
	/**
	 * No data or contact gives the user picture, a phone-number contact the contact picture, a
	 * group the small group picture, and anything else the user picture.
	 */
	public void setDefaultPicture() {
		if(_data == null || _data.contact == null){
			setPicture(R.drawable.std_picture_user_src);
		}
		else{
			if(_data.contact.isPhoneNumberContact()){
				setPicture(R.drawable.std_picture_contact_src);
			}
			else if(_data.contact.userType == Contact.TYPE_GROUP){
				setPicture(R.drawable.std_picture_group_small_src);
			}
			else{
				setPicture(R.drawable.std_picture_user_src);
			}
		}
	} 
	
	@Override
	public void onRemoteBitmapLoaded(final Bitmap bitmap, final String url) {
		// The same URL as the one on display is skipped; the compare runs on the caller's thread,
		// while the write happens inside the posted runnable.
		if(StringExtra.isEqual(_pictureUrl, url)){
			Ln.d("fc_tmp", " --- no need to update picture - ", url);
		}
		else{
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					// A null bitmap restores the default picture and leaves _pictureUrl unchanged.
					if(bitmap == null){
						setDefaultPicture();
					}
					else{
						getPictureView().setImageBitmap(bitmap);
						_pictureUrl = url;
					}
				}
			});
		}
	}
}
