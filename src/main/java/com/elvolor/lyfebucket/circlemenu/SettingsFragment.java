/*
 * Account settings screen with three independent parts: Wi-Fi and mobile-data sync switches saved
 * through SessionManager, a local passcode that can be set, changed or removed, and a server-side
 * password change run by the ChangePassword task. onCreateView inflates the layout, wires the
 * switches through setSettingsMenu, binds the fields, and sets passcode widget visibility from
 * whether a passcode is stored. isEditClick is shared between the edit label and the
 * change-passcode button and decides which checks apply. pd is created in the task's onPreExecute
 * and dismissed in onPostExecute.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SettingsFragment shows a menu list of Account Setting
 * 
 */

public class SettingsFragment extends Fragment {

	private View view = null;
	/**
	 * isWifi and isMobileData only carry the value a switch listener is about to save; their
	 * starting values are never read.
	 */
	private boolean isWifi = false;
	private boolean isMobileData = false;
	private EditText edtOldPwd, edtNewPwd, edtCnfPwd;
	private EditText edtOldPsc, edtNewPsc, edtCnfPsc;
	private TextView textviewChangePwdlabel, textviewSyncSettingslabel,
			textview_passcode_edit,textview_passcode_changepassword;
	private Button btnRemove, btnChangePassword, btnChangePasscode;
	private String strOldPsc, strNewPsc, strCnfPsc, strOld, strNew, strCnf;
	private Activity activity;
	private SessionManager sessionManager;
	private ProgressDialog pd;
	/**
	 * false means the passcode controls are in set-or-remove mode; true means change mode, entered
	 * by tapping the edit label.
	 */
	private boolean isEditClick = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no container the fragment shows no UI and returns before any field is bound, so
		// none of the listeners exist.
		if (container == null) {
			return null;
		}
		view = inflater.inflate(R.layout.settings_menu, container, false);

		activity = getActivity();
		sessionManager = new SessionManager(activity);

		// Must run after view is inflated and sessionManager is created, since setSettingsMenu
		// reads both.
		setSettingsMenu();

		edtOldPwd = (EditText) view.findViewById(R.id.edt_account_oldpwd);
		edtNewPwd = (EditText) view.findViewById(R.id.edt_account_newpwd);
		edtCnfPwd = (EditText) view.findViewById(R.id.edt_account_confirmpwd);

		edtNewPsc = (EditText) view.findViewById(R.id.edt_passcode_newpwd);
		edtCnfPsc = (EditText) view.findViewById(R.id.edt_passcode_confirmpwd);
		edtOldPsc = (EditText) view.findViewById(R.id.edt_passcode_oldpwd);

		textview_passcode_edit = (TextView) view.findViewById(R.id.textview_passcode_edit);
		textview_passcode_changepassword=(TextView) view.findViewById(R.id.textview_passcode_changepassword);
		
		btnChangePasscode = (Button) view
				.findViewById(R.id.btnChangePasscode);
		btnRemove = (Button) view.findViewById(R.id.btnRemovePasscode);
		btnChangePassword = (Button) view.findViewById(R.id.btnChangePassword);

		textviewChangePwdlabel = (TextView) view
				.findViewById(R.id.textview_account_changepassword);
		textviewSyncSettingslabel = (TextView) view
				.findViewById(R.id.textview_account_sync_settings);

		// With a passcode stored, only the old-passcode box, the remove button and the edit label
		// are shown. Without one, the layout's own visibilities stay as they are.
		if (sessionManager.isPasscodeSet()) {
			btnRemove.setVisibility(View.VISIBLE);
			btnChangePasscode.setVisibility(View.GONE);
			edtNewPsc.setVisibility(View.GONE);
			edtCnfPsc.setVisibility(View.GONE);
			edtOldPsc.setVisibility(View.VISIBLE);
			textview_passcode_edit.setVisibility(View.VISIBLE);
		}

