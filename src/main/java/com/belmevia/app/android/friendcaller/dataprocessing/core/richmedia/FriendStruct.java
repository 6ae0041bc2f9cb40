/*
 * Parses an encoded friend URI into its parts: the host becomes userid, and the email, name and
 * fbid query parameters fill the other fields.
 */
package com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia;

import android.net.Uri;

import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;

public class FriendStruct {

	public String userid;
	public String fbid;
	public String name;
	public String email;

	/**
	 * Returns null for null input or on any parse error. The parsed Uri is handed out through
	 * uriOut before the null check, so callers receive it even when no struct is built.
	 */
	public static FriendStruct create(String encoded, Out<Uri> uriOut) {
		if (encoded == null)
			return null;

		try {
			Uri uri = Uri.parse(encoded);
			if (uriOut != null) {
				uriOut.value = uri;
			}
			 
			if(uri == null)
				return null;
			
			FriendStruct fs = new FriendStruct();
			fs.email = uri.getQueryParameter("email");
			fs.name = uri.getQueryParameter("name");
			fs.fbid = uri.getQueryParameter("fbid");
			fs.userid = uri.getHost();
			return fs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
}
