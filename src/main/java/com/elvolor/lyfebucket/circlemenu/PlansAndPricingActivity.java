/*
 * Fetches the list of storage packages from the web service and shows the first four as fixed
 * pairs of size and price labels. onCreate sets the layout, binds the labels through setupViews
 * and builds a custom action bar with a back control. If the network is available it starts the
 * fetch task; otherwise it shows a dialog that closes the screen. The task parses the JSON on a
 * pool thread into PackageGetSet objects and fills the labels on the UI thread. The progress
 * dialog field pd is shared by the task's start and end steps.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.PackageGetSet;
import com.elvolor.lyfebucket.services.Time;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PlansAndPricingActivity class is used to display all the available packages
 * to user
 * 
 */

public class PlansAndPricingActivity extends Activity {
	// Layout Variables

	private Activity activity;
	private ActionBar actionBar;

	private TextView textView;
	private LinearLayout buttonBack;

	/**
	 * Each label/price pair is filled from the package at the same list position: pair 1 from
	 * index 0, through pair 4 from index 3.
	 */
	private TextView txtPackage1, txtPackage1Price;
	private TextView txtPackage2, txtPackage2Price;
	private TextView txtPackage3, txtPackage3Price;
	private TextView txtPackage4, txtPackage4Price;

	private SessionManager sessionManager;
	/**
	 * Created in the task's onPreExecute and dismissed in onPostExecute; stays null until the
	 * first fetch starts.
	 */
	private ProgressDialog pd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set Layout View
		setContentView(R.layout.plans_and_pricing);
		try {
			// Intializing and Initiating Variables
			activity = this;
			sessionManager = new SessionManager(activity);
			// Must follow setContentView, because findViewById only finds views in the layout that
			// has already been set.
			setupViews();
			actionBar = activity.getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			View customView = activity.getLayoutInflater().inflate(
					R.layout.actionbar_myprofile, null);
			textView = (TextView) customView
					.findViewById(R.id.textviewNoteTitle);
			textView.setText("Plans And Pricing");
			buttonBack = (LinearLayout) customView
					.findViewById(R.id.btnNoteBack);
			actionBar.setCustomView(customView, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.WRAP_CONTENT));
			actionBar.setDisplayShowCustomEnabled(true);
			// The back control uses the same finish-plus-close-animation steps as onBackPressed,
			// so both exits look the same.
			buttonBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					activity.overridePendingTransition(
							R.anim.activity_close_enter,
							R.anim.activity_close_exit);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Instantiates a new AsyncTask to get the packages
			if (sessionManager.isNetworkAvailable()) {
				getServerData();
			} else {
				// Building Alert Dialog
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						activity);
				// set title
				alertDialogBuilder.setTitle("Network error!");
				alertDialogBuilder
						.setMessage("Internet connection is required.");
				// OK only cancels the dialog, and the cancel listener then finishes the activity,
				// so OK and the back key both leave the screen.
				alertDialogBuilder
						.setCancelable(true)
						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								})
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
										activity.overridePendingTransition(
												R.anim.activity_close_enter,
												R.anim.activity_close_exit);
									}
								});
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// show it
				alertDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Initialising all Layout Views to get their id's
	 */
	public void setupViews() {

		txtPackage1 = (TextView) findViewById(R.id.txtPackage1);
		txtPackage2 = (TextView) findViewById(R.id.txtPackage2);
		txtPackage3 = (TextView) findViewById(R.id.txtPackage3);
		txtPackage4 = (TextView) findViewById(R.id.txtPackage4);

		txtPackage1Price = (TextView) findViewById(R.id.txtPackage1Price);
		txtPackage2Price = (TextView) findViewById(R.id.txtPackage2Price);
		txtPackage3Price = (TextView) findViewById(R.id.txtPackage3Price);
		txtPackage4Price = (TextView) findViewById(R.id.txtPackage4Price);

	}

	/*
	 * Get Packages Details from Server
	 */
	private void getServerData() {
		// executeOnExecutor with THREAD_POOL_EXECUTOR lets this task run alongside other
		// AsyncTasks instead of waiting in the default serial queue.
		new AsyncTask<Void, Void, Void>() {
			private AllWebServiceReader aws = null;
			// Starts as "fail", so any exception before the status is read leaves a non-success
			// value and onPostExecute shows the error toast.
			private String statusAllPkg = "fail";
			private ArrayList<PackageGetSet> listPackages = new ArrayList<PackageGetSet>();

			protected void onPreExecute() {
				aws = new AllWebServiceReader();
				try {

					pd = new ProgressDialog(activity);
					pd.setMessage("Fetching plans...");
					pd.setCancelable(false);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				super.onPreExecute();
			};

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// =========== Packages Async started =========
					String getAllPkgResponse = aws
							.ReadService(LyfeBucketUtils.GET_ALL_PACKAGES
									+ sessionManager.getUserId());
					Log.e("getAllPackage data response", getAllPkgResponse
							+ "");
					JSONObject jsonObjectAll = new JSONObject(getAllPkgResponse);

					// Status is read before the array. If "Packages" is then missing, getJSONArray
					// throws and the catch resets the status to "fail", even though the server
					// said success.
					statusAllPkg = jsonObjectAll.getString("status");
					JSONArray jsonArray = jsonObjectAll
							.getJSONArray("Packages");
					for (int j = 0; j < jsonArray.length(); j++) {
						PackageGetSet packageGetSet = new PackageGetSet();
						JSONObject jsonObjectSub = jsonArray.getJSONObject(j);
						packageGetSet.setDuration(jsonObjectSub
								.getString("Duration"));
						packageGetSet
								.setDurationDetail(jsonObjectSub
										.getString("DurationDetail"));
						packageGetSet.setPackageId(jsonObjectSub
								.getInt("PackageId"));
						packageGetSet.setPackageName(jsonObjectSub
								.getString("PackageName"));

						String price = jsonObjectSub
								.getString("Price");
						// Only the exact string "0" is replaced: "0" becomes "Free", while "0.00"
						// or "4.99" pass through unchanged.
						if (price != null && price.equals("0")) {
							price = "Free";
						}
						packageGetSet.setPrice(price);

						String storageSize = jsonObjectSub
								.getString("StorageSize");
						// Storage is stored with its unit appended, e.g. "5" becomes "5 GB".
						packageGetSet.setStorageSize(storageSize + " GB");

						listPackages.add(packageGetSet);

					}

					// =========== Packages Async End =========
				} catch (JSONException jse) {
					jse.printStackTrace();
					statusAllPkg = "fail";
				} catch (Exception jse) {
					jse.printStackTrace();
					statusAllPkg = "fail";
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The comparison ignores case, so "success" and "SUCCESS" are both accepted.
					if (statusAllPkg.equalsIgnoreCase("Success")) {
						try {
							// At least four packages are required. With fewer, get throws
							// IndexOutOfBoundsException, the inner catch shows the error toast,
							// and labels filled before the failure keep their new text. Packages
							// beyond the fourth are ignored.
							PackageGetSet package1 = listPackages.get(0);
							PackageGetSet package2 = listPackages.get(1);
							PackageGetSet package3 = listPackages.get(2);
							PackageGetSet package4 = listPackages.get(3);

							// The first package's price is shown bare, e.g. "Free", with no "$" or
							// period.
							txtPackage1.setText(package1.getStorageSize()
									+ "");
							txtPackage1Price.setText(package1.getPrice() + "");

							txtPackage2.setText(package2.getStorageSize()
									+ "");
							// For example, price "4.99" gives "$ 4.99 Per " followed by whatever
							// Time.toFirstCapitalString returns for the duration detail.
							txtPackage2Price.setText("$ " + package2.getPrice()
									+ " Per "
									+ Time.toFirstCapitalString(package2
											.getDurationDetail()));

							txtPackage3.setText(package3.getStorageSize()
									+ "");
							txtPackage3Price.setText("$ " + package3.getPrice()
									+ " Per "
									+ Time.toFirstCapitalString(package3
											.getDurationDetail()));

							txtPackage4.setText(package4.getStorageSize()
									+ "");
							txtPackage4Price.setText("$ " + package4.getPrice()
									+ " Per "
									+ Time.toFirstCapitalString(package4
											.getDurationDetail()));

						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(activity, "Unable to load plans.",
									Toast.LENGTH_LONG).show();
						}

					} else {
						Toast.makeText(activity, "Unable to load plans.",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] { (Void) null });
	}

	/**
	 * super.onBackPressed already finishes the activity. The extra finish changes nothing, and
	 * overridePendingTransition replaces the default exit animation with the close animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		try {
			finish();
			activity.overridePendingTransition(R.anim.activity_close_enter,
					R.anim.activity_close_exit);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
