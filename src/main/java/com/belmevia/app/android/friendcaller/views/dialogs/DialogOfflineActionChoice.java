/*
 * A choice dialog offering three actions for a contact: a call-me push, an audio message and a
 * video message. Each row has a title and an icon but no summary. Result values 0 to 2 follow the
 * row order, so Result.create maps an item index directly. Cancel is stored only by the cancel
 * button, and None is the default.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogOfflineActionChoice extends DialogChoiceBase<DialogOfflineActionChoice.Result> {
	
	public static enum Result {
		None(-2), Cancel(-1), CallMe(0), Audio(1), Video(2);
		
		private int _value;
		
		private Result(int value) {
			_value = value;
		}
		
		/**
		 * Linear scan on the stored number. Unmatched values such as 3 return None.
		 */
		public static Result create(final int value) {
			Result curResult;
			Result[] results = Result.values();
			for(int k=0; k<results.length; ++k) {
				curResult = results[k];
				if(curResult._value == value)
					return curResult;
			}
			return None;
		}
	};
	
	public DialogOfflineActionChoice(Context context) {
		super(context);
	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

	@Override
	protected Result getResult(int itemIndex) {
		return Result.create(itemIndex);
	}
	
	@Override
	protected void initListData() {
		
		// The null third argument leaves the row without a summary, and the fourth argument is the
		// icon resource.
		addItemToListData(Result.CallMe
				, getContext().getString(R.string.dialog_contact_offline_action_callme)
				, null
				, R.drawable.std_btn_icon_push_blue_src);
		
		addItemToListData(Result.Audio
				, getContext().getString(R.string.dialog_contact_offline_action_audio)
				, null
				, R.drawable.std_dialog_icon_mic);
		
		addItemToListData(Result.Video
				, getContext().getString(R.string.dialog_contact_offline_action_video)
				, null
				, R.drawable.std_dialog_icon_video);
		
	}

	@Override
	protected void onCancelClicked() {
		// Cancel is recorded before the base cancel handling runs, so readers of getResult see it.
		setResult(Result.Cancel);
		super.onCancelClicked();
	}
	


}
