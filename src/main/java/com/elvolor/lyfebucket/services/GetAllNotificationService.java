/*
 * Syncs the signed-in user's notifications from a web service into the local SQLite Notification
 * table, and posts a system notification for newly seen items when LyfeBucketUtils.isAppRunning is
 * false. For each intent, onHandleIntent first loads the stored row keys into NotifCheck objects,
 * then fetches the server JSON and splits items into update and insert lists by matching Flag,
 * LogId and NotifId. It then writes updates, inserts rows (downloading owner profile images into
 * files/profile), deletes stored rows whose LogId the server no longer returns, and calls the
 * is-read service. These steps share instance list fields, so their order matters: the key list
 * must exist before parsing, and the insert list must be filled before insertDB. Downloaded image
 * names are remembered in arrayListProfilePhoto, which lives from onCreate to onDestroy.
 */
package com.elvolor.lyfebucket.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.RemoteViews;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.circlemenu.NotificationActivity;
import com.elvolor.lyfebucket.pojo.NotificationGetSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on one worker thread and handles queued intents one at
 * a time, so the network and database calls below may block.
 */
public class GetAllNotificationService extends IntentService {
    private static final String PREF_NAME = "LoginPref_LyfeBucket";
    /**
     * Returned from onBind; bound clients in the same process can reach this instance through
     * getService.
     */
    private final IBinder mBinder = new ServiceBinder();
    private String TAG = GetAllNotificationService.class.getSimpleName();
    private SQLiteDatabase db;
    private DatabaseHandler dbHandler;
    private SessionManager sessionManager;

    private AllWebServiceReader aws;
    private ArrayList<String> arrayListProfilePhoto;
    private ArrayList<NotificationGetSet> arrayListNotification;
    private ArrayList<NotificationGetSet> arrayListNotificationTOUpdate;
    private ArrayList<NotificationGetSet> arrayListNotificationTOInsert;
    /**
     * Holds the keys of rows already stored for the current user, rebuilt on every intent; it
     * drives both the update/insert split and the deletion pass.
     */
    private ArrayList<NotifCheck> arrayListNotificationIdsDB;
    /**
     * Holds the ActivityLogIds from the latest server response; any stored row whose LogId is
     * missing from it gets deleted.
     */
    private ArrayList<String> arrayListNotificationIdsOnline;
    private boolean isJsonException = false;
    private int PRIVATE_MODE = 0;
    private SharedPreferences preferences;
    /**
     * Loaded once in onCreate from the "notifids" preference; only asynctaskGetAllNotifications2
     * reads it.
     */
    private Set<String> notifIdSet;
    private Context context;

    /**
     * Download state is kept in fields and reset at the start of each downloadImagetoPath call;
     * the streams are nulled in its finally block.
     */
    private InputStream inputStream;
    private FileOutputStream fos;
    private byte buffer[];
    private int count = 0, lenghtOfFile;
    private long total = 0;
    private int progress = 0;

    public GetAllNotificationService() {
        super("GetAllNotificationService");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopSelf();
        // The list is created in onCreate, so it is non-null here; clearing it drops the cache of
        // downloaded image names.
        arrayListProfilePhoto.clear();
        Date date = new Date();
        Log.i("service stop", date.getTime() + "");
        try {
            // Resets the shared empty-state text from resources; a missing resource is only
            // logged.
            LyfeBucketUtils.strEmptyNotification = getResources().getString(
                    R.string.empty_notification);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        arrayListProfilePhoto = new ArrayList<>();
        sessionManager = new SessionManager(GetAllNotificationService.this);
        aws = new AllWebServiceReader();
        dbHandler = new DatabaseHandler(this);
        // PRIVATE_MODE is 0, the value of Context.MODE_PRIVATE.
        preferences = getApplicationContext().getSharedPreferences(PREF_NAME,
                PRIVATE_MODE);
        // When the key is absent, getStringSet returns the supplied empty set.
        notifIdSet = preferences.getStringSet("notifids",
                new HashSet<String>());
        Date date = new Date();
        Log.i("GetAllNotificationService start", date.getTime() + "");
        Log.i("notif", "started");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "show");
        // Shown notifications are cleared only if the app is flagged as running and an earlier
        // setNotif call has stored a manager.
        if (LyfeBucketUtils.notificationmanager != null
                && LyfeBucketUtils.isAppRunning)
            LyfeBucketUtils.notificationmanager.cancelAll();
        // If the local read fails it returns true and the whole sync is skipped, so an empty or
        // partial key list is never used to decide between update and insert.
        boolean isException = getAllNotifIdFromDB();
        if (!isException)
            asynctaskGetAllNotifications();
    }

