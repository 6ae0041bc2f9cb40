/*
 * Shows a low-credit hint when the user's credit is low enough and the hint is enabled or forced,
 * with the compact credit amount filled into the hint text. showNewInstance reads current credits
 * from the service mediator and checks the threshold, the formatted string and the preference.
 * Only when all checks pass does it build and show the dialog. getDontShowAgainPrefKey returns the
 * same preference key that showNewInstance reads.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogHintBase;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class DialogHintLowCredit extends DialogHintBase {
	
	/**
	 * Compared against getAmount() of the money amount. Any amount above this suppresses the hint,
	 * and an amount of exactly 5000 still shows it.
	 */
	private static float __showingThreshold = 5000;
	
	/**
	 * Returns null whenever the hint is not shown, so callers must check. forceShow only bypasses
	 * the preference, not the credit or string checks.
	 */
	public static DialogHintLowCredit showNewInstance(Context context, boolean forceShow){

		DialogHintLowCredit dlg = null;
		Credits credits = FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().getData();
		// Null credits end the method with null before any preference is read.
		if(credits == null || credits.getMoneyAmount().getAmount() > __showingThreshold)
			return dlg;
		
		String creditString = credits.getMoneyAmount().toCompactString();
		if (StringExtra.isNullOrEmpty(creditString))
			return dlg;

		String prefKey = context.getString(R.string.key_showHintLowCredit);
		// The preference defaults to true, so a missing entry means show. prefDontShow is true
		// only when the stored value is false.
		boolean prefDontShow = !PreferenceExtra.getBoolean(context, prefKey, true);
		boolean ok = forceShow || !prefDontShow;
		if(ok){
			Flurry.onEvent(FlurryEventType.LowCreditHint);
			dlg = new DialogHintLowCredit(context);
			// Every literal "%s" in the hint text is replaced with the compact credit string. A
			// text with one %s gets the amount in its place, and a text with none is shown
			// unchanged.
			String text = dlg.getHintText().getText().toString().replace("%s", creditString);
			dlg.getHintText().setText(text); 
			dlg.show();
		}
		
		return dlg;
	}
	
	public DialogHintLowCredit(Context context) {
		super(context, context.getString(R.string.DialogHintLowCreditTitle), context.getString(R.string.DialogHintLowCreditText),
				context.getString(R.string.DialogHintLowCreditButtonPositive), context.getString(R.string.DialogHintLowCreditButtonNegative));
	}

	@Override
	protected void onPositiveClicked() {
		DialogChoiceAddCredit dlg = new DialogChoiceAddCredit(getContext());
		this.dismiss();		
	}

	@Override
	protected String getDontShowAgainPrefKey() {
		return getContext().getString(R.string.key_showHintLowCredit);
	}

}
