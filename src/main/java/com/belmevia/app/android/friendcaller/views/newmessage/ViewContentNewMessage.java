/*
 * Compose panel for a new message to one contact. The message goes over the chat service or, when
 * the contact's user id is a phone number, as an SMS. setData must be called with a non-null
 * contact first: it fills the name, recipient icon, Facebook share section and SMS header, and for
 * SMS it starts a price lookup whose result is required before sendSms will send. Text edits
 * refresh the send button and SMS counter. setSendObject attaches a rich-media object that enables
 * sending and decides whether sharing is offered. A successful send opens the message history for
 * the contact and finishes the hosting activity.
 */
package com.belmevia.app.android.friendcaller.views.newmessage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.BaseRichMessageSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.FriendSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.GooglePlaceSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.LocationSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.MediaSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.RichMessagingManager;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.lib.android.friendcaller.common.ContactData;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.amazon.AwsBucket;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.util.converter.PriceInfoConverter;
import com.belmevia.lib.android.friendcaller.util.extra.SmsExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ViewExtra;
import com.belmevia.lib.android.friendcaller.util.runnables.SetVisibilityRunnable;
import com.belmevia.lib.android.friendcaller.util.storage.PhoneNumberCache;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

public class ViewContentNewMessage extends BaseContent {
	/**
	 * Bound to the thread that constructs the view, and used to post label and visibility changes
	 * so callers on other threads do not touch views directly.
	 */
	private final Handler 			_handler 				= new Handler();
	
	private ContactData 			_contact;
	private BaseRichMessageSendObject _sendObject;

	private TextView 				_labelCharCount;
	private TextView 				_labelPriceInfo;
	private	TextView				_labelName;
	private	TextView				_labelNumber;
	private	TextView				_labelTo;
	private EditText 				_editChatText;
	private ImageButton 			_buttonSend;
	private View					_sectionShare;
	private ViewGroup				_sectionSmsHeader;
	
	private ToggleButton			_buttonShareFacebook;
	
	/**
	 * Stays null until updatePriceInfo converts a price, and sendSms refuses to send while it is
	 * null.
	 */
	private MoneyAmount				_smsPrice		= null;
	private int						_smsCount 		= 0;
	
	public ViewContentNewMessage(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		initChildren();
		initActionListeners();
	}

	private void initChildren() {
		_labelName 		= (TextView)findViewById(R.id.view_content_newmessage_label_name);
		_labelNumber 	= (TextView)findViewById(R.id.view_content_newmessage_label_number);
		_labelTo 		= (TextView)findViewById(R.id.view_content_newmessage_label_to);
		_sectionShare	= findViewById(R.id.view_content_newmessage_section_share);
		_sectionSmsHeader = (ViewGroup)findViewById(R.id.view_content_newmessage_smsheader);
		_labelPriceInfo = (TextView)findViewById(R.id.view_content_newmessage_priceinfo);
		_labelCharCount = (TextView)findViewById(R.id.view_content_newmessage_charcount);
		_buttonShareFacebook = (ToggleButton)findViewById(R.id.view_content_newmessage_btn_share_facebook);
		_editChatText 	= (EditText)findViewById(R.id.view_content_newmessage_edit_message);
		_buttonSend 	= (ImageButton)findViewById(R.id.view_content_newmessage_button_send);
		
		_editChatText.setOnTouchListener(new View.OnTouchListener() {
		    @Override
		    public boolean onTouch(View view, MotionEvent event) {
		        // While a finger is down in the text box, the parent is asked not to intercept
		        // touches so the box can scroll itself. The request is released on ACTION_UP.
		        // Masking with ACTION_MASK drops the pointer-index bits. Returning false lets the
		        // EditText still handle the event.
		        if (view.getId() ==  R.id.view_content_newmessage_edit_message) {
		            view.getParent().requestDisallowInterceptTouchEvent(true);
		            switch (event.getAction()&MotionEvent.ACTION_MASK){
		            case MotionEvent.ACTION_UP:
		            	view.getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		            }
		        }
		        return false;
		    }
		});
		
		

	}

