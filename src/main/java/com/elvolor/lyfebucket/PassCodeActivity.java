/*
 * Asks for a passcode before letting the user continue. The entry is trimmed, must be non-empty,
 * and must equal the passcode stored by SessionManager. On a match the keyboard is hidden. The
 * user then goes to NotificationActivity when launched with the isFromNotif extra; otherwise they
 * go to the dashboard if logged in, or to login if not. Any of these routes finishes this
 * activity. The forgot link opens login with isFromPasscode set, and also finishes this activity.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.circlemenu.NotificationActivity;

/**
 * PasscodeActivity is for passcode.
 * Forgot passcode leads the user to the login screen.
 * 
 * */
public class PassCodeActivity extends Activity 
{
	TextView txtForgotPasscode;
	private Activity activity;
	private SessionManager sessionManager;
	/**
	 * Read once in onCreate from the launching intent's isFromNotif extra, defaulting to false. It
	 * decides which screen follows a correct passcode.
	 */
	private boolean isFromNotification=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode);

		activity = this;
		getActionBar().hide();

		sessionManager=new SessionManager(activity);

		//Bind controllers.
		final EditText edtPasscode=(EditText)findViewById(R.id.edtPasscode);
		Button btnEnter=(Button)findViewById(R.id.btnEnter);
		txtForgotPasscode=(TextView)findViewById(R.id.txtForgotPasscode);
		
		edtPasscode.requestFocus();
		InputMethodManager inputMgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//To show keyboard control.
		inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		
		isFromNotification=getIntent().getBooleanExtra("isFromNotif", false);

		btnEnter.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				//To check user has given valid passcode or not.
				//If passcode matches in store preference then open dashBoard. 
				if(edtPasscode.getText().toString().trim().length()>0
						&& edtPasscode.getText().toString().trim().equals(sessionManager.getPasscode()))
				{
					edtPasscode.requestFocus();
					InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	                mgr.hideSoftInputFromWindow(edtPasscode.getWindowToken(), 0);
	                
	                if(isFromNotification)
	                {
	                	Intent intent = new Intent(activity, NotificationActivity.class);
	    				// When forwarding to the notification screen, the isFromNotif extra is
	    				// passed on explicitly as false.
	    				intent.putExtra("isFromNotif", false);
	    				startActivity(intent);
	    				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
	    				finish();
	                }
	                else
	                {
		        		if(sessionManager.isLoggedIn())
		        		{
		        			Intent intent = new Intent(activity, DashboardActivity.class);
		        			startActivity(intent);
		        			activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
		        			finish();
		        		}
		        		else
		        		{
		        			Intent intent = new Intent(activity, LoginActivity.class);
		        			startActivity(intent);
		        			activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
		        			finish();
		        		}
	                }
				}
				else
					Toast.makeText(activity, "Wrong passcode.", Toast.LENGTH_SHORT).show();
			}
		});
		
		txtForgotPasscode.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
		        Intent intent = new Intent(activity, LoginActivity.class);
		        // Tells the login screen that it was opened from the forgot-passcode link rather
		        // than by a normal launch.
		        intent.putExtra("isFromPasscode",true);
		        startActivity(intent);
		        activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
		        finish();
			}
		});
	}
}
