/*
 * Dial-pad content view: its digit, plus, delete, call, contacts, assist and price-info buttons
 * edit a number field. PhoneNumberInputHandler turns that field into an E.164 number and an info
 * label. onFinishInflate finds the children, tags the buttons with DialButtonType, wires the
 * listeners and only then creates the input handler, which most click handlers use. Credit updates
 * from the mediator's provider are queued under the object's lock. They are applied by a Handler
 * tied to the thread that constructed the view, one queued entry per message. Attaching and
 * detaching the view registers and removes the credits listener.
 */
package com.belmevia.app.android.friendcaller.views.dialpad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.common.ActivityRequestCodes;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.globalcallpane.CallPane;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.PhoneNumberInputHandler;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogDialAssist;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberFormatter;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberLocation;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.IntentExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.util.task.RunnableWithResult;
import com.belmevia.lib.androidlog.Ln;

import java.util.LinkedList;
import java.util.Queue;

public class ViewContentDialPad extends BaseContent 
{	
//======================================================================================
	private class OnCreditsChangedListener implements IDataChangedListener<Credits>{

		@Override
		public void onDataChanged(Credits data) {
			if(data != null){
				asyncUpdateCredits(data);
			}
		}
		
	}	
//======================================================================================
	private class OnAddSignClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			// Like the other click listeners, this one only acts for Button sources. Any other
			// view trips the assert when assertions are enabled and is otherwise ignored.
			if(!(v instanceof Button))
				assert(false);
			else{
				handleAddSignClicked();
			}	
		}	
	}
//======================================================================================	
	private class OnAssistClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(!(v instanceof Button))
				assert(false);
			else{
				handleAssistClicked();
			}
		}
		
	}	
//======================================================================================	
	private class OnCallClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(!(v instanceof Button))
				assert(false);
			else{
				handleCallClicked();
			}
		}
		
	}
//======================================================================================
	private class OnContactsClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			if(!(v instanceof Button))
				assert(false);
			else{
				handleContactsClicked();
			}	
		}		
	}
//======================================================================================	
	private class OnDeleteClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if(!(v instanceof Button))
				assert(false);
			else{
				handleDeleteClicked();
			}
		}
		
	}
//======================================================================================	
	private class OnDeleteLongClickListener implements OnLongClickListener {
		@Override
		public boolean onLongClick(View v) {
			// A long press on delete clears the whole number. Returning true consumes the press,
			// so the single-character delete click does not also fire.
			handleClearClicked();
			return true;
		}
		
	}
//======================================================================================
private class OnDialAssistDismissListener implements DialogInterface.OnDismissListener {
	@Override
	public void onDismiss(DialogInterface dialog) {
		// Posting defers the handling until after the dismiss callback returns and runs it on
		// _handler's thread.
		_handler.post(new Runnable() {
			@Override
			public void run() {
				handleDialAssistDismissed();				
			}
		});
	}
}
//======================================================================================
	private class OnNumberClickListener implements OnClickListener{
		@Override
		public void onClick(android.view.View v) {
			if(!(v instanceof Button))
				assert(false);
			else{
				Button srcButton = (Button) v;
				// The tag comes from setButtonTags; an untagged button yields null, which
				// handleNumberClicked rejects.
				DialButtonType buttonType = (DialButtonType) srcButton.getTag();
				// refuse further digits once the number exceeds the maximum length
				if(_phoneNumberInputHandler.getE164Number().length() > 35)
				{
					// The limit is checked on the E.164 form before the digit is added. A
					// 35-character number still takes one more digit; from 36 on, each tap only
					// shows this toast and vibrates.
					Toast toast = Toast.makeText(getContext(),"Number is too long.",Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP, 0, 0);
					Notifier.instance().vibrate(getContext());
					toast.show();
				}
				else
				{
					handleNumberClicked(buttonType);
				}
			}				
		}		
	}
//======================================================================================
	private class OnPriceInfoClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			handlePriceInfoClicked();
		}		
	}
