/*
 * Shows the app's settings screen and keeps each preference's summary, enabled state and checked
 * state in step with values held in the activity's own shared preferences, in GlobalPrefs and in
 * system settings. onCreate binds the screen to a per-account preferences file and inflates the
 * XML. initPrefs then looks up each preference, runs one init method per preference to fill
 * summaries and states, and attaches change or click listeners last. The listeners write new
 * values back to GlobalPrefs, the Wi-Fi sleep policy or the contact display style, and some start
 * reconnects, push registration or background email jobs. Work done off the main thread reports
 * back through the shared Handler.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.RingtonePreference;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogCountrySelection;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogResult;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.InputPasswordDialog;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.InputTextDialog;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.OnDialogCloseListener;
import com.belmevia.lib.android.friendcaller.audio.codecs.CodecType;
import com.belmevia.lib.android.friendcaller.c2callclient.SipMediator;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.DisplayNameStyle;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.CountryCodeProvider;
import com.belmevia.lib.android.friendcaller.thirdparty.facebook.FacebookManager;
import com.belmevia.lib.android.friendcaller.thirdparty.gcm.GcmManager;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;
import com.belmevia.lib.android.friendcaller.util.extra.EmailExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.androidlog.Ln;

/**
 * Preference fields are filled once by initPrefs and handleDebugSettings; the debug-only ones stay
 * null when the debug screen is hidden, and initActionListeners checks for that.
 */
public class FriendCallerSettingsActivity extends PreferenceActivity {
    
    // //////////////////////////////////
    // Attributes
    // //////////////////////////////////
    
    // Preferences
    private EditTextPreference _prefDefaultPushMessage;
    /**
     * Summaries of the two message preferences mirror their stored text, both at start-up and on
     * each edit.
     */
    private EditTextPreference _prefDefaultInviteMessage;
    private CheckBoxPreference _prefStartAtBoot;
    private CheckBoxPreference _prefLoginOnStartup;
    private CheckBoxPreference _prefLogoutOnClose;
    private CheckBoxPreference _prefFindRelations;
	/**
	 * Its checked state is not read from a stored preference; initWakeLock derives it from the
	 * system Wi-Fi sleep policy.
	 */
	private CheckBoxPreference _prefWakeLock;
	private CheckBoxPreference _prefEnableVideo;
	private CheckBoxPreference _prefEnablePush;
	/**
	 * Exists only when debug settings are compiled in; its checked state comes from the
	 * GlobalPrefs key "key_connect_to_testserver".
	 */
	private CheckBoxPreference _prefTestServer;
	private CheckBoxPreference _prefDebugLog;
	
    private RingtonePreference _prefRingtoneCall;
    private RingtonePreference _prefRingtoneMessage;
    
    /**
     * A plain Preference with no stored value of its own here; clicking it opens a country dialog
     * and the summary shows the choice.
     */
    private Preference _prefDefaultCountryCode;
    private Preference _prefCrashTest;
    private Preference _prefSendAudioData;
    private Preference _prefSendDeviceInfo;
    private Preference _prefSendLog;
    private Preference _prefDebugTest;
    
    /**
     * Its entry values are matched against stored or new values, and the position of the match
     * becomes the DisplayNameStyle index.
     */
    private ListPreference _prefDisplayNameStyle;
    
    private PreferenceScreen _prefDebugScreen;
    
    /**
     * Created on the main thread in onCreate. Background threads and blocking tasks post UI
     * updates (toasts, checkbox changes) through it.
     */
    private Handler _handler;
    
    // //////////////////////////////////
    // Lifecycle Methods
    // //////////////////////////////////
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The per-account file name has to be set on the PreferenceManager before
        // addPreferencesFromResource, so the inflated preferences read and write that file and not
        // the default one.
        super.onCreate(savedInstanceState);
        
        android.preference.PreferenceManager prefs = getPreferenceManager();
        prefs.setSharedPreferencesName(getPreferenceName());
        
        addPreferencesFromResource(R.xml.settings);
        
        // Must exist before initPrefs, because listeners attached there may post to it as soon as
        // the user interacts.
        _handler = new Handler();
        
