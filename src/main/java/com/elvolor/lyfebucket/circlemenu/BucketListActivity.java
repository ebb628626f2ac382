/*
 * Shows the signed-in user's bucket-list items from the local SQLite database in a grid, and lets
 * the user edit, delete, mark done or undo each item from a long-press dialog.
 * GetAllBucketListFrmDB reads rows on a background thread into a private copy of the list. Its
 * onPostExecute sorts that copy by last update and moves it into bucketList, the one list object
 * BucketAdapter also holds. Later reloads are started through the static handler with message 11
 * and merge into the items already shown. Done and delete are written only locally, while undo is
 * first posted to the server and written locally only on success. Every database access
 * synchronizes on dbHandler, because all tasks share the single db field.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketNotificationUtils;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.helpscreen.BucketHelpScreenActivity;
import com.elvolor.lyfebucket.pojo.BucketGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link BucketListActivity} shows the list of all {@link BucketGetSet} items on this screen.
 **/
public class BucketListActivity extends Activity {
    /**
     * Static so code outside this activity can post to the current screen: message 1 hides the
     * sync progress bar and message 11 starts a reload. onDestroy clears it only while it still
     * points at this instance's handler.
     */
    public static Handler handler;
    /**
     * Static entry point for sync progress: message 101 shows the action-bar progress bar and 102
     * hides it.
     */
    public static Handler handlerLyfeBucketSync;
    /**
     * Adapter of the horizontal tab strip, created in onCreate with the arguments 3 and 3.
     */
    static LyfeBucketUtils.TabLazyMain tabMainLazy;
    private Activity activity;
    private LinearLayout buttonBack, llCenterLayout;
    /**
     * isNotifiedBucket switches the next load into refresh mode; message 11 sets it and
     * onPostExecute clears it. isNotifiedOnNewNote decides whether a failed refresh shows a toast,
     * and is reset once that toast is shown.
     */
    private boolean isNotifiedBucket = false, isNotifiedOnNewNote = false;
    private SessionManager sessionManager;
    /**
     * The grid adapter, null until the first load finishes. Message 11 is ignored while it is
     * null, and the done, undo and delete callbacks all call into it.
     */
    private BucketAdapter lazy;
    private ActionBar actionBar;
    private GridView listViewBucketList;
    private Button btnAdd, btnInfo;
    /**
     * The same list object is handed to BucketAdapter, so it is only refilled in place (clear plus
     * addAll) and never replaced.
     */
    private ArrayList<BucketGetSet> bucketList;
    /**
     * Created times of the items in the list; the load task uses them as the identity key for
     * skipping duplicates, and rebuilds them at the start of every load.
     */
    private ArrayList<Long> listCreatedTime;
    /**
     * Private preferences file "NeverShow"; showTips reads its "bucketList" key.
     */
    private SharedPreferences mSharedPreferences;
    //VARIABLES FOR SQLite Database.	
    private DatabaseHandler dbHandler;
    /**
     * Assigned and closed by each background task in turn; callers hold the dbHandler lock while
     * they use it.
     */
    private SQLiteDatabase db;
    private ProgressBar progressBar, progressBarActionBar;
    private TextView textViewEmptyBucketList;
    private ImageView imageEmpty;
    private HListView hlvListTabMain;
    /**
     * Passed to LyfeBucketNotificationUtils and set to true once this screen has started a
     * notification load.
     */
    private boolean isNotifLoad = false;
    /**
     * Instance copies of the two static handlers, so onDestroy can tell whether the statics still
     * belong to this activity.
     */
    private Handler myHandler, myHandlerLyfeBucketSync;

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bucket_list_activity);
        this.activity = this;

        // Supplies the user id for queries, the data-limit check, the network check and the
        // current bucket id used for editing.
        sessionManager = new SessionManager(activity);
        dbHandler = new DatabaseHandler(activity);

        // ACTION BAR OPTION
        actionBar = activity.getActionBar();
        // The default home icon and title are hidden because the inflated custom view below
        // supplies the back button, title, info and add buttons.
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        LayoutInflater mInflater = activity.getLayoutInflater();
        // Inflated without a parent; its layout parameters are supplied later in setCustomView.
        View customView = mInflater.inflate(R.layout.actionbar_notification, null);
        buttonBack = (LinearLayout) customView.findViewById(R.id.btnNoteBack);
        btnInfo = (Button) customView.findViewById(R.id.btnInfo);
        btnInfo.setVisibility(View.VISIBLE);
        // This bar shows sync progress; handlerLyfeBucketSync drives it, and the end of onCreate
        // sets its first state.
        progressBarActionBar = (ProgressBar) customView.findViewById(R.id.progressBar);

        TextView textView = (TextView) customView.findViewById(R.id.textviewNoteTitle);

        btnAdd = (Button) customView.findViewById(R.id.btnAdd);
        btnAdd.setVisibility(View.VISIBLE);

        actionBar.setCustomView(
                customView,
                new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        actionBar.setDisplayShowCustomEnabled(true);

        // Cancel Notification here-
        LyfeBucketUtils.isAppRunning = true;
        // The manager may not exist yet, so it is checked before all pending notifications are
        // cancelled.
        if (LyfeBucketUtils.notificationmanager != null) {
            LyfeBucketUtils.notificationmanager.cancelAll();
        }

        // Mode 0 is a private preferences file. It must be assigned before showTips, which reads
        // it; an exception there would be swallowed and the tips would never open.
        mSharedPreferences = activity.getSharedPreferences("NeverShow", 0);
        showTips();

        btnAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // Over the limit, only the dialog is shown. Otherwise the screen that creates
                    // an item opens and this one finishes, so the list is loaded afresh from the
                    // database when it is started again.
                    if (sessionManager.isDataLimitExceeded()) {
                        LyfeBucketUtils.showDataLimitDialog(activity, sessionManager);

                    } else {
                        Intent intent = new Intent(BucketListActivity.this, BucketFirstPage.class);
                        BucketListActivity.this.startActivity(intent);
                        activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help screen opens without finishing this activity, so back returns to the
                // list as it was.
                Intent intent = new Intent(activity, BucketHelpScreenActivity.class);
                BucketListActivity.this.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

        hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
        // The tab strip is built with the arguments shown, scrolled to index 3, and has long
        // clicks turned off.
        tabMainLazy = new LyfeBucketUtils.TabLazyMain(activity, 3, 3);
        hlvListTabMain.setAdapter(tabMainLazy);
        hlvListTabMain.setLongClickable(false);
        hlvListTabMain.setSelection(3);

        llCenterLayout = (LinearLayout) findViewById(R.id.llCenterLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBarSync);
        textViewEmptyBucketList = (TextView) findViewById(R.id.textViewNotification);
        imageEmpty = (ImageView) findViewById(R.id.imageEmpty);

        textView.setText("BucketList");

        // Both lists must exist before any GetAllBucketListFrmDB is created, because its field
        // initializer copies bucketList.
        bucketList = new ArrayList<BucketGetSet>();
        listCreatedTime = new ArrayList<Long>();
        listViewBucketList = (GridView) findViewById(R.id.listViewBucketList);

        buttonBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back button leads to the dashboard and finishes this screen, the same as the
                // hardware back key in onKeyDown.
                Intent intent = new Intent(activity, DashboardActivity.class);
                BucketListActivity.this.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                finish();

            }
        });

        //get all bucket list from database here
        GetAllBucketListFrmDB getallFromDB = new GetAllBucketListFrmDB();
        // This is the first load: isNotifiedBucket is still false, so onPostExecute builds the
        // adapter. It runs on the thread-pool executor.
        getallFromDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);

        // A Handler made with no arguments is bound to the looper of the thread that creates it,
        // so handleMessage runs on the UI thread and may touch views.
        handler = myHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Hides the sync spinner and shows the shared empty-list text, whatever the
                    // current list holds.
                    case 1:
                        progressBar.setVisibility(View.GONE);
                        if (textViewEmptyBucketList != null)
                            textViewEmptyBucketList.setText(LyfeBucketUtils.strEmptyBucketList);
                        break;
                    // Reloads only once the first load has created the adapter. The flag makes the
                    // new task refresh the shown items and call notifyDataSetChanged instead of
                    // building another adapter. execute() puts it on AsyncTask's serial executor.
                    case 11:
                        try {
                            if (lazy != null) {
                                Log.e("msg service case 19", "msg code:  " + msg.what);
                                isNotifiedBucket = true;
                                GetAllBucketListFrmDB getallFromDB = new GetAllBucketListFrmDB();
                                getallFromDB.execute();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

        handlerLyfeBucketSync = myHandlerLyfeBucketSync = new Handler() {
            public void handleMessage(Message msg) {
                // Any other message code is ignored.
                if (msg.what == 101) {
                    progressBarActionBar.setVisibility(View.VISIBLE);
                } else if (msg.what == 102) {
                    progressBarActionBar.setVisibility(View.GONE);
                }
            }
        };
        // Sync may already be running when this screen opens, so the bar takes its first state
        // from the global flag instead of waiting for message 101.
        if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
            progressBarActionBar.setVisibility(View.VISIBLE);
        } else {
            progressBarActionBar.setVisibility(View.GONE);
        }

    }

    /**
     * Opens the help screen unless the "bucketList" key holds exactly "bucketList" or
     * LyfeBucketUtils.isBucketTipsShown is true. When the key is missing, the default "" does not
     * match, so the tips open as long as the flag is false. Any exception is swallowed.
     */
    private void showTips() {
        try {
            if (!mSharedPreferences.getString("bucketList", "").equals("bucketList") && !LyfeBucketUtils.isBucketTipsShown) {
                Intent intent = new Intent(activity, BucketHelpScreenActivity.class);
                BucketListActivity.this.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * <h1> ASYNTASK FOR MARKING A BUCKETLIST DONE LOCALLY </h1>
     * <p>
     * Updates the done flag and completed date in the local database, then refreshes the adapter item.
     */
    private void asynForDoneBucket(final int position, final BucketGetSet getset) {
        // The caller has already set IsDone and the completed date on getset (see onDateSet); this
        // task writes those two values plus a new last-updated time. onPostExecute runs even when
        // the write failed, because the exception is swallowed in doInBackground.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Every task both reassigns and closes the shared db field, so holding the
                // dbHandler lock keeps one task from closing a database another is still using.
                synchronized (dbHandler) {
                try {
                    db = dbHandler.getWritableDatabase();
                    Calendar c1 = Calendar.getInstance();
                    // Milliseconds are cleared so stored timestamps are whole seconds; a clock at
                    // 12:00:05.734 gives the value for 12:00:05.000.
                    c1.set(Calendar.MILLISECOND, 0);
                    long time = c1.getTimeInMillis();
                    ContentValues cv = new ContentValues();
                    cv.put("IsDone", getset.getIsDone());
                    cv.put("LastUpdatedDatetime", time);
                    cv.put("CompletedDatetime", getset.getCompletedDate());
                    // Only the row with a matching BucketId changes; matching no row raises no
                    // error.
                    db.update("BucketList", cv, "BucketId=?",
                            new String[]{getset.getBucketId()});
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Toast.makeText(activity, "BucketList done.", Toast.LENGTH_SHORT).show();
                // position is the grid index captured when the long-press dialog was built; the
                // adapter replaces the element there and redraws.
                lazy.updateBucket(position, getset);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }


    /**
     * <h1> ASYNTASK FOR UNDOING A DONE BUCKETLIST </h1>
     * <p>
     * Sends the undo to the server through {@link BucketListActivity#undoneBucketList(String)};
     * on success the local database is updated, otherwise the item is marked done again.
     */
    private void asynForUnDoneBucket(final int position, final BucketGetSet getset) {
        // The caller has already set isDone to "false" on getset before starting this task. The
        // result starts as "fail", so any outcome other than a server "Success" counts as failure.
        new AsyncTask<Void, Void, Void>() {
            private String response = "fail";
            private ProgressDialog pd;

            @Override
            protected void onPreExecute() {
                try {
                    pd = new ProgressDialog(activity);
                    pd.setMessage("Sending...");
                    // The dialog can be cancelled, but cancelling only hides it; the request keeps
                    // running and onPostExecute still applies the result.
                    pd.setCancelable(true);
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // The blocking HTTP call runs here, off the UI thread.
                response = undoneBucketList(getset.getBucketId());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    // pd is null if creating it failed in onPreExecute; the resulting exception is
                    // caught here so the result is still applied.
                    pd.dismiss();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                // Matching ignores case, so "success" or "SUCCESS" also count as success.
                if (response != null && response.equalsIgnoreCase("Success")) {
                    // This local write runs in onPostExecute on the UI thread, under the same lock
                    // as the background tasks.
                    synchronized (dbHandler) {
                    try {
                        db = dbHandler.getWritableDatabase();
                        Calendar c1 = Calendar.getInstance();
                        c1.set(Calendar.MILLISECOND, 0);
                        long time = c1.getTimeInMillis();
                        ContentValues cv = new ContentValues();
                        // Values are stored as strings; the loader parses CompletedDatetime "0"
                        // back to 0, the same value an empty column gets.
                        cv.put("IsDone", "false");
                        cv.put("LastUpdatedDatetime", time);
                        cv.put("CompletedDatetime", "0");
                        db.update("BucketList", cv, "BucketId=?",
                                new String[]{getset.getBucketId()});
                        db.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    }
                    Toast.makeText(activity, "BucketList undo.", Toast.LENGTH_SHORT).show();
                } else {
                    // On failure the done flag is restored, so the row is drawn with
                    // strike-through again; its completed date was never cleared, so the old date
                    // still shows.
                    getset.setIsDone("true");
                    Toast.makeText(activity, "Problem undo BucketList! Please try again...", Toast.LENGTH_SHORT).show();
                }
                // The adapter is updated in both branches so the row matches getset.
                lazy.updateBucket(position, getset);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * Posts the undo request for a bucket to the server and returns the "status" value of the
     * response, or "fail" if the request could not be completed.
     */
    private String undoneBucketList(String bucketId) {
        // Sends a form-encoded POST with the single field BucketListId to
        // LyfeBucketUtils.UNDONE_BUCKET and returns the "status" member of the JSON reply. For a
        // body {"status":"Success"} it returns "Success"; for a body that is not JSON or has no
        // "status", the JSONException is caught and "fail" is returned; protocol and I/O errors
        // also return "fail".
        String URL = LyfeBucketUtils.UNDONE_BUCKET;
        String msg = "fail";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);

        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("BucketListId", bucketId));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // UrlEncodedFormEntity encodes its content when it is constructed, so clearing the
            // pair list afterwards does not change the request body.
            nameValuePairs.clear();
            System.gc();

            // A blocking network call; it is only called from doInBackground.
            HttpResponse response = httpclient.execute(httppost);
            // The whole response body is read into one string before it is parsed.
            String serverResponse = EntityUtils.toString(response.getEntity());
            Log.i("ServerResponse", serverResponse + "");

            if (serverResponse != null) {
                try {
                    JSONObject obj = new JSONObject(serverResponse);
                    msg = obj.getString("status");
                    Log.i("msg", msg + "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.gc();
        return msg;
    }

    /**
     * <h1> ASYNTASK FOR DELETING A BUCKETLIST LOCALLY </h1>
     * <p>
     * Marks the bucket as deleted in the local database and removes it from the adapter.
     */
    private void asynForDeleteBucket(final int position, final BucketGetSet getset) {
        // A soft delete: the row stays, but IsDeleted becomes "true" and the last-updated time is
        // set. The loaders filter on IsDeleted='false', so the item is not loaded again. The
        // result is false only when the write threw.
        new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                boolean b = true;
                synchronized (dbHandler) {
                try {
                    db = dbHandler.getWritableDatabase();
                    Calendar c1 = Calendar.getInstance();
                    c1.set(Calendar.MILLISECOND, 0);
                    long time = c1.getTimeInMillis();
                    ContentValues cv = new ContentValues();
                    cv.put("IsDeleted", "true");
                    cv.put("LastUpdatedDatetime", time);
                    db.update("BucketList", cv, "BucketId=?",
                            new String[]{getset.getBucketId()});
                    db.close();
                    b = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    b = false;
                }
                }
                return b;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                if (result) {
                    Toast.makeText(activity, "BucketList deleted.", Toast.LENGTH_SHORT).show();
                    // Drops the element at the captured index and redraws the grid.
                    lazy.removeBucket(position);
                } else {
                    Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
    }

    /**
     * <h1> ASYNTASK CLASS FOR GET ALL BUCKETLIST FROM LOCAL DATABASE TO SHOW IN UI</h1>
     * <p>
     * Run when the screen loads and when a bucket update is notified; on notification the
     * already loaded items are refreshed first and deleted ones are dropped.
     */
    private class GetAllBucketListFrmDB extends AsyncTask<Void, Void, Void> {
        // Copied on the UI thread when the task is created; the load works on this copy.
        private final ArrayList<BucketGetSet> items = new ArrayList<BucketGetSet>(bucketList);

        /**
         * Works in two phases. In refresh mode each shown item is looked up again by user id and
         * created time, then replaced or dropped; after that all non-deleted rows of the user are
         * read and unseen ones appended. Example: the list holds items created at 100 and 200, row
         * 200 has since been deleted and row 300 added. Refresh replaces 100 with its fresh row
         * and removes 200; the full query returns 100 and 300, skips 100 as already seen, and
         * appends 300, giving [100, 300] before sorting.
         */
        @Override
        protected Void doInBackground(Void... params) {
            synchronized (dbHandler) {
            try {
                // The readable database goes into the shared db field, which is why the whole body
                // runs under the dbHandler lock.
                db = dbHandler.getReadableDatabase();
                // Created times are taken from this task's own copy of the list.
                listCreatedTime.clear();
                // listCreatedTime is filled here on the background thread, before the refresh
                // phase, so it still holds the created times of items the refresh later drops.
                for (BucketGetSet b : items) {
                    listCreatedTime.add(b.getCreatedDate());
                }

                // Only set when message 11 started this task; the first load skips straight to the
                // full query.
                if (isNotifiedBucket) {
                    for (int i = 0; i < items.size(); i++) {
                        // The user id and the created time are bound as ? arguments in string
                        // form, so no values are pasted into the SQL.
                        String selectQuery = "SELECT * FROM BucketList"
                                + " WHERE UserId=? AND "
                                + "IsDeleted='false' AND "
                                + "CreatedDatetime=?";

                        Cursor cursor = db.rawQuery(selectQuery, new String[]{
                                String.valueOf(sessionManager.getUserId()),
                                String.valueOf(items.get(i).getCreatedDate())});
                        // A matching row rebuilds the item at index i. If several rows share that
                        // created time, each overwrites the slot and the last one read stays.
                        if (cursor.moveToFirst()) {
                            do {
                                BucketGetSet allbucketgetsetDB = new BucketGetSet();
                                String id = cursor.getString(cursor.getColumnIndex("BucketId"));
                                String name = cursor.getString(cursor.getColumnIndex("Name"));
                                String desc = cursor.getString(cursor.getColumnIndex("Desc"));
                                String isdone = cursor.getString(cursor.getColumnIndex("IsDone"));
                                String coverImage = cursor.getString(cursor.getColumnIndex("BucketCoverImage"));
                                String cr = cursor.getString(cursor.getColumnIndex("CreatedDatetime"));
                                String cm = cursor.getString(cursor.getColumnIndex("CompletedDatetime"));
                                String up = cursor.getString(cursor.getColumnIndex("LastUpdatedDatetime"));
                                String fup = cursor.getString(cursor.getColumnIndex("ContentUpdatedTime"));
                                String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));
                                // An empty column stands for 0 before parsing; an item that was
                                // undone stores CompletedDatetime "0", which also parses to 0.
                                if (cr.equals(""))
                                    cr = "0";
                                long createdDate = Long.parseLong(cr);
                                if (cm.equals(""))
                                    cm = "0";
                                long completedDate = Long.parseLong(cm);
                                if (up.equals(""))
                                    up = "0";
                                long updatedDate = Long.parseLong(up);
                                if (fup.equals(""))
                                    fup = "0";
                                long fileupdateDate = Long.parseLong(fup);

                                allbucketgetsetDB.setBucketId(id);
                                // A blank FieldTwo value is stored through setOrigFileSize as "0".
                                String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldTwo"));
                                if (oldFileSize == null || oldFileSize.trim().length() == 0) {
                                    oldFileSize = "0";
                                }
                                allbucketgetsetDB.setOrigFileSize(oldFileSize);

                                // The cover path is always built inside the app's files directory;
                                // a column "a.jpg" gives the path of a.jpg there. The path is
                                // never empty, so the adapter always hands it to Picasso, whose
                                // error drawable covers a missing file.
                                File file = new File(activity.getFilesDir() + "/" + coverImage);

                                allbucketgetsetDB.setCoverImage(file.getAbsolutePath());
                                allbucketgetsetDB.setBucketName(name);

                                // In this refresh path a missing description, or the text "null",
                                // is shown as an empty string.
                                if (desc == null || desc.equals("null")) {
                                    desc = "";
                                }
                                allbucketgetsetDB.setIsDone(isdone);
                                allbucketgetsetDB.setBucketDesc(desc);
                                allbucketgetsetDB.setUpdatedDate(updatedDate);
                                allbucketgetsetDB.setCreatedDate(createdDate);
                                allbucketgetsetDB.setCompletedDate(completedDate);
                                allbucketgetsetDB.setFileupadateDate(fileupdateDate);
                                allbucketgetsetDB.setIsShared(isShared);
                                // The copy is replaced at the same index; onPostExecute moves it
                                // into the list the adapter holds before
                                // notifyDataSetChanged.
                                items.set(i, allbucketgetsetDB);
                            } while (cursor.moveToNext());
                        } else {
                            // No live row has this created time, for example because the item was
                            // soft-deleted, so it leaves the list; i-- makes the loop check the
                            // item that moved into this index.
                            try {
                                items.remove(i);
                                // the next item has moved into this index
                                i--;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        cursor.close();
                    }
                }

                // The full query also returns rows already in the list; the created-time check
                // below decides which ones are appended.
                String selectCanvasQuery = "SELECT * FROM BucketList"
                        + " WHERE UserId=? AND "
                        + "IsDeleted='false'";

                Cursor cursor = db.rawQuery(selectCanvasQuery,
                        new String[]{String.valueOf(sessionManager.getUserId())});
                if (cursor.moveToFirst()) {
                    do {
                        BucketGetSet allbucketgetsetDB = new BucketGetSet();
                        String id = cursor.getString(cursor.getColumnIndex("BucketId"));
                        String name = cursor.getString(cursor.getColumnIndex("Name"));
                        String desc = cursor.getString(cursor.getColumnIndex("Desc"));
                        String isdone = cursor.getString(cursor.getColumnIndex("IsDone"));
                        String coverImage = cursor.getString(cursor.getColumnIndex("BucketCoverImage"));
                        String cr = cursor.getString(cursor.getColumnIndex("CreatedDatetime"));
                        String cm = cursor.getString(cursor.getColumnIndex("CompletedDatetime"));
                        String up = cursor.getString(cursor.getColumnIndex("LastUpdatedDatetime"));
                        String fup = cursor.getString(cursor.getColumnIndex("ContentUpdatedTime"));
                        String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));

                        String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldTwo"));
                        if (oldFileSize == null || oldFileSize.trim().length() == 0) {
                            oldFileSize = "0";
                        }
                        allbucketgetsetDB.setOrigFileSize(oldFileSize);

                        // Same rule as in the refresh phase: an empty timestamp column becomes 0
                        // before parseLong.
                        if (cr.equals(""))
                            cr = "0";
                        long createdDate = Long.parseLong(cr);
                        if (cm.equals(""))
                            cm = "0";
                        long completedDate = Long.parseLong(cm);
                        if (up.equals(""))
                            up = "0";
                        long updatedDate = Long.parseLong(up);
                        if (fup.equals(""))
                            fup = "0";
                        long fileupdateDate = Long.parseLong(fup);


                        allbucketgetsetDB.setBucketId(id);

                        File file = new File(activity.getFilesDir() + "/" + coverImage);

                        allbucketgetsetDB.setCoverImage(file.getAbsolutePath());
                        allbucketgetsetDB.setBucketName(name);
                        allbucketgetsetDB.setIsDone(isdone);
                        allbucketgetsetDB.setBucketDesc(desc);
                        allbucketgetsetDB.setUpdatedDate(updatedDate);
                        allbucketgetsetDB.setCreatedDate(createdDate);
                        allbucketgetsetDB.setCompletedDate(completedDate);
                        allbucketgetsetDB.setFileupadateDate(fileupdateDate);
                        allbucketgetsetDB.setIsShared(isShared);

                        // The full query also returns rows that are already in the list, so an
                        // item is added only when its created time has not been seen. Created time
                        // serves as the identity key here, and listCreatedTime must stay in step
                        // with items for the check to work. Two rows with the same created
                        // time would show as one.
                        if (!listCreatedTime.contains(createdDate)) {
                            items.add(allbucketgetsetDB);
                            listCreatedTime.add(createdDate);
                        }
                    } while (cursor.moveToNext());
                }
                // The normal path closes the cursor and database here; the finally block closes
                // the database on the exception path too.
                cursor.close();
                db.close();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Checking isOpen keeps the database from being closed a second time after the
                // normal path already did it.
                if (db != null && db.isOpen()) {
                    db.close();
                }
            }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            try {
                // The loaded copy is sorted and moved into the same list object the adapter
                // already holds. Refreshing therefore only needs notifyDataSetChanged and
                // never a new adapter.
                bucketList.clear();
                bucketList.addAll(sortBucketList(items));
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                // On refresh the adapter already holds bucketList, so redrawing is enough.
                // requestLayout asks the grid to measure again, since the number of items may have
                // changed.
                if (isNotifiedBucket) {
                    Log.e("HANDLER", "notified on ui thread");
                    try {
                        lazy.notifyDataSetChanged();
                        listViewBucketList.requestLayout();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        if (isNotifiedOnNewNote) {
                            isNotifiedOnNewNote = false;
                            Toast.makeText(activity, "Problem refreshing view! Please try again...", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Cleared so a later load needs another message 11 to run in refresh mode.
                    isNotifiedBucket = false;
                } else {
                    // First load: the one adapter for this screen is built around bucketList and
                    // attached to the grid.
                    lazy = new BucketAdapter(bucketList);
                    listViewBucketList.setAdapter(lazy);
                }
                // An empty list hides the grid and shows the centre layout with
                // LyfeBucketUtils.strEmptyBucketList. The sync spinner is hidden here only when
                // that text equals "No bucketlist found!"; otherwise message 1 hides it.
                if (bucketList.size() == 0) {
                    listViewBucketList.setVisibility(View.GONE);
                    llCenterLayout.setVisibility(View.VISIBLE);
                    textViewEmptyBucketList.setText(LyfeBucketUtils.strEmptyBucketList);
                    if (LyfeBucketUtils.strEmptyBucketList.equals("No bucketlist found!")) {
                        progressBar.setVisibility(View.GONE);
                    }
                    imageEmpty.setImageResource(R.drawable.empty_bucketlist);
                } else {
                    listViewBucketList.setVisibility(View.VISIBLE);
                    llCenterLayout.setVisibility(View.GONE);
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            //Load notifications here
            try {
                // Runs after every load. Notifications are fetched only with network available and
                // when getBooleanNotifLoad() returns false for a helper built with the current
                // isNotifLoad; isNotifLoad is then set to true.
                LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(activity, isNotifLoad);
                if (sessionManager.isNetworkAvailable() && !lyfeBucketNotificationUtils.getBooleanNotifLoad()) {
                    isNotifLoad = true;
                    lyfeBucketNotificationUtils.getNotifFromDB();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Method {@link BucketListActivity#sortBucketList(ArrayList)} sorts the list of buckets by
     * last updated date, newest first
     */
    public static ArrayList<BucketGetSet> sortBucketList(ArrayList<BucketGetSet> result) {
        // Sorts the given list in place and returns that same object, newest last-updated date
        // first; updated dates 300, 100 and 200 come out as 300, 200, 100. Comparing instead of
        // subtracting avoids overflow when a long difference is cut to an int. Collections.sort is
        // stable, so items with equal dates keep their order.
        try {
            Collections.sort(result, new Comparator<BucketGetSet>() {
                @Override
                public int compare(final BucketGetSet object1, final BucketGetSet object2) {
                    return (object1.getUpdatedDate() < object2.getUpdatedDate() ? 1 : (object1.getUpdatedDate() > object2.getUpdatedDate() ? -1 : 0));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leads to the dashboard with the closing animations and finishes this screen; other
        // keys go straight to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent(activity, DashboardActivity.class);
            BucketListActivity.this.startActivity(intent);
            activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * <h1> GridView Adapter CLASS FOR BUCKETLIST</h1>
     * <p>
     * Adapter class for showing the bucketlist on screen in the grid.
     */
    public class BucketAdapter extends BaseAdapter {
        /**
         * The same list object as bucketList, so changes made through removeBucket or updateBucket
         * also show in the activity's list.
         */
        private ArrayList<BucketGetSet> arrayData;
        private LayoutInflater inflater = null;
        private Typeface typeface;

        public BucketAdapter(ArrayList<BucketGetSet> listAllBook) {
            this.arrayData = listAllBook;
            // The font is loaded once per adapter and reused for every row title.
            typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/TheGreatEscapeBold.ttf");
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return arrayData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Throws IndexOutOfBoundsException when position is outside the list.
         */
        public void removeBucket(int position) {
            arrayData.remove(arrayData.get(position));
            notifyDataSetChanged();
        }

        public void updateBucket(int position, BucketGetSet getset) {
            arrayData.set(position, getset);
            notifyDataSetChanged();
        }

        public void doneBucket(int position, BucketGetSet getset) {
            arrayData.set(position, getset);
            notifyDataSetChanged();
        }

        /**
         * Formats epoch milliseconds as a two-digit day, short month name and four-digit year, in
         * the device's default locale and time zone; a new formatter is made on each call.
         */
        public String convertDateToStringForDateText(long l) {
            Date date = new Date(l);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
            return dateFormat.format(date);
        }

        /**
         * Rows are recycled through the ViewHolder stored as the view's tag, so every visible
         * property is set again on each call and nothing from the previous item stays.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            final BucketGetSet bucketGetSet = arrayData.get(position);
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with the parent but not attached, so the grid's layout parameters apply
                // and the grid adds the view itself.
                convertView = inflater.inflate(R.layout.rowview_bucketlist, parent, false);

                holder.textViewTitle = (TextView) convertView.findViewById(R.id.textViewBucketName);
                holder.textViewTime = (TextView) convertView.findViewById(R.id.textViewBucketTime);
                holder.textViewBucketCompletedTime = (TextView) convertView.findViewById(R.id.textViewBucketCompletedTime);
                holder.imageViewCover = (ImageView) convertView.findViewById(R.id.imageViewBucketList);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.textViewTitle.setText(bucketGetSet.getBucketName());
            holder.textViewTitle.setTypeface(typeface);

            // Picasso loads the file off the UI thread, shows the placeholder meanwhile, and
            // scales it to fill the image view with a centre crop.
            if ((bucketGetSet.getCoverImage() != null && bucketGetSet.getCoverImage().length() > 0)) {
                Picasso.with(activity).load(new File(bucketGetSet.getCoverImage()))
                        .placeholder(R.drawable.empty).error(R.drawable.empty)
                        .fit().centerCrop()
                        .into(holder.imageViewCover);

            } else {
                holder.imageViewCover.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty));
            }

            String time = convertDateToStringForDateText(bucketGetSet.getCreatedDate());
            holder.textViewTime.setText("Created on : " + time);
            // Any non-null value other than "false" is drawn as done, with the title struck
            // through and the completed date shown.
            if (bucketGetSet.getIsDone() != null && !bucketGetSet.getIsDone().equals("false")) {
                holder.textViewTitle.setPaintFlags(holder.textViewTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.textViewBucketCompletedTime.setVisibility(View.VISIBLE);
                // A completed date of 0 is formatted as the epoch day in the device's time zone.
                String timeCompleted = convertDateToStringForDateText(bucketGetSet.getCompletedDate());
                holder.textViewBucketCompletedTime.setText("Completed on : " + timeCompleted);
            } else {
                try {
                    // Row views are recycled, so the strike-through from a done item has to be
                    // cleared explicitly. Only that flag is taken off the title.
                    holder.textViewTitle.setPaintFlags(holder.textViewTitle.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                holder.textViewBucketCompletedTime.setVisibility(View.GONE);
            }
            // The listener is set again on every bind, so a recycled view always captures the
            // position and item it currently shows.
            convertView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    // A translucent dialog without a title bar, with its window animation taken
                    // from PauseDialogAnimation.
                    final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    dialog.setContentView(R.layout.bucket_click_dialog);
                    dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

                    LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
                    ll_edit.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.viewLine).setVisibility(View.VISIBLE);

                    LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);

                    // The view with id ll_share serves as the Done/Undo entry; its label follows
                    // the item's state, and llViewSecond is hidden for items already done.
                    LinearLayout ll_done = (LinearLayout) dialog.findViewById(R.id.ll_share);
                    TextView txtDone = (TextView) dialog.findViewById(R.id.txtDone);

                    if (bucketGetSet.getIsDone().equals("true")) {
                        dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
                        ll_done.setVisibility(View.VISIBLE);
                        txtDone.setText("Undo");
                    } else {
                        dialog.findViewById(R.id.llViewSecond).setVisibility(View.VISIBLE);
                        ll_done.setVisibility(View.VISIBLE);
                        txtDone.setText("Done");
                    }

                    dialog.show();

                    // Stores the bucket id in the session, then opens the editor with isForEdit
                    // and the item's done state as extras, and finishes this screen.
                    ll_edit.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            sessionManager.saveCurrentBucketId(bucketGetSet.getBucketId());
                            Intent intent = new Intent(activity, BucketFirstPage.class);
                            intent.putExtra("isForEdit", true);
                            if (bucketGetSet.getIsDone().equals("true")) {
                                intent.putExtra("isDone", true);
                            } else {
                                intent.putExtra("isDone", false);
                            }
                            activity.startActivity(intent);
                            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                            activity.finish();

                        }
                    });

                    // Deleting asks for confirmation first; only the Delete button starts
                    // asynForDeleteBucket.
                    ll_delete.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            // set dialog message
                            alertDialogBuilder.setMessage("Do you want to delete this BucketList?");

                            alertDialogBuilder
                                    .setCancelable(true)
                                    .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // if this button is clicked, delete
                                            // bucket
                                            dialog.cancel();
                                            asynForDeleteBucket(position, bucketGetSet);

                                        }
                                    })
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // if this button is clicked,
                                                    // just close
                                                    // the dialog box and do nothing
                                                    dialog.cancel();
                                                }
                                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.show();
                        }
                    });
                    // Done or undo also asks for confirmation, with the message and button text
                    // chosen by the item's current state.
                    ll_done.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            String msg = "Are you sure to mark this list as Done?", buttonText = "Done";
                            if (bucketGetSet.getIsDone().equals("true")) {
                                msg = "Are you sure to mark this list as Undo?";
                                buttonText = "Undo";
                            }
                            dialog.dismiss();

                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                            // set dialog message
                            alertDialogBuilder.setMessage(msg);

                            alertDialogBuilder
                                    .setCancelable(true)
                                    .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // if this button is clicked, toggle
                                            // the done state of the bucket
                                            dialog.cancel();

                                            // Undo needs the server, so without a network only an
                                            // error dialog is shown. With a network the flag is
                                            // set to "false" before the task starts, and the task
                                            // restores it if the server refuses.
                                            if (bucketGetSet.getIsDone().equals("true")) {
                                                if (sessionManager.isNetworkAvailable()) {
                                                    bucketGetSet.setIsDone("false");
                                                    asynForUnDoneBucket(position, bucketGetSet);
                                                } else {
                                                    // set dialog message
                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                            activity);
                                                    alertDialogBuilder.setTitle("Network error!");
                                                    alertDialogBuilder
                                                            .setMessage("No internet connection!\nInternet is required to undo bucketlist.");
                                                    alertDialogBuilder
                                                            .setCancelable(true)
                                                            .setPositiveButton("OK",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                            // if this button is clicked, close
                                                                            // dialog
                                                                            dialog.cancel();
                                                                        }
                                                                    });

                                                    // create alert dialog
                                                    AlertDialog alertDialog = alertDialogBuilder.create();

                                                    // show it
                                                    alertDialog.show();
                                                }
                                            } else {
                                                // Marking done goes through a date picker; nothing
                                                // is written until a date is chosen in onDateSet.
                                                showDatePickerDialog(bucketGetSet, position);
                                            }
                                        }
                                    })
                                    .setNegativeButton("Cancel",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // if this button is clicked,
                                                    // just close
                                                    // the dialog box and do nothing
                                                    dialog.cancel();
                                                }
                                            });

                            // create alert dialog
                            AlertDialog alertDialog = alertDialogBuilder.create();

                            // show it
                            alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertDialog.show();
                        }
                    });
                    // Returning true consumes the long press so no ordinary click follows it.
                    return true;
                }
            });
            return convertView;
        }

        /**
         * The fragment gets the item and its index through its constructor and is shown with the
         * activity's fragment manager under the tag "datePicker".
         */
        private void showDatePickerDialog(BucketGetSet bucketGetSet, int pos) {
            DialogFragment newFragment = new DatePickerFragment(bucketGetSet, pos);
            newFragment.show(getFragmentManager(), "datePicker");
        }

        public class ViewHolder {
            private TextView textViewTitle, textViewTime, textViewBucketCompletedTime;
            private ImageView imageViewCover;
        }

        /**
         * Picks the completion date for an item being marked done and then starts
         * asynForDoneBucket. The picker opens on today and cannot go past today.
         */
        private class DatePickerFragment extends DialogFragment implements
                OnDateSetListener, OnCancelListener {
            /**
             * Fallback values; onCreateDialog replaces them with today's date before the picker is
             * built.
             */
            private int year = 2014, month = 10, day = 1;
            private String dateString;
            private int pos = 0;
            private BucketGetSet bucketGetSet;

            public DatePickerFragment(BucketGetSet bucketGetSet, int pos) {
                this.pos = pos;
                this.bucketGetSet = bucketGetSet;
            }

            // Use the current time as the default values for the picker
            @Override
            public Dialog onCreateDialog(Bundle savedInstanceState) {
                final Calendar c = Calendar.getInstance();
                year = (c.get(Calendar.YEAR));
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);

                // Today's date in the format of Time.convertDateToStringForLyfelet; it is only
                // written to the log when the dialog is cancelled.
                dateString = Time.convertDateToStringForLyfelet(c.getTimeInMillis());

                // Create a new instance of DatePickerDialog and return it
                DatePickerDialog datepicker = new DatePickerDialog(activity, this, year, month, day);
                // Today is the maximum, so a completion date in the future cannot be chosen.
                datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());

                datepicker.setOnKeyListener(new OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                        // Every key is consumed, including back, so keys cannot dismiss the
                        // picker.
                        return true; // Consume all keys.
                    }
                });
                // Together with the key listener, this keeps back presses and outside touches from
                // closing the picker.
                datepicker.setCancelable(false);
                return datepicker;
            }

            /**
             * The picker's month is zero-based, hence the +1. Day 5 with month index 2 in year Y
             * builds "5-3-Y", which is parsed and formatted again as "05/03/Y" before
             * Time.convertToLongLyfelet turns it into milliseconds.
             */
            public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                String str = selectedDay + "-" + (selectedMonth + 1) + "-" + selectedYear;

                SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
                try {
                    Date d = sdf.parse(str);
                    sdf.applyPattern("dd/MM/yyyy");
                    Log.e("selected date", "selected date:" + sdf.format(d));

                    // The date and done flag are set on the shared item before the write, so
                    // asynForDoneBucket stores both and then redraws the row.
                    bucketGetSet.setCompletedDate(Time.convertToLongLyfelet(sdf.format(d)));
                    bucketGetSet.setIsDone("true");
                    asynForDoneBucket(pos, bucketGetSet);
                } catch (ParseException e) {
                    e.printStackTrace();
                } catch (java.text.ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(DialogInterface dialog) {
                Log.e("current date", "current date:" + dateString);
                super.onCancel(dialog);
            }
        }
    }

    @Override
    protected void onResume() {
        // Marks the app as in the foreground and clears pending notifications each time this
        // screen comes forward, not only when it is created.
        LyfeBucketUtils.isAppRunning = true;

        if (LyfeBucketUtils.notificationmanager != null) {
            Log.v("inside", "clear");
            LyfeBucketUtils.notificationmanager.cancelAll();
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Marks the app as not in the foreground while this screen is paused.
        LyfeBucketUtils.isAppRunning = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // A newer instance of this screen may already have put its own handlers into the statics,
        // so they are cleared only when they still hold this instance's handlers.
        if (handler == myHandler) {
            handler = null;
        }
        if (handlerLyfeBucketSync == myHandlerLyfeBucketSync) {
            handlerLyfeBucketSync = null;
        }
        if (myHandler != null) {
            // Pending messages are dropped so none reach this screen's views after it is
            // destroyed.
            myHandler.removeCallbacksAndMessages(null);
        }
        if (myHandlerLyfeBucketSync != null) {
            myHandlerLyfeBucketSync.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts the Google Analytics activity tracking and logs a "BucketList" event to Facebook;
        // any failure is printed and the screen carries on.
        try {
            //Google Analytices Code
            EasyTracker.getInstance(this).activityStart(this);

            //Facebook Analytics
            AppEventsLogger.activateApp(this);
            AppEventsLogger logger = AppEventsLogger.newLogger(this);
            logger.logEvent("BucketList");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the analytics tracking started in onStart; failures are only printed.
        try {
            //Google Analytices Code
            EasyTracker.getInstance(this).activityStop(this);
            //Facebook Analytics
            AppEventsLogger.deactivateApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
