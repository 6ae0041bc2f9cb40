/*
 * Singleton that merges the offers of seven offer sources into one item set. reload runs every
 * source's refreshOffers on a pool of five threads, merges the lists into a map keyed by offer
 * name, waits up to 20 seconds, then hands a copy of that map to feed; a profile change starts
 * reload on a new thread. getRandomOffer picks from the merged items and cannot run while reload
 * holds _offerMutex.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.aarki.AarkiOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.flurry.FlurryOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.mdotm.MdotMOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.radiumone.RadiumOneOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay.SponsorPayOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.sponsorpay.TrialpayOfferProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.supersonic.SupersonicOfferProvider;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.StringKeyItemsProvider;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.GlobalRand;
import com.belmevia.lib.androidlog.Ln;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class MetaOfferProvider extends StringKeyItemsProvider<IOffer> implements IDataChangedListener<Profile> {

	public static MetaOfferProvider instance() {
		return __instance;
	}
	
	public static enum Type {
		Flurry,
		RadiumOne,
		SponsorPay,
		MdotM,
		Supersonic,
		Aarki,
		Trialpay
	}
	
	private static MetaOfferProvider __instance = new MetaOfferProvider();
	
	private static ExecutorService _updateThreadPool = null;
	
	/**
	 * A TreeMap over an enum iterates in declaration order, so providers are submitted from Flurry
	 * to Trialpay; it is filled only in the constructor.
	 */
	private final Map<Type, IOfferProvider> 		_providers = new TreeMap<Type, IOfferProvider>();
 
	private boolean _isInitialized = false;
	private final Object _offerMutex = new Object();
	private final Object _providerMutex = new Object();
	private boolean _isReloading = false;
	
	public MetaOfferProvider() {
		  _providers.put(Type.Flurry, new FlurryOfferProvider());
		  _providers.put(Type.RadiumOne, new RadiumOneOfferProvider());
		 _providers.put(Type.SponsorPay,  new SponsorPayOfferProvider());
		 _providers.put(Type.MdotM, new MdotMOfferProvider());
		 _providers.put(Type.Supersonic, new SupersonicOfferProvider());
		 _providers.put(Type.Aarki, new AarkiOfferProvider());
		 _providers.put(Type.Trialpay, new TrialpayOfferProvider());
	}
	
	public synchronized IOfferProvider getProvider(Type type) {
		return _providers.get(type);
	}
	
	public void reload() {
		try {
			synchronized (_offerMutex) {
				if(_isReloading) {
					return;
				}
				_isReloading = true;
				// A new pool is made each time because the previous one was shut down at the end
				// of its reload.
				_updateThreadPool = Executors.newFixedThreadPool(5);
				final TreeMap<String, IOffer> allOffers = new TreeMap<String, IOffer>();
	
				for(IOfferProvider curProvider : _providers.values()) {
					 _updateThreadPool.execute(new UpdateProvdider(allOffers, curProvider));
				}
				_updateThreadPool.shutdown();
				// Waits at most 20 seconds; providers still running after that keep writing into
				// allOffers but miss this snapshot.
				_updateThreadPool.awaitTermination(20, TimeUnit.SECONDS);
				final TreeMap<String, IOffer> fedOffers;
				synchronized (_providerMutex) {
					// Copying under _providerMutex keeps a late provider thread from changing the
					// map while it is read.
					fedOffers = new TreeMap<String, IOffer>(allOffers);
				}
				feed(fedOffers);
				Ln.d("fc_offerwall", "update()...-done");
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
			notifyExternalChange();
		}
		finally {
			// Runs even on failure, so isInitialized turns true after the first attempt whatever
			// its outcome, and an empty result logs an OfferWallEmpty event.
			_isReloading = false;
			_isInitialized = true;
			if(getItems() == null || getItems().size() == 0) {
				Flurry.onEvent(FlurryEventType.OfferWallEmpty);
			}
		}
	}
	
	private class UpdateProvdider implements Runnable {

		private final TreeMap<String, IOffer> _allOffers;
		private final IOfferProvider _provider;
		public UpdateProvdider(TreeMap<String, IOffer> allOffers,
				IOfferProvider provider) {
			_allOffers = allOffers;
			_provider = provider;
		}
		@Override
		public void run() {
			try {
				final List<IOffer> list = _provider.refreshOffers();
				// A null list, as returned on failure, adds nothing.
				if(list != null) {
						Ln.d("fc_offerwall", "Provider refreshed: %d - %s", list.size(), _provider);
					synchronized (_providerMutex) {
						// offers with the same name: keep the one with the higher reward
						for(IOffer curOffer : list) {
							final String uniqueId = curOffer.getName();
							final IOffer existingOffer = _allOffers.get(uniqueId);
							if(existingOffer != null) {
								// Only a strictly higher reward replaces, so on a tie the first
								// arrival stays: 150 then 200 keeps 200, 150 then 150 keeps the
								// first.
								if(existingOffer.getReward() < curOffer.getReward()) {
									_allOffers.put(uniqueId, curOffer);
								}
							} else {
								_allOffers.put(uniqueId, curOffer);
							}
						}
					}
				} 
			}
			catch(Exception ex) {
				// Errors are swallowed so the merged map keeps whatever other providers added.
				ex.printStackTrace();
			}
		}
		
	}
	
	public IOffer getRandomOffer() {
		synchronized (_offerMutex) {
			if(getItems().isEmpty()) {
				return null;
			}
			try {
				// Counts down through the values to the rand-th one: with four items and rand 2,
				// the third value in iteration order is picked.
				int rand = GlobalRand.nextInt(getItems().size());

				for(IOffer curItem : getItems().values()) {
					if(rand == 0) {
						return curItem;
					}
					rand--;
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
			return null;
		}
	}

	public boolean isInitialized() {
		return _isInitialized;
	}

	@Override
	public void onDataChanged(Profile data) {
		if(data != null) {
			new Thread() {
				public void run() {
					reload();
				}
			}.start();
		}
	}

	 
}
