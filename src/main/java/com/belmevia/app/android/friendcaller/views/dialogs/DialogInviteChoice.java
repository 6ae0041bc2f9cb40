/*
 * Choice dialog that lists the invite methods and maps the tapped row index to a Result. The
 * Facebook row is added only with a valid session. Both initListData and getResult check the
 * session, and their row layout must agree. Cancel sets the Cancel result, and with no pick the
 * result stays None.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;

public class DialogInviteChoice extends DialogChoiceBase<DialogInviteChoice.Result> {

	/**
	 * Each value's number equals its row index when all five rows are listed. None and Cancel are
	 * negative, so they never match a row index.
	 */
	public static enum Result{
		None(-2),
		Cancel(-1),
		FacebookInvite(0),
		Local(1),
		Web(2),
		Single(3),
		AddFriend(4);
		
		
		private int _value = 0;
		Result(int value) {this._value = value;}		
		/**
		 * Linear search over the values; a number that matches nothing yields None. For example,
		 * create(7) gives None and create(-1) gives Cancel.
		 */
		public static Result create(int value) { 
			Result result = None;
			for(Result curResult : Result.values()){
				if(curResult._value == value){
					result = curResult;
					break;
				}					
			}			
			return result;			
		}		
	}
	
	public DialogInviteChoice(Context context) {
		super(context);
	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

	@Override
	protected Result getResult(int itemIndex) {
		Result result;
		
		// the Facebook item is only listed with a valid session, so without it all indices shift by one
		if (FacebookManager.instance().getFacebook().isSessionValid()) {
			result = Result.create(itemIndex);
		} else {
			// For example, without a session row 0 is Local: index 0 becomes 1, which create maps
			// to Local.
			result = Result.create(itemIndex + 1);
		}	
		
		return result;
	}

	@Override
	protected void initListData() {
		if (FacebookManager.instance().getFacebook().isSessionValid()) {
			addItemToListData(Result.FacebookInvite,
					getContext().getString(R.string.DialogInviteChoiceFacebookTitle),
					getContext().getString(R.string.DialogInviteChoiceFacebookSummary), R.drawable.std_dialog_icon_facebook);
		} 
	
		addItemToListData(Result.Local,
				getContext().getString(R.string.DialogInviteChoiceLocalTitle),
				getContext().getString(R.string.DialogInviteChoiceLocalSummary), R.drawable.std_dialog_icon_addressbook);
		addItemToListData(Result.Web,
				getContext().getString(R.string.DialogInviteChoiceWebTitle),
				getContext().getString(R.string.DialogInviteChoiceWebSummary), R.drawable.std_dialog_icon_web_email_import);
		addItemToListData(Result.Single,
				getContext().getString(R.string.DialogInviteChoiceSingleTitle),
				getContext().getString(R.string.DialogInviteChoiceSingleSummary), R.drawable.std_dialog_icon_email_invite);
		addItemToListData(Result.AddFriend,
				getContext().getString(R.string.invite_choice_addfriend_title),
				getContext().getString(R.string.invite_choice_addfriend_summary), R.drawable.std_dialog_icon_invite_user);
	}
	
	@Override
	protected void onCancelClicked() {
		// The result is set to Cancel before the base handling runs, so a later getResult sees
		// Cancel instead of None.
		setResult(Result.Cancel);
		super.onCancelClicked();
	}

}
