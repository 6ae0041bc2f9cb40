package com.belmevia.app.android.friendcaller.activities;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.belmevia.app.android.friendcaller.AppFixture;
import com.belmevia.app.android.friendcaller.R;
import com.belmevia.app.android.friendcaller.dataprocessing.core.FriendCallerServiceMediator;
import com.belmevia.app.android.friendcaller.preferences.GlobalPrefs;
import com.belmevia.app.android.friendcaller.views.core.BaseView;
import com.belmevia.app.android.friendcaller.views.dialogs.DialogChoiceStartup;
import com.belmevia.lib.android.friendcaller.ControlFoundation.LabeledTextBox;
import com.belmevia.lib.android.friendcaller.util.extra.PreferenceExtra;
import com.belmevia.stub.host.Phone;
import com.belmevia.stub.server.BackendServer;
import com.belmevia.stub.server.BackendStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The account jobs from a fresh install's choice of login and register: log in with email and
 * password, Facebook, register, the forgotten password, and the welcome guide after the first
 * login.
 */
public class AccountTest extends AppFixture {

	/** Rows of the start's choice. */
	private static final int FACEBOOK = 0, EXISTING_USER = 1, NEW_USER = 2;

	/**
	 * Waits up to TIMEOUT_MS for the choice dialog and clicks the row with position and id both
	 * set to row; it doesn't wait for the next screen, so each caller waits for its own.
	 */
	private static Phone choose(int row) throws Exception {
		final Phone phone = start();
		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
		((ListView) phone.getDialog().findViewById(R.id.view_dialog_choice_list)).performItemClick(null, row, row);
		return phone;
	}

	/**
	 * Fills the inner text box of the LabeledTextBox with that id; the cast fails if the id names
	 * another kind of view.
	 */
	private static void type(Activity activity, int id, String text) {
		((LabeledTextBox) activity.findViewById(id)).getTextBox().setText(text);
	}

	/**
	 * The first child of the content frame is the screen's BaseView, whose header holds the save
	 * or next button.
	 */
	private static BaseView screen(Activity activity) {
		return (BaseView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Logs in on the login screen with "remember password"; returns the phone on the next screen. */
	private static Phone logIn(String password) throws Exception {
		final Phone phone = choose(EXISTING_USER);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof LoginActivity, TIMEOUT_MS));
		Activity login = phone.getTopActivity();
		type(login, R.id.content_login_edit_email, EMAIL);
		type(login, R.id.content_login_edit_passwoard, password);
		((CheckBox) login.findViewById(R.id.content_login_cb_remember_password)).setChecked(true);
		login.findViewById(R.id.content_login_button_login).performClick();
		// Waits until the login screen is left or a toast shows, but doesn't assert either; the
		// callers check the top activity themselves, since a wrong password keeps LoginActivity on
		// top.
		phone.runUntil(() -> !(phone.getTopActivity() instanceof LoginActivity) || ShadowToast.getLatestToast() != null, TIMEOUT_MS);
		return phone;
	}

	@Test
	public void loginWithEmailAndPasswordIsRemembered() throws Exception {
		registerUser(EMAIL, PASSWORD);
		Phone phone = logIn(PASSWORD);

		// The start guide comes next because this test's fresh preferences don't yet mark it as
		// shown.
		assertTrue(phone.getTopActivity() instanceof StartGuideActivity);
		assertTrue(FriendCallerServiceMediator.instance().wasLoginSuccessful());
		assertEquals(PASSWORD, GlobalPrefs.instance().getString("key_login_password", null));
		// With "remember password" ticked, the password and the login-on-startup flag are stored;
		// the false default makes the assertion prove the flag was written.
		assertTrue(GlobalPrefs.instance().getBoolean(phone.getTopActivity().getString(R.string.PrefLoginOnStartp), false));
	}

	@Test
	public void wrongPasswordStaysOnLogin() throws Exception {
		registerUser(EMAIL, PASSWORD);
		Phone phone = logIn("wrong-password");

		assertTrue(phone.getTopActivity() instanceof LoginActivity);
		assertEquals(phone.getTopActivity().getString(R.string.LoginInvalidData), ShadowToast.getTextOfLatestToast());
		// A failed login stores no password, so the null default is what comes back.
		assertNull(GlobalPrefs.instance().getString("key_login_password", null));
	}

