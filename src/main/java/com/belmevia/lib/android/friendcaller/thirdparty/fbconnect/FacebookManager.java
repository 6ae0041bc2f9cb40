/*
 * Wraps the Facebook SDK session in one process-wide object and turns its asynchronous Graph
 * requests into blocking calls. getMe, getFriends and feedUser each clear a flag, start a request
 * on the AsyncFacebookRunner, and then wait on a lock object for that request. The matching
 * listener runs on the runner's background thread, stores the parsed result, sets the flag and
 * calls notifyAll on the same lock. Login goes through authorize with a dialog listener that keeps
 * the access token and raises SessionEvents. The SessionListener registered in the constructor
 * reacts by saving the session, or by clearing it and waking waitForLogout.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.fbconnect;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.util.LOG;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {

	/**
	 * The finally block sets the flag and notifies even when parsing fails, so waitForFriends
	 * always returns; in that case _friends stays null.
	 */
	public class FriendsRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response) {

			try {
				// process the response here: (executed in background thread)
				_friends = null;
				LOG.d("Facebook-Example", "Response: " + response.toString());
				_friends = Util.parseJson(response);

			} catch (JSONException e) {
				LOG.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				LOG.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			} finally {
				synchronized (_friendsLock) {
					_isFriendsValid = true;
					_friendsLock.notifyAll();
				}
			}
		}

	}

	/**
	 * On a parse or Facebook error _me stays null, so getMe returns null and the next getMe call
	 * sends the request again.
	 */
	public class MeRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response) {

			try {
				// process the response here: (executed in background thread)
				_me = null;
				LOG.d("Facebook-Example", "Response: " + response.toString());
				_me = Util.parseJson(response);

			} catch (JSONException e) {
				LOG.w("Facebook-Example", "JSON Error in response");
			} catch (FacebookError e) {
				LOG.w("Facebook-Example", "Facebook Error: " + e.getMessage());
			} finally {
				synchronized (_meLock) {
					_isMeValid = true;
					_meLock.notifyAll();
				}
			}
		}
	}

	/**
	 * The response body is not inspected; completion alone ends waitForFeed, so feedUser cannot
	 * tell a rejected post from an accepted one.
	 */
	public class FeedUserRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response) {
			log("Feed user completed");
			synchronized (_feedLock) {
				_isFeedDone = true;
				_feedLock.notifyAll();
			}
		}

	}

	/**
	 * Error and cancel are all reported as onLoginError with a message; only onComplete stores a
	 * token.
	 */
	private final class LoginDialogListener implements Facebook.DialogListener {
		public void onComplete(Bundle values) {
			log("onComplete()");
			_lastAccessToken = values.getString("access_token");
			log("AccessToken received");

			SessionEvents.onLoginSuccess();
		}

		public void onFacebookError(FacebookError error) {
			log("onFacebookError()");
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onError(DialogError error) {
			log("onError()");
			SessionEvents.onLoginError(error.getMessage());
		}

		public void onCancel() {
			log("onCancel");
			SessionEvents.onLoginError("Action Canceled");
		}
	}

	private class LogoutRequestListener extends BaseRequestListener {
		/**
		 * The no-argument Handler is bound to the looper of the thread that created the singleton,
		 * so logout listeners run there.
		 */
		public void onComplete(String response) {
			// callback should be run in the original thread,
			// not the background thread
			_handler.post(new Runnable() {
				public void run() {
					SessionEvents.onLogoutFinish();
				}
			});
		}
	}

	/*
	 * The Callback for notifying the application when authorization succeeds or
	 * fails.
	 */

	private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener {

		public void onAuthSucceed() {
			log("onAuthSucceed()");

			// Persists the session so that a valid session survives restarts of the app.
			SessionStore.save(_facebook, FriendCallerApp.getAppContext());
		}

		public void onAuthFail(String error) {
			log("onAuthFail():\u00a0" + error);
		}

		public void onLogoutBegin() {
			log("onLogoutBegin()");
		}

		public void onLogoutFinish() {
			log("onLogoutFinish()");
			// Clearing the store and the token before notifying means a thread woken in
			// waitForLogout no longer sees the old token.
			SessionStore.clear(FriendCallerApp.getAppContext());
			_lastAccessToken = null;
			
			synchronized (_logoutLock) {
				_logoutLock.notifyAll();
			}
		}

	}

	/**
	 * Created eagerly when the class loads, so the constructor's listener registration happens
	 * once per process.
	 */
	private static FacebookManager __instance = new FacebookManager();

	private static final String __appId = "YOUR_FACEBOOK_APP_ID";

	private Object _logoutLock = new Object();

	private Object _friendsLock = new Object();

	private Object _loginLock = new Object();

	private Object _meLock = new Object();

	private Object _feedLock = new Object();

	private Facebook _facebook = new Facebook(__appId);

	private AsyncFacebookRunner _facebookRunner;

	private Handler _handler = new Handler();

	private SessionListener _sessionListener = new SessionListener();

	private String _lastAccessToken;

	private JSONObject _me;

	private boolean _isMeValid = false;

	private boolean _isFriendsValid = false;

	private JSONObject _friends;

	private String[] _permissions;
	
	private boolean _isFeedDone = false;
	
	/**
	 * Every call replaces the shared runner, so later requests from getMe, getFriends and feedUser
	 * go through whichever runner the latest call created.
	 */
	public static FacebookManager instance() {

		// the request runner is recreated on every access
		__instance._facebookRunner = new AsyncFacebookRunner(__instance._facebook);

		return __instance;
	}

	private FacebookManager() {
		SessionEvents.addAuthListener(_sessionListener);
		SessionEvents.addLogoutListener(_sessionListener);

		setPermissions("email", "publish_stream");

	}
	
	public Facebook getFacebook() {
		return _facebook;
	}	

	public void logout(Context context) {
		log("logout()");
		// If the session is already invalid, onLogoutFinish fires directly on this thread;
		// re-entering _logoutLock in its handler is allowed because Java monitors are reentrant.
		synchronized (_logoutLock) {
			if (_facebook.isSessionValid()) {
				log("session is valid -> logout");
				SessionEvents.onLogoutBegin();
				AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(_facebook);
				asyncRunner.logout(context, new LogoutRequestListener());
			} else {
				SessionEvents.onLogoutFinish();
			}
		}
	}

	public void login(Activity activity) {
		log("login()");
		if (!_facebook.isSessionValid()) {
			log("authorize()...");
			_facebook.authorize(activity, _permissions, -1, new LoginDialogListener());
		} else {
			log("session is already valid");
		}
	}

	/**
	 * Waits only while the session is still valid, and at most once: a single notify from
	 * onLogoutFinish or an interrupt ends the wait.
	 */
	public void waitForLogout() {
		log("waitForLogout()");
		synchronized (_logoutLock) {
			try {
				if (_facebook.isSessionValid()) {
					log("waitForLogout() - waitung...");
					_logoutLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		log("waitForLogout() - done.");
	}

	public void waitForMe() {
		log("waitForMe()");
		// The flag is read under the same lock that the listener holds when setting it, so a
		// response that arrived before the wait starts is not missed.
		synchronized (_meLock) {
			try {
				if (!_isMeValid) {
					log("waitForMe() - waitung...");
					_meLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		log("waitForMe() - done.");
	}

	public void waitForFriends() {
		log("waitForFriends()");
		synchronized (_friendsLock) {
			try {
				if (!_isFriendsValid) {
					log("waitForFriends() - waitung...");
					_friendsLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		log("waitForFriends() - done.");
	}

	public void waitForFeed() {
		log("waitForFeed()");
		synchronized (_feedLock) {
			try {
				if (!_isFeedDone) {
					log("waitForFeed() - waitung...");					
					_feedLock.wait();
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		log("waitForFeed() - done.");
	}	

	public void setPermissions(String... permissions) {
		_permissions = permissions;
	}
	
	public String getAccessToken() {
		return _lastAccessToken;
	}
	
	/**
	 * The result is cached; the flag is reset before sending so that a flag left true by an
	 * earlier response cannot end the wait early.
	 */
	public JSONObject getMe() {
		if (_me == null) {			
			_isMeValid = false;
			_facebookRunner.request("me", new MeRequestListener());
			waitForMe();
		}

		return _me;
	}

	/**
	 * Fetches again when nothing is cached or forceRefresh is true. Any failure, including a null
	 * _friends after a failed parse, is caught and returns null.
	 */
	public JSONArray getFriends(boolean forceRefresh) {
		JSONArray ret = null;
		try {

			if (_friends == null || forceRefresh) {
				_isFriendsValid = false;
				_facebookRunner.request("me/friends", new FriendsRequestListener());
				waitForFriends();
			}
			
			ret = _friends.getJSONArray("data");
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return ret;
	}
	
	public boolean feedUser(String fbId, Bundle data) {
		boolean ret = false;
		if (!StringExtra.isNullOrEmpty(fbId)) {
			// For example, fbId "12345" gives the path "12345/feed", posted with data as
			// parameters.
			String path = "%s/feed";
			path = String.format(path, fbId);
			log("feedUser() - " + fbId);
			_isFeedDone = false;
			_facebookRunner.request(path, data, "POST", new FeedUserRequestListener());
			waitForFeed();
			// Returns false only for a null or empty id; true means the request finished, not that
			// the post was accepted.
			ret = true;
		}
		return ret;
	}
	
	public boolean feedMe(Bundle data) {
		return feedUser("me", data);
	}

	public String getEmail() {
		return getMeField("email");
	}

	public String getFirstName() {
		return getMeField("first_name");
	}

	public String getLastName() {
		return getMeField("last_name");
	}
	
	/**
	 * Only the exact value "male" gives true; a missing field or a failed getMe gives false.
	 */
	public boolean isMale() {
		String gender = getMeField("gender");
		if(gender != null && gender.equals("male")) {
			return true;
		}
		else {
			return false;
		}
	}

	public String getId() {
		return getMeField("id");
	}

	/**
	 * May block on a network request through getMe; a field absent from the JSON makes getString
	 * throw, which is caught and yields null.
	 */
	public String getMeField(String fieldName) {
		String ret = null;

		JSONObject me = getMe();
		if (me != null) {
			try {
				ret = me.getString(fieldName);				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
	}
	
	public RegistrationData generateRegistrationData() {
		// Each getter goes through getMe, but only the first one can start a request because the
		// result is cached. The first argument is the negation of isMale, so a missing gender
		// gives true.
		return new RegistrationData(!isMale(), getFirstName(), getLastName(), null, getEmail(), null, null, getId());
	}

	public static void log(String msg) {
		LOG.d("facebook", msg);
	}

}