//======================================================================================
	private TextView _labelCredits;
	private TextView _labelNumberInfo;
	private EditText _editNumber;
	private Button _button0;
	private Button _button1;
	private Button _button2;
	private Button _button3;
	private Button _button4;
	private Button _button5;
	private Button _button6;
	private Button _button7;
	private Button _button8;
	private Button _button9;
	private Button _buttonAddSign;
	private Button _buttonDelete;
	private Button _buttonCall;
	private Button _buttonContacts;
	private Button _buttonAssist;
	private Button _buttonPriceInfo;
	private Button _buttonBrowseAreas;
	
	/**
	 * Written by the price lookup inside the blocking task and read by its positive runnable to
	 * build the toast.
	 */
	private String _priceInfo;
	

	
	/**
	 * Holds the most recently opened assist dialog; its choice is read when it is dismissed.
	 */
	private DialogDialAssist _dialogDialAssist;
	/**
	 * Passed to the formatter when handleDeleteClicked re-formats the shortened number.
	 */
	private PhoneNumberLocation _currentLocation;

	/**
	 * Each message applies at most one queued Credits. asyncUpdateCredits sends one message per
	 * queued entry, so the queue and the messages stay in step, and the updates are shown in
	 * arrival order.
	 */
	private final Handler _asyncCreditsUpdateHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Credits credits = getCreditsToAsyncUpdate();
			if(credits != null)
				updateCredits(credits);
		};
	};
	
	/**
	 * FIFO of pending credit updates, accessed only through the synchronized add and poll helpers.
	 */
	private final Queue<Credits>_asyncUpdateCreditsQueue = new LinkedList<Credits>();
	private PhoneNumberInputHandler _phoneNumberInputHandler;
	private final Handler _handler = new Handler();	
	private final Object _updateNumberInfoMutex = new Object();
	private final OnCreditsChangedListener _onCreditsChangeListener = new OnCreditsChangedListener();
	
