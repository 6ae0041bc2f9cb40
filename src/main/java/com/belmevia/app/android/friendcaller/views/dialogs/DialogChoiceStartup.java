/*
 * Startup choice dialog offering Facebook connect, existing-user login and new-user registration,
 * and reporting a cancel as Exit.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogChoiceStartup extends DialogChoiceBase<DialogChoiceStartup.Result> {

	public enum Result
	{
		None(-1),
		FBConnect(0),
		ExistingUser(1),
		NewUser(2),
		/**
		 * Exit has no list entry; it comes only from getResult after a cancel.
		 */
		Exit(3);

		private int _value;
		
		Result(int value)
		{
			_value = value;
		}
		
		/**
		 * Unmatched values fall back to None, e.g. create(-5).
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

	
	public DialogChoiceStartup(Context context) {
		super(context);
	}

	/**
	 * A cancel replaces whatever the base class would return with Exit; otherwise the base result
	 * is used.
	 */
	@Override
	public Result getResult() {
		return isCancelClicked() == false ? super.getResult() : Result.Exit;
	}

	@Override
	protected void onCancelClicked() {
		super.onCancelClicked();
	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

	/**
	 * Indices 0, 1 and 2 match FBConnect, ExistingUser and NewUser because initListData adds them
	 * in that order; index 3 would map to Exit and anything else to None.
	 */
	@Override
	protected Result getResult(int itemIndex) {
		return Result.create(itemIndex);
	}

	@Override
	protected void initListData() {
		addItemToListData(Result.FBConnect, 
							getContext().getString(R.string.DialogStartupChoiceFBConnectTitle),
							getContext().getString(R.string.DialogStartupChoiceFBConnectSummary),
							R.drawable.std_dialog_icon_facebook
							);
		
		addItemToListData(Result.ExistingUser, 
							getContext().getString(R.string.DialogStartupChoiceExistingUserTitle),
							getContext().getString(R.string.DialogStartupChoiceExistingUserSummary),
							R.drawable.std_dialog_icon_login
							);
		
		addItemToListData(Result.NewUser, 
							getContext().getString(R.string.DialogStartupChoiceNewUserTitle),
							getContext().getString(R.string.DialogStartupChoiceNewUserSummary),
							R.drawable.std_dialog_icon_register
							);
		
	}
	


}
