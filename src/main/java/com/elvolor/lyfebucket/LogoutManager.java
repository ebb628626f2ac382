/*
 * Runs the app's logout sequence, either after a three-choice confirmation dialog or directly
 * through logoutWithoutAlert. Both paths start the same ClearAllData background task. It shows a
 * progress dialog, then stops the app's services and cancels their alarm. It deletes the local
 * database, the files directory contents and the tips preferences, and empties the fragments'
 * static lists. On the UI thread it then dismisses the dialog and ends the session through
 * SessionManager. The progress dialog lives in the shared pd field, which lets the task's pre- and
 * post-execute steps reach it.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.elvolor.lyfebucket.circlemenu.MyCanvasesFragment;
import com.elvolor.lyfebucket.circlemenu.MyVidstationFragment;
import com.elvolor.lyfebucket.services.AllCanvasFilesServiceFinalAll;
import com.elvolor.lyfebucket.services.AllNoteContentServiceFinalAll;
import com.elvolor.lyfebucket.services.AllNoteSyncService;
import com.elvolor.lyfebucket.services.BookBackgroundService;
import com.elvolor.lyfebucket.services.BucketBackgroundService;
import com.elvolor.lyfebucket.services.CanvasBackgroundService;
import com.elvolor.lyfebucket.services.GetAllNotificationService;
import com.elvolor.lyfebucket.services.LyfeBucketService;

import java.io.File;

public class LogoutManager {
	private Activity activity;
	private SessionManager sessionManager;
	/**
	 * Created in ClearAllData.onPreExecute and dismissed in onPostExecute; null until a logout
	 * task has started.
	 */
	private ProgressDialog pd;
	private SharedPreferences mSharedPreferences;

	public LogoutManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Only "Yes" clears data; "Unsync Data" leaves local data in place and "No" just closes the
	 * dialog.
	 */
	public void logout() {

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		alertDialogBuilder.setTitle("Logout");
		alertDialogBuilder.setCancelable(true);
		// set dialog message
		alertDialogBuilder
				.setMessage("WARNING : Logging out will clear all your Lyfebucket data from your device.\nAre you sure you want to Logout?")
				.setCancelable(true)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// clear all local data, then log out
						dialog.dismiss();

						ClearAllData clearAllDataTask = new ClearAllData();
						clearAllDataTask
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR,
										new Void[] { null });
					}
				})
				.setNeutralButton("Unsync Data", new DialogInterface.OnClickListener() {
					// Hands control to UnsyncContentsActivity and finishes the current activity,
					// so back navigation does not return here.
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						
						Intent intent = new Intent(activity, UnsyncContentsActivity.class);
						activity.startActivity(intent);
						activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
						
						activity.finish();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						// if this button is clicked, just close
						// the dialog box and do nothing
						dialog.dismiss();
					}
				});

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show it
		alertDialog.show();

	}

	/**
	 * Same clearing task as the "Yes" button, for callers that have already confirmed or need no
	 * confirmation.
	 */
	public void logoutWithoutAlert() {

		ClearAllData clearAllDataTask = new ClearAllData();
		clearAllDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] { null });

	}

	/**
	 * Each cleanup stage sits in its own try/catch, so a failure in one stage is printed and the
	 * later stages, and the final logoutUser call, still run.
	 */
	private class ClearAllData extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.show();
				pd.setMessage("Logging out...\nClearing your Lyfebucket data may take some time.");
				// Non-cancelable so the user cannot dismiss the progress dialog while data is
				// still being removed.
				pd.setCancelable(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			try { // stop service
				activity.stopService(new Intent(activity,
						LyfeBucketService.class));
				activity.stopService(new Intent(activity,
						BookBackgroundService.class));
				activity.stopService(new Intent(activity,
						AllNoteSyncService.class));
				activity.stopService(new Intent(activity,
						AllNoteContentServiceFinalAll.class));
				activity.stopService(new Intent(activity,
						CanvasBackgroundService.class));
				activity.stopService(new Intent(activity,
						AllCanvasFilesServiceFinalAll.class));
				activity.stopService(new Intent(activity,
						BucketBackgroundService.class));
				activity.stopService(new Intent(activity,
						GetAllNotificationService.class));

				// cancel the scheduled alarm for the main service
				Intent intent = new Intent(activity, LyfeBucketService.class);
				// AlarmManager.cancel removes alarms whose PendingIntent matches this one, meaning
				// the same LyfeBucketService intent with request code 0.
				PendingIntent pintent = PendingIntent.getService(activity, 0,
						intent, 0);
				AlarmManager alarm = (AlarmManager) activity
						.getSystemService(Context.ALARM_SERVICE);
				alarm.cancel(pintent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Removes the app's SQLite database file; if it does not exist, deleteDatabase
				// just returns false and nothing is thrown.
				activity.deleteDatabase("lyfebucket.db");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Everything under the files directory is removed, including subdirectories and
			// their contents. The files directory itself stays.
			File file = new File(activity.getFilesDir() + "/");

			// deleteDir removes only the children, so getFilesDir() stays usable afterwards.
			try {
				deleteDir(file);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Clears every key in the "NeverShow" preferences file, then reinitialises the tip
				// flags with false.
				mSharedPreferences = activity.getSharedPreferences(
						"NeverShow",
						Context.MODE_PRIVATE);

				SharedPreferences.Editor editor = mSharedPreferences.edit();
				editor.clear();
				editor.commit();
				LyfeBucketUtils.initAllTipsParameters(false);

			} catch (Exception e) {
				e.printStackTrace();
			}

			try { // clear all List Fragment static list
				// These calls run on the background thread, not the UI thread.
				AllLyfeletsListFragment.resetAll();
				BookListFragment.resetAll();
				MyLyfeletsListFragment.resetAll();
				SharedLyfeletsListFragment.resetAll();

				NoteListFragment.resetAll();

				MyCanvasesFragment.resetAll();

				MyVidstationFragment.resetAll();

			} catch (Exception e) {
				e.printStackTrace();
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

			// clearing the session
			sessionManager = new SessionManager(activity);
			// Runs last, after the clearing work and the dialog dismissal, on the UI thread.
			sessionManager.logoutUser();
		}

	}

	/**
	 * Depth-first: each child is emptied by the recursive call before child.delete(), because
	 * File.delete fails on a non-empty directory. A plain file passed in is left untouched, since
	 * only directories are walked.
	 */
	private void deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				Log.e("FILENAME", children[i]);
				File child = new File(dir, children[i]);
				deleteDir(child);
				// The return value of delete is ignored, so a file that cannot be removed is
				// silently kept.
				child.delete();
			}
		}
	}

}