//======================================================================================
	public ViewContentDialPad(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
//======================================================================================
	private void initChildren() {
		// findViewById requires the view to have been inflated, so this is called from
		// onFinishInflate.
		_labelCredits = (TextView) findViewById(R.id.view_dialpad_label_credits);		
		_editNumber = (EditText) findViewById(R.id.dialpad_edit_number);
		_buttonPriceInfo = (Button)  findViewById(R.id.view_dialpad_btn_priceinfo);
		_labelNumberInfo = (TextView) findViewById(R.id.dialpad_label_number_info);
		_buttonBrowseAreas = (Button) findViewById(R.id.dialpad_button_info_search);
		_button0 = (Button) findViewById(R.id.dialpad_button_0);
		_button1 = (Button) findViewById(R.id.dialpad_button_1);
		_button2 = (Button) findViewById(R.id.dialpad_button_2);
		_button3 = (Button) findViewById(R.id.dialpad_button_3);
		_button4 = (Button) findViewById(R.id.dialpad_button_4);
		_button5 = (Button) findViewById(R.id.dialpad_button_5);
		_button6 = (Button) findViewById(R.id.dialpad_button_6);
		_button7 = (Button) findViewById(R.id.dialpad_button_7);
		_button8 = (Button) findViewById(R.id.dialpad_button_8);
		_button9 = (Button) findViewById(R.id.dialpad_button_9);
		_buttonAddSign = (Button) findViewById(R.id.dialpad_button_addsign);
		_buttonDelete = (Button) findViewById(R.id.dialpad_button_delete);
		_buttonContacts = (Button) findViewById(R.id.dialpad_button_contacts);
		_buttonCall = (Button) findViewById(R.id.dialpad_button_call);
		_buttonAssist = (Button) findViewById(R.id.dialpad_button_assist);
	
		// Tags are set before the listeners are attached, because the number listener reads the
		// tag to decide which digit to append.
		setButtonTags();
		initActionListeners();
	}
//======================================================================================
	private void setButtonTags() {
		_button0.setTag(DialButtonType.Button0);
		_button1.setTag(DialButtonType.Button1);
		_button2.setTag(DialButtonType.Button2);
		_button3.setTag(DialButtonType.Button3);
		_button4.setTag(DialButtonType.Button4);
		_button5.setTag(DialButtonType.Button5);
		_button6.setTag(DialButtonType.Button6);
		_button7.setTag(DialButtonType.Button7);
		_button8.setTag(DialButtonType.Button8);
		_button9.setTag(DialButtonType.Button9);
		_buttonAddSign.setTag(DialButtonType.ButtonAddSign);
		_buttonDelete.setTag(DialButtonType.ButtonDelete);
		// The contacts button carries the ButtonHistory tag. Its click behaviour comes from
		// OnContactsClickListener, not from the tag.
		_buttonContacts.setTag(DialButtonType.ButtonHistory);
		_buttonCall.setTag(DialButtonType.ButtonCall);
		_buttonAssist.setTag(DialButtonType.ButtonAssist);
	}
//======================================================================================
	private void initActionListeners() {
		_buttonPriceInfo.setOnClickListener(new OnPriceInfoClickListener());
		OnNumberClickListener numberClickListener = new OnNumberClickListener();
		_button0.setOnClickListener(numberClickListener);
		_button1.setOnClickListener(numberClickListener);
		_button2.setOnClickListener(numberClickListener);
		_button3.setOnClickListener(numberClickListener);
		_button4.setOnClickListener(numberClickListener);
		_button5.setOnClickListener(numberClickListener);
		_button6.setOnClickListener(numberClickListener);
		_button7.setOnClickListener(numberClickListener);
		_button8.setOnClickListener(numberClickListener);
		_button9.setOnClickListener(numberClickListener);
		_buttonAddSign.setOnClickListener(new OnAddSignClickListener());
		_buttonDelete.setOnClickListener(new OnDeleteClickListener());
		_buttonCall.setOnClickListener(new OnCallClickListener());
		_buttonAssist.setOnClickListener(new OnAssistClickListener());
		_buttonContacts.setOnClickListener(new OnContactsClickListener());	
		_buttonDelete.setOnLongClickListener(new OnDeleteLongClickListener());
		_labelNumberInfo.setClickable(true);
		// The listener is also added again in onAttachedToWindow, which removes it first so that
		// only one registration remains.
		FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().addDataChangedListener(_onCreditsChangeListener);
	}
//======================================================================================
	private void handleClearClicked() {		
		// Emptying the field is followed by update(true), so the E.164 number and info label are
		// recomputed for the empty input.
		_editNumber.setText("");
		_phoneNumberInputHandler.update(true);
	}
//======================================================================================
	private void handleCallClicked(){
		Ln.d("Call", _phoneNumberInputHandler.getE164Number());
		// Returns when handleMustBeOnline reports true or when there is no E.164 number. Otherwise
		// the call is logged to analytics and handed to CallPane.
		if(handleMustBeOnline() || StringExtra.isNullOrEmpty(_phoneNumberInputHandler.getE164Number()))
			return;
		Flurry.onEvent(FlurryEventType.CallByDialpad);
		CallPane.instance().call(getContext(), _phoneNumberInputHandler.getE164Number(), true, false, false);
	}
//======================================================================================
	private void handleContactsClicked() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		// This is the phone-number picker type. It is started only if some activity can resolve
		// it, and its result comes back under PICK_NUMBER. The cast requires the view's context to
		// be an Activity.
		intent.setType("vnd.android.cursor.dir/phone_v2");		
		boolean isintentAvaialable = IntentExtra.isIntentAvailable(getContext(), intent);
		if (isintentAvaialable) {
			((Activity)getContext()).startActivityForResult(intent, ActivityRequestCodes.PICK_NUMBER);
		}
	}
//======================================================================================
	private void handleAssistClicked()
	{
		// Each tap creates a new dialog and replaces the stored reference, so the dismiss handler
		// reads the latest one.
		_dialogDialAssist = new DialogDialAssist(getContext());
		_dialogDialAssist.setOnDismissListener(new OnDialAssistDismissListener());
		_dialogDialAssist.show();
	}
//======================================================================================
	private synchronized void handleDialAssistDismissed() {
		// Only a Positive return with a non-null number changes the field, and setText replaces
		// the whole text rather than appending.
		if(_dialogDialAssist != null && _dialogDialAssist.getReturnType() == DialogDialAssist.ReturnType.Positive)
		{
			String number = _dialogDialAssist.getNumber();
			if(number != null)
				_editNumber.setText(number);	
		}
	}
//======================================================================================
	private void handleShowPriceInfoButton(PhoneNumberLocation location){
			// The button is shown only for a location with a country. INVISIBLE, unlike GONE,
			// keeps its layout space.
			int visibility = location != null && location.country != null ? View.VISIBLE : View.INVISIBLE;
			_buttonPriceInfo.setVisibility(visibility);
	}
//======================================================================================
	private void handleNumberClicked(DialButtonType buttonType)
	{
		// The digit is appended and the caret is moved to the end of the text.
		if(buttonType != null && buttonType.isNumber()){
			_editNumber.append(buttonType.toString());
			_editNumber.setSelection(_editNumber.getText().toString().length());
		}
		else
			assert(false);
	}
