package com.belmevia.stub.server;

import com.belmevia.stub.server.BackendStore.Event;
import com.belmevia.stub.server.BackendStore.Group;
import com.belmevia.stub.server.BackendStore.Invitation;
import com.belmevia.stub.server.BackendStore.Session;
import com.belmevia.stub.server.BackendStore.User;

import java.io.StringReader;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the backend's HTTP API (C2CallAPIRequest), which can't be had: a POST with
 * command=CMD_* and its form fields, answered in the XML that the client parses, an APIResponse
 * with StatusCode, Comment and Info entries and each command's own elements, over BackendStore.
 *
 * The session comes from the sessionkey field, the ";jsessionid=" path parameter or the JSESSIONID
 * cookie. A command that needs a session gets HTTP 403 without one; a command that the client posts
 * for a bare yes or no gets HTTP 400 when it fails. The login reply carries the session id in a
 * SessionId element and the S3 credentials in the Info AWSToken, encrypted as AwsExtra decrypts
 * them.
 */
public class BackendApi implements BackendServer.HostHandler {

	private static final String __apiPath = "/C2CallAPIRequest";
	private static final String __linkPath = "/r/";
	private static final String __paymentPath = "/payment";
	private static final String __authSalt = ":AUTH_SALT_PLACEHOLDER";
	private static final String __registerSalt = ":REGISTER_SALT_PLACEHOLDER";

	/** The message buckets of the rich media keys ("image://name"). */
	private static final String[][] __buckets = { { "image", "com.belmevia.friendcaller.message.images" },
			{ "userimage", "com.belmevia.friendcaller.userimages" }, { "video", "com.belmevia.friendcaller.message.videos" },
			{ "audio", "com.belmevia.friendcaller.message.audio" }, { "vcard", "com.belmevia.friendcaller.message.files" },
			{ "file", "com.belmevia.friendcaller.message.files" } };

	private static final String[] __profileTags = { "Name", "Firstname", "City", "ZipCode", "Street", "Country",
			"Language", "CallForward", "DidNumber", "OwnNumber", "OwnNumberVerified", "ImageSmall", "ImageLarge" };
	/** What friends don't see of a user. */
	private static final String[] __privateTags = { "CallForward", "DidNumber", "OwnNumber", "OwnNumberVerified" };

	private final BackendStore _store;
	private final String _host;
	private BackendSip _sip;
	private final SecureRandom _random = new SecureRandom();

	public BackendApi(BackendStore store, String host) {
		_store = store;
		_host = host.toLowerCase();
	}

	public void setSip(BackendSip sip) {
		_sip = sip;
	}

	public String getHost() {
		return _host;
	}

	@Override
	public BackendServer.Reply handle(BackendServer.Request request) throws Exception {
		String path = request.path;
		String matrix = "";
		int semicolon = path.indexOf(';');
		if (semicolon >= 0) {
			matrix = path.substring(semicolon);
			path = path.substring(0, semicolon);
		}
		if (path.endsWith(__apiPath) && "POST".equals(request.method)) {
			Map<String, String> form = request.form();
			String sessionId = form.get("sessionkey");
			if (isEmpty(sessionId) && matrix.startsWith(";jsessionid="))
				sessionId = matrix.substring(";jsessionid=".length());
			if (isEmpty(sessionId))
				sessionId = cookie(request.header("Cookie"), "JSESSIONID");
			synchronized (_store) {
				return command(form.get("command"), form, sessionId);
			}
		}
		if (path.startsWith(__linkPath)) {
			synchronized (_store) {
				String key = _store.shortLinks.get(path.substring(__linkPath.length()));
				if (key == null)
					return new BackendServer.Reply(404, "text/plain", "unknown link");
				BackendServer.Reply reply = new BackendServer.Reply(302, "text/plain", key);
				reply.headers.put("Location", objectUrl(key));
				return reply;
			}
		}
		if (path.endsWith(__paymentPath))
			return new BackendServer.Reply(200, "text/html; charset=utf-8",
					"<html><body><p>Payment is not available: no credit was bought.</p></body></html>");
		return new BackendServer.Reply(404, "text/plain", "not found: " + path);
	}

