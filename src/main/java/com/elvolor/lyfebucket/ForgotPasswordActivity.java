/*
 * Lets a user request a password reset link by email, then returns them to LoginActivity. onCreate
 * builds a custom action bar and sends both the reset button and the keyboard Done action to
 * checkPassword. checkPassword checks the network and the typed address before calling
 * asyntaskForForgotPass. That task shows a progress dialog, sends the address on a background
 * thread and stores the reply's status in loginStatus. It then reads that status on the UI thread
 * to pick a success or failure dialog. The pd field is shared by the task and both back paths, so
 * any open progress dialog can be dismissed when the user leaves.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import org.json.JSONObject;

public class ForgotPasswordActivity extends Activity {
	private Activity activity;
	private SessionManager sessionManager;
	private Typeface font;
	private Button btnForgot;
	private EditText etpassword;
	private AllWebServiceReader aws;
	/**
	 * Written in doInBackground and read in onPostExecute. It starts empty, so if a first request
	 * or its JSON parsing throws before a status is read, the value is not "Success" and the
	 * failure dialog is shown.
	 */
	private String loginStatus = "";
	/**
	 * Created in onPreExecute of each reset request and null until the first one, which is why
	 * both back handlers check it before dismissing.
	 */
	private ProgressDialog pd;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forgot_password);
		activity =this;
		sessionManager = new SessionManager(activity);
		
		aws=new AllWebServiceReader();
		
		ActionBar actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = activity.getLayoutInflater();
		
		// Custom action-bar layout that supplies the back button and the title, replacing the
		// default home icon and title hidden just above.
		View view = mInflater.inflate(R.layout.actionbar_signup, null);
		LinearLayout btnBack = (LinearLayout)view.findViewById(R.id.btnSignUpBack);
		TextView title = (TextView) view.findViewById(R.id.actionBarTitle);
		title.setText("Forgot Password");
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		
		
				font=Typeface.createFromAsset(activity.getAssets(),
				"fonts/Caviar Dreams Bold.ttf");
		
			// Action-bar back closes any progress dialog, hides the keyboard, then opens
			// LoginActivity and finishes this screen. Each step has its own try, so a failure in
			// one does not stop the navigation.
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						try {
						if (pd != null) {
								pd.dismiss();
						}
					} catch (Exception e1) {
					e1.printStackTrace();
					}
					try {

						etpassword.requestFocus();
						InputMethodManager imm = (InputMethodManager) activity
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								etpassword.getWindowToken(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent intent = new Intent(activity, LoginActivity.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
					finish();

				}
			});

		btnForgot = (Button)findViewById(R.id.btnForgot);
		etpassword = (EditText)findViewById(R.id.editText_forgotpassword);
		
		// Resizes the layout when the keyboard opens so the field and button stay visible.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		btnForgot.setTypeface(font);
		btnForgot.setOnClickListener(new View.OnClickListener() {
	
			@Override
			public void onClick(View arg0) {
				checkPassword();
			}
		});
		
		
		// Pressing Done on the keyboard runs the same check as the reset button.
		etpassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
				
					checkPassword();
				}
				// Returning false leaves the event unconsumed, so the keyboard's own Done handling
				// still runs after checkPassword.
				return false;
			}
		});
		
	}

	private void checkPassword() {
		if (sessionManager.isNetworkAvailable()) {
			if (etpassword.getText().toString().trim().length() == 0) {
				Toast.makeText(activity,
						"Please enter your email address to reset your password.", Toast.LENGTH_SHORT).show();
			} else if (!LyfeBucketUtils.validateEmail(etpassword
					.getText().toString().trim())) {
				Toast.makeText(activity,
						"Please enter a valid email address.", Toast.LENGTH_SHORT).show();
			}else{
				
				hideKeyboard(etpassword);
				
				asyntaskForForgotPass(etpassword.getText().toString().trim());
			}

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
	
	private void asyntaskForForgotPass(final String uname){
		AsyncTask<Void, Void, Void> getAccountInfo = new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				try{
					pd = new ProgressDialog(activity);
					pd.setMessage("Sending...");
					pd.setCancelable(true);
					pd.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				super.onPreExecute();
			}
			protected Void doInBackground(Void... params) {
				JSONObject jsonObject = null;
				try {
					// The trimmed address is appended after "Username=" to the FORGOT_PASSWORD
					// prefix. The reply is parsed as JSON and only its "status" string is kept.
					String response = aws.ReadService(LyfeBucketUtils.FORGOT_PASSWORD + "Username="+uname);
					Log.i("Login Response", response);
					jsonObject=new JSONObject(response);
					loginStatus=jsonObject.getString("status");
					Log.i("Login Status", loginStatus);
					
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				return null;
			}
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try{
					// Dismissed before the finishing check, so the progress dialog closes even
					// when the result is then ignored.
					pd.dismiss();
				}catch(Exception ex){
					ex.printStackTrace();
				}
				// If the screen is already closing, for example after back was pressed during the
				// request, no result dialog is shown.
				if (activity.isFinishing()) {
					return;
				}
				// The comparison ignores case, so "success" also counts. Any other value,
				// including the empty default, leads to the failure dialog.
				if (loginStatus.equalsIgnoreCase("Success")) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
					alertDialogBuilder.setTitle("Message sent");
					alertDialogBuilder.setMessage("A password reset link has been sent to your registered email address.");
					alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
								// cancel() also fires the OnCancelListener below, so pressing OK,
								// pressing back or touching outside all lead to LoginActivity.
								dialog.cancel();
								
						}	
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface arg0) {
							Intent intent_login = new Intent(activity,LoginActivity.class);
							startActivity(intent_login);
							activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
							finish();
							
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();

				} else {

					// This dialog has no cancel listener, so the user stays on this screen to
					// correct the address.
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
					alertDialogBuilder.setTitle("Failed!");
					alertDialogBuilder.setMessage("Email address entered does not exist in our database, please enter a valid email address.");
					alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
							dialog.cancel();
							
						}
					});
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				}

						
			}
		};
		getAccountInfo.execute();
	}
	
	 /**
	  * HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
	  */
	 private void hideKeyboard(View v) {
		    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		System.gc();
		try {
		if (pd != null) {
		pd.dismiss();
		pd = null;
		}
		} catch (Exception e) {
		e.printStackTrace();
		}
		Intent intent = new Intent(activity, LoginActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();

	}
	
	
	@Override
	public void onStart() {
	    super.onStart();
	    try
	    {
	    	EasyTracker.getInstance(this).activityStart(this);
		    AppEventsLogger.activateApp( this);
		    AppEventsLogger.newLogger(this).logEvent("Forgot Password");
	    }catch (Exception e) {
			e.printStackTrace();
		}
	   
	}
	
	@Override
	public void onStop() {
	    super.onStop();
	    try
	    {
		    EasyTracker.getInstance(this).activityStop(this);
		    AppEventsLogger.deactivateApp(this);
	    }catch (Exception e) {
			e.printStackTrace();
		}
	   
	}
}