		textview_passcode_edit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap flips modes. The first tap shows all three passcode boxes and the
				// change button and relabels itself "Remove"; the next tap restores the
				// remove-only view and the label "Change".
				if (!isEditClick) {
					textview_passcode_edit.setText("Remove");
					isEditClick = true;
					btnRemove.setVisibility(View.GONE);
					btnChangePasscode.setVisibility(View.VISIBLE);
					edtNewPsc.setVisibility(View.VISIBLE);
					edtCnfPsc.setVisibility(View.VISIBLE);
					edtOldPsc.setVisibility(View.VISIBLE);
				} else {
					textview_passcode_edit.setVisibility(View.VISIBLE);
					textview_passcode_edit.setText("Change");
					isEditClick = false;
					btnRemove.setVisibility(View.VISIBLE);
					btnChangePasscode.setVisibility(View.GONE);
					edtNewPsc.setVisibility(View.GONE);
					edtCnfPsc.setVisibility(View.GONE);
					edtOldPsc.setVisibility(View.VISIBLE);
				}
			}
		});

		btnChangePassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strOld = edtOldPwd.getText().toString();
				strNew = edtNewPwd.getText().toString();
				strCnf = edtCnfPwd.getText().toString();

				// trim() only rejects blank or whitespace-only input; the untrimmed strings are
				// what get compared and sent.
				if (strOld.trim().length() > 0 && strNew.trim().length() > 0
						&& strCnf.trim().length() > 0) {
					if (sessionManager.isNetworkAvailable()) {
						// The match is exact and case-sensitive, so "abc " and "abc" count as
						// different.
						if (strNew.equals(strCnf)) {
							// Old password becomes params[0] and new becomes params[1] in
							// doInBackground.
							new ChangePassword().execute(strOld, strNew);
						} else {
							edtCnfPwd.setError("New Password and Confirm Password must be same.");
						}
					} else {
						Toast.makeText(activity, "No internet connection!",
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(activity, "Please enter password.",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		btnRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strOldPsc = edtOldPsc.getText().toString();
				strNewPsc = edtNewPsc.getText().toString();
				strCnfPsc = edtCnfPsc.getText().toString();

				// The typed passcode is compared untrimmed with the stored one. On a match only
				// CreatePasscodeSession(false) is called, and the widget visibility is not updated
				// here.
				if (strOldPsc.trim().length() > 0
						&& strOldPsc.equals(sessionManager
								.getPasscode())) {
					sessionManager
							.CreatePasscodeSession(false);
					Toast.makeText(activity, "Passcode removed successfully.",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(activity, "Passcode does not match.",
							Toast.LENGTH_SHORT).show();
				}

				// The old-passcode box is cleared whether or not removal succeeded, so a failed
				// attempt has to be retyped.
				edtOldPsc.setText("");

			}
		});

		btnChangePasscode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				strOldPsc = edtOldPsc.getText().toString();
				strNewPsc = edtNewPsc.getText().toString();
				strCnfPsc = edtCnfPsc.getText().toString();

				// In change mode the old passcode must also equal the stored one; outside it, only
				// the new and confirm values are checked.
				if (isEditClick) {
					if (strOldPsc.trim().length() > 0
							&& strNewPsc.trim().length() > 0
							&& strCnfPsc.trim().length() > 0
							&& strNewPsc.equals(strCnfPsc)
							&& strOldPsc.equals(sessionManager
									.getPasscode())) {
						sessionManager.createPasscode(strNewPsc);
						sessionManager
								.CreatePasscodeSession(true);
						Toast.makeText(activity,
								"Passcode changed successfully.",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(activity,
								"Somethig goes wrong, Try again.",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					if (strNewPsc.trim().length() > 0
							&& strCnfPsc.trim().length() > 0
							&& strNewPsc.equals(strCnfPsc)) {
						sessionManager.createPasscode(strNewPsc);
						sessionManager
								.CreatePasscodeSession(true);
						Toast.makeText(activity,
								"Passcode set successfully.",
								Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(activity,
								"Somethig goes wrong, Try again.",
								Toast.LENGTH_SHORT).show();
					}
				}

				// All three boxes are cleared after every attempt, success or not.
				edtNewPsc.setText("");
				edtCnfPsc.setText("");
				edtOldPsc.setText("");

			}
		});

		return view;
	}

	private void setSettingsMenu() {

		final ToggleButton btn_mobileData = (ToggleButton) view
				.findViewById(R.id.btn_mobiledata);
		final ToggleButton btn_wifi = (ToggleButton) view
				.findViewById(R.id.btn_wifi);

		Log.i("isWifi",sessionManager
				.getIsWifiData()
				+ "");
		Log.i("isMobile",sessionManager
				.getIsMobileData()
				+ "");

		// The saved state is applied before the listeners are attached, so these setChecked calls
		// do not trigger a save.
		if (sessionManager
				.getIsWifiData()) {
			btn_wifi.setChecked(true);
			btn_wifi.setBackgroundResource(R.drawable.switch_on);
		} else {
			btn_wifi.setChecked(false);
			btn_wifi.setBackgroundResource(R.drawable.switch_off);
		}

		if (sessionManager
				.getIsMobileData()) {
			btn_mobileData.setChecked(true);
			btn_mobileData.setBackgroundResource(R.drawable.switch_on);
		} else {
			btn_mobileData.setChecked(false);
			btn_mobileData.setBackgroundResource(R.drawable.switch_off);
		}
		
		// Each toggle flips the saved setting and updates its background
		btn_mobileData
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecin) {
						// The isChecin argument is ignored; the listener inverts the stored flag
						// instead. For example, a stored true is saved as false with the off
						// background, so each change event toggles the saved value.
						if (sessionManager.getIsMobileData()) {
							Log.i("ismobile checked", "inside");
							isMobileData = false;
							btn_mobileData.setBackgroundResource(R.drawable.switch_off);						
						} else {
							isMobileData = true;
							btn_mobileData.setBackgroundResource(R.drawable.switch_on);
						}
						sessionManager.saveMobileData(isMobileData);

					}

				});

		btn_wifi.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecin) {
				// Same inversion as the mobile-data switch: the stored Wi-Fi flag is flipped and
				// saved on every change event.
				if (sessionManager.getIsWifiData()) {
					Log.i("isWifi checked", "inside");
					isWifi = false;
					
									
					btn_wifi.setBackgroundResource(R.drawable.switch_off);
				} else {
					isWifi = true;
					btn_wifi.setBackgroundResource(R.drawable.switch_on);
				}
				sessionManager.saveWifiData(isWifi);

			}
		});

	}

	/**
	 * Posts the password change, turns the server's "msg" field into the result string, and shows
	 * it as a toast. The password fields are cleared only on one known success message.
	 */
	private class ChangePassword extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Sending...");
				// Because the dialog is cancelable, the user can dismiss it with back while the
				// request keeps running; onPostExecute still runs and shows the toast.
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String old = params[0];
			String newpwd = params[1];

			String status = "";

			// The passwords go in a POST form, so they stay out of the request URL.
			String response = "";
			// Any network failure is only logged and leaves response as "". new JSONObject("")
			// then throws, and the fallback message is returned.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(LyfeBucketUtils.CHANGE_PASSWORD);
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
				nameValuePairs.add(new BasicNameValuePair("oldpassword", old));
				nameValuePairs.add(new BasicNameValuePair("newpassword", newpwd));
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				response = EntityUtils.toString(httpclient.execute(httppost).getEntity());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				JSONObject jObj = new JSONObject(response);
				// The result is the server's "msg" text, not a status code, so the toast shows
				// whatever the server wrote.
				status = jObj.getString("msg");
			} catch (JSONException jse) {
				jse.printStackTrace();
				status = "Somethig goes wrong, Try again.";
			}

			return status;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			Toast.makeText(activity,
					(result + ""), Toast.LENGTH_LONG).show();

			// Only this message, compared ignoring case, counts as success; any other text leaves
			// the three password fields filled.
			if (result
					.equalsIgnoreCase("Your Password Changed Successfully.")) {
				edtCnfPwd.setText("");
				edtNewPwd.setText("");
				edtOldPwd.setText("");
			}
		}
	}

}
