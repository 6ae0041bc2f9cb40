/*
 * Refreshes Supersonic offers for the current profile. It fetches the raw feed for the profile id,
 * logs the whole feed, parses it with SupersonicFeedParser, and hands the result to setOffers.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.supersonic;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.supersonic.Supersonic;
import com.belmevia.lib.android.friendcaller.util.extra.LogExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class SupersonicOfferProvider extends BaseOfferProvider {

	@Override
	public List<IOffer> refreshOffers() {
		List<IOffer> offers = null;

		try{
			SupersonicFeedParser parser = new SupersonicFeedParser();
			Profile profile = Providers.getProfileProvider().getData();
			if(profile == null){
				Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
				return null;
			}
			
			String feed = Supersonic.instance().getFeed(FriendCallerApp.getAppContext(), profile.getId());
			LogExtra.logLargeMessage("fc_offerwall", "Supersonic feed: " + feed);
			
			offers = parser.parse(feed);
			// The parse result is stored even when it is null, for example when the feed is null.
			setOffers(offers);
			 
		}catch (Exception e){
			e.printStackTrace();
			offers = null;
		}
		return offers;
	}

}
