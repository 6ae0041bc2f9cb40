/*
 * Choice dialog offering three ways to add credit, each with a title, summary and icon, and
 * mapping the chosen item index to a Result.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogChoiceAddCredit extends DialogChoiceBase<DialogChoiceAddCredit.Result> {

	public enum Result
	{
		None(-1),
		Offerwall(0),
		CreditCard(1),
		Voucher(2);

		private int _value;
		
		Result(int value)
		{
			_value = value;
		}
		
		/**
		 * Linear search by stored value; a value with no match gives None, e.g. create(2) is
		 * Voucher and create(7) is None.
		 */
		public static Result create(int value)
		{
			Result[] items = Result.values();
			Result ret = Result.None;
			for(Result cur : items){
				if(cur._value == value){
					ret = cur;
					break;
				}
			}
			return ret;
		}
		
	};

	
	public DialogChoiceAddCredit(Context context) {
		super(context);
	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

	/**
	 * Item indices map straight to Result values, which holds because initListData adds Offerwall,
	 * CreditCard and Voucher in the order of their values 0, 1, 2; reordering those calls must
	 * reorder the values too.
	 */
	@Override
	protected Result getResult(int itemIndex) {
		return Result.create(itemIndex);
	}

	@Override
	protected void initListData() {
		addItemToListData(Result.Offerwall, 
							getContext().getString(R.string.DialogAddCreditChoiceOfferwallTitle),
							getContext().getString(R.string.DialogAddCreditChoiceOfferwallSummary),
							R.drawable.std_dialog_icon_earn_credit
							);
		
		addItemToListData(Result.CreditCard, 
							getContext().getString(R.string.DialogAddCreditChoiceCreditCardTitle),
							getContext().getString(R.string.DialogAddCreditChoiceCreditCardSummary),
							R.drawable.std_dialog_icon_add_credit
							);
		
		addItemToListData(Result.Voucher, 
							getContext().getString(R.string.DialogAddCreditChoiceVoucherTitle),
							getContext().getString(R.string.DialogAddCreditChoiceVoucherSummary),
							R.drawable.std_dialog_icon_voucher
							);

	}
	


}
