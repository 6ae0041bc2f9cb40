/*
 * Payment screen that hosts ViewContentPayment inside the BaseView frame: the left button closes
 * the hosting Activity and the right one sends the selected payment. addCredit reads the amount
 * from the content panel, hands it with the device language to the service mediator and then
 * records an analytics event.
 */
package com.belmevia.app.android.friendcaller.views.payment;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.views.core.BaseContent;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.lib.android.friendcaller.common.MoneyAmount;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;

import java.util.Locale;

public class ViewPayment extends BaseView{
	private ViewContentPayment _content;
	
	public ViewPayment(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected BaseContent createContent(Context context) {
		// Inflated without a parent; the cast requires the root of view_content_payment to be a
		// ViewContentPayment.
		_content = (ViewContentPayment)View.inflate(context, R.layout.view_content_payment, null);
		return _content;
	}
	
	@Override
	protected void onButtonLeftClick(View v) {
		((Activity)getContext()).finish();
	}
	
	@Override
	protected void onButtonRightClick(View v) {
		addCredit();
	}
	
	public boolean addCredit() {
		// When handleMustBeOnline returns true, nothing is sent and false is returned.
		if(this.handleMustBeOnline())
			return false;
		
		MoneyAmount payment = _content.getPayment();
		// Language code of the default locale, for example "en" for English.
		String lang = Locale.getDefault().getLanguage();
		FriendCallerServiceMediator.instance().doPayment(payment, lang);
		Flurry.onEvent(FlurryEventType.PaymentAddCreditClicked);
		
		return true;
		
	}

}
