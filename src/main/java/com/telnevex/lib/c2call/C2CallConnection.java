/*
 * Sends named commands to a server as form-encoded HTTP POST requests and turns the replies into
 * DOM documents, raw strings or success flags. Each public operation builds a list of Param
 * key/value pairs, or a plain string array, and passes it to one of four post methods that share
 * one sequence: write the command and session key, append the parameters, open the base URL with
 * ";jsessionid=" and the session id appended, set timeouts and headers, send, require status 200,
 * record cookies, then read the body. Two pieces of instance state carry over from one call to the
 * next. sessionId is set by the constructor, setSessionId or a successful getSessionKey, and it
 * goes into every later request. _cookies is captured from a successful response and replayed on
 * every later request until reset() clears it.
 */
package com.telnevex.lib.c2call;

import com.telnevex.lib.c2call.util.XmlExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 与C2Call服务器通信
 * 
 */
public class C2CallConnection {

	/**
	 * Timeouts in milliseconds (30 s to connect, 60 s to read). They are static but not final, so
	 * changing one affects every instance; connections read them only through getConnectionTimeout
	 * and getReadTimeout.
	 */
	protected static int DEFAULT_TIMEOUT_CONNECTION = 30000;
	protected static int DEFAULT_TIMEOUT_READ 		= 60000;

	/**
	 * Each constant's value equals its own name and is sent unencoded as the "command" form field.
	 */
	final static public String CMD_GETUSERCOUNTRY             = "CMD_GETUSERCOUNTRY";
	final static public String CMD_USERSESSION                = "CMD_USERSESSION";
	final static public String CMD_GETUSER                    = "CMD_GETUSER";
	final static public String CMD_GETFRIENDS                 = "CMD_GETFRIENDS";
	final static public String CMD_CALLINFO                   = "CMD_CALLINFO";
	final static public String CMD_RENEWSESSION               = "CMD_RENEWSESSION";
	final static public String CMD_INVITE                     = "CMD_INVITE";
	final static public String CMD_CLIENTEXCEPTION            = "CMD_CLIENTEXCEPTION";
	final static public String CMD_GETCREDITS                 = "CMD_GETCREDITS";
	final static public String CMD_GETC2HISTORY               = "CMD_GETC2HISTORY";
	final static public String CMD_GETMSGHISTORY              = "CMD_GETMSGHISTORY";
	final static public String CMD_GETPRICEFORNUMBER          = "CMD_GETPRICEFORNUMBER";
	final static public String CMD_GETFAVORITES               = "CMD_GETFAVORITES";
	final static public String CMD_WRITEFAVORITES             = "CMD_WRITEFAVORITES";
	final static public String CMD_CONFIRMFRIENDS             = "CMD_CONFIRMFRIENDS";
	final static public String CMD_NUMFRIENDSNOTCONFIRMED     = "CMD_NUMFRIENDSNOTCONFIRMED";
	final static public String CMD_GETFRIENDCONFIRMED         = "CMD_GETFRIENDCONFIRMED";
	final static public String CMD_GETCONTACTS                = "CMD_GETCONTACTS";
	final static public String CMD_IMPORTCONTACTS             = "CMD_IMPORTCONTACTS";
	final static public String CMD_REMOVECONTACT			  = "CMD_REMOVECONTACT";
	final static public String CMD_REMOVEFRIEND				  = "CMD_REMOVEFRIEND";
	final static public String CMD_INVITECONTACTS             = "CMD_INVITECONTACTS";
	final static public String CMD_WRITECONTACT      		  = "CMD_WRITECONTACT";
	final static public String CMD_PROXYLIST     			  = "CMD_PROXYLIST";
	final static public String CMD_GETFRIENDSNOTCONFIRMED     = "CMD_GETFRIENDSNOTCONFIRMED";
	final static public String CMD_REMOVEFRIENDS			  = "CMD_REMOVEFRIENDS";
	
	
	/**
	 * A single form field for the post methods. It is an inner (non-static) class, so it can only
	 * be created from an instance of the connection. The post methods read only the key and the
	 * single value, never the array.
	 */
	public class Param {
		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}

		/**
		 * Sets only the array, so the single value stays null.
		 */
		public Param(String key, String[] value) {
			this.key = key;
			setValueArray(value);
		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		protected void setValueArray(String[] value) {
			this.valueArray = value;
		}

		protected String[] getValueArray() {
			return valueArray;
		}

		protected String key;
		protected String value;
		private String[] valueArray;
	}

