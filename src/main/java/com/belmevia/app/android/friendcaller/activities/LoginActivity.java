/*
 * Runs the login screen. onCreate inflates the login view and marks it online. It then either logs
 * in automatically from intent extras or prefills the email from preferences or the device's
 * default account. Menu entries come from LoginMenuStub. The back key is tracked on key down and
 * acted on at key up, returning to StartupActivity. The typed email and password are saved and
 * restored across re-creation, and a Flurry event is logged on each start.
 */
package com.belmevia.app.android.friendcaller.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.activities.menus.LoginMenuStub;
import com.belmevia.app.android.friendcaller.activities.menus.core.MenuItemStub;
import com.belmevia.app.android.friendcaller.app.FriendCallerApp;
import com.belmevia.app.android.friendcaller.broadcast.BluetoothBroadcastReceiver;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.views.core.MessageBox;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogAbout;
import com.belmevia.app.android.friendcaller.views.login.ViewContentLogin;
import com.belmevia.app.android.friendcaller.views.login.ViewLogin;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.Flurry;
import com.belmevia.lib.android.friendcaller.thirdparty.flurry.FlurryEventType;
import com.belmevia.lib.android.friendcaller.util.extra.ActivityExtra;
import com.belmevia.lib.android.friendcaller.util.extra.DeviceExtra;
import com.belmevia.lib.android.friendcaller.util.extra.StringExtra;

public class LoginActivity extends BaseActivity {

	/************************************************************************
	 * Static
	 ************************************************************************/
	public static final String EXTRA_DATA_EMAIL = "extra_data_auto_email";
	/**
	 * Intent extras read by handleExtraData; auto-login needs the boolean set and both email and
	 * password non-empty, while the picture is optional.
	 */
	public static final String EXTRA_DATA_PASSWORD = "extra_data_auto_password";
	public static final String EXTRA_DATA_AUTO_LOGIN = "extra_data_auto_login";
	public static final String EXTRA_DATA_PICTURE = "extra_data_auto_picture";
	
	/**
	 * Bundle keys under which onSaveInstanceState stores the current field text.
	 */
	public static final String SAVE_EDIT_EMAIL = "save_edit_email";
	public static final String SAVE_EDIT_PASSWORD = "save_edit_password";

	/************************************************************************
	 * Members
	 ************************************************************************/
	private ViewLogin _view;

