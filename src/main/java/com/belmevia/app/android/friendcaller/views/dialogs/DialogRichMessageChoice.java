/*
 * A choice dialog for attaching rich content to a message: photo, video, location, voice, contact
 * and, outside SMS mode, a friend. The isSms flag goes to the base constructor, and the init
 * override reads it back; initListData uses it to decide whether to add the Friend row. Result
 * values follow the row order from 0, and Friend comes last, so leaving it out does not shift the
 * other indexes. Cancel is set by the cancel button, and None is the default.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogRichMessageChoice extends DialogChoiceBase<DialogRichMessageChoice.Result> {
	/**
	 * When true, the Friend row is left out of the list.
	 */
	private boolean _isSms = false;
	
	public static enum Result {
		/**
		 * Friend(5) is last, so in SMS mode the five remaining rows still map to indexes 0 to 4.
		 */
		None(-2), Cancel(-1), TakePhoto(0), TakeVideo(1), Location(2), Voice(3), Contact(4), Friend(5);
		
		private int _value;
		
		private Result(int value) {
			_value = value;
		}
		
		/**
		 * Linear scan on the stored number. Unmatched values return None.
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
	
	public DialogRichMessageChoice(Context context, boolean isSms) {
		super(context, isSms);
	}

	@Override
	protected void init(Object... args) {
		// A null, empty or non-Boolean argument list leaves the flag unchanged.
		if( args != null 
				&& args.length > 0 
				&& args[0] instanceof Boolean)
			_isSms = (Boolean) args[0];
	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

	@Override
	protected Result getResult(int itemIndex) {
		// For example, index 4 resolves to Contact, and index 5 resolves to Friend.
		return Result.create(itemIndex);
	}

	@Override
	protected void initListData() {
		addItemToListData(Result.TakePhoto
				, getContext().getString(R.string.rich_message_choice_photo_title)
				, getContext().getString(R.string.rich_message_choice_photo_summary)
				, R.drawable.std_dialog_icon_photo);
		
		addItemToListData(Result.TakeVideo
				, getContext().getString(R.string.rich_message_choice_video_title)
				, getContext().getString(R.string.rich_message_choice_video_summary)
				, R.drawable.std_dialog_icon_video);
		
		addItemToListData(Result.Location
				, getContext().getString(R.string.rich_message_choice_location_title)
				, getContext().getString(R.string.rich_message_choice_location_summary)
				, R.drawable.std_dialog_icon_location);
		
		addItemToListData(Result.Voice
				, getContext().getString(R.string.rich_message_choice_voice_title)
				, getContext().getString(R.string.rich_message_choice_voice_summary)
				, R.drawable.std_dialog_icon_mic);
		
		addItemToListData(Result.Contact
				, getContext().getString(R.string.rich_message_choice_contact_title)
				, getContext().getString(R.string.rich_message_choice_contact_summary)
				, R.drawable.std_dialog_icon_addressbook);
		
		// In SMS mode the list has five rows, and only outside it does it have six.
		if(_isSms == false) {
			addItemToListData(Result.Friend
					, getContext().getString(R.string.rich_message_choice_friend_title)
					, getContext().getString(R.string.rich_message_choice_friend_summary)
					, R.drawable.std_dialog_icon_friend);
		}
	}
	
	@Override
	protected void onCancelClicked() {
		// Cancel is stored before the base cancel handling runs.
		setResult(Result.Cancel);
		super.onCancelClicked();
	}
	


}
