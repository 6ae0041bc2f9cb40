/*
 * Fetches the user's credit XML, converts it into Credits, sets a scale factor on the money
 * amount, and fires a CreditsUpdateEvent on the mediator. The mediator's retrieve-credits flag is
 * set for the whole fetch and cleared in finally. Any exception from fetching or conversion is
 * printed and logged together with the raw XML, and no event is fired.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CreditsUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.CallMeLink;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.common.Profile;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.CreditsConverter;
import com.belmevia.lib.androidlog.Ln;

import org.w3c.dom.Document;

public class RefreshUserCreditThread extends CallbackThread {

	// --- members
	final private static String __tagUser = "RefreshUserCredit";

	private final SipMediator _client;

	// --- constructors
	public RefreshUserCreditThread(SipMediator client) {
		this(client, null);
	}

	public RefreshUserCreditThread(SipMediator client,
			IThreadFinishedListener callback) {
		super(callback);
		assert (client != null);
		_client = client;
	}

	// --- methods
	protected void internalRun() {
		String xml = null;
		try {

			// The flag is only set here, not checked first, so two runs started together both
			// fetch.
			_client.setRetrieveCredits(true);
			xml = _client.getConnection().getUserCreditsXML();

			Ln.d("fc_eventlistener", "---- Credits: %s", xml);
			Credits credits = CreditsConverter.convertToCredits(xml);
			// Missing credits or a missing amount are only logged; listeners get no event in that
			// case.
			if (credits == null || credits.getMoneyAmount() == null) {
				Ln.d("error", "SipListener.refreshUserCredit() - credit is null.");
			} else {
				// The scale factor is set on the amount object before the event fires, so
				// listeners receive it already configured.
				credits.getMoneyAmount().setScaleFactor(0.0001);
				_client.fireEvent(new CreditsUpdateEvent(credits));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Ln.d("fc_tmp", "---- Bad CreditsXML: %s", xml);
		} 
		finally {
			if(_client != null) {
				_client.setRetrieveCredits(false);
			}
		}
	}

	/**
	 * Returns true only when the profile is non-null, the link document is non-null and
	 * CallMeLink.create returns non-null. When create returns null, setCallMeLink is still called,
	 * replacing any link on the profile with null.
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
