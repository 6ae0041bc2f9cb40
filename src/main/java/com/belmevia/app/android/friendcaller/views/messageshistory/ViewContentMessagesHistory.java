/*
 * Conversation screen made of a message list and an input bar, all aimed at the recipient in
 * _data. A phone number puts the screen into SMS mode: an SMS header appears, and a blocking task
 * fetches the per-SMS price using the profile's VAT flag and the currency from credits. Each
 * keystroke enables or disables the send button and refreshes the SMS character count. Sending
 * goes either to SmsExtra, which needs the loaded price, or to the service mediator, and on
 * success clears the input and selects the last row. moveToFirstUnreadPosition finds the first
 * unread message by scanning the adapter's cursor.
 */
package com.belmevia.app.android.friendcaller.views.messageshistory;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.widget.CursorAdapter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.ChatContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.Message;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.converter.PriceInfoConverter;
import com.belmevia.lib.android.friendcaller.util.extra.SmsExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ViewExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.androidlog.Ln;

public class ViewContentMessagesHistory extends BaseContent {
	
	private final static int __maxSmsSize = 160;
	
	/**
	 * Created on the constructing thread's looper. setPriceInfo posts label updates through it
	 * because the price is produced inside the blocking task.
	 */
	private final Handler _handler = new Handler();
	/**
	 * Recipient key. isSms treats it as an SMS number whenever StringExtra.isPhonenumber accepts
	 * it.
	 */
	private String _data;
	/**
	 * Stays null until handleSmsInitialization converts a price, and sendSms refuses to send while
	 * it is null.
	 */
	private MoneyAmount _smsPrice = null;
	private MessagesHistoryListView _messagesListView;
	private EditText _editChatText;
	private ImageButton _buttonSend;
	private ImageView _imageSmsIndicator;
	private View _viewSmsHeader;
	private TextView _labelPriceInfo;
	private TextView _labelCharCount;
	private int _smsCount = 0;
	private StringKeyItemsProvider<Message> _messagesProvider;
	

	public ViewContentMessagesHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Listeners and the first send-button state are set up only when the list view is found. The
	 * other children are assumed present at that point.
	 */
	private void initChildren() {
		_messagesListView = (MessagesHistoryListView) findViewById(R.id.view_content_messages_messagesHistoryListView);
		_buttonSend = (ImageButton) findViewById(R.id.view_content_messages_history_chatinput_button_send);
		_editChatText = (EditText) findViewById(R.id.view_content_messages_history_chatinput_edit_message);
		_imageSmsIndicator = (ImageView) findViewById(R.id.view_content_messages_history_chatinput_smsindicator);
		_viewSmsHeader = findViewById(R.id.view_content_messages_history_chatinput_smsheader);
		_labelPriceInfo = (TextView) findViewById(R.id.view_content_messages_history_chatinput_priceinfo);
		_labelCharCount = (TextView) findViewById(R.id.view_content_messages_history_chatinput_charcount);

		if(_messagesListView == null) {
			assert(false);
		} else {
            initActionListeners();
			updateSendButtonState();
		}
	}
	
	private void initActionListeners() {
		_buttonSend.setOnClickListener(new OnButtonSendClickListener());		
        _editChatText.addTextChangedListener(new OnMessageTextChangeListener());
	}


	public void setData(String value) {
		setData(value, true);
	}
	
	/**
	 * With init false only the SMS decoration is refreshed, so no new price lookup runs and any
	 * earlier _smsPrice is kept.
	 */
	public void setData(String value, boolean init) {
		_data = value;
		updateSmsDecoration();
		
		if(init)
            handleSmsInitialization();		
	}
	
	public String getData() {
		return _data;
	}
	
	/**
	 * Does nothing before inflation, while the indicator is null. The header is toggled together
	 * with the indicator, so both must exist in the layout.
	 */
	private void updateSmsDecoration() {
		if(_imageSmsIndicator != null) {
			final boolean sms = isSms();

            int visibility = sms ? View.VISIBLE : View.GONE;
				
			_imageSmsIndicator.setVisibility(visibility);
			_viewSmsHeader.setVisibility(visibility);
		}		
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initChildren();
	}

