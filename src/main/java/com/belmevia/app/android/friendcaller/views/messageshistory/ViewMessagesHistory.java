/*
 * Shows one contact's message history as a list, with a header bar whose left button shows the
 * contact's picture and whose right button opens the attachment dialog. A "previous" button can be
 * added as the list header. Each tap raises _maxMessages by 25 and forces the messages-history
 * loader to reload, and handlePrevButtonState hides the button once the limit reaches the
 * contact's stored message count. setContact decides whether the left button is hidden and starts
 * the picture load. The hosting context is cast to FragmentActivity, BaseActivity and Activity, so
 * it must be all three.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.CursorAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.BaseActivity;
import com.belmevia.app.android.friendcaller.activities.ContactDetailActivity;
import com.belmevia.app.android.friendcaller.activities.GroupDetailActivity;
import com.belmevia.app.android.friendcaller.activities.loaderhandlers.BaseLoaderHandler;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ContactContentProvider;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogRichMessageChoiceHandler;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.util.extra.ContactExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.storage.BitmapManager;
import com.belmevia.lib.androidlog.Ln;

public class ViewMessagesHistory extends BaseView {
	
	private ContactData _contact;
	/**
	 * Upper bound on the messages to show, read through getMaxMessages and raised in steps of 25
	 * by the previous button.
	 */
	private int			_maxMessages = 50;
	
	
	/**
	 * Created in code rather than inflated, and attached to the list only through
	 * setCursorListAdapter with addHeader set.
	 */
	private Button _buttonPrev  = null;
		

	public ViewMessagesHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
				
		initChildren();
	}
	
	@Override
	protected void initRightButtonText(TypedArray styledAttrs) {
		getHeader().getButtonRight().setImageResource(R.drawable.std_header_btn_image_attachement);
	}

	private void initChildren() {
		_buttonPrev = new Button(getContext());
		_buttonPrev.setText(R.string.messages_button_previous);
		_buttonPrev.setBackgroundResource(R.drawable.std_btn_blue_background);
		_buttonPrev.setTextColor(getContext().getResources().getColor(R.color.std_button_text_color));
		

		initActionListeners();
	}
	
	private void initActionListeners() {
		_buttonPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onButtonPrevClicked();
				
			}
		});
	}
	
	private void onButtonPrevClicked() {
		// Example: starting from 50, one tap gives 75 and two taps give 100.
		_maxMessages += 25;
		
		ViewContentMessagesHistory cmh = (ViewContentMessagesHistory)getContent();
		cmh.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
		CursorAdapter cursorAdapter = getCursorAdapter();
		cursorAdapter.getCount();
		
		// reload the messages loader (id 4) with the raised limit
		FragmentActivity activity = (FragmentActivity)getContext();
		activity.getSupportLoaderManager().getLoader(BaseLoaderHandler.LOADER_MESSAGES_HISTORY).forceLoad();
		
		cmh.getListView().setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
		
	}
	
	public int getMaxMessages() {
		return _maxMessages;
	}
	
	/**
	 * ListView.addHeaderView wraps the adapter in a HeaderViewListAdapter, so the CursorAdapter is
	 * unwrapped here. Returns null when no adapter is set or the adapter is some other type.
	 */
	public CursorAdapter getCursorAdapter() {
		ViewContentMessagesHistory cmh = (ViewContentMessagesHistory)getContent();
		
		ListAdapter listAdapter = cmh.getListView().getAdapter();
		CursorAdapter cursorAdapter = null;
		if(listAdapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter hvla = (HeaderViewListAdapter)listAdapter;
			cursorAdapter = (CursorAdapter)hvla.getWrappedAdapter();
		} else if (listAdapter instanceof CursorAdapter) {
			cursorAdapter =(CursorAdapter)listAdapter;
		}
		
		return cursorAdapter;
	}
	
	/**
	 * Example: with 60 stored messages, the button is visible at the initial 50 and hidden after
	 * one tap raises the limit to 75. The visibility only changes when this method is called
	 * again.
	 */
	public void handlePrevButtonState() {
		ViewContentMessagesHistory cmh = (ViewContentMessagesHistory)getContent();
		
		// Requires setContact to have been given a non-null contact, since _contact.userid is read
		// here.
		int total = ChatContentProvider.getCount(getContext(), _contact.userid);
		if(_maxMessages >= total)
			_buttonPrev.setVisibility(View.GONE);
		else
			_buttonPrev.setVisibility(View.VISIBLE);
		
		
	}
	
	public void setContact(ContactData data) {
		_contact = data;
		
		// A null or phone-number contact has no picture button. For other contacts, visibility is
		// left as it was and only the image is replaced.
		if(data == null)
			getHeader().getButtonLeft().setVisibility(View.GONE);
		else {
			if(_contact.isPhoneNumberContact())
				getHeader().getButtonLeft().setVisibility(View.GONE);
			
			updateUserPicture();
		}
	}
	
	public ContactData getContact() {
		return _contact;
	}
	
	
	
	private void updateUserPicture() {
		if(_contact == null)
			getHeader().getButtonLeft().setVisibility(View.GONE);
		else {
			// setMaxWidth only takes effect on an ImageView while adjustViewBounds is true, so the
			// order of these two calls matters.
			getHeader().getButtonLeft().setAdjustViewBounds(true);
			getHeader().getButtonLeft().setMaxWidth(70);
			getHeader().getButtonLeft().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			getHeader().getButtonLeft().setPadding(0, 0, 0, 0);
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... params) {
					String picUrl = ContactExtra.getPictureUrl(ViewMessagesHistory.this._contact, false);
					Bitmap result = null;
					if(StringExtra.isNullOrEmpty(picUrl) == false){ 
						Out<Integer> status = new Out<Integer>();
						result = BitmapManager.instance().getRemoteBitmap(picUrl, status);
					}
					return result;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					if(result == null) {
						int resId;
						if(_contact.isGroup())
							resId = R.drawable.std_picture_group_small_src;
						else
							resId = R.drawable.std_picture_user_src;
						getHeader().getButtonLeft().setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						getHeader().getButtonLeft().setImageResource(resId);
						
					} else {
						getHeader().getButtonLeft().setScaleType(ImageView.ScaleType.CENTER);
						getHeader().getButtonLeft().setImageBitmap(result);
					}
					
					
				}
				
			}.execute();


			
		}
	}
	
	public void setCursorListAdapter(CursorAdapter cursorAdapter, boolean addHeader) {
		// A null adapter leaves the list untouched and skips the button-state update.
		if(cursorAdapter == null)
			return;
		
		ViewContentMessagesHistory cmh = (ViewContentMessagesHistory)getContent();
		// The header is added before setAdapter, which older ListView versions require. Passing
		// false leaves the header list unchanged.
		if(addHeader)
			cmh.getListView().addHeaderView(_buttonPrev);
		
		cmh.getListView().setAdapter(cursorAdapter);
		
		handlePrevButtonState();
		
		
	}


	@Override
	protected BaseContent createContent(Context context) {
		
		ViewContentMessagesHistory result = (ViewContentMessagesHistory)View.inflate(context, R.layout.view_content_messages_history, null);
		if(result == null) {
			assert(false);
			result = null;
		}
		
		return result;
	}
	
	
	
	@Override
	protected void onPostInitialization() {
		// The activity's extra data is expected to be the user id String. An empty id closes the
		// activity, while a null one just returns.
		Object object = ((BaseActivity)getContext()).getExtraData();
		if(object == null) {
			assert(false);
			return;
		}
		
		String userId = (String)object;
		if(StringExtra.isNullOrEmpty(userId) == true) {
			((BaseActivity)getContext()).finish();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		
	}

	@Override
	protected void onButtonLeftClick(View view) {		
		// Stops when handleMustBeOnline returns true.
		if(handleMustBeOnline() == true)
			return;
		
		// Phone-number contacts and test calls have no detail screen to open.
		if(_contact == null || _contact.isPhoneNumberContact() || _contact.isTestCall())
			return;

		try{
			if(_contact.isGroup()) {
				GroupDetailActivity.openGroupDetailActivity(getContext(), _contact.userid);
			} else
				showContactDetail();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}


	@Override
	protected void onButtonRightClick(View view) {
		ViewContentMessagesHistory cmh = (ViewContentMessagesHistory)getContent();
		
		// The right button offers SMS-style choices when the composed-for contact's data is a
		// phone number. After opening the dialog, the list is scrolled to the newest message.
		boolean isSms = StringExtra.isPhonenumber(cmh.getData());
		Ln.d("fc_tmp", "ViewMessagesHistory.onButtonRightClick() - %s - %b", cmh.getData(), isSms);
		
		DialogRichMessageChoiceHandler.startNewDialog((Activity)getContext(), isSms);
		((ViewContentMessagesHistory)getContent()).scrollToBottom();
		

	}

	private void showContactDetail() {
		// Looks up a second record for the same e-mail address in the contacts provider. Its user
		// id may be null when there is no match.
		ContactData dataGoogle = ContactContentProvider.getContactDataByEmail(getContext(), 
				ContactContentProvider.CONTENT_URI_CONTACTS, _contact.eMail);
		
		
		// Slot 0 is always the history contact's id and slot 1 is the e-mail match's id or null.
		// Both are passed, with the user type, to ContactDetailActivity.
		String[] userIds = new String[2];
		userIds[0] = _contact.userid;
		userIds[1] = dataGoogle != null ? dataGoogle.userid : null;
		
		
		Intent intent = new Intent(getContext(), ContactDetailActivity.class);
		intent.putExtra("extra_data_ids", userIds);
		intent.putExtra("extra_data_usertype", _contact.userType);
		
		getContext().startActivity(intent);
	}

}
