/*
 * A two-row choice dialog that asks whether a number is picked by country or by area. The area
 * row's summary names the current country. The Country is handed to the base constructor, which
 * passes it back through init, and the constructor also stores it directly. Results map from item
 * index with Result.create, and any index other than 0 or 1 becomes None.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogChoiceBase;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class DialogNumberChoice extends DialogChoiceBase<DialogNumberChoice.Result> {
	/**
	 * Used only to fill the area summary. The constructor assigns it after super returns, so it
	 * holds the passed country whether or not init accepted it.
	 */
	private Country _country;
	
	public static enum Result {
		/**
		 * There is no Cancel value here, so a cancelled dialog keeps the default None.
		 */
		None(-1), Country(0), Area(1);
		
		private int _value;
		
		private Result(int value) {
			_value = value;
		}
		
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


	public DialogNumberChoice(Context context, Country c) {
		super(context, c);
		_country = c;
	}

	@Override
	protected void init(Object... args) {
		// The field changes only when the validator accepts the arguments as a Country. Otherwise
		// the current value is kept.
		if(ParameterTypeValidator.validate(Country.class, args)) {
			_country = (Country) args[0];
		}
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
		addItemToListData(Result.Country
				, getContext().getString(R.string.DialogNumberChoiceCountryTitle)
				, getContext().getString(R.string.DialogNumberChoiceCountrySummary));
		String areaSummary = getContext().getString(R.string.DialogNumberChoiceAreaSummary);
		// The "%s" placeholder contains no regex metacharacters, so every occurrence is replaced.
		// With no country the summary shows "?".
		areaSummary = areaSummary.replaceAll("%s"
				, _country == null ? "?" : StringExtra.toNiceString(_country.getName()));
		addItemToListData(Result.Area
				, getContext().getString(R.string.DialogNumberChoiceAreaTitle)
				, areaSummary);
	}

}