	/** Facebook signs in no account here: its answer brings the choice back, and nobody is logged in. */
	@Test
	public void facebookLoginWithoutAccountReturnsToTheChoice() throws Exception {
		final Phone phone = start();
		assertTrue(phone.runUntil(() -> phone.getDialog() instanceof DialogChoiceStartup, TIMEOUT_MS));
		final DialogChoiceStartup choice = (DialogChoiceStartup) phone.getDialog();
		((ListView) choice.findViewById(R.id.view_dialog_choice_list)).performItemClick(null, FACEBOOK, FACEBOOK);
		// The dialog is hidden while the Facebook answer is pending, and the next step waits for
		// it to show again.
		assertFalse(choice.isShowing());

		assertTrue(phone.runUntil(choice::isShowing, TIMEOUT_MS));
		assertFalse(FriendCallerServiceMediator.instance().wasLoginSuccessful());
		assertNull(GlobalPrefs.instance().getString("key_facebook_token", null));
	}

	@Test
	public void registerCreatesTheAccountAndLogsIn() throws Exception {
		final Phone phone = choose(NEW_USER);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof RegisterActivity, TIMEOUT_MS));
		Activity register = phone.getTopActivity();
		type(register, R.id.content_register_edit_firstname, "Ann");
		type(register, R.id.content_register_edit_lastname, "Smith");
		type(register, R.id.content_register_edit_email, "ann@friendcaller.example");
		((LabeledTextBox) register.findViewById(R.id.content_register_edit_email)).getTextBox().requestFocus();
		// leaving the email field asks the server whether the address is free
		((LabeledTextBox) register.findViewById(R.id.content_register_edit_password1)).getTextBox().requestFocus();
		type(register, R.id.content_register_edit_password1, "ann-password");
		type(register, R.id.content_register_edit_password2, "ann-password");
		((CheckBox) register.findViewById(R.id.content_register_checkbox_acceptTerms)).setChecked(true);
		final BaseView view = screen(register);
		// The button's state is awaited, not asserted, because it depends on the server's answer
		// about the email address, which comes asynchronously.
		assertTrue(phone.runUntil(() -> view.getHeader().getButtonRight().isEnabled(), TIMEOUT_MS));
		view.getHeader().getButtonRight().performClick();

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof StartGuideActivity, TIMEOUT_MS));
		BackendStore.User user = BackendServer.store().userByEmail("ann@friendcaller.example");
		assertNotNull(user);
		assertEquals("ann-password", user.password);
		assertTrue(FriendCallerServiceMediator.instance().wasLoginSuccessful());
	}

	@Test
	public void forgottenPasswordIsSentForTheEmailOfTheLoginScreen() throws Exception {
		registerUser(EMAIL, PASSWORD);
		final Phone phone = choose(EXISTING_USER);
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof LoginActivity, TIMEOUT_MS));
		type(phone.getTopActivity(), R.id.content_login_edit_email, EMAIL);
		phone.getTopActivity().findViewById(R.id.content_login_label_forgot_password).performClick();
		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof ForgotPasswordActivity, TIMEOUT_MS));
		Activity forgot = phone.getTopActivity();
		// The email typed on the login screen is carried over to the forgotten-password screen.
		assertEquals(EMAIL, ((LabeledTextBox) forgot.findViewById(R.id.view_content_forgotpassword_edit_email)).getText());
		screen(forgot).getHeader().getButtonRight().performClick();

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof LoginActivity, TIMEOUT_MS));
		// After the request is sent, the app returns to the login screen and confirms with the
		// success toast.
		assertEquals(forgot.getString(R.string.ForgotPasswordSuccess), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void welcomeGuideKeepsTheAddressBookChoiceAndOpensMain() throws Exception {
		registerUser(EMAIL, PASSWORD);
		final Phone phone = logIn(PASSWORD);
		assertTrue(phone.getTopActivity() instanceof StartGuideActivity);
		Activity guide = phone.getTopActivity();
		((CheckBox) guide.findViewById(R.id.view_startguide_cb_allow_addressbook)).setChecked(false);
		guide.findViewById(R.id.view_startguide_button_later).performClick();

		assertTrue(phone.runUntil(() -> phone.getTopActivity() instanceof MainActivity, TIMEOUT_MS));
		// The default of true makes this pass only if false was actually stored for the address
		// book choice.
		assertFalse(PreferenceExtra.getBoolean(guide, guide.getString(R.string.key_findRelations), true));
		// The default of false makes this pass only if the guide was stored as shown.
		assertTrue(PreferenceExtra.getBoolean(guide, guide.getString(R.string.key_startGuideShown), false));
	}
}
