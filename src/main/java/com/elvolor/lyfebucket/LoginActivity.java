/*
 * Checks the typed email and password, posts them as a form to the login endpoint on a background
 * thread, and reads the JSON reply into task fields and the loginStatus and loginMessage fields.
 * onPostExecute then picks one of three outcomes from loginStatus: success, a failure the server
 * explained, or no usable reply. On success a forgot-passcode login clears the passcode and keeps
 * the stored session, and any other login stores a new session and starts the first sync. Either
 * way the dashboard opens and this screen finishes. The progress dialog field is shared with
 * onBackPressed, which dismisses it if the user leaves mid-request.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.services.DownloadService;
import com.elvolor.lyfebucket.services.LyfeBucketService;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Login screen. A successful login stores the session, arms the first sync and opens the
 * dashboard. Opened from the forgot-passcode link ("isFromPasscode"), it asks for the password of
 * the account already on the device and removes the passcode.
 */
public class LoginActivity extends Activity {

	/**
	 * Set on a fresh login. AllNoteSyncService clears it and starts LyfeBucketService once more
	 * when the first note sync ends.
	 */
	public static boolean isFirstLoginClick = false;
	/**
	 * Screen width in pixels, asked of the server for the profile photo.
	 */
	public static int width = 200;

	private Activity activity;
	private SessionManager sessionManager;
	private EditText edtEmail, edtPassword;
	private Button btnLogin;
	private TextView txtForgotPassword, txtSignUp;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute or onBackPressed; stays null until
	 * the first login attempt.
	 */
	private ProgressDialog pd;
	private Typeface font;
	/**
	 * Read from the intent extra, then forced back to false in onCreate when no email is stored,
	 * so later code can trust it.
	 */
	private boolean isFromPasscode = false;
	/**
	 * Empty means no reply was parsed; any other value is the server's status text.
	 */
	private String loginStatus = "";
	private String loginMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		activity = this;
		sessionManager = new SessionManager(activity);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// A zero width leaves the earlier value, 200 on the first run, in place.
		if (metrics.widthPixels > 0) {
			width = metrics.widthPixels;
		}

		isFromPasscode = getIntent().getBooleanExtra("isFromPasscode", false);

		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = activity.getLayoutInflater();
		// Inflated without a parent; its size comes from the layout params given to setCustomView
		// below.
		View view = mInflater.inflate(R.layout.actionbar_signup, null);
		LinearLayout btnBack = (LinearLayout) view.findViewById(R.id.btnSignUpBack);
		TextView title = (TextView) view.findViewById(R.id.actionBarTitle);
		title.setText("Log In");
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Caviar Dreams Bold.ttf");

		edtEmail = (EditText) findViewById(R.id.edtLoginEmail);
		edtPassword = (EditText) findViewById(R.id.edtLoginPassword);
		btnLogin = (Button) findViewById(R.id.btnLogin);
		txtForgotPassword = (TextView) findViewById(R.id.txtForgotPassword);
		txtSignUp = (TextView) findViewById(R.id.txtSignUp);
		btnLogin.setTypeface(font);

