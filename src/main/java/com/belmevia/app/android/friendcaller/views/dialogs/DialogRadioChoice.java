/*
 * A non-cancelable dialog with two radio options, positive and negative, each with its own title
 * and summary, and an OK button that only dismisses. Callers fill the texts through setContent or
 * the single setters after construction, then read the choice with getResult, for example from a
 * dismiss listener. One shared check-change listener keeps the two buttons mutually exclusive by
 * unchecking the other one whenever one becomes checked.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belmevia.app.android.friendcaller.R;

public class DialogRadioChoice extends Dialog {
	
	/**
	 * getResult returns RESULT_POSITIVE only when the positive button is checked. Every other
	 * state, including neither button checked, gives RESULT_NEGATIVE.
	 */
	public static final int RESULT_POSITIVE	= 1;
	public static final int RESULT_NEGATIVE	= 0;
	
	/**
	 * A single instance serves both buttons and tells them apart by comparing buttonView.
	 */
	private OnChoiceChangedListener _choiceChangedListener = new OnChoiceChangedListener();
	
	private TextView 	_textPositiveTitle;
	private TextView 	_textPositiveSummary;
	private TextView 	_textNegativeTitle;
	private TextView 	_textNegativeSummary;
	private RadioButton _rbPositive;
	private RadioButton _rbNegative;
	private Button 		_buttonOk;
	
	public DialogRadioChoice(final Context context, final String title) {
		super(context);
		setTitle(title);
		// Back and outside taps do not close the dialog, so the OK button is the only way out.
		setCancelable(false);
		// The layout has to be set before initChildren, because findViewById looks inside the
		// content view.
		setContentView(R.layout.view_dialog_radio_choice);
		initChildren();
	}
	
	private void initChildren() {
		_textPositiveTitle 		= (TextView) 	findViewById(R.id.view_dialog_radiochoice_title1);
		_textNegativeTitle 		= (TextView) 	findViewById(R.id.view_dialog_radiochoice_title2);
		_textPositiveSummary 	= (TextView) 	findViewById(R.id.view_dialog_radiochoice_summary1);
		_textNegativeSummary 	= (TextView) 	findViewById(R.id.view_dialog_radiochoice_summary2);
		_rbPositive 			= (RadioButton) findViewById(R.id.view_dialog_radiochoice_cb_positive);
		_rbNegative 			= (RadioButton) findViewById(R.id.view_dialog_radiochoice_cb_negative);
		_buttonOk 				= (Button) 		findViewById(R.id.view_dialog_radiochoice_button_ok);
		initActionListeners();
	}
	
	private void initActionListeners() {
		_rbPositive.setOnCheckedChangeListener(_choiceChangedListener);
		_rbNegative.setOnCheckedChangeListener(_choiceChangedListener);
		_buttonOk.setOnClickListener(new OnButtonOkClickListener());
	}
	
	private void handleOkClicked() {
		// Dismissing stores nothing. The choice stays in the radio buttons until getResult reads
		// it.
		this.dismiss();
	}
	
	public int getResult() {
		return _rbPositive.isChecked() ? RESULT_POSITIVE : RESULT_NEGATIVE;
	}
	
	public void setContent(final String positileTile, final String positileSummary, final String negativeTitve, final String negativeSummary) {
		setPositiveTitle(positileTile);
		setNegativeTitle(negativeTitve);
		setPositiveSummary(positileSummary);
		setNagtiveSummary(negativeSummary);
	}
	
	public void setPositiveTitle(final String title) {
		_textPositiveTitle.setText(title);
	}
	
	public void setNegativeTitle(final String title) {
		_textNegativeTitle.setText(title);
	}
	
	public void setPositiveSummary(final String text) {
		_textPositiveSummary.setText(text);
	}
	
	public void setNagtiveSummary(final String text) {
		_textNegativeSummary.setText(text);
	}
	
	private class OnButtonOkClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			handleOkClicked();
		}
	};
	
	private class OnChoiceChangedListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public synchronized void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				if(buttonView == _rbPositive) {
					_rbNegative.setChecked(false);
					
				} else if(buttonView == _rbNegative) {
					_rbPositive.setChecked(false);
				}
			}
		}
	}
	
}
