/*
 * Contract for one offer on the offer wall: its text, link, type flags, price and reward, picture
 * data from IPicturedItem, the action run when it is chosen, and ordering via Comparable.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import android.content.Context;
import android.graphics.Bitmap;

import com.belmevia.lib.android.friendcaller.common.IPicturedItem;

import java.util.EnumSet;

public interface IOffer extends IPicturedItem, Comparable<IOffer> {
	public String getId();
	public String getName();
	public String getDescription();
	public String getOffertUrl();
	public EnumSet<OfferType> getType();
	public int getPrice();
	public int getReward(); 	// Reward in cents
	public boolean isValid();
 
	public boolean isFree();
	public boolean onPerformAction(Context context);
	public boolean isTopOffer();


	public int getPriority();
	public String getOfferProviderName(boolean shortForm);
	
	/**
	 * BaseOffer prefixes the id with the long provider name.
	 */
	public String getUniqueId();
	
	Bitmap getImageData(boolean isLarge);
}
