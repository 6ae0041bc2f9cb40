/*
 * Context menu for the contact list offering up to four actions: view profile, filter, toggle
 * favorites and delete mode. Each appears only if its Result is in an item mask, and with no mask
 * given all four are offered.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;

import java.util.EnumSet;

public class DialogContactListContext  extends DialogChoiceBase<DialogContactListContext.Result> {

	public enum Result
	{
		None(-1),
		ViewProfile(0),
		Filter(1),
		ToggleFavorites(2),
		DeleteModus(3);

		private int _value;

		Result(int value)
		{
			_value = value;
		}

		/**
		 * Linear search by value; unmatched values give None.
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

		/**
		 * None is removed so the set holds only the four selectable actions.
		 */
		public static EnumSet<Result> getAllItems(){
			EnumSet<Result> ret = EnumSet.allOf(Result.class);
			ret.remove(Result.None);
			return ret;
		}

	};

	private EnumSet<Result> _itemMask;

	public DialogContactListContext(Context context) {
		this(context, Result.getAllItems());
	}

	public DialogContactListContext(Context context, EnumSet<Result> itemMask) {
		super(context, itemMask);
		// Subclass field assignments run only after super returns, so from here on _itemMask is
		// the mask passed in, whatever init may have stored.
		_itemMask = itemMask;
	}

	@Override
	protected void init(Object... args){
		// Accepts the mask only when args[0] is an EnumSet; null, empty or other arguments leave
		// _itemMask as it was.
		if(args != null && args.length != 0){
			if( args[0] instanceof EnumSet ) {
				_itemMask = (EnumSet)args[0];
			}
		}
	}

	@Override
	protected Result getDefaultResult() {
		return Result.None;
	}


	/**
	 * Entries keep the fixed order below whatever the mask holds; a Result missing from the mask
	 * just skips its entry, e.g. {Filter, DeleteModus} gives two entries.
	 */
	@Override
	protected void initListData() {
		if( _itemMask.contains(Result.ViewProfile) ) {
			addItemToListData(Result.ViewProfile,
					getContext().getString(R.string.DialogContactListContextViewDetailsTitle),
					getContext().getString(R.string.DialogContactListContextViewDetailsSummary),
					R.drawable.std_dialog_icon_user_details
			);
		}

		if( _itemMask.contains(Result.Filter) ) {
			addItemToListData(Result.Filter,
					getContext().getString(R.string.dialog_contact_list_filter_title),
					getContext().getString(R.string.dialog_contact_list_filter_summary),
					R.drawable.std_dialog_icon_search
			);
		}

		if( _itemMask.contains(Result.ToggleFavorites) ) {
			addItemToListData(Result.ToggleFavorites,
					getContext().getString(R.string.dialog_contact_list_favorite_title),
					getContext().getString(R.string.dialog_contact_list_favorite_summary),
					R.drawable.std_dialog_icon_favorite
			);
		}

		if( _itemMask.contains(Result.DeleteModus) ) {
			addItemToListData(Result.DeleteModus,
					getContext().getString(R.string.dialog_contact_list_delete_modus_title),
					getContext().getString(R.string.dialog_contact_list_delete_modus_summary),
					R.drawable.std_dialog_icon_delete
			);
		}

	}

}
