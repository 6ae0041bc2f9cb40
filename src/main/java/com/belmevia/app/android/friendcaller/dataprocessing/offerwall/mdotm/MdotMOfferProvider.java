/*
 * Refreshes MdotM offers for the current user profile. It fetches the feed with the app context
 * and the profile id, logs it, parses it with MdotMFeedParser and stores the result in the base
 * provider.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.mdotm;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.mdotm.Mdotm;
import com.belmevia.lib.android.friendcaller.util.extra.LogExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class MdotMOfferProvider extends BaseOfferProvider {

	@Override
	public List<IOffer> refreshOffers() {
		List<IOffer> output = null;
		try{
			MdotMFeedParser parser = new MdotMFeedParser();
			Profile profile = Providers.getProfileProvider().getData();
			// The early return skips setOffers, so a missing profile keeps the previously stored
			// offers.
			if(profile == null){
				Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
				return null;
			}
			String xmlFeed = Mdotm.instance().getXmlFeed(FriendCallerApp.getAppContext(), profile.getId());
			LogExtra.logLargeMessage("fc_offerwall", "MdotM feed: " + xmlFeed);
			output = parser.parse(xmlFeed);							
			// Stores the parser's result; a null result stores no offers. An exception skips this line and
			// leaves the stored offers as they were.
			setOffers(output);
			
		}catch(Exception ex){
			ex.printStackTrace();
			output = null;
		}
		return output;
	}

}
