/*
 * Shows the in-call pane, either for a caller passed in the launching intent's extras or to place
 * an outgoing call when the intent carries a URI whose scheme-specific part is the number. For the
 * URI case, onCreate runs handleExternalCallIntent, whose worker connects the service, logs in
 * automatically or through a login dialog, converts the number to E.164 and invites it through
 * FriendCallerServiceMediator. Interactive login blocks the worker on _loginDialogLock while the
 * dialog is shown on the UI thread through _handler, and the dialog's close listener records the
 * result and wakes the worker. A credits listener keeps the view's credit display current,
 * onResume starts a video call activity when a video handler is running, and onStop posts a call
 * notification while a call is still active.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.app.FriendCallerServiceManager;
import com.belmevia.app.android.friendcaller.dataprocessing.contentproviders.MissedCallContentProvider;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.dataprocessing.core.Providers;
import com.belmevia.app.android.friendcaller.globalcallpane.CallListenerForExitAfterCall;
import com.belmevia.app.android.friendcaller.services.friendcallerservice.FriendCallerService;
import com.belmevia.app.android.friendcaller.services.notifier.Notifier;
import com.belmevia.app.android.friendcaller.util.DefaultCountryCodeHandler;
import com.belmevia.app.android.friendcaller.views.callpane.CallpaneView;
import com.belmevia.lib.android.friendcaller.ControlFoundation.IDataChangedListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.DialogResult;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.OnDialogCloseListener;
import com.belmevia.lib.android.friendcaller.ControlFoundation.dialogs.StdLoginDialog;
import com.belmevia.lib.android.friendcaller.c2callclient.events.CallEvent;
import com.belmevia.lib.android.friendcaller.common.CallStatus;
import com.belmevia.lib.android.friendcaller.common.Credits;
import com.belmevia.lib.android.friendcaller.phonenumber.PhoneNumberConverter;
import com.belmevia.lib.android.friendcaller.util.ParameterTypeValidator;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;
import com.belmevia.lib.android.friendcaller.util.task.IRunnableWithResult;
import com.belmevia.lib.android.friendcaller.util.task.LongBlockingTask;
import com.belmevia.lib.android.friendcaller.video.NativeRtpManager;
import com.belmevia.lib.android.friendcaller.video.NativeRtpVideoHandler;
import com.belmevia.lib.android.friendcaller.video.RtpVideoHandler;
import com.belmevia.lib.androidlog.Ln;

public class CallpaneActivity extends BaseActivity
{
	/**
	 * EXTRA_DATA_USER_ID is passed to the view and to the call notification; EXTRA_DATA_USER is
	 * shown as the incoming caller and removed from the missed calls.
	 */
	public static final String				EXTRA_DATA_USER_ID		= "fc_extra_userid";
	public static final String				EXTRA_DATA_USER			= "fc_extra_user";
	
	/**
	 * True only between a successful onResume and onStop; an onResume that finishes early leaves
	 * it unchanged.
	 */
	private static boolean					__isVisible				= false;

	private CallpaneView					_view;
	private OnCreditChangedListener			_creditChangedListener;
	private String							_caller;
	private String							_userid;

	/**
	 * Monitor for the handshake between interactiveLogin's worker thread, which waits while
	 * _isLoginDialogShown is true, and the dialog close listener, which clears that flag and
	 * notifies.
	 */
	private final Object					_loginDialogLock		= new Object();
	StdLoginDialog							_loginDlg;
	private boolean							_isLoginDialogShown		= false;
	/**
	 * These are written by OnLoginDialogDissmissListener when the dialog closes; interactiveLogin
	 * then reads the result and uses the email and password for its login attempt.
	 */
	private DialogResult					_lastLoginDialogResult;
	private String							_email;
	private String							_password;
	private	boolean							_remeberPassword;

	public static boolean isVisible()
	{
		return __isVisible;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Ln.d("fc_tmp", "CallpaneActivity::onCreate()");
		
		super.onCreate(savedInstanceState);
		
		// Only extra-large screens reset the requested orientation to unspecified.
		if(DeviceExtra.isXlargeScreen(this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// requestWindowFeature has to run before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		_view = (CallpaneView)LayoutInflater.from(this)
				.inflate(R.layout.view_callpane, null);
		
		
		// With no extras and no data URI there is nothing to show, so the activity finishes; with
		// only a data URI, _caller stays null and handleExternalCallIntent places the call.
		_caller = null;
		if(getIntent() != null && getIntent().getExtras() != null)
		{
			_caller = getIntent().getExtras().getString(EXTRA_DATA_USER);
			_userid = getIntent().getExtras().getString(EXTRA_DATA_USER_ID);
		}
		else if(getIntent() == null || getIntent().getData() == null)
			finish();
		
		if(!StringExtra.isNullOrEmpty(_caller))
			_view.setIncomingCaller(_caller);
		
		MissedCallContentProvider.remove(this, _caller);
		
		setContentView(_view);
		_view.setUserId(_userid, true);
		
		activateContextSlider(R.layout.slider_context_groupcall_action);
		
		// Created once here so interactiveLogin can show the same dialog again after each failed
		// attempt.
		_loginDlg = new StdLoginDialog(this);
		
		// This also runs when the activity was launched with extras; the worker then finds no data
		// string and returns false without calling.
		handleExternalCallIntent();
		
		addCreditChangedListener();
		
		// Volume keys adjust the call stream while the pane is in front.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
	}
	
	/**
	 * The native RTP activity and handler are chosen when native RTP is available, otherwise the
	 * other RTP ones; the activity starts only when a handler instance is already running, and it
	 * receives that handler.
	 */
	private void handleStartViedoActivity()
	{
		Class<? extends Activity> activity = null;
		
		if(NativeRtpManager.isNativeRtpAvailable())
			activity = NativeRtpVideoHandler.getDefaultVideoCallActiviy();
		else
			activity = RtpVideoHandler.getDefaultVideoCallActiviy();
		
		
		Object videoHandler = null;
		
		if(NativeRtpManager.isNativeRtpAvailable())
			videoHandler = NativeRtpVideoHandler.getRunningInstance();
		else
			videoHandler = RtpVideoHandler.getRunningInstance();

		Ln.d("fc_tmp", "CallpaneActivity.handleStartVideoActivity: %s - %s", activity, videoHandler);
		if(videoHandler != null && activity != null)
		{
			Ln.d("fc_tmp", "---------++++++++ Start video activity");
			ActivityExtra.startActivity(this, activity, false, videoHandler);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		Ln.d("fc_tmp", "CallpaneActivity::onDestroy()");
		// The listener is created only when addCreditChangedListener found a credits update
		// provider, so it may be null here.
		if(_creditChangedListener != null)
			Providers.getCreditsProvider().removeDataChangedListener(_creditChangedListener);
		_view.onDestroy();
		super.onDestroy();
	}

	/**
	 * Created while the activity is constructed on the main thread, so the dialogs and toasts that
	 * worker-thread code posts through it run on the UI thread.
	 */
	Handler _handler = new Handler();

	/**
	 * Returns true if the number has no international prefix; the call is then placed
	 * once the default country code dialog has been dismissed.
	 */
	private synchronized boolean handleSetDefaultCountry(final Context context, final String userId)
	{
		boolean isDialogShown = false;
		
		// The number has already been through E.164 conversion; one starting with "+" returns
		// false so the caller invites at once, otherwise the country-code dialog is posted and the
		// invite moves to its dismiss listener, which converts the number again first.
		if(userId.startsWith("+"))
		{
			isDialogShown = false;
		}
		else
		{
			final DialogInterface.OnDismissListener listener = new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					String calleeNumber = PhoneNumberConverter.instanceE164().convert(userId);
					Ln.d("fc_tmp", "Calling number: %s", calleeNumber);
					FriendCallerServiceMediator.instance().invite(calleeNumber, false, false);

				}
			};
			
			_handler.post(new Runnable() {
				
				@Override
				public void run()
				{
					DefaultCountryCodeHandler.instance().handleAssertDefaultCountryCode(context, listener);
					
				}
			});

			isDialogShown = true;
		}
		return isDialogShown;
	}
	
	private void handleExternalCallIntent()
	{
		// The worker can block on starting the service and on the login dialog; the result code is
		// always 0 whatever the outcome.
		LongBlockingTask t = new LongBlockingTask(this, new IRunnableWithResult() {

			@Override
			public boolean run()
			{
				return handleExternalCallIntentWorker();
			}

			@Override
			public int getResultCode()
			{
				return 0;
			}
		});
		
		t.setCancelable(true);
		t.setDialogDelay(1000);
		t.run();
	}
	
	/**
	 * Returns true once the invite was sent or deferred to the country-code dialog; returns false
	 * with no data string, an empty number or a failed login, and also when an exception is caught
	 * and printed.
	 */
	private boolean handleExternalCallIntentWorker()
	{
		boolean success = false;

		try
		{
			String dataString = getIntent().getDataString();
			if(!StringExtra.isNullOrEmpty(dataString))
				{
				Uri num = Uri.parse(dataString);
				String calleeNumber = num.getSchemeSpecificPart();
	            if(!StringExtra.isNullOrEmpty(calleeNumber))
				{
	            	_view.clear();
	            	boolean isConnected = connectAndLoginIfNecessary();
	            	if(isConnected)
	            	{
	            		Ln.d("fc_tmp", "Calling number from intent: +d", calleeNumber);
	            		if(!StringExtra.isNullOrEmpty(calleeNumber))
	            		{
	            			// The stored default country code, or null when unset, is set on the
	            			// shared E.164 converter before converting, so the conversion of a
	            			// local number can use it.
	            			String defaultCountryCode = PreferenceExtra.getString(CallpaneActivity.this, getResources()
	            					.getString(R.string.key_defaultCountryCode), null);
	            			
	            			PhoneNumberConverter.instanceE164().setDefaultCountryCode(defaultCountryCode);
	            			calleeNumber = PhoneNumberConverter.instanceE164().convert(calleeNumber);
							
	            			if(!handleSetDefaultCountry(this, calleeNumber))
	            			{
		            			Ln.d("fc_tmp", "Calling number: %s / %s", calleeNumber, defaultCountryCode);
		            			FriendCallerServiceMediator.instance().invite(calleeNumber, false, false);
	            			}
	            			
							success = true;
	            		}
	            	}
				}
			}

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return success;
	}

	/**
	 * Repeats show, wait and log in until a login succeeds or the dialog closes with a
	 * non-positive result; a failed login shows a toast and reopens the dialog. It must not run on
	 * the UI thread, because it waits for a dialog that is shown by a post to that same thread.
	 */
	private synchronized boolean interactiveLogin()
	{
		boolean result = false;
		OnLoginDialogDissmissListener listener = new OnLoginDialogDissmissListener();
		_loginDlg.addCloseListener(listener);
		
		try
		{
			// Seeding Positive makes the loop show the dialog at least once.
			_lastLoginDialogResult = DialogResult.Positive;
			while(_lastLoginDialogResult == DialogResult.Positive)
			{
				// Set before the show is posted so the wait below blocks until the close listener
				// clears it.
				_isLoginDialogShown = true;
				
				_handler.post(new Runnable() {
					
					@Override
					public void run()
					{
						try
						{
							_loginDlg.show();
							
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
					}
				});
				
				waitForLoginDialogDissmiss();
				
				if(_lastLoginDialogResult == DialogResult.Positive)
				{
					int error = FriendCallerServiceManager.instance().login(this, _email, _password);
					if(error != FriendCallerService.LOGIN_SUCCESS)
					{
						_handler.post(new Runnable() {
							
							@Override
							public void run()
							{
								Toast.makeText(CallpaneActivity.this, getString(R.string.LoginInvalidData), Toast.LENGTH_LONG).show();
								
							}
						});
					}
					else
					{
						_loginDlg.handleRememberLogin();
						result = true;
						break;
					}
				}
				else
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Removing the listener in finally keeps repeated calls from stacking listeners on the
			// shared dialog.
			_loginDlg.removeCloseListener(listener);
		}
		
		return result;
	}
	
	/**
	 * The loop guards against spurious wakeups; an interrupt is printed and ends the wait with
	 * whatever result is stored.
	 */
	private void waitForLoginDialogDissmiss()
	{
		synchronized(_loginDialogLock)
		{
			try
			{
				while(_isLoginDialogShown)
					_loginDialogLock.wait();
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Failure is reported as an Error call event to the mediator's event listener.
	 */
	private void onExternalIntentError()
	{
		CallEvent e = new CallEvent(CallStatus.Error);
		FriendCallerServiceMediator.instance().getEventListener().onEvent(e);
	}
	
	private boolean connectAndLoginIfNecessary()
	{
		boolean result = false;
		// Service start and login are skipped only when the mediator is connected and its last
		// login succeeded.
		boolean isLoggedIn = FriendCallerServiceMediator.instance().isConnected() && FriendCallerServiceMediator.instance().wasLoginSuccessful();
		if(!isLoggedIn)
			result = startServiceAndLogin();
		else
			result = true;
		
		return result;
	}
	
	private boolean startServiceAndLogin()
	{
		boolean result = false;
		CallListenerForExitAfterCall.instance().start();
		
		boolean startResult = FriendCallerServiceManager.instance().start();
		if(!startResult)
		{
			Ln.d("fc_tmp", "handleExternalCallIntent() - Starting service failed!");
			onExternalIntentError();
		}
		else
		{
			Ln.d("fc_tmp", "handleExternalCallIntent() - log in");
			int errorCode = FriendCallerServiceManager.instance().autoLoginIfPossible(this);
			// An auto-login error code of 0 counts as success; any other code falls back to the
			// dialog, and if that fails too an error event is sent.
			if(errorCode == 0 || interactiveLogin())
			{
				Ln.d("fc_tmp", "handleExternalCallIntent() - log in succeeded.");
				result = true;
			}
			else
				onExternalIntentError();
		}
		
		return result;
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// A last valid status that is not a termination status means the call is still running
		// after the pane leaves the screen, so a notification is posted; onResume cancels it.
		CallStatus current = FriendCallerServiceMediator.instance().getEventListener().getCallProvider().getLastValidStatus();
		
		Ln.d("fc_tmp", "Callpane::onStop() - %s", current);
		if(current != null && !current.isTerminationStatus() && Notifier.instance() != null)
			Notifier.instance().callNotification(this, _userid, _caller);
		
		__isVisible = false;
	}
	
	@Override
	protected void onResume()
	{
		Ln.d("fc_tmp", "CallpaneActivity::onResume()");
		super.onResume();
		
		try
		{
			// Without a running service the pane finishes, as it also does on any exception from
			// these calls, and __isVisible is then not set.
			Notifier.instance().cancelCallNotification(this);
			if(!FriendCallerServiceMediator.instance().isServiceRunning(this))
			{
				Ln.d("fc_error", "* * * Error: CallpaneActivity.onResume() - FriendCallerService is not running!");
				finish();
				return;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			finish();
			return;
		}
		
		__isVisible = true;
		
		updateCredits();
		_view.updateButtonStates();	
		
		handleStartViedoActivity();
	}

	/**
	 * One listener instance is kept so onDestroy can remove that same object; registration is
	 * skipped when the mediator, its event listener or the credits update provider is missing.
	 */
	private void addCreditChangedListener()
	{
		if(_view != null && null != FriendCallerServiceMediator.instance() && FriendCallerServiceMediator.instance().getEventListener() != null &&
				FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider() != null)
		{
			if(_creditChangedListener == null)
				_creditChangedListener = new OnCreditChangedListener();
			
			Providers.getCreditsProvider().addDataChangedListener(_creditChangedListener);
		}
	}

	/**
	 * Reads the current credits on each resume; changes in between arrive through
	 * OnCreditChangedListener.
	 */
	private void updateCredits()
	{
		if(_view != null && null != FriendCallerServiceMediator.instance() && FriendCallerServiceMediator.instance().getEventListener() != null && 
				FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider() != null)
		{
			Credits credits = FriendCallerServiceMediator.instance().getEventListener().getCreditsUpdateProvider().getData();

			_view.setCredits(credits);
		}
	}
	
	private class OnCreditChangedListener implements IDataChangedListener<Credits>
	{
		@Override
		public void onDataChanged(Credits data)
		{
			if(_view != null)
			{
				_view.setCredits(data);
			}
		}
	}
	

	/**
	 * Stores the dialog result and, when the data is String, String, Boolean, the email, password
	 * and remember flag, then clears the shown flag and wakes the thread waiting in
	 * waitForLoginDialogDissmiss.
	 */
	private class OnLoginDialogDissmissListener implements OnDialogCloseListener
	{
		@Override
		public synchronized void onDismiss(DialogResult result, Object... data)
		{
			Ln.d("fc_tmp", "LoginDialog::onDismmiss()");
			_lastLoginDialogResult = result;
			if(ParameterTypeValidator.validate(String.class, String.class, Boolean.class, data))
			{
				_email = (String)data[0];
				_password = (String)data[1];
				_remeberPassword = (Boolean)data[2];
			}
			
			// The flag is cleared before notifyAll so the waiting loop sees false when it wakes
			// and does not wait again.
			_isLoginDialogShown = false;
			synchronized(_loginDialogLock)
			{
				_loginDialogLock.notifyAll();
			}
		}
	}
	
	@Override
	protected boolean ignoreBackPressedHandling()
	{
		return false;
	}
	
	@Override
	protected void onBackButtonPressed()
	{
		finish();
	}
}
