/*
 * Refreshes Trialpay offers in the same steps as the SponsorPay provider: profile lookup, feed
 * fetch by profile id, parsing with TrialpayFeedParser and storing through setOffers. The class
 * sits in the sponsorpay package but uses the Trialpay feed client and parser.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.trialpay.TrialpayFeedParser;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.trialpay.Trialpay;
import com.belmevia.lib.android.friendcaller.util.extra.LogExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class TrialpayOfferProvider extends BaseOfferProvider {
	
	@Override
	public List<IOffer> refreshOffers(){
		//
		// Retrieve XML from Trialpay
		//
		TrialpayFeedParser curParser = new TrialpayFeedParser();
		Profile profile = Providers.getProfileProvider().getData();
		// A missing profile ends the refresh with null before any fetch or parse, and the stored
		// offers stay as they were.
		if(profile == null){
			Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
			return null;	
		}

		String xmlFeed = Trialpay.instance().getXmlFeed(FriendCallerApp.getAppContext(), profile.getId());
		List<IOffer> offerList = curParser.parse(xmlFeed);
		// Here the feed is logged after parsing rather than before, so the log entry appears only
		// once parse has returned.
		LogExtra.logLargeMessage("fc_offerwall", "Trialpay feed: " + xmlFeed);

		//
		// Store the offers created from this feed.
		//
		setOffers(offerList);

		return offerList;
	}	

}
