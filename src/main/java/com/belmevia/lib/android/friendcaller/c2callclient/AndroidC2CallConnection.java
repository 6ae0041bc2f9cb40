/*
 * Sends named commands to a server as HTTP POST form requests and turns the replies into strings,
 * booleans, parsed documents or session responses. Each public method builds a list of key/value
 * Params, then passes it with a command constant to the inherited postRequestToStringResult or
 * postRequestToBooleanResult helpers, or straight to the overridden postRequest. postRequest puts
 * the inherited sessionId into every request URL. That sessionId is filled in by
 * generateGetSessionKeyResponse, so calls made after a successful getSessionKey run under that
 * session. postRequest is synchronized, so requests on one instance run one at a time.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import android.os.Build;

import com.telnevex.lib.c2call.C2CSession;
import com.telnevex.lib.c2call.C2CallConnection;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.c2callclient.response.GetSessionKeyResponse;
import com.belmevia.lib.android.friendcaller.common.ApiResponseParser;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FbRegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.AppExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;
import com.belmevia.lib.androidlog.Ln;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * One instance holds one server URL and the current session id, and all requests go through them.
 */
public class AndroidC2CallConnection extends C2CallConnection {
	/**
	 * Server replies are compared against this text. sendPasswordEmail compares case-sensitively,
	 * while isExistingUser and checkEmail ignore case. getRichMessageUrl also sends it as the
	 * "shorten" value.
	 */
	public static final String __trueString = "true";
	
	// Commands
	protected final String __cmdRemoveCallHistory       = "CMD_REMOVECALLHISTORY";
	/**
	 * Unlike the private static command names below, these are protected instance fields, so
	 * subclasses can read them.
	 */
	protected final String __cmdRemveMessageHistroy     = "CMD_REMOVEMSGHISTORY";
	protected final String __cmdRemoveChatHistory       = "CMD_REMOVECHATHISTORY";
	protected final String __cmdCommitAddresses         = "CMD_COMMITADDRESSES";
	protected final String __cmdGetRelationEvents       = "CMD_GETRELATIONEVENTS";
	protected final String __cmdUpdateRelationEvents     = "CMD_UPDATERELATIONEVENTS";
	protected final String __cmdCreateGroup           	= "CMD_CREATEGROUP";
	protected final String __cmdUpdateGroup             = "CMD_UPDATEGROUP";
	protected final String __cmdDeleteGroup             = "CMD_DELETEGROUP";
	protected final String __cmdGetGroup                = "CMD_GETGROUP";
	protected final String __cmdGetC2dmId               = "CMD_GETC2DM_ID";
	protected final String __cmdRedeemVoucher			= "CMD_REDEEMVOUCHER";
	protected final String __cmdGetRichMsgUrl			= "CMD_GETRICHMSGURL";


	// Commands
	private static final String __cmdExistingUser           = "CMD_EXISTINGUSER";
	private static final String __cmdCreateNewUser          = "CMD_CREATENEWUSER";
	private static final String __cmdGetUser                = "CMD_GETUSER";
	private static final String __cmdUserRegistration          = "CMD_USERREGISTRATION";
	private static final String __cmdUpdateUserProfile      = "CMD_UPDATEUSERPROFILE";
	private static final String __cmdChangePassword         = "CMD_CHANGEPASSWORD";
	private static final String __cmdSendForgotPassword     = "CMD_SENDFORGOTPASSWORD";
	private static final String __cmdSaveForward            = "CMD_SAVEFORWARD";
	private static final String __cmdCheckMail              = "CMD_CHECKEMAIL";
	private static final String __cmdRemoveContactById      = "CMD_REMOVECONTACTBYID";
	private static final String __cmdDeletForward           = "CMD_DELETEFORWARD";
	private static final String __cmdCallForward            = "CMD_CALLFORWARD";
	/**
	 * The matching per-number command, "CMD_GETPRICEFORNUMBER", is written inline in
	 * getPriceInfoXML.
	 */
	private static final String __cmdGetPriceForSms = "CMD_GETPRICEFORSMS";
	private static final String __cmdGetSaferPayUrl         = "CMD_GETSAFERPAYURL";
	private static final String __cmdSetCallmeLinkActive = "CMD_SETCALLMELINKACTIVE";
	private static final String __cmdCheckAndroidDevice = "CMD_CHECKANDROIDDEVICE";
	private static final String __cmdGetCallmeLink = "CMD_GETCALLMELINK";
	private static final String __cmdGetTimestamp = "CMD_GETTSTAMP";
	/**
	 * The constant name differs from the command text: sendOfferWall sends "CMD_SETOFFERXML".
	 */
	private static final String __cmdSendOfferWall = "CMD_SETOFFERXML";
	