    private boolean getAllNotifIdFromDB() {
        boolean isException = false;
        arrayListNotificationIdsDB = new ArrayList<>();
        try {
            db = dbHandler.getWritableDatabase();
            String selectQuery = "SELECT * FROM Notification WHERE UserId=?";
            Cursor cur = db.rawQuery(selectQuery,
                    new String[]{String.valueOf(sessionManager.getUserId())});
            // An empty result leaves the key list empty, and every server item is then treated as
            // new and inserted.
            if (cur.moveToFirst()) {
                do {
                    String notiflogid = cur.getString(cur
                            .getColumnIndex("LogId"));
                    String notifid = cur.getString(cur.getColumnIndex("NotifId"));
                    String flag = cur.getString(cur.getColumnIndex("Flag"));
                    NotifCheck notifCheck = new NotifCheck();
                    notifCheck.setFlag(flag);
                    notifCheck.setLogId(notiflogid);
                    notifCheck.setNotifId(notifid);
                    arrayListNotificationIdsDB.add(notifCheck);
                } while (cur.moveToNext());
            }
            cur.close();
            db.close();
        } catch (Exception e) {
            if (db != null && db.isOpen())
                db.close();
            isException = true;
            e.printStackTrace();
        }
        return isException;
    }

    // Getting All Notification

