/*
 * Gallery-or-camera choice dialog for a photo attachment, built on DialogChoiceBase. It lists two
 * items, maps a chosen index to a Result, reports None by default and reports Cancel when cancel
 * is pressed.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogRichMessagePhotoChoice extends DialogChoiceBase <DialogRichMessagePhotoChoice.Result>{
	// -------------------------------------------------------------------------
	// Public types
	// -------------------------------------------------------------------------
	public enum Result {
		/**
		 * Existing and Cam carry 0 and 1, matching the order of the items added in initListData;
		 * None and Cancel use negative values, which no list index can produce.
		 */
		None(-2),
		Cancel(-1),
		Existing(0),
		Cam(1);
		
		private int _value;
		
		private Result(int value) {
			_value = value;
		}
		
		/**
		 * Linear search over the constants; any unmatched number, such as 5, yields None rather
		 * than null.
		 */
		public static Result create(int value) {
			for(Result curResult : values()) {
				if(curResult._value == value)
					return curResult;
			}
			return None;
		}
	}
	// -------------------------------------------------------------------------
	// Ctor's
	// -------------------------------------------------------------------------
	public DialogRichMessagePhotoChoice(Context context) {
		super(context);
	}

	@Override
	protected void initListData() {
		addItemToListData(	Result.Existing,
							getContext().getString(R.string.rich_message_choice_existing_photo_title),
							getContext().getString(R.string.rich_message_choice_existing_photo_summary), 
							R.drawable.std_dialog_icon_gallery);
		addItemToListData(	Result.Cam,
				getContext().getString(R.string.rich_message_choice_take_photo_title),
				getContext().getString(R.string.rich_message_choice_take_photo_summary), 
				R.drawable.std_dialog_icon_photo);
		
	}

	@Override
	protected Result getResult(int itemIndex) {
		// Index 0 maps to Existing and index 1 maps to Cam, so reordering the items in
		// initListData requires changing these enum values too.
		return Result.create(itemIndex);

	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}
	
	@Override
	protected void onCancelClicked() {
		// Recording Cancel before the base handling runs separates an explicit cancel from the
		// default None.
		setResult(Result.Cancel);
		super.onCancelClicked();
	}
}
