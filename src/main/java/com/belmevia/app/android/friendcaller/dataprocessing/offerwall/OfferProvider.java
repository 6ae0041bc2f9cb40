/*
 * Lists the offer wall sources in a fixed rotation order, with None (-1) standing for no source.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.offerwall;

public enum OfferProvider {
	
	
	
	None(-1),
	Flurry(0),
	SponsorPay(1),
	RadiumOne(2),
	Mdotm(3);
	
	private int _priority;
	public int getPriority(){
		return _priority;
	}
	
	public static OfferProvider create(int prio){
		
		OfferProvider[] values = OfferProvider.values();
		for(OfferProvider cur : values){
			if(cur._priority == prio){
				return cur;
			}
		}
		
		// Any priority that no constant carries maps to None.
		return OfferProvider.None;
	}

	
	
	/**
	 * None is excluded, so with the four real providers this is 4.
	 */
	public static int getProviderCount(){
		return OfferProvider.values().length - 1;
	}
	
	private OfferProvider(int prio){
		_priority = prio;
	}
	
	public OfferProvider getNextProvider(){
		
		
		// Wraps around: Mdotm (3) gives (3 + 1) % 4 = 0, which is Flurry; None (-1) also gives 0.
		return create((_priority + 1) % getProviderCount());
	}

	public OfferProvider getPrevProvider(){
		
		
		// Flurry (0) wraps to 4 - 1 = 3, which is Mdotm; None gives -2, which create maps back to
		// None.
		return create((_priority == 0) ? getProviderCount() - 1 : _priority - 1);
	}

	
}
