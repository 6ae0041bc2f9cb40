/*
 * Fetches the user's XML from the mediator's connection and takes the first User element under the
 * root. It converts that element to a Profile, attaches a call-me link fetched in a second
 * request, and fires a UserProfileEvent. A parse exception, a null document or a missing User
 * element ends the run with no event.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.UserProfileEvent;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.ProfileConverter;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.androidlog.Ln;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class UserProfileThread extends CallbackThread {

	// --- members
	final private static String __tagUser = "User";

	private final SipMediator _client;

	// --- constructors
	public UserProfileThread(SipMediator client) {
		this(client, null);
	}

	public UserProfileThread(SipMediator client,
			IThreadFinishedListener callback) {
		super(callback);
		assert (client != null);
		_client = client;
	}

	// --- methods
	protected void internalRun() {
		// The response is not checked for null here; a null document or parse exception below ends
		// the run.
		String xml = _client.getConnection().getUserXML();
		Ln.d("fc_mediator", "Profile:\n%s", xml);

		Document doc;
		try {
			doc = XmlExtra.parseString(xml);
			if (doc == null) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		Element userElement = XmlExtra.getFirstChildByName(
				doc.getDocumentElement(), __tagUser);
		// With assertions enabled, a missing User element throws AssertionError; otherwise the run
		// just returns.
		if (userElement == null) {
			assert false;
			return;
		}

		Profile profile = ProfileConverter.convertToProfile(userElement);
		// The result is ignored, so the profile event is fired whether or not a link was attached.
		initCallmeLink(profile);
		_client.fireEvent(new UserProfileEvent(profile));
	}
	/**
	 * Returns true only when the profile, the link document and the created link are all non-null.
	 * A null link from create still overwrites the profile's link.
	 */
	private boolean initCallmeLink(Profile pProfile) {
		boolean result = false;
		if(pProfile != null) {
			Document callmeLinkDoc = _client.getConnection().getCallmeLinkXML();
			if(callmeLinkDoc != null){
				CallMeLink callMeLink = CallMeLink.create(callmeLinkDoc);
				pProfile.setCallMeLink(callMeLink);
				if(callMeLink != null) {
					result = true;
				}
			}
		}
		return result;
	}

}
