/*
 * Robolectric tests for the profile screen, covering its details, photo, password, passcode, sync
 * and tips switches, package usage, policy pages and the expired-package stop. Each test reaches
 * the profile through the dashboard's photo and waits until the progress bar is gone before
 * reading fields. What the app saved is checked by calling the server's endpoints directly with
 * call() and by reading SessionManager and shared preferences.
 */
package com.elvolor.lyfebucket;

import static com.elvolor.lyfebucket.AppTest.call;
import static com.elvolor.lyfebucket.AppTest.click;
import static com.elvolor.lyfebucket.AppTest.type;
import static com.elvolor.lyfebucket.AppTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.elvolor.lyfebucket.circlemenu.AppUsageActivity;
import com.elvolor.lyfebucket.circlemenu.MyProfileFragment;
import com.elvolor.lyfebucket.circlemenu.WebViewActivity;
import com.elvolor.lyfebucket.server.StandInServer;
import com.elvolor.lyfebucket.services.CheckDataLimitService;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen, its settings, package & usage. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** A new user, from the start to the profile (dashboard profile photo), its details fetched. */
	static Activity profile(String email) {
		// A freshly made user is taken from the dashboard's photo to the profile, and the details
		// are waited for.
		Activity dashboard = AppTest.newUser(email);
		click(dashboard, R.id.ivProfilePicture);
		return shown(AppTest.next(dashboard));
	}

	static Activity shown(Activity profile) {
		// The progress bar being GONE marks the end of the details fetch, after which the fields
		// hold server values.
		waitFor(() -> profile.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		return profile;
	}

	/** A tap on a control that reacts through its checked state (no click listener), where it is shown. */
	static void press(Activity a, int id) {
		View view = a.findViewById(id);
		// The failure message names the resource entry, so a hidden control shows which one it
		// was.
		assertTrue("not shown: " + a.getResources().getResourceEntryName(id), view.isShown());
		// On a checkable control performClick flips the checked state, and that change is what
		// triggers the screen's handling.
		view.performClick();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void toast(String expected) {
		// Polls because the toast may come after a background call finishes.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	static AlertDialog alert() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void answer(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Clicks the dialog button, then calls AppTest.idle(20) so the button's handling runs
		// before the test goes on.
		AppTest.idle(20);
	}

	static String alertMessage() {
		return shadowOf(alert()).getMessage().toString();
	}

	static JSONObject details(Activity a) {
		// Reads the account as the server holds it, keyed by the session's user id.
		return call("GetUserDetails", "UserAccountId", new SessionManager(a).getUserId());
	}

	static File jpeg(File dir, String name) throws Exception {
		// 64 by 64 pixels of seeded random colour, so every run writes the same bytes and the JPEG
		// is not trivially small.
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Random r = new Random(1);
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				img.setRGB(x, y, r.nextInt());
		dir.mkdirs();
		File f = new File(dir, name);
		ImageIO.write(img, "jpg", f);
		return f;
	}

	@Test
	public void viewsProfileAndEditsBasicAndContactInfo() throws Exception {
		AppTest.server();
		String id = AppTest.register("prof1@example.com", "Secret#1");
		File photo = jpeg(AppTest.app().getCacheDir(), "mine.jpg");
		// The encoded photo is uploaded before login, so the profile finds an image to download.
		call("UpdateUserProfileImage", "UserAccountId", id, "strBufferProfileImage",
				Base64.getEncoder().encodeToString(Files.readAllBytes(photo.toPath())), "ImageExtension", "jpg",
				"origFileSize", "820680");
		Activity dashboard = AppTest.login("prof1@example.com", "Secret#1");
		click(dashboard, R.id.ivProfilePicture);
		Activity p = shown(AppTest.next(dashboard));
		// the details and the photo from the server
		assertEquals("prof1@example.com", text(p, R.id.textview_account_email));
		assertEquals("Ann", text(p, R.id.editText_account_fname));
		assertEquals("01 Feb,1990", text(p, R.id.textview_account_dob));
		assertTrue(text(p, R.id.txtVersionName).startsWith("Version "));
		// The downloaded local copy has exactly the length of the uploaded file.
		assertEquals(photo.length(), new File(p.getFilesDir(), "profilepic_" + id + ".jpg").length());

		// names, gender, birth date
		click(p, R.id.btnEditBasicInfo);
		type(p, R.id.editText_account_fname, "Bea");
		type(p, R.id.editText_account_lname, "Cruz");
		press(p, R.id.genderMale);
		click(p, R.id.imageViewCalander);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Months are zero-based, so 6 is July: the screen shows "09 Jul,1985" and the server
		// stores 09/07/1985.
		picker.updateDate(1985, 6, 9);
		answer(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("09 Jul,1985", text(p, R.id.textview_account_dob));
		click(p, R.id.btn_update);
		toast("Profile updated successfully.");
		JSONObject d = details(p);
		assertEquals("Bea Cruz Male 09/07/1985", d.getString("FirstName") + " " + d.getString("LastName") + " "
				+ d.getString("Sex") + " " + d.getString("DateOfBirth"));
		assertEquals("Bea", new SessionManager(p).getFirstName());

		// a too short number is refused; a code from the list and ten digits are saved
		click(p, R.id.btnEditContactInfo);
		click(p, R.id.edtCountryCode);
		Dialog countries = ShadowDialog.getLatestDialog();
		((EditText) countries.findViewById(R.id.editTextSearch)).setText("united k");
		ListView list = (ListView) countries.findViewById(R.id.listViewCountries);
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals("+44", text(p, R.id.edtCountryCode));
		// Five digits are refused with a toast, while ten digits are accepted.
		type(p, R.id.editText_account_mobile, "71234");
		click(p, R.id.btn_update);
		assertEquals("Please enter a valid mobile number.", ShadowToast.getTextOfLatestToast());
		type(p, R.id.editText_account_mobile, "7123456789");
		click(p, R.id.btn_update);
		// The session keeps the code and the number joined by a space.
		waitFor(() -> "+44 7123456789".equals(new SessionManager(p).getMobile()));
		assertEquals("+44 7123456789", details(p).optString("MobileNumber"));
	}

	@Test
	public void savesTheDetailsOfAnAccountWithNoBirthDate() throws Exception {
		AppTest.server();
		// Registered with empty date fields, so the profile shows an empty birth date and saving
		// must still work.
		call("Register", "username", "", "FirstName", "Dan", "LastName", "Lee", "Date", "", "Month", "", "Year", "",
				"Sex", "Male", "email", "prof1b@example.com", "password", "Secret#1", "CountryCode", "", "MobileNumber", "");
		Activity dash = AppTest.login("prof1b@example.com", "Secret#1");
		click(dash, R.id.ivProfilePicture);
		Activity q = shown(AppTest.next(dash));
		assertEquals("", text(q, R.id.textview_account_dob));
		click(q, R.id.btnEditBasicInfo);
		type(q, R.id.editText_account_fname, "Don");
		click(q, R.id.btn_update);
		toast("Profile updated successfully.");
		assertEquals("Don", details(q).getString("FirstName"));
	}

	@Test
	public void changesAndRemovesProfilePhoto() throws Exception {
		Activity p = profile("prof2@example.com");
		String id = new SessionManager(p).getUserId();
		File local = new File(p.getFilesDir(), "profilepic_" + id + ".jpg");
		// A new user has no local photo until one is uploaded.
		assertFalse(local.exists());
		// photo -> Gallery -> the picker's answer is uploaded and kept
		click(p, R.id.ivProfilePictureSetting);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_gallery).performClick();
		// Gallery asks the picker for one image; receiveResult delivers a single_path answer as
		// the picker would.
		Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
		assertEquals("lyfebucket.ACTION_PICK", pick.getAction());
		File photo = jpeg(p.getCacheDir(), "pick.jpg");
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("single_path", photo.getPath()));
		toast("Profile photo uploaded.");
		assertTrue(local.exists());
		// After upload the server reports a web address for the image, and after removal an empty
		// string.
		assertTrue(details(p).getString("ProfileImage").startsWith("http"));
		// photo -> Remove -> confirm
		click(p, R.id.ivProfilePictureSetting);
		ShadowDialog.getLatestDialog().findViewById(R.id.ll_remove).performClick();
		answer(alert(), DialogInterface.BUTTON_POSITIVE);
		toast("Profile photo removed.");
		assertFalse(local.exists());
		assertEquals("", details(p).getString("ProfileImage"));
	}

	@Test
	public void changesPasswordWithItsChecks() {
		Activity p = profile("prof3@example.com");
		click(p, R.id.btnEditChangePassword);
		type(p, R.id.edt_account_oldpwd, "Secret#1");
		type(p, R.id.edt_account_newpwd, "Secret#1");
		type(p, R.id.edt_account_confirmpwd, "Secret#1");
		click(p, R.id.btnChangePassword);
		// The same old and new password is rejected at once, while the wrong current password is
		// reported only after the server answers, hence the wait.
		assertEquals("Your new password must be different from your current password.", alertMessage());
		type(p, R.id.edt_account_oldpwd, "Wrong#11");
		type(p, R.id.edt_account_newpwd, "Newpwd#2");
		type(p, R.id.edt_account_confirmpwd, "Newpwd#2");
		click(p, R.id.btnChangePassword);
		waitFor(() -> "Current password doesn't match.".equals(alertMessage()));
		type(p, R.id.edt_account_oldpwd, "Secret#1");
		click(p, R.id.btnChangePassword);
		toast("Your password has been successfully changed.");
		// Logging in with the new password proves the change reached the server.
		assertEquals("Success", call("Login", "Username", "prof3@example.com", "Password", "Newpwd#2").optString("status"));
	}

	@Test
	public void setsChangesRemovesPasscodeAndTogglesSyncAndTips() {
		Activity p = profile("prof4@example.com");
		SessionManager s = new SessionManager(p);
		// set (a mismatch first), then on the next visit change and remove
		click(p, R.id.btnEditPasscode);
		type(p, R.id.edt_passcode_newpwd, "1234");
		type(p, R.id.edt_passcode_confirmpwd, "1243");
		click(p, R.id.btnChangePasscode);
		// Mismatched entries leave no passcode set.
		assertFalse(s.isPasscodeSet());
		type(p, R.id.edt_passcode_newpwd, "1234");
		type(p, R.id.edt_passcode_confirmpwd, "1234");
		click(p, R.id.btnChangePasscode);
		assertTrue(s.isPasscodeSet());
		assertEquals("1234", s.getPasscode());
		// Launched again, the profile shows the old-passcode field, since a passcode now exists.
		Activity again = shown(AppTest.launch(MyProfileFragment.class));
		type(again, R.id.edt_passcode_oldpwd, "9999");
		click(again, R.id.btnRemovePasscode);
		assertEquals("Passcode does not match.", ShadowToast.getTextOfLatestToast());
		// The edit link opens the fields for changing the passcode.
		click(again, R.id.textview_passcode_edit);
		type(again, R.id.edt_passcode_oldpwd, "1234");
		type(again, R.id.edt_passcode_newpwd, "5678");
		type(again, R.id.edt_passcode_confirmpwd, "5678");
		click(again, R.id.btnChangePasscode);
		assertEquals("5678", s.getPasscode());
		click(again, R.id.textview_passcode_edit);
		type(again, R.id.edt_passcode_oldpwd, "5678");
		click(again, R.id.btnRemovePasscode);
		assertFalse(s.isPasscodeSet());

		// sync off needs the OK; Cancel keeps it on
		assertFalse(s.getSyncOffStatus());
		// Turning sync off asks for confirmation, and Cancel leaves it on; turning it back on
		// needs no dialog.
		press(again, R.id.btn_synctoggle);
		answer(alert(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(s.getSyncOffStatus());
		press(again, R.id.btn_synctoggle);
		answer(alert(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(s.getSyncOffStatus());
		press(again, R.id.btn_synctoggle);
		assertFalse(s.getSyncOffStatus());

		// tips off sets every "never show" mark (the intro included), on clears them
		assertEquals("On", text(again, R.id.btn_tipstoggle));
		// Tips off writes a value into the NeverShow preferences, and tips on empties them.
		press(again, R.id.btn_tipstoggle);
		assertEquals("splash", again.getSharedPreferences("NeverShow", 0).getString("splash", null));
		assertEquals("bucketList", again.getSharedPreferences("NeverShow", 0).getString("bucketList", null));
		press(again, R.id.btn_tipstoggle);
		assertTrue(again.getSharedPreferences("NeverShow", 0).getAll().isEmpty());
	}

	@Test
	public void showsPackageUsageAndPolicyPages() {
		Activity p = profile("prof5@example.com");
		// The package is set for the account before the usage page loads, and the page marks the
		// third package image.
		StandInServer.setPackage("prof5@example.com", "3", "");
		click(p, R.id.llAppUsage);
		Activity usage = AppTest.next(p);
		assertEquals(AppUsageActivity.class, usage.getClass());
		// Waits until loading is hidden and the last package row is filled, so every field read
		// below is final.
		waitFor(() -> usage.findViewById(R.id.llLoading).getVisibility() == View.GONE
				&& text(usage, R.id.txtPackage4).length() > 0);
		assertEquals("100 GB", text(usage, R.id.txtCurrentPackage));
		assertEquals(View.VISIBLE, usage.findViewById(R.id.imgPackage3).getVisibility());
		assertEquals(View.GONE, usage.findViewById(R.id.imgPackage1).getVisibility());
		assertEquals("Free", text(usage, R.id.txtPackage1Price));
		assertEquals("50 GB", text(usage, R.id.txtPackage2));
		assertEquals("₹ 49.99 per year", text(usage, R.id.txtPackage4Price));

		// About -> privacy policy / terms of service
		click(p, R.id.btnEditAbout);
		// Each link opens a WebView loading the portal page named after it.
		for (String page : new String[] { "PrivacyPolicy", "TermsOfService" }) {
			click(p, page.equals("PrivacyPolicy") ? R.id.textview_account_privacy_policy
					: R.id.textview_account_terms_of_service);
			Activity web = AppTest.next(p);
			assertEquals(WebViewActivity.class, web.getClass());
			assertEquals("https://www.storage-portal.example/" + page,
					shadowOf((WebView) web.findViewById(R.id.webViewContent)).getLastLoadedUrl());
		}
	}

	@Test
	public void expiredPackageStopsAtTheRenewalPage() {
		Activity dashboard = AppTest.newUser("prof6@example.com");
		SessionManager s = new SessionManager(dashboard);
		// The package is given an expiry in the past before the check runs.
		StandInServer.setPackage("prof6@example.com", "2", "2000-01-01");
		// the periodic check the background service runs
		Robolectric.buildService(CheckDataLimitService.class, new Intent()).create().startCommand(0, 1);
		// Both session flags must be set before the dashboard is relaunched.
		waitFor(() -> s.isInvalidDateTimeLimit() && s.isDataLimitExceeded());
		Activity again = AppTest.launch(DashboardActivity.class);
		assertEquals("Package Expired!", shadowOf(alert()).getTitle().toString());
		// OK opens the renewal page in a browser intent and finishes the dashboard.
		answer(alert(), DialogInterface.BUTTON_POSITIVE);
		Intent portal = shadowOf(again).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, portal.getAction());
		assertEquals("https://www.storage-portal.example/PackageAndUsage", portal.getDataString());
		assertTrue(again.isFinishing());
	}
}
