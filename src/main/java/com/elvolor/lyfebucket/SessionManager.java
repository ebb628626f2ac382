/*
 * Keeps the signed-in user's profile, passcode, current book, note and canvas selections, network
 * preferences, data limits, and per-feature sync counts and flags in one private SharedPreferences
 * file. It also sends the user to LoginActivity when there is no session or the session ends. Both
 * constructors open the same file and create the editor field that the setters write through. Many
 * setters first replace that editor with a fresh one from edit(), while others reuse whatever
 * editor the field holds. Every write ends in a synchronous commit(), so another instance reading
 * the same file sees the value once the setter returns. checkLogin, and the end of logoutUser,
 * need the Activity passed to the first constructor.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class SessionManager {

    /**
     * Backing store for every getter; reads come straight from here with a fixed default per key,
     * so nothing has to be loaded before a getter is called.
     */
    SharedPreferences preferences;

    /**
     * Shared by all setters. Methods that do not call preferences.edit() themselves write through
     * whichever editor was last stored here.
     */
    SharedPreferences.Editor editor;

    private Context context;

    /**
     * Set only by the Activity constructor and left null by the Context constructor; checkLogin
     * and logoutUser use it to start or finish the screen.
     */
    Activity activity;

    /**
     * Zero is the value of Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    int PRIVATE_MODE = 0;

    /**
     * File name shared by both constructors, so every instance reads and writes the same data
     * whichever constructor built it.
     */
    private static final String PREF_NAME = "LoginPref_LyfeBucket";

    private static final String IS_LOGIN = "loginStatus";

    private static final String IS_REGISTERED = "IsRegisterd";

    /**
     * The string values of these public keys are what is stored on disk, so changing one makes the
     * value saved under the old string unreachable.
     */
    public static final String IS_PASSCODE_SET = "IsPassCodeSet";

    public static final String IS_BOOKSYNCED = "IsBookSynced";

    public static final String IS_FIRSTSYNC = "IsFirstSync";

    public static final String IS_FIRSTSYNC_FORCOUNT = "IsFirstSyncCount";

    public static final String IS_NOTESYNCED = "IsNoteSynced";

    public static final String KEY_USERNAME = "UserName";

    public static final String KEY_ID = "UserId";

    public static final String KEY_EMAIL = "UserEmail";

    public static final String KEY_FNAME = "FirstName";

    public static final String KEY_LNAME = "LastName";

    public static final String KEY_MOBILE = "MobileNumber";

    public static final String KEY_DOB = "DOB";

    public static final String KEY_GENDER = "Gender";

    public static final String BOOK_ID_DEFAULT = "BookIdDefault";

    public static final String BOOK_ID = "BookId";

    public static final String BOOK_NAME = "BookName";

    public static final String NOTE_ID = "NoteId";

    public static final String NOTE_TITLE = "NoteTitle";

    public static final String NOTE_TIME = "NoteTime";

    public static final String DATA_LIMIT_SERVER = "DataLimitServer";

    public static final String DATA_LIMIT_LOCAL = "DataLimitLocal";

    public static final String IS_WIFI_DATA = "WifiData";

    public static final String IS_MOBILE_DATA = "MobileData";

    public static final String IS_REQUEST_FOR_NOTECONTENT_SYNC = "IsForNoteContentSync";

    public static final String IS_REQUEST_FOR_CANVASCONTENT_SYNC = "IsForCanvasContentSync";

    public static final String IS_REQUEST_FOR_CANVASCOOUNT_SYNC = "IsForCanvasCountSync";

    public static final String IS_CANVAS_SYNC_FINISHED = "isCanvasSync";

    public static final String IS_VIDSTATION_SYNC_FINISHED = "isVidstationSync";

    public static final String IS_FITRST_TIME_BUCKET_SYNC = "isFirstTimeBucketSync";

    public static final String IS_BUCKET_SYNC_FINISHED = "isBucketSync";

    public static final String BUCKET_ID = "BucketId";

    public static final String CANVAS_COUNT = "canvasCount";

    public static final String VIDSTATION_COUNT = "vidstationCount";

    public static final String BUCKET_COUNT = "bucketcount";

    public static final String IS_LYFELET_SYNC_FINISHED = "isLyfeletSync";

    public static final String LYFELET_COUNT = "lyfeletCount";

    public static final String PACKAGE_LIMIT = "packageLimit";

    public static final String NOTE_COUNT = "noteCount";

    public static final String IS_NOTE_SYNC_FINISHED = "isNoteSync";

    public static final String IS_DATA_LIMIT_EXCEEDED = "IsDataLimitExceeded";

    public static final String IS_INVALID_DATA_LIMIT = "IsInvalidDataLimit";

    public static final String IS_INVALID_DATETIME_LIMIT = "IsInvalidDateTimeLimit";

    public static final String CURRENT_LOCATION = "CityName";

    public static final String CANVAS_TYPE = "CanvasType";

    public static final String CANVAS_ID = "CanvasId";

    public static final String IS_NOTIFICATION_SYNC_FINISHED = "isNotificationSync";

    public static final String NOTIFICATION_COUNT = "notificationCount";

    public static final String IS_GROUP_SYNC_FINISHED = "isGroupSync";

    public static final String TURN_SYNC_OFF = "IsSyncOff";

    public static final String TOTAL_UNSYNC_DATA_SIZE = "totalUnsyncDataSize";

    public static final String GROUP_COUNT = "groupCount";

    public static final String PASSCODE = "PassCode";


    @SuppressLint("CommitPrefEdits")
    public SessionManager(Activity activity) {

        // Kept so checkLogin can start LoginActivity from this screen and finish it.
        this.activity = activity;

        // The application context outlives the Activity, and isNetworkAvailable uses it for the
        // system service lookup.
        this.context = activity.getApplicationContext();

        preferences = activity.getApplicationContext().getSharedPreferences(PREF_NAME, PRIVATE_MODE);

        // Created once here; setters that do not call edit() again write through this instance.
        editor = preferences.edit();
    }

    @SuppressLint("CommitPrefEdits")
    public SessionManager(Context context) {
        // The activity field stays null on this path, so only callers that never use checkLogin
        // should build the manager this way.
        this.context = context;
        preferences = context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = preferences.edit();

    }

    /**
     * Writes the whole profile in one commit and marks the user logged in. The field order does
     * not matter because nothing is stored until commit().
     */
    public void createLoginSession(String uname, String userid, String email, String fname, String lname, String mobile, String dob, String gender) {

        editor.putBoolean(IS_LOGIN, true);

        editor.putString(KEY_EMAIL, email);

        editor.putString(KEY_FNAME, fname);

        editor.putString(KEY_LNAME, lname);

        editor.putString(KEY_MOBILE, mobile);

        editor.putString(KEY_USERNAME, uname);

        editor.putString(KEY_DOB, dob);

        editor.putString(KEY_GENDER, gender);

        editor.putString(KEY_ID, userid);


        // Each new login resets both flags, so getIsBookSynced and getIsNoteSynced report false
        // until a sync sets them again.
        editor.putBoolean(IS_BOOKSYNCED, false);

        editor.putBoolean(IS_NOTESYNCED, false);

        // commit() writes synchronously; its boolean result is not checked.
        editor.commit();
    }

    /**
     * Uses the constructor's editor. The stored flag is what isRegistered returns, with false when
     * never set.
     */
    public void createRegistrationSession(boolean b) {

        editor.putBoolean(IS_REGISTERED, b);

        editor.commit();

    }

    public void setSyncOff(boolean data) {
        try {

            // Taking a fresh editor means only TURN_SYNC_OFF is written by this commit. Any
            // failure is printed and the call returns without changing the value.
            editor = preferences.edit();

            editor.putBoolean(TURN_SYNC_OFF, data);

            editor.commit();

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean getSyncOffStatus(){

        boolean syncOff = preferences.getBoolean(TURN_SYNC_OFF,false);

        return syncOff;

    }

    /**
     * Returns the running total kept by saveTotalUnsyncUsage, or 0 before anything was added or
     * after logoutUser clears the file.
     */
    public long getTotalUnsyncUsage() {

        long totalSize = preferences.getLong(TOTAL_UNSYNC_DATA_SIZE, 0);

        return totalSize;
    }

    /**
     * Adds to the stored total instead of replacing it. For example, with 500 stored, a call with
     * 200 stores 700, and a negative argument lowers the total. A long sum past Long.MAX_VALUE
     * wraps negative.
     */
    public void saveTotalUnsyncUsage(long totalSize) {
        try {

            Log.d("SESSION MANAGER", "TO save size = " + totalSize);

            // Reading the current total before replacing the editor keeps the read-modify-write in
            // one method. Two threads calling at once can still each read the same base value.
            long currentTotal = preferences.getLong(TOTAL_UNSYNC_DATA_SIZE, 0);

            totalSize = totalSize + currentTotal;

            Log.d("SESSION MANAGER", "CURRENT saved size = " + currentTotal);

            Log.d("SESSION MANAGER", "TOTAL saved size = " + totalSize);

            editor = preferences.edit();

            editor.putLong(TOTAL_UNSYNC_DATA_SIZE, totalSize);

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets only the flag read by isPasscodeSet; the passcode string itself is stored separately by
     * createPasscode.
     */
    public void CreatePasscodeSession(boolean b) {

        editor.putBoolean(IS_PASSCODE_SET, b);

        editor.commit();

    }

    /**
     * Stores the string exactly as given under PASSCODE, and getPasscode returns it unchanged.
     */
    public void createPasscode(String passCode) {

        editor.putString(PASSCODE, passCode);

        editor.commit();

    }

    /**
     * Returns "" when no passcode was stored or after logoutUser cleared the file.
     */
    public String getPasscode() {

        String passcode = preferences.getString(PASSCODE, "");

        return passcode;
    }

    public boolean isPasscodeSet() {

        boolean passcode = preferences.getBoolean(IS_PASSCODE_SET, false);

        return passcode;
    }

    /**
     * Does nothing when IS_LOGIN is true. Otherwise it opens LoginActivity and closes the current
     * screen, so it must run on a manager built with the Activity constructor.
     */
    public void checkLogin() {

        if (!this.isLoggedIn()) {

            Intent i = new Intent(context, LoginActivity.class);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // addFlags keeps FLAG_ACTIVITY_CLEAR_TOP, so both flags are in effect
            // when the activity starts.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // The Intent was built with the application context, but it is started from the
            // Activity.
            activity.startActivity(i);

            // Finishing removes the protected screen, so Back from the login screen does not
            // return to it.
            activity.finish();

        }
    }

    /**
     * False until createLoginSession runs, and false again after setLogInFalse or logoutUser.
     */
    public boolean isLoggedIn() {
        return preferences.getBoolean(IS_LOGIN, false);

    }

    /**
     * Unlike logoutUser, this clears only the login flag. The profile, passcode and sync data stay
     * in the file.
     */
    public void setLogInFalse() {
        try {

            editor = preferences.edit();
            editor.putBoolean(IS_LOGIN, false);
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All profile getters return "" when createLoginSession has not stored a value.
     */
    public String getUserId() {

        String uid = preferences.getString(KEY_ID, "");

        return uid;

    }

    public String getUserName() {

        String uname = preferences.getString(KEY_USERNAME, "");

        return uname;

    }

    public String getEmail() {

        String email = preferences.getString(KEY_EMAIL, "");

        return email;

    }

    public String getFirstName() {

        String fname = preferences.getString(KEY_FNAME, "");

        return fname;

    }

    public String getLastName() {

        String lname = preferences.getString(KEY_LNAME, "");

        return lname;

    }

    public String getMobile() {

        String mobile = preferences.getString(KEY_MOBILE, "");

        return mobile;

    }

    public String getDOB() {

        String dob = preferences.getString(KEY_DOB, "");

        return dob;

    }

    public String getGender() {

        String gender = preferences.getString(KEY_GENDER, "");

        return gender;

    }


    /**
     * Wipes every key in the file, then opens LoginActivity as the top of a task.
     */
    public void logoutUser() {

        try {
            // If edit() throws, the error is printed and the clear below goes through the editor
            // already held in the field.
            editor = preferences.edit();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // clear() removes all keys, not just the session ones. This includes registration, the
        // passcode and its flag, network choices, data limits and every sync counter, so each
        // getter falls back to its default.
        editor.clear();
        editor.commit();

        Intent i = new Intent(context, LoginActivity.class);

        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // NEW_TASK is required because context is an application context here, not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);

        // These calls use the activity field, which the Context constructor leaves null. In that
        // case the exception is printed, and the screen is neither animated nor finished.
        try {
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean isRegistered() {

        boolean registerd = preferences.getBoolean(IS_REGISTERED, false);

        return registerd;

    }

    /**
     * Stores the argument unchanged under BOOK_ID_DEFAULT, using the constructor's editor.
     */
    public void addDefaultBookId(String username) {

        editor.putString(BOOK_ID_DEFAULT, username);

        editor.commit();

    }

    /**
     * Book, bucket, note and canvas ID getters all default to the string "0" when nothing was
     * saved.
     */
    public String getBookIdDefault() {

        String bookId = preferences.getString(BOOK_ID_DEFAULT, "0");

        return bookId;

    }

    /**
     * Writes through the existing editor rather than a fresh one, like the other ID savers that
     * skip edit().
     */
    public void saveCurrentBookId(String bid) {

        editor.putString(BOOK_ID, bid);

        editor.commit();

    }

    public void saveCurrentBucketId(String bucketId) {

        editor.putString(BUCKET_ID, bucketId);

        editor.commit();

    }

    public String getBucketId() {

        String bucketId = preferences.getString(BUCKET_ID, "0");

        return bucketId;

    }

    public void saveCurrentBookName(String bname) {

        editor = preferences.edit();

        editor.putString(BOOK_NAME, bname);

        editor.commit();

    }

    public void saveMobileData(boolean isMData) {

        editor = preferences.edit();

        editor.putBoolean(IS_MOBILE_DATA, isMData);

        editor.commit();

    }

    public void saveWifiData(boolean isWData) {

        editor = preferences.edit();

        editor.putBoolean(IS_WIFI_DATA, isWData);

        editor.commit();

    }

    public boolean getIsMobileData() {

        return preferences.getBoolean(IS_MOBILE_DATA, false);

    }

    /**
     * The two network defaults differ: Wi-Fi reads true and mobile data reads false until
     * saveWifiData or saveMobileData store a choice.
     */
    public boolean getIsWifiData() {

        return preferences.getBoolean(IS_WIFI_DATA, true);

    }

    public void setBookSynced(boolean booksynced) {

        editor = preferences.edit();

        editor.putBoolean(IS_BOOKSYNCED, booksynced);

        editor.commit();

    }

    public void setIsFirstSync(boolean isFirstSync) {

        editor = preferences.edit();

        editor.putBoolean(IS_FIRSTSYNC, isFirstSync);

        editor.commit();

    }

    public void setIsFirstSyncCount(boolean isFirstSync) {

        editor = preferences.edit();

        editor.putBoolean(IS_FIRSTSYNC_FORCOUNT, isFirstSync);

        editor.commit();

    }

    public void setNoteSynced(boolean noteSynced) {

        editor = preferences.edit();

        editor.putBoolean(IS_NOTESYNCED, noteSynced);

        editor.commit();

    }

    /**
     * The data limit and date-time limit flags are plain booleans that default to false. Nothing
     * in this class sets them from the stored limits.
     */
    public void setDataLimitExceededFlag(boolean isSet) {

        editor = preferences.edit();

        editor.putBoolean(IS_DATA_LIMIT_EXCEEDED, isSet);

        editor.commit();

    }

    public boolean isDataLimitExceeded() {

        return preferences.getBoolean(IS_DATA_LIMIT_EXCEEDED, false);

    }

    public void setInvalidDataLimitFlag(boolean isSet) {

        editor = preferences.edit();

        editor.putBoolean(IS_INVALID_DATA_LIMIT, isSet);

        editor.commit();

    }

    public boolean isInvalidDataLimit() {

        return preferences.getBoolean(IS_INVALID_DATA_LIMIT, false);

    }

    public void setInvalidDateTimeLimitFlag(boolean isSet) {

        editor = preferences.edit();

        editor.putBoolean(IS_INVALID_DATETIME_LIMIT, isSet);

        editor.commit();

    }

    public boolean isInvalidDateTimeLimit() {

        return preferences.getBoolean(IS_INVALID_DATETIME_LIMIT, false);

    }


    public boolean getIsBookSynced() {

        return preferences.getBoolean(IS_BOOKSYNCED, false);

    }

    public boolean getIsFirstSync() {

        return preferences.getBoolean(IS_FIRSTSYNC, false);

    }

    public boolean getIsFirstSyncCount() {

        return preferences.getBoolean(IS_FIRSTSYNC_FORCOUNT, false);

    }

    public boolean getIsNoteSynced() {

        return preferences.getBoolean(IS_NOTESYNCED, false);

    }

    public String getBookId() {

        String bookId = preferences.getString(BOOK_ID, "0");

        return bookId;
    }

    public String getCurrentBookName() {

        String bname = preferences.getString(BOOK_NAME, "");

        return bname;

    }

    /**
     * Writes only NOTE_ID; saveCurrentNoteDetail writes the ID and title together in a single
     * commit.
     */
    public void saveCurrentNoteId(String nid) {

        editor.putString(NOTE_ID, nid);

        editor.commit();

    }

    public void saveCurrentNoteDetail(String nid, String ntitle) {

        editor = preferences.edit();

        editor.putString(NOTE_ID, nid);

        editor.putString(NOTE_TITLE, ntitle);

        editor.commit();

    }

    /**
     * Stored as a long and read back by getNoteTime, which returns 0 when unset.
     */
    public void saveCurrentNoteTime(long time) {

        editor = preferences.edit();

        editor.putLong(NOTE_TIME, time);

        editor.commit();
    }

    public String getNoteId() {

        String nid = preferences.getString(NOTE_ID, "0");

        return nid;
    }

    public String getNoteTitle() {

        String ntitle = preferences.getString(NOTE_TITLE, "");

        return ntitle;
    }


    public long getNoteTime() {

        long time = preferences.getLong(NOTE_TIME, 0);

        return time;
    }

    /**
     * Canvas ID and canvas type are saved separately. Each defaults to "0" when read before being
     * saved.
     */
    public void saveCurrentCanvasId(String cid) {

        editor.putString(CANVAS_ID, cid);

        editor.commit();

    }

    public String getCanvasId() {

        return preferences.getString(CANVAS_ID, "0");

    }

    public void saveCurrentCanvasType(String cType) {

        editor.putString(CANVAS_TYPE, cType);

        editor.commit();

    }

    public String getCanvasType() {

        return preferences.getString(CANVAS_TYPE, "0");

    }

    public void saveCurrentLocation(String loc) {

        editor.putString(CURRENT_LOCATION, loc);

        editor.commit();

    }

    /**
     * Returns the fixed text shown, not an empty string, when no location was saved.
     */
    public String getCurrentLocation() {

        return preferences.getString(CURRENT_LOCATION, "No location found");

    }

    /**
     * The note-content, canvas-content and canvas-count request flags each default to false and
     * are overwritten by their matching setter.
     */
    public boolean isNoteContentSyncRequest() {

        return preferences.getBoolean(IS_REQUEST_FOR_NOTECONTENT_SYNC, false);

    }

    public void setNoteContentSyncRequest(boolean isRequest) {

        editor = preferences.edit();

        editor.putBoolean(IS_REQUEST_FOR_NOTECONTENT_SYNC, isRequest);

        editor.commit();

    }

    public boolean isCanvasContentSyncRequest() {

        return preferences.getBoolean(IS_REQUEST_FOR_CANVASCONTENT_SYNC, false);

    }

    public void setCanvasContentSyncRequest(boolean isRequest) {

        editor = preferences.edit();

        editor.putBoolean(IS_REQUEST_FOR_CANVASCONTENT_SYNC, isRequest);

        editor.commit();

    }

    public boolean isCanvasCountSyncRequest() {

        return preferences.getBoolean(IS_REQUEST_FOR_CANVASCOOUNT_SYNC, false);

    }

    public void setCanvasCountSyncRequest(boolean isRequest) {

        editor = preferences.edit();

        editor.putBoolean(IS_REQUEST_FOR_CANVASCOOUNT_SYNC, isRequest);

        editor.commit();

    }

    /**
     * Count setters replace the stored number rather than adding to it. Every count getter returns
     * 0 until its setter runs.
     */
    public void saveLyfeletCount(int count) {

        editor = preferences.edit();

        editor.putInt(LYFELET_COUNT, count);

        editor.commit();

    }

    public int getLyfeletCount() {

        return preferences.getInt(LYFELET_COUNT, 0);

    }

    /**
     * Despite the question-style name, this is a setter; getLyfeletSyncStatus reads the same key
     * back.
     */
    public void isLyfeletSyncRunningFinished(boolean isSyncRunningFinished) {

        editor = preferences.edit();

        editor.putBoolean(IS_LYFELET_SYNC_FINISHED, isSyncRunningFinished);

        editor.commit();

    }

    public boolean getLyfeletSyncStatus() {

        return preferences.getBoolean(IS_LYFELET_SYNC_FINISHED, false);

    }

    public void saveNoteCount(int count) {

        editor = preferences.edit();

        editor.putInt(NOTE_COUNT, count);

        editor.commit();

    }

    public int getNoteCount() {

        return preferences.getInt(NOTE_COUNT, 0);

    }

    /**
     * Stores under IS_NOTE_SYNC_FINISHED, which getNoteSyncStatus reads, and which is separate
     * from the IS_NOTESYNCED flag used by setNoteSynced.
     */
    public void isNoteSyncRunningFinished(boolean isSyncRunningFinished) {

        editor = preferences.edit();

        editor.putBoolean(IS_NOTE_SYNC_FINISHED, isSyncRunningFinished);

        editor.commit();

    }

    public boolean getNoteSyncStatus() {

        return preferences.getBoolean(IS_NOTE_SYNC_FINISHED, false);

    }

    public void saveCanvasCount(int count) {

        editor = preferences.edit();

        editor.putInt(CANVAS_COUNT, count);

        editor.commit();

    }

    public int getCanvasCount() {

        return preferences.getInt(CANVAS_COUNT, 0);

    }

    public void isCanvasSyncRunningFinished(boolean isSyncRunningFinished) {

        editor = preferences.edit();

        editor.putBoolean(IS_CANVAS_SYNC_FINISHED, isSyncRunningFinished);

        editor.commit();

    }

    public boolean getCanvasSyncStatus() {

        return preferences.getBoolean(IS_CANVAS_SYNC_FINISHED, false);

    }

    public void saveVidstationCount(int count) {

        editor = preferences.edit();

        editor.putInt(VIDSTATION_COUNT, count);

        editor.commit();

    }

    public int getVidstationCount() {

        return preferences.getInt(VIDSTATION_COUNT, 0);

    }

    public void saveBucketCount(int count) {

        editor = preferences.edit();

        editor.putInt(BUCKET_COUNT, count);

        editor.commit();

    }

    public int getBucketCount() {

        return preferences.getInt(BUCKET_COUNT, 0);

    }

    public void isBucketSyncRunningFinished(boolean isSyncRunningFinished) {

        editor = preferences.edit();

        editor.putBoolean(IS_BUCKET_SYNC_FINISHED, isSyncRunningFinished);

        editor.commit();

    }

    public boolean getBucketSyncStatus() {

        return preferences.getBoolean(IS_BUCKET_SYNC_FINISHED, false);

    }

    /**
     * A setter for IS_FITRST_TIME_BUCKET_SYNC; the matching read is getFirstTImeBucketSync, which
     * defaults to false.
     */
    public void isFirstTimeBucketSync(boolean is) {

        editor = preferences.edit();

        editor.putBoolean(IS_FITRST_TIME_BUCKET_SYNC, is);

        editor.commit();

    }

    public boolean getFirstTImeBucketSync() {

        return preferences.getBoolean(IS_FITRST_TIME_BUCKET_SYNC, false);

    }

    public void isVidstationSyncRunningFinished(boolean isSyncRunningFinished) {

        editor = preferences.edit();

        editor.putBoolean(IS_VIDSTATION_SYNC_FINISHED, isSyncRunningFinished);

        editor.commit();

    }

    public boolean getVidstationSyncStatus() {

        return preferences.getBoolean(IS_VIDSTATION_SYNC_FINISHED, false);

    }

    public void saveNotificationCount(int count) {

        editor = preferences.edit();

        editor.putInt(NOTIFICATION_COUNT, count);

        editor.commit();

    }

    public int getNotificationCount() {

        return preferences.getInt(NOTIFICATION_COUNT, 0);

    }

    public void saveGroupCount(int count) {

        editor = preferences.edit();

        editor.putInt(GROUP_COUNT, count);

        editor.commit();

    }

    public int getGroupCount() {

        return preferences.getInt(GROUP_COUNT, 0);

    }

    /**
     * Writes the same key that getGroupSyncStatus reads, so the boolean passed here is exactly
     * what that getter returns.
     */
    public void saveIsGroupRunning(boolean isSyncRunningFinished) {

        editor = preferences.edit();

        editor.putBoolean(IS_GROUP_SYNC_FINISHED, isSyncRunningFinished);

        editor.commit();

    }

    public boolean getGroupSyncStatus() {

        return preferences.getBoolean(IS_GROUP_SYNC_FINISHED, false);

    }

    /**
     * Limits are stored as floats; the local and server limits read back as 0 when unset.
     */
    public void setLocalDataLimit(float limit) {

        editor = preferences.edit();

        editor.putFloat(DATA_LIMIT_LOCAL, limit);

        editor.commit();

    }

    public void setServerDataLimit(float limit) {

        editor = preferences.edit();

        editor.putFloat(DATA_LIMIT_SERVER, limit);

        editor.commit();

    }

    public void setPackageLimit(float limit) {

        editor = preferences.edit();

        editor.putFloat(PACKAGE_LIMIT, limit);

        editor.commit();

    }

    public float getLocalDataLimit() {

        return preferences.getFloat(DATA_LIMIT_LOCAL, 0);

    }

    public float getServerDataLimit() {

        return preferences.getFloat(DATA_LIMIT_SERVER, 0);

    }

    /**
     * Unlike the other two limits, the package limit falls back to the non-zero literal below when
     * never saved or after logoutUser.
     */
    public float getPackageLimit() {

        return preferences.getFloat(PACKAGE_LIMIT, 2.1474836E10f);

    }

    /**
     * Relies on the context set by either constructor, so it works on both kinds of instance.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Activity.CONNECTIVITY_SERVICE);
        // The result depends only on whether a NetworkInfo is returned; its connection state is
        // not checked.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.

            return false;
        } else

            return true;
    }
}
