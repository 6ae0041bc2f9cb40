/*
 * Binds PhoneNumber items to expandable-list rows that show a label, the number, a price text and
 * an SMS button. Tapping a row converts the number to E.164 and hands it to the
 * OnSelectionListener. The SMS button either returns the number as the activity result, when the
 * pick flag from setFlags is set, or opens the message history. Each bind starts a background
 * price lookup that posts its text back through a Handler. A view tag records the newest lookup,
 * so results from older lookups are dropped.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.phonenumber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.MessagesHistoryActivity;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.contacts.ContactsListItem;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.CustomExpandableListAdapter;
import com.belmevia.lib.android.friendcaller.ControlFoundation.customlist.IFastAccessGroupsGenerator;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.PhoneNumber;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.extra.Flags;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;

public class PhoneNumberListAdapter extends CustomExpandableListAdapter<PhoneNumber> {
	
	public  interface OnSelectionListener {
		public void onSelection(String number);
	}
	
	/**
	 * Bit set tested with Flags.isSet in the SMS click handler; it stays 0 until setFlags is
	 * called.
	 */
	private int _flags;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the adapter, and
	 * price text is applied on that thread.
	 */
	private final Handler 			_handler = new Handler();
	/**
	 * May be null; a row tap then converts the number and does nothing else.
	 */
	private final OnSelectionListener _parent;
	/**
	 * Read by each price thread when it runs, not at bind time, so a change affects lookups that
	 * have not yet reached that point.
	 */
	private boolean 				_isSmsOnly = false;

	public PhoneNumberListAdapter(OnSelectionListener parent, Context context, StringKeyItemsProvider<PhoneNumber> provider,
			IFastAccessGroupsGenerator<PhoneNumber> groupsGenerator) {
		super(
				context, 
				provider, 
				groupsGenerator,
				R.id.list_header_title,
				R.layout.context_list_header, 
				R.layout.context_phone_number_list_item,
				R.color.context_list_header_background,
				R.color.context_list_header_background,
				true);
		_parent = parent;
	}

	public PhoneNumberListAdapter(OnSelectionListener parent, Context context, StringKeyItemsProvider<PhoneNumber> provider) {
		this(parent, context, provider, new PhoneNumberGroupsGenerator());
	}

	public void setFlags(int flags){
		_flags = flags;
	}
	
	protected boolean isFriend() {
		return false;
	}
	
	public IItemsProvider<String, PhoneNumber> getProvider() {
		return super.getItemsProvider();
	}

	/**
	 * Captures the worker thread that calls this and, on the handler thread, compares it with the
	 * thread stored in the view's tag. Example: a row bound for number A is recycled for B. When
	 * A's result arrives, the tag already holds B's thread, so A's text is discarded.
	 */
	private void setPriceInfo(final TextView priceInfoView, final String text) {
	    final Thread caller = Thread.currentThread();
	    _handler.post(
		  new Runnable() {
		    @Override
			  public void run() {
		      if (priceInfoView.getTag(R.id.context_phone_number_text_priceinfo) != caller) {
		        return;
		      }
		      priceInfoView.setVisibility(View.VISIBLE);
		      priceInfoView.setText(text);
		    }
		  });
	}
	
	@Override
	public synchronized View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final LinearLayout view = (LinearLayout)super.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		final PhoneNumber number = (PhoneNumber) getChild(groupPosition, childPosition);
        
        final TextView txtLbl = (TextView) view.findViewById(R.id.context_phone_number_text_label);
        final TextView txtNumber = (TextView) view.findViewById(R.id.context_phone_number_text_number);
        final TextView txtPriceInfo = (TextView) view.findViewById(R.id.context_phone_number_text_priceinfo);
        final Button buttonSms = (Button)view.findViewById(R.id.context_phone_number_button_sms);
        
        // A recycled view still shows the previous price until the update thread posts the new one
        if(convertView != null) {
        	txtPriceInfo.setVisibility(View.GONE);
        
        }
        buttonSms.setVisibility(View.VISIBLE);

        
        final String sPhone = number.getNumber();
        final String sLabel = getPhoneNumberTitle(number);
        txtLbl.setText(sLabel);
        txtNumber.setText(sPhone);
        // A fresh listener per bind captures this row's number, so a recycled view never dials the
        // number it showed before.
        view.setOnClickListener(new OnItemClickListener(sPhone));
        
        // Every bind starts a new lookup thread, which writes into txtPriceInfo when it finishes
        // if it is still the latest thread for that view.
        final UpdatePriceInfoThread tUpdate = new UpdatePriceInfoThread(sPhone, txtPriceInfo);
        // The tag is set before start, so the view already names this thread when any update it
        // posts runs.
        txtPriceInfo.setTag(R.id.context_phone_number_text_priceinfo, tUpdate);
        tUpdate.start();
        
        buttonSms.setOnClickListener(new OnSmsClickListener(sPhone));
         
        return view;
    }
	
	public void setSmsOnly(boolean value) {
		_isSmsOnly = value;
	}
	
	/**
	 * A null number or a type outside the four cases yields an empty label.
	 */
	private String getPhoneNumberTitle(PhoneNumber number) {
		if (number == null) {
				return "";
		}

		switch (number.getType()) {
		case Work:
				return getContext().getString(R.string.DetailsPaneWork);
		case Mobile:
				return getContext().getString(R.string.DetailsPaneMobile);
		case Home:
				return getContext().getString(R.string.DetailsPaneHome);
		case Other:
				return getContext().getString(R.string.DetailsPaneOther);
		default:
			return "";
		}
}

	private class OnItemClickListener implements View.OnClickListener {
    	private final String _number;

    	public OnItemClickListener(String number) {
    		_number = number;
    	}
    	
		@Override
		public void onClick(View v) {
			// Conversion happens at click time; an empty result skips the listener, and with
			// assertions disabled the click simply returns.
			final String numberToCall = PhoneNumberConverter.instanceE164().convert(_number);
			 
			if(StringExtra.isNullOrEmpty(numberToCall)) {
				assert false;
				return;
			}
			else if(_parent != null){
				_parent.onSelection(numberToCall);
			}
		}

	}
	
	private class OnSmsClickListener implements View.OnClickListener {

		private final String _number;
		
		public OnSmsClickListener(String number) {
			// Invalid characters are stripped once here; if nothing remains, clicks do nothing.
			_number = PhoneNumberConverter.stripInvalidChars(number);
		}
		
		@Override
		public void onClick(View v) {
			if(!StringExtra.isNullOrEmpty(_number)){
				final String sTarget = PhoneNumberConverter.instanceE164().convert(_number);
				
				if(StringExtra.isNullOrEmpty(sTarget)){
					assert false;
					return;
				}
				// Flag 2: return the number to the calling activity instead of opening the message history
				else if(Flags.isSet(_flags, ContactsListItem.FLAG_PICK_NUMBER)){
					final Intent i = new Intent();
					i.putExtra("fc_extra_data_user_id", sTarget);
					((Activity)getContext()).setResult(Activity.RESULT_OK, i);
					Ln.d("fc_tmp", "PhoneNumberListAdapter.OnSmsClickListener() - %s", sTarget);
					((Activity)getContext()).finish();
				}
				else{
					// Without the pick flag, the E.164 number is passed as an extra to the message
					// history screen.
					Intent i = new Intent(getContext(), MessagesHistoryActivity.class);
					i.putExtra("extra_data_userid", sTarget);
					getContext().startActivity(i);
				}
			}
		}
		
	}

	private class UpdatePriceInfoThread extends Thread {
		private final TextView _priceInfoView;
		private final String _number;
		private String 	    _priceInfoString;
		
		public UpdatePriceInfoThread(String number, final TextView priceInfoView) {
			// The stripped form is what gets checked and converted; an empty result shows "N/A".
			_number = PhoneNumberConverter.stripInvalidChars(number);
			_priceInfoView = priceInfoView;
		}
		
		@Override
		public void run() {
			
			String sTxt = "";
			
			try{
				if(StringExtra.isNullOrEmpty(_number)) {
					setPriceInfo(_priceInfoView, "N/A");
				}
				else {
					final String sPhone = PhoneNumberConverter.instanceE164().convert(_number);
					if(StringExtra.isNullOrEmpty(sPhone)) {
						setPriceInfo(_priceInfoView, "N/A");
						assert false;				
					}
					else {
						// VAT and currency come from the mediator's current profile and credits
						// data, fetched on this worker thread.
						final boolean vat = FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData().isVat();
						final Currency currency = FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().getData().getCurrency();
						
						// The price suffix reads per SMS or per minute, matching the sms-only mode
						// passed to the price query.
						final int idSMSSuffix = _isSmsOnly ? R.string.PriceInfoSms : R.string.PriceInfoMinute;
						
						_priceInfoString = FriendCallerServiceMediator.instance().getPriceOfNumberString(sPhone, currency, vat, getContext().getResources().getString(idSMSSuffix), _isSmsOnly);
						// An empty price string is shown as "N/A" rather than left blank.
						sTxt = !StringExtra.isNullOrEmpty(_priceInfoString) ? _priceInfoString : "N/A" ;
								
						setPriceInfo(_priceInfoView, sTxt);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	
}