	/**
	 * Set only by the first back key down; cleared by any other key, by a completed back release,
	 * and on resume and pause.
	 */
	private boolean _isTrackingBackButton = false;
	private final BluetoothBroadcastReceiver _headsetReceiver  = new BluetoothBroadcastReceiver();

	
	private void initHeadsetReceiver(Context context) {
		_headsetReceiver.registerSelf(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_view = (ViewLogin) getLayoutInflater().inflate(R.layout.view_login, null);
		_view.setOnline(true, false);
		this.setContentView(_view);

		// Auto-login extras take priority on first creation only. Only when they are not used is the email prefilled,
		// from "key_login_email" or, if that is null or empty, from the device default account.
		boolean success = savedInstanceState == null && handleExtraData();
		if(success == false) {
			
			String account = GlobalPrefs.instance().getString("key_login_email", null);
					
			if(StringExtra.isNullOrEmpty(account)) {
				account = DeviceExtra.getDefaultAccount(this);
			}
			// If both the preference and the default account are null, the email field is left
			// unchanged and focus does not move to the password.
			if(account != null) {
				((ViewContentLogin) _view.getContent()).setEmail(account);
				((ViewContentLogin) _view.getContent()).focusPassword();
			}
		}
	}

	/**
	 * Returns true only when auto-login is requested and both email and password are non-empty;
	 * the fields are then filled and login is called with the picture, which may be null. For
	 * example, autoLogin true with an empty password returns false and touches nothing, so
	 * onCreate falls back to the prefill.
	 */
	public boolean handleExtraData() {
		boolean ret = false;
		boolean autoLogin = getIntent().getBooleanExtra(EXTRA_DATA_AUTO_LOGIN, false);
		String email = getIntent().getStringExtra(EXTRA_DATA_EMAIL);
		String password = getIntent().getStringExtra(EXTRA_DATA_PASSWORD);
		String picture = getIntent().getStringExtra(EXTRA_DATA_PICTURE);
		
		if(autoLogin && !StringExtra.isNullOrEmpty(email) && !StringExtra.isNullOrEmpty(password)) {
			((ViewContentLogin) _view.getContent()).setEmail(email);
			((ViewContentLogin) _view.getContent()).setPassword(password);
            ((ViewContentLogin) _view.getContent()).login(picture);
            ret = true;
		}
		return ret;
	}
	/************************************************************************
	 * Options Menu
	 ************************************************************************/
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Items are added in the stub's order with the stub id as item id, which
		// onOptionsItemSelected maps back through ItemId.create.
		for (MenuItemStub curItemStub : LoginMenuStub.instance().getMenuItems()) {
			MenuItem curItem = menu.add(Menu.NONE, curItemStub.id, 0,
					curItemStub.title);
			// Only items with an iconId of zero or more get an icon. Help is hidden only inside
			// this branch, so a Help stub with a negative iconId would stay visible.
			if (curItemStub.iconId >= 0) {
				if(curItemStub.id == LoginMenuStub.ItemId.Help.value()) {
					curItem.setVisible(false);
				}
				curItem.setIcon(getResources().getDrawable(curItemStub.iconId));
			}
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final LoginMenuStub.ItemId itemId = LoginMenuStub.ItemId.create(item.getItemId());
		switch (itemId) {
			case Help:
				MessageBox.showImplementMeMessage();
				break;
			case About:
				new DialogAbout(this).show();
				break;
			case Exit:
				FriendCallerApp.close(this);
				break;
			default:
				break;
		}
		// Every selection is reported as handled, including ids that fall to the default branch.
		return true;
	}

	/************************************************************************
	 * Key Handling
	 ************************************************************************/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// A held back key sends repeat events with a count above zero. Those take the else branch,
		// which clears tracking, so releasing after a long press passes to super instead of
		// navigating.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			// Track the initial back button press; it is handled on key up.
			_isTrackingBackButton = true;

		} else {
			_isTrackingBackButton = false;
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;

		if (keyCode == KeyEvent.KEYCODE_BACK && _isTrackingBackButton) {
			_isTrackingBackButton = false;
			// A tracked back release opens StartupActivity, finishes this activity, and returns
			// false.
			ActivityExtra.startActivity(this, StartupActivity.class);
			finish();
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/************************************************************************
	 * Overridden virtual Methods
	 ************************************************************************/
	@Override
	protected void onStart() {
		super.onStart();
		Flurry.onEvent(FlurryEventType.ShowLoginScreen);
	}

	@Override
	protected void onResume() {
		// Clearing the flag here and in onPause keeps a back press seen before an interruption
		// from navigating on a key up after it.
		_isTrackingBackButton = false;
		super.onResume();
	}

	@Override
	protected void onPause() {
		_isTrackingBackButton = false;
		super.onPause();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		EditText editEmail = ((ViewContentLogin) _view.getContent()).getEmailView(); 
		EditText editPassword=((ViewContentLogin) _view.getContent()).getPasswordView();
		
		// When these values exist, onCreate skips auto-login because savedInstanceState is
		// non-null.
		outState.putString(SAVE_EDIT_EMAIL, editEmail.getText().toString());
		outState.putString(SAVE_EDIT_PASSWORD, editPassword.getText().toString());
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// onRestoreInstanceState runs after onStart, so the restored text replaces any email
		// prefilled in onCreate.
		super.onRestoreInstanceState(savedInstanceState);
		EditText editEmail = ((ViewContentLogin) _view.getContent()).getEmailView(); 
		EditText editPassword=((ViewContentLogin) _view.getContent()).getPasswordView();
		
		editEmail.setText(savedInstanceState.getString(SAVE_EDIT_EMAIL));
		editPassword.setText(savedInstanceState.getString(SAVE_EDIT_PASSWORD));		
	} 
}
