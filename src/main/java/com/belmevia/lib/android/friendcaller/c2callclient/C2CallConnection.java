/*
 * Wraps a remote call service as typed methods: each method collects its form fields as Param
 * key/value pairs, posts them under a command name, and turns the reply into a boolean, a string,
 * an XML Document or a GetSessionKeyResponse. The overridden postRequest does the HTTP work: it
 * form-encodes the command, the session key and the fields and POSTs them, returning the parsed
 * reply or null. The inherited c2callUrl and sessionId are shared by every request. The
 * session-key methods overwrite sessionId, so each later request carries the newly issued key. The
 * Facebook login path posts a session request, reads the profile fields from the reply, and may
 * register the user before it builds the session response.
 */
package com.belmevia.lib.android.friendcaller.c2callclient;

import android.os.Build;

import com.telnevex.lib.c2call.C2CSession;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.c2callclient.response.GetSessionKeyResponse;
import com.belmevia.lib.android.friendcaller.common.ApiResponseParser;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FbRegistrationData;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.extra.XmlExtra;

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

public class C2CallConnection extends com.telnevex.lib.c2call.C2CallConnection{

	//**********************************************************************************************************************
	// 	Constants
	//**********************************************************************************************************************
	private static final String __cmdSendForgotPassword = "CMD_SENDFORGOTPASSWORD";
	/**
	 * Command names are sent as the "command" form field; postRequest prints them without
	 * URL-encoding, so they must already be form-safe.
	 */
	private static final String __cmdUserRegistration = "CMD_USERREGISTRATION";
	private static final String __cmdExistingUser = "CMD_EXISTINGUSER";
	private static final String __cmdGetSaferPayUrl = "CMD_GETSAFERPAYURL";
	private static final String __cmdSetCallmeLinkActive = "CMD_SETCALLMELINKACTIVE";
	private static final String __cmdCheckMail = "CMD_CHECKEMAIL";
	private static final String __cmdCreateNewUser = "CMD_CREATENEWUSER";
	private static final String __cmdUpdateUser = "CMD_UPDATEUSERPROFILE";
	private static final String __cmdChangePassword = "CMD_CHANGEPASSWORD";
	private static final String __cmdGetUser = "CMD_GETUSER";
	private static final String __cmdCallForward = "CMD_CALLFORWARD";
	private static final String __cmdDeletForward = "CMD_DELETEFORWARD";
	private static final String __cmdSaveForward = "CMD_SAVEFORWARD";
	private static final String __cmdRemoveContactById = "CMD_REMOVECONTACTBYID";
	private static final String __cmdGetCallmeLink = "CMD_GETCALLMELINK";
	/**
	 * Unlike the private static commands above, these are protected instance constants, so
	 * subclasses can read them.
	 */
	protected final String __cmdRemoveCallHistory = "CMD_REMOVECALLHISTORY";
	protected final String __cmdRemveMessageHistroy = "CMD_REMOVEMSGHISTORY";
	protected final String __cmdRemveChatHistory = "CMD_REMOVECHATHISTORY";
	protected final String __cmdCommitAddresses = "CMD_COMMITADDRESSES";
	protected final String __cmdGetRelationEvents = "CMD_GETRELATIONEVENTS";
	protected final String __cmdUpdateRelationEvents = "CMD_UPDATERELATIONEVENTS";
	