	private void asynctaskGetAllNotifications() {
        // Fresh lists on each call keep items from earlier intents out of this run's notification
        // and writes.
        arrayListNotification = new ArrayList<>();
        arrayListNotificationTOUpdate = new ArrayList<>();
        arrayListNotificationTOInsert = new ArrayList<>();
        arrayListNotificationIdsOnline = new ArrayList<>();
        isJsonException = false;
        // ReadService returns the response body as a string before parsing starts; the user id is
        // appended directly to the endpoint URL.
        String response = aws.ReadService(LyfeBucketUtils.GET_ALL_NOTIFICATION_BY_USERID
				+ sessionManager.getUserId());
		try {
            JSONObject job = new JSONObject(response);
            String status = job.getString("status");
			// A non-success status returns before any notification, database write, deletion or
			// is-read call, so the local table stays as it was.
			if (!status.equalsIgnoreCase("Success")) {
				return;
			}
            JSONArray jArray = job.getJSONArray("Notifications");
            Log.i("json size", jArray.length() + "");
            for (int i = 0; i < jArray.length(); i++) {
                NotificationGetSet notificationGetSet = new NotificationGetSet();
                JSONObject jObj = jArray.getJSONObject(i);
                String activityLogid = jObj.getString("ActivityLogId");
                String activityLogType = jObj.getString("ActivityLogType");
                String text = jObj.getString("ActivityLogMessage");
                String id = jObj.getString("Id");
                // The id is recorded before the other fields are read. If a later getString
                // throws, the catch block sets isJsonException, which skips every write and
                // deletion.
                arrayListNotificationIdsOnline.add(activityLogid);
                String isActive = jObj.getString("IsActive");
                String isDeleted = jObj.getString("IsDeleted");
                String notifType = jObj.getString("Flag");
                String date = jObj.getString("CreateDate");
                // An empty CreateDate is passed to Time.convertToLong as "0".
                if (date.equals("")) {
                    date = "0";
                }
                long createdate = Time.convertToLong(date);
                String isRead = jObj.getString("IsRead");
                String userid = jObj.getString("UserAccountId");
                String ownerProfileImage = jObj.getString("OwnerProfileImage");
                notificationGetSet.setNotifId(id);
                notificationGetSet.setText(Time.toFirstCapitalString(text));
                notificationGetSet.setActivityLogType(activityLogType);
                notificationGetSet.setActivityLogId(activityLogid);
                notificationGetSet.setIsActive(isActive);
                notificationGetSet.setIsDeleted(isDeleted);
                notificationGetSet.setNotifType(notifType);
                notificationGetSet.setCoverImagePath("");
                notificationGetSet.setNotifCreatedDate(String
                        .valueOf(createdate));
                notificationGetSet.setIsRead(isRead);
                notificationGetSet.setUserId(userid);
                notificationGetSet.setOwnerProfileImage(ownerProfileImage);

                // A match needs all three values to be equal. For example, an item with the same
                // LogId and NotifId as a stored row but a different Flag is inserted as a new row.
                // The else branch resets the flag on each miss, and break stops the loop at the
                // first hit.
                boolean isForUpdate = false;
                for (int k = 0; k < arrayListNotificationIdsDB.size(); k++) {
                    NotifCheck notifCheck = arrayListNotificationIdsDB.get(k);
                    if (notifCheck.getFlag().equals(notifType)
                            && notifCheck.getLogId().equals(activityLogid)
                            && notifCheck.getNotifId().equals(id)) {
						isForUpdate = true;
						break;
					} else {
						isForUpdate = false;
					}
				}
				// Only items not found locally go into arrayListNotification, so the system
				// notification lists just those.
				if (isForUpdate) {
					arrayListNotificationTOUpdate.add(notificationGetSet);
				} else {
					arrayListNotificationTOInsert.add(notificationGetSet);
					arrayListNotification.add(notificationGetSet);
				}
			}
		} catch (JSONException e) {
			isJsonException = true;
			e.printStackTrace();
		}
		// Any JSONException skips the notification, the database writes, the deletion pass and the
		// is-read call together.
		if (!isJsonException) {
			// The notification is posted before the database writes and uses only the new items.
			if (!LyfeBucketUtils.isAppRunning && arrayListNotification.size() > 0) {
				setNotif();
			}
			updateDB();
			insertDB();
			// Rows the server no longer lists (withdrawn or deleted there) are removed here too.
			for (NotifCheck notifCheck : arrayListNotificationIdsDB) {
				// Only LogId is compared. A stored row is kept if any online item shares its
				// LogId, even when its Flag or NotifId differs. contains scans the list once for
				// each stored row.
				if (!arrayListNotificationIdsOnline.contains(notifCheck.getLogId()))
					deleteFromDB(notifCheck.getLogId());
			}
			// Runs after the local writes; the response status is only logged.
			SetNotifToRead();
		}
	}

