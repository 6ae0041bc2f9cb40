/*
 * Modal yes-or-no dialog asking whether to stay online, built from a layout with two radio buttons
 * and an OK button. The constructor sets the title and layout, then looks up the child views and
 * attaches listeners, so the layout must contain all three ids. Because the dialog is not
 * cancelable, the back key cannot close it; only OK dismisses it, and the caller reads the choice
 * through getResult afterwards.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.belmevia.app.android.friendcaller.R;

public class DialogStayOnline extends Dialog {

	/**
	 * getResult only ever returns one of these two values.
	 */
	public static final int RESULT_POSITIVE = 1;
	public static final int RESULT_NEGATIVE = 0;

	private RadioButton 	_rbPositive;
	private RadioButton 	_rbNegative;
	private Button 			_buttonOk;
	/**
	 * A single listener instance serves both radio buttons and tells them apart by reference.
	 */
	private OnChoiceChangedListener _choiceChangedListener = new OnChoiceChangedListener();
	
	public DialogStayOnline(Context context) {
		super(context);

		this.setTitle(R.string.DialogStayOnlineTitle);
		this.setCancelable(false);
		setContentView(R.layout.view_dialog_stayonline);
		// Must run after setContentView, since findViewById searches the content view set just
		// above.
		initChildren();
	}

	// -------------------------------------------------------------------------
	// Private methods
	// -------------------------------------------------------------------------
	private void initChildren() {
		_rbPositive = (RadioButton) findViewById(R.id.view_dialog_stayonline_cb_positive);
		_rbNegative = (RadioButton) findViewById(R.id.view_dialog_stayonline_cb_negative);
		_buttonOk = (Button) findViewById(R.id.view_dialog_stayonline_button_ok);
		initActionListeners();
	}

	private void initActionListeners() {
		_rbPositive.setOnCheckedChangeListener(_choiceChangedListener);
		_rbNegative.setOnCheckedChangeListener(_choiceChangedListener);
		_buttonOk.setOnClickListener(new OnButtonOkClickListener());
	}

	/*
	 * Handle the click on OK Button
	 * 
	 * Just dismiss - actual result is determined in getResult
	 */
	private void handleOkClicked() {
		dismiss();
	}

	/*
	 * Return RESULT_POSITIVE if positive radio button is checked; return
	 * RESULT_NEGATIVE otherwise
	 */
	public int getResult() {
		// When neither button is checked the result is RESULT_NEGATIVE, so negative is the answer
		// unless the positive button is picked.
		if (_rbPositive.isChecked())
			return RESULT_POSITIVE;
		else
			return RESULT_NEGATIVE;
	}

	// -------------------------------------------------------------------------
	// Inner types
	// -------------------------------------------------------------------------
	private class OnButtonOkClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			handleOkClicked();
		}
	}

	private class OnChoiceChangedListener implements CompoundButton.OnCheckedChangeListener {

		@Override
		public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only check events act. Checking one button unchecks the other, which keeps the pair
			// exclusive even if the layout does not group them. The uncheck this causes calls back
			// with isChecked false and does nothing, which stops the calls from looping.
			if(isChecked) {
				if(buttonView == _rbPositive) {
					_rbNegative.setChecked(false);
				}
				else if(buttonView == _rbNegative) {
					_rbPositive.setChecked(false);
				}
			}				
		}
		
	}
}
