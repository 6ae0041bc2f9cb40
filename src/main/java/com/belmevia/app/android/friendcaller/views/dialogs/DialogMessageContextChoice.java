/*
 * Two-row choice dialog for a message offering Share and Delete. The tapped row index maps
 * straight to a Result through create, and None stays the result when nothing is picked.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogMessageContextChoice extends DialogChoiceBase<DialogMessageContextChoice.Result> {

	/**
	 * Share and Delete carry their row indices, while None is -1 and never matches a row.
	 */
	public static enum Result{
		None(-1),
		Share(0),
		Delete(1);
		
		private int _value = 0;
		Result(int value) {this._value = value;}		
		/**
		 * A number that matches no value yields None; for example, create(2) gives None.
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
	
	public DialogMessageContextChoice(Context context) {
		super(context);
	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

	@Override
	protected Result getResult(int itemIndex) {
		// There is no index shift here, so initListData must keep Share first and Delete second.
		return Result.create(itemIndex);
	}

	@Override
	protected void initListData() {
		addItemToListData(Result.Share, getContext().getString(R.string.dialog_message_context_share_title), 
				getContext().getString(R.string.dialog_message_context_share_summary), 0);
		addItemToListData(Result.Delete, getContext().getString(R.string.dialog_message_context_delete_title), 
				getContext().getString(R.string.dialog_message_context_delete_summary), 0);
	}

}