	//Push notification commands
	private static final String __cmdRegisterAps            = "CMD_REGISTER_APS";
	/**
	 * registerAps sends four fields with its command, while unregisterAps sends only the device
	 * token.
	 */
	private static final String __cmdUnregisterAps          = "CMD_UNREGISTER_APS";
	


    /**
     * These keys are the form field names written into the request body by postRequest.
     */
    private final static String __paramValue = "value";
    private final static String __paramType = "type";
    private final static String __paramEmail = "email";
    private final static String __paramFBToken = "fbtoken";
    private final static String __paramFriendId = "friendid";
    /**
     * Used in both directions: registerNewUser sends it as an outgoing field, and
     * getFbRegistrationData reads it from the reply's Info entries.
     */
    private final static String __paramFbId = "fb_id";
    /**
     * These three keys are only read from the reply's Info map, never sent.
     */
    private final static String __paramFbFirstName = "fb_firstName";
    private final static String __paramFbLastName = "fb_lastName";
    private final static String __paramFbEmail = "fb_email";
    private final static String __paramPassword = "password";
    private final static String __paramNumber = "number";
    private final static String __paramCallId = "callid";
    private final static String __paramContact = "contact";
    private final static String __paramMsgId = "msgid";
    private final static String __paramAddresses = "addresses";
    private final static String __paramGroupId = "groupid";
    private final static String __paramGroupXml = "groupxml";
    private final static String __paramOfferXml = "offerxml";
    private final static String __paramClient = "client";
    private final static String __paramCurrency = "currency";
    private final static String __paramLanguage = "language";
    private final static String __paramCallForward = "callforward";
    private final static String __paramActive = "active";
    private final static String __paramDeviceName = "devicename";
    /**
     * commitAddresses always sends this field with the value "2".
     */
    private final static String __paramSrc = "src";

	
	/**
	 * Sent as the "type" value when a session is requested with a Facebook token.
	 */
	private final static String __typeFB = "fb";

	/**
	 * These field names are used only by registerAps and unregisterAps.
	 */
	private final static String __paramAppId = "appId";
	private final static String __paramNotificationType = "notificationType";
	private final static String __paramNotificationService = "notificationService";
	private final static String __paramDeviceToken = "deviceToken";
	private final static String __paramKey = "key";
	
   // Constants
    private final static String __clientType = "Android";
    
    // Parser
    private final static String __tagInfo = "Info";
    /**
     * Together with __tagInfo, these tell XmlExtra.getMapOfKeyValueElments which elements to read:
     * each Info element adds one map entry built from its name and value.
     */
    private final static String __tagName = "name";
    private final static String __tagValue = "value";
	
    
    
	/**
	 * The constructor passes an empty string as the base class's second argument.
	 */
	public AndroidC2CallConnection(String c2callUrl) {
		super(c2callUrl, "");
	}

	/**
	 * Returns true only when the reply is exactly "true", because the comparison is
	 * case-sensitive. A null reply is logged and gives false.
	 */
	public boolean sendPasswordEmail(String email) {
		boolean result = false;

		LinkedList<Param> plist = new LinkedList<Param>();
		plist.add(new Param(__paramEmail, email));

		String doc = postRequestToStringResult(__cmdSendForgotPassword, plist);

		if (doc == null) {
			Ln.d("fc_tmp", "sendPasswordEmail(..) - postRequestToStringResult returned 'null'");
		}
		else {
			result = doc.equals(__trueString);
		}

		return result;
	}

	/**
	 * Registers without a Facebook id, so no fb_id field is sent.
	 */
	public String registerNewUser(String xml, boolean autoConfirm) {
		return registerNewUser(xml, null, autoConfirm);

	}