		// The window shrinks when the keyboard opens, so the fields and button stay reachable.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// From the forgot-passcode link only the account already on the device can log in, so
		// its email is filled in and locked and no new account can be made here.
		if (isFromPasscode && sessionManager.getEmail().length() > 0) {
			edtEmail.setText(sessionManager.getEmail());
			edtEmail.setEnabled(false);
			txtSignUp.setVisibility(View.GONE);
			btnBack.setVisibility(View.VISIBLE);
			Toast.makeText(activity,
					"Enter your password to remove the passcode.",
					Toast.LENGTH_LONG).show();
		} else {
			// With the extra set but no stored email, this falls back to an ordinary login, and
			// back and success behave as usual.
			isFromPasscode = false;
			btnBack.setVisibility(View.GONE);
		}

		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkLogin();
			}
		});

		edtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Done key runs the same checks as the button.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					checkLogin();
				}
				// Returning false keeps the editor's default handling of the action.
				return false;
			}
		});

		txtForgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ForgotPasswordActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				// Finishing here means back from the next screen does not return to this one.
				finish();
			}
		});

		txtSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SignUpActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});
	}

	private void checkLogin() {
		String email = edtEmail.getText().toString().trim();
		// Leading and trailing spaces are dropped from the password too before it is sent.
		String password = edtPassword.getText().toString().trim();

		// Checks run in order and the first failure shows a toast and stops; the network is
		// checked only after the input is valid, so no request is sent for bad input.
		if (email.length() == 0) {
			Toast.makeText(activity, "Please enter your email address.",
					Toast.LENGTH_SHORT).show();
		} else if (!LyfeBucketUtils.validateEmail(email)) {
			Toast.makeText(activity, "Please enter a valid email address.",
					Toast.LENGTH_SHORT).show();
		} else if (password.length() == 0) {
			Toast.makeText(activity, "Please enter your password.",
					Toast.LENGTH_SHORT).show();
		} else if (sessionManager.isNetworkAvailable()) {
			// The keyboard is hidden before the progress dialog appears over the screen.
			LyfeBucketUtils.hideKeyboard(edtPassword, activity);
			login(email, password);
		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setTitle("Network error!");
			alertDialogBuilder.setMessage("No internet connection!");
			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	private void login(final String email, final String password) {

		new AsyncTask<Void, Void, Void>() {
			// Filled only by a successful reply in doInBackground and read in onPostExecute on the
			// main thread.
			private String userId = "", userName = "", userEmail = "",
					firstName = "", lastName = "", mobile = "", dob = "",
					gender = "";

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Logging in...");
					// Cancelling the dialog does not stop the task; its result is still handled in
					// onPostExecute.
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Cleared so a status left from an earlier attempt cannot decide this one.
				loginStatus = "";
				loginMessage = "";
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(LyfeBucketUtils.LOGIN);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("Username", email));
					nameValuePairs.add(new BasicNameValuePair("Password", password));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// The form body is encoded when the entity is built, so clearing the list does
					// not change the request.
					nameValuePairs.clear();

					HttpEntity entity = httpclient.execute(httppost).getEntity();
					String result = EntityUtils.toString(entity);
					Log.i("Login Response", result + "");

					JSONObject jObject = new JSONObject(result);
					if (jObject.has("msg")) {
						loginMessage = jObject.getString("msg");
					}
					// getString throws when "status" is absent; the catch below then leaves
					// loginStatus empty and the generic retry message shows.
					String status = jObject.getString("status");
					if (status.equalsIgnoreCase("Success")) {
						userId = jObject.getString("UserAccountId");
						userEmail = jObject.getString("Email");
						firstName = jObject.getString("FirstName");
						lastName = jObject.getString("LastName");
						mobile = jObject.getString("MobileNumber");
						dob = jObject.getString("DateOfBirth");
						gender = jObject.getString("Sex");
						// For example, first name "Ann" and an empty last name give "Ann"; two
						// empty names fall back to the email.
						userName = (firstName + " " + lastName).trim();
						if (userName.length() == 0) {
							userName = userEmail;
						}
					}
					// Set last, so a reply missing one of the fields above is not a success.
					loginStatus = status;
					Log.i("Login Status", loginStatus);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (loginStatus.equalsIgnoreCase("Success")) {
					// The passcode is removed only when the stored session belongs to the user id
					// the server returned; otherwise the else branch replaces the session with the
					// new account.
					if (isFromPasscode && sessionManager.isLoggedIn()
							&& userId.equals(sessionManager.getUserId())) {
						// Forgot passcode: the data on the device stays, only the passcode goes.
						sessionManager.CreatePasscodeSession(false);
						sessionManager.createPasscode("");
						Toast.makeText(activity, "Passcode removed.",
								Toast.LENGTH_SHORT).show();
					} else {
						sessionManager.createLoginSession(userName, userId,
								userEmail, firstName, lastName, mobile, dob,
								gender);
						startFirstSync();
					}

					Intent intent = new Intent(activity, DashboardActivity.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_open_enter,
							R.anim.activity_open_exit);
					finish();
				} else if (loginStatus.length() > 0) {
					String msg = "The email address or password you entered is incorrect.";
					if (loginMessage.length() > 0
							&& !loginMessage.equalsIgnoreCase("Fail")) {
						msg = loginMessage;
					}
					showFailedDialog(msg);
				} else {
					// No status was parsed, so the cause is unknown and the user is asked to
					// retry.
					showFailedDialog("Login unsuccessful.\nPlease try again.");
				}
			}
		}.execute();
	}

	/**
	 * The first sync runs in stages: LyfeBucketService first starts only the count service
	 * (IsFirstSyncCount), then the lyfelet and note sync (IsFirstSync); the dashboard waits for the
	 * profile photo that DownloadService fetches.
	 */
	private void startFirstSync() {
		// These flags are set before the services below start.
		sessionManager.setIsFirstSync(true);
		sessionManager.setIsFirstSyncCount(true);
		isFirstLoginClick = true;

		try {
			LyfeBucketUtils.isForLyfeletDownload = false;
			Intent downloadService = new Intent(activity, DownloadService.class);
			startService(downloadService);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Same service intent and request code as BootReceiver, so this alarm replaces any
		// earlier one and logout can cancel it.
		Calendar cal = Calendar.getInstance();
		Intent intent = new Intent(activity, LyfeBucketService.class);
		// Request code 0 and flags 0 together with this intent identify the alarm.
		PendingIntent pintent = PendingIntent.getService(activity, 0, intent, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
		// The first trigger is the current time, so the service runs at once. After that it
		// repeats every serviceTimeToCall milliseconds and wakes the device when needed.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				LyfeBucketUtils.serviceTimeToCall, pintent);
	}

	/**
	 * Both failure branches of onPostExecute show their message through this dialog.
	 */
	private void showFailedDialog(String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle("Login Failed!");
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setCancelable(true).setPositiveButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	@Override
	public void onBackPressed() {
		try {
			// Dismissed first so a progress dialog still showing is not left attached to a
			// finishing activity.
			if (pd != null)
				pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On the forgot-passcode path, back returns to the passcode screen instead of the previous
		// activity.
		if (isFromPasscode) {
			Intent intent = new Intent(activity, PassCodeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Failures of the analytics calls are caught and logged, so they never stop the screen
		// from starting.
		try {
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Login");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try {
			// Pairs with activityStart and activateApp in onStart.
			EasyTracker.getInstance(this).activityStop(this);
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
