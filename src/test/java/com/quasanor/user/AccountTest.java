/*
 * Robolectric tests that drive the account screens as a user would. They click views, read toasts,
 * wait for dialogs, pages and screens, then check saved preferences. Local checks are read with
 * click, straight after the tap. Answers from the server are read with awaitToast, which waits for
 * a new toast. Each screen's failure path runs first, through goOffline, then
 * Constant.Basepost_url is set back to ONLINE for the success path.
 */
package com.quasanor.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start, sign in, sign up, terms, forgot password, profile, password, logout. */
public class AccountTest extends AppTest {

	static final String EMAIL = "ann@example.com", PASSWORD = "secret1";

	@Test
	public void startOpensLoginAndSigningInOpensTheMapAndProfile() throws Exception {
		signUp(EMAIL, PASSWORD);
		// the app put on a phone where an earlier user logged out and left their figures
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().putString("Trip_Count", "7")
				.putString("Fav_Driver_Count", "7").commit();
		Login_screen login = (Login_screen) start();
		// The email is checked before the password, and both before any request.
		assertEquals("Please enter a valid EmailId", click(login, R.id.loginButton));
		type(login, R.id.email, EMAIL);
		assertEquals("Please enter a password", click(login, R.id.loginButton));
		type(login, R.id.password, "wrong1");
		// A wrong password reaches the server, so its toast is awaited, and the screen must stay
		// open for another try.
		assertEquals("Invalid e-mail or password", awaitToast(login, R.id.loginButton));
		assertFalse(login.isFinishing());
		type(login, R.id.password, PASSWORD);
		login.findViewById(R.id.loginButton).performClick();
		PickupMapActivity map = await(PickupMapActivity.class);
		assertTrue(login.isFinishing());
		assertEquals(EMAIL, Constant.loadSavedPreferences("user_email", app));
		assertEquals("Lee", Constant.loadSavedPreferences("user_lname", app));
		assertNotKept(PASSWORD);
		// With the session saved, a fresh start goes straight to the map.
		assertTrue(start() instanceof PickupMapActivity);

		User_profile profile = profile(map);
		assertEquals("Ann Lee", text(profile, R.id.name));
		assertEquals("0", text(profile, R.id.trips));
		assertEquals("0", text(profile, R.id.favdriver));
		profile.findViewById(R.id.back).performClick();
		// the platform ends a finished screen
		Instrumentation platform = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
		platform.callActivityOnPause(profile);
		platform.callActivityOnStop(profile);
		platform.callActivityOnDestroy(profile);
		User_profile.logout.setEnabled(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse("the closed profile's timer still runs", User_profile.logout.isEnabled());
	}

	@Test
	public void signupRefusesBadFormsAndVerifiesWithTheMailedCode() throws Exception {
		Login_screen login = (Login_screen) start();
		login.findViewById(R.id.Signup).performClick();
		Signup signup = next(Signup.class);
		int[] fields = { R.id.firstname, R.id.lastname, R.id.phonenumber, R.id.email, R.id.password };
		String[] values = { "Bo", "Ray", "3155550101", "bo@example", "pass1" };
		String[] refusals = { "Please enter your firstname", "Please enter your lastname",
				"Please enter your Phonenumber", "Please enter a valid email address" };
		// Each pass clicks with field i still empty, expects refusal i, then fills that field. At
		// i = 3 the empty email is refused and bo@example is typed, which the next click still
		// refuses.
		for (int i = 0; i < refusals.length; i++) {
			assertEquals(refusals[i], click(signup, R.id.button1));
			type(signup, fields[i], values[i]);
		}
		assertEquals("Please enter a valid email address", click(signup, R.id.button1));
		type(signup, R.id.email, "bo@example.com");
		assertEquals("Please enter password", click(signup, R.id.button1));
		type(signup, R.id.password, "pass1");
		assertEquals("Please re-enter password correctly", click(signup, R.id.button1));
		type(signup, R.id.confirmpassword, "pass2");
		assertEquals("Please re-enter password correctly", click(signup, R.id.button1));
		// None of the form refusals may open the progress dialog, so all of them happen before any
		// request.
		assertNull(shadowOf(signup).getLastShownDialogId());
		type(signup, R.id.confirmpassword, "pass1");
		goOffline();
		assertEquals(OFFLINE, awaitToast(signup, R.id.button1));
		Constant.Basepost_url = ONLINE;

		signup.findViewById(R.id.button1).performClick();
		AlertDialog verify = awaitDialog();
		// The code is the mailed message with every non-digit removed. The wrong code is chosen to
		// differ from it: 0000, or 1111 when the real code is 0000.
		String code = service.outbox("bo@example.com").replaceAll("\\D", "");
		String wrong = code.equals("0000") ? "1111" : "0000";
		verify = enterCode(verify, wrong);
		assertEquals("Invalid verification code", ShadowToast.getTextOfLatestToast());
		verify = enterCode(verify, "");
		assertEquals("Please enter Verification Code", ShadowToast.getTextOfLatestToast());
		// No user_id is saved until the code is accepted.
		assertEquals("", Constant.loadSavedPreferences("user_id", app));
		Login_screen other = (Login_screen) start(); // the app started again before the code is in
		type(other, R.id.email, "bo@example.com");
		type(other, R.id.password, "pass1");
		// An account that was never verified cannot sign in from a second login screen either.
		assertEquals("Please verify your e-mail address first", awaitToast(other, R.id.loginButton));
		goOffline();
		verify = enterCode(verify, code);
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		Constant.Basepost_url = ONLINE;

		((EditText) verify.findViewById(R.id.editTextDialogUserInput)).setText(code);
		verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(PickupMapActivity.class);
		// Success closes every screen of the sign-in flow, including the login screen started
		// later, and empties Constant.login_activity.
		assertTrue(signup.isFinishing() && login.isFinishing() && other.isFinishing());
		assertTrue(Constant.login_activity.isEmpty());
		assertEquals("Bo", Constant.loadSavedPreferences("user_fname", app));
		assertNotKept("pass1");
		assertTrue(start() instanceof PickupMapActivity);
	}

	@Test
	public void termsOpenFromSignupAndBackReturnsThere() throws Exception {
		start().findViewById(R.id.Signup).performClick();
		Signup signup = next(Signup.class);
		goOffline();
		signup.findViewById(R.id.textView5).performClick();
		Term_condition offline = next(Term_condition.class);
		settle();
		assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
		offline.findViewById(R.id.back).performClick();
		Constant.Basepost_url = ONLINE;
		signup.findViewById(R.id.textView5).performClick();
		Term_condition terms = next(Term_condition.class);
		// awaitPage with "" waits for any loaded page, and that page's HTML must hold the terms
		// heading.
		assertTrue(awaitPage(terms, "").contains("<h3>Terms and conditions</h3>"));
		terms.findViewById(R.id.back).performClick();
		assertTrue(terms.isFinishing());
		// Back closes only the terms screen and leaves signup under it.
		assertFalse(signup.isFinishing());
	}

	@Test
	public void forgotPasswordMailsANewOneThatLogsIn() throws Exception {
		signUp(EMAIL, PASSWORD);
		Constant.savePreferences("login_status", false, app);
		Login_screen login = (Login_screen) start();
		login.findViewById(R.id.forgetpasword).performClick();
		Forgetpassword forgot = next(Forgetpassword.class);
		assertEquals("Please enter email address", click(forgot, R.id.button1));
		type(forgot, R.id.email, "ann@example");
		assertEquals("Please enter a valid email address", click(forgot, R.id.button1));
		// Neither refusal may open the progress dialog.
		assertNull(shadowOf(forgot).getLastShownDialogId());

		type(forgot, R.id.email, "nobody@example.com");
		forgot.findViewById(R.id.button1).performClick();
		AlertDialog invalid = awaitDialog();
		assertEquals("Invalid User Account", shadowOf(invalid).getMessage());
		invalid.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The dialog's button opens a chooser, and the mail intent it wraps in EXTRA_INTENT must
		// be addressed to support.
		Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@example.com", mail.getData().getSchemeSpecificPart());
		assertFalse(forgot.isFinishing());

		type(forgot, R.id.email, EMAIL);
		goOffline();
		assertEquals(OFFLINE, awaitToast(forgot, R.id.button1));
		assertFalse(forgot.isFinishing());
		Constant.Basepost_url = ONLINE;
		// The server's confirmation closes the screen; an offline attempt just before it kept the
		// screen open.
		assertEquals("A new password has been sent to " + EMAIL, awaitToast(forgot, R.id.button1));
		assertTrue(forgot.isFinishing());
		type(login, R.id.email, EMAIL);
		type(login, R.id.password, PASSWORD);
		// After the reset the old password is refused, and the digits of the mailed message log
		// in.
		assertEquals("Invalid e-mail or password", awaitToast(login, R.id.loginButton));
		type(login, R.id.password, service.outbox(EMAIL).replaceAll("\\D", ""));
		login.findViewById(R.id.loginButton).performClick();
		await(PickupMapActivity.class);
	}

	@Test
	public void editProfileSavesNameAndPhoneForProfileAndLaterLogin() throws Exception {
		PickupMapActivity map = signUp(EMAIL, PASSWORD);
		User_profile profile = profile(map);
		profile.findViewById(R.id.manage_profile).performClick();
		Editprofile edit = next(Editprofile.class);
		assertEquals("Ann", text(edit, R.id.firstname));
		assertEquals("3155550100", text(edit, R.id.phonenumber));
		type(edit, R.id.firstname, "Anne");
		type(edit, R.id.lastname, "");
		assertEquals("Please enter your lastname", click(edit, R.id.update));
		type(edit, R.id.lastname, "Lee-Ray");
		type(edit, R.id.phonenumber, "3155550199");
		// The toast is the server's msg. The profile screen underneath must show the new name
		// without being reopened.
		assertEquals("Your profile has been updated", awaitToast(edit, R.id.update));
		assertTrue(edit.isFinishing());
		assertEquals("Anne Lee-Ray", text(profile, R.id.name));
		profile.findViewById(R.id.back).performClick();
		assertEquals("Anne Lee-Ray", text(profile(map), R.id.name));

		// Clearing preferences and then logging in shows that the server, and not only local
		// storage, kept the new name and phone.
		PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
		logIn((Login_screen) start(), EMAIL, PASSWORD);
		assertEquals("Anne", Constant.loadSavedPreferences("user_fname", app));
		assertEquals("Lee-Ray", Constant.loadSavedPreferences("user_lname", app));
		assertEquals("3155550199", Constant.loadSavedPreferences("user_phone", app));
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() throws Exception {
		User_profile profile = profile(signUp(EMAIL, PASSWORD));
		profile.findViewById(R.id.change_password).performClick();
		Changepassword change = next(Changepassword.class);
		assertEquals("Please enter old password", click(change, R.id.change));
		type(change, R.id.old_password, "wrong1");
		assertEquals("Please enter new password", click(change, R.id.change));
		type(change, R.id.password, "newpass");
		assertEquals("Please enter confirm password", click(change, R.id.change));
		type(change, R.id.confirmpassword, "newpas");
		assertEquals("Please re-enter password correctly", click(change, R.id.change));
		type(change, R.id.confirmpassword, "newpass");
		// A wrong old password is caught by the server, only after every local check passes, and
		// the screen stays open.
		assertEquals("Old password is incorrect", awaitToast(change, R.id.change));
		assertFalse(change.isFinishing());
		type(change, R.id.old_password, PASSWORD);
		goOffline();
		assertEquals(OFFLINE, awaitToast(change, R.id.change));
		assertFalse(change.isFinishing());
		Constant.Basepost_url = ONLINE;
		assertEquals("Your password has been changed", awaitToast(change, R.id.change));
		assertTrue(change.isFinishing());
		assertNotKept("newpass");

		Login_screen login = logOut(profile);
		type(login, R.id.email, EMAIL);
		type(login, R.id.password, PASSWORD);
		// Once the password is changed, the old one is refused at login.
		assertEquals("Invalid e-mail or password", awaitToast(login, R.id.loginButton));
		logIn(login, EMAIL, "newpass");
	}

	@Test
	public void logoutOpensLoginAndClosesTheAppsScreens() throws Exception {
		PickupMapActivity map = signUp(EMAIL, PASSWORD);
		User_profile profile = profile(map);
		Login_screen login = logOut(profile);
		assertTrue(map.isFinishing() && profile.isFinishing());
		assertTrue(Constant.activity.isEmpty());
		assertFalse(login.isFinishing());
		// After logout the saved login state no longer opens the map, so a fresh start shows the
		// login screen.
		assertTrue(start() instanceof Login_screen);
	}

	//****************************************helpers****************************************************************************
	static String click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Returns the latest toast, which is an older one if the click showed none.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Clicks and waits for the toast that the server's answer brings. */
	static String awaitToast(Activity screen, int id) throws Exception {
		// Because toasts are counted before the click, a new toast with the same text as an
		// earlier one still ends the wait.
		final int shown = ShadowToast.shownToastCount();
		screen.findViewById(id).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() > shown;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits until the screen's page differs from the one it showed before, and returns it. */
	static String awaitPage(Activity screen, final String before) throws Exception {
		final WebView page = (WebView) screen.findViewById(R.id.editText1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The wait ends only when loaded data exists and differs from before; an unchanged
				// reload keeps waiting.
				return shadowOf(page).getLastLoadDataWithBaseURL() != null
						&& !shadowOf(page).getLastLoadDataWithBaseURL().data.equals(before);
			}
		});
		return shadowOf(page).getLastLoadDataWithBaseURL().data;
	}

	/** The saved "user_password" preference must not give the typed password away. */
	void assertNotKept(String password) {
		String saved = Constant.loadSavedPreferences("user_password", app);
		// The saved value must be non-empty and must not contain the typed text, so saving nothing
		// fails as surely as saving the password as typed.
		assertTrue(saved, !saved.isEmpty() && !saved.contains(password));
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	AlertDialog enterCode(AlertDialog verify, String code) throws Exception {
		((EditText) verify.findViewById(R.id.editTextDialogUserInput)).setText(code);
		verify.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A rejected code closes the dialog and shows a new one, which must still have the input
		// field for another try.
		AlertDialog again = awaitDialog();
		assertTrue(again.findViewById(R.id.editTextDialogUserInput) != null);
		return again;
	}

	User_profile profile(PickupMapActivity map) throws Exception {
		map.findViewById(R.id.profile_view).performClick();
		return next(User_profile.class);
	}

	Login_screen logOut(User_profile profile) throws Exception {
		// One second of main-looper time passes first, for the profile timer that the first test
		// checks on the logout button.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		profile.findViewById(R.id.logout).performClick();
		return next(Login_screen.class);
	}

	PickupMapActivity logIn(Login_screen login, String email, String password) throws Exception {
		type(login, R.id.email, email);
		type(login, R.id.password, password);
		login.findViewById(R.id.loginButton).performClick();
		// Returns once the map screen has started after the click.
		return await(PickupMapActivity.class);
	}
}