	private void initActionListeners() {
		_editChatText.addTextChangedListener(new OnMessageTextChangeListener());
		_buttonSend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSendClicked();
				
			}
		});
	}
	
	public void setData(ContactData data) {
		_contact = data;
		
		updateName();
		updateTo();
		updateSectionShare();
		updateSmsHeader();
	}

	public ContactData getData() {
		return _contact;
	}

	private void updateTo() {
		// The icon distinguishes SMS from in-app messages. Like updateName, it dereferences
		// _contact, so setData must not receive null.
		int resId = _contact.isPhoneNumberContact() ? R.drawable.std_icon_sms_normal_src: R.drawable.std_icon_msg_normal_src;
		_labelTo.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		
	}
	
	private void updateSectionShare() {
		// Without a valid Facebook session the share section is hidden. With no attachment it is
		// shown. With an attachment it stays only for image media.
		if(FacebookManager.instance().getFacebook().isSessionValid() == false) {
			_handler.post(new SetVisibilityRunnable(_sectionShare, View.GONE));
			return;
		}

		if(_sendObject == null) {
			_handler.post(new SetVisibilityRunnable(_sectionShare, View.VISIBLE));
			return;
		}
		
		int vis;
		
		switch(_sendObject.type) {
		case BaseRichMessageSendObject.TYPE_MEDIA: // media
			MediaSendObject mso = (MediaSendObject)_sendObject;
			if(mso.bucket == AwsBucket.Image)
				vis = View.VISIBLE; 
			else
				vis = View.GONE;
						
			break;
		default:
			vis = View.GONE;
			break;
		}		
		_handler.post(new SetVisibilityRunnable(_sectionShare, vis));
		
	}

	private void updateName() {
		String name = _contact.getDisplayName(); 
		String number = null;
		// Example: a display name that is a phone number resolving to a saved name shows that
		// name, with the number on a second line. If the cache returns the number unchanged, only
		// the number is shown and the second line is hidden.
		if(StringExtra.isPhonenumber(name)) {
			number = name;
			name = PhoneNumberCache.instance().resolveNumber(name);
			if(number.equals(name))
				number = null;
		}
		
		name = StringExtra.toNiceString(name);
		_labelName.setText(name);
		
		if(number != null) {
			_labelNumber.setVisibility(View.VISIBLE);
			_labelNumber.setText(number);
		} else
			_labelNumber.setVisibility(View.GONE);
		
	}
	
	private void updateSmsHeader() {
		// For SMS the header keeps its layout visibility and the price lookup starts. Other
		// contacts get no header.
		if(!this.isSms())
			_sectionSmsHeader.setVisibility(View.GONE);
		else {
			updatePriceInfo();
		}
	}
	
	private void updateSmsCharCount() {
		if(isSms()) {
			String msg = _editChatText.getText().toString();
			int charsPerSms = SmsExtra.getCharCountPerSms(msg);
			_smsCount = SmsExtra.getSmsCount(msg);
			
			// Only a size hint for the builder, which grows as needed.
			int capacity =
					  msg.length() 
					+ "/".length() + charsPerSms
					+ "  ".length() + _smsCount
					+ " SMS".length();
			
			StringBuilder builder = new StringBuilder(capacity);
			// Example: if SmsExtra reports 160 characters per SMS and 2 messages for a
			// 170-character text, the label reads "170/160  2 SMS".
			builder.append(msg.length()).append("/").append(charsPerSms).append("  ").append(_smsCount).append(" SMS");
			
			_labelCharCount.setText(builder.toString());
		}
	}

	
	
	private boolean isSms() {
		// A missing contact counts as not SMS, so the SMS counter and price stay inactive.
		return _contact == null ? false : StringExtra.isPhonenumber(_contact.userid);
	}
	
	private void setPriceInfo(final MoneyAmount amount) {
		// A null amount leaves the label as it was. The update is posted through _handler so the
		// label is set on the view's thread, whatever thread the price task calls this from.
		if(amount != null) {
			_handler.post(new Runnable() {
				
				@Override
				public void run() {
					String priceTxt = amount.toCompactString() + "/SMS";
					_labelPriceInfo.setText(priceTxt);
					
				}
			});
			
		}
	}
	
	private void updateSendButtonState() {
		if(_buttonSend != null) {
			// Enabled for any non-empty text, untrimmed here, or for an attached send object even
			// with no text.
			boolean enable = !StringExtra.isNullOrEmpty(_editChatText.getText().toString()) || _sendObject != null;  
			ViewExtra.setButtonEnabled(_buttonSend, enable);			
		}
	}
	
	private void updatePriceInfo() {
		if(this.isSms()) {
			LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {
				@Override
				public int getResultCode() {
					return 0;
				}

				@Override
				public boolean run() {
					// run succeeds only when both a profile and credits are available. Their VAT
					// flag and currency select the price, which is fetched as XML for the
					// contact's number, converted, stored in _smsPrice and shown.
					boolean result = false;
					
					Profile prof = Providers.getProfileProvider().getData();
					if(prof != null) {
						boolean vat = prof.isVat();
						Credits cred = Providers.getCreditsProvider().getData();
						if(cred != null) {
							Currency currency = cred.getCurrency();
							
							String xml = FriendCallerServiceMediator.instance()
									.getPriceOfNumberXml(ViewContentNewMessage.this._contact.userid, currency, vat, true);
							_smsPrice = PriceInfoConverter.convertToMoneyAmount(xml, currency);
							setPriceInfo(_smsPrice);
							
							result = true;
						}
					}
					
					
					return result;
				}
			}, null, getContext().getString(R.string.GeneralError));
			task.setDialogDelay(1000);
			task.run();
		}		
	}
	
	private void onSendClicked() {
		if(handleMustBeOnline())
			return;
		
		
		boolean sendOk;
		
		// Chooses the channel from the contact's user id, the same test isSms applies everywhere.
		if(isSms())
			sendOk = sendSms();
		else
			sendOk = sendMessage();
		
		// The Facebook upload runs on its own thread whenever the toggle is checked, independent
		// of sendOk. It sends the current text and attachment.
		if(_buttonShareFacebook.isChecked()) {
			new Thread() {
				@Override
				public void run() {
					FacebookManager.instance().uploadRichMessage(getContext(), getMessage(), _sendObject);
				}
			}.start();
		}
		
		// After a successful send, the message history for the same user id is opened and this
		// activity is closed.
		if(sendOk == true && _contact != null) {
			Intent intent = new Intent(getContext(), MessagesHistoryActivity.class);
			intent.putExtra("extra_data_userid", _contact.userid);
			getContext().startActivity(intent);
		
			((Activity)getContext()).finish();
		}
	}
		
	private boolean sendMessage() {
		boolean result = false;
		
		if(handleMustBeOnline())
			return result;
		
		// Trimmed text is used here. A message counts as empty only when the text is blank and no
		// attachment is set.
		String msg = _editChatText.getText().toString().trim();
		boolean messageEmpty = 
				StringExtra.isNullOrEmpty(msg) 
				&& _sendObject == null;
		
		if(messageEmpty || StringExtra.isNullOrEmpty(_contact.userid))
			return result;
		
		Ln.d("fc_tmp", "Sending message to %s: %s", _contact.userid, msg);
		
		result = true;
		// With an attachment, result stays true because sendMultiMessage returns no status. Plain
		// text takes the mediator's own success flag.
		if(_sendObject != null) {
			sendMultiMessage(msg);
		} else
			result = FriendCallerServiceMediator.instance().sendMessage(_contact.userid, msg);
		
		if(!result)
			MessageBox.showError(getContext(), "Sending message failed.");
		
		return result;
	}
	
	private boolean sendSms() {
		// The price check comes first, so nothing is sent until updatePriceInfo has stored a
		// price. The untrimmed text, the attachment and the per-SMS amount are passed to SmsExtra.
		boolean result = _smsPrice != null && SmsExtra.sendSms(getContext(), _contact.userid, _editChatText.getText().toString(), _sendObject, _smsPrice.getAmount());
				

		if(!result)
			MessageBox.showError(getContext(), "Sending message failed.");
		
		return result;
	}
	
	private void sendMultiMessage(String message){
		Ln.d("fc_tmp", "ViewContentNewMessage.sendMultiMessage()");
		
		if(this._sendObject != null) {
			// Each type constant selects the matching subclass cast and RichMessagingManager call,
			// and the text goes along as the accompanying message. Unknown types are only logged
			// and nothing is sent.
			switch(_sendObject.type) {
			case BaseRichMessageSendObject.TYPE_LOCATION: // location
				LocationSendObject loc = (LocationSendObject)_sendObject; 
				RichMessagingManager.instance().sendLocation(_contact.userid, loc.location, loc.address, message);
				break;
			case BaseRichMessageSendObject.TYPE_GOOGLE_PLACE: // google place
				GooglePlaceSendObject gps = (GooglePlaceSendObject) _sendObject;
				RichMessagingManager.instance().sendLocation(_contact.userid, gps.place, message);				
				break;
				
			case BaseRichMessageSendObject.TYPE_FRIEND: // vcard
				FriendSendObject cont = (FriendSendObject)_sendObject;
				RichMessagingManager.instance().sendVCard(_contact.userid, cont.encodedFriend, message);
				break;
			case BaseRichMessageSendObject.TYPE_MEDIA: // media
				MediaSendObject msg = (MediaSendObject)_sendObject;
				RichMessagingManager.instance().sendRichMessage(_contact.userid, msg.path, msg.bucket, message);
				break;
			default:
				Ln.d("fc_tmp", "* * * Warning: ViewContentNewMessage.sendMultiMessage() - unhandled type: %d", _sendObject.type);
				break;
			}			
		}

	}
	
	/**
	 * Passing null removes the attachment. The send button and share section are both re-evaluated
	 * against it.
	 */
	public void setSendObject(BaseRichMessageSendObject sendObject) {
		_sendObject = sendObject;
		
		updateSendButtonState();
		updateSectionShare();
	}
 
	public void setRichMessageThumb(final Bitmap bitmap){
		_handler.post(new Runnable() {
			
			@Override
			public void run() {
				// The preview is sized square from one dimension. setCompoundDrawables uses the
				// drawable's own bounds, so setBounds must come first. It is shown at the right
				// edge of the text box.
				Drawable drawable = new BitmapDrawable(bitmap);
				int width = (int)getResources().getDimension(R.dimen.view_newmessage_preview_size);
				int height = (int)getResources().getDimension(R.dimen.view_newmessage_preview_size);
				drawable.setBounds(0, 0, width, height);
				_editChatText.setCompoundDrawables(null, null, drawable, null);
			}
		});
	}

	/**
	 * Only onTextChanged acts, so the send button and SMS counter follow every edit.
	 */
	private class OnMessageTextChangeListener implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateSendButtonState();
			updateSmsCharCount();
		}
		
	}





	/**
	 * Returns the raw untrimmed text, which the Facebook upload uses as the message.
	 */
	public String getMessage() {
		return _editChatText.getText().toString();
	}

	public void setMessage(String message) {
		_editChatText.setText(message);
	}

}
