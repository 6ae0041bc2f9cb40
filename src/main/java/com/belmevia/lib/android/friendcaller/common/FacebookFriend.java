/*
 * Builds a ContactData from a JSON object, taking the name and id through FBExtra and reusing that
 * id as the userid.
 */
package com.belmevia.lib.android.friendcaller.common;

import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FBExtra;

import org.json.JSONObject;

public class FacebookFriend extends ContactData {

	public FacebookFriend(JSONObject o) {
		super();
		name = FBExtra.getName(o);
		openId_fb = FBExtra.getId(o);
		userid = openId_fb;
	}

}