    /**
     * Form field keys; postRequest, like the command names, writes these without encoding, and
     * only the values are URL-encoded.
     */
    private static final String __paramEmail = "email";
    private static final String __paramPassword = "password";
    private static final String __paramClient = "client";
    private static final String __paramLanguage = "language";
    private static final String __paramCurrency = "currency";
    private static final String __paramValue = "value";
    private static final String __paramActive = "active";
    private static final String __paramFirstName = "firstname";
    private static final String __paramLastName = "lastname";
    private static final String __paramTitle = "ms";
    private static final String __paramFBToken = "fbtoken";
    private static final String __paramType = "type";
    private static final String __paramContact = "contact";
    private static final String __paramCallForward = "callforward";
    private static final String __paramNumber = "number";
    private static final String __paramFriendId = "friendid";
    private static final String __paramCallId = "callid";
    private static final String __paramSrc = "src";
    private static final String __paramAddresses = "addresses";
    
    
    /**
     * Keys for the Facebook profile fields; getFbRegistrationData looks them up in the name/value
     * map read from the session reply, and registerNewUser sends fb_id as a form key.
     */
    private static final String __paramFbId = "fb_id";
    private static final String __paramFbEmail = "fb_email";
    private static final String __paramFbFirstName = "fb_firstName";
    private static final String __paramFbLastName = "fb_lastName";
    private static final String __paramStreet = "Street";
    private static final String __paramZipCode = "ZipCode";
    private static final String __paramCity = "City";
    private static final String __paramCountry = "country";
    private static final String __paramMobile = "Mobile";
    private static final String __paramHome = "Home";
    private static final String __paramWork = "Work";
    
    /**
     * Element names that getFbRegistrationData passes to XmlExtra to map the reply's Info entries'
     * name tag to their value tag.
     */
    private static final String __tagInfo = "Info";
    private static final String __tagName = "name";
    private static final String __tagValue = "value";
    
    /**
     * Reply text that the boolean wrappers compare against; sendPasswordEmail matches it exactly,
     * while isExistingUser and checkEmail ignore case.
     */
    public static final String __trueString = "true";
    private static final String __typeFB = "fb";
    private static final String __clientType = "Android";
   
  

    //**********************************************************************************************************************
    // Interface      
    //**********************************************************************************************************************
	public C2CallConnection(String c2callUrl, String sessionId) {
		super(c2callUrl, sessionId);
	}
	
	public C2CallConnection(String c2callUrl){
		// Starts with an empty session id, so requests can be made before login; a successful
		// generateGetSessionKeyResponse replaces it.
		super(c2callUrl, "");
	}

    /**
     * sends password forgotten email to provided email
     * @param email
     * @return True if operation was successful
     */
    public boolean sendPasswordEmail(String email){
    	
        // A null reply and any reply other than the exact lowercase "true" both give false; "TRUE"
        // would also give false here.
        boolean ret = false;
        
        LinkedList<Param> list = new LinkedList<Param>();
        list.add(new Param(__paramEmail, email));
        
        String res = super.postRequestToStringResult(__cmdSendForgotPassword, list);
        if(res == null){
            LOG.d("tmp", "sendPasswordEmail(..) - postRequestToStringResult returned 'null'");
            ret = false;
        }
        else{
            ret = res.equals(__trueString);
        }
        
        return(ret);
    }
    
    public String registerNewUser(String xml){
    	
    	// Delegates with no Facebook id, so the fb_id field is left out of the request.
    	return registerNewUser(xml, null);
    	
    }
    
    public String registerNewUser(String xml, String facebookId){
    	
    	LinkedList<Param>list = new LinkedList<Param>();
    	list.add(new Param("xmlobject",xml));
    	list.add(new Param("clientType", __clientType));
    	// The reported client version is the Android OS release string, not the app's own version.
    	list.add(new Param("clientVersion", Build.VERSION.RELEASE));
    	   	   
    	// fb_id is added only when an id is given, so a normal registration has exactly three
    	// fields.
    	if(facebookId != null)
    		list.add(new Param(__paramFbId, facebookId));
        
       
        
        String res = super.postRequestToStringResult(__cmdUserRegistration, list);
       
        // The fields are logged after the request has returned; the raw reply, null included, is
        // passed back to the caller unchanged.
        LOG.d("tmp", "Register user: \n");
  
        for(Param curParam : list){
        	LOG.d("tmp", curParam.getKey() + " -> " + curParam.getValue());
        }
      
        LOG.d("tmp", "registerNewUser - result: " + res);
               
        return res;
    }
    
 

   
    public boolean isExistingUser(String email){
       
    	boolean ret = false;
        
        LinkedList<Param> list = new LinkedList<Param>();
        list.add(new Param(__paramEmail, email));
        
        String res = super.postRequestToStringResult(__cmdExistingUser, list);
    	
    	
    	// Calling equalsIgnoreCase on the constant makes a null reply give false instead of
    	// throwing.
    	ret = __trueString.equalsIgnoreCase(res);
    	
    	return(ret);
    	
    }
    
 
    