	private BackendServer.Reply command(String command, Map<String, String> p, String sessionId) throws Exception {
		if (command == null)
			return fail(400, 1, "no command");

		// commands before login
		switch (command) {
		case "CMD_USERSESSION":
			return userSession(p);
		case "CMD_GETUSER":
			User user = _store.sessionUser(sessionId);
			if (user == null) {
				User byEmail = _store.userByEmail(p.get("email"));
				if (byEmail != null && byEmail.password != null && byEmail.password.equals(p.get("password")))
					user = byEmail;
			}
			if (user == null)
				return response(2, "unknown user or wrong password", null, "");
			return response(0, null, null, userXml("User", user, true, null));
		case "CMD_USERREGISTRATION":
			return register(p);
		case "CMD_EXISTINGUSER":
			return text(Boolean.toString(_store.userByEmail(p.get("email")) != null));
		case "CMD_CHECKEMAIL":
			return text(Boolean.toString(isEmail(p.get("email")) && _store.userByEmail(p.get("email")) == null));
		case "CMD_SENDFORGOTPASSWORD":
			// the stand-in sends no mail; it answers whether there is an account to send it to
			return text(Boolean.toString(_store.userByEmail(p.get("email")) != null));
		case "CMD_GETTSTAMP":
			return response(0, null, infos("tstamp", Long.toString(System.currentTimeMillis())), "");
		case "CMD_CHECKANDROIDDEVICE":
			// the device's settings, a "key=value" a line as RemoteControl reads them; no device is
			// known to the stand-in, so there are none and the client keeps its own defaults
			return text("");
		default:
			break;
		}

		User me = _store.sessionUser(sessionId);
		if (me == null)
			return fail(403, 3, "no valid session");
		Session session = _store.sessions.get(sessionId);

		switch (command) {
		case "CMD_RENEWSESSION":
			session.renewed = System.currentTimeMillis();
			if (p.containsKey("ipaddr"))
				session.ipaddr = p.get("ipaddr");
			return ok();
		case "CMD_PROXYLIST":
			return response(0, null, null, _sip == null ? "<ProxyList/>"
					: "<ProxyList><Proxy>" + BackendServer.LOCAL_ADDRESS + ":" + _sip.getPort() + "</Proxy></ProxyList>");
		case "CMD_GETCALLMELINK":
			return new BackendServer.Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
					+ "<CallMeLink linkid=\"" + esc(me.callMeLinkId) + "\" active=\"" + me.callMeLinkActive + "\">"
					+ apiResponse(0, null, null) + "</CallMeLink>");
		case "CMD_SETCALLMELINKACTIVE":
			me.callMeLinkActive = "true".equals(p.get("active"));
			return ok();
		case "CMD_UPDATEUSERPROFILE":
			return updateProfile(me, p.get("userxml"));
		case "CMD_CHANGEPASSWORD":
			if (isEmpty(p.get("password")))
				return response(1, "empty password", null, "");
			me.password = p.get("password");
			return ok();
		case "CMD_CALLFORWARD":
			if ("set".equals(p.get("callforward")) && BackendStore.isPhoneNumber(p.get("number")))
				me.fields.put("CallForward", p.get("number"));
			else if ("unset".equals(p.get("callforward")))
				me.fields.remove("CallForward");
			else
				return response(1, "no valid number", null, "");
			me.modTime = System.currentTimeMillis();
			return ok();
		case "CMD_GETCREDITS":
			return response(0, null, null, "<Credit Credits=\"" + me.credit + "\" Currency=\"" + me.currency
					+ "\" VAT=\"" + me.vat + "\"/>");
		case "CMD_GETPRICEFORNUMBER":
		case "CMD_GETPRICEFORSMS":
			if (!BackendStore.isPhoneNumber(p.get("number")))
				return response(1, "no valid number", null, "");
			// in the currency's units, as PriceInfoConverter reads them
			return response(0, null, null, "<Billing Charges=\"" + String.format(Locale.ROOT, "%.4f", _store.price(p.get("number"),
					p.get("currency"), "true".equals(p.get("vat")), command.equals("CMD_GETPRICEFORSMS")) / 10000.0) + "\"/>");
		case "CMD_REDEEMVOUCHER":
			Long amount = _store.vouchers.remove(String.valueOf(p.get("voucher")).trim());
			if (amount == null)
				return response(1, "unknown voucher", null, "");
			me.credit += amount;
			return ok();
		case "CMD_GETSAFERPAYURL":
			// the payment stand-in sells nothing: its page says so and the credit stays as it is
			return text("http://" + _host + "/app-c2call" + __paymentPath + "?currency="
					+ URLEncoder.encode(String.valueOf(p.get("currency")), "UTF-8") + "&value="
					+ URLEncoder.encode(String.valueOf(p.get("value")), "UTF-8"));
		case "CMD_GETFRIENDS":
			return response(0, null, null, friendsXml(me));
		case "CMD_GETCONTACTS":
			StringBuilder contacts = new StringBuilder("<ContactList>");
			for (Map<String, String> cur : me.contacts.values())
				contacts.append(elementXml("C2CallContact", " DBTStamp=\"" + cur.get("DBTStamp") + "\"", cur));
			return response(0, null, null, contacts.append("</ContactList>").toString());
		case "CMD_WRITECONTACT":
			Map<String, String> contact = parseFields(p.get("contact"));
			if (contact == null)
				return fail(400, 1, "no contact");
			if (isEmpty(contact.get("Userid")))
				contact.put("Userid", BackendStore.randomHex(19));
			contact.put("DBTStamp", Long.toString(System.currentTimeMillis()));
			me.contacts.put(contact.get("Userid"), contact);
			return ok();
		case "CMD_REMOVECONTACT":
			Map<String, String> removed = parseFields(p.get("contact"));
			return removed != null && me.contacts.remove(removed.get("Userid")) != null ? ok() : fail(400, 1, "no such contact");
		case "CMD_REMOVECONTACTBYID":
			return me.contacts.remove(p.get("contact")) != null ? ok() : fail(400, 1, "no such contact");
		case "CMD_INVITE":
			return invite(me, p.get("xmlobject"));
		case "CMD_GETFRIENDSNOTCONFIRMED":
			StringBuilder open = new StringBuilder("<FriendNotConfirmedList>");
			for (Invitation cur : _store.invitations) {
				User from = _store.users.get(cur.from);
				if (cur.email.equalsIgnoreCase(me.email) && from != null)
					open.append("<FriendInfo><UserID>").append(esc(from.id)).append("</UserID><FirstName>")
							.append(esc(from.fields.get("Firstname"))).append("</FirstName><LastName>")
							.append(esc(from.fields.get("Name"))).append("</LastName><Email>").append(esc(from.email))
							.append("</Email><Msg>").append(esc(cur.comment)).append("</Msg></FriendInfo>");
			}
			return response(0, null, null, open.append("</FriendNotConfirmedList>").toString());
		case "CMD_CONFIRMFRIENDS":
		case "CMD_REMOVEFRIENDS":
			boolean confirm = command.equals("CMD_CONFIRMFRIENDS");
			for (int i = 0; p.containsKey("userid" + i); i++)
				answerInvitation(me, p.get("userid" + i), confirm);
			return ok();
		case "CMD_REMOVEFRIEND":
			User friend = _store.users.get(p.get("friendid"));
			if (friend == null || me.friends.remove(friend.id) == null)
				return fail(400, 1, "no such friend");
			friend.friends.remove(me.id);
			friendsChanged(friend.id);
			return ok();
		case "CMD_GETC2HISTORY":
			return response(0, null, null, historyXml(me.calls));
		case "CMD_GETMSGHISTORY":
			return response(0, null, null, historyXml(me.messages));
		case "CMD_REMOVECALLHISTORY":
			return removeEvents(me.calls, p, "callid", null);
		case "CMD_REMOVEMSGHISTORY":
			return removeEvents(me.messages, p, "msgid", null);
		case "CMD_REMOVECHATHISTORY":
			return removeEvents(me.messages, p, null, p.get("friendid"));
		case "CMD_COMMITADDRESSES":
			return commitAddresses(me, p.get("addresses"));
		case "CMD_GETRELATIONEVENTS":
			StringBuilder events = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><EventSet>");
			events.append(apiResponse(0, null, null)).append("<EMail>").append(esc(me.email)).append("</EMail><Userid>")
					.append(esc(me.id)).append("</Userid>");
			for (String uid : me.relations)
				events.append("<Event eventType=\"GENERATEDRELATION\"><Parameter name=\"uid\"><value>").append(esc(uid))
						.append("</value></Parameter></Event>");
			return new BackendServer.Reply(200, "text/xml; charset=utf-8", events.append("</EventSet>").toString());
		case "CMD_UPDATERELATIONEVENTS":
			// the set sent back is what stays open; an empty set takes up every event
			Element set = parse(p.get("eventset"));
			if (set == null || !me.id.equals(childText(set, "Userid")))
				return fail(400, 1, "no event set of this user");
			Set<String> kept = new LinkedHashSet<String>();
			NodeList uids = set.getElementsByTagName("value");
			for (int i = 0; i < uids.getLength(); i++)
				kept.add(uids.item(i).getTextContent().trim());
			me.relations.retainAll(kept);
			return ok();
		case "CMD_REGISTER_APS":
			if (isEmpty(p.get("deviceToken")))
				return fail(400, 1, "no device token");
			me.pushTokens.put(p.get("deviceToken"), p.get("appId"));
			return ok();
		case "CMD_UNREGISTER_APS":
			return me.pushTokens.remove(p.get("deviceToken")) != null ? ok() : fail(400, 1, "unknown device token");
		case "CMD_GETC2DM_ID":
			return response(1, "push notifications are not available", null, "");
		case "CMD_SETOFFERXML":
			me.offerXml = p.get("offerxml");
			return ok();
		case "CMD_GETRICHMSGURL":
			if (isEmpty(p.get("key")) || !p.get("key").contains("://"))
				return response(1, "no rich media key", null, "");
			String linkId = BackendStore.randomHex(8);
			_store.shortLinks.put(linkId, p.get("key"));
			String url = "true".equals(p.get("shorten")) ? "http://" + _host + __linkPath + linkId : objectUrl(p.get("key"));
			return response(0, null, infos("URL", url), "");
		case "CMD_CREATEGROUP":
		case "CMD_UPDATEGROUP":
			return writeGroup(me, p.get("groupxml"), command.equals("CMD_CREATEGROUP"));
		case "CMD_DELETEGROUP":
			Group deleted = _store.groups.get(p.get("groupid"));
			if (deleted == null || !deleted.owner.equals(me.id))
				return fail(400, 1, "no group of this user");
			_store.groups.remove(deleted.id);
			friendsChanged(deleted.members.toArray(new String[0]));
			return ok();
		case "CMD_GETGROUP":
			Group group = _store.groups.get(p.get("groupid"));
			if (group == null || !group.members.contains(me.id))
				return response(1, "no such group", null, "");
			return new BackendServer.Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + groupXml(group));
		default:
			return fail(400, 1, "unknown command " + command);
		}
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> commands

	/** Login: the auth key is MD5Crypt.cryptUserAuth of e-mail and password. */
	private BackendServer.Reply userSession(Map<String, String> p) throws Exception {
		if ("fb".equals(p.get("type")))
			return response(2, "Facebook sign-in is not available", null, "");
		String email = p.get("email");
		User user = _store.userByEmail(email);
		if (user == null || user.password == null || !BackendStore.md5Hex((email + ":" + user.password + __authSalt).toLowerCase()).equals(p.get("authkey")))
			return response(2, "unknown user or wrong password", null, "");

		Session session = new Session();
		session.id = BackendStore.randomHex(32);
		session.userId = user.id;
		session.clientType = p.get("clientType");
		session.clientVersion = p.get("clientVersion");
		session.awsAccessKey = "AKST" + BackendStore.randomHex(16).toUpperCase();
		session.awsSecretKey = BackendStore.randomHex(40);
		session.awsSessionToken = BackendStore.randomHex(64);
		if (!isEmpty(p.get("deviceid")))
			user.deviceId = p.get("deviceid");
		_store.sessions.put(session.id, session);

		String credentials = "{\"accessKey\":\"" + session.awsAccessKey + "\",\"secretkey\":\"" + session.awsSecretKey
				+ "\",\"securityToken\":\"" + session.awsSessionToken + "\"}";
		BackendServer.Reply reply = response(0, null, infos("AWSToken", encryptToken(credentials, session.id)),
				"<SessionId>" + session.id + "</SessionId>");
		reply.headers.put("Set-Cookie", "JSESSIONID=" + session.id + "; Path=/");
		return reply;
	}

	private BackendServer.Reply register(Map<String, String> p) {
		Element reg = parse(p.get("xmlobject"));
		if (reg == null)
			return response(1, "no registration data", null, "");
		String email = childText(reg, "EMail");
		if (!isEmail(email))
			return response(4, "invalid e-mail address", null, "");
		if (_store.userByEmail(email) != null)
			return response(4, "e-mail address already registered", null, "");
		// the token of GlobalSecurityToken: MD5Crypt.cryptRegister(email, cryptUserAuth(email, "TKIP_DEFAULT"))
		String key = BackendStore.md5Hex((email + ":TKIP_DEFAULT" + __authSalt).toLowerCase());
		if (!BackendStore.md5Hex((email + ":" + key + __registerSalt).toLowerCase()).equals(childText(reg, "Token")))
			return response(5, "invalid registration token", null, "");
		String fbId = !isEmpty(p.get("fb_id")) ? p.get("fb_id") : childText(reg, "fbId");
		if (isEmpty(childText(reg, "Password")))
			return response(1, "no password", null, "");

		User user = new User();
		user.id = BackendStore.randomHex(19);
		user.email = email.trim();
		user.password = childText(reg, "Password");
		user.fbId = fbId;
		user.deviceId = childText(reg, "DeviceId");
		// No confirmation mail is sent, so the address counts as confirmed only when the request
		// carries autoConfirm=1.
		user.emailConfirmed = "1".equals(p.get("autoConfirm"));
		putField(user.fields, "Firstname", childText(reg, "Firstname"));
		putField(user.fields, "Name", childText(reg, "Lastname"));
		putField(user.fields, "Country", childText(reg, "Country"));
		user.callMeLinkId = BackendStore.randomHex(12);
		_store.users.put(user.id, user);
		return response(0, null, infos("Userid", user.id), "");
	}

	private BackendServer.Reply updateProfile(User me, String xml) {
		Element root = parse(xml);
		if (root == null)
			return response(1, "no user data", null, "");
		for (String tag : __profileTags) {
			if (root.getElementsByTagName(tag).getLength() > 0)
				putField(me.fields, tag, childText(root, tag));
		}
		NodeList phones = root.getElementsByTagName("Phone");
		for (int i = 0; i < phones.getLength(); i++) {
			Element phone = (Element) phones.item(i);
			putField(me.fields, "Phone:" + phone.getAttribute("numberType"), phone.getTextContent().trim());
		}
		me.modTime = System.currentTimeMillis();
		return ok();
	}

	private BackendServer.Reply invite(User me, String xml) {
		Element invite = parse(xml);
		String email = invite == null ? null : childText(invite, "EMail");
		if (!isEmail(email) || email.trim().equalsIgnoreCase(me.email))
			return response(4, "invalid e-mail address", null, "");
		User invitee = _store.userByEmail(email);
		if (invitee != null && Boolean.TRUE.equals(me.friends.get(invitee.id)))
			return response(0, "already friends", null, "");
		for (Iterator<Invitation> it = _store.invitations.iterator(); it.hasNext();) {
			Invitation cur = it.next();
			if (cur.from.equals(me.id) && cur.email.equalsIgnoreCase(email.trim()))
				it.remove();
		}
		Invitation invitation = new Invitation();
		invitation.from = me.id;
		invitation.email = email.trim();
		invitation.firstname = childText(invite, "Firstname");
		invitation.lastname = childText(invite, "Lastname");
		invitation.comment = childText(invite, "Comment");
		_store.invitations.add(invitation);
		if (invitee != null)
			me.friends.put(invitee.id, false);
		// No invitation mail goes out. The invitation only waits in the store, where
		// CMD_GETFRIENDSNOTCONFIRMED lists it to the invitee once that address has an account.
		return response(0, invitee != null ? "invitation sent" : "invitation kept until the address registers", null, "");
	}

	private void answerInvitation(User me, String fromId, boolean confirm) {
		User from = _store.users.get(fromId);
		if (from == null)
			return;
		if (confirm) {
			_store.befriend(me, from);
		} else {
			for (Iterator<Invitation> it = _store.invitations.iterator(); it.hasNext();) {
				Invitation cur = it.next();
				if (cur.from.equals(from.id) && cur.email.equalsIgnoreCase(me.email))
					it.remove();
			}
			if (Boolean.FALSE.equals(from.friends.get(me.id)))
				from.friends.remove(me.id);
		}
		friendsChanged(from.id);
	}

	/** Hashes are MD5 of the lower-case e-mail or E.164 number (ContactApiExtra). */
	private BackendServer.Reply commitAddresses(User me, String xml) {
		Element root = parse(xml);
		if (root == null)
			return response(1, "no addresses", null, "");
		Set<String> hashes = new LinkedHashSet<String>();
		NodeList list = root.getElementsByTagName("HASH");
		for (int i = 0; i < list.getLength(); i++)
			hashes.add(list.item(i).getTextContent().trim().toLowerCase());
		List<String> found = new ArrayList<String>();
		for (User cur : _store.users.values()) {
			if (cur == me || me.friends.containsKey(cur.id))
				continue;
			boolean match = hashes.contains(BackendStore.md5Hex(cur.email.toLowerCase()));
			for (Map.Entry<String, String> field : cur.fields.entrySet()) {
				if ((field.getKey().startsWith("Phone:") || field.getKey().equals("OwnNumber"))
						&& hashes.contains(BackendStore.md5Hex(field.getValue().toLowerCase())))
					match = true;
			}
			if (match) {
				_store.befriend(me, cur);
				me.relations.add(cur.id);
				found.add(cur.id);
			}
		}
		friendsChanged(found.toArray(new String[0]));
		return response(0, found.size() + " relations found", null, "");
	}

	private BackendServer.Reply writeGroup(User me, String xml, boolean create) {
		Element root = parse(xml);
		if (root == null || isEmpty(root.getAttribute("Groupid")))
			return fail(400, 1, "no group");
		Group group = _store.groups.get(root.getAttribute("Groupid"));
		if (create ? group != null : (group == null || !group.members.contains(me.id)))
			return fail(400, 1, create ? "group exists" : "no group of this user");
		Set<String> before = new LinkedHashSet<String>();
		if (group == null) {
			group = new Group();
			group.id = root.getAttribute("Groupid");
			group.owner = me.id;
		} else {
			before.addAll(group.members);
		}
		group.name = root.getAttribute("GroupName");
		if (root.hasAttribute("GroupImage")) {
			group.image = root.getAttribute("GroupImage");
			group.imageTimestamp = root.getAttribute("GroupImageTimestamp");
		}
		group.members.clear();
		group.members.add(group.owner);
		NodeList members = root.getElementsByTagName("MemberId");
		for (int i = 0; i < members.getLength(); i++) {
			String id = members.item(i).getTextContent().trim();
			if (_store.users.containsKey(id))
				group.members.add(id);
		}
		group.modTime = System.currentTimeMillis();
		_store.groups.put(group.id, group);
		before.addAll(group.members);
		friendsChanged(before.toArray(new String[0]));
		return ok();
	}

	private BackendServer.Reply removeEvents(List<Event> events, Map<String, String> p, String idKey, String contact) {
		Set<String> ids = new LinkedHashSet<String>();
		for (int i = 0; idKey != null && p.containsKey(idKey + i); i++)
			ids.add(p.get(idKey + i));
		// an entry that is gone already counts as removed
		events.removeIf(cur -> ids.contains(cur.id) || (contact != null && contact.equals(cur.contact)));
		return ok();
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> replies

	/** The user's friends and groups; the test-call contact is every user's friend. */
	private String friendsXml(User me) {
		StringBuilder ret = new StringBuilder("<UserList>");
		Map<String, String> testCall = new LinkedHashMap<String, String>();
		testCall.put("Userid", BackendSip.TEST_CALL_ID);
		testCall.put("Firstname", "Test call");
		testCall.put("UserType", "0");
		testCall.put("ConfirmedToUser", "true");
		testCall.put("OnlineStatus", "1");
		ret.append(elementXml("User", " DBTStamp=\"0\"", testCall));
		for (Map.Entry<String, Boolean> cur : me.friends.entrySet()) {
			User friend = _store.users.get(cur.getKey());
			if (friend != null)
				ret.append(userXml("User", friend, false, cur.getValue()));
		}
		for (Group group : _store.groupsOf(me.id)) {
			Map<String, String> fields = new LinkedHashMap<String, String>();
			fields.put("Userid", group.id);
			putField(fields, "Name", group.name);
			fields.put("UserType", "2");
			fields.put("GroupOwner", group.owner);
			fields.put("ConfirmedToUser", "true");
			putField(fields, "ImageLarge", group.image);
			ret.append(elementXml("User", " DBTStamp=\"" + group.modTime + "\"", fields));
		}
		return ret.append("</UserList>").toString();
	}

	/** The user's elements; for a friend without the private ones, and with its relation and status. */
	private String userXml(String tag, User user, boolean own, Boolean confirmed) {
		Map<String, String> fields = new LinkedHashMap<String, String>();
		fields.put("Userid", user.id);
		fields.put("EMail", user.email);
		fields.putAll(user.fields);
		if (!own) {
			for (String cur : __privateTags)
				fields.remove(cur);
			fields.put("UserType", "0");
			fields.put("ConfirmedToUser", Boolean.toString(Boolean.TRUE.equals(confirmed)));
			fields.put("OnlineStatus", Integer.toString(_sip == null ? 0 : _sip.onlineStatus(user.id)));
			putField(fields, "OpenID", user.fbId);
		}
		return elementXml(tag, own ? "" : " DBTStamp=\"" + user.modTime + "\"", fields);
	}

	private String groupXml(Group group) {
		StringBuilder ret = new StringBuilder("<FriendCallerGroup Groupid=\"").append(esc(group.id)).append("\" GroupOwner=\"")
				.append(esc(group.owner)).append("\" GroupName=\"").append(esc(group.name)).append("\"");
		if (group.image != null)
			ret.append(" GroupImage=\"").append(esc(group.image)).append("\" GroupImageTimestamp=\"")
					.append(esc(group.imageTimestamp)).append("\"");
		ret.append(">").append(apiResponse(0, null, null));
		for (String id : group.members) {
			User member = _store.users.get(id);
			ret.append("<MemberId Lastname=\"").append(esc(member.fields.get("Name"))).append("\" Firstname=\"")
					.append(esc(member.fields.get("Firstname"))).append("\" EMail=\"").append(esc(member.email)).append("\">")
					.append(esc(id)).append("</MemberId>");
		}
		return ret.append("</FriendCallerGroup>").toString();
	}

	private static String historyXml(List<Event> events) {
		StringBuilder ret = new StringBuilder("<C2CallHistory>");
		for (Event cur : events) {
			ret.append("<C2CallEvent><EventType>").append(cur.type).append("</EventType><EventId>").append(esc(cur.id))
					.append("</EventId><Contact>").append(esc(cur.contact)).append("</Contact><Timevalue>").append(cur.time)
					.append("</Timevalue><Duration>").append(cur.duration).append("</Duration><Missed>").append(cur.missed)
					.append("</Missed>");
			if (cur.description != null)
				ret.append("<Description>").append(esc(cur.description)).append("</Description>");
			ret.append("</C2CallEvent>");
		}
		return ret.append("</C2CallHistory>").toString();
	}

	/** Writes fields as child elements; "Phone:TYPE" as Phone with its numberType, OpenID as its attribute. */
	private static String elementXml(String tag, String attributes, Map<String, String> fields) {
		StringBuilder ret = new StringBuilder("<").append(tag).append(attributes).append(">");
		for (Map.Entry<String, String> cur : fields.entrySet()) {
			String key = cur.getKey();
			if (key.equals("DBTStamp"))
				continue;
			if (key.startsWith("Phone:"))
				ret.append("<Phone numberType=\"").append(esc(key.substring(6))).append("\">").append(esc(cur.getValue())).append("</Phone>");
			else if (key.equals("OpenID"))
				ret.append("<OpenID oid=\"").append(esc(cur.getValue())).append("\" host=\"fb\"/>");
			else
				ret.append("<").append(key).append(">").append(esc(cur.getValue())).append("</").append(key).append(">");
		}
		return ret.append("</").append(tag).append(">").toString();
	}

	private static String apiResponse(int statusCode, String comment, Map<String, String> infos) {
		StringBuilder ret = new StringBuilder("<APIResponse><StatusCode>").append(statusCode).append("</StatusCode>");
		if (comment != null)
			ret.append("<Comment>").append(esc(comment)).append("</Comment>");
		if (infos != null) {
			for (Map.Entry<String, String> cur : infos.entrySet())
				ret.append("<Info><name>").append(esc(cur.getKey())).append("</name><value>").append(esc(cur.getValue()))
						.append("</value></Info>");
		}
		return ret.append("</APIResponse>").toString();
	}

	/** An APIResponse root with the command's elements beside its status. */
	private static BackendServer.Reply response(int statusCode, String comment, Map<String, String> infos, String data) {
		String head = apiResponse(statusCode, comment, infos);
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + head.substring(0, head.length() - "</APIResponse>".length())
				+ data + "</APIResponse>";
		return new BackendServer.Reply(200, "text/xml; charset=utf-8", xml);
	}

	private static BackendServer.Reply ok() {
		return response(0, null, null, "");
	}

	private static BackendServer.Reply fail(int httpStatus, int statusCode, String comment) {
		BackendServer.Reply ret = response(statusCode, comment, null, "");
		ret.status = httpStatus;
		return ret;
	}

	private static BackendServer.Reply text(String text) {
		return new BackendServer.Reply(200, "text/plain; charset=utf-8", text);
	}

	private static Map<String, String> infos(String name, String value) {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		ret.put(name, value);
		return ret;
	}

	/**
	 * The reverse of AwsExtra.decryptToken: AES/CBC with the key MD5Crypt.cryptAWSKey(session), a
	 * random first block that the client drops, in Base64.
	 */
	private String encryptToken(String json, String sessionId) throws Exception {
		String hexKey = BackendStore.md5Hex((sessionId + __authSalt).toLowerCase());
		byte[] key = new byte[16];
		for (int i = 0; i < 16; i++)
			key[i] = (byte) Integer.parseInt(hexKey.substring(2 * i, 2 * i + 2), 16);
		byte[] iv = new byte[16];
		byte[] plain = new byte[16 + json.getBytes("UTF-8").length];
		_random.nextBytes(iv);
		_random.nextBytes(plain);
		System.arraycopy(json.getBytes("UTF-8"), 0, plain, 16, plain.length - 16);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
		return Base64.getEncoder().encodeToString(cipher.doFinal(plain));
	}

	/** "image://name" -> the object's URL at the S3 host. */
	private static String objectUrl(String key) {
		int pos = key.indexOf("://");
		String bucket = __buckets[0][1];
		for (String[] cur : __buckets) {
			if (pos > 0 && cur[0].equals(key.substring(0, pos)))
				bucket = cur[1];
		}
		return "http://s3.amazonaws.com/" + bucket + "/" + key.substring(pos < 0 ? 0 : pos + 3);
	}

	private void friendsChanged(String... userIds) {
		if (_sip != null)
			_sip.friendsChanged(userIds);
	}

	// ----------------------------------------------------------------------------------------------------------------
	// >> xml and text

	private static Element parse(String xml) {
		if (isEmpty(xml))
			return null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (Exception e) {
			return null;
		}
	}

	/** The elements of a contact, as BackendStore keeps them. */
	private static Map<String, String> parseFields(String xml) {
		Element root = parse(xml);
		if (root == null)
			return null;
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (Node cur = root.getFirstChild(); cur != null; cur = cur.getNextSibling()) {
			if (cur.getNodeType() != Node.ELEMENT_NODE)
				continue;
			Element element = (Element) cur;
			if (element.getTagName().equals("Phone"))
				putField(ret, "Phone:" + element.getAttribute("numberType"), element.getTextContent().trim());
			else if (element.getTagName().equals("OpenID"))
				putField(ret, "OpenID", element.getAttribute("oid"));
			else
				putField(ret, element.getTagName(), element.getTextContent().trim());
		}
		return ret;
	}

	private static String childText(Element parent, String tag) {
		NodeList list = parent.getElementsByTagName(tag);
		return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
	}

	private static void putField(Map<String, String> fields, String key, String value) {
		if (isEmpty(value))
			fields.remove(key);
		else
			fields.put(key, value);
	}

	private static String cookie(String header, String name) {
		if (header != null) {
			for (String cur : header.split("[;,]")) {
				String[] pair = cur.trim().split("=", 2);
				if (pair.length == 2 && pair[0].equals(name))
					return pair[1];
			}
		}
		return null;
	}

	private static boolean isEmail(String email) {
		return email != null && email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	static String esc(String s) {
		if (s == null)
			return "";
		StringBuilder ret = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '&': ret.append("&amp;"); break;
			case '<': ret.append("&lt;"); break;
			case '>': ret.append("&gt;"); break;
			case '"': ret.append("&quot;"); break;
			case '\'': ret.append("&apos;"); break;
			default: ret.append(c); break;
			}
		}
		return ret.toString();
	}
}
