/*
 * Low-credit prompt offering three choices. After inflation it finds the buy, earn and later
 * buttons and attaches one listener to each. Buy and earn start the payment or offerwall activity
 * and then finish the hosting activity, while later only finishes it. Every action casts the
 * view's context to Activity, so the view must be inflated with an Activity context.
 */
package com.belmevia.app.android.friendcaller.views.lowcredit;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.OfferwallActivity;
import com.belmevia.app.android.friendcaller.activities.PaymentActivity;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;

public class ViewLowCredit extends LinearLayout {

	private Button _buttonBuy;
	private Button _buttonEarn;
	private Button _laterClicked;
	
	public ViewLowCredit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ViewLowCredit(Context context) {
		super(context);
	}
	
	private void initChildren(){
		_buttonBuy = (Button)findViewById(R.id.view_lowcredit_button_buy);
		_buttonEarn = (Button)findViewById(R.id.view_lowcredit_button_earn);
		_laterClicked = (Button)findViewById(R.id.view_lowcredit_button_later);

		initActionListeners();
	}

	private void initActionListeners(){
		_buttonBuy.setOnClickListener(new OnBuyClickedListener());
		_buttonEarn.setOnClickListener(new OnEarnClickedListener());
		_laterClicked.setOnClickListener(new OnLaterClickedListener());
	}


	@Override
	protected void onFinishInflate() {
		// Unlike the other views here, the base inflation handling runs before the children are
		// looked up.
		super.onFinishInflate();
		initChildren();
	}
	
	/**
	 * Calling finish() after starting the offerwall takes this prompt off the back stack, so
	 * leaving the offerwall does not show it again.
	 */
	private void onEarnClicked(){
		ActivityExtra.startActivity(getContext(), OfferwallActivity.class);
		((Activity)getContext()).finish();
	}
	
	private void onLaterButtonClicked() {
		((Activity)getContext()).finish();		
	}

	private void onBuyClicked(){
		ActivityExtra.startActivity(getContext(), PaymentActivity.class);
		((Activity)getContext()).finish();
	}
	
	private class OnBuyClickedListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			onBuyClicked();
		}
		
	}

	private class OnEarnClickedListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			onEarnClicked();
		}
		
	}

	private class OnLaterClickedListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			onLaterButtonClicked();
		}
		
	}
	
}
