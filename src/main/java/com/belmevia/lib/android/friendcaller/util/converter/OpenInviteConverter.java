/*
 * Maps a DOM "FriendInfo" element to an OpenInvite by reading the text of its UserID, FirstName,
 * LastName, Email and Msg children. Null or any other element yields null.
 */
package com.belmevia.lib.android.friendcaller.util.converter;

import com.belmevia.lib.android.friendcaller.common.OpenInvite;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

import org.w3c.dom.Element;

public class OpenInviteConverter {
	
	//========================================================
	//
	// Tag and Attribute Names
	//
	//========================================================
	public static final String __tagFriendInfo = "FriendInfo";
	public static final String __tagUserID = "UserID";
	public static final String __tagFirstName = "FirstName";
	public static final String __tagLastName = "LastName";
	public static final String __tagEmail = "Email";
	public static final String __tagMsg = "Msg";
	public static final String __tagDescription = "Description";
	//========================================================
	//
	// Methods
	//
	//========================================================
	
	/**
	 * Convertes a FriendInfo XmlElement object into a OpenInvite object.
	 * @param friendInfoTag	The Tag with name "FriendInfo" that has children tags like: UserID, FirstName, ...
	 * @return
	 */
	public static OpenInvite xmlElementToOpenInvite(Element friendInfoTag){
		OpenInvite ret = null;
		// The DOM node name is the qualified name, so a prefixed element such as "x:FriendInfo"
		// does not match this case-sensitive comparison.
		if(friendInfoTag != null && friendInfoTag.getNodeName().equals(__tagFriendInfo)){
			String userID = XmlExtra.getElementTextOfChild(friendInfoTag, __tagUserID);
			String firstName = XmlExtra.getElementTextOfChild(friendInfoTag, __tagFirstName);
			String lastName = XmlExtra.getElementTextOfChild(friendInfoTag, __tagLastName);
			String eMail = XmlExtra.getElementTextOfChild(friendInfoTag, __tagEmail);
			String msg = XmlExtra.getElementTextOfChild(friendInfoTag, __tagMsg);
			ret = new OpenInvite(userID, firstName, lastName, eMail, msg);
		}
		else{
			// Only fails when assertions are enabled; otherwise null is returned without any
			// signal.
			assert(false);
		}
		return ret;
	}
	

}
