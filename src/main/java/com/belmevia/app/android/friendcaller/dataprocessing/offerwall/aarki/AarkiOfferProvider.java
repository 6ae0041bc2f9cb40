/*
 * Fetches the Aarki feed for the current profile's id, logs it, parses it with AarkiFeedParser,
 * then stores and returns the offers. With no profile, or when fetching throws, it returns null
 * and leaves the stored offers as they were.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.aarki;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.aarki.Aarki;
import com.belmevia.lib.android.friendcaller.util.extra.LogExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class AarkiOfferProvider extends BaseOfferProvider {
	@Override
	public List<IOffer> refreshOffers() {
		List<IOffer> result = null;
		try {
			AarkiFeedParser parser = new AarkiFeedParser();
			Profile profile = Providers.getProfileProvider().getData();		
			if(profile == null) {
				Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
				result = null;
			} else {
				// getFeed returns the text directly, so this call blocks until the feed arrives;
				// MetaOfferProvider runs it on a pool thread.
				String strFeed = Aarki.instance().getFeed(FriendCallerApp.getAppContext(), profile.getId());
				LogExtra.logLargeMessage("fc_offerwall", "AARKI feed: " + strFeed);
				result = parser.parse(strFeed);
				// A failed parse stores no offers here as well.
				setOffers(result);
			}	
		}
		catch(Exception ex) {
			ex.printStackTrace();
			result = null;
		}
		return result;
	}
}
