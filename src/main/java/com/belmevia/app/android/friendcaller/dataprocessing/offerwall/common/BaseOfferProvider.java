/*
 * Base for one offer source: keeps its current offer list, which is never null, and picks random
 * offers from it while remembering the last index picked.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import com.belmevia.lib.android.friendcaller.util.GlobalRand;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseOfferProvider implements IOfferProvider {

	private List<IOffer> _offers = new LinkedList<IOffer>();
	private int _lastPos = -1;
	
	@Override
	public List<IOffer> getOffers() {
		return _offers;
	}
	

	public void setOffers(List<IOffer> data) {
		this._offers = data != null ? data : new LinkedList<IOffer>();
	}

	 
 
	@Override
	public synchronized void clear() {
		_offers.clear();
	}

	@Override
	public synchronized IOffer getRandomOffer(EnumSet<OfferType> filter, boolean allowSameTwice) {
		IOffer result = null;
		try {
			int size = _offers.size();
			
			if(size == 0) {
				result = null;
			} 
			else {
				int rand = GlobalRand.nextInt(_offers.size());
				
				// unless allowed, avoid returning the same offer twice in a row
				if(!allowSameTwice && rand == _lastPos) {
					// A single offer equal to the last pick can't be avoided, so null is returned
					// and _lastPos reset so the next call can return it.
					if(size == 1) {
						_lastPos = -1;
						return null;
					}
					// Steps to the next index with wraparound: size 3, last 2, rand 2 gives 0.
					rand = (rand + 1) % size;
				}
				_lastPos = rand;
				result = _offers.get(rand); 
			}
		}
		catch(Exception ex) {}
		return result;
	}

	
}