	/**
	 * Sent twice on each request: as the sessionkey form field, which is left out when this is
	 * null, and in the URL after ";jsessionid=".
	 */
	protected String sessionId = null;
	protected String c2callUrl = null;

	/**
	 * The Accept-Language default set here is static, so it applies to every HttpURLConnection
	 * opened afterwards in the process, not only to this instance's requests.
	 */
	public C2CallConnection(String url, String sessionId) {

		this.sessionId = sessionId;
		this.c2callUrl = url;

		String s = getAcceptLanguageValue();
		if (s != null)
			HttpURLConnection.setDefaultRequestProperty("Accept-Language", s);

	}

	/**
	 * Sends the credentials as the email and authkey fields. On any failure reported by
	 * postRequest (non-200 status, empty body, parse error, exception) it returns null and leaves
	 * sessionId unchanged. Otherwise it stores the new id so that later requests carry it.
	 */
	public String getSessionKey(String username, String pwd) {
		System.out.println("Get new session");
		LinkedList<Param> param = new LinkedList<Param>();
		param.add(new Param("email", username));
		param.add(new Param("authkey", pwd));

		// This request still carries whatever sessionId was set before, in both the URL and the
		// body.
		Document doc = postRequest(C2CallConnection.CMD_USERSESSION, param);

		if (doc == null) {
			System.out.println("getSession() : doc == null");
			return null;
		} else {
			C2CSession session = new C2CSession(doc.getDocumentElement());
			sessionId = session.getSessioId();
			return session.getSessioId();
		}

	}

	public void setSessionId(String session) {
		sessionId = session;
	}

	/**
	 * Returns null when postRequest yields no document; otherwise the root element is handed to
	 * C2CUser.
	 */
	public C2CUser getUser() {
		Document doc = postRequest(C2CallConnection.CMD_GETUSER,
				new LinkedList<Param>());

		if (doc == null) {
			System.out.println("getUser() : doc == null");

			return null;
		}
		return new C2CUser(doc.getDocumentElement());

	}

	/**
	 * Never returns null: a failed request or a reply with no Proxy elements gives an empty list.
	 * Otherwise the list holds each Proxy element's trimmed text in document order, so two Proxy
	 * elements give two entries.
	 */
	public LinkedList<String> getProxyList()
	{
		Document doc = postRequest(C2CallConnection.CMD_PROXYLIST,
				new LinkedList<Param>());

		LinkedList<String> list = new LinkedList<String>();
		if (doc == null) {
			System.out.println("getUser() : doc == null");
		} else {

			NodeList nl = doc.getElementsByTagName("Proxy");

			// The early return gives the same empty list that the loop would leave.
			if (nl == null || nl.getLength() == 0)
				return list;

			for (int i = 0; i < nl.getLength(); ++i) {
				Element e = (Element) nl.item(i);
				list.add(XmlExtra.getElementText(e).trim());
			}
		}

		return list;

	}
	
	/**
	 * A failed request gives null, but a reply with no User elements gives an empty C2CFriends.
	 * getElementsByTagName searches the whole tree, so User elements at any depth are collected.
	 */
	public C2CFriends getFriends() {
		Document doc = postRequest(C2CallConnection.CMD_GETFRIENDS,
				new LinkedList<Param>());

		LinkedList<C2CFriend> friendList = new LinkedList<C2CFriend>();
		if (doc == null) {
			System.out.println("getFriends() : doc == null");
			return null;
		} else {

			NodeList nl = doc.getElementsByTagName("User");

			if (nl != null) {
				for (int i = 0; i < nl.getLength(); ++i) {
					C2CFriend f = new C2CFriend((Element) nl.item(i));
					friendList.add(f);
				}
			}
		}

		return new C2CFriends(friendList.toArray(new C2CFriend[0]));
	}
	
	/**
	 * Parses XML the caller already holds instead of fetching it. The string is encoded as UTF-8
	 * before parsing. A null argument throws NullPointerException inside the try, and like any
	 * parse error it makes the method return null.
	 */
	public C2CFriends getFriends(String friends) {
		Document doc;
		try {
			DocumentBuilder builder = newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(friends
					.getBytes("UTF-8")));
		} catch (Exception e1) {
			System.out.println("getFriends() : Parse Exception : "
					+ e1.getMessage());
			return null;
		}

		LinkedList<C2CFriend> friendList = new LinkedList<C2CFriend>();
		if (doc == null) {
			System.out.println("getFriends() : doc == null");
			return null;
		} else {

			NodeList nl = doc.getElementsByTagName("User");

			if (nl != null) {
				for (int i = 0; i < nl.getLength(); ++i) {
					C2CFriend f = new C2CFriend((Element) nl.item(i));
					friendList.add(f);
				}
			}
		}

