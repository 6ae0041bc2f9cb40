/*
 * A creative of a Supersonic offer, filled by Gson: its title, its link and its pictures. Missing
 * keys stay null.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.supersonic.json;

import java.util.List;

public class Creatives {
	private String title;
	private String url;
	private List<ComplimentaryCreatives> complimentaryCreatives;

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public List<ComplimentaryCreatives> getComplimentaryCreatives() {
		return complimentaryCreatives;
	}
}