	/**
	 * clientVersion here is the OS release string, not the app version string that getSessionKey
	 * builds. fb_id is added only when facebookId is non-null, and autoConfirm=1 only when
	 * autoConfirm is true. The raw reply is returned, or null if the request fails.
	 */
	public String registerNewUser(String xml, String facebookId, boolean autoConfirm) {
		LinkedList<Param> plist = new LinkedList<Param>();

		plist.add(new Param("xmlobject", xml));
		plist.add(new Param("clientType", __clientType));
		plist.add(new Param("clientVersion", Build.VERSION.RELEASE));
		if(facebookId != null){
			plist.add(new Param(__paramFbId, facebookId));
		}
		if(autoConfirm){
            Ln.d("fc_tmp", "registerNewUser - auto-confirm");
			plist.add(new Param("autoConfirm", "1"));
		}
		String doc = postRequestToStringResult(__cmdUserRegistration, plist);

        Ln.d("fc_tmp", "Register user: \n");
        // Only the parameter keys are logged; the values, including the registration XML, are not.
        for(C2CallConnection.Param curParam : plist) {
            Ln.d("fc_tmp", "%s", curParam.getKey());
        }

		Ln.d("fc_tmp", "registerNewUser - result: %s", doc);

		return doc;
	}

	/**
	 * True only for a non-null reply equal to "true" ignoring case. For example "TRUE" gives true,
	 * while "1" or null give false.
	 */
	public boolean isExistingUser(String email) {
		boolean result = false;

		LinkedList<Param> plist = new LinkedList<Param>();
		plist.add(new Param (__paramEmail, email));

		String res = postRequestToStringResult(__cmdExistingUser, plist);

		result = (res != null && res.equalsIgnoreCase(__trueString));


		return result;
	}

	/**
	 * Uses the same reply rule as isExistingUser, but sends the CMD_CHECKEMAIL command.
	 */
	public boolean checkEmail(String email) {
		boolean result = false;

		LinkedList<Param> plist = new LinkedList<Param>();
		plist.add(new Param (__paramEmail, email));

		String res = postRequestToStringResult(__cmdCheckMail, plist);


		result = (res != null && res.equalsIgnoreCase(__trueString));


		return result;
	}

	/**
	 * The boolean comes straight from the base class helper for the CMD_REMOVECONTACTBYID command.
	 */
	public boolean removeContactByID(String contactid) {
		LinkedList<Param> plist = new LinkedList<Param>();

		plist.add(new Param (__paramContact, contactid));

		return postRequestToBooleanResult(__cmdRemoveContactById, plist);
	}

	/**
	 * The int amount is sent as a decimal string, so 1500 becomes "1500". The client field is
	 * always "Android". Returns the raw reply, or null.
	 */
	public String getSaferPayURL(String currency, int value, String language) {
		LinkedList<Param> plist = new LinkedList<Param>();

		plist.add(new Param (__paramCurrency, currency));
		plist.add(new Param (__paramValue, value + ""));
		plist.add(new Param(__paramLanguage, language));
		plist.add(new Param(__paramClient, __clientType));

		return postRequestToStringResult(__cmdGetSaferPayUrl, plist);
	}

