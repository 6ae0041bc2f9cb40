/*
 * Payment content panel that turns the checked currency and amount radio buttons into a
 * MoneyAmount. The two RadioGroup fields are looked up once inflation finishes, and getPayment
 * reads their current selection each time it is called, so it must not be called before
 * onFinishInflate.
 */
package com.belmevia.app.android.friendcaller.views.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.lib.android.friendcaller.common.Currency;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;

public class ViewContentPayment extends BaseContent {

	private RadioGroup _rgCurrency;
	private RadioGroup _rgAmount;
	
	public ViewContentPayment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	private void initChildren() {
		_rgCurrency = (RadioGroup)findViewById(R.id.view_content_payment_rg_currency);
		_rgAmount = (RadioGroup)findViewById(R.id.view_content_payment_rg_amount);
		
		initActionListeners();
	}
	
	private void initActionListeners() {
	}
	
	@Override
	protected void onFinishInflate() {
		// Children only exist after inflation, so the lookups happen here, before the superclass
		// hook runs.
		initChildren();
		super.onFinishInflate();
	}
	
	public MoneyAmount getPayment() {
		int currId = _rgCurrency.getCheckedRadioButtonId();
		int amountId = _rgAmount.getCheckedRadioButtonId();
		
		int amount = amountIdToAmount(amountId);
		Currency currency = Currency.create(currId);
		
		MoneyAmount payment = new MoneyAmount(amount, 100.0, currency);
		
		return payment;
	}
	
	
	//###################################################
	// Helpers
	//###################################################
	static private int amountIdToAmount(int id) {
		int amount = 0;
		switch(id) {
		case R.id.view_content_payment_radio_amount_10:
			amount = 10;
			break;
		case R.id.view_content_payment_radio_amount_20:
			amount = 20;
			break;
		case R.id.view_content_payment_radio_amount_30:
			amount = 30;
			break;
		// Any other id, such as -1 when no amount button is checked, reaches this branch and
		// returns 0 unless assertions are enabled.
		default:
			assert(false);
		}
		
		return amount;
	}
	
}