		return new C2CFriends(friendList.toArray(new C2CFriend[0]));
	}

	/**
	 * Same scheme as getFriends(String), but it collects C2CallContact elements at any depth into
	 * C2CContact objects.
	 */
	public C2CContacts getContacts(String contactsXML) {
		Document doc;
		try {
			DocumentBuilder builder = newDocumentBuilder();
			doc = builder.parse(new ByteArrayInputStream(contactsXML
					.getBytes("UTF-8")));
		} catch (Exception e1) {

			System.out.println("getContacts() : Parse Exception : "
					+ e1.getMessage());
			return null;
		}

		LinkedList<C2CContact> contactList = new LinkedList<C2CContact>();
		if (doc == null) {
			System.out.println("getContacts() : doc == null");
			return null;
		} else {

			NodeList nl = doc.getElementsByTagName("C2CallContact");

			if (nl != null) {
				for (int i = 0; i < nl.getLength(); ++i) {
					C2CContact contact = new C2CContact((Element) nl.item(i));
					contactList.add(contact);
				}
			}
		}

		return new C2CContacts(contactList.toArray(new C2CContact[0]));
	}
	
	
	/**
	 * Builds one C2CallContact XML fragment per contact and sends them all in one request, as
	 * userid0, userid1 and so on. A field is written only when it is non-null, non-empty and not
	 * the literal text "null", and its text goes through escapeXml. For example, a contact with
	 * only first name "Ann" and mobile "123" becomes
	 * <C2CallContact><Firstname>Ann</Firstname><Phone
	 * numberType="NT_MOBILE">123</Phone></C2CallContact>. An empty array sends the command with no
	 * items.
	 */
	public void importContacts(C2CContact[] contacts) {
		String contactsXML[] = new String[contacts.length];

		for (int i = 0; i < contacts.length; ++i) {
			String xml = "";

			xml += "<C2CallContact>";

			// equalsIgnoreCase("") is true only for the empty string. The getter is called up to
			// three times per field, so it should return the same value each time.
			if (contacts[i].getFirstName() != null
					&& !contacts[i].getFirstName().equalsIgnoreCase("")
					&& !contacts[i].getFirstName().equals("null"))
				xml += "<Firstname>" + escapeXml(contacts[i].getFirstName()) + "</Firstname>";

			if (contacts[i].getName() != null
					&& !contacts[i].getName().equalsIgnoreCase("")
					&& !contacts[i].getName().equals("null"))
				xml += "<Name>" + escapeXml(contacts[i].getName()) + "</Name>";

			if (contacts[i].getStreet() != null
					&& !contacts[i].getStreet().equalsIgnoreCase("")
					&& !contacts[i].getStreet().equals("null"))
				xml += "<Street>" + escapeXml(contacts[i].getStreet()) + "</Street>";

			if (contacts[i].getZipCode() != null
					&& !contacts[i].getZipCode().equalsIgnoreCase("")
					&& !contacts[i].getZipCode().equals("null"))
				xml += "<ZipCode>" + escapeXml(contacts[i].getZipCode()) + "</ZipCode>";

			if (contacts[i].getCity() != null
					&& !contacts[i].getCity().equalsIgnoreCase("")
					&& !contacts[i].getCity().equals("null"))
				xml += "<City>" + escapeXml(contacts[i].getCity()) + "</City>";

			if (contacts[i].getCountry() != null
					&& !contacts[i].getCountry().equalsIgnoreCase("")
					&& !contacts[i].getCountry().equals("null"))
				xml += "<Country>" + escapeXml(contacts[i].getCountry()) + "</Country>";

			if (contacts[i].getEmail() != null
					&& !contacts[i].getEmail().equalsIgnoreCase("")
					&& !contacts[i].getEmail().equals("null"))
				xml += "<EMail>" + escapeXml(contacts[i].getEmail()) + "</EMail>";

			// The same type string is used both as the getPhone key and as the numberType
			// attribute, so the four blocks differ only in that string.
			if (contacts[i].getPhone("NT_WORK") != null
					&& !contacts[i].getPhone("NT_WORK").equalsIgnoreCase("")
					&& !contacts[i].getPhone("NT_WORK").equals("null"))
				xml += "<Phone numberType=\"NT_WORK\">"
						+ escapeXml(contacts[i].getPhone("NT_WORK")) + "</Phone>";

			if (contacts[i].getPhone("NT_MOBILE") != null
					&& !contacts[i].getPhone("NT_MOBILE").equalsIgnoreCase("")
					&& !contacts[i].getPhone("NT_MOBILE").equals("null"))
				xml += "<Phone numberType=\"NT_MOBILE\">"
						+ escapeXml(contacts[i].getPhone("NT_MOBILE")) + "</Phone>";

			if (contacts[i].getPhone("NT_HOME") != null
					&& !contacts[i].getPhone("NT_HOME").equalsIgnoreCase("")
					&& !contacts[i].getPhone("NT_HOME").equals("null"))
				xml += "<Phone numberType=\"NT_HOME\">"
						+ escapeXml(contacts[i].getPhone("NT_HOME")) + "</Phone>";

			if (contacts[i].getPhone("NT_OTHER") != null
					&& !contacts[i].getPhone("NT_OTHER").equalsIgnoreCase("")
					&& !contacts[i].getPhone("NT_OTHER").equals("null"))
				xml += "<Phone numberType=\"NT_OTHER\">"
						+ escapeXml(contacts[i].getPhone("NT_OTHER")) + "</Phone>";

			xml += "</C2CallContact>";

			contactsXML[i] = xml;
		}
		// The reply string is discarded, so the caller gets no indication of failure.
		postRequestToArrayResult(CMD_IMPORTCONTACTS, contactsXML);
	}

	/**
	 * Like importContacts, but each contact becomes a CMDInvite fragment. It includes only first
	 * name, last name (taken from getName) and email, and the result is likewise discarded.
	 */
	public void inviteContacts(C2CContact[] contacts) {
		String invitesXML[] = new String[contacts.length];

		for (int i = 0; i < contacts.length; ++i) {
			String xml = "";

			xml += "<CMDInvite>";

			if (contacts[i].getFirstName() != null
					&& !contacts[i].getFirstName().equalsIgnoreCase("")
					&& !contacts[i].getFirstName().equals("null"))
				xml += "<Firstname>" + escapeXml(contacts[i].getFirstName()) + "</Firstname>";

			if (contacts[i].getName() != null
					&& !contacts[i].getName().equalsIgnoreCase("")
					&& !contacts[i].getName().equals("null"))
				xml += "<Lastname>" + escapeXml(contacts[i].getName()) + "</Lastname>";

			if (contacts[i].getEmail() != null
					&& !contacts[i].getEmail().equalsIgnoreCase("")
					&& !contacts[i].getEmail().equals("null"))
				xml += "<EMail>" + escapeXml(contacts[i].getEmail()) + "</EMail>";

			// Every invite carries this same fixed comment text; nothing from the contact changes
			// it.
			xml += "<Comment>Test Message</Comment>";

			xml += "</CMDInvite>";

			invitesXML[i] = xml;

		}
		postRequestToArrayResult(CMD_INVITECONTACTS, invitesXML);

	}

	/**
	 * Returns the raw reply body, or null on any failure.
	 */
	public String getUserCountry() {
		return postRequestToStringResult(
				C2CallConnection.CMD_GETUSERCOUNTRY, new LinkedList<Param>());
	}

	/**
	 * True means only that the server answered 200; the body is not read. A null contactXML makes
	 * URLEncoder.encode throw inside postRequestToBooleanResult, which then returns false.
	 */
	public boolean writeContact(String contactXML) {
		LinkedList<Param> plist = new LinkedList<C2CallConnection.Param>();

		plist.add(new Param("contact", contactXML));

		return postRequestToBooleanResult(C2CallConnection.CMD_WRITECONTACT,
				plist);

	}

	/**
	 * Returns the raw reply body, or null; the XML string is sent URL-encoded under the key
	 * xmlobject.
	 */
	public String inviteContact(String xmlobject) {
		LinkedList<Param> plist = new LinkedList<C2CallConnection.Param>();

		plist.add(new Param("xmlobject", xmlobject));

		return postRequestToStringResult(C2CallConnection.CMD_INVITE, plist);

	}

	public boolean removeContact(String contactXML) {
		LinkedList<Param> plist = new LinkedList<C2CallConnection.Param>();

		plist.add(new Param("contact", contactXML));

		return postRequestToBooleanResult(C2CallConnection.CMD_REMOVECONTACT,
				plist);

	}

	public boolean removeFriend(String friendid) {
		LinkedList<Param> plist = new LinkedList<C2CallConnection.Param>();

		plist.add(new Param("friendid", friendid));

		return postRequestToBooleanResult(C2CallConnection.CMD_REMOVEFRIEND,
				plist);

	}

	
	
	
	/**
	 * The ipaddr field is omitted when null. The parsed reply is discarded, but a successful
	 * response still lets handleSetCookie capture cookies if none are stored yet.
	 */
	public void renewSession(String ipaddr) {
		LinkedList<Param> plist = new LinkedList<C2CallConnection.Param>();
		if (ipaddr != null)
			plist.add(new Param("ipaddr", ipaddr));

		postRequest(C2CallConnection.CMD_RENEWSESSION, plist);

	}

	public void renewSession() {
		LinkedList<Param> plist = new LinkedList<C2CallConnection.Param>();

		postRequest(C2CallConnection.CMD_RENEWSESSION, plist);
	}

	/**
	 * In postRequestToStringResult a null argument is sent as the text "null", not omitted.
	 */
	public String getPriceInfoXML(String number, String currency, String vat) {
		LinkedList<Param> plist = new LinkedList<C2CallConnection.Param>();
		plist.add(new Param("number", number));
		plist.add(new Param("currency", currency));
		plist.add(new Param("vat", vat));

		return postRequestToStringResult(
				C2CallConnection.CMD_GETPRICEFORNUMBER, plist);
	}

	/**
	 * This and the following getters return the reply body undecoded as XML, or null on any
	 * failure. Only the command, and for getFriendConfirmed the friendID field, differ between
	 * them.
	 */
	public String getUserXML() {

		return postRequestToStringResult(
				C2CallConnection.CMD_GETUSER, new LinkedList<Param>());
	}

	public String getCallHistoryXML() {

		return postRequestToStringResult(
				C2CallConnection.CMD_GETC2HISTORY, new LinkedList<Param>());
	}

	public String getUserCreditsXML() {
		return postRequestToStringResult(
				C2CallConnection.CMD_GETCREDITS, new LinkedList<Param>());
	}

	public String getMSGHistoryXML() {

		return postRequestToStringResult(
				C2CallConnection.CMD_GETMSGHISTORY, new LinkedList<Param>());
	}

	public String getFriendsXML() {

		return postRequestToStringResult(
				C2CallConnection.CMD_GETFRIENDS, new LinkedList<Param>());

	}

	public String getContactsXML() {

		return postRequestToStringResult(
				C2CallConnection.CMD_GETCONTACTS, new LinkedList<Param>());

	} 

	public String getFriendConfirmed(final String c2FriendID) {
		LinkedList<Param> idlist = new LinkedList<Param>();
		idlist.add(new Param("friendID", c2FriendID));
		
		return postRequestToStringResult(
				C2CallConnection.CMD_GETFRIENDCONFIRMED, idlist);

	}
	
	public String getFriendsNotConfirmed() {
		
		return postRequestToStringResult(
				C2CallConnection.CMD_GETFRIENDSNOTCONFIRMED, new LinkedList<Param>());

	}
	
	
	
	/**
	 * Each id is sent under its position, as userid0 and onward, and the raw reply body is
	 * returned. A null element makes the encoder throw, and the method then returns null.
	 */
	public String confirmFriendsArray(final String[] friendsToConfirm) {
		return postRequestToArrayResult (C2CallConnection.CMD_CONFIRMFRIENDS, friendsToConfirm);
	}
	
	public String removeFriendsArray(final String[] friendid) {
		return postRequestToArrayResult (C2CallConnection.CMD_REMOVEFRIENDS, friendid);
	}
	
	/**
	 * Sends USERID, then every key/value pair stored directly in p, then five JVM system
	 * properties. Properties.keys() enumerates only direct entries, not defaults, in no fixed
	 * order. A non-String key throws ClassCastException, which escapes this method.
	 */
	public void clientCallInfo(final String userid, final Properties p) {
		LinkedList<Param> plist = new LinkedList<Param>();
		plist.add(new Param("USERID", userid));

		Enumeration<Object> keys = p.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			String value = p.getProperty(key);

			plist.add(new Param(key, value));

		}

		// Prefixing "" turns a missing system property into the text "null" rather than a null
		// value.
		String version = System.getProperty("java.version");
		plist.add(new Param("JAVAVM", "" + version));

		String osarch = System.getProperty("os.arch");
		plist.add(new Param("OSARCH", "" + osarch));

		String osname = System.getProperty("os.name");
		plist.add(new Param("OSNAME", "" + osname));

		String osversion = System.getProperty("os.version");
		plist.add(new Param("OSVERSION", "" + osversion));

		String browser = System.getProperty("browser");
		plist.add(new Param("BROWSER", "" + browser));

		postRequest(C2CallConnection.CMD_CALLINFO, plist);

	}

	/**
	 * Sends the message, the throwable's message and its full stack trace, plus the same platform
	 * properties as clientCallInfo. The reply is discarded.
	 */
	public void reportClientException(final String userid, final String message,
			Throwable e) {

		LinkedList<Param> plist = new LinkedList<Param>();
		plist.add(new Param("USERID", userid));
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);

		// The trace is written into the StringWriter, and both writers are flushed before
		// sw.toString() is read below.
		e.printStackTrace(pw);
		pw.flush();
		sw.flush();

		plist.add(new Param("MESSAGE", message));
		plist.add(new Param("EXECPTION", "" + e.getMessage()));
		plist.add(new Param("STACKTRACE", "" + sw.toString()));

		String version = System.getProperty("java.version");
		plist.add(new Param("JAVAVM", "" + version));

		String osarch = System.getProperty("os.arch");
		plist.add(new Param("OSARCH", "" + osarch));

		String osname = System.getProperty("os.name");
		plist.add(new Param("OSNAME", "" + osname));

		String osversion = System.getProperty("os.version");
		plist.add(new Param("OSVERSION", "" + osversion));

		String browser = System.getProperty("browser");
		plist.add(new Param("BROWSER", "" + browser));

		// StringWriter.close declares IOException, so the empty catch is needed for this to
		// compile; it is called only after the trace text has been taken.
		pw.close();
		try {
			sw.close();
		} catch (IOException e1) {
		
		}

		postRequest(C2CallConnection.CMD_CLIENTEXCEPTION, plist);

	}

	/**
	 * Returns null only when the default locale has an empty language, and callers then skip the
	 * header. For example, language "de" with country "AT" gives "de-AT". The capacity is only an
	 * initial size; longer codes still fit because StringBuilder grows.
	 */
	protected String getAcceptLanguageValue() {
		String value;

		// The suffix comes from the locale's country. A locale with language "en" and an empty
		// country gives just "en".
		String lang = java.util.Locale.getDefault().getLanguage();
		String country = java.util.Locale.getDefault().getCountry();

		if (lang.length() == 0) {
			value = null;
		} else {
			StringBuilder buffer = new StringBuilder(2 + 1 + country.length());
			buffer.append(lang);
			if (country.length() > 0) {
				buffer.append("-").append(country);
			}
			value = buffer.toString();
		}

		return value;
	}

	/**
	 * Writes the first field without a leading "&", which is why every post method prefixes its
	 * own fields with "&". It returns false only if encoding throws, and every caller in this
	 * class ignores the return value.
	 */
	protected boolean addCommonHttpParameters(String command, PrintStream out) {
		try {
			out.print("command=" + command);

			if (this.sessionId != null) {
				out.print("&sessionkey="
						+ URLEncoder.encode(this.sessionId, "UTF-8"));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Must run after the body is complete, because Content-Length is taken from baos.size(), and
	 * before connect(), because HttpURLConnection rejects request properties once connected. It
	 * always returns true.
	 */
	protected boolean setCommonConnectionProperties(HttpURLConnection con,
			ByteArrayOutputStream baos) throws ProtocolException {

		con.setRequestMethod("POST");
		con.setRequestProperty("Content-Length", "" + baos.size());
		con.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=utf-8");

		String s = getAcceptLanguageValue();
		if (s != null)
			con.setRequestProperty("Accept-Language", s);

		addSessionCookie(con);

		return true;
	}

	/**
	 * Returns the parsed reply, or null on a non-200 status, an empty body, a parse failure or any
	 * exception. Keys and values are prefixed with "", so a null in a Param is sent as the text
	 * "null".
	 */
	protected Document postRequest(final String command,
			final LinkedList<Param> parameters) {
		// The base URL plus the session id as a path parameter: base "…/api" with id "abc" gives
		// "…/api;jsessionid=abc". Only the base is logged.
		final String url = this.c2callUrl + ";jsessionid=" + sessionId;
		System.out.println("Url : " + this.c2callUrl);
		HttpURLConnection http = null;
		InputStream is = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(baos);

			addCommonHttpParameters(command, out);

			for (int i = 0; i < parameters.size(); ++i) {
				String key = "" + parameters.get(i).getKey();
				String value = "" + parameters.get(i).getValue();

				// Only values are URL-encoded, keys are not. For example, key x with value "a b&c"
				// appends "&x=a+b%26c".
				out.print("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
			}

			// Closing the PrintStream also closes baos; ByteArrayOutputStream keeps its bytes
			// after close, so toByteArray still works below.
			out.flush();
			out.close();

			// openConnection does not contact the server; the timeouts and headers must be set
			// before connect().
			http = (HttpURLConnection) (new URL(url).openConnection());
			http.setReadTimeout(getReadTimeout());
			http.setConnectTimeout(getConnectionTimeout());

			setCommonConnectionProperties(http, baos);

			http.setDoOutput(true);
			http.connect();

			http.getOutputStream().write(baos.toByteArray());

			System.out.println("Http getting response code....");
			// getResponseCode completes sending the request and blocks, up to the read timeout,
			// for the status line.
			int rc = http.getResponseCode();
			System.out.println("Http response code:\u00a0" + rc);

			// Any status other than 200, including other 2xx codes, returns null, and cookies from
			// that response are not stored.
			if (rc != HttpURLConnection.HTTP_OK) {
				return null;
			}

			// Cookies are recorded before the body is read, so they are kept even if parsing fails
			// afterwards.
			handleSetCookie(http);

			is = http.getInputStream();

			return parseInputStream(is);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {

				}
			if (http != null)
				http.disconnect();
		}

	}

	/**
	 * Reports only whether the status was 200; the body is never read, so is stays null and the
	 * finally block only disconnects. Keys and values are not prefixed with "", so a null value
	 * throws inside encode and gives false.
	 */
	protected boolean postRequestToBooleanResult(final String command,
			final LinkedList<Param> parameters) {

		final String url = this.c2callUrl + ";jsessionid=" + sessionId;
		System.out.println("Url : " + this.c2callUrl);
		HttpURLConnection http = null;
		InputStream is = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(baos);

			addCommonHttpParameters(command, out);

			for (int i = 0; i < parameters.size(); ++i) {
				String key = parameters.get(i).getKey();
				String value = parameters.get(i).getValue();

				out.print("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
			}

			out.flush();
			out.close();

			http = (HttpURLConnection) (new URL(url).openConnection());
			http.setReadTimeout(getReadTimeout());
			http.setConnectTimeout(getConnectionTimeout());

			http.setRequestMethod("POST");
			setCommonConnectionProperties(http, baos);

			http.setDoOutput(true);
			http.connect();

			http.getOutputStream().write(baos.toByteArray());

			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}

			handleSetCookie(http);

			return true;

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {

				}
			if (http != null)
				http.disconnect();

		}
	}

	/**
	 * Returns the body decoded with the charset named in the Content-Encoding header, or UTF-8
	 * when that header is absent. A name that Java does not recognise as a charset makes
	 * stringFromInputStream return null.
	 */
	protected String postRequestToStringResult(final String command,
			final LinkedList<Param> parameters) {
		System.out.println("postRequestToStringResult() - " + command);
		final String url = this.c2callUrl + ";jsessionid=" + sessionId;
		System.out.println("Url : " + this.c2callUrl);
		HttpURLConnection http = null;
		InputStream is = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(baos);

			// This inner catch lets a failure here be logged and the request still go out.
			try {
				addCommonHttpParameters(command, out);
			} catch (Exception e) {
				e.printStackTrace();
			}

			for (int i = 0; i < parameters.size(); ++i) {
				String key = "" + parameters.get(i).getKey();
				String value = "" + parameters.get(i).getValue();

				// With the "" prefix, a null value is sent as "null" instead of throwing.
				out.print("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
			}

			out.flush();
			out.close();

			http = (HttpURLConnection) (new URL(url).openConnection());
			http.setReadTimeout(getReadTimeout());
			http.setConnectTimeout(getConnectionTimeout());

			http.setRequestMethod("POST");
			setCommonConnectionProperties(http, baos);

			http.setDoOutput(true);
			http.connect();

			http.getOutputStream().write(baos.toByteArray());

			// Calling getResponseCode and getResponseMessage again reuses the status already read
			// and does not send a new request.
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("Error Response : " + command + " / "
						+ http.getResponseCode() + " / "
						+ http.getResponseMessage());
				return null;
			}

			handleSetCookie(http);

			is = http.getInputStream();

			return stringFromInputStream(is, http.getContentEncoding());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {

				}
			if (http != null)
				http.disconnect();

		}
	}

	/**
	 * Sends array elements under generated keys by position, whatever they contain: ["a","b"]
	 * appends "&userid0=a&userid1=b". The body is returned as in postRequestToStringResult.
	 */
	protected String postRequestToArrayResult(final String command,
			final String[] parameters) {

		final String url = this.c2callUrl + ";jsessionid=" + sessionId;
		System.out.println("Url : " + this.c2callUrl);
		HttpURLConnection http = null;
		InputStream is = null;
		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream out = new PrintStream(baos);

			addCommonHttpParameters(command, out);

			for (int i = 0; i < parameters.length; ++i) {
				String key = "userid" + i;
				String value = parameters[i];

				out.print("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
			}

			out.flush();
			out.close();

			http = (HttpURLConnection) (new URL(url).openConnection());
			http.setReadTimeout(getReadTimeout());
			http.setConnectTimeout(getConnectionTimeout());

			http.setRequestMethod("POST");
			setCommonConnectionProperties(http, baos);

			http.setDoOutput(true);
			http.connect();

			http.getOutputStream().write(baos.toByteArray());

			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				System.out.println("Error Response : " + http.getResponseCode()
						+ " / " + http.getResponseMessage());
				return null;
			}

			handleSetCookie(http);

			is = http.getInputStream();

			return stringFromInputStream(is, http.getContentEncoding());

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {

				}
			if (http != null)
				http.disconnect();

		}
	}

	
	/**
	 * Null until handleSetCookie sees a successful response with Set-Cookie headers. After that it
	 * stays fixed, and is added to every request, until reset() sets it back to null.
	 */
	private List<String> _cookies = null;
	
	/**
	 * Returns null before any cookies have been captured.
	 */
	public List<String> getCookies(){
		return _cookies;
	}
	
	/**
	 * Each stored Set-Cookie value is sent verbatim as its own Cookie request header, including
	 * any attributes it carried.
	 */
	protected void addSessionCookie(HttpURLConnection http){
		if(_cookies != null){
			for(String cookie : _cookies){
				http.addRequestProperty("Cookie", cookie);
			}
		}
	}
	
	/**
	 * Only fills _cookies while it is null. If a response has no Set-Cookie header, get returns
	 * null and a later response can still fill it. Once set, newer Set-Cookie headers are ignored
	 * until reset().
	 */
	protected void handleSetCookie(HttpURLConnection http){
		if(http != null && http.getHeaderFields() != null){
			if(_cookies == null)
				_cookies = http.getHeaderFields().get("Set-Cookie");
		}
	}
	/**
	 * Clears only the cookies; sessionId keeps its value, and the next successful response can
	 * capture new cookies.
	 */
	public void reset(){
		Ln.d("fc_tmp", "-> C2CallConnection.reset()");
		_cookies = null;
	}
	
	/**
	 * Public and non-final, so subclasses can override it; the connection methods read the
	 * timeouts through these getters each time.
	 */
	public int getReadTimeout(){
		return DEFAULT_TIMEOUT_READ;
	}
	
	public int getConnectionTimeout(){
		return DEFAULT_TIMEOUT_CONNECTION;
	}
	/**
	 * Reads the whole stream into memory one byte at a time, then decodes it in a single step. An
	 * unknown charset name throws UnsupportedEncodingException, which is caught, and null is
	 * returned.
	 */
	protected String stringFromInputStream(InputStream is, String encoding) {
		if (encoding == null)
			encoding = "UTF-8";

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		String s;
		try {
			int b;
			while ((b = is.read()) != -1)
				baos.write(b);

			s = baos.toString(encoding);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return s;
	}

	/**
	 * Returns null on an empty body or on any parse error. The caller keeps and closes the
	 * original stream; this buffered wrapper is not closed here.
	 */
	protected Document parseInputStream(InputStream is) {

		try {
			// A stream that ends before its first byte is treated as an empty body, and null is
			// returned without parsing.
			is = new BufferedInputStream(is);
			// The buffered wrapper supports mark/reset even when the raw stream does not. This
			// lets one byte be probed and pushed back, so the parser still sees the whole
			// document.
			is.mark(1);
			if (is.read() == -1) {
				System.out.println("no data from InputStream");
				return null;
			}
			is.reset();

			DocumentBuilder builder = newDocumentBuilder();
			return builder.parse(is);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Replaces the five XML special characters with entities and copies every other character as
	 * is; for example, "A&B <x>" becomes "A&amp;B &lt;x&gt;". A null argument throws, so callers
	 * check for null first.
	 */
	private static String escapeXml(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); ++i) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Creates a document builder that does not load external entities or
	 * external DTDs, where the parser supports switching them off.
	 */
	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features
		}
		// Each call creates a new factory and builder, so no parser state is shared between calls.
		return factory.newDocumentBuilder();
	}

}
