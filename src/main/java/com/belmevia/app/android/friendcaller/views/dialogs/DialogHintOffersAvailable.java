/*
 * Shows a hint that points the user to the offer wall, but only when Flurry reports at least one
 * offer and the hint is enabled or forced. The positive button opens OfferwallActivity and then
 * dismisses the dialog.
 */
package com.belmevia.app.android.friendcaller.views.dialogs;

import android.content.Context;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.OfferwallActivity;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogHintBase;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;

public class DialogHintOffersAvailable extends DialogHintBase {

	/**
	 * Returns null when the hint is not shown. With no offers it returns null even if forceShow is
	 * true, because forceShow only bypasses the preference.
	 */
	public static DialogHintOffersAvailable showNewInstance(Context context, boolean forceShow){
		DialogHintOffersAvailable dlg = null;
		
		// The offer check comes first, so the preference is read only when offers exist.
		boolean ok = !Flurry.getAllOffers().isEmpty();
		if(ok){
			String prefKey = context.getString(R.string.key_showHintOffersAvailable);
			// A missing preference defaults to true, meaning show.
			boolean prefDontShow = !PreferenceExtra.getBoolean(context, prefKey, true);
			ok = forceShow || !prefDontShow;
		}
				
		if(ok){
			dlg = new DialogHintOffersAvailable(context);
			Flurry.onEvent(FlurryEventType.OfferWallHint);
			dlg.show();
		}		
		
		return dlg;
	}
	
	public DialogHintOffersAvailable(Context context) {
		// The negative button uses the shared close label rather than a hint-specific one.
		super(context, context.getString(R.string.DialogHintOffersAvailableTitle),
				context.getString(R.string.DialogHintOffersAvailableText),
				context.getString(R.string.DialogHintOffersAvailableButtonPositive),
				context.getString(R.string.ButtonClose));
	}

	@Override
	protected void onPositiveClicked() {
		ActivityExtra.startActivity(getContext(), OfferwallActivity.class);
		this.dismiss();
	}

	@Override
	protected String getDontShowAgainPrefKey() {
		return getContext().getString(R.string.key_showHintOffersAvailable);
	}
		
}
