/*
 * Runs the sign-up screen. It collects name, birth date, gender, email, an optional phone number
 * with a country dial code, and a password, checks them in a fixed order, and posts them as a
 * URL-encoded form to the register endpoint on a background task. The birth date lives only as
 * text in its field: the date picker writes it as "dd MMM,yyyy", and both setCurrentCalDate and
 * register parse that same pattern back, so the three patterns must stay in step. The country
 * picker rereads countries.json on each open and rebuilds a filtered list and a new CountryAdapter
 * on every keystroke. The server's msg text, held in registrationStatus, picks the result dialog;
 * the back key, the action-bar back view and a confirmed sign-up all open LoginActivity and finish
 * this screen.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SignUpActivity extends Activity {

	/**
	 * Holds this activity so listeners and inner classes can use it as their Context without
	 * qualifying SignUpActivity.this.
	 */
	private Activity activity;
	private SessionManager sessionManager;
	private String registrationStatus = "";
	private String userId = "";

	private EditText edtemail, edtfirstname, edtlastname, etpassword,
			edtContactNo, edtCountryCode, edtDOB;
	private RadioGroup radioSexGroup;
	private RadioButton radioSexButton;
	private Button btnsignup;
	/**
	 * Null until the first register call; every path that leaves the screen dismisses it, and
	 * onPostExecute dismisses it too.
	 */
	private ProgressDialog pd;
	private LinearLayout btnSignUpBack;
	private Typeface font;
	/**
	 * day, month and year seed the date picker. month is zero-based, as Calendar and
	 * DatePickerDialog use it; setCurrentCalDate overwrites all three from the birth-date field.
	 */
	private Calendar cal;
	private int day;
	private int month;
	private int year;
	private ImageView ivCal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setupViews, because findViewById only finds views once this layout is
		// inflated.
		setContentView(R.layout.sign_up);

		activity = this;

		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = activity.getLayoutInflater();
		// Inflated with no parent; the layout params are supplied to setCustomView instead.
		View mCustomView = mInflater.inflate(R.layout.actionbar_signup,
				null);
		btnSignUpBack = (LinearLayout) mCustomView
				.findViewById(R.id.btnSignUpBack);

		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		// Loaded before setupViews runs because that method applies it to the sign-up button;
		// swapping the order would pass a null typeface.
		font = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Caviar Dreams Bold.ttf");

		sessionManager = new SessionManager(activity);

		setupViews();

		// Get current date by calendar
		cal = Calendar.getInstance();
		// With an empty birth-date field, the picker opens on today's date from these values.
		day = cal.get(Calendar.DAY_OF_MONTH);
		month = cal.get(Calendar.MONTH);
		year = cal.get(Calendar.YEAR);

		btnSignUpBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The progress dialog and the keyboard are each handled in their own try so a
				// failure in either still lets navigation to LoginActivity happen.
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// Focusing the first-name field supplies a window token so the keyboard can be
					// hidden from it.
					edtfirstname.requestFocus();
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtfirstname.getWindowToken(),
							0);
				} catch (Exception e) {
					e.printStackTrace();
				}

				Intent intent = new Intent(SignUpActivity.this,
						LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_close_enter,
						R.anim.activity_close_exit);
				finish();
			}
		});

		btnsignup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				btnSignupClick();
			}

		});

		edtDOB.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Rereads the field first, so the picker opens on the date already entered rather
				// than today.
				setCurrentCalDate();

				LyfeBucketUtils.hideKeyboard(edtDOB, activity);
				DatePickerDialog dialog = new DatePickerDialog(activity,
						datePickerListener, year, month, day);
				dialog.show();

			}
		});

		// Neither field takes focus, so no keyboard appears; a tap only opens the matching picker.
		edtCountryCode.setFocusable(false);
		edtCountryCode.setClickable(true);
		
		edtDOB.setFocusable(false);
		edtDOB.setClickable(true);

		edtCountryCode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LyfeBucketUtils.hideKeyboard(edtCountryCode, activity);
				// listCountry is built fresh on each open and never changes while the dialog is
				// up; filterlistname is one list reused and cleared on every keystroke.
				final ArrayList<Country> listCountry = new ArrayList<Country>();
				final ArrayList<Country> filterlistname = new ArrayList<Country>();
				// Fills listCountry in place; if the asset can't be read or parsed, the dialog
				// shows an empty or partial list.
				getCountryResponse(listCountry);
				View promptView = LayoutInflater.from(activity).inflate(
						R.layout.dialog_countrycode, null);

				final Dialog dialog = new Dialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(promptView);
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				final ListView listViewCountries = (ListView) dialog
						.findViewById(R.id.listViewCountries);
				final TextView txtPageTitle = (TextView) dialog
						.findViewById(R.id.textviewNoteTitle);
				txtPageTitle.setText("Select Country");
				final EditText editTextSearch = (EditText) dialog
						.findViewById(R.id.editTextSearch);
				editTextSearch.setHint("Search country");
				editTextSearch.setTextColor(Color.parseColor("#F25649"));
				Button btnSearch = (Button) dialog.findViewById(R.id.btnSearch);

				// Swaps the title for the search field and forces the keyboard open on it.
				btnSearch.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						txtPageTitle.setVisibility(View.GONE);
						editTextSearch.setVisibility(View.VISIBLE);

						editTextSearch.requestFocus();
						((InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE))
								.toggleSoftInput(
										InputMethodManager.SHOW_FORCED, 0);
					}
				});

				listViewCountries.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Touching the list while searching hides the keyboard and search field
						// and brings the title back, but the filtered rows stay. Returning false
						// lets the touch still scroll the list and click rows.
						if (editTextSearch.getVisibility() == View.VISIBLE) {
							editTextSearch.requestFocus();
							InputMethodManager imm = (InputMethodManager) activity
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									editTextSearch.getWindowToken(), 0);

							editTextSearch.setVisibility(View.GONE);
							txtPageTitle.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});

				editTextSearch.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence cs, int arg1,
							int arg2, int arg3) {

						// Matching is a case-insensitive substring test on the trimmed query. Rows
						// whose name is shorter than the untrimmed query length are skipped. For
						// example, "an" keeps "Japan" and "Andorra". An empty query matches every
						// name, so clearing the search restores the full list.
						int textlength = editTextSearch.getText().length();
						Log.e("length", textlength + " && text = "
								+ editTextSearch.getText().toString());
						Log.e("listCountry size", (listCountry.size()) + "");
						Log.e("filterlistnames size",
								(filterlistname.size()) + "");
						filterlistname.clear();
						Log.e("listCountry size 2", (listCountry.size()) + "");

						for (int i = 0; i < listCountry.size(); i++) {
							Log.e("matching country",
									listCountry.get(i).getName() + "");
							if (textlength <= listCountry.get(i).getName()
									.length()) {
								Log.e("INSIDE", "IF");
								if (listCountry
										.get(i)
										.getName()
										.toLowerCase()
										.contains(
												editTextSearch.getText()
														.toString()
														.toLowerCase().trim())) {
									Log.e("INSIDE", "INNER IF");
									filterlistname.add(listCountry.get(i));

									Log.e("country match", listCountry.get(i)
											.getName()
											+ "");
								}
							} else {
								Log.e("country not match", listCountry.get(i)
										.getName()
										+ "");
							}
						}

						Log.e("size", filterlistname.size() + "");

						// The same filterlistname object is handed to each new adapter, so it is
						// only ever cleared and refilled, never replaced.
						AppendList(filterlistname, listViewCountries, dialog);
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
							int arg2, int arg3) {
					}

					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});

				// The first adapter shows the full list; the countryAdapter field is overwritten
				// on every open and every keystroke.
				countryAdapter = new CountryAdapter(listCountry, dialog);
				listViewCountries.setAdapter(countryAdapter);
				dialog.show();
			}
		});

		ivCal.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Same behaviour as tapping the birth-date field: reread the field, hide the
				// keyboard, open the picker.
				setCurrentCalDate();
				// Show the DatePickerDialog

				LyfeBucketUtils.hideKeyboard(ivCal, activity);
				DatePickerDialog dialog = new DatePickerDialog(activity,
						datePickerListener, year, month, day);
				dialog.show();

			}
		});

		etpassword.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Done on the password keyboard submits exactly as the button does. Returning
				// false leaves the default Done handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {

					btnSignupClick();

				}
				return false;
			}
		});
	}

	/**
	 * Turns the birth-date text back into picker values. "05 Mar,1990" parses and reformats to
	 * "05/03/1990", giving day 5, month 2 and year 1990. With an empty field nothing changes. If
	 * parsing fails, dd stays "", split gives [""], parseInt throws, and the outer catch keeps the
	 * previous values.
	 */
	private void setCurrentCalDate() {
		try {
			if (edtDOB.getText().toString().length() > 0) {
				String dd = "";
				try {

					// The MMM month names follow the device's default locale, as does the
					// formatter in the date listener, so both sides agree on one device.
					SimpleDateFormat f = new SimpleDateFormat("dd MMM,yyyy");
					Date d = f.parse(edtDOB.getText().toString());

					java.sql.Timestamp timestamp = new java.sql.Timestamp(
							d.getTime());
					long milliseconds = timestamp.getTime();
					System.out.println(milliseconds);

					Date date = new Date(milliseconds);
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"dd/MM/yyyy");

					dd = dateFormat.format(date);

					System.out.println(dd);

				} catch (Exception e) {
					e.printStackTrace();

				}

				String[] arr = dd.split("/");

				day = Integer.parseInt(arr[0]);
				// MM is 1-based in the text, but the picker wants Calendar's 0-based month, so
				// March (03) becomes 2.
				month = Integer.parseInt(arr[1]) - 1;
				year = Integer.parseInt(arr[2]);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receives the picker's zero-based month, adds one, parses it as "d-M-yyyy" and rewrites it as
	 * "dd MMM,yyyy". For example, year 1990, mm 2 and day 5 give "5-3-1990" and then "05 Mar,1990"
	 * in an English locale.
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		private String strStartDate;

		// when dialog box is closed, below method will be called.
		public void onDateSet(DatePicker view, int selectedYear, int mm,
				int selectedDay) {

			String dd = selectedDay + "-" + (mm + 1) + "-" + selectedYear;

			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");

			try {

				Date dateFromte = sdf.parse(dd);
				sdf.applyPattern("dd MMM,yyyy");
				strStartDate = sdf.format(dateFromte);

				edtDOB.setText(strStartDate);

				Log.i("Today", strStartDate);
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}

		}

	};

	/**
	 * Builds a new adapter over the given list instead of updating the existing one, then notifies
	 * it so the list redraws.
	 */
	private void AppendList(ArrayList<Country> listCountry,
			final ListView listViewCountries, Dialog dialog) {

		countryAdapter = new CountryAdapter(listCountry, dialog);
		listViewCountries.setAdapter(countryAdapter);
		countryAdapter.notifyDataSetChanged();
	}

	private CountryAdapter countryAdapter;

	/**
	 * Runs the checks in order, and only the first failing check shows its message. Phone is
	 * optional: an empty number passes, but a non-empty one must be exactly 10 characters after
	 * trimming and needs a country code. When both are wrong, the missing code message wins. So
	 * "12345" with "+91" asks for a valid number, and "9876543210" with no code asks for a country
	 * code.
	 */
	private void btnSignupClick() {
		if (edtfirstname.getText().toString().trim().length() == 0) {
			Toast.makeText(activity, "Please enter first name.",
					Toast.LENGTH_SHORT).show();
		} else if (edtlastname.getText().toString().trim().length() == 0) {
			Toast.makeText(activity, "Please enter last name.",
					Toast.LENGTH_SHORT).show();
		} else if (edtDOB.getText().toString().trim().length() == 0) {
			Toast.makeText(activity, "Please enter birth date.",
					Toast.LENGTH_SHORT).show();
		} else if (!LyfeBucketUtils.validateEmail(edtemail.getText().toString()
				.trim())) {
			Toast.makeText(activity, "Please enter a valid email address.",
					Toast.LENGTH_SHORT).show();
		} else if (edtContactNo.getText().toString().trim().length() != 0 && ((edtContactNo
				.getText().toString().trim().length() != 10) || edtCountryCode
				.getText().toString().trim().length() <= 0)) {
			if (edtCountryCode.getText().toString().trim().length() == 0) {
				Toast.makeText(activity, "Please select country code.",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(activity, "Please enter a valid mobile number.",
						Toast.LENGTH_SHORT).show();
			}
		} else if (!LyfeBucketUtils.validPassword(etpassword.getText()
				.toString().trim())) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			// set title
			alertDialogBuilder.setTitle("Password requirements");
			// set dialog message
			alertDialogBuilder
					.setMessage("- Minimum 6 characters long\n- 1 special character");
			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();

		} else if (sessionManager.isNetworkAvailable()) {
			int selectedId = radioSexGroup.getCheckedRadioButtonId();
			// The gender text sent to the server is the label of whichever radio button is checked
			// in the group.
			radioSexButton = (RadioButton) findViewById(selectedId);
			LyfeBucketUtils.hideKeyboard(edtfirstname, activity);
			// All values are trimmed, and the birth date goes as field text. Argument order is
			// password, email, first name, last name, birth date, sex, country code, phone.
			register(etpassword.getText().toString().trim(), edtemail
					.getText().toString().trim(), edtfirstname.getText()
					.toString().trim(), edtlastname.getText().toString().trim(),
					edtDOB.getText().toString().trim(), radioSexButton.getText()
							.toString().trim(), edtCountryCode.getText()
							.toString().trim(), edtContactNo.getText()
							.toString().trim());

		} else {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			// set title
			alertDialogBuilder.setTitle("Network error!");
			// set dialog message
			alertDialogBuilder.setMessage("No internet connection!");
			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});

			// create alert dialog
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show it
			alertDialog.show();
		}

	}

	/**
	 * Binds the form views and must run after setContentView and after font is loaded. It focuses
	 * first name and forces the keyboard open. Adjust-resize mode shrinks the window above the
	 * keyboard so the scroll view can reach lower fields.
	 */
	public void setupViews() {

		etpassword = (EditText) findViewById(R.id.etpassword);
		edtemail = (EditText) findViewById(R.id.edtemail);
		edtfirstname = (EditText) findViewById(R.id.edtfirstname);
		edtlastname = (EditText) findViewById(R.id.edtlastname);
		edtContactNo = (EditText) findViewById(R.id.edtPhone);

		edtDOB = (EditText) findViewById(R.id.txtDOB);
		radioSexGroup = (RadioGroup) findViewById(R.id.radioGender);
		btnsignup = (Button) findViewById(R.id.btnsignup);
		ivCal = (ImageView) findViewById(R.id.imageViewCal);

		edtCountryCode = (EditText) findViewById(R.id.edtCountryCode);

		edtfirstname.requestFocus();
		((InputMethodManager) this.getSystemService(Service.INPUT_METHOD_SERVICE))
				.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		ScrollView mainScrollView = (ScrollView) findViewById(R.id.scrollView_signUp);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btnsignup.setTypeface(font);
	}

	/**
	 * onPreExecute and onPostExecute run on the UI thread; doInBackground does the network call.
	 * The progress dialog is cancellable, but cancelling it only hides it; the request and the
	 * result dialog still follow.
	 */
	public void register(final String password, final String email,
			final String firstname, final String lastname, final String Dob,
			final String sex, final String countrycode, final String mobileno) {

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Creating account...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {

					// Converts "05 Mar,1990" into the strings "05", "03" and "1990", zero-padded
					// with a 1-based month. If parsing fails, dd stays "", datearray[1] throws,
					// and the outer catch turns this into the failure message.
					String currentDate = Dob;
					String dd = "";
					try {
						SimpleDateFormat f = new SimpleDateFormat("dd MMM,yyyy");
						Date d = f.parse(currentDate);

						java.sql.Timestamp timestamp = new java.sql.Timestamp(
								d.getTime());
						long milliseconds = timestamp.getTime();
						System.out.println(milliseconds);

						Date date = new Date(milliseconds);
						SimpleDateFormat dateFormat = new SimpleDateFormat(
								"dd/MM/yyyy");

						dd = dateFormat.format(date);

						System.out.println(dd);

					} catch (Exception e) {
						e.printStackTrace();

					}

					String[] datearray = dd.split("/");
					String date = datearray[0];
					String month = datearray[1];
					String year = datearray[2];

					String URL = LyfeBucketUtils.REGISTER;
					HttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost(URL);

					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// username is always sent empty; the account is keyed by the other fields.
					nameValuePairs.add(new BasicNameValuePair("username", ""));
					nameValuePairs.add(new BasicNameValuePair("FirstName",
							firstname));
					nameValuePairs.add(new BasicNameValuePair("LastName",
							lastname));
					nameValuePairs.add(new BasicNameValuePair("Date", date));
					nameValuePairs.add(new BasicNameValuePair("Month", month));
					nameValuePairs.add(new BasicNameValuePair("Year", year));
					nameValuePairs.add(new BasicNameValuePair("Sex", sex));
					nameValuePairs.add(new BasicNameValuePair("email", email));
					nameValuePairs.add(new BasicNameValuePair("password",
							password));

					// With no phone number, CountryCode is sent empty too, even if a code was
					// picked.
					if (mobileno.length() == 0) {
						nameValuePairs
								.add(new BasicNameValuePair("CountryCode", ""));
						nameValuePairs.add(new BasicNameValuePair(
								"MobileNumber", ""));
					} else {
						nameValuePairs.add(new BasicNameValuePair(
								"CountryCode", countrycode));
						nameValuePairs.add(new BasicNameValuePair(
								"MobileNumber", mobileno));
					}

					// UrlEncodedFormEntity encodes the pairs when it is constructed, so clearing
					// the list afterwards doesn't change the body.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					nameValuePairs.clear();
					System.gc();

					// Blocks this background thread until the server answers; a new
					// DefaultHttpClient is made for each sign-up.
					HttpEntity entity = httpclient.execute(httppost).getEntity();
					String result = EntityUtils.toString(entity);
					Log.i("SignUp Response", result + "");

					JSONObject jObject = new JSONObject(result);
					// The server's msg text drives every branch in onPostExecute: the exact
					// success text, "Fail", "Email already exists", or any other text shown as is.
					// The field is not cleared before a request; if the request throws, the catch
					// below replaces it with a failure message unless the success text was read.
					registrationStatus = jObject.getString("msg");
					if (registrationStatus.equals("User registered successfully")) {
						// If the success text arrives without UserAccountId, getString throws, and
						// the catch below keeps the success status, so the success dialog still
						// shows.
						userId = jObject.getString("UserAccountId");
						System.out.println(userId + "");
					}

					Log.i("Login Status", registrationStatus);
				}

				catch (Exception e) {
					e.printStackTrace();
					if (!"User registered successfully".equals(registrationStatus))
						registrationStatus = "Registration unsuccessful.\nPlease try again.";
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
				// A dialog can't be shown on a finishing activity, so the result is dropped if the
				// user already left.
				if (activity.isFinishing())
					return;
				// Compared ignoring case here but matched exactly in doInBackground. So a
				// differently cased success text still shows this dialog, but userId is not read.
				if (registrationStatus
						.equalsIgnoreCase("User registered successfully")) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					// set title
					alertDialogBuilder.setTitle("Registration Successful");
					// set dialog message
					alertDialogBuilder
							.setMessage("There is one step left. Please go to your email account and open the verification email we just sent to you. There you will find a link that you must follow to verify your email address. Once this step has been completed you can log in.");
					alertDialogBuilder.setCancelable(true)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.cancel();
										}
									})
							.setOnCancelListener(
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface dialog) {
											Intent intent = new Intent(
													SignUpActivity.this,
													LoginActivity.class);
											startActivity(intent);
											activity.overridePendingTransition(
													R.anim.activity_open_enter,
													R.anim.activity_open_exit);
											finish();

										}
									});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();

				} else if (registrationStatus.equals("Fail")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					// set title
					alertDialogBuilder.setTitle("Registration Failed!");
					// set dialog message
					alertDialogBuilder
							.setMessage("Registration unsuccessful.\nPlease try again.");
					alertDialogBuilder.setCancelable(true).setPositiveButton(
							"OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
				} else {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					// set title
					alertDialogBuilder.setTitle("Registration Failed!");
					// set dialog message

					if (registrationStatus == null)
						registrationStatus = "Registration unsuccessful.\nPlease try again.";

					String msg;
					// Only "Email already exists" is reworded. Any other text is shown as is,
					// including the local failure message set in the catch.
					if (registrationStatus.equals("Email already exists")) {

						msg = "Email Address already exists.";
					} else {
						msg = registrationStatus;
					}
					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder.setCancelable(true).setPositiveButton(
							"OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

					// create alert dialog
					AlertDialog alertDialog = alertDialogBuilder.create();
					// show it
					alertDialog.show();
				}
			}
		}.execute();
	}

	/**
	 * Sizes the buffer from available() and fills it with one read, then decodes it as UTF-8.
	 * Returns null on IOException, and getCountryResponse then fails inside its try, leaving the
	 * country list empty.
	 */
	public String loadJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getAssets().open("countries.json");

			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);

			is.close();

			json = new String(buffer, "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		return json;

	}

	/**
	 * Binds Country rows for the picker dialog and closes that dialog when a row is chosen.
	 */
	private class CountryAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private ArrayList<Country> listCountries;
		private Dialog dialog;

		public CountryAdapter(ArrayList<Country> listCountries, Dialog dialog) {
			inflater = (LayoutInflater) activity
					.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
			this.listCountries = listCountries;
			this.dialog = dialog;
		}

		@Override
		public int getCount() {
			return listCountries.size();
		}

		@Override
		public int getViewTypeCount() {
			// Each position is its own view type, so a recycled row is only reused for the same
			// position. With 200 countries there are 200 types; with zero or one item the count
			// stays at 1, the minimum a list allows.
			return listCountries.size() > 1 ? getCount() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the Country; callers read listCountries directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses a tagged Holder so the two text views are looked up once per inflated row. A new
		 * click listener is set on every bind, capturing this row's position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final Holder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.rowview_interests,
						parent, false);
				holder = new Holder();

				holder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewInterestRow);

				holder.textViewCode = (TextView) convertView
						.findViewById(R.id.textViewInterestRowCode);

				convertView.setTag(holder);

			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.textViewCode.setVisibility(View.VISIBLE);
			holder.textViewName.setText(listCountries.get(position).getName());
			holder.textViewCode.setText(listCountries.get(position).getCode());
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Errors while closing the dialog are swallowed so the chosen code is still
					// written to the field.
					try {
						dialog.dismiss();
						dialog.cancel();
					} catch (Exception e) {
						e.printStackTrace();
					}

					edtCountryCode.setText(listCountries.get(position)
							.getCode());
				}
			});
			return convertView;
		}

		private class Holder {
			TextView textViewName, textViewCode;
		}
	}

	/**
	 * Plain holder pairing a display name with a dial code, as read from the asset.
	 */
	private class Country {
		private String name;
		private String code;

		public Country() {
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

	}

	// fills the given list with the countries read from the assets json
	private void getCountryResponse(ArrayList<Country> listCountries) {
		// Entries with an empty dial_code are skipped, and spaces are removed from the rest, so
		// "+1 684" becomes "+1684". A missing key or malformed entry throws to the catch, which
		// stops the loop but keeps countries already added.
		String response = loadJSONFromAsset();

		try {

			String name;
			String code;

			JSONArray js = new JSONArray(response);

			for (int j = 0; j <= js.length() - 1; j++) {
				JSONObject jobjgroupin = js.getJSONObject(j);
				name = jobjgroupin.getString("name");
				code = jobjgroupin.getString("dial_code");
				if (code != null && code.length() > 0) {
					code = code.replace(" ", "");
					Country country = new Country();
					country.setName(name);
					country.setCode(code.trim());
					listCountries.add(country);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity; LoginActivity is then started with the push animation, and
		// the finish call below repeats the finish.
		super.onBackPressed();
		try {
			if (pd != null)
				pd.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(SignUpActivity.this, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

	/**
	 * Each start, including a return from the background, reports the screen to analytics and logs
	 * a "Signup" event. Failures are swallowed so tracking never blocks the screen.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Signup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		// Paired with onStart, so tracking stops whenever the screen is hidden.
		super.onStop();
		try {
			EasyTracker.getInstance(this).activityStop(this);
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
