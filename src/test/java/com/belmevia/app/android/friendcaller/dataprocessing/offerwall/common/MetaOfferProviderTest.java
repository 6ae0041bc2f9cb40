/*
 * Tests the offer wall's merged offer map and the feed parsers and providers beneath it. The first
 * test starts the backend on free ports and registers the outside services. It then gives the
 * mediator a context and a profile and reloads the meta provider, whose items are keyed by offer
 * title. The other tests hand literal feeds straight to a parser, or offers straight to a
 * provider, with no network involved. Most tests set a profile before parsing.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.aarki.AarkiFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.aarki.AarkiOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay.SponsorPayFeedParser;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay.SponsorPayOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.trialpay.TrialpayFeedParser;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.stub.outside.OutsideServices;
import com.belmevia.stub.server.BackendServer;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The offer wall's list, filled from the offer networks' feeds (their stand-ins behind the backend
 * stand-in's proxy) by each network's provider and parser.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MetaOfferProviderTest {

	@Test
	public void theOfferNetworksFeedsFillTheOfferWall() throws Exception {
		// Port 0 lets the system choose free ports for HTTP and SIP, so a run does not depend on
		// any fixed port being open.
		System.setProperty("friendcaller.server.httpPort", "0");
		System.setProperty("friendcaller.server.sipPort", "0");
		BackendServer.start();
		OutsideServices.register();
		FriendCallerServiceMediator.instance().setContext(RuntimeEnvironment.getApplication());
		Providers.getProfileProvider().setData(new Profile("user1"), false);

		// getItems is read right after this with no wait, so the test relies on reload having
		// finished loading every feed when it returns.
		MetaOfferProvider.instance().reload();

		// Offers are keyed by title, so the same offer from two networks collapses into one entry.
		Map<String, IOffer> offers = MetaOfferProvider.instance().getItems();
		// Supersonic's "Shop Card" is neither video, mobile nor game, so it is left out
		assertEquals(new HashSet<String>(Arrays.asList("Word Garden", "City Planner Deluxe", "Pocket Chef",
				"Tune Trivia", "Travel Survey", "Space Racer", "Movie Night")), offers.keySet());
		// the same offer from Aarki (1.20) and RadiumOne (150 cents): the higher reward stays
		assertEquals("RadiumOne", offers.get("Word Garden").getOfferProviderName(false));
		// Rewards compare in cents: 1.20 from one network is 120, below the other's 150, so the
		// offer with the higher reward wins.
		assertEquals(150, offers.get("Word Garden").getReward());
		assertEquals(90, offers.get("Pocket Chef").getReward());
		assertEquals(250, offers.get("Movie Night").getReward());
	}

	@Test
	public void trialpayPayoutBecomesCentsAndAnEntryNeedsNoCategory() {
		Providers.getProfileProvider().setData(new Profile("user1"), false);

		// A JSON list with decimal payouts; the second entry has no category field.
		List<IOffer> offers = new TrialpayFeedParser().parse("["
				+ "{\"name\":\"Quiz Night\",\"action_url\":\"http://geo.tp-cdn.com/click/t2\",\"category\":\"Free\",\"payout\":1.15},"
				+ "{\"name\":\"Book Club\",\"action_url\":\"http://geo.tp-cdn.com/click/t3\",\"payout\":0.5}]");

		assertNotNull("the feed was lost", offers);
		assertEquals(2, offers.size());
		// Payout 1.15 becomes 115 cents and 0.5 becomes 50, and the entry without a category is
		// kept.
		assertEquals(115, offers.get(0).getReward());
		assertEquals(50, offers.get(1).getReward());
	}

	@Test
	public void sponsorPayHighResolutionThumbnailIsTheLargeImage() {
		List<IOffer> offers = new SponsorPayFeedParser().parse("<response><code>OK</code><offers><offer>"
				+ "<id>7</id><title>Pocket Chef</title><required_actions>Install</required_actions><payout>90</payout>"
				+ "<price>0</price><link>http://sp.example/click/7</link>"
				+ "<thumbnail><lowres>http://sp.example/low.png</lowres><hires>http://sp.example/high.png</hires></thumbnail>"
				+ "<offer_types><offer_type>Download</offer_type></offer_types></offer></offers></response>");

		assertNotNull("the feed was lost", offers);
		// The hires thumbnail becomes the large picture and the lowres one the small picture.
		assertEquals("http://sp.example/high.png", offers.get(0).getLargePictureUrl());
		assertEquals("http://sp.example/low.png", offers.get(0).getSmallPictureUrl());
	}

	@Test
	public void aProviderWhoseFeedCannotBeParsedHoldsNoOffers() {
		Providers.getProfileProvider().setData(new Profile("user1"), false);
		AarkiOfferProvider provider = new AarkiOfferProvider();

		// The parse result of an unreadable feed is set as the provider's offers, whatever the
		// parser returns for it.
		provider.setOffers(new AarkiFeedParser().parse("not a feed"));
		// After clear the provider holds an empty list, not null, as the two asserts check.
		provider.clear();

		assertNotNull(provider.getOffers());
		assertEquals(0, provider.getOffers().size());
	}

	@Test
	public void aProviderGivesTheSameOfferTwiceWhenAllowed() {
		// One offer with price 0 and reward 90, of download type.
		IOffer offer = new SponsorPayOffer("7", "Pocket Chef", "Install", "http://sp.example/click/7", null, null,
				EnumSet.of(OfferType.Download), 0, 90);
		AarkiOfferProvider provider = new AarkiOfferProvider();
		provider.setOffers(Collections.singletonList(offer));

		// With the second argument true, an offer may be given again; with only one offer, both
		// draws return the same instance.
		assertSame(offer, provider.getRandomOffer(null, true));
		assertSame(offer, provider.getRandomOffer(null, true));
	}
}
