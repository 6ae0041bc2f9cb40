package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.radiumone;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.IOffer;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.radiumone.RadiumOne;
import com.belmevia.lib.android.friendcaller.util.extra.LogExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;

/**
 * Fetches the RadiumOne XML feed for the current profile and turns it into offers.
 */
public class RadiumOneOfferProvider extends BaseOfferProvider{
	
	@Override
	public List<IOffer> refreshOffers(){
		//
		// Retrieve XML from RadiumOne
		//
		RadiumOneFeedParser curParser = new RadiumOneFeedParser();
		Profile profile = Providers.getProfileProvider().getData();
		// The feed request needs the profile id. Without a profile this returns null before
		// anything is fetched or stored.
		if(profile == null){
			Ln.d("fc_tmp", "* * * Error - refreshOffers: Profile is null");
			return null;	
		}
		
		String xmlFeed = RadiumOne.instance().getXmlFeed(FriendCallerApp.getAppContext(), profile.getId());
		LogExtra.logLargeMessage("fc_offerwall", "RadiumOne feed: " + xmlFeed);

		//
		// Create offers from this feed.
		//
		List<IOffer> offerList = curParser.parse(xmlFeed);
		// The parsed list is stored with setOffers before it is returned, so the stored and
		// returned lists are the same object unless the parse failed.
		setOffers(offerList);

		return offerList;
	}	
}
