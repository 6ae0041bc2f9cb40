/*
 * Builds the app's main tabbed screen: onCreate adds five tabs, each hosting a child activity with
 * an icon indicator, and an options menu leads to profile, settings, payment, help, about and exit
 * actions. On the first creation in a process it runs a one-time setup of boot, country-code,
 * logging, display-name, contacts and offerwall settings; the static __isFirstRun flag gates this
 * and onResume clears it. The activity listens to the service's finished-initialization provider,
 * and the first non-null event starts a background address-book commit when the local contact
 * count has changed. A broadcast receiver registered in onCreate and unregistered in onDestroy
 * finishes the activity on a finish-all action.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.telnevex.logger.SipLogger;
import com.belmevia.android.lib.contactapi.apis.ContactAPI;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.MainMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.dataprocessing.offerwall.common.MetaOfferProvider;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.util.RelationEventsPollingHandler;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogAbout;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceAddCredit;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogRadioChoice;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogResult;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.InputTextDialog;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.OnDialogCloseListener;
import com.belmevia.lib.android.friendcaller.common.Contact;
import com.belmevia.lib.android.friendcaller.common.DisplayNameStyle;
import com.belmevia.lib.android.friendcaller.common.LocalContacts;
import com.belmevia.lib.android.friendcaller.debug.CompileTimeCondition;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.phonenumber.numberprovider.Country;
import com.belmevia.lib.android.friendcaller.remotecontrol.RemoteControl;
import com.belmevia.lib.android.friendcaller.remotecontrol.VideoSupport;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.ContactApiExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.EmailExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.simpletypes.Out;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.video.VideoManager;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class MainActivity extends TabActivity 
	implements IDataChangedListener<Boolean> {
	
	/**
	 * Tab tags: onCreate adds tabs for Friends, Board, Dial, Contacts and OfferWall, and
	 * onTabChanged compares the tag it gets against __tabDial.
	 */
	public static final String __tabFriends = "Friends";
	public static final String __tabBoard = "Board";
	public static final String __tabDial = "Dial";
	public static final String __tabContacts = "Contacts";
	public static final String __tabOfferwall = "OfferWall";
	public static final String __tabAddCredit = "AddCredit";
	public static final String __tabCallHistory = "CallHistory";
	public static final String __tabMessages = "Messages";
	public static final String __tabLogout = "Logout";
	public static final String __tabEditProfile = "EditProfile";
	
	/** Cache of visible state to accelerate access to this flag. */
	private static boolean __isVisible = false;

	/**
	 * Created once in onCreate and reused on every Payment click, so its result and dismiss
	 * listener are reset for each showing.
	 */
	private DialogChoiceAddCredit _dialogAddCreditChoice;
	
	/**
	 * Static, so it lives for the whole process: it is true until the first onResume, and a later
	 * MainActivity in the same process skips globalInit.
	 */
	private static boolean __isFirstRun = true;				

	/**
	 * Set once by the first non-null onDataChanged and never cleared; guarded by
	 * _loginFinishedLock when written and when waitForLoginFinished checks it.
	 */
	private boolean _isLoginFinished = false;
	private final Object _loginFinishedLock = new Object();
	
	private final Handler _handler = new Handler();

	
	public static boolean isVisible() {
		return __isVisible;
	}
	
	public static void showProgressDialog(boolean show) {		
	}

	/**
	 * Walks up the getParent() chain and returns the first MainActivity found, the argument itself
	 * if it is one, or null for null input or when no ancestor matches; a tab's child activity
	 * normally gets this activity one step up.
	 */
	public static MainActivity getByChild(Activity child) {
		MainActivity main = null;
		
		if(child == null) {
			main = null;
		} else if(child instanceof MainActivity) {
			main = (MainActivity) child;
		} else {
		
			while(child.getParent() != null) {
				final Activity parent = child.getParent();
				if(parent instanceof MainActivity) {
					main = (MainActivity) parent;
					break;
				}
				
				child = parent;
			}
		}
		
		return main;
	}
	
	/**
	 * Order matters: handleAskStayOnline turns start-on-boot on, and initSpecialPreferences then
	 * turns it off again when login-on-startup is disabled.
	 */
	private void globalInit() {
		
		handleAskStayOnline();

		initDefaultCountryCode();
		
		initSpecialPreferences();
		
		initDisplayNameStyle();
		initLocalContats();
		
		initOfferwall();
		
		handleTotalFirstLogin();
	}
		
	/**
	 * Registers the offerwall provider singleton for profile changes; globalInit runs only while
	 * __isFirstRun is set, so this normally happens once per process.
	 */
	private void initOfferwall() {
		Providers.getProfileProvider().addDataChangedListener(MetaOfferProvider.instance());
	}
	
	/**
	 * The flag is written false before the device-info send starts, so a failed or interrupted
	 * send is not retried on a later launch.
	 */
	private void handleTotalFirstLogin() {
		boolean isFirstRun = GlobalPrefs.instance().getBoolean("key_is_first_login", true);
		if(isFirstRun) {
			GlobalPrefs.instance().putBoolean("key_is_first_login", false);
			
			if(CompileTimeCondition.ENABLE_REQUEST_DEVICE_INFO) {
				final Thread t = new Thread(new Runnable() {						
					@Override
					public void run() {					
						EmailExtra.sendDeviceInfo(MainActivity.this);					
					}
				});
				t.start();
			}
		}
	}

	/**
	 * A stored country code always wins; otherwise the device's country is used only if the
	 * location result reports an accuracy above zero, and it is then stored so later runs take the
	 * first branch.
	 */
	private void initDefaultCountryCode() {
		Ln.d("fc_tmp", ">>> initDefaultCountryCode()");
		
		
		String countryCode = PreferenceExtra.getString(this, getResources().getString(R.string.key_defaultCountryCode), null);
		if(countryCode != null) {
			Ln.d("fc_tmp", ">>> Loading stored country code: %s", countryCode);
			PhoneNumberConverter.instanceE164().setDefaultCountryCode(countryCode);
		} else {
			try {
				Out<DeviceExtra.LocationType> locType = new Out<DeviceExtra.LocationType>();
				
				Country defaultCountry = DeviceExtra.getDefaultCountry(this, locType);
				Ln.d("fc_tmp", ">>> Location accuracy: %d", locType.value.accuracy());
				if(locType.value.accuracy() > 0) {
					// Concatenating with an empty string turns the country code into its String
					// form for both the preference and the converter.
					countryCode = "" + defaultCountry.getCode();
					Ln.d("fc_tmp", ">>> Setting new country code: %s", countryCode);
					PreferenceExtra.setString(this, getResources().getString(R.string.key_defaultCountryCode), countryCode);
					
					PhoneNumberConverter.instanceE164().setDefaultCountryCode(countryCode);
				}
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Sets boot, audio-recording and debug-log preferences and applies the logging switch to both
	 * loggers.
	 */
	private void initSpecialPreferences() {
		// Turn of "Start on Bootup" 
		boolean loginOnStartup = GlobalPrefs.instance().getBoolean(getString(R.string.PrefLoginOnStartp), false);
		if(!loginOnStartup) {
			PreferenceExtra.setBoolean(this, getString(R.string.key_startOnBoot), false);
			GlobalPrefs.instance().putBoolean("key_start_at_bootup", false);
		}
		
		PreferenceExtra.setBoolean(FriendCallerApp.getAppContext(), 
				FriendCallerApp.getAppContext().getString(R.string.key_recordAudio), 
				false);
		
		
		// enableDebugLog ends up true only when logging is enabled at compile time and the stored
		// debug-log preference is true; otherwise false is written back, so a true preference is
		// cleared in builds without logging.
		boolean enableDebugLog = false;
		boolean verboseLoggging = false;
		
		if(CompileTimeCondition.ENABLE_LOGGING) {
			SharedPreferences prefs = PreferenceExtra.getSharedPreferences(this);
			
			
			verboseLoggging = prefs.getBoolean(getString(R.string.key_debugLog), false);			
		}
		
		enableDebugLog |= verboseLoggging;
		
		PreferenceExtra.getSharedPreferences(this).edit()
			.putBoolean(getString(R.string.key_debugLog), enableDebugLog).commit();
		
		SipLogger.enableDebug(enableDebugLog);
		Ln.enableLogging(enableDebugLog);
		
		FriendCallerApp.setManuallyClosed(false);
	}
	
	/**
	 * A missing preference defaults to "0"; a value that does not parse leaves prefValue at 0, so
	 * for example "2" yields style 2 and "abc" yields style 0.
	 */
	private void initDisplayNameStyle() {
		int prefValue = 0;
		try {
			final String prefValueString = PreferenceExtra.getString(this, getString(R.string.key_displayNameStyle), "0");
			prefValue = Integer.parseInt(prefValueString);
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		DisplayNameStyle style = DisplayNameStyle.create(prefValue);
		Contact.setDisplayNameStyle(style);		
	}
	
	/**
	 * Contacts load unless the preference was explicitly turned off, since it defaults to true.
	 */
	private void initLocalContats() {
		boolean loadContacts = PreferenceExtra.getBoolean(this, getResources().getString(R.string.key_loadLocalContacts), true);
		if(loadContacts) {			
			LocalContacts.instance().refreshContacts();
		}
	}
	
	/**
	 * Enables starting FriendCaller at device bootup.
	 */
	private void handleAskStayOnline() {
		FriendCallerApp.getAppContext().getContentResolver();
		
		// Both the shared-preference key and the GlobalPrefs flag are set, and
		// initSpecialPreferences later clears them together.
		PreferenceExtra.setBoolean(this, getString(R.string.key_startOnBoot), true);
		GlobalPrefs.instance().putBoolean("key_start_at_bootup", true);
        
	}
	
	/**
	 * Returns a dialog whose texts say whether video was tested (remote data reports full support)
	 * or only possible on this device, and null when neither holds, so callers must check for
	 * null.
	 */
	private DialogRadioChoice createVideoBetaDialog() {
		
		DialogRadioChoice dlg = null;				
				
		dlg = new DialogRadioChoice(this, getString(R.string.VideoBetaDialogTitle));		
		if(RemoteControl.instance().getData().videoSupport == VideoSupport.FullSupported) {
			dlg.setContent(
					getString(R.string.VideoBetaDialogPositiveTitle), 
					getString(R.string.VideoBetaDialogPositiveSummaryTested), 
					getString(R.string.VideoBetaDialogNegativeTitle), 
					getString(R.string.VideoBetaDialogNegativeSummaryTested));
		}
		else if(VideoManager.isVideoPossible()){
			dlg.setContent(
					getString(R.string.VideoBetaDialogPositiveTitle), 
					getString(R.string.VideoBetaDialogPositiveSummaryUntested), 
					getString(R.string.VideoBetaDialogNegativeTitle), 
					getString(R.string.VideoBetaDialogNegativeSummaryUntested));
		}
		else {
			dlg = null;			
		}
		
		return dlg;
	}
	private void test() {
	}
	@Override
    public void onCreate(Bundle icicle) {
        // The initialization listener is added first so a completion event after creation reaches
        // onDataChanged; onDestroy removes it.
        super.onCreate(icicle);
        
        test();
        
        FriendCallerServiceMediator.instance().getEventListener().getFinishedInitializationProvider().addDataChangedListener(this);
        
        // Turn off the window's title bar        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.main);

        initActionListeners();
        
        TabHost tabs = getTabHost();
 
        // Index 0 is the Friends tab, the first one added below.
        setDefaultTab(0);

        tabs.addTab(
            	tabs.newTabSpec(__tabFriends)
            	.setContent(new Intent(this, ContactsActivity.class)).
            		setIndicator(new MainTabIndicator(this, R.drawable.view_navi_friends_background)));
       
        // Board Tab
        tabs.addTab(
        		tabs.newTabSpec(__tabBoard)
        		.setContent(new Intent(this, BoardActivity.class))
        		.setIndicator(new MainTabIndicator(this, R.drawable.view_navi_message_background)));
        
        tabs.addTab(
            	tabs.newTabSpec(__tabDial)
            	.setContent(new Intent(this, DialPadActivity.class))
            		.setIndicator(new MainTabIndicator(this, R.drawable.view_navi_dialpad_background)));
        
        tabs.addTab(
            	tabs.newTabSpec(__tabContacts)
            	.setContent(new Intent(this, AddressbookActivity.class))
            		.setIndicator(new MainTabIndicator(this, R.drawable.view_navi_contacts_background)));
        
        tabs.addTab(
            	tabs.newTabSpec(__tabOfferwall)
            	.setContent(new Intent(this, OfferwallActivity.class))
            		.setIndicator(new MainTabIndicator(this, R.drawable.view_navi_offerwall_background)));
        
        // Built here, after the content view exists, and kept for the activity's lifetime.
        _dialogAddCreditChoice = new DialogChoiceAddCredit(this);
        
        if(__isFirstRun) {
        	globalInit();
        }
        
        registerBaseActivityReceiver();   
        
        // A null bundle means a fresh start rather than a restore, so friends and message history
        // are fetched only then.
        if(icicle == null) {
        	updateFriendCallerData();        	
        }
	}
	
	private void initActionListeners() {
		getTabHost().setOnTabChangedListener(new TabHost.OnTabChangeListener() {			
			@Override
			public void onTabChanged(String tabId) {
				MainActivity.this.onTabChanged(tabId);			
			}
		});
	}
	
	/**
	 * On screens that are not extra large the Dial tab is locked to portrait, and every other tab,
	 * or any tab on an extra-large screen, lets the system choose.
	 */
	private void onTabChanged(String tabId) {
		if(!DeviceExtra.isXlargeScreen(this)) {
			if(tabId != null && tabId.equals(__tabDial)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		}
		else {			
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	
	/**
	 * Runs off the UI thread; message history is refreshed before friends, and an exception in the
	 * first call skips the second.
	 */
	private void updateFriendCallerData() {
		new Thread() {
			@Override
			public void run() {
				try {
					FriendCallerServiceMediator.instance().refreshMSGHistory();
					FriendCallerServiceMediator.instance().refreshFriends();	
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}.start();
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
				
		Ln.d("fc_tmp", "MainActivity.onResume() - Service available: %b / %s", 
				FriendCallerServiceMediator.instance().isConnected(),
				FriendCallerServiceMediator.instance().isServiceRunning(this));

		// Set here and cleared only in onStop, so isVisible() stays true while the activity is
		// paused but not stopped.
		__isVisible = true;
		
		if(__isFirstRun) {
			__isFirstRun = false;						
		}		
	}
	
	@Override
	protected void onStop() {
		__isVisible = false;
		super.onStop();
	}
    
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		try {
			// Exceptions from saving child state are printed and swallowed, so the activity keeps
			// running without a complete saved state.
			super.onSaveInstanceState(outState);			
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}
	
	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {		
		
		// Each menu stub becomes an item in group 0 with order 0; a negative iconId means the item
		// has no icon.
		for(MenuItemStub curItemStub : MainMenuStub.instance().getMenuItems()) {
			final MenuItem curItem = menu.add(0, curItemStub.id, 0, curItemStub.title);
			if(curItemStub.iconId >= 0) {
				curItem.setIcon(getResources().getDrawable(curItemStub.iconId));
			}
		}
		
		return true;
	}
    
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		
		// The raw menu id is mapped back to the stub's enum; ids that match no case fall to
		// default, and the method always reports the selection as handled.
		final MainMenuStub.ItemId itemId = MainMenuStub.ItemId.create(item.getItemId());
		
		switch(itemId) {
			case Profile:
				startActivity(new Intent(this, EditProfileActivity.class));
				break;
				
			case Settings:
				startActivity(new Intent(this, FriendCallerSettingsActivity.class));
				break;
				
			case Payment:
				handlePaymentClicked();
				break;
				
			case Help:
				// Send DeviceInfo async!
				final Thread t = new Thread(new Runnable() {						
					@Override
					public void run() {					
						EmailExtra.sendDeviceInfo(MainActivity.this);					
					}
				});
				t.start();						
				break;
				
			case About:
				new DialogAbout(this).show();
				break;
				
			case Exit:
				FriendCallerApp.close(MainActivity.this);
				break;
		
			default:
				break;
		}
				
		return true;	
	
	}
    
	private void handlePaymentClicked() {
		// Clearing the previous result first keeps an earlier choice from triggering an action
		// when the dialog is dismissed without a new one.
		_dialogAddCreditChoice.resetResult();
		_dialogAddCreditChoice.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				// The action runs when the dialog is dismissed: offerwall, card payment, or the
				// voucher prompt; any other result does nothing.
				switch(_dialogAddCreditChoice.getResult()) {
					case Offerwall:
						ActivityExtra.startActivity(MainActivity.this, OfferwallActivity.class);
						break;
					case CreditCard:
						startActivity(new Intent(MainActivity.this, PaymentActivity.class));
						break;
					
					case Voucher:
						handleRedeemVoucherClicked();
						break;

					default:
						break;
				}					
			}
		});
		_dialogAddCreditChoice.show();
	}
	
	private void handleRedeemVoucherClicked() {
		final InputTextDialog voucherDialog = new InputTextDialog(this);
		voucherDialog.setTitle(getString(R.string.DialogVoucherTitle));
		voucherDialog.setCloseListener(new OnDialogCloseListener(){
			@Override
			public void onDismiss(DialogResult result, Object... data) {
				try {
					// Only a positive close redeems; errors while reading or redeeming are printed
					// and the dialog simply closes.
					if(result == DialogResult.Positive) {
						final String voucherCode = voucherDialog.getInputText();					
						handleRedeemVoucher(voucherCode);
					}
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}});
		voucherDialog.show();
	}
	
	private void handleRedeemVoucher(final String voucherCode) {
		// A null or empty code returns without contacting the service.
		if(!StringExtra.isNullOrEmpty(voucherCode)) {
		
			// The blocking task shows the success or failure message depending on the boolean from
			// redeemVoucher; getResultCode reports 0.
			final LongBlockingTask task = new LongBlockingTask(this, new IRunnableWithResult(){
				@Override
				public boolean run() {
					return FriendCallerServiceMediator.instance().redeemVoucher(voucherCode);
				}
	
				@Override
				public int getResultCode() {
					return 0;
				}
			}, getString(R.string.message_voucher_success), getString(R.string.message_voucher_failed));
			// A failed redeem is reported as a toast, and only a successful one refreshes the
			// user's credit.
			task.showNegativeFinishMessageAsToast(true);
			task.setPositiveRunnable(new Runnable() {				
				@Override
				public void run() {
					FriendCallerServiceMediator.instance().refreshUserCredit();						
				}
			});
			task.run();
		}
	}
	
	@Override
	protected void onDestroy() {
		Ln.d("fc_tmp", "OnDestroy()");
		
		// Child tab views are removed before the listener and receiver are released.
		getTabHost().removeAllViews();
		
		try {
			FriendCallerServiceMediator.instance().getEventListener().getFinishedInitializationProvider().removeDataChangedListener(this);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
		// Must pair with registerBaseActivityReceiver in onCreate; unregistering a receiver that
		// is not registered throws IllegalArgumentException.
		unRegisterBaseActivityReceiver();
		
		System.gc();
		
		super.onDestroy();
	}
	
	@Override
	public void onDataChanged(Boolean data) {
	
		Ln.d("fc_tmp", "MainActivity.onDataChanged: %b", data);
		
		if(data != null){		
			// Only the first non-null event starts a commit; later events just set the flag again
			// and notify.
			if(!_isLoginFinished) {
				commitAddressBook();
			}
			
			// Notify wakes a thread blocked in waitForLoginFinished; a null event leaves the flag
			// unset.
			synchronized(_loginFinishedLock) {
				_isLoginFinished = true;
				_loginFinishedLock.notify();
			}			
		}
	}

	private void commitAddressBook() {
		final boolean prefValue = PreferenceExtra.getBoolean(this, getString(R.string.key_findRelations), true);
		if(prefValue) {
			// The commit runs on a lowest-priority thread because building the hashed address book
			// can take long.
			final Thread t = new Thread() {
				@Override
				public void run() {
					try {
						final Out<Integer> count = new Out<Integer>();
						// When the result is true, count.value was already set to the current
						// email-plus-number total.
						final boolean doCommit = isAddressBookCommitNedded(count);
						
						if(doCommit) {
							Ln.d("fc_tmp", "### Committing address book");
							android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);
							final String addresses = ContactApiExtra.getHashedAddressBookXml(MainActivity.this);
							Ln.d("fc_tmp", "### Address book: addresses: \n%s", addresses);						
							final boolean success = FriendCallerServiceMediator.instance().commitAddresses(addresses);
							// The new total is stored only after a successful commit, so a failed
							// commit is tried again on the next login event that sees a changed
							// count.
							if(success) {
								PreferenceExtra.setInt(MainActivity.this, getString(R.string.key_prefLocalContactCount), count.value);
							}
							Ln.d("fc_tmp", "### Committing address book - done. Suceess: %b", success);
							// Relation polling starts after any commit attempt, whether it
							// succeeded or not.
							RelationEventsPollingHandler.instance().start();
						}
						else {
							Ln.d("fc_tmp", "### Committing address book not needed.");
						}
					}
					catch(Exception ex) {
						ex.printStackTrace();
					}
				}
			};		
			t.start();
		}
	}
	
	/**
	 * Compares the current count of email and phone-number rows with the count stored after the
	 * last successful commit and writes the current total into count when it is non-null.
	 */
	private boolean isAddressBookCommitNedded(Out<Integer> count) {
		boolean needed = false;
		
		try {
			final Cursor emailCursor = ContactAPI.instance().getEmailAddressCursor(this, null);					
			final int emailCount = emailCursor.getCount();
			emailCursor.close();
			
			final Cursor numberCursor = ContactAPI.instance().getPhoneNumberCursor(this, null);
			final int numberCount = numberCursor.getCount();
			numberCursor.close();
			
			// For example 40 emails and 60 numbers give 100; a stored 100 means no commit, while
			// the stored default 0 on a first run means a commit.
			final int all = (emailCount + numberCount);
			
			final int prevCount = PreferenceExtra.getInt(this, getString(R.string.key_prefLocalContactCount), 0);
			
			if(count != null) {
				count.value = all;
			}
			
			if(all != prevCount) {
				needed = true;
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return needed;

	}
	
	/**
	 * Blocks the calling thread until onDataChanged has seen a non-null event, returning at once
	 * if that already happened; it must not be called on the UI thread if the event is delivered
	 * there.
	 */
	private void waitForLoginFinished() {
		synchronized(_loginFinishedLock) {
			if(!_isLoginFinished) {
				try {
					Ln.d("fc_tmp", "waitForLoginFinished()");
					_loginFinishedLock.wait();
					Ln.d("fc_tmp", "waitForLoginFinished() - done");
				}
				catch(Exception ex) {
					ex.printStackTrace();
				}
			}			
		}
	}
	
	/** Receiver to close activitiy. */
    public class BaseActivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
                // The receiver is registered with INTENT_FILTER, which holds only this action, so
                // this check repeats the filter.
                if (intent.getAction().equals("com.belmevia.app.android.friendcaller.FINISH_ALL_ACTIVITIES_ACTION")) {
                        finish();
                }
        }

	}

	/**
	 * Built once when the class loads and shared by every instance's receiver registration.
	 */
	public static final IntentFilter INTENT_FILTER = createIntentFilter();
	
	private final BaseActivityReceiver _baseActivityReceiver	= new BaseActivityReceiver();

	private static IntentFilter createIntentFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("com.belmevia.app.android.friendcaller.FINISH_ALL_ACTIVITIES_ACTION");                
        
        return filter;
	}	
	// Registers base activity receiver.
	protected void registerBaseActivityReceiver() {
        registerReceiver(_baseActivityReceiver, INTENT_FILTER);
	}
	    
	// Unregisters base activity receiver.
	protected void unRegisterBaseActivityReceiver() {
	        unregisterReceiver(_baseActivityReceiver);
	}
	
	/**
	 * Tab indicator view that inflates the tab layout into itself and shows the given image, taken
	 * from a drawable resource id or a drawable.
	 */
	private static class MainTabIndicator extends LinearLayout {
		
		public MainTabIndicator(Context context, int imageId) {
			super(context);
			
			final Drawable image = getResources().getDrawable(imageId);
			init(context, image);
		}

		public MainTabIndicator(Context context, Drawable image) {
			super(context);
			init(context, image);
		}
		
		private void init(Context context, Drawable image) {
			final LayoutInflater inflater = LayoutInflater.from(context);
			// Passing this as root attaches the inflated layout to the indicator, so v is the
			// indicator itself and tab_image is searched within it.
			final View v = inflater.inflate(R.layout.main_tab_indicator, this);
			final ImageView imageView = (ImageView) v.findViewById(R.id.tab_image);
			imageView.setImageDrawable(image);
		}

	}
	
}
