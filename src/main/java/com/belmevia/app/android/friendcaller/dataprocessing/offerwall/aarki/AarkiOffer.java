/*
 * Aarki offer that adds a feed position to BaseOffer and reports priority 1 and the names "AAK"
 * and "Aarki".
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.aarki;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.BaseOffer;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.OfferType;

import java.util.EnumSet;

public class AarkiOffer extends BaseOffer {
	public AarkiOffer(String id, String name, String description,
			String offerUrl, String largeImageUrl, String smallImageUrl,
			EnumSet<OfferType> type, int price, int reward, int pos) {
		super(id, name, description, offerUrl, largeImageUrl, smallImageUrl,
				type, price, reward);
		this._pos = pos;
	}

	private int _pos = -1;
	
	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public String getOfferProviderName(boolean shortForm) {
		// BaseOffer's constructor may call this before this class's fields are set, so it must not
		// depend on instance state.
		return shortForm ? "AAK" : "Aarki";
	}

	@Override
	public boolean isFree() {
		// Unlike BaseOffer, ignores NonFree.
		return getType().contains(OfferType.Free);
	}

	public int getPos() {
		return _pos;
	}

	public void setPos(int pos) {
		this._pos = pos;
	}
	
	
}