    public boolean checkEmail(String email){
    
    	boolean ret = false;
        LinkedList<Param> list = new LinkedList<Param>();
        list.add(new Param(__paramEmail, email));
    	
        String res = super.postRequestToStringResult(__cmdCheckMail, list);
    	ret = __trueString.equalsIgnoreCase(res);
    	
    	return(ret);
    	
    }
    
    
    public boolean removeContactByID(String contactid){

    	boolean ret = false;
    	
        LinkedList<Param> plist = new LinkedList<Param>();
        plist.add(new Param(__paramContact, contactid));
        
        // Reply interpretation is left entirely to the inherited boolean helper.
        ret = this.postRequestToBooleanResult(__cmdRemoveContactById, plist);
        
    	return ret;
    	
    }

 
    public String getSaferPayURL(String currency, int value, String language){
       
    	
    	String res = null;
        
        LinkedList<Param> list = new LinkedList<Param>();
        list.add(new Param(__paramCurrency, currency));
        // The amount is sent as its decimal text, e.g. 500 becomes "500".
        list.add(new Param(__paramValue, "" + value));
        list.add(new Param(__paramLanguage, language));
        list.add(new Param(__paramClient, "Android"));
        
        res = super.postRequestToStringResult(__cmdGetSaferPayUrl, list);
    	
    	return(res);
    	
    	
    	
    }
    
  
    public  boolean setCallmeLinkActive(boolean value){
    	
    	boolean ret = false;
    	
    	LinkedList<Param> list = new LinkedList<Param>();
    	list.add(new Param(__paramActive, Boolean.toString(value)));
	
    	String statusCode = null;
    	
    	try{
    		statusCode = super.postRequestToStringResult(__cmdSetCallmeLinkActive, list);
    		// Any non-null reply counts as success; its content is not checked, so even a reply
    		// reading "false" returns true. Exceptions are printed and give false.
    		ret = (statusCode != null);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
        
        
    	return ret;
    	
    }
    
    
    public String updateUser(String userXML)
    {
  
        LinkedList<Param> list = new LinkedList<Param>();
        list.add(new Param("userxml", userXML));  
        return super.postRequestToStringResult(__cmdUpdateUser, list);
    }
    
    public boolean changePassword(String password)
    {
        boolean ret = false;
        
        if(password == null){
            // The assert fires only when assertions are enabled; otherwise a null password just
            // returns false without a request.
            assert(false);
        }
        else{ 
            LinkedList<Param> list = new LinkedList<Param>();
            list.add(new Param(__paramPassword, password));
            
            String res = super.postRequestToStringResult(__cmdChangePassword, list);  
            if(res == null){
                // TODO: display raise some exception or report error to current activity object
            }
            else{

                // The reply is parsed for a status code; only status 0 counts as success, and a
                // null reply or missing status leaves the result false.
                ApiResponseParser apiResponse = new ApiResponseParser(res);
                Integer statusCode = apiResponse.getStatusCode();
                
                if(statusCode == null){
                    // TODO: raise some exception or report error to current activity object
                }
                else{
                    ret = (statusCode.intValue() == 0); 
                }       
            } 
        }

        return ret;
        
    }
    
    
    public String loginC2User(String email, String password)
    {
       
        String result = null;
        
        // A null email or password skips the request and returns null, with the assert firing only
        // if assertions are enabled.
        if(email == null || password == null){
            assert(false);
        }
        else{
        
            LinkedList<Param> list = new LinkedList<Param>();
            list.add(new Param(__paramEmail, email));
            list.add(new Param(__paramPassword, password));
           
            // The login goes through the get-user command, and the raw reply string is returned
            // for the caller to parse.
            result = super.postRequestToStringResult(__cmdGetUser, list);  
        }
        
        return result;
        
    }
    
  
    
    
    public String saveForward(String number)
    {
 
        LinkedList<Param> list = new LinkedList<Param>();
        // Setting and removing a forward both use the call-forward command; the callforward field,
        // "set" or "unset", tells them apart.
        list.add(new Param(__paramCallForward, "set"));
        list.add(new Param(__paramNumber, number));
        
        return super.postRequestToStringResult(__cmdCallForward, list);
    }
    
    public String deleteForward()
    {
    
        LinkedList<Param> list = new LinkedList<Param>();
        list.add(new Param(__paramCallForward, "unset"));
        
        return super.postRequestToStringResult(__cmdCallForward, list);
    }
    
    public GetSessionKeyResponse generateGetSessionKeyResponse(Document doc)
    {
        // Without Facebook data the response carries only the status and the session id.
        return generateGetSessionKeyResponse(doc, null);
    }
    
    public GetSessionKeyResponse generateGetSessionKeyResponse(Document doc, FbRegistrationData fbRegistrationData)
    {
        GetSessionKeyResponse sessionKeyResponse = null;
        
        // Each failure path (null document, missing status, or an exception while parsing) yields
        // status -1 with a null session id.
        if(doc == null)
        {
            System.out.println("getSession() : doc == null");
            sessionKeyResponse = new GetSessionKeyResponse(-1, null);
        }
        else // doc != null
        {
            try {
                System.out.println(XmlExtra.nodeToString(doc.getDocumentElement()));
                // The session is built before the status is checked, so a reply the C2CSession
                // constructor cannot read throws and ends in the -1 response.
                C2CSession session = new C2CSession(doc.getDocumentElement());

                ApiResponseParser responseParser = new ApiResponseParser(doc);
                Integer statusCode = responseParser.getStatusCode();
                
                if(statusCode == null)
                {
                    sessionKeyResponse = new GetSessionKeyResponse(-1, null);
                }
                else // statusCode has value
                {
                    // When any status is present, zero or not, the shared sessionId is
                    // overwritten, and every later postRequest on this instance sends the new key.
                    sessionId = session.getSessioId();
                    sessionKeyResponse = new GetSessionKeyResponse(statusCode, session.getSessioId(), fbRegistrationData);
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                sessionKeyResponse = new GetSessionKeyResponse(-1, null);
            }
        }
        
        return sessionKeyResponse;
    }
    
    public GetSessionKeyResponse getSessionKey(String username, String password, String clientType) {
    	System.out.println("Get new session");
    	
    	// Failure to read the device id is only printed; the login still goes ahead without that
    	// field.
    	String deviceId = null;
    	try{
    		deviceId = DeviceExtra.getDeviceId(FriendCallerApp.getAppContext());
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	LinkedList<Param> param = new LinkedList<Param>();
        param.add(new Param(__paramEmail, username));
        param.add(new Param("authkey", password));
        param.add(new Param("clientType", clientType));
        // deviceid is sent only when a non-empty id was obtained.
        if(!StringExtra.isNullOrEmpty(deviceId))
        	param.add(new Param("deviceid", deviceId));
        
        // postRequest is called directly here because the reply must be a Document for C2CSession
        // to parse; a null result becomes status -1.
        Document doc = postRequest("CMD_USERSESSION", param);
        System.out.println("Returned from postRequest()");
        return generateGetSessionKeyResponse(doc);
    }
    
  
    public Document getCallmeLinkXML()
    {
     
    	LinkedList<Param> list = new LinkedList<Param>();
        
        // An empty field list sends just the command and session key; the result is the parsed
        // reply or null on any request failure.
        return postRequest(__cmdGetCallmeLink, list);
    }
    
    public GetSessionKeyResponse getSessionKey(String fbAccessToken) {
    
    	GetSessionKeyResponse response = null;

        try {
            System.out.println("Get new session (facebook connect)");

            LinkedList<Param> param = new LinkedList<Param>();
            
            param.add(new Param(__paramType, __typeFB));
            param.add(new Param(__paramFBToken, fbAccessToken));
            param.add(new Param("clientType", __clientType));

            Document doc = postRequest("CMD_USERSESSION", param);
            System.out.println("getSessionKey() - " + XmlExtra.docToString(doc));
            
        
            // If user already registered --> get session; else -> register user
            FbRegistrationData fbRegData = getFbRegistrationData(doc);
            System.out.println(fbRegData.toString());
            
            // When the reply has no fb_id value (missing or empty), the branch below builds the
            // session response at once; when it has one, registration runs first.
            boolean isAlreadyRegistered = StringExtra.isNullOrEmpty(fbRegData.id);
            
            if(isAlreadyRegistered){
            	response = generateGetSessionKeyResponse(doc);
            }
            else{
            	String regResult = registerNewFacebookUser(fbRegData);
            	
            	// The session response is always built from the first session reply; the
            	// registration reply only decides between that and -1 (when it is null).
            	response = regResult != null ? generateGetSessionKeyResponse(doc, fbRegData) : new GetSessionKeyResponse(-1, null);
            }
        }
        catch(Exception e){
        	e.printStackTrace();
        	response = new GetSessionKeyResponse(-1, null);
        }
        
        return response;
    }
    
    private String registerNewFacebookUser(FbRegistrationData fbRegData){
    	System.out.println("------ registerNewFacebookUser()");
    	LinkedList<Param> list = new LinkedList<Param>();
    	
    	// The registration XML comes from the FacebookManager singleton's data plus the device id;
    	// the fbRegData argument is used only in the log line above.
    	RegistrationData regData = FacebookManager.instance().generateRegistrationData();
    	// No try here: if reading the device id throws, the exception reaches
    	// getSessionKey(String), which returns status -1.
    	regData.setDeviceId(DeviceExtra.getDeviceId(FriendCallerApp.getAppContext()));
    	    	
    	String xml = regData.toXml();
    	System.out.println("------ Facebook registration data: " + xml);
    	list.add(new Param("xmlobject",xml));
    	list.add(new Param("clientType", __clientType));
    	list.add(new Param("clientVersion", Build.VERSION.RELEASE));
      
    	System.out.println("*** Register new facebook user.");
        String res = super.postRequestToStringResult(__cmdUserRegistration, list);
       
        System.out.println("Register user: \n");
  
        for(Param curParam : list){
        	System.out.println(curParam.getKey() + " -> " + curParam.getValue());
        }
      
        System.out.println("registerNewUser - result: " + res);
               
        return res;
    }
    
    private FbRegistrationData getFbRegistrationData(Document response){
    	
    	FbRegistrationData data = null;
    	
    	if(response != null){
        	Element root = response.getDocumentElement();
        	
        	if(root != null){
        		
        		// A field absent from the reply is null in the map, so the matching
        		// FbRegistrationData field is null.
        		Map<String, String> infoMap = XmlExtra.getMapOfKeyValueElments(root, __tagInfo, __tagName, __tagValue);
        		
            	String firstName = infoMap.get(__paramFbFirstName);
            	String lastName = infoMap.get(__paramFbLastName);
            	String email = infoMap.get(__paramFbEmail);
            	String id = infoMap.get(__paramFbId);
            	data = new FbRegistrationData(firstName, lastName, email, id);
            	
        	}
        	
        	
    	}
    	
    	// Null when the document or its root element is null; getSessionKey(String) relies on its
    	// catch in that case.
    	return data;
    	
    }
   
    
    @Override
    protected synchronized Document postRequest(String command, LinkedList<Param> parameters) {

    	
            // The session id goes both into the URL as a jsessionid path parameter and, when
            // non-null, into the form body as sessionkey.
            String url = c2callUrl + ";jsessionid=" + sessionId;
            System.out.println("Url : " + c2callUrl);

            HttpURLConnection http = null;
            InputStream is = null;
            
            try{
            	
            	// The body is built in memory first so its exact byte length can be set as
            	// Content-Length before the connection opens.
            	ByteArrayOutputStream baos = new ByteArrayOutputStream();
            	PrintStream ps = new PrintStream(baos);
            	ps.print("command=" + command);
            	if(sessionId != null){
            		ps.print("&sessionkey=" + URLEncoder.encode(sessionId, "UTF-8"));
            	}
            	
		        for (int i = 0; i < parameters.size(); i++) {
		        	// Concatenating with "" turns a null key or value into the text "null", so a
		        	// null field is sent as field=null rather than skipped.
		        	String key = "" + parameters.get(i).getKey();
		            String value = "" + parameters.get(i).getValue();
		        	
		        	ps.print("&" + key + "=" + URLEncoder.encode(value, "UTF-8"));
		        }
		        ps.flush();
		        ps.close();
		        
            	
            	
                // This sets a JVM-wide property, so turning off connection reuse affects every
                // HttpURLConnection in the process, not just this one.
                System.setProperty("http.keepAlive", "false");
                http = (HttpURLConnection) new URL(url).openConnection();
                // Read timeout 20 s, connect timeout 10 s; a timeout throws and ends in the null
                // return.
                http.setReadTimeout(20 * 1000);
                http.setConnectTimeout(10 * 1000);
                http.setRequestMethod("POST");
                http.setRequestProperty("Content-Length", "" + baos.size());
                http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
                http.setDoOutput(true);
                http.connect();
                OutputStream ostream = http.getOutputStream();
        		ostream.write(baos.toByteArray());
        		ostream.flush();
        		ostream.close();
                is = http.getInputStream();        
                
                return parseInputStream(is);
            } 
            catch(Exception e){
            	e.printStackTrace();
            }
            finally{
                // The stream is closed and the connection dropped on every path, including after a
                // successful parse.
                if(is != null)
                    try {
                    	is.close();
                    } catch (IOException e) {}
                if(http != null)
                    http.disconnect();
            }

       
        // Reached only after an exception, so null always means the request or parsing failed.
        return null;
    }
    

	public boolean removeCallHistory(List<String> callIds) {
		
		LinkedList<Param> list = new LinkedList<Param>();
		
		int count = 0;
		// Each id gets a numbered key in list order, e.g. ["a","b"] becomes callid0=a and
		// callid1=b; an empty list sends the command with no ids.
		for(String curCallId : callIds){
			String key = __paramCallId + count;
			list.add(new Param(key, curCallId));
			count++;
		}
	   return this.postRequestToBooleanResult(__cmdRemoveCallHistory, list);
	}
	
	
	public boolean removeChatHistory(String friendId) {
		
		LinkedList<Param> list = new LinkedList<Param>();
		// The chat history is picked by friend id alone, so one call covers the whole conversation
		// with that friend.
		list.add(new Param(__paramFriendId, friendId));

	   return this.postRequestToBooleanResult(__cmdRemveChatHistory, list);
	}
	
	public boolean commitAddresses(String addresses)
	{
		boolean ret = false;

		try{
			LinkedList<Param> parameters = new LinkedList<Param>();
			parameters.add(new Param(__paramSrc, "2"));
			parameters.add(new Param(__paramAddresses, addresses));
			String result = postRequestToStringResult(__cmdCommitAddresses, parameters);
			
			ApiResponseParser apiResponse = new ApiResponseParser(result);
			Integer statusCode = apiResponse.getStatusCode();
			// Success needs a status code of exactly 0; a missing code, or any exception while
			// posting or parsing, gives false.
			ret = ( statusCode == null ? false : ( statusCode.intValue() == 0 ) ); 
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return ret;
	}
	
	
	
	public String getRelationEvents(){
		String result = null;
		
		try{
			LinkedList<Param> parameters = new LinkedList<Param>();
			// No fields besides the command; the raw reply is returned, and null means failure or
			// a caught exception.
			result = postRequestToStringResult(__cmdGetRelationEvents, parameters);
			LOG.d("tmp", "****Relations result: " + result);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	
	public boolean updateRelationEvents(String xml){
		boolean result = false;
		
		try{
			LinkedList<Param> parameters = new LinkedList<Param>();
			// The event XML is sent as a single eventset field; any exception is printed and
			// leaves the result false.
			parameters.add(new Param("eventset", xml));
			result = postRequestToBooleanResult(__cmdUpdateRelationEvents, parameters);
			LOG.d("tmp", "****UpdateRelation events result: " + result);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		return result;
	}
	

}
