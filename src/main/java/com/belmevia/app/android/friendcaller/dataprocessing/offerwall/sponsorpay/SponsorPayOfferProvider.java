/*
 * Refreshes SponsorPay offers. It reads the current profile, fetches the XML feed for that
 * profile's id and logs it. It then parses the feed with SponsorPayFeedParser and stores the
 * parsed list through setOffers before returning it.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.sponsorpay.SponsorPay;
import com.belmevia.lib.android.friendcaller.util.extra.LogExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

public class SponsorPayOfferProvider extends BaseOfferProvider {
	
	@Override
	public List<IOffer> refreshOffers(){
		//
		// Retrieve XML from SponsorPay
		//
		SponsorPayFeedParser curParser = new SponsorPayFeedParser();
		Profile profile = Providers.getProfileProvider().getData();
		// Without a profile there is no id to request a feed for, so null is returned and
		// setOffers is not called, leaving the stored offers unchanged.
		if(profile == null){
			Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
			return null;	
		}
		
		String xmlFeed = SponsorPay.instance().getXmlFeed(FriendCallerApp.getAppContext(), profile.getId());
		LogExtra.logLargeMessage("fc_offerwall", "SponsorPay feed: " + xmlFeed);

		//
		// Create offers from this feed.
		//
		List<IOffer> offerList = curParser.parse(xmlFeed);
		// The same list object is stored and returned, so whatever parse produces replaces the
		// previously stored offers.
		setOffers(offerList);

		return offerList;
	}	

}
