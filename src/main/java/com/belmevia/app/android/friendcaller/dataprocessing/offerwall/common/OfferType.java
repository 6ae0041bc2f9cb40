package com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common;

/**
 * Kinds of offer. Some carry a server-side name that OfferListConverter writes as a type element.
 * Types whose name is null are left out of that XML.
 */
public enum OfferType {
	None(null),
	
	Free("gratis"),
	Download("download"),
	Video("video"),
	Survey(null),
	NonFree(null),
	Registration("registrierung"),
	Sale("einkaufen"),
	Trial(null),
	Mobile(null),
	Game(null);
	
	
	private String _serverSideType; 
	
	
	private OfferType(String serverSideType){
		_serverSideType = serverSideType;
	}
	
	public String getServerSideType(){
		return _serverSideType;
	}

}
