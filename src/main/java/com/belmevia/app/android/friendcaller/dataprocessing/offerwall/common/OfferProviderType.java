/*
 * Offer providers, each tied to a priority number that doubles as its place in a cycle running
 * from 0 to 3. None (-1) sits outside the cycle.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

public enum OfferProviderType {
	None(-1),
	Custom(0),
	SponsorPay(1),
	RadiumOne(2),
	Mdotm(3);

	
	private int _priority;

	public int getPriority(){
		return _priority;
	}
	
	
	/**
	 * Returns the provider with this priority, or None when no value matches.
	 */
	public static OfferProviderType create(int prio){
		OfferProviderType res = None;
		for(OfferProviderType cur : values()){
			if(cur._priority == prio){
				res = cur;
				break;
			}
		}		
		return res;
	}

	
	public static int getProviderCount(){
		// None is not counted, so this gives 4.
		return values().length - 1;
	}	
	
	private OfferProviderType(int prio){
		_priority = prio;
	}

	
	/**
	 * The cycle wraps around: Mdotm (3) gives (3+1)%4 = 0, which is Custom. None (-1) gives 0,
	 * which is also Custom.
	 */
	public OfferProviderType getNextProvider(){
		int cnt = getProviderCount();
		return create((_priority + 1) % cnt);
	}
	
	
	public OfferProviderType getPrevProvider(){
	
		// Custom (0) wraps to 3, which is Mdotm. None (-1) gives -2, which matches nothing, so the
		// result is None.
		return create(_priority == 0 ? getProviderCount() - 1 : _priority - 1);
	}	
}