	/**
	 * Boolean.toString sends "true" or "false". Any non-null reply counts as success because its
	 * contents are not inspected, and a thrown exception also gives false.
	 */
	public boolean setCallmeLinkActive(boolean value) {
		boolean result = false;

		LinkedList<Param> plist = new LinkedList<Param>();
		plist.add(new Param(__paramActive, Boolean.toString(value)));

		// The result is false when the request fails and no reply arrives.
		try {
			result = (postRequestToStringResult(__cmdSetCallmeLinkActive, plist) != null);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Sends the profile XML as the "userxml" field and returns the raw reply.
	 */
	public String updateUser(String userXML) {
		LinkedList<Param> plist = new LinkedList<Param>();
		plist.add(new Param ("userxml", userXML));

		return postRequestToStringResult(__cmdUpdateUserProfile, plist);

	}

	/**
	 * A null password returns false without a request, even when the assert is disabled. Otherwise
	 * success needs a reply whose parsed status code is 0.
	 */
	public boolean changePassword(String password) {

		assert (password != null);
		if (password == null) {
			return false;
		}

		LinkedList<Param> plist = new LinkedList<Param>();

		plist.add(new Param(__paramPassword, password));

		String doc = postRequestToStringResult(__cmdChangePassword, plist);

		if (doc != null) {
			ApiResponseParser apiResponse = new ApiResponseParser(doc);

			Integer res = apiResponse.getStatusCode();

			// The null check has to come first, because res == 0 unboxes the Integer.
			return (res != null && res == 0);
		}

		return false;
	}

	/**
	 * Returns null without a request if either argument is null. Otherwise it returns the raw
	 * CMD_GETUSER reply, or null when the request fails.
	 */
	public String loginC2User(String email, String password) {

		assert (email != null && password != null);
		if (email == null || password == null)
			return null;

		LinkedList<Param> plist = new LinkedList<Param>();

		plist.add(new Param(__paramEmail, email));
		plist.add(new Param(__paramPassword, password));



		return postRequestToStringResult(__cmdGetUser, plist);
	}

	/**
	 * Sends CMD_CALLFORWARD with callforward=set and the target number, and returns the raw reply.
	 */
	public String saveForward(String number) {
		LinkedList<Param> plist = new LinkedList<Param>();

		plist.add(new Param(__paramCallForward, "set"));
		plist.add(new Param(__paramNumber, number));

		return postRequestToStringResult(__cmdCallForward, plist);
	}

	/**
	 * Uses the same command as saveForward, but with callforward=unset and no number.
	 */
	public String deleteForward() {
		LinkedList<Param> plist = new LinkedList<Param>();

		plist.add(new Param(__paramCallForward, "unset"));

		return postRequestToStringResult(__cmdCallForward, plist);
	}

	/**
	 * Builds the response with no Facebook registration data attached.
	 */
	public GetSessionKeyResponse generateGetSessionKeyResponse(Document doc) {
		return generateGetSessionKeyResponse(doc, null);
	}

	/**
	 * A null document, a missing status code or any exception gives a response with status -1 and
	 * null fields. Otherwise the session id is stored into the inherited sessionId for any status
	 * code, zero or not. The response then carries the status, the session id, the given Facebook
	 * data and all Info entries from the reply.
	 */
	public GetSessionKeyResponse generateGetSessionKeyResponse(Document doc, FbRegistrationData fbRegistrationData) {
		GetSessionKeyResponse response = null;

		if (doc == null) {
			Ln.d("fc_tmp", "getSession() : doc == null");
			response = new GetSessionKeyResponse(-1, null, null);
		} else {
			try {

				Ln.d("fc_tmp", "generateGetSessionKeyResponse() - %s", XmlExtra.nodeToString(doc.getDocumentElement()));

				C2CSession session = new C2CSession(doc.getDocumentElement());
				ApiResponseParser responseParser = new ApiResponseParser(doc);

				Integer statusCode = responseParser.getStatusCode();

				if (statusCode == null)
					response = new GetSessionKeyResponse(-1, null, null);
				else {
					sessionId = session.getSessioId();
					responseParser.getInfo("AWSToken");

					response = new GetSessionKeyResponse(statusCode, session
							.getSessioId(), fbRegistrationData, responseParser
									.getInfos());
				}
			} catch (Exception e) {
				e.printStackTrace();
				response = new GetSessionKeyResponse(-1, null, null);
			}
		}

		return response;
	}

	/**
	 * Calls reset() before the new session request. The password is sent as "authkey".
	 * clientVersion is formatted from the app version name, the device model and the API level.
	 * For example, version 2.1, model X1 and API 19 give "FriendCallerAndroid::2.1::X1::19".
	 */
	public GetSessionKeyResponse getSessionKey(String username, String password, String clientType) {
		System.out.println("Get new session");

		this.reset();

		String deviceId = null;
		// Reading the device id is best effort: a failure leaves it null, so no deviceid field is
		// sent.
		try {
			deviceId = DeviceExtra.getDeviceId(FriendCallerApp.getAppContext());
		} catch(Exception e) {
			e.printStackTrace();
		}

		LinkedList<Param> param = new LinkedList<Param>();
		final String clientVersion = String.format("FriendCallerAndroid::%s::%s::%d",
				AppExtra.getVersionName(FriendCallerApp.getAppContext()),
				DeviceExtra.getModel(), DeviceExtra.getApiLevel());
		Ln.d("fc_tmp", "AndroidC2callConnection.getSessionKey() - clientVersion: %s",
				clientVersion);

		param.add(new Param ("email", username));
		param.add(new Param ("authkey", password));
		param.add(new Param("clientType", clientType));
		param.add(new Param("clientVersion", clientVersion));
		param.add(new Param("xversion",Integer.toString(AndroidSipHandler.XVERSION)));
		
		// The device id is only sent when it could be determined
		if(!StringExtra.isNullOrEmpty(deviceId)) {
			param.add(new Param("deviceid", deviceId));
		}

		String responseString = postRequestToStringResult("CMD_USERSESSION", param);
		Ln.d("fc_tmp", "getSessionKey() - response: " + responseString);
		GetSessionKeyResponse response = null;

		// A parse failure lands in the catch, and a null document is handled inside
		// generateGetSessionKeyResponse. Both paths give status -1.
		try {
			Document doc = XmlExtra.parseString(responseString);

			response = generateGetSessionKeyResponse(doc);
		} catch(Exception e) {
			e.printStackTrace();
			response = new GetSessionKeyResponse(-1, null, null);
		}

		return response;
	}

	/**
	 * Sends the command with no extra fields. Returns the parsed reply, or null when the request
	 * fails.
	 */
	public Document getCallmeLinkXML() {
		LinkedList<Param> plist = new LinkedList<Param>();
		return postRequest(__cmdGetCallmeLink, plist);
	}

	/**
	 * This uses postRequest directly rather than the string helper, because it needs the parsed
	 * Document to read the Info entries. If the reply carries a non-empty fb_id, the user is
	 * registered first. On a null registration reply the result is -1; otherwise the response
	 * includes fbRegData. Any exception on the way also gives -1.
	 */
	public GetSessionKeyResponse getSessionKey(String fbAccessToken) {
		// get facebook session key
		GetSessionKeyResponse response = null;
		try {
			this.reset();

			System.out.println("Get new session (facebook connect)");

			LinkedList<Param> param = new LinkedList<Param>();

			param.add(new Param ("type", __typeFB));
			param.add(new Param(__paramFBToken, fbAccessToken));
			param.add(new Param("clientType", __clientType));
			param.add(new Param("xversion",Integer.toString(AndroidSipHandler.XVERSION)));

			Document doc = postRequest("CMD_USERSESSION", param);
			System.out.println("getSessionKey() - " + XmlExtra.docToString(doc));

			// Find out if user is already registered
			FbRegistrationData fbRegData = getFbRegistrationData(doc);
			System.out.println(fbRegData.toString());

			// The server only returns facebook registration data for users that still need to be registered
			boolean isAlreadyRegistered = StringExtra.isNullOrEmpty(fbRegData.id);

			if(!isAlreadyRegistered) {	// User needs to be registered					
				String regResult = registerNewFacebookUser(fbRegData);

				if(regResult != null) {	// Registration successful
					response = generateGetSessionKeyResponse(doc, fbRegData);
				} else {		// Registration failed
					response = new GetSessionKeyResponse(-1, null, null);
				}
			} else {	// User is already registered
				response = generateGetSessionKeyResponse(doc, null);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			response = new GetSessionKeyResponse(-1, null, null);
		}


		return response;
	}
	
	/**
	 * The registration XML comes from FacebookManager's generated registration data with the
	 * device id set. Unlike registerNewUser, no fb_id or autoConfirm field is sent. The analytics
	 * event is recorded before the request, so it is logged whether or not registration succeeds.
	 * A null return tells the caller that registration failed.
	 */
	private String registerNewFacebookUser(FbRegistrationData fbRegData) {
		Ln.d("fc_tmp", "------ registerNewFacebookUser()");
		LinkedList<Param> plist = new LinkedList<Param>();
		
		RegistrationData regData = FacebookManager.instance().generateRegistrationData();
		regData.setDeviceId(DeviceExtra.getDeviceId(FriendCallerApp.getAppContext()));
		String xml = regData.toXml();
		Ln.d("fc_tmp", "------ Facebook registration data created");

		plist.add(new Param("xmlobject", xml));
		plist.add(new Param("clientType", __clientType));
		plist.add(new Param("clientVersion", Build.VERSION.RELEASE));
				
		Ln.d("fc_tmp", "*** Register new facebook user.");
		
		Flurry.onEvent(FlurryEventType.RegisterFacebook);
		
		String res = postRequestToStringResult(__cmdUserRegistration, plist);
		
		Ln.d("fc_tmp", "Register user: \n");
        for(C2CallConnection.Param curParam : plist) {
            Ln.d("fc_tmp", curParam.getKey());
        }
		Ln.d("fc_tmp", "registerNewUser - result: " + res);


		return res;
	}
	
	/**
	 * Returns null when there is no response or no root element. A missing Info entry leaves that
	 * field null. For example, an Info element with name fb_id and value 42 sets id to "42".
	 */
	private FbRegistrationData getFbRegistrationData(Document response) {
		FbRegistrationData data = null;
		Element root = null;
		if(response != null) {
			root = response.getDocumentElement();
			
			if(root != null) {
				Map<String, String> infoMap = XmlExtra.getMapOfKeyValueElments(root, __tagInfo, __tagName, __tagValue);
				
				String firstName = infoMap.get(__paramFbFirstName);
				String lastName = infoMap.get(__paramFbLastName);
				String email = infoMap.get(__paramFbEmail);
				String id = infoMap.get(__paramFbId);
				
				data = new FbRegistrationData(firstName, lastName, email, id);
			}
		}
		
		return data;
	}

	/**
	 * The URL is c2callUrl followed by ";jsessionid=" and sessionId, for example
	 * "…/api;jsessionid=abc". The whole body is built in memory first: addCommonHttpParameters
	 * writes the command part, then each parameter is added as "&key=value". Any exception gives
	 * null, and the input stream and connection are released in finally on every path.
	 */
	@Override
	protected synchronized Document postRequest(String command, LinkedList<Param> parameters) {
		String url = c2callUrl+ ";jsessionid=" + sessionId;
		// The session id is not printed
		System.out.println("Url : " + c2callUrl);

		HttpURLConnection http = null;
		InputStream is = null;

		Document ret = null;

		try {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(baos);

			addCommonHttpParameters(command, ps);


			for (int i=0; i<parameters.size(); i++) {
				// The "" + prefix turns a null key or value into the text "null". For example, a
				// null contact id is sent as "&contact=null".
				String key = "" + parameters.get(i).getKey();
				String value = "" + parameters.get(i).getValue();

				// Only the value is URL-encoded with UTF-8, so "a b&c" is sent as "a+b%26c". Keys
				// are written as given.
				ps.print("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
			}

			ps.flush();
			ps.close();

			// This is a process-wide system property, and it is set before the connection is
			// opened.
			System.setProperty("http.keepAlive", "false");
			http = (HttpURLConnection) (new URL(url)).openConnection();
			http.setReadTimeout(getReadTimeout());
            http.setConnectTimeout(getConnectionTimeout());
			http.setRequestMethod("POST");

			// The finished body buffer is handed over before setDoOutput and connect.
			setCommonConnectionProperties(http, baos);


			http.setDoOutput(true);


			http.connect();



			OutputStream ostream = http.getOutputStream();

			ostream.write(baos.toByteArray());
			ostream.flush();
			ostream.close();
			Ln.d("fc_tmp", "-> PostRequest: %s", command);

			// Cookies from the response headers are handled before the body is read.
			handleSetCookie(http);

			is = http.getInputStream();

			ret = parseInputStream(is);

			// The finally block still runs after this return and closes the stream and connection.
			return ret;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) {}
			}
			if (http != null) {
				http.disconnect();
			}
		}
		return null;
	}


	
	/**
	 * Keys are numbered from 0 in list order, so ["x","y"] is sent as callid0=x and callid1=y. An
	 * empty list sends only the command.
	 */
	public boolean removeCallHistory(List<String> callIds) {
		LinkedList<C2CallConnection.Param> list = new LinkedList<C2CallConnection.Param>();
		
		int count = 0;
		for (String curCallId : callIds) {
			String key = __paramCallId + count;
			list.add(new C2CallConnection.Param(key, curCallId));
			count++;
		}
		
		return postRequestToBooleanResult(__cmdRemoveCallHistory, list);
	}
	
	/**
	 * Numbers the keys the same way as removeCallHistory, using the msgid prefix: msgid0, msgid1,
	 * and so on.
	 */
	public boolean removeMessageHistory(List<String> messageIds) {
		LinkedList<C2CallConnection.Param> list = new LinkedList<C2CallConnection.Param>();
		
		int count = 0;
		for (String id : messageIds) {
			String key = __paramMsgId + count;
			list.add(new C2CallConnection.Param(key, id));
			count++;
		}	

		return postRequestToBooleanResult(__cmdRemveMessageHistroy, list);
	}

	/**
	 * Sends a single friendid field and returns the base helper's boolean.
	 */
	public boolean removeChatHistory(String friendId) {
        LinkedList<C2CallConnection.Param> list = new LinkedList<C2CallConnection.Param>();
        list.add(new C2CallConnection.Param(__paramFriendId, friendId));

		return postRequestToBooleanResult(__cmdRemoveChatHistory, list);
	}
	
	/**
	 * Success needs a parsed status code of 0. Any exception thrown while requesting or parsing
	 * gives false.
	 */
	public boolean commitAddresses(String addresses) {
		boolean success = false;
		
		try {
			LinkedList<Param> parameters = new LinkedList<Param>();
			parameters.add(new Param(__paramSrc, "2"));
			
			parameters.add(new Param(__paramAddresses, addresses));
			
			String result = postRequestToStringResult(__cmdCommitAddresses, parameters);
			ApiResponseParser apiResponse = new ApiResponseParser(result);
			Integer statusCode = apiResponse.getStatusCode();
			success = (statusCode != null && statusCode == 0);
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return success;
	}
	
	/**
	 * Returns the raw reply, or null when the request fails or throws.
	 */
	public String checkAndroidDevice(String deviceName) {
        String result = null;

        try {
			LinkedList<Param> parameters = new LinkedList<Param>();
			parameters.add(new Param(__paramDeviceName, deviceName));
			
			result = postRequestToStringResult(__cmdCheckAndroidDevice, parameters);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Sends the command with no fields and returns the raw reply, which is also logged.
	 */
	public String getRelationEvents() {
		String result = null;        

        try  {
			LinkedList<C2CallConnection.Param> parameters = new LinkedList<C2CallConnection.Param>();
			result = postRequestToStringResult(__cmdGetRelationEvents, parameters);
            Ln.d("fc_tmp", "****Relations result: %s", result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}

    /**
     * The event XML is sent as "eventset". An exception gives false.
     */
    public boolean updateRelationEvents(String xml) {
        boolean result = false;

        try {
			LinkedList<C2CallConnection.Param> parameters = new LinkedList<C2CallConnection.Param>();
			parameters.add(new Param("eventset", xml));
			
			result = postRequestToBooleanResult(__cmdUpdateRelationEvents, parameters);

            Ln.d("fc_tmp", "****UpdateRelation events result: %s", result);
        }
        catch (Exception e) {
			e.printStackTrace();
		}

        return result;
    }
	
	/**
	 * promotion is always "Android". Unlike commitAddresses, there is no try/catch here, so an
	 * exception from the request or the parser reaches the caller.
	 */
	public boolean redeemVoucher(String code) {
		LinkedList<Param> param = new LinkedList<Param>();
		param.add(new Param("voucher", code));
		param.add(new Param("promotion", "Android"));
		
		String result = postRequestToStringResult(__cmdRedeemVoucher, param);
		boolean success = false;
		ApiResponseParser apiResponse = new ApiResponseParser(result);
		Integer statusCode = apiResponse.getStatusCode();
		
		success = (statusCode != null && statusCode == 0);
		
		return success;
	}

    /**
     * isSms chooses between the SMS price command and the per-number price command. vat is passed
     * through unchanged as a string.
     */
    public String getPriceInfoXML(String number, String currency,  String vat, boolean isSms) {
    	LinkedList<C2CallConnection.Param> plist = new LinkedList<C2CallConnection.Param>();
        plist.add(new C2CallConnection.Param(__paramNumber, number));
        plist.add(new C2CallConnection.Param(__paramCurrency, currency));
        plist.add(new C2CallConnection.Param("vat", vat));

        String doc;
        if(isSms) {
            doc = postRequestToStringResult(__cmdGetPriceForSms, plist);
        }
        else {
            doc = postRequestToStringResult("CMD_GETPRICEFORNUMBER", plist);
        }

        return doc;
    }
    
	/** Push notification commands **/
	
	public boolean registerAps(int type, int service, String deviceToken) {
		boolean result = false;
		
		// A null or empty token returns false without a request. type and service are sent as
		// decimal strings, and appId is fixed.
		if(!StringExtra.isNullOrEmpty(deviceToken)) {
			LinkedList<Param> params = new LinkedList<Param>();
			params.add(new Param(__paramAppId, "com.belmevia.friendcallerandroid.gcm"));
			params.add(new Param(__paramNotificationType, Integer.toString(type)));
			params.add(new Param(__paramNotificationService, Integer.toString(service)));
			params.add(new Param(__paramDeviceToken, deviceToken));
			
			result = postRequestToBooleanResult(__cmdRegisterAps, params);
		}
		
		return result;
	}
	
	public boolean unregisterAps(String deviceToken) {
		boolean result = false;
		
		// Uses the same guard as registerAps: with no token, nothing is sent and the result is
		// false.
		if(!StringExtra.isNullOrEmpty(deviceToken)) {
			LinkedList<Param> params = new LinkedList<Param>();
			params.add(new Param(__paramDeviceToken, deviceToken));
			
			result = postRequestToBooleanResult(__cmdUnregisterAps, params);
		}
		
		return result;
	}

	public String getRichMessageUrl(String key) {
        String res = null;

		// An empty or null key gives null without a request. The URL info is read only when the
		// status code is 0.
		if(!StringExtra.isNullOrEmpty(key)) {
			LinkedList<Param> params = new LinkedList<Param>();
	    	params.add(new Param(__paramKey, key));
	    	params.add(new Param("shorten", __trueString));
	    	
	    	String result = postRequestToStringResult(__cmdGetRichMsgUrl, params);
	    	if(result != null) {
	    		ApiResponseParser apiResponse = new ApiResponseParser(result);
	    		if(apiResponse.getStatusCode() == 0) {
	    			res = apiResponse.getInfo("URL");
	    		}
	    	}	    	
		}		
		
		return res;
	}

	/**
	 * Returns -1 when no reply arrives or it has no "tstamp" info. Otherwise it returns that info parsed as a
	 * long.
	 */
	public long getServerTime() {
        long result = -1;

        LinkedList<Param> params = new LinkedList<Param>();

		String doc = postRequestToStringResult(__cmdGetTimestamp, params);
		
		if(doc == null)
			result = -1;
		else {
            String resultString = new ApiResponseParser(doc).getInfo("tstamp");
            // A non-numeric tstamp makes Long.parseLong throw, and that exception is not caught
            // here.
            result = (resultString != null) ? Long.parseLong(resultString) : -1;
            Ln.d("fc_tmp", "- - -  --- - - - ServerTime: %d - %s", result, doc);
		}

        return result;
	}
	
	public boolean sendOfferWall(String xml) {
		boolean result = false;
		
		// Null or empty XML returns false without a request.
		if(!StringExtra.isNullOrEmpty(xml)) {
			LinkedList<Param> params = new LinkedList<Param>();
			params.add(new Param(__paramOfferXml, xml));
			
			result = postRequestToBooleanResult(__cmdSendOfferWall, params);
		}
		
		return result;
	}
	
	/**
	 * Sends the group XML as "groupxml" and returns the base helper's boolean.
	 */
	public boolean createGroup(String groupXml){
		boolean result = false;
		
		LinkedList<Param> params = new LinkedList<Param>();
		params.add(new Param(__paramGroupXml, groupXml));
		
		result = postRequestToBooleanResult(__cmdCreateGroup, params);
		return result;
	}
	
	/**
	 * Uses the same field as createGroup, with the update command.
	 */
	public boolean updateGroup(String groupXml) {
		boolean result = false;
		
		LinkedList<Param> params = new LinkedList<Param>();
		params.add(new Param(__paramGroupXml, groupXml));
		
		result = postRequestToBooleanResult(__cmdUpdateGroup, params);
		return result;
	}
	
	/**
	 * Identifies the group only by its id.
	 */
	public boolean deleteGroup(String groupId) {
		boolean result = false;
		
		LinkedList<Param> params = new LinkedList<Param>();
		params.add(new Param(__paramGroupId, groupId));
		
		result = postRequestToBooleanResult(__cmdDeleteGroup, params);
		return result;
	}
	
	/**
	 * Returns the raw group reply, or null.
	 */
	public String getGroup(String groupId) {
		String result = null;
		
		LinkedList<Param> params = new LinkedList<Param>();
		params.add(new Param(__paramGroupId, groupId));
		
		result = postRequestToStringResult(__cmdGetGroup, params);
		return result;
	}
	
	/**
	 * Sends the command with no fields and returns the raw reply.
	 */
	public String getC2dmId() {
		String result = null;
		
		LinkedList<Param> params = new LinkedList<Param>();
		
		result = postRequestToStringResult(__cmdGetC2dmId, params);
		return result;
	}

}