//======================================================================================
	private void handleAddSignClicked() {
		if(isAddSignValid())
			_editNumber.append("+");
	}
//======================================================================================
	private boolean isAddSignValid(){
		// "+" is only accepted as the first character: an empty field takes it, but "49" does not.
		return _editNumber.getText().toString().length() == 0;
	}
//======================================================================================
	private void handleDeleteClicked() {
		String curNumberString = _editNumber.getText().toString();
		if(curNumberString.length() != 0){
			// The text is reduced by stripInvalidChars before the last character is removed, and
			// the shortened result is then run through the formatter with _currentLocation.
			curNumberString = PhoneNumberConverter.stripInvalidChars(curNumberString);
			// Covers the case where stripping leaves nothing, which would otherwise give
			// substring(0, -1).
			String newNumberString = curNumberString.length() == 0 ? "" : curNumberString.substring(0, curNumberString.length() - 1);
			newNumberString = PhoneNumberFormatter.instance().format(newNumberString, _currentLocation);
			_editNumber.setText(newNumberString);
		}
	}
//======================================================================================
	private void handlePriceInfoClicked() {
		if(handleMustBeOnline())
			return;
		// The lookup reads the VAT flag and the currency from the mediator's providers and needs
		// both to hold data. It stores the formatted price string in _priceInfo.
		LongBlockingTask task = 
				new LongBlockingTask(getContext(), new RunnableWithResult() {
					
					@Override
					public boolean run() {
						boolean isVat = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData().isVat();
						Currency currency = FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().getData().getCurrency();
						_priceInfo = FriendCallerServiceMediator.instance().getPriceOfNumberString(_phoneNumberInputHandler.getE164Number(), currency, isVat, getResources().getString(R.string.PriceInfoMinute));
						return true;
					}
				});
		task.setPositiveRunnable(new Runnable(){
			@Override
			public void run() {
				// An empty or null price string is shown as "Error".
				String s = StringExtra.isNullOrEmpty(_priceInfo) ? "Error" : _priceInfo;
				Toast toast = Toast.makeText(getContext(), s, Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP, 0, 0);
				toast.show();
			}
		});
		
		task.run();		
	}
//======================================================================================	
	@Override
	protected void onFinishInflate() {
		// The input handler is created only after initChildren, because it needs the number field,
		// info label and browse button. Its first update(true) sets the initial state.
		initChildren();	
		_phoneNumberInputHandler = new PhoneNumberInputHandler(_editNumber, _labelNumberInfo, _buttonBrowseAreas, _handler);		
		_phoneNumberInputHandler.update(true);
		super.onFinishInflate();
	}	
//======================================================================================
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing before adding keeps a single registration across repeated attaches and the
		// earlier add in initActionListeners.
		FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().removeDataChangedListener(_onCreditsChangeListener);
		FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().addDataChangedListener(_onCreditsChangeListener);
	}
//======================================================================================
	@Override
	protected void onDetachedFromWindow() {
		// Unregistering on detach stops the provider from calling into a view that is no longer
		// shown.
		FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().removeDataChangedListener(_onCreditsChangeListener);
		super.onDetachedFromWindow();
	}
//======================================================================================
	private synchronized void asyncUpdateCredits(Credits credits) {
		// The entry is queued first and then one message is sent, so the handler always finds
		// something to poll for each message.
		addCreditsToAsyncUpdate(credits);
		asyncUpdateCredits();
	}
//======================================================================================
	private synchronized void asyncUpdateCredits(){
		_asyncCreditsUpdateHandler.sendEmptyMessage(0);		
	}
//======================================================================================	
	private synchronized void updateCredits(Credits credits){
		// Runs on the handler's thread and shows the money amount in its compact form.
		_labelCredits.setText(credits.getMoneyAmount().toCompactString());
	}
//======================================================================================
	private synchronized void addCreditsToAsyncUpdate(Credits credits){
		if(credits != null)
			_asyncUpdateCreditsQueue.add(credits);
	}
//======================================================================================
	private synchronized Credits getCreditsToAsyncUpdate(){
		return _asyncUpdateCreditsQueue.isEmpty() ? null : _asyncUpdateCreditsQueue.poll();
	}
//======================================================================================
	public void setNumber(String number) {
		// Replaces the whole field text directly, with no length or plus-sign checks.
		_editNumber.setText(number);
	}		
}
