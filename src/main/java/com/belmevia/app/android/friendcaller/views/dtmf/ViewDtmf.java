/*
 * A dialog holding a twelve-key DTMF pad. onCreate drops the title bar and window background,
 * inflates the view_dtmf layout and calls initChildren. initChildren finds each button, tags it
 * with its DtmfButtonType and gives all of them one shared click listener. On a click, the
 * listener reads the tag back and handleNumberClicked passes that key's value() to
 * FriendCallerServiceMediator's sendDTMF.
 */
package com.belmevia.app.android.friendcaller.views.dtmf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;

public class ViewDtmf extends Dialog {
	
	public ViewDtmf(Context context) {
		super(context);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Remove the default title bar */
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);		
		// A transparent window background leaves only the inflated layout's own drawing visible
		// around the pad.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);    
        // Inflate the layout
		View pane = inflater.inflate(R.layout.view_dtmf, null);
		// setContentView comes after requestFeature because Android rejects window feature
		// requests once content has been added.
		setContentView(pane);

        // Must follow setContentView, since findViewById searches the content set there and would
        // return null before it.
        initChildren();
	}


	
	private void initChildren() {
		_button0 = (Button)findViewById(R.id.view_dtmf_btn_0);
		_button1 = (Button)findViewById(R.id.view_dtmf_btn_1);
		_button2 = (Button)findViewById(R.id.view_dtmf_btn_2);
		_button3 = (Button)findViewById(R.id.view_dtmf_btn_3);
		_button4 = (Button)findViewById(R.id.view_dtmf_btn_4);
		_button5 = (Button)findViewById(R.id.view_dtmf_btn_5);
		_button6 = (Button)findViewById(R.id.view_dtmf_btn_6);
		_button7 = (Button)findViewById(R.id.view_dtmf_btn_7);
		_button8 = (Button)findViewById(R.id.view_dtmf_btn_8);
		_button9 = (Button)findViewById(R.id.view_dtmf_btn_9);
		_buttonAsterisk = (Button)findViewById(R.id.view_dtmf_btn_asterisk);
		_buttonSharp = (Button)findViewById(R.id.view_dtmf_btn_sharp);		
		
		setButtonTags();
		initActionListeners();
	}
	
	/**
	 * Each tag is what the listener later casts back. An untagged button would yield null, and
	 * handleNumberClicked would then fail when calling value().
	 */
	private void setButtonTags() {
		_button0.setTag(DtmfButtonType.Button0);
		_button1.setTag(DtmfButtonType.Button1);
		_button2.setTag(DtmfButtonType.Button2);
		_button3.setTag(DtmfButtonType.Button3);
		_button4.setTag(DtmfButtonType.Button4);
		_button5.setTag(DtmfButtonType.Button5);
		_button6.setTag(DtmfButtonType.Button6);
		_button7.setTag(DtmfButtonType.Button7);
		_button8.setTag(DtmfButtonType.Button8);
		_button9.setTag(DtmfButtonType.Button9);		
		_buttonAsterisk.setTag(DtmfButtonType.ButtonAsterisk);		
		_buttonSharp.setTag(DtmfButtonType.ButtonSharp);		
	}
	
	private void initActionListeners() {
		// One listener instance serves all twelve buttons and tells them apart only by tag.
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
		_buttonAsterisk.setOnClickListener(numberClickListener);
		_buttonSharp.setOnClickListener(numberClickListener);

	}
	
	
	private void handleNumberClicked(DtmfButtonType number) {
		// Sends value(), not the label: the asterisk key sends 10.
		FriendCallerServiceMediator.instance().sendDTMF(number.value());
	}
	

	private class OnNumberClickListener implements View.OnClickListener {

		@Override
		public void onClick(View viewSrc) {
			if (!(viewSrc instanceof Button)) {
				// assert false fires only when assertions are enabled. Otherwise a click from a
				// non-Button view is silently dropped.
				assert false;
			} else {
				Button srcButton = (Button) viewSrc;
				// For example, the sharp key carries ButtonSharp, so 11 is sent rather than its
				// "#" label.
				DtmfButtonType buttontype = (DtmfButtonType)srcButton.getTag();
				handleNumberClicked(buttontype);				
			}
		}

	}
	
	/**
	 * Button fields are null until onCreate has run initChildren.
	 */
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
	private Button _buttonAsterisk;
	private Button _buttonSharp;
}