	/**
	 * When handleMustBeOnline returns true nothing is sent. The SMS check decides between the paid
	 * SMS path and the service message path.
	 */
	private void onSendClicked() {
		if(handleMustBeOnline()) {
			return;
		}

		if(isSms()) {
			sendSms();
		} else {
			sendMessage();
		}
	}


    /**
     * On an empty list this selects position -1. Any exception is printed and not passed to the
     * caller.
     */
    public void scrollToBottom() {
        try {
            _messagesListView.setSelection(_messagesListView.getCount() - 1);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

	/**
	 * Sends the untrimmed text and the price amount. A missing price and a failed send both show
	 * the same error dialog.
	 */
	private boolean sendSms() {
		boolean result = false;
		
		if(_smsPrice != null && SmsExtra.sendSms(getContext(), _data, _editChatText.getText().toString(), null, _smsPrice.getAmount())) {
			_editChatText.getText().clear();
			scrollToBottom();
			result = true;
			
		} else {
			MessageBox.showError(getContext(), "Sending message failed.");			
		}
		
		
		return result;
	}
	
	/**
	 * Checks online status again and trims the text. Empty text or a null recipient returns false
	 * with no error shown, and only a false return from the mediator shows the error dialog.
	 */
	private  boolean sendMessage() {
		boolean result = false;
		
		if(!handleMustBeOnline()) {
			String msg = _editChatText.getText().toString().trim();

			if(!StringExtra.isNullOrEmpty(msg) && _data != null) {
                Ln.d("fc_tmp", "Sending message to %s: %s", _data, msg);
                boolean bResult = FriendCallerServiceMediator.instance().sendMessage(_data, msg);

				if(bResult) {         
					_editChatText.getText().clear();
					scrollToBottom();
					result = true;
					
				} else {
					MessageBox.showError(getContext(), "Sending message failed.");
					
				}				
			}			
		}
		
		return result;		
 	}
	
	/**
	 * The button is enabled only when the raw input text is non-empty.
	 */
	private void updateSendButtonState() {
		if(_buttonSend != null) {
            boolean accept = true;

            if(StringExtra.isNullOrEmpty(_editChatText.getText().toString()))
                accept = false;
				
			ViewExtra.setButtonEnabled(_buttonSend, accept);
		}
	}
	
	/**
	 * Only updates in SMS mode. For a 12-character text, with SmsExtra returning 160 per SMS and a
	 * count of 1, the label reads "12/160  1 SMS". The builder capacity adds 20 to the text length
	 * to leave room for the counters.
	 */
	private void updateSmsCharCount() {
		if(isSms()) {
			String text = _editChatText.getText().toString();

            int charCountPerSms = SmsExtra.getCharCountPerSms(text);
            _smsCount = SmsExtra.getSmsCount(text);
			
			StringBuilder sb = new StringBuilder(20 + text.length());

            sb.append(text.length())
                    .append("/")
                    .append(charCountPerSms)
                    .append("  ").append(_smsCount).append(" SMS");
            _labelCharCount.setText(sb.toString());
		}
		
	}
	
	/**
	 * A null amount leaves the old label in place. Otherwise the label becomes the compact amount
	 * followed by "/SMS".
	 */
	private void setPriceInfo(final MoneyAmount amount) {
		if(amount != null) {
			_handler.post(new Runnable() {

				@Override
				public void run() {
					StringBuilder sb = new StringBuilder();
					
					sb.append(amount.toCompactString())
					.append("/SMS");
					_labelPriceInfo.setText(sb.toString());
				}
				
			});
		}
	}
	
	public ListView getListView() {
		return _messagesListView;
	}
	
	private boolean isSms() {
		return StringExtra.isPhonenumber(_data);
	}
	
	/**
	 * Runs only in SMS mode. The task returns false, and so triggers the GeneralError string, when
	 * either the profile or the credits are unavailable. Only then is no price fetched.
	 */
	private void handleSmsInitialization() {
		if(isSms()) {
			LongBlockingTask task = new LongBlockingTask(getContext(), new IRunnableWithResult() {

				@Override
				public boolean run() {
					boolean result = false;
					Profile profile = Providers.getProfileProvider().getData();
					
					if(profile != null) {
						final boolean vat = profile.isVat();		
						Credits credits = Providers.getCreditsProvider().getData();
						
						if(credits != null) {
							final Currency currency = credits.getCurrency();			
							final String xml = FriendCallerServiceMediator.instance().getPriceOfNumberXml(_data, currency, vat, true);
							
							// The XML is converted with the same currency it was requested in. The
							// result is stored for sendSms and also shown on the label.
							_smsPrice = PriceInfoConverter.convertToMoneyAmount(xml, currency);
							setPriceInfo(_smsPrice);
                            result = true;
						}							
					}
					return result;
				}

				@Override
				public int getResultCode() {
					return 0;
				}
				
			}, null, getContext().getString(R.string.GeneralError));
			
			task.setDialogDelay(1000);
			task.run();              		
		}
	}

	/**
	 * Returns false only when getFirstUnreadPosition gives a negative value, which happens when
	 * there is no cursor adapter, no recipient, or an empty cursor.
	 */
	public boolean moveToFirstUnreadPosition() {
		boolean result = true;

		int pos = getFirstUnreadPosition();

        Ln.d("fc_tmp", "----- ---- ViewContentMessagesHistory.moveToFirstUnreadPosition() - %d", pos);

		if(pos >= 0) {
			_messagesListView.setSelection(pos);
		} else {
			result = false;
		}

		return result;
	}

	/***
	 * Gets the position of the first unread message.
	 * @return its position; the last position if no unread message is found;
	 *         -1 if there is no cursor adapter or no data
	 */
	private int getFirstUnreadPosition() {
		int result = -1;

        CursorAdapter ca = null;
		ListAdapter a = _messagesListView.getAdapter();

        // Lists that have header or footer views wrap their adapter in a HeaderViewListAdapter, so
        // the cursor adapter has to be unwrapped first.
        if(a instanceof HeaderViewListAdapter) {
            ca = (CursorAdapter)(((HeaderViewListAdapter) a).getWrappedAdapter());
        }
        else if(a instanceof CursorAdapter) {
            ca = (CursorAdapter)a;
        }

		if (ca != null && !StringExtra.isNullOrEmpty(_data)) {
			Cursor cursor = ca.getCursor();
			// Rewinds the adapter's shared cursor so that the first moveToNext lands on row 0 and
			// the scan covers every row.
			cursor.moveToPosition(-1);
            String firstUnreadId = ChatContentProvider.getFirstUnreadMessageId(getContext(), _data);

            Ln.d("fc_tmp", "ViewContentMessagesHistory.moveToFirstUnreadPosition() - id: %s", firstUnreadId);

			if(!StringExtra.isNullOrEmpty(firstUnreadId)) {
				while(cursor.moveToNext()){
					// Column 0 is compared as the message id.
					String id = cursor.getString(0);

					if(firstUnreadId.equals(id)) {
						result = cursor.getPosition();
						break;
					}
				}

				// When the unread id is not in the cursor, the last row is used. For 5 rows that
				// gives 4.
				if(result < 0) {
					result = cursor.getCount() - 1;
				}
			} else {
				// With no unread message the last row is also used. An empty cursor gives 0 - 1 =
				// -1.
				result = cursor.getCount() - 1;
			}
		}

		return result;
	}

	private class OnButtonSendClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			onSendClicked();
		}
		
	}

    private class OnMessageTextChangeListener implements TextWatcher {

        @Override
        public void afterTextChanged(Editable s) {
            // Empty
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Empty
        }

        /**
         * Each edit refreshes both the send button state and the SMS counter.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSendButtonState();
            updateSmsCharCount();
        }
    }

    
    
}
