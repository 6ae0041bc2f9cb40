/*
 * Fetches the unconfirmed friend list from the mediator's connection as XML, converts each
 * FriendInfo element into an OpenInvite, and publishes them together in one OpenInvitesUpdateEvent
 * fired through the mediator. The mediator's retrieve-open-invites flag is checked and then set at
 * the start, so a run that finds it already set returns at once. The finally block clears the flag
 * on every exit after it was set. Parsing and conversion run while holding the mediator's
 * friendsNotConfirmedLock.
 */
package com.belmevia.lib.android.friendcaller.c2callclient.threads;

import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.c2callclient.events.ErrorEvent;
import com.belmevia.lib.android.friendcaller.c2callclient.events.OpenInvitesUpdateEvent;
import com.belmevia.lib.android.friendcaller.common.OpenInvite;
import com.belmevia.lib.android.friendcaller.util.CallbackThread;
import com.belmevia.lib.android.friendcaller.util.IThreadFinishedListener;
import com.belmevia.lib.android.friendcaller.util.converter.OpenInviteConverter;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.androidlog.Ln;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenInvitesThread extends CallbackThread {


	final private static String __tagFriendNotConfirmedList = "FriendNotConfirmedList";
	final private static String __tagFriendInfo = "FriendInfo";
	// --- members
	private SipMediator _client;

	// --- constructors
	public OpenInvitesThread(SipMediator client) {
		_client = client;
	}

	public OpenInvitesThread(SipMediator client,
			IThreadFinishedListener finishedListener) {
		super(finishedListener);
		_client = client;
	}

	// --- methods
	public void internalRun() {
		// This early return comes before the try, so a run that finds the flag set leaves it alone
		// for the run that set it.
		if (_client.isRetrieveOpenInvites())
			return;
		_client.setRetrieveOpenInvites(true);
		try {
			String xml = _client.getConnection().getFriendsNotConfirmed();
			Ln.d("fc_mediator", "OpenInvites:\n%s", xml);
			// A null response ends the run with no event, and the finally still clears the flag.
			if (xml == null) {
				return;
			}
			synchronized (_client.getLocks().friendsNotConfirmedLock) {
				Document document = null;
				try {
					document = XmlExtra.parseString(xml);
				} catch (Exception e) {
					// A parse failure only prints the stack trace and fires nothing, unlike a
					// missing list element, which fires an ErrorEvent.
					e.printStackTrace();
					return;
				}
				Element friendsNotConfirmedListElement = XmlExtra
						.getFirstChildByName(document.getDocumentElement(),
								__tagFriendNotConfirmedList);
				if (friendsNotConfirmedListElement == null) {
					_client.fireEvent(new ErrorEvent(
							"Error while receiving OpenInvites."));
					return;
				}

				Collection<OpenInvite> openInvites = new ArrayList<OpenInvite>();
				// getElementsByTagName matches FriendInfo at any depth below the list element, not
				// only its direct children.
				NodeList friendInfos = friendsNotConfirmedListElement
						.getElementsByTagName(__tagFriendInfo);
				for (int i = 0; i < friendInfos.getLength(); i++) {
					Node curNode = friendInfos.item(i);
					// Non-element entries and entries the converter rejects are skipped. With
					// assertions enabled, they throw AssertionError instead; for example, three
					// entries with one null conversion yield an event with two invites.
					if (curNode.getNodeType() != Node.ELEMENT_NODE) {
						assert false;
						continue;
					}
					Element curFriendInfo = (Element) curNode;

					OpenInvite curOpenInvite = OpenInviteConverter
							.xmlElementToOpenInvite(curFriendInfo);
					if (curOpenInvite == null) {
						assert false;
						continue;
					}

					openInvites.add(curOpenInvite);

				}

				// Fired even when no FriendInfo was found, in which case listeners get an empty
				// collection.
				_client.fireEvent(new OpenInvitesUpdateEvent(openInvites));
				return;
			}
		} finally {
			_client.setRetrieveOpenInvites(false);
		}
	}
}
