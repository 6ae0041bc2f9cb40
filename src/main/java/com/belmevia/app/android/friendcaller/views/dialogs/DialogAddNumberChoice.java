/*
 * Choice dialog listing phone number types from a mask in the fixed order Work, Mobile, Home,
 * Other; its default result is PhoneNumberType.None.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;
import com.belmevia.lib.android.friendcaller.common.PhoneNumberType;

import java.util.EnumSet;

public class DialogAddNumberChoice extends DialogChoiceBase<PhoneNumberType> {

	private EnumSet<PhoneNumberType> _numberMask = null;
	
	public DialogAddNumberChoice(Context context, EnumSet<PhoneNumberType> numberMask) {
		super(context, numberMask);
	}

	@Override
	protected void init(Object... args) {
		// args[0] is taken as the mask; a null mask falls back to every PhoneNumberType, so all
		// four entries are offered.
		EnumSet<PhoneNumberType> mask = (EnumSet<PhoneNumberType>)args[0];
		if( mask == null ){
			mask = EnumSet.allOf(PhoneNumberType.class);
		}
		_numberMask = mask;
	}
	
	@Override
	protected PhoneNumberType getDefaultResult() {
		return PhoneNumberType.None;
	}

	/**
	 * Mask members other than these four add no entry; e.g. a mask of {Home, Work} yields Work
	 * then Home.
	 */
	@Override
	protected void initListData() {
		if( _numberMask.contains(PhoneNumberType.Work) ){
			addItemToListData(PhoneNumberType.Work, getContext().getString(R.string.dialog_add_number_work), null, 0);
		}
		if( _numberMask.contains(PhoneNumberType.Mobile) ){
			addItemToListData(PhoneNumberType.Mobile, getContext().getString(R.string.dialog_add_number_mobile), null, 0);
		}
		if( _numberMask.contains(PhoneNumberType.Home) ){
			addItemToListData(PhoneNumberType.Home, getContext().getString(R.string.dialog_add_number_home), null, 0);
		}
		if( _numberMask.contains(PhoneNumberType.Other) ){
			addItemToListData(PhoneNumberType.Other, getContext().getString(R.string.dialog_add_number_other), null, 0);
		}
		
	}
	
}
