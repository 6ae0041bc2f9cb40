/*
 * Offers five friend-list filters in a choice dialog built on DialogChoiceBase and maps between
 * item indexes and Result values. initListData adds All through Favorites in the order of their
 * values 0 to 4. getResult returns the Result whose value equals the index, so the add order and
 * these numbers have to match. Cancel records Result.Cancel, and None is both the default and the
 * fallback for unknown indexes.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

public class DialogFriendFilterChoice extends DialogChoiceBase<DialogFriendFilterChoice.Result> {

	public enum Result {
		None(-2),
		Cancel(-1),
		All(0), 
		Groups(1), 
		Online(2), 
		Recent(3), 
		Favorites(4);
		
		/**
		 * Numeric value matched by create; Cancel and None use negative values, so no list index
		 * maps to them.
		 */
		private int _value;		
		
		private Result(int val) {
			_value = val;
		}
		
		/**
		 * Linear scan over all values; for example, 3 gives Recent, -1 gives Cancel and 7 falls
		 * back to None.
		 */
		public static Result create(int val) {
			for(Result cur : Result.values()) {
				if (cur._value  == val)
					return cur;
			}
			return None;
		}
	}
	
	public DialogFriendFilterChoice(Context context) {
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
		addItemToListData(Result.All, getContext().getString(R.string.friend_filter_choice_all_title), getContext().getString(R.string.friend_filter_choice_all_summary));    		
		addItemToListData(Result.Groups, getContext().getString(R.string.friend_filter_choice_groups_title), getContext().getString(R.string.friend_filter_choice_groups_summary));
		addItemToListData(Result.Online, getContext().getString(R.string.friend_filter_choice_online_title), getContext().getString(R.string.friend_filter_choice_online_summary));
		addItemToListData(Result.Recent, getContext().getString(R.string.friend_filter_choice_recent_title), getContext().getString(R.string.friend_filter_choice_recent_summary));
		addItemToListData(Result.Favorites, getContext().getString(R.string.friend_filter_choice_favorites_title), getContext().getString(R.string.friend_filter_choice_favorites_summary));
	}
	
	@Override
	protected void onCancelClicked() {
		// Set before the base handling runs, so the result is already Cancel by then.
		setResult(Result.Cancel);
		super.onCancelClicked();
	}

}