	/**
	 * Deletes only rows that belong to the current user. Only SQLException is caught, and the
	 * database is closed on that path.
	 */
	private void deleteFromDB(String id) {
		try {
			db = dbHandler.getWritableDatabase();
			db.execSQL("DELETE FROM Notification WHERE LogId=? AND UserId=?",
					new Object[]{String.valueOf(id), String.valueOf(sessionManager.getUserId())});

			db.close();
		} catch (SQLException e) {
			if (db != null && db.isOpen())
				db.close();
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the same endpoint, keeps items whose Id is not in notifIdSet and whose IsRead is
	 * exactly "false", and copies inactive type "5" items into LyfeBucketUtils.notificationList;
	 * it writes nothing to the database. arrayListNotification is allocated only in
	 * asynctaskGetAllNotifications, so that method must have run on this instance first.
	 */
	private void asynctaskGetAllNotifications2() {
		String response = aws.ReadService(LyfeBucketUtils.GET_ALL_NOTIFICATION_BY_USERID
				+ sessionManager.getUserId());
		try {
			JSONObject job = new JSONObject(response);
			String status = job.getString("status");
			if (!status.equalsIgnoreCase("Success"))
				return;

			JSONArray jArray = job.getJSONArray("Notifications");
			Log.i("json size", jArray.length() + "");
			Log.i("NOTIFSET", notifIdSet.size() + "");
			for (int i = 0; i < jArray.length(); i++) {
				NotificationGetSet notificationGetSet = new NotificationGetSet();
				JSONObject jObj = jArray.getJSONObject(i);
				String activityLogid = jObj.getString("ActivityLogId");
				String activityLogType = jObj.getString("ActivityLogType");
				String text = jObj.getString("ActivityLogMessage");
				String id = jObj.getString("Id");
				String isActive = jObj.getString("IsActive");
				String isDeleted = jObj.getString("IsDeleted");
				String notifType = jObj.getString("Flag");
				String coverImage = jObj.getString("CoverImage");
				String date = jObj.getString("CreateDate");
				String isRead = jObj.getString("IsRead");
				String userid = jObj.getString("UserAccountId");
				String ownerProfileImage = jObj.getString("OwnerProfileImage");
				notificationGetSet.setNotifId(id);
				notificationGetSet.setText(text);
				notificationGetSet.setActivityLogType(activityLogType);
				notificationGetSet.setActivityLogId(activityLogid);
				notificationGetSet.setIsActive(isActive);
				notificationGetSet.setIsDeleted(isDeleted);
				notificationGetSet.setNotifType(notifType);
				notificationGetSet.setCoverImagePath(coverImage);
				notificationGetSet.setNotifCreatedDate(date);
				notificationGetSet.setIsRead(isRead);
				notificationGetSet.setUserId(userid);
				notificationGetSet.setOwnerProfileImage(ownerProfileImage);
				// The set comes from preferences with an empty default, so the null branch only
				// logs. The comparison with "false" is case-sensitive.
				if (notifIdSet != null) {
					if (!notifIdSet.contains(id) && isRead.equals("false")) {
						arrayListNotification.add(notificationGetSet);
					}
				} else {
					Log.v("NOTIFSET", "null");
				}
			}

			Log.i("new notif size", arrayListNotification.size() + "");

			// Replaced on each call, so the shared static list holds only matches from the latest
			// response.
			LyfeBucketUtils.notificationList = new ArrayList<NotificationGetSet>();
			for (NotificationGetSet getSet : arrayListNotification) {
				if (getSet.getActivityLogType().equals("5")
						&& getSet.getIsActive().equals("false")) {
					LyfeBucketUtils.notificationList.add(getSet);
				}
			}
			Log.i("not active notif",
					LyfeBucketUtils.notificationList.size() + "");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("isAppRunning",
				LyfeBucketUtils.isAppRunning + "");
		if (!LyfeBucketUtils.isAppRunning && arrayListNotification.size() > 0) {
			Log.v("inside", "IF");
			setNotif();
		} else {
			Log.v("inside", "ELSE");
		}

		// Cleared so the next use of the shared list starts empty.
		arrayListNotification.clear();
	}

	/**
	 * Maps each stored column of the user's rows onto a NotificationGetSet, mirroring the keys
	 * used by updateDB and insertDB.
	 */
	private void getAllNotifFromDB() {
		ArrayList<NotificationGetSet> arrayList = new ArrayList<>();
		db = dbHandler.getReadableDatabase();
		String selectQuery = "SELECT * FROM Notification WHERE UserId=?";
		Cursor cursor = db.rawQuery(selectQuery,
				new String[]{String.valueOf(sessionManager.getUserId())});
		if (cursor.moveToFirst()) {
			do {
				NotificationGetSet allnotifgetset = new NotificationGetSet();
				String logid = cursor.getString(cursor.getColumnIndex("LogId"));
				allnotifgetset.setActivityLogId(logid);
				allnotifgetset.setActivityLogType(cursor.getString(cursor
						.getColumnIndex("LogType")));
				allnotifgetset.setCoverImagePath(cursor.getString(cursor
						.getColumnIndex("CoverImage")));
				allnotifgetset.setIsActive(cursor.getString(cursor
						.getColumnIndex("IsActive")));
				allnotifgetset.setIsDeleted(cursor.getString(cursor
						.getColumnIndex("IsDeleted")));
				allnotifgetset.setIsRead(cursor.getString(cursor
						.getColumnIndex("IsRead")));
				allnotifgetset.setNotifCreatedDate(cursor.getString(cursor
						.getColumnIndex("CreatedDate")));
				String notifid = cursor.getString(cursor
						.getColumnIndex("NotifId"));
				allnotifgetset.setNotifId(notifid);
				allnotifgetset.setNotifType(cursor.getString(cursor
						.getColumnIndex("Flag")));
				allnotifgetset
						.setText(cursor.getString(cursor.getColumnIndex("Text")));
				allnotifgetset.setUserId(cursor.getString(cursor
						.getColumnIndex("UserId")));
				arrayList.add(allnotifgetset);
			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
	}

	/**
	 * Each pending update rewrites the stored columns of the row matched by the same three keys
	 * plus the user id. LogId and UserId are left out of the values because they identify the row.
	 * An update that matches no row changes nothing.
	 */
	private void updateDB() {

		try {
			db = dbHandler.getWritableDatabase();
			for (int i = 0; i < arrayListNotificationTOUpdate.size(); i++) {
				NotificationGetSet getSet = arrayListNotificationTOUpdate
						.get(i);
				ContentValues cv = new ContentValues();
				cv.put("CoverImage", getSet.getCoverImagePath());
				cv.put("CreatedDate", getSet.getNotifCreatedDate());
				cv.put("Flag", getSet.getNotifType());
				cv.put("IsActive", getSet.getIsActive());
				cv.put("IsDeleted", getSet.getIsDeleted());
				cv.put("IsRead", getSet.getIsRead());
				cv.put("NotifId", getSet.getNotifId());
				cv.put("LogType", getSet.getActivityLogType());
				cv.put("Text", getSet.getText());
				// String.valueOf turns a null field into the text "null", which then matches no
				// stored row.
				String whereClause = "Flag=? AND NotifId=? AND LogId=? AND UserId=?";
				String[] whereArgs = new String[]{
						String.valueOf(getSet.getNotifType()),
						String.valueOf(getSet.getNotifId()),
						String.valueOf(getSet.getActivityLogId()),
						String.valueOf(sessionManager.getUserId())};
				db.update("Notification", cv, whereClause, whereArgs);
			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * Inserts each new item with the current user id. Because the owner image is downloaded inside
	 * the loop, the database stays open during each network fetch.
	 */
	private void insertDB() {

		try {
			db = dbHandler.getWritableDatabase();
			for (int i = 0; i < arrayListNotificationTOInsert.size(); i++) {
				NotificationGetSet getSet = arrayListNotificationTOInsert.get(i);
				ContentValues cv = new ContentValues();
				cv.put("CoverImage", getSet.getCoverImagePath());
				cv.put("CreatedDate", getSet.getNotifCreatedDate());
				cv.put("Flag", getSet.getNotifType());
				cv.put("NotifId", getSet.getNotifId());
				cv.put("IsActive", getSet.getIsActive());
				cv.put("IsDeleted", getSet.getIsDeleted());
				cv.put("IsRead", getSet.getIsRead());
				cv.put("LogId", getSet.getActivityLogId());
				cv.put("LogType", getSet.getActivityLogType());
				cv.put("Text", getSet.getText());
				cv.put("UserId", sessionManager.getUserId());
				String[] pathArray = getSet.getOwnerProfileImage().split("/");
				String name = pathArray[pathArray.length - 1];
                if (name.contains("&width=200")) {
                    name = name.replace("&width=200", "");
                }
                // Only the in-memory list is checked, so a file saved by an earlier service
                // instance is downloaded again and overwritten.
                if (arrayListProfilePhoto == null
						|| (arrayListProfilePhoto != null && !arrayListProfilePhoto
						.contains(name)))
					downloadImagetoPath(
							getSet.getOwnerProfileImage().replaceAll(" ", "%20"),
							name);

				// The column stores the local file name, not the URL, and it is written even if
				// the download failed.
				cv.put("OwnerImage", name);
				db.insert("Notification", null, cv);

			}
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}

	}

	/**
	 * Returns true only when files/profile/imgName exists; any exception yields false.
	 */
	private boolean isFileExists(String imgName) {
		boolean flag = false;
		try {
			File f = new File(getFilesDir() + "/profile/" + imgName);
			if (f.exists()) {
				flag = true;
			} else {
				flag = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return flag;
	}

	/**
	 * Ensures files/profile exists and deletes any old copy, then streams the body in 1 KB chunks
	 * to the file and to an in-memory buffer. Any Throwable is caught, and the name is then not
	 * added to the cache.
	 */
	private void downloadImagetoPath(final String url, final String imgName) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			System.out
					.println("URL [" + url + "] - Name [" + imgName + "]");
			URL ulrn = new URL(url);
			URLConnection con = ulrn.openConnection();
			con.connect();
			lenghtOfFile = con.getContentLength();
            Log.v(TAG, "lenghtOfFile = " + lenghtOfFile);
            try {
				File directFiles = new File(getFilesDir() + "/profile/");
				if (!directFiles.exists() && directFiles.mkdirs()) {
                    Log.i("PROFILE DIRECTORY", "Created");
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
            File f = new File(getFilesDir() + "/profile/" + imgName);
            if (f.exists()) {
                f.delete();
            }
            File file = new File(getFilesDir() + "/profile/" + imgName);
            fos = new FileOutputStream(file);
            inputStream = con.getInputStream();
            buffer = new byte[1024];
            count = 0;
            total = 0;
            progress = 0;
            double totalsize = lenghtOfFile;
            // Converts bytes to megabytes rounded to two decimals: 2,500,000 bytes gives
            // round(250)/100 = 2.5, and downloadedSize becomes 2.5/20 = 0.125 for each 5% step.
            totalsize = Math.round((totalsize / 1000000) * 100) / 100.00d;
            double downloadedSize = totalsize / 20.00d;
            Log.v(TAG, "total size = " + totalsize);
            Log.v(TAG, "download part = " + downloadedSize);
            while ((count = inputStream.read(buffer)) != -1) {
				total += count;
				// The cast applies to total before the multiplication. For example, 512,000 of
				// 1,024,000 bytes gives 50. An unknown length (-1) gives negative values, and a
				// length of 0 throws ArithmeticException, which the outer catch handles.
				int progress_temp = (int) total * 100 / lenghtOfFile;
				// Logs only when the percentage reaches a new multiple of 5. The part number is
				// computed by integer division, so 50 gives 10.0.
				if (progress_temp % 5 == 0) {
					if (progress != progress_temp) {
						double part = progress_temp / 5;
						progress = progress_temp;
						Log.v(TAG, "part = " + part + " && progress = "
								+ progress_temp + "%");

						double partSize = (downloadedSize * part);
					}

				}
				fos.write(buffer, 0, count);
				baos.write(buffer, 0, count);
			}
			inputStream.close();
			fos.close();
			baos.close();
			// Added only after the whole body has been copied and the streams closed.
			arrayListProfilePhoto.add(imgName);
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// IOUtils.closeQuietly ignores nulls and close errors, so this is safe to run after
			// the streams were already closed above.
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(fos);
			inputStream = null;
			fos = null;
		}
		System.gc();
	}

	/**
	 * Calls the is-read endpoint for the user; the status is only logged and JSON errors are only
	 * printed.
	 */
	private void SetNotifToRead() {
		String responseIsRead = aws.ReadService(LyfeBucketUtils.ISREAD_NOTIFICATION
				+ sessionManager.getUserId());
		try {
			JSONObject job = new JSONObject(responseIsRead);
			String status = job.getString("status");
			Log.v("ISRead response", status + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads arrayListNotification.get(0), so the list must be non-empty; both callers check that
	 * its size is greater than 0 first.
	 */
	private void setNotif() {
		Bitmap icon = BitmapFactory.decodeResource(getResources(),
                R.drawable.ic_launcher);
        NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context).setAutoCancel(true)
                        .setContentTitle("Lyfebucket Notification")
                        .setContentText(arrayListNotification.get(0).getText()).setSmallIcon(R.drawable.ic_launcher)
                        .setLights(Color.parseColor("#0000FF"), 1000, 1500)
                        .setLargeIcon(Bitmap.createScaledBitmap(icon, 100, 100,
						false));

		NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
		// Sets a title for the Inbox in expanded layout

		inboxStyle.setBigContentTitle("Lyfebucket Notification");

		// Moves events into the expanded layout
		int count = arrayListNotification.size();
		// At most three lines are shown. For example, five new items give three lines plus "+2
		// more notification".
		if (count > 3)
			count = 3;

		for (int i = 0; i < count; i++) {
			String text = arrayListNotification.get(i).getText();
			inboxStyle.addLine(text);
		}
		Log.e("Notification count", count + "");
		// Moves the expanded layout object into the notification object.
		if (arrayListNotification.size() > 3)
			inboxStyle.setSummaryText("+" + (arrayListNotification.size() - count)
					+ " more notification");
		mBuilder.setStyle(inboxStyle);

		Intent resultIntent = new Intent(this, NotificationActivity.class);
		resultIntent.putExtra("isFromNotif", true);
		// With FLAG_UPDATE_CURRENT, an existing pending intent with request code 0 keeps its
		// identity but takes the new extras.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(resultPendingIntent);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Stored so a later onHandleIntent can cancel it while the app is running.
		LyfeBucketUtils.notificationmanager = mNotificationManager;
		// The fixed id 103 makes each post replace the previous one instead of adding another.
		mNotificationManager.notify(103, mBuilder.build());
	}

	@SuppressLint("NewApi")
	private void notifOLD() {
		RemoteViews remoteViewDefault = new RemoteViews(
                getPackageName(), R.layout.rowview_notif_default);

        String strtitle = "Lyfebucket";
		Intent intent = new Intent(GetAllNotificationService.this,
				NotificationActivity.class);
		intent.putExtra("title", strtitle);
		PendingIntent pIntent = PendingIntent.getActivity(
				GetAllNotificationService.this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		RemoteViews remoteView = null;
		remoteViewDefault
				.setImageViewResource(R.id.imagenotileft, R.drawable.lyfebucket_logo_big_white);
		remoteViewDefault.setTextViewText(R.id.title, strtitle);

		remoteViewDefault.setTextViewText(R.id.textNext,
                "You have "+arrayListNotification.size()+" unread notifications.");

		NotificationCompat.Builder builder = null;

		builder = new NotificationCompat.Builder(GetAllNotificationService.this)
				.setSmallIcon(R.drawable.lyfebucket_logo_big_white)
				.setContentTitle(strtitle)
				.setTicker(strtitle).setAutoCancel(true)
				.setContentIntent(pIntent)
				.setLights(Color.parseColor("#0000FF"), 1000, 1500)
				.setContent(remoteViewDefault);

		remoteView = new RemoteViews(GetAllNotificationService.this.getPackageName(),
                R.layout.rowview_notif_expanded);
		remoteView
				.setImageViewResource(R.id.imagenotileft, R.drawable.lyfebucket_logo_big_white);
		remoteView.setTextViewText(R.id.title, strtitle);

		remoteView.setTextViewText(R.id.textNext,
				"You have "+arrayListNotification.size()+" unread notifications.");

		remoteView.setTextViewText(R.id.text1, arrayListNotification.get(0)
				.getText());
		if (arrayListNotification.size() > 1)
			remoteView.setTextViewText(R.id.text2, arrayListNotification.get(1)
					.getText());
		else
			remoteView.setTextViewText(R.id.text2, "");
		if (arrayListNotification.size() > 2)
			remoteView.setTextViewText(R.id.text3, arrayListNotification.get(2)
					.getText());
		else
			remoteView.setTextViewText(R.id.text3, "");

		Notification notification = builder.build();
		// bigContentView sets the layout shown when the notification is expanded.
		notification.bigContentView = remoteView;
		NotificationManager notificationmanager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		LyfeBucketUtils.notificationmanager = notificationmanager;
		notificationmanager.notify(103, notification);

	}

	/**
	 * Key triple for a stored row, compared with equals against each parsed server item.
	 */
	private class NotifCheck {
		private String notifId;
		private String logId;
		private String flag;

		public String getNotifId() {
			return notifId;
		}

		public void setNotifId(String notifId) {
			this.notifId = notifId;
		}

		public String getLogId() {
			return logId;
		}

		public void setLogId(String logId) {
			this.logId = logId;
		}

		public String getFlag() {
			return flag;
		}

		public void setFlag(String flag) {
			this.flag = flag;
		}
	}

	/**
	 * Gives clients bound through onBind direct access to this service instance.
	 */
	public class ServiceBinder extends Binder {
		GetAllNotificationService getService() {
			return GetAllNotificationService.this;
		}
	}
}
