/*
 * Two-item choice dialog for setting the user picture: take a photo or select an existing image.
 * It adds both items to the DialogChoiceBase list, maps a chosen index straight to a Result and
 * falls back to None by default.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogUserPictureChoice extends DialogChoiceBase <DialogUserPictureChoice.Result> {
	// -------------------------------------------------------------------------
	// Public types
	// -------------------------------------------------------------------------
	/*
	 * All possible results of the dialog
	 */
	public enum Result {
		/**
		 * TakePhoto is 0 and SelectImage is 1, matching the order in initListData; None is -1,
		 * outside any index.
		 */
		None(-1),
		TakePhoto(0),
		SelectImage(1);
		
		private int _value;
		
		private Result(int value) {
			_value = value;
		}
		
		/**
		 * Any value without a constant, such as 2, gives None rather than null.
		 */
		public static Result create(int value) {
			for(Result result : values()) {
				if(result._value == value)
					return result;
			}
			return None;
		}
	}
	// -------------------------------------------------------------------------
	// Ctor's
	// -------------------------------------------------------------------------
	public DialogUserPictureChoice(Context context) {
		super(context);
	}
	// -------------------------------------------------------------------------
	// Protected/Override methods
	// -------------------------------------------------------------------------
	@Override
	protected void initListData() {
		addItemToListData(	Result.TakePhoto, 
							getContext().getString(R.string.dialog_user_picture_take_photo_title),
							getContext().getString(R.string.dialog_user_picture_take_photo_summary),
							R.drawable.std_dialog_icon_photo	);
		addItemToListData(	Result.SelectImage, 
				getContext().getString(R.string.dialog_user_picture_select_image_title),
				getContext().getString(R.string.dialog_user_picture_select_image_summary),
				R.drawable.std_dialog_icon_gallery	);

	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}

	@Override
	protected Result getResult(int itemIndex) {
		// Index 0 yields TakePhoto and index 1 yields SelectImage; this enum has no Cancel value
		// and the class has no cancel override.
		return Result.create(itemIndex);
	}

}
