/*
 * Robolectric tests of the account flows: first-run intro, version prompt, login, sign-up,
 * forgotten password, passcode, logout, deactivation and exit on back. Each test drives real
 * activities through the AppTest helpers, following every screen change with next() and filling
 * fields by id, while StandInServer answers the app's web calls. call() queries that server
 * directly to confirm what the app stored there. The static helpers here find the newest showing
 * alert, press its buttons and read the latest toast. Most tests start from splash(), which marks
 * the intro as seen.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.click;
import static com.elvolor.lyfebucket.AppTest.launch;
import static com.elvolor.lyfebucket.AppTest.next;
import static com.elvolor.lyfebucket.AppTest.type;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import com.elvolor.lyfebucket.circlemenu.MyProfileFragment;
import com.elvolor.lyfebucket.server.StandInServer;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** Waits for a new alert dialog (other than the one before) and returns it. */
	static AlertDialog dialog(AlertDialog before) {
		// A one-element array lets the lambda hand back the dialog it found, since a lambda cannot
		// assign a local variable.
		AlertDialog[] found = new AlertDialog[1];
		// Passing the previous dialog makes this wait for a newer one; with before null, any
		// showing alert ends the wait.
		waitFor(() -> (found[0] = latest()) != null && found[0] != before);
		return found[0];
	}

	/** The latest alert that is showing, progress dialogs left out. */
	static AlertDialog latest() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Shown dialogs are walked newest first. ProgressDialog is excluded because it is a
		// subclass of AlertDialog and would otherwise be returned while a request is running.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing())
				return (AlertDialog) d;
		}
		return null;
	}

	static String message(AlertDialog d) {
		// String.valueOf turns a null message into the text "null" instead of throwing, so a
		// missing message shows up as an assertion mismatch.
		return String.valueOf(shadowOf(d).getMessage());
	}

	static void press(AlertDialog d, int which) {
		// performClick returns false when the button has no click listener, so the assert fails on
		// a dead button. The short idle lets the dismissal and anything it posts run.
		assertTrue(d.getButton(which).performClick());
		AppTest.idle(50);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** A returning user's start: the splash with the intro already seen. */
	static Activity splash() {
		// Writes the same flag the intro's okay button writes (checked in the first test), so
		// SplashActivity skips the intro. commit() is synchronous, so the value is in place before
		// launch.
		AppTest.app().getSharedPreferences("NeverShow", 0).edit().putString("splash", "splash").commit();
		return launch(SplashActivity.class);
	}

	@Test
	public void firstRunShowsTheIntroAndItsOkayButtonRoutesToLogin() {
		AppTest.server();
		Activity splash = launch(SplashActivity.class);
		ListView intro = splash.findViewById(R.id.listMain);
		// The intro list has six rows, and the okay button sits in the last one, at index 5.
		assertEquals(6, intro.getAdapter().getCount());
		Button okay = intro.getAdapter().getView(5, null, intro).findViewById(R.id.btnOkayIntro);
		assertTrue(okay.performClick());
		// Pressing okay stores the flag that splash() writes ahead of time for returning users.
		assertEquals("splash", AppTest.app().getSharedPreferences("NeverShow", 0).getString("splash", ""));
		assertEquals(LoginActivity.class, next(splash).getClass());
	}

	@Test
	public void returningUserGetsUpgradePromptAndUsageEstimate() throws Exception {
		Activity dashboard = AppTest.newUser("version@example.com");
		SessionManager session = new SessionManager(dashboard);
		String id = session.getUserId();
		// A lyfelet on the server with origFileSize 4321, which the usage check reads back as the
		// server data limit.
		call("AddBookInformation", "UserAccountId", id, "MyBookName", "Trip", "MyBookCoverImage", "AAAA",
				"MyBookCoverImageName", "cover", "MyBookCoverImageExtention", "jpg", "origFileSize", "4321");
		// an unsynced lyfelet whose 300-byte cover is still only on the device
		try (FileOutputStream out = new FileOutputStream(new File(dashboard.getFilesDir(), "cover1.jpg"))) {
			out.write(new byte[300]);
		}
		ContentValues cv = new ContentValues();
		cv.put("BookId", "book1");
		cv.put("UserId", id);
		cv.put("Name", "Local");
		cv.put("BookCoverImage", "cover1.jpg");
		cv.put("IsShared", "false");
		cv.put("IsDeleted", "false");
		cv.put("CreatedDatetime", "1");
		cv.put("LastUpdatedDatetime", "1");
		cv.put("ContentUpdatedTime", "1");
		// insertOrThrow makes a schema mismatch fail the test here instead of silently leaving the
		// row out.
		new DatabaseHandler(dashboard).getWritableDatabase().insertOrThrow("BookInformation", null, cv);
		// The version and SplashActivity.isVersionMismatch are both static, so the finally block
		// restores them and later tests in the same run are not affected.
		StandInServer.setAppVersion("1.0.1");
		try {
			Activity splash = splash();
			Activity again = next(splash);
			assertEquals(DashboardActivity.class, again.getClass());
			// Usage is computed in the background: 4321 comes from the server row above, and 300
			// from the size of the on-device cover file.
			waitFor(() -> session.getServerDataLimit() == 4321f && session.getLocalDataLimit() == 300f);
			AlertDialog upgrade = dialog(null);
			assertTrue(upgrade.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString().contains("Upgrade"));
			// Declining the upgrade is expected to finish the dashboard that was just opened.
			press(upgrade, DialogInterface.BUTTON_NEGATIVE);
			assertTrue(again.isFinishing());
		} finally {
			StandInServer.setAppVersion("0.0.0");
			SplashActivity.isVersionMismatch = false;
		}
	}

	@Test
	public void loginChecksItsFieldsAndThePassword() {
		AppTest.server();
		String id = AppTest.register("login@example.com", "Secret#1");
		Activity login = next(splash());
		// Fields are checked in order: an empty email is reported before an empty password, and
		// both are reported as toasts before any server call.
		click(login, R.id.btnLogin);
		assertEquals("Please enter your email address.", toast());
		type(login, R.id.edtLoginEmail, "login@example.com");
		click(login, R.id.btnLogin);
		assertEquals("Please enter your password.", toast());
		type(login, R.id.edtLoginPassword, "Wrong#1");
		click(login, R.id.btnLogin);
		// A wrong password reaches the server and is reported in a dialog, not a toast.
		AlertDialog failed = dialog(null);
		assertEquals("Invalid email or password", message(failed));
		press(failed, DialogInterface.BUTTON_POSITIVE);
		type(login, R.id.edtLoginPassword, "Secret#1");
		click(login, R.id.btnLogin);
		assertEquals(DashboardActivity.class, next(login).getClass());
		SessionManager session = new SessionManager(login);
		assertTrue(session.isLoggedIn());
		assertEquals(id, session.getUserId());
		// A fresh login marks the first sync as pending and schedules an alarm, which the logout
		// test later expects to be cancelled.
		assertTrue(session.getIsFirstSync());
		assertNotNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	@Test
	public void logsInWithAHyphenInTheMailDomain() {
		// Covers email validation accepting a hyphen in the domain; newUser only returns the
		// dashboard if login got through.
		assertEquals(DashboardActivity.class, AppTest.newUser("ann@my-mail.example").getClass());
	}

	static AlarmManager alarms() {
		return (AlarmManager) AppTest.app().getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void signUpRegistersOnceAndRefusesTheSameEmail() {
		AppTest.server();
		Activity login = next(splash());
		click(login, R.id.txtSignUp);
		Activity signUp = next(login);
		type(signUp, R.id.edtfirstname, "Ann");
		type(signUp, R.id.edtlastname, "Lee");
		// The birth date is typed in the app's display form, and the server is expected to hold it
		// as day/month/year.
		type(signUp, R.id.txtDOB, "05 Mar,1990");
		type(signUp, R.id.edtemail, "signup@example.com");
		type(signUp, R.id.etpassword, "short");
		click(signUp, R.id.btnsignup);
		AlertDialog rules = dialog(null);
		// A five-character password without a special character fails both listed rules.
		assertEquals("- Minimum 6 characters long\n- 1 special character", message(rules));
		press(rules, DialogInterface.BUTTON_POSITIVE);
		type(signUp, R.id.etpassword, "Secret#1");
		click(signUp, R.id.btnsignup);
		// Passing the rules dialog makes the wait skip it and pick up the success dialog.
		AlertDialog done = dialog(rules);
		assertEquals("Registration Successful", String.valueOf(shadowOf(done).getTitle()));
		assertEquals("Success", call("Login", "Username", "signup@example.com", "Password", "Secret#1").optString("status"));
		assertEquals("05/03/1990", call("Login", "Username", "signup@example.com", "Password", "Secret#1").optString("DateOfBirth"));
		press(done, DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, next(signUp).getClass());

		// A second sign-up with the same email but different details must be refused by the
		// server.
		Activity again = launch(SignUpActivity.class);
		type(again, R.id.edtfirstname, "Bob");
		type(again, R.id.edtlastname, "Lee");
		type(again, R.id.txtDOB, "06 Apr,1991");
		type(again, R.id.edtemail, "signup@example.com");
		type(again, R.id.etpassword, "Other#22");
		click(again, R.id.btnsignup);
		// dialog(done) waits for an alert newer than the success dialog from the first sign-up.
		assertEquals("Email Address already exists.", message(dialog(done)));
	}

	@Test
	public void forgotPasswordResetsOnlyAKnownEmail() {
		AppTest.server();
		AppTest.register("forgot@example.com", "Secret#1");
		Activity login = next(splash());
		click(login, R.id.txtForgotPassword);
		Activity forgot = next(login);
		type(forgot, R.id.editText_forgotpassword, "not-an-email");
		click(forgot, R.id.btnForgot);
		// A malformed address is rejected locally with a toast, while an unknown but well-formed
		// one is sent to the server and fails there.
		assertEquals("Please enter a valid email address.", toast());
		type(forgot, R.id.editText_forgotpassword, "nobody@example.com");
		click(forgot, R.id.btnForgot);
		AlertDialog failed = dialog(null);
		assertEquals("Failed!", String.valueOf(shadowOf(failed).getTitle()));
		press(failed, DialogInterface.BUTTON_POSITIVE);
		type(forgot, R.id.editText_forgotpassword, "forgot@example.com");
		click(forgot, R.id.btnForgot);
		AlertDialog sent = dialog(failed);
		assertEquals("Message sent", String.valueOf(shadowOf(sent).getTitle()));
		// After the reset mail is sent, the old password no longer logs in.
		assertEquals("Fail", call("Login", "Username", "forgot@example.com", "Password", "Secret#1").optString("status"));
		press(sent, DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, next(forgot).getClass());
	}

	@Test
	public void passcodeUnlocksAndForgottenPasscodeIsRemovedByLoggingIn() {
		Activity dashboard = AppTest.newUser("passcode@example.com");
		SessionManager session = new SessionManager(dashboard);
		// The passcode session and its value are written directly, so the next splash routes to
		// PassCodeActivity.
		session.CreatePasscodeSession(true);
		session.createPasscode("2468");
		Activity passcode = next(splash());
		assertEquals(PassCodeActivity.class, passcode.getClass());
		type(passcode, R.id.edtPasscode, "1111");
		click(passcode, R.id.btnEnter);
		// A wrong code shows a toast and stays on the screen; the right code opens the dashboard.
		assertEquals("Wrong passcode.", toast());
		type(passcode, R.id.edtPasscode, "2468");
		click(passcode, R.id.btnEnter);
		assertEquals(DashboardActivity.class, next(passcode).getClass());

		passcode = next(splash());
		// A forgotten passcode leads to login with the account's email filled in and locked, and
		// logging in clears the passcode.
		click(passcode, R.id.txtForgotPasscode);
		Activity login = next(passcode);
		EditText email = login.findViewById(R.id.edtLoginEmail);
		assertEquals("passcode@example.com", email.getText().toString());
		assertFalse(email.isEnabled());
		type(login, R.id.edtLoginPassword, "Secret#1");
		click(login, R.id.btnLogin);
		assertEquals(DashboardActivity.class, next(login).getClass());
		assertFalse(session.isPasscodeSet());
		assertTrue(session.isLoggedIn());
	}

	@Test
	public void unsyncDataKeepsTheSessionAndLogoutWipesTheDevice() {
		Activity dashboard = AppTest.newUser("logout@example.com");
		SessionManager session = new SessionManager(dashboard);
		click(dashboard, R.id.ivProfilePicture);
		Activity profile = next(dashboard);
		assertEquals(MyProfileFragment.class, profile.getClass());
		click(profile, R.id.llLogout);
		// The neutral button leads to the unsynced-content screen and leaves the session in place.
		press(dialog(null), DialogInterface.BUTTON_NEUTRAL);
		Activity unsync = next(profile);
		assertEquals(UnsyncContentsActivity.class, unsync.getClass());
		assertTrue(session.isLoggedIn());

		profile = launch(MyProfileFragment.class);
		click(profile, R.id.llLogout);
		// latest() does not wait, so this relies on the logout click showing its dialog
		// synchronously.
		press(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, next(profile).getClass());
		assertFalse(session.isLoggedIn());
		// Logout removes the local database and cancels the alarm scheduled at login.
		assertFalse(AppTest.app().getDatabasePath("lyfebucket.db").exists());
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	@Test
	public void deactivateDisablesTheAccountAndWipesTheDevice() {
		Activity dashboard = AppTest.newUser("deactivate@example.com");
		Activity profile = launch(MyProfileFragment.class);
		click(profile, R.id.llDeactivate);
		press(dialog(null), DialogInterface.BUTTON_POSITIVE);
		assertEquals(LoginActivity.class, next(profile).getClass());
		assertFalse(new SessionManager(dashboard).isLoggedIn());
		// After deactivation the server refuses the account's password.
		assertEquals("Fail", call("Login", "Username", "deactivate@example.com", "Password", "Secret#1").optString("status"));
	}

	@Test
	public void backOnTheDashboardExitsTheApp() {
		Activity dashboard = AppTest.newUser("exit@example.com");
		// Confirming exit relaunches a screen with the Exit extra; that screen finishes at once
		// and clears SplashActivity.isLyfeBucketRunning.
		dashboard.onBackPressed();
		press(dialog(null), DialogInterface.BUTTON_POSITIVE);
		Activity relaunched = next(dashboard);
		assertTrue(relaunched.getIntent().getBooleanExtra("Exit", false));
		assertTrue(relaunched.isFinishing());
		assertFalse(SplashActivity.isLyfeBucketRunning);
	}
}
