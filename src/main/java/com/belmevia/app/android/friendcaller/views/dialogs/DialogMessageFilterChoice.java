/*
 * A list-choice dialog offering message filter categories. Each row is registered with a Result
 * whose numeric value runs 0 to 6 in the order initListData adds the rows, and getResult turns an
 * item index back into a Result through Result.create. The negative values never belong to a row:
 * None is the default result, and Cancel is stored only when the cancel button is pressed.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogMessageFilterChoice extends DialogChoiceBase<DialogMessageFilterChoice.Result> {
	
	public static enum Result {
		None(-2), Cancel(-1), All(0), Images(1), Videos(2), Locations(3), Audio(4), Calls(5), Missed(6);
		
		private int _value;
		
		private Result(int value) {
			_value = value;
		}
		
		/**
		 * Does a linear scan over values() and matches on the stored number, so an unknown number
		 * such as 7 or -3 yields None instead of null or an exception.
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
	
	
	public DialogMessageFilterChoice(Context context) {
		super(context);
		
	}

	@Override
	protected Result getDefaultResult() {
		// None means no row was chosen, which is distinct from Cancel, the value set by
		// onCancelClicked.
		return Result.None;
	}

	@Override
	protected Result getResult(int itemIndex) {
		// For example, index 3 scans to Locations(3) and index 9 falls through to None.
		return Result.create(itemIndex);
	}

	@Override
	protected void initListData() {
		addItemToListData(Result.All
				, getContext().getString(R.string.message_filter_choice_all_title)
				, getContext().getString(R.string.message_filter_choice_all_summary));
		
		addItemToListData(Result.Images
				, getContext().getString(R.string.message_filter_choice_images_title)
				, getContext().getString(R.string.message_filter_choice_images_summary));
		
		addItemToListData(Result.Videos
				, getContext().getString(R.string.message_filter_choice_videos_title)
				, getContext().getString(R.string.message_filter_choice_videos_summary));
		
		addItemToListData(Result.Locations
				, getContext().getString(R.string.message_filter_choice_locations_title)
				, getContext().getString(R.string.message_filter_choice_locations_summary));
		
		addItemToListData(Result.Audio
				, getContext().getString(R.string.message_filter_choice_audio_title)
				, getContext().getString(R.string.message_filter_choice_audio_summary));
		
		addItemToListData(Result.Calls
				, getContext().getString(R.string.message_filter_choice_calls_title)
				, getContext().getString(R.string.message_filter_choice_calls_summary));
		
		addItemToListData(Result.Missed
				, getContext().getString(R.string.message_filter_choice_missed_title)
				, getContext().getString(R.string.message_filter_choice_missed_summary));
	}
	
	@Override
	protected void onCancelClicked() {
		// The Cancel result is stored before the base class runs its cancel handling, so it is
		// already in place when anything that reads getResult runs afterwards.
		setResult(Result.Cancel);
		super.onCancelClicked();
	}


}
