package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.aarki.AarkiOffer;

import java.util.Comparator;
import java.util.EnumSet;

/**
 * Orders offers with higher getPriority() first. Within equal priority the order is: Aarki offers
 * before others and by feed position, then free before paid, then more types, then higher reward,
 * then unique id.
 */
public class OfferComparator implements Comparator<IOffer> {
	private static OfferComparator __instance = new OfferComparator();
	
	
	public static OfferComparator instance(){
		return __instance;
	}
	
	
	
	@Override
	public int compare(IOffer lhs, IOffer rhs) {
		int res = 0;
		// Compare by priority
		if(lhs.getPriority() != rhs.getPriority())
			res = rhs.getPriority() - lhs.getPriority();
		else{ //compare by other attributes
			// A nonzero Aarki result decides alone. Reward, price and type are still computed
			// every time but are only used when it is 0.
			res = compareByAarkiSpecial(lhs, rhs);
			
			int amountNew = compareByReward(lhs, rhs);
			int price = compareByPrice(lhs, rhs);
			int type = compareByType(lhs, rhs);
			if(res == 0){
				res = price != 0 ? price : type != 0 ? type : amountNew != 0 ? amountNew : lhs.getUniqueId().compareTo(rhs.getUniqueId());
			}
		}
		return res;
	}
	
	public int compareByAarkiSpecial(IOffer lhs , IOffer rhs){
		// For Aarki: 
		// if each is an AarkiOffer, then keep their original order
		if(lhs.getClass() == AarkiOffer.class && rhs.getClass() == AarkiOffer.class){
			// The class test is exact, so subclasses of AarkiOffer compare as 0 here. Lower pos
			// comes first: pos 2 against pos 5 gives -3.
			return  ( (AarkiOffer)lhs).getPos() - ( (AarkiOffer)rhs).getPos();
		}
		else if(lhs.getClass() == AarkiOffer.class)
			return -1;
		else if(rhs.getClass() == AarkiOffer.class)
			return 1;
		else 
			return 0;
	}
	
	public int compareByReward(IOffer lhs, IOffer rhs){
		return rhs.getReward() - lhs.getReward();
	}
	
	public int compareByPrice(IOffer lhs, IOffer rhs){
		return lhs.isFree() && !rhs.isFree() ? -1 : rhs.isFree() && !lhs.isFree() ? 1 : 0;
	}
	
	public int compareByType(IOffer lhs, IOffer rhs){
		EnumSet<OfferType> lhsT = lhs.getType();
		EnumSet<OfferType> rhsT = rhs.getType();
		// More types comes first: lhs with 3 types and rhs with 1 gives 1 - 3 = -2.
		return rhsT.size() - lhsT.size(); 
	}	
}