        // Needs the inflated hierarchy, since every lookup goes through findPreference on keys
        // from string resources.
        initPrefs();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    }
    
    // //////////////////////////////////
    // Helper Methods
    // //////////////////////////////////
    private void initPrefs() {
    	
        if (CompileTimeCondition.ENABLE_START_ON_BOOT) {
            // Looked up only when start-on-boot is compiled in; otherwise the field stays null and
            // initStartAtBoot and the login listener skip it.
            _prefStartAtBoot = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_startOnBoot));
        }
        _prefLoginOnStartup = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_loginOnStartup));
        _prefLogoutOnClose = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_logoutOnExit));
        _prefWakeLock = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_wakeLock));
        _prefFindRelations = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_findRelations));
        _prefDefaultCountryCode = findPreference(getResources().getString(R.string.key_defaultCountryCode));
        _prefDefaultPushMessage = (EditTextPreference)findPreference(getResources().getString(R.string.key_defaultPushMessage));
        _prefDefaultInviteMessage = (EditTextPreference)findPreference(getResources().getString(R.string.key_defaultInviteMessage));
        _prefRingtoneCall = (RingtonePreference)findPreference(getResources().getString(R.string.key_ringtoneCall));
        _prefRingtoneMessage = (RingtonePreference)findPreference(getResources().getString(R.string.key_ringtoneMessage));
        _prefDisplayNameStyle = (ListPreference)findPreference(getResources().getString(R.string.key_displayNameStyle));
        _prefDebugScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.key_prefCategoryDebug));
        _prefDebugLog = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_debugLog));
        _prefEnableVideo = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_enableVideo));
        // Build.VERSION.SDK is a string, so it is parsed below; a parse failure is only logged and
        // leaves push enabled.
        _prefEnablePush = (CheckBoxPreference)findPreference(getResources().getString(R.string.key_enablePush));
        
        try {
        	int version = Integer.parseInt(android.os.Build.VERSION.SDK);
        	// FROYO is API level 8, so a device reporting 7 or lower gets a greyed-out push
        	// option, while 8 or higher leaves it as inflated.
        	if(_prefEnablePush != null && version < android.os.Build.VERSION_CODES.FROYO){
        		_prefEnablePush.setEnabled(false);
        	}            	
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Must come before the init calls and initActionListeners, because it decides whether the
        // debug-only fields are filled or left null.
        handleDebugSettings();

        // Each init method below catches its own exceptions, so a missing or mistyped preference
        // only logs and the rest still get initialised.
        initStartAtBoot();
        initLoginOnStartup();
        initWakeLock();
        initDefaultCountryCodePref();
        initDefaultPushMessage();
        initDefaultInviteMessage();
        initRingtoneCall();
        initRingtoneMessage();
        initDisplayNameStyle();
        initEnableVideo();
   
        // Runs last; the non-debug preferences are dereferenced here without null checks, so each
        // of them must exist in the XML.
        initActionListeners();
    }
    
    /**
     * With debug settings compiled in, the debug child preferences are looked up by key. Otherwise
     * the whole debug PreferenceScreen is removed from the root, and those fields stay null.
     */
    private void handleDebugSettings(){
    	if(CompileTimeCondition.SHOW_DEBUG_SETTINGS){
    		_prefCrashTest = findPreference(getResources().getString(R.string.key_crashTest));
    		_prefSendAudioData = findPreference(getResources().getString(R.string.key_sendAudioData));
    		_prefSendDeviceInfo = findPreference(getResources().getString(R.string.key_sendDeviceInfo));
    		_prefSendLog = findPreference(getResources().getString(R.string.key_sendLog));
    		_prefDebugTest = findPreference(getResources().getString(R.string.key_debugtest));
    		_prefTestServer = (CheckBoxPreference) findPreference(getResources().getString(R.string.key_testserver));
    	}
    	else{
	        _prefDebugScreen = (PreferenceScreen)findPreference(getResources().getString(R.string.key_prefCategoryDebug));
			// Removal goes through the root screen, so the debug screen has to be a direct child
			// of it in the XML.
			getPreferenceScreen().removePreference(_prefDebugScreen);		
    	}
    }
    
    /**
     * Wires each preference to an inner listener class. Listeners for optional preferences (push,
     * and the debug entries) are attached only when the lookup found them.
     */
    private void initActionListeners(){
    	if(CompileTimeCondition.ENABLE_START_ON_BOOT){
            _prefStartAtBoot.setOnPreferenceChangeListener(this.new OnStartAtBootChangedListener());
    	}
        _prefLoginOnStartup.setOnPreferenceChangeListener(this.new OnLoginOnStartupChangedListener());
        _prefWakeLock.setOnPreferenceChangeListener(this.new OnWakeLockChangedListener());
        _prefDefaultCountryCode.setOnPreferenceClickListener(this.new OnDefaultCountryCodeClickedListener());
        _prefDefaultPushMessage.setOnPreferenceChangeListener(this.new OnSimpleValuePrefChangedListener());
        _prefDefaultInviteMessage.setOnPreferenceChangeListener(this.new OnSimpleValuePrefChangedListener());
        _prefRingtoneCall.setOnPreferenceChangeListener(this.new OnRingtonePrefChangedListener());
        _prefRingtoneMessage.setOnPreferenceChangeListener(this.new OnRingtonePrefChangedListener());
        _prefDisplayNameStyle.setOnPreferenceChangeListener(this.new OnDisplayNameStyleChangedListener());
        _prefEnableVideo.setOnPreferenceChangeListener(this.new OnEnableVideoChangedListener());
        
        if(_prefEnablePush != null){
        	_prefEnablePush.setOnPreferenceChangeListener(this.new OnEnablePushChangedListener());
        }
        
    	
    	if(_prefCrashTest != null){
     	    _prefCrashTest.setOnPreferenceClickListener(this.new OnCrashTestClickListener());    		
    	}

    	if(_prefTestServer != null){
    		// The summary shows the connection URL that SipMediator holds when the screen opens;
    		// the listener below only stores the flag and does not refresh this text.
    		_prefTestServer.setSummary("Currently connected to:\n" + SipMediator.getConnectionURL());
    		_prefTestServer.setOnPreferenceChangeListener(this.new OnTestServerChangedListener());
    		// The checkbox is driven by GlobalPrefs rather than by the activity's own preference
    		// file, so both stay consistent whatever the file holds.
    		boolean testServerFromgGlobalPref = GlobalPrefs.instance().getBoolean("key_connect_to_testserver", false);
    		_prefTestServer.setChecked(testServerFromgGlobalPref);
    	}    	

    	if(_prefSendAudioData != null){
     	    _prefSendAudioData.setOnPreferenceClickListener(this.new OnSendAudioDataClickListener());    		
    	}
    	
    	if(_prefSendDeviceInfo != null){
     	    _prefSendDeviceInfo.setOnPreferenceClickListener(this.new OnSendDeviceInfoClickListener());    		
    	}

    	if(_prefSendLog != null){
     	    _prefSendLog.setOnPreferenceClickListener(this.new OnSendLogClickListener());    		
    	}  
    	
    	if(_prefDebugLog != null){
     	    _prefDebugLog.setOnPreferenceChangeListener(this.new OnDebugLogClickeListener());    		
    	} 
    	
    	if(_prefDebugTest != null){
     	    _prefDebugTest.setOnPreferenceClickListener(this.new OnTestClickListener());    		
    	}  
    }
    
    
    /**
     * Start-at-boot is greyed out while a Facebook session is valid and enabled otherwise; it is
     * left untouched if the feature is compiled out or the preference is missing.
     */
    void initStartAtBoot(){
        if(!CompileTimeCondition.ENABLE_START_ON_BOOT)
        	return;
        if(_prefStartAtBoot != null){
        	if(FacebookManager.instance().getFacebook().isSessionValid()){
        		_prefStartAtBoot.setEnabled(false);        		
        	}
        	else{
        		_prefStartAtBoot.setEnabled(true);
        	}
        }
    }
    
    @SuppressWarnings("unused")
	private void synchronizeCodecBenchmark(){
		StringBuilder list = new StringBuilder();

		CodecType[] codecs = PreferenceExtra.getUsableCodecs();
		if(codecs == null)
			throw new IllegalStateException();
		
		for(CodecType curCodec : codecs){
			list.append(curCodec.toString() + ", " );
		}
		if(list.length() > 0){
			// Removes the trailing ", " left after the last codec: for two codecs A and B the
			// builder holds "A, B, " and becomes "A, B". With an empty array the length is 0 and
			// nothing is deleted.
			list.delete(list.length() - 2, list.length());
		}
		
		String summary = list.toString();
		
		Ln.d("fc_tmp", "Codecs: %d", StringExtra.toNiceString(summary));
	}
    
    /**
     * Video is forced off and the checkbox locked when VideoManager reports video as impossible.
     * Otherwise the checkbox is unlocked and shows the GlobalPrefs key "key_enable_video",
     * defaulting to false.
     */
    private void initEnableVideo(){
    	boolean forceVideoOff = false;

    	if(!VideoManager.isVideoPossible()){
    		forceVideoOff = true;
    	}

    	if(forceVideoOff){
	    	_prefEnableVideo.setChecked(false);
	    	_prefEnableVideo.setEnabled(false);
    	}
    	else{
    		_prefEnableVideo.setEnabled(true);
    		_prefEnableVideo.setChecked(GlobalPrefs.instance().getBoolean("key_enable_video", false));
    	}
    }
    
    /**
     * Shows the login-on-startup flag stored in GlobalPrefs; a missing preference throws into the
     * local catch and is only logged.
     */
    private void initLoginOnStartup(){
    	try{
	    	if(_prefLoginOnStartup == null)
	    		throw new IllegalArgumentException();
	    	
	    	Context context = getApplicationContext();
	    	boolean globalValue = GlobalPrefs.instance().getBoolean(context.getString(R.string.PrefLoginOnStartp), false);
	    	_prefLoginOnStartup.setChecked(globalValue);	    	
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
	/**
	 * Mirrors the system Wi-Fi sleep policy: checked only when the policy equals
	 * WIFI_SLEEP_POLICY_NEVER; when unset, the default policy reads as unchecked.
	 */
	private void initWakeLock(){
    	try{
	    	if(_prefWakeLock == null)
	    		throw new IllegalArgumentException();
	    	
	    	// Checked when Wi-Fi is set to never sleep
			boolean isWifiNeverSleeping = android.provider.Settings.System.getInt(FriendCallerApp.getAppContext().getContentResolver(), 
					  android.provider.Settings.System.WIFI_SLEEP_POLICY, android.provider.Settings.System.WIFI_SLEEP_POLICY_DEFAULT) 
					    == android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER;
			_prefWakeLock.setChecked(isWifiNeverSleeping);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Turning the option off also turns off start-at-boot, in both GlobalPrefs and this activity's
     * preferences, and drops the stored Facebook token and its expiry. Turning it on stores the
     * flag, then asks for a password unless a valid Facebook session exists.
     */
    private class OnLoginOnStartupChangedListener implements Preference.OnPreferenceChangeListener{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
	    	Context context = getApplicationContext();

	        if(!(Boolean)newValue) {
	        	GlobalPrefs.instance().putBoolean(context.getResources().getString(R.string.PrefLoginOnStartp), false);
	        	GlobalPrefs.instance().putBoolean("key_start_at_bootup", false);
	        	
	        	// Writes the same key the start-at-boot checkbox uses, so its stored value matches
	        	// the unchecked box set on the next line.
	        	PreferenceExtra.setBoolean(
        			FriendCallerSettingsActivity.this, 
	        		getString(R.string.key_startOnBoot), 
	        		false);
	        	if(_prefStartAtBoot != null) _prefStartAtBoot.setChecked(false);
	        	
	        	GlobalPrefs.instance().remove("key_facebook_token");
	        	GlobalPrefs.instance().remove("key_facebook_token_expires");
	        }
	        else {
	        	GlobalPrefs.instance().putBoolean(context.getResources().getString(R.string.PrefLoginOnStartp), (Boolean)newValue);
	        	
	        	if(!FacebookManager.instance().getFacebook().isSessionValid()){
	            	InputTextDialog dlg = new InputPasswordDialog(FriendCallerSettingsActivity.this);
	        		dlg.setCloseListener(FriendCallerSettingsActivity.this.new OnLoginOnStartupDialogCloseListener());
	        		dlg.show();
	        	}
	        }	    	
			// Returning true lets the checkbox keep the new value; when a password dialog is
			// shown, its close listener later sets the final checked state.
			return true;
		}
    }
    
    /**
     * Completes the password prompt. Positive keeps the option on and stores the credentials; any
     * other result unchecks it and clears both the startup flag and the remember flag in
     * GlobalPrefs.
     */
    private class OnLoginOnStartupDialogCloseListener implements OnDialogCloseListener{

		@Override
		public void onDismiss(DialogResult result, Object... data) {
			if(result == DialogResult.Positive){
				_prefLoginOnStartup.setChecked(true);
				
				// The first element of data is used as the password, so the dialog's result data
				// must pass the String validation; otherwise IllegalArgumentException is thrown.
				if(!ParameterTypeValidator.validate(String.class, data)){
					throw new IllegalArgumentException();
				}
				String password = (String)data[0];
				forceRememberPassword(password);
			}
			else{
				_prefLoginOnStartup.setChecked(false);
				GlobalPrefs.instance().putBoolean(getString(R.string.PrefLoginOnStartp), false);
				GlobalPrefs.instance().remove("key_login_remember");
			}
		}
    	
    }
    
    /**
     * Stores the current account email, the given password and a remember flag in GlobalPrefs. If
     * either email or password is null, it returns without storing anything.
     */
    private void forceRememberPassword(String password){
    	if(_prefLoginOnStartup == null) throw new IllegalArgumentException();
    	
    	String email = FriendCallerServiceMediator.instance().getEmail();
    	if(email == null || password == null){
    		assert(false);
    		return;
    	}
    	
    	GlobalPrefs.instance().putString("key_login_email", email);
    	GlobalPrefs.instance().putString("key_login_password", password);
    	GlobalPrefs.instance().putBoolean("key_login_remember", true);
    	
    }
    
    /**
     * Writes the system Wi-Fi sleep policy directly: checked sets NEVER, unchecked sets DEFAULT.
     * The app therefore keeps no separate copy of this value.
     */
    private class OnWakeLockChangedListener implements Preference.OnPreferenceChangeListener{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ContentResolver contentResolver = FriendCallerApp.getAppContext().getContentResolver();
			android.provider.Settings.System.putInt(contentResolver, android.provider.Settings.System.WIFI_SLEEP_POLICY, 
            ((Boolean)newValue).booleanValue() ?  
                android.provider.Settings.System.WIFI_SLEEP_POLICY_NEVER 
              : android.provider.Settings.System.WIFI_SLEEP_POLICY_DEFAULT);            

			return true;
		}
    	
    }
    
    /**
     * Stores the new video flag and updates VideoManager, then reconnects inside a
     * LongBlockingTask so the change applies to the session.
     */
    private class OnEnableVideoChangedListener implements Preference.OnPreferenceChangeListener{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			final boolean value = (Boolean) newValue;
			GlobalPrefs.instance().putBoolean("key_enable_video", (Boolean)newValue);
			// The argument is inverted: enabling video passes false, so video is no longer forced
			// off.
			VideoManager.forceVideoOff(!value); 
			
			LongBlockingTask task = new LongBlockingTask(
					FriendCallerSettingsActivity.this, 
					new IRunnableWithResult() {
				@Override
				public boolean run() {
					FriendCallerServiceMediator.instance().reconnect();
					return true;
				}
				
				@Override
				public int getResultCode() {
					return 0;
				}
			});
			
			// If the blocking task takes its negative path, the video checkbox is unchecked
			// through setEnabled, which posts the change to the main thread.
			task.setNegativeRunnable(new Runnable() {
				@Override
				public void run() {
					setEnabled(_prefEnableVideo, false);
				}
			});
			
			task.run();
			return true;
		}
    }
    
    /**
     * Registers or unregisters push messaging inside a LongBlockingTask, depending on the new
     * checkbox value.
     */
    private class OnEnablePushChangedListener implements Preference.OnPreferenceChangeListener{
    	
    	
		@Override
		public synchronized boolean onPreferenceChange(Preference preference, Object newValue) {
			
			// Copied into a final local so the anonymous task body can read it.
			final boolean value = (Boolean) newValue;
			
			
			LongBlockingTask task = new LongBlockingTask(
					FriendCallerSettingsActivity.this, 
					new IRunnableWithResult() {
				@Override
				public boolean run() {
					Context context = FriendCallerSettingsActivity.this;
					if(value){
						GcmManager.instance().registerAsync(context);
					}
					else{
						GcmManager.instance().unregisterAsync(context);
					}
						
					
					return true;
				}
				
				@Override
				public int getResultCode() {
					return 0;
				}
			});
			
			task.run();
			return true;
		}
    };
    
    /**
     * Switches runtime logging only when logging is compiled in; otherwise the checkbox still
     * toggles and saves, but has no effect.
     */
    private class OnDebugLogClickeListener implements Preference.OnPreferenceChangeListener{

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Boolean value = (Boolean) newValue;
			if(CompileTimeCondition.ENABLE_LOGGING) {
				Ln.enableLogging(value);
			}
			return true;
		}
    	
    }
    
    /**
     * Stores the test-server choice in GlobalPrefs only; this listener triggers no reconnect.
     */
    private class OnTestServerChangedListener implements Preference.OnPreferenceChangeListener{

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			
			GlobalPrefs.instance().putBoolean("key_connect_to_testserver", (Boolean)newValue);
			return true;
		}
    	
    }
    
    /**
     * Integer division by zero throws ArithmeticException, so a click ends in an uncaught
     * exception and the return is never reached.
     */
    private class OnCrashTestClickListener implements Preference.OnPreferenceClickListener{
		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			int data = 1/0;
			
	    	return false;
		}
    	
    }
    
    /**
     * Opens MediaPlayerActivity in local-video mode with a fixed file path passed as an extra.
     */
    private class OnTestClickListener implements Preference.OnPreferenceClickListener{
		@Override
		public boolean onPreferenceClick(Preference preference) {
			Intent intent = new Intent(FriendCallerSettingsActivity.this, MediaPlayerActivity.class);
			intent.putExtra("fc_extra_data_media_type", MediaPlayerActivity.LOCAL_VIDEO);
			intent.putExtra("fc_extra_data_media_path", "/mnt/sdcard/DCIM/100MEDIA/VIDEO0045.3gp");
			startActivity(intent);
	    	return true;
		}
    	
    }
    
    /**
     * Sends recorded audio by email on a new thread; a failure is reported through a toast posted
     * to the main-thread handler.
     */
    private class OnSendAudioDataClickListener implements Preference.OnPreferenceClickListener{
		@Override
		public boolean onPreferenceClick(Preference preference) {
			
			new Thread(){
				public void run(){
					boolean success = EmailExtra.sendAudioData(FriendCallerSettingsActivity.this);
					if(!success){
				    	// Toasts have to be shown from the main thread, which is why the error
				    	// goes through _handler and not straight from the worker thread.
				    	_handler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(FriendCallerSettingsActivity.this, "An error occured: Make sure recorded files exist!", Toast.LENGTH_LONG).show();
							}
				    	});
    	    		}
				}
			}.start();
	    	// Returning false marks the click as not consumed, so the default preference handling
	    	// still runs.
	    	return false;
		}
    	
    }
    
    /**
     * Sends device information by email on a background thread; no result is reported to the user.
     */
    private class OnSendDeviceInfoClickListener implements Preference.OnPreferenceClickListener{
		@Override
		public boolean onPreferenceClick(Preference preference) {

			new Thread(){
				public void run(){
					EmailExtra.sendDeviceInfo(FriendCallerSettingsActivity.this);
				}
			}.start();
			return false;
		}
    	
    }
    
    /**
     * Sends the log by email on a background thread and posts an error toast through _handler when
     * nothing was sent.
     */
    private class OnSendLogClickListener implements Preference.OnPreferenceClickListener{
		@Override
		public boolean onPreferenceClick(Preference preference) {			
			new Thread(){
				public void run(){
					boolean success = EmailExtra.sendLog(FriendCallerSettingsActivity.this);
	    	    	if(!success){
				    	_handler.post(new Runnable(){
							@Override
							public void run() {
								Toast.makeText(FriendCallerSettingsActivity.this, "An error occured: Nothing was sent!", Toast.LENGTH_LONG).show();
							}
				    	});
	    	    	}
				}
			}.start();
			return false;
		}
    	
    }
    
    
    /**
     * Mirrors the start-at-boot checkbox into the GlobalPrefs key "key_start_at_bootup", the same
     * key the login listener clears.
     */
    private class OnStartAtBootChangedListener implements Preference.OnPreferenceChangeListener{

		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
        	GlobalPrefs.instance().putBoolean("key_start_at_bootup", (Boolean)newValue);
			return true;
		}
    	
    }
    
    /**
     * Opens the country selection dialog and, when it is dismissed with a selection, sets the
     * summary to the country name and dialing code; for example, name Germany and code 49 gives
     * "Germany (+49)".
     */
    private class OnDefaultCountryCodeClickedListener implements Preference.OnPreferenceClickListener{
		@Override
		public boolean onPreferenceClick(final Preference preference) {
			final DialogCountrySelection dlg = new DialogCountrySelection(FriendCallerSettingsActivity.this, true, true);			
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Country selection = dlg.getSelection();
					if(selection != null){
						preference.setSummary(selection.getName() + " (+" + selection.getCode() + ")");
					}

				}
			});
			
			dlg.show();
	    	// No selection, for example after the dialog is cancelled, leaves the previous summary
	    	// in place.
	    	return false;
		}
    	
    }
    
    /**
     * Finds the position of the new value among the entry values, shows the matching entry as
     * summary, switches Contact's display style to that position and tells the call history and
     * message providers to refresh.
     */
    private class OnDisplayNameStyleChangedListener implements Preference.OnPreferenceChangeListener{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference typedPreference = (ListPreference)preference;
			int valueIndex = 0;  
			// With entry values {"a","b","c"} and new value "b", the loop stops at index 1; with
			// "x" it runs to 3, which equals the length.
			for(valueIndex = 0; valueIndex < typedPreference.getEntries().length; valueIndex++)
			{  
			    if(typedPreference.getEntryValues()[valueIndex].equals(newValue))
			    {  
			        break;  
			    }  
			}
			
			// An unmatched value skips the update, but the method still returns true, so the value
			// is saved anyway.
			if(valueIndex < typedPreference.getEntries().length)
			{  
				String summary = typedPreference.getEntries()[valueIndex].toString();  
				preference.setSummary(summary);
				
				DisplayNameStyle newStyle = DisplayNameStyle.create(valueIndex);
				Contact.setDisplayNameStyle(newStyle);
				
				FriendCallerServiceMediator.instance().getEventListener().getCallHistoryProvider().notifyExternalChange();
				FriendCallerServiceMediator.instance().getEventListener().getMessagesProvider().notifyExternalChange();
			}  			
			
			return true;
		}
    	
    }
    
    /**
     * The new value is a ringtone URI string; an empty string means the user chose silence, shown
     * by the "none" resource.
     */
    private class OnRingtonePrefChangedListener implements Preference.OnPreferenceChangeListener{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			Context context = getApplicationContext();
			String ringtoneUri = newValue.toString();
			String summary;
			if(StringExtra.isNullOrEmpty(ringtoneUri)){
				summary = context.getResources().getString(R.string.PrefRingtoneNone);				
			}
			else{
				// Resolves the URI through RingtoneManager to get a human-readable title for the
				// summary.
				Ringtone ringtone = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));			
				summary = ringtone.getTitle(context);
			}
			
			preference.setSummary(summary);
			return true;
		}
    }
    
    /**
     * Shared by both message preferences: the summary becomes the new text exactly as entered.
     */
    private class OnSimpleValuePrefChangedListener implements Preference.OnPreferenceChangeListener{
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			preference.setSummary(newValue.toString());			
			return true;
		}
    }
    
    /**
     * Shows the stored default push message as its summary; an empty string is shown when nothing
     * is stored.
     */
    private void initDefaultPushMessage(){
    	try{
    		if(_prefDefaultPushMessage==null)
    			throw new IllegalStateException();
    		updateSimpleValueSummary(_prefDefaultPushMessage);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void initDefaultInviteMessage(){
    	try{
    		if(_prefDefaultInviteMessage==null)
    			throw new IllegalStateException();
    		updateSimpleValueSummary(_prefDefaultInviteMessage);
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Shows the entry label for the stored display name style, or the default summary resource
     * when none is stored.
     */
    private void initDisplayNameStyle(){
    	try{
    		if(_prefDisplayNameStyle == null)
    			throw new IllegalStateException();
    		updateSimpleListPreference(_prefDisplayNameStyle, R.string.key_displayNameStyle, getResources().getString(R.string.PrefDisplayNameStyleSummary));
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void updateSimpleListPreference(ListPreference pref, int prefKeyRef, String defaultSummary){
    	String summary = getSummaryOfSimpleListPreference(pref, prefKeyRef, defaultSummary);
    	pref.setSummary(summary);
    }
    
    /**
     * Reads the stored string for the preference's own key from this activity's preferences,
     * defaulting to empty, and uses it as the summary.
     */
    private void updateSimpleValueSummary(Preference pref){
    	if(pref==null)
    		throw new IllegalArgumentException();
    	
    	String summary = PreferenceExtra.getString(FriendCallerSettingsActivity.this, pref.getKey(), "");
    	pref.setSummary(summary);
    }
    
    /**
     * Does the same lookup as OnRingtonePrefChangedListener, but starts from the stored value
     * instead of a new one, so the summary is correct when the screen opens.
     */
    private void updateRingtoneSummary(Preference pref){
    	if(pref==null)
    		throw new IllegalArgumentException();
		String ringtoneUri = PreferenceExtra.getString(FriendCallerSettingsActivity.this, pref.getKey(), "");
		String summary;
		if(StringExtra.isNullOrEmpty(ringtoneUri)){
			summary = getResources().getString(R.string.PrefRingtoneNone);				
		}
		else{
			Ringtone ringtone = RingtoneManager.getRingtone(FriendCallerSettingsActivity.this, Uri.parse(ringtoneUri));			
			summary = ringtone.getTitle(FriendCallerSettingsActivity.this);
		}
		
    	pref.setSummary(summary);
    }
    
    private void initRingtoneCall(){
		try{
    		if(_prefRingtoneCall == null)
    			throw new IllegalStateException();
    		
    		updateRingtoneSummary(_prefRingtoneCall);
		}
		catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    private void initRingtoneMessage(){
		try{
    		if(_prefRingtoneMessage == null)
    			throw new IllegalStateException();

    		updateRingtoneSummary(_prefRingtoneMessage);
		}
		catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * The country code is stored as a decimal string, for example "49", parsed to 49 and looked up
     * in CountryCodeProvider.
     */
    private void initDefaultCountryCodePref(){
    	try{
    		if(_prefDefaultCountryCode == null)
    			throw new IllegalStateException();
    		
    		String defaultCountryCodeString = PreferenceExtra.getString(
    				this, 
    				getString(R.string.key_defaultCountryCode), 
    				null);
    		
    		if(defaultCountryCodeString != null){
	    		// A non-numeric stored value throws NumberFormatException, which the catch below
	    		// logs, and the summary keeps its XML text.
	    		int defaultCountryCode = Integer.parseInt(defaultCountryCodeString);
	    		Country country = CountryCodeProvider.instance().getCountry(this, defaultCountryCode);
	    		// An unknown code yields null from the provider, and the summary is left
	    		// unchanged.
	    		if(country != null){
	    			_prefDefaultCountryCode.setSummary(country.getName() + " (+" + country.getCode() + ")");
	    		}
    		}
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    }
    
    /**
     * Maps the stored value for the given key resource to its entry label. An empty or missing
     * value, or a value not among the entry values, returns defaultSummary unchanged.
     */
    private String getSummaryOfSimpleListPreference(ListPreference pref, int preKeyRef, String defaultSummary){
		String value = PreferenceExtra.getString(FriendCallerSettingsActivity.this, getResources().getString(preKeyRef), "");
    	
		if(StringExtra.isNullOrEmpty(value)){
			return defaultSummary;
		}
    	
		int valueIndex = 0;  
		for(valueIndex = 0; valueIndex < pref.getEntries().length; valueIndex++)
		{  
			if(pref.getEntryValues()[valueIndex].equals(value))
			{  
			    break;  
			}  
		}
		
		if(valueIndex < pref.getEntries().length)
		{  
			defaultSummary = pref.getEntries()[valueIndex].toString();  
		}
		
		return defaultSummary;
    }
    
    @SuppressWarnings("unused")
	private void importContacts(){
    	try{
    		String url = "http://www.app.example/app/faces/JavaFXWebsites/FXContactImport.jsp?id="
    				+ FriendCallerServiceMediator.instance().getEventListener().getUserProfileProvider().getData().getId();
    		Uri uri = Uri.parse(url);
    		startActivity(new Intent(Intent.ACTION_VIEW, uri));    		
    	}
    	catch(Exception e){
    		e.printStackTrace();
    	}
    } 
    
    /**
     * Despite the name, this sets the checked state, not the enabled state. Posting through
     * _handler lets any thread call it, and a null preference is ignored.
     */
    private void setEnabled(final CheckBoxPreference preference, final boolean checked){
    	if(preference != null){
	    	_handler.post(new Runnable() {
				@Override
				public void run() {
					preference.setChecked(checked);					
				}
			});
    	}
    }
    
    // //////////////////////////////////
    // Section: Static Methods
    // //////////////////////////////////
    public static String getPreferenceName(){
    	return "friendcaller_settings_" + FriendCallerServiceMediator.instance().getEmail();
    }
}
