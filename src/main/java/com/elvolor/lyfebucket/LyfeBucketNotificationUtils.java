/*
 * Shows the current user's pending notifications from the local "Notification" table one at a time
 * as Accept/Decline dialogs. getNotifFromDB loads matching rows into notifList off the UI thread,
 * then calls showNotifAlert, which shows the first entry. Each choice runs a background task that
 * calls the web service and reads the "status" field. The task then updates or deletes the local
 * row and calls showNotifAlert again. The walk stops when the list is empty, at which point
 * isNotifLoad becomes false. The db, pd and notifList fields are shared by all these steps.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.widget.Toast;

import com.elvolor.lyfebucket.pojo.NotificationGetSet;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LyfeBucketNotificationUtils {
	private SQLiteDatabase db;
	private ProgressDialog pd;
	private Activity activity;
	private DatabaseHandler dbHandler;
	private SessionManager sessionManager;
	/**
	 * Queue of notifications still to be offered; entries are removed after a handled answer, and
	 * the head is always the one shown.
	 */
	private ArrayList<NotificationGetSet> notifList;
	private AllWebServiceReader aws;
	/**
	 * Set by the caller and read through getBooleanNotifLoad; this class only ever resets it to
	 * false, when no notification is left to show.
	 */
	private boolean isNotifLoad = false;

	public LyfeBucketNotificationUtils(Activity activity, boolean isNotifLoad) {
		this.activity = activity;
		dbHandler = new DatabaseHandler(this.activity);
		sessionManager = new SessionManager(this.activity);
		aws = new AllWebServiceReader();

		this.isNotifLoad = isNotifLoad;
	}

	public boolean getBooleanNotifLoad() {
		return isNotifLoad;
	}

	/**
	 * Entry point of the dialog loop: query, filter, then show the first pending notification.
	 */
	public void getNotifFromDB() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Rebuilt on the UI thread before each query, so a second load starts from an
				// empty list rather than appending duplicates.
				notifList = new ArrayList<NotificationGetSet>();
			}

			@Override
			protected Void doInBackground(Void... params) {
				Cursor cursor = null;
				try {
					db = dbHandler.getReadableDatabase();

					String selectQuery = "SELECT * FROM "
							+ "Notification" + " WHERE "
							+ "UserId" + "=?";

					// The user id is bound as a "?" argument, so only the signed-in user's rows
					// are read.
					cursor = db.rawQuery(selectQuery,
							new String[] { String.valueOf(sessionManager.getUserId()) });

					// looping through all rows and adding pending requests to list
					if (cursor.moveToFirst()) {
						do {
							NotificationGetSet allnotifgetset = new NotificationGetSet();

							allnotifgetset.setActivityLogId(cursor.getString(cursor.getColumnIndex("LogId")));
							allnotifgetset.setActivityLogType(cursor.getString(cursor.getColumnIndex("LogType")));
							allnotifgetset.setCoverImagePath(cursor.getString(cursor.getColumnIndex("CoverImage")));
							allnotifgetset.setIsActive(cursor.getString(cursor.getColumnIndex("IsActive")));
							allnotifgetset.setIsDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")));
							allnotifgetset.setIsRead(cursor.getString(cursor.getColumnIndex("IsRead")));
							allnotifgetset.setNotifCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
							String notifid = cursor.getString(cursor.getColumnIndex("NotifId"));
							allnotifgetset.setNotifId(notifid);
							allnotifgetset.setNotifType(cursor.getString(cursor.getColumnIndex("Flag")));
							allnotifgetset.setText(cursor.getString(cursor.getColumnIndex("Text")));
							allnotifgetset.setUserId(cursor.getString(cursor.getColumnIndex("UserId")));

							// Only rows with LogType "5" that are not yet active are queued; for
							// example, a row with LogType "5" and IsActive "true" is skipped. A
							// null LogType or IsActive would throw and end the loop early through
							// the catch.
							if (allnotifgetset.getActivityLogType().equals("5") 
									&& allnotifgetset.getIsActive().equals("false")) {
								notifList.add(allnotifgetset);
							}
						} while (cursor.moveToNext());
					}

					cursor.close();
					db.close();

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					// Closes the cursor and database if an exception skipped the explicit close
					// calls above.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
					if (db != null && db.isOpen()) {
						db.close();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				showNotifAlert();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Shows notifList's head or, if nothing is left, clears isNotifLoad. Each task's onPostExecute
	 * calls back here, which drives the one-by-one walk.
	 */
	private void showNotifAlert() {
		if (notifList != null && notifList.size() > 0) {
			final NotificationGetSet getset = notifList.get(0);
			try {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
						activity);

				alertDialogBuilder.setTitle("Notification");
				// Dismissing the dialog by back or an outside touch runs neither task, so the walk
				// through the list stops there.
				alertDialogBuilder.setCancelable(true);
				// set dialog message
				alertDialogBuilder
						.setMessage(new StringBuilder(String.valueOf(getset.getText()))
								.toString())
						.setCancelable(true)
						.setPositiveButton("Accept",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

										AcceptNotif acceptNotif = new AcceptNotif();
										acceptNotif
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new NotificationGetSet[] { getset });
									}
								}).setNegativeButton("Decline",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();

										DeclineNotif declineNotif = new DeclineNotif();
										declineNotif
												.executeOnExecutor(
														AsyncTask.THREAD_POOL_EXECUTOR,
														new NotificationGetSet[] { getset });
									}
								});

				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();

				// show it
				alertDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Also reached when the query found nothing, or failed and left the list empty.
			isNotifLoad = false;
		}
	}

	/**
	 * Sends the acceptance to the server; the result's apiResponse carries the server's "status"
	 * text to onPostExecute.
	 */
	private class AcceptNotif extends
			AsyncTask<NotificationGetSet, Void, NotificationGetSet> {
		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Requesting...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPreExecute();
		}

		@Override
		protected NotificationGetSet doInBackground(
				NotificationGetSet... params) {
			
			NotificationGetSet notifGetSet = params[0];
			String response;
			try {
				// The request parameters are appended directly to
				// LyfeBucketUtils.ACCEPT_NOTIFICATION as a query string, without URL encoding.
				response = aws.ReadService(LyfeBucketUtils.ACCEPT_NOTIFICATION
						+ "ActivityLogId=" + notifGetSet.getActivityLogId()
						+ "&Id=" + notifGetSet.getNotifId() + "&Flag="
						+ notifGetSet.getNotifType() + "&UserAccountId="
						+ notifGetSet.getUserId());

				JSONObject json = new JSONObject(response);

				String status = json.getString("status");

				notifGetSet.setApiResponse(status);

			} catch (JSONException jse) {
				jse.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Returns the same object taken from notifList, so a later notifList.remove(result)
			// finds it.
			return notifGetSet;
		}

		@Override
		protected void onPostExecute(NotificationGetSet result) {
			super.onPostExecute(result);

			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// On "Success" the book-sync flag is reset, the local row is marked active and
				// read, and the entry leaves the list inside updateDB.
				if ("Success".equals(result.getApiResponse())) {
					sessionManager.setBookSynced(false);
					updateDB(result, true);
					LyfeBucketUtils.setnotifConfirmDialog(activity, result);
					
				} else {
					// failed
					Toast.makeText(
							activity,
							new StringBuilder(String.valueOf(result.getApiResponse()))
									.toString(), Toast.LENGTH_SHORT).show();
					
					// On any other status the entry is dropped without touching the database, so
					// it is not offered again in this run.
					notifList.remove(result);
				}

				// Continues with the next queued notification, or ends the loop if none remain.
				showNotifAlert();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Mirrors AcceptNotif with the decline endpoint; on success the local row is deleted instead
	 * of updated.
	 */
	private class DeclineNotif extends
			AsyncTask<NotificationGetSet, Void, NotificationGetSet> {
		@Override
		protected void onPreExecute() {
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Requesting...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.onPreExecute();
		}

		@Override
		protected NotificationGetSet doInBackground(
				NotificationGetSet... params) {
			NotificationGetSet notifGetSet = params[0];
			String response;
			try {
				response = aws.ReadService(LyfeBucketUtils.DECLINE_NOTIFICATION
						+ "ActivityLogId=" + notifGetSet.getActivityLogId()
						+ "&Id=" + notifGetSet.getNotifId() + "&Flag="
						+ notifGetSet.getNotifType() + "&UserAccountId="
						+ notifGetSet.getUserId());

				JSONObject json = new JSONObject(response);

				String status = json.getString("status");

				notifGetSet.setApiResponse(status);

			} catch (JSONException jse) {
				jse.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			return notifGetSet;
		}

		@Override
		protected void onPostExecute(NotificationGetSet result) {
			super.onPostExecute(result);

			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if ("Success".equals(result.getApiResponse())) {
					Toast.makeText(activity, "Notification declined.", Toast.LENGTH_SHORT).show();
					sessionManager.setBookSynced(false);
					updateDB(result, false);
				} else {
					// Unlike the accept path, the entry stays in notifList here, so the following
					// showNotifAlert offers the same notification again.
					Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
				}

				showNotifAlert();

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs on the UI thread, from onPostExecute. Accepting rewrites the row's flags; declining
	 * deletes it. Both match on NotifId and the current UserId and then remove the entry from
	 * notifList.
	 */
	private void updateDB(NotificationGetSet result, boolean isAccept) {

		try {
			db = dbHandler.getWritableDatabase();

			// The order must follow the placeholders: NotifId first, then UserId.
			String[] whereArgs = new String[] {
					String.valueOf(result.getNotifId()),
					String.valueOf(sessionManager.getUserId()) };

			if (isAccept) {
				// in case accept
				ContentValues cv = new ContentValues();
				cv.put("IsActive", "true");
				cv.put("IsDeleted", "false");
				cv.put("IsRead", "true");
				cv.put("LogType", "5");

				String whereClause = "NotifId"
						+ "=?" + " AND "
						+ "UserId"
						+ "=?";
				
				// The accepted row becomes IsActive "true", so the "IsActive = false" filter in
				// getNotifFromDB no longer queues it.
				db.update("Notification", cv, whereClause,
						whereArgs);

			} else {
				// in case decline
				db.execSQL("DELETE FROM " + "Notification"
						+ " WHERE " 
						+ "NotifId" + "=?"
						+ " AND "
						+ "UserId" + "=?",
						whereArgs
				);

			}

			db.close();

			// Skipped if the database step throws; the entry then stays queued and is shown again
			// by the next showNotifAlert.
			notifList.remove(result);

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// Guards the shared db field when an exception skipped the close above.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}
}
