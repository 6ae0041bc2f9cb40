package com.belmevia.stub.server;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the backend's database (the server can't be had): users, sessions, friends,
 * contacts, invitations, call and message history, credit, groups, call forwarding and call-me
 * links, held in memory. BackendApi and BackendSip work on it while holding its lock.
 */
public class BackendStore {

	/** A registered user. Profile elements are kept by their XML tag, phones as "Phone:NT_WORK". */
	public static class User {
		public String id;
		public String email;
		public String password;
		public boolean emailConfirmed;
		public String fbId;
		public String deviceId;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public long modTime = System.currentTimeMillis();

		/** Credit in 1/10000 of the currency. */
		public long credit;
		public String currency = "EUR";
		public boolean vat;

		public String callMeLinkId;
		public boolean callMeLinkActive;

		/** Friend id -> whether the friend has confirmed this user. */
		public final Map<String, Boolean> friends = new LinkedHashMap<String, Boolean>();
		/** Contact id -> the contact's elements, as for fields. */
		public final Map<String, Map<String, String>> contacts = new LinkedHashMap<String, Map<String, String>>();
		public final List<Event> calls = new ArrayList<Event>();
		public final List<Event> messages = new ArrayList<Event>();
		/** Users found by the address book commit that the client has not taken up yet. */
		public final Set<String> relations = new LinkedHashSet<String>();

		public final Map<String, String> pushTokens = new LinkedHashMap<String, String>();
		public String offerXml;
	}

	/** One entry of a call or message history. */
	public static class Event {
		public String id;
		public String type;
		public String contact;
		public long time = System.currentTimeMillis();
		public long duration;
		public boolean missed;
		public String description;
	}

	public static class Session {
		public String id;
		public String userId;
		public long renewed = System.currentTimeMillis();
		public String ipaddr;
		public String clientType;
		public String clientVersion;
		public String awsAccessKey;
		public String awsSecretKey;
		public String awsSessionToken;
	}

	public static class Invitation {
		public String from;
		public String email;
		public String firstname;
		public String lastname;
		public String comment;
	}

	public static class Group {
		public String id;
		public String owner;
		public String name;
		public String image;
		public String imageTimestamp;
		public final Set<String> members = new LinkedHashSet<String>();
		public long modTime = System.currentTimeMillis();
	}

	public final Map<String, User> users = new LinkedHashMap<String, User>();
	public final Map<String, Session> sessions = new LinkedHashMap<String, Session>();
	public final List<Invitation> invitations = new ArrayList<Invitation>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** Voucher code -> credit it gives, in 1/10000; a code is used once. */
	public final Map<String, Long> vouchers = new LinkedHashMap<String, Long>();
	/** Short link id -> rich media key. */
	public final Map<String, String> shortLinks = new LinkedHashMap<String, String>();

	/** Call prices per minute by number prefix, in 1/10000 EUR; the longest prefix wins. */
	public final Map<String, Long> callPrices = new LinkedHashMap<String, Long>();
	public long smsPrice = 900;
	/** Factor from EUR to USD in percent. */
	public int usdPercent = 110;
	public int vatPercent = 19;

	private static final SecureRandom __random = new SecureRandom();

	public BackendStore() {
		callPrices.put("+", 500L);
		callPrices.put("+1", 100L);
		callPrices.put("+44", 200L);
		callPrices.put("+49", 200L);
	}

	public User userByEmail(String email) {
		if (email != null) {
			for (User cur : users.values()) {
				if (cur.email.equalsIgnoreCase(email.trim()))
					return cur;
			}
		}
		return null;
	}

	/** The user of a session, or null for an unknown session. */
	public User sessionUser(String sessionId) {
		Session session = sessionId == null ? null : sessions.get(sessionId);
		return session == null ? null : users.get(session.userId);
	}

	public List<Session> sessionsOf(String userId) {
		List<Session> ret = new ArrayList<Session>();
		for (Session cur : sessions.values()) {
			if (cur.userId.equals(userId))
				ret.add(cur);
		}
		return ret;
	}

	/** The groups whose members include the user. */
	public List<Group> groupsOf(String userId) {
		List<Group> ret = new ArrayList<Group>();
		for (Group cur : groups.values()) {
			if (cur.members.contains(userId))
				ret.add(cur);
		}
		return ret;
	}

	/** Makes two users friends that have confirmed each other. */
	public void befriend(User a, User b) {
		a.friends.put(b.id, true);
		b.friends.put(a.id, true);
		for (Iterator<Invitation> it = invitations.iterator(); it.hasNext();) {
			Invitation cur = it.next();
			if ((cur.from.equals(a.id) && cur.email.equalsIgnoreCase(b.email))
					|| (cur.from.equals(b.id) && cur.email.equalsIgnoreCase(a.email)))
				it.remove();
		}
	}

	/** The price of a minute to the number, or of one SMS, in 1/10000 of the currency. */
	public long price(String number, String currency, boolean vat, boolean isSms) {
		long ret = smsPrice;
		if (!isSms) {
			String best = "";
			for (String prefix : callPrices.keySet()) {
				if (number.startsWith(prefix) && prefix.length() >= best.length())
					best = prefix;
			}
			ret = callPrices.containsKey(best) ? callPrices.get(best) : callPrices.get("+");
		}
		if ("USD".equalsIgnoreCase(currency) || "Dollar".equalsIgnoreCase(currency))
			ret = ret * usdPercent / 100;
		if (vat)
			ret = ret * (100 + vatPercent) / 100;
		return ret;
	}

	/** Phone numbers are the ids of the phone network: digits with an optional leading '+'. */
	public static boolean isPhoneNumber(String id) {
		return id != null && id.matches("\\+?[0-9]{3,}");
	}

	public static String randomHex(int length) {
		StringBuilder ret = new StringBuilder();
		while (ret.length() < length)
			ret.append(Integer.toHexString(__random.nextInt(16)));
		return ret.toString();
	}

	/** Hex of the MD5 of the text, in the form of MD5Crypt. */
	public static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder ret = new StringBuilder();
			for (byte b : digest)
				ret.append(String.format("%02x", b & 0xff));
			return ret.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
