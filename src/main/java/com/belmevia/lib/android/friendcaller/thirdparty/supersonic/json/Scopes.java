package com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json;

/**
 * The kind of an offer, by id (3 mobile, 4 free, 5 game, 6 video).
 */
public class Scopes {
	private Integer id;

	public Integer getId() {
		return id;
	}
}
