/*
 * Wraps one shared Facebook SDK client to sign in, read the user's profile and friends, and post
 * feed messages, photos and rich messages. Requests go out through an AsyncFacebookRunner; the
 * nested listeners parse each response into a field and clear the matching SimpleLock. getMe,
 * getFriends and feedUser set that lock, send the request, then block the calling thread until the
 * lock clears or a timeout passes. The profile getters and generateRegistrationData all go through
 * getMe, so the first of them may block for up to 15000 ms and later calls reuse the cached
 * profile. Photo uploads are sent without waiting.
 */
package com.belmevia.lib.android.friendcaller.thirdparty.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.BaseRichMessageSendObject;
import com.belmevia.app.android.friendcaller.dataprocessing.core.richmedia.MediaSendObject;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.lib.android.friendcaller.common.RegistrationData;
import com.belmevia.lib.android.friendcaller.thirdparty.fbconnect.FBExtra;
import com.belmevia.lib.android.friendcaller.util.SimpleLock;
import com.belmevia.lib.android.friendcaller.util.extra.BitmapExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.androidlog.Ln;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookManager {
	// ********************************************************
	// Static Members
	// ********************************************************

	private static FacebookManager __instance = new FacebookManager();

	/**
	 * Returns the single instance, which is created eagerly when the class loads.
	 */
	public static FacebookManager instance() {
		return __instance;
	}

	// ********************************************************
	// Members
	// ********************************************************

	private Facebook.DialogListener _authListener;
	private static String __appId = "YOUR_FACEBOOK_APP_ID";

	/**
	 * _facebookRunner below wraps this same client, so tokens gained through authorize also apply
	 * to its background requests.
	 */
	private final Facebook _facebook = new Facebook(__appId);

	/**
	 * Each flag is set true before a request and set false in the matching listener's onComplete.
	 * The profile listener also clears its flag on error callbacks. For friends and feed, error
	 * callbacks go to BaseRequestListener and leave it set, so the caller waits out the full
	 * timeout.
	 */
	private final SimpleLock _meLock = new SimpleLock(true);
	private final SimpleLock _friendsLock = new SimpleLock(true);
	private final SimpleLock _feedLock = new SimpleLock(true);
	private final AsyncFacebookRunner _facebookRunner = new AsyncFacebookRunner(
			_facebook);

	/**
	 * Cached profile, written only by MeRequestListener.onComplete.
	 */
	private JSONObject _me;
	/**
	 * Cached raw friends response; getFriends returns its "data" array.
	 */
	private JSONObject _friends;

	// ********************************************************
	// Public
	// ********************************************************

	public Facebook getFacebook() {
		return _facebook;
	}

	public String getAccessToken() {
		return _facebook.getAccessToken();
	}

	/**
	 * Receives the authorize outcome after FacebookManager's own handling; null means nothing is
	 * forwarded.
	 */
	public void setAuthListener(Facebook.DialogListener listener) {
		_authListener = listener;
	}

	public void authorize(Activity activity) {
		// Only the "email" permission is requested, which getEmail relies on for the profile's
		// email field.
		_facebook.authorize(activity, new String[] { "email" },
				new Facebook.DialogListener() {

					@Override
					public void onCancel() {
						Ln.d("fc_fb", "facebook - onCancel()");
						if (_authListener != null) {
							_authListener.onCancel();
						}

					}

					@Override
					public void onComplete(Bundle values) {
						Ln.d("fc_fb", "facebook - onComplete()");
						// The token and its expiry are saved before the outer listener runs, so
						// that listener can already read them from GlobalPrefs.
						GlobalPrefs.instance().putString(
								"key_facebook_token",
								_facebook.getAccessToken());
						GlobalPrefs.instance().putLong(
								"key_facebook_token_expires",
								_facebook.getAccessExpires());

						if (_authListener != null) {
							_authListener.onComplete(values);
						}
					}

					@Override
					public void onError(DialogError e) {
						Ln.d("fc_fb", "facebook - onError() - error: %s", e);
						if (_authListener != null) {
							_authListener.onError(e);
						}
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Ln.d("fc_fb",
								"facebook - onFacebookError() - error: %s", e);
						if (_authListener != null) {
							_authListener.onFacebookError(e);
						}
					}

				});
	}

	/**
	 * Passes the activity result to the SDK so it can finish a sign-in that authorize started.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
		_facebook.authorizeCallback(requestCode, resultCode, data);
	}

	/**
	 * An expiry of 0 counts as never expiring. Example: a token with expiry 0 gives false, while a
	 * token whose expiry is 1000 ms in the past gives true.
	 */
	public boolean isSessionExpired() {
		return getAccessToken() != null
				&& (_facebook.getAccessExpires() <= System.currentTimeMillis() && _facebook
						.getAccessExpires() != 0);
	}

	public RegistrationData generateRegistrationData() {
		// The flag is the negation of isMale, so a missing or unreadable gender also makes it
		// true.
		final boolean icUser = !isMale();
		// The password is the first 8 characters of a random string from StringExtra.
		final String password = StringExtra.getRandom128()
				.substring(0, 8);
		final String firstname = getFirstName();
		final String lastname = getLastName();
		final String email = getEmail();
		final String fbId = getId();
		return new RegistrationData(icUser, firstname,
				lastname, null, email, password, null,
				fbId);

	}

	public JSONObject getMe() {
		// Only a missing profile is fetched. A failed or timed-out fetch leaves _me null, so the
		// next call requests again, and this call returns null after an error or 15000 ms.
		if (_me == null) {
			_meLock.setValue(true);
			_facebookRunner.request("me", new MeRequestListener());
			_meLock.waitUntilFalse(15000);
		}

		return _me;
	}

	public JSONArray getFriends(boolean bForceRequest) {
		JSONArray array = null;
		try {
			// Passing true refetches even when a cached response exists.
			if (_friends == null || bForceRequest == true) {
				_friendsLock.setValue(true);
				_facebookRunner.request("me/friends",
						new FriendsRequestListener());
				_friendsLock.waitUntilFalse(20000);
			}
			// When no response has arrived, _friends is still null and this throws; the catch then
			// makes the method return null.
			array = _friends.getJSONArray("data");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return array;
	}

	public int feedUser(String userId, Bundle data) {
		int errorCode = 0;
		// An empty or null user id returns -2 without sending anything.
		if (StringExtra.isNullOrEmpty(userId)) {
			errorCode = -2;
			return errorCode;
		}
		String path = userId + "/feed";
		Ln.d("fc_fb", "feedUser() - " + userId);
		_feedLock.setValue(true);
		FeedUserRequestListener listener = new FeedUserRequestListener();
		// The POST runs in the background; this thread waits on _feedLock until the listener
		// clears it or 15000 ms pass.
		_facebookRunner.request(path, data, "POST", listener, null);
		_feedLock.waitUntilFalse(15000);
		// The result is 0 on success, the Facebook error code, or -1 for unparsable JSON. A
		// timeout also gives 0, because error keeps its initial value.
		errorCode = listener.error;
		return errorCode;
	}

	public void postOnFriendsWall(String msg, String toID,
			String description) {
		Ln.d("fc_fb", "postOnFriendsWall");
		try {
			boolean bValid = getFacebook().isSessionValid();
			if (bValid) {
			    
				// Runs synchronously on the calling thread, like the feed POST below, and its
				// response is discarded.
				_facebook.request(toID); // will give us the user info, also
											// validates the token

				Bundle parameters = new Bundle();

				parameters.putString("message", msg);
				parameters.putString("description", description);
				String response = _facebook.request(toID + "/feed", parameters,
						"POST");
				Ln.d("fc_fb", "FACEBOOK RESPONSE - %s", response);
				// A null, empty or "false" response is only logged; the method returns nothing
				// either way.
				if (response == null || response.equals("")
						|| response.equals("false")) {
					Ln.d("fc_fb", "Blank response");
				}
			}else{
                Ln.d("fc_fb", "sessionNOTValid");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Ln.e("fc_fb", "* * * Error: postOnFriendsWall");
		}
		Ln.d("fc_fb", "postOnFriendsWall - done");
	}

	public boolean feedMe(Bundle data) {
		// Returns true whenever feedUser reports 0, which includes a timeout.
		return feedUser("me", data) == 0;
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

	public boolean isMale() {
		String gender = getMeField("gender");
		return gender != null && gender.equals("male");
	}

	public String getId() {
		return getMeField("id");
	}

	public String getMeField(String field) {
		String value = null;
		JSONObject me = getMe();
		if (me != null) {
			try {
				// getString throws when the field is absent, and the catch turns that into a null
				// return.
				value = me.getString(field);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	public boolean postPhoto(byte[] aryJpeg, String message) {
		Ln.d("fc_fb", "Facebookmanager.postPhoto()");
		return postMedia("photos", aryJpeg, message);
	}
	
	public boolean postMedia(String path, byte[] data, String message) {
		Ln.d("fc_fb", "Facebookmanager.postMedia() - %s / %s / %d", path, message, data != null ? data.length : 0);
		boolean bRet = false;
		if (data != null) {
		    Bundle parameters = new Bundle();
		    parameters.putString("access_token", getAccessToken());
		    parameters.putString("message", message);
		    parameters.putByteArray("source", data);
		    // Returns true as soon as the upload is queued; the outcome is only logged by
		    // UploadRequestListener.
		    _facebookRunner.request("me/" + path,
		               parameters, 
		              "POST", 
		              new UploadRequestListener(),
		              null);
		    bRet = true;
		}
		
		return bRet;
	}

	
	public boolean postMessage(Context context, String message) {
		Ln.d("fc_fb", "Facebookmanager.postMessage()");
		boolean bRet = false;
		if (!StringExtra.isNullOrEmpty(message)) {
			Bundle params = FBExtra.getMessageBundle(context, message);
			// The result of feedMe is ignored, so any non-empty message returns true.
			feedMe(params);
			bRet = true;
		}

		return bRet;
	}

	public boolean uploadRichMessage(Context context, String message,
			BaseRichMessageSendObject data) {
		Ln.d("fc_fb", "Facebookmanager.uploadRichMessage() - %s / %s", message, data);
		boolean bRet = false;
		// Checks run in order: invalid session, then nothing to send, then text only. Each of the
		// first two returns false.
		if (!_facebook.isSessionValid()) {
			Ln.d("fc_fb", "* * * Warning: Facebookmanager.postOnFriendsWall() - Session is not valid!");
		} else if (StringExtra.isNullOrEmpty(message) && data == null) {
			Ln.d("fc_fb", "* * * Warning: Facebookmanager.postOnFriendsWall() - nothing to send!");
		} else if (data == null) {

			postMessage(context, message);

			bRet = true;
		} else {
			try {
				// Only TYPE_MEDIA is handled; other types send nothing but still return true.
				switch (data.type) {
				case BaseRichMessageSendObject.TYPE_MEDIA: { // image attachment

					MediaSendObject media = (MediaSendObject) data;

					// The image file is decoded scaled toward 640 by 480 and re-encoded before
					// upload, with the text as its caption.
					Bitmap b = BitmapExtra.decodeSampledBitmapFromFile(
							media.path, 640, 480);

					byte[] buffer = BitmapExtra.toByteArray(b);
					
					postPhoto(buffer, message);
					break;
				}
				}
				bRet = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return bRet;
	}


	// ********************************************************
	// Nested Classes
	// ********************************************************
	public class MeRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response, Object state) {
			try {
				// Clearing first means a failed parse leaves _me null, so the next getMe fetches
				// again.
				_me = null;

				Ln.d("fc_fb", "Response: %s", response.toString());
				_me = Util.parseJson(response);

			} catch (JSONException e) {
				Ln.w("fc_fb", "JSON Error in response");
			} catch (FacebookError e) {
				Ln.w("fc_fb", "Facebook Error: %s", e.getMessage());
			} finally {
				// Runs on success and on every parse failure, so getMe stops waiting either way.
				_meLock.setValue(false);
			}
		}

		@Override
		public void onIOException(IOException e, Object state) {
			super.onIOException(e, state);
			// Each error callback logs through the base class, then releases getMe.
			_meLock.setValue(false);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			super.onFileNotFoundException(e, state);
			_meLock.setValue(false);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			super.onMalformedURLException(e, state);
			_meLock.setValue(false);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			super.onFacebookError(e, state);
			_meLock.setValue(false);
		}
	}

	public class FriendsRequestListener extends BaseRequestListener {

		@Override
		public void onComplete(String response, Object state) {
			try {
				// Same reset as the profile listener, so a failed parse leaves getFriends
				// returning null.
				_friends = null;

				Ln.d("fc_fb", "Response: %s", response.toString());
				_friends = Util.parseJson(response);

			} catch (JSONException e) {
				Ln.w("fc_fb", "JSON Error in response");
			} catch (FacebookError e) {
				Ln.w("fc_fb", "Facebook Error: %s", e.getMessage());
			} finally {
				synchronized (_friendsLock) {
					_friendsLock.setValue(false);
				}
			}
		}
	}

	public class FeedUserRequestListener extends BaseRequestListener {
		public JSONObject result;
		/**
		 * Stays 0 unless parsing fails; feedUser reads it after the wait.
		 */
		public int error = 0;

		@Override
		public void onComplete(String response, Object state) {
			Ln.d("fc_fb", "Feed user completed - %s", response);

			try {
				result = Util.parseJson(response);
			} catch (FacebookError e) {
				e.printStackTrace();
				error = e.getErrorCode();
			} catch (JSONException e) {
				e.printStackTrace();
				error = -1;
			} finally {
				// Releases feedUser whether or not parsing succeeded.
				_feedLock.setValue(false);
			}

		}
	}
	
	public class UploadRequestListener extends BaseRequestListener  {
		public UploadRequestListener() {
			super();
		}
		
		 @Override
		 public void onComplete(String response, Object state) {
			 Ln.d("fc_fb", "+ + + UploadRequestListener.onCompleate");
		 }
		
		@Override
		public void onFacebookError(FacebookError exp, Object state) {
			Ln.e("fc_fb", "* * * Error:  UploadRequestListener.onError() - %s", exp.toString());
		}
		
		 
	}
}
