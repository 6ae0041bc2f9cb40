package com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json;

/**
 * A picture of an offer: its size and where it is.
 */
public class ComplimentaryCreatives {
	private Integer width;
	private Integer height;
	private String raw;

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}

	public String getRaw() {
		return raw;
	}
}
