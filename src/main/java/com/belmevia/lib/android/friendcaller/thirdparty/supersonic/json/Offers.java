/*
 * Gson fills these fields from feed keys of the same names. The boxed Integer types let a missing
 * offerId or rewards stay null instead of becoming 0.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json;

import java.util.List;

/**
 * One offer of Supersonic's feed. The rewards are in cents.
 */
public class Offers {
	private Integer offerId;
	private String disclaimer;
	private Integer rewards;
	private List<Creatives> creatives;
	private List<Scopes> scopes;

	public Integer getOfferId() {
		return offerId;
	}

	public String getDisclaimer() {
		return disclaimer;
	}

	public Integer getRewards() {
		return rewards;
	}

	public List<Creatives> getCreatives() {
		return creatives;
	}

	public List<Scopes> getScopes() {
		return scopes;
	}
}
