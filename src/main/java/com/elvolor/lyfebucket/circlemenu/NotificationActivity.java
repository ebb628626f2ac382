/*
 * Shows the signed-in user's stored notifications as a newest-first list that grows a page at a
 * time. onCreate builds a custom action bar and clears posted system notifications. When the
 * screen is opened from a notification and a passcode is set, it sends the user to
 * PassCodeActivity instead. Otherwise GetNotification reads the user's rows from the local
 * Notification table on a background thread and fills the list on the UI thread. More rows are
 * revealed, up to ten at a time, through mAddItemsRunnable, triggered by tapping the footer or
 * scrolling to the end. A static handler lets other code toggle the action-bar spinner while a
 * sync runs.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.PassCodeActivity;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.SplashActivity;
import com.elvolor.lyfebucket.pojo.NotificationGetSet;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationActivity extends Activity {

	private Activity activity;
	private DatabaseHandler dbHandler;
	private AllWebServiceReader aws;
	private SessionManager sessionManager;
	private LinearLayout buttonBack;
	private ActionBar actionBar;
	private NotificationLazy lazy;
	static LazyClass listAdapter;
	static LyfeBucketUtils.TabLazyMain tabMainLazy;
	 static final String PREF_NAME = "LoginPref_LyfeBucket";
	 int PRIVATE_MODE = 0;
	 /**
	  * Read from the "isFromNotif" intent extra; true means this screen was launched from a
	  * notification.
	  */
	 private  boolean isFromNotifService=false;
	private ProgressBar progressBar,progressBarActionBar;
	private TextView textViewEmptyCanvas;
	private LinearLayout llCenterLayout;
	private ListView listViewNewsFeed;
	private SQLiteDatabase db;
	private HListView hlvListTabMain;
	private ArrayList<NotificationGetSet> arrayListNotification;
	public static DrawerLayout mDrawerLayout;
	/**
	 * Becomes true only when no passcode check is needed, and gates the GetNotification load in
	 * onCreate.
	 */
	private boolean isPasscodeTrue=false;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newsfeed);
		activity = this;
		
		dbHandler = new DatabaseHandler(activity);
		SplashActivity.isLyfeBucketRunning = true;
		// Created on the main thread, so runnables posted to it, such as mAddItemsRunnable, change
		// the adapter on the UI thread.
		mHandler = new Handler();
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = activity.getLayoutInflater();
		View customView = mInflater.inflate(R.layout.actionbar_notification,
				null);
		buttonBack = (LinearLayout) customView.findViewById(R.id.btnNoteBack);
		progressBarActionBar=(ProgressBar)customView.findViewById(R.id.progressBar);
		TextView textView = (TextView) customView.findViewById(R.id.textviewNoteTitle);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		LyfeBucketUtils.isAppRunning = true;
	
		// Dismisses every notification posted through the shared manager while this screen is
		// shown; onResume repeats this.
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		sessionManager = new SessionManager(activity);
		sessionManager.checkLogin();
		isFromNotifService=getIntent().getBooleanExtra("isFromNotif",false);
		// With a passcode set, the flag is passed on to PassCodeActivity and this activity
		// finishes. isPasscodeTrue stays false, so no data is loaded. The rest of onCreate still
		// runs, because finish() does not return from the method.
		if (isFromNotifService) {
			if (sessionManager.isPasscodeSet()) {
				Intent intent = new Intent(activity, PassCodeActivity.class);
				intent.putExtra("isFromNotif", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				finish();
			}else{
				isPasscodeTrue=true;
			}
		}else{
			isPasscodeTrue=true;
		}
		
		aws = new AllWebServiceReader();
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		tabMainLazy = new LyfeBucketUtils.TabLazyMain(activity,25,25);
		hlvListTabMain.setAdapter(tabMainLazy);
		hlvListTabMain.setLongClickable(false);
		llCenterLayout=(LinearLayout)findViewById(R.id.llCenterLayout);
		
		progressBar=(ProgressBar)findViewById(R.id.progressBarSync);
		textViewEmptyCanvas=(TextView)findViewById(R.id.textViewNotification);
		textView.setText("Notifications");		
		listViewNewsFeed=(ListView)findViewById(R.id.listViewNewsFeed);
		arrayListNotification = new ArrayList<NotificationGetSet>();
		
		listViewNewsFeed.setOnScrollListener(onScrollListener());
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity,
						DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(
						R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();

			}
		});
		if (isPasscodeTrue) {
			GetNotification getNotification = new GetNotification();
			getNotification.execute();
		}
		// Message 101 shows and 102 hides the action-bar spinner. The same handler is published in
		// the static handlerLyfeBucketSync so that code outside this activity can send those
		// codes.
		handlerLyfeBucketSync = syncHandler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 101) {
					progressBarActionBar.setVisibility(View.VISIBLE);
				} else if (msg.what == 102) {
					progressBarActionBar.setVisibility(View.GONE);
				}
			}
		};
		// Sets the spinner's starting state from the sync flag, because a sync may already be
		// running before this handler exists.
		if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
			progressBarActionBar.setVisibility(View.VISIBLE);
		} else {
			progressBarActionBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back goes to DashboardActivity with the close animation and ends this activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(activity, DashboardActivity.class);
			startActivity(intent);
			activity.overridePendingTransition(
					R.anim.activity_close_enter,
					R.anim.activity_close_exit);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops pending spinner messages. The static field is cleared only if it still holds this
		// instance's handler, so a handler installed by a newer instance is left in place.
		if (syncHandler != null) {
			syncHandler.removeCallbacksAndMessages(null);
			if (handlerLyfeBucketSync == syncHandler) {
				handlerLyfeBucketSync = null;
			}
			syncHandler = null;
		}
		super.onDestroy();
	}

	/**
	 * Loads rows in doInBackground and returns "success" or "error", which selects the branch
	 * taken in onPostExecute.
	 */
	private class GetNotification extends AsyncTask<Void,Void, String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Void... arg0) {

			Log.e("FEED TIME START",String.valueOf(Calendar.getInstance().getTimeInMillis()));
			try {
				db = dbHandler.getReadableDatabase();
				// The user id is bound as a query argument and is not concatenated into the SQL.
				String selectCanvasQuery = "SELECT * FROM Notification WHERE UserId=?";			
				Cursor cursorCanvas = db.rawQuery(selectCanvasQuery, new String[] { String.valueOf(sessionManager.getUserId()) });

				// On an empty result moveToFirst returns false, so the list stays empty and
				// onPostExecute shows the empty-state layout.
				if (cursorCanvas.moveToFirst()) {
					do {
						NotificationGetSet allnotifgetset=new NotificationGetSet();
						String ownerimage=cursorCanvas.getString(cursorCanvas.getColumnIndex("OwnerImage"));
						allnotifgetset.setActivityLogId(cursorCanvas.getString(cursorCanvas.getColumnIndex("LogId")));
						allnotifgetset.setActivityLogType(cursorCanvas.getString(cursorCanvas.getColumnIndex("LogType")));
						allnotifgetset.setCoverImagePath(cursorCanvas.getString(cursorCanvas.getColumnIndex("CoverImage")));
						allnotifgetset.setIsActive(cursorCanvas.getString(cursorCanvas.getColumnIndex("IsActive")));
						allnotifgetset.setIsDeleted(cursorCanvas.getString(cursorCanvas.getColumnIndex("IsDeleted")));
						allnotifgetset.setIsRead(cursorCanvas.getString(cursorCanvas.getColumnIndex("IsRead")));
						allnotifgetset.setNotifCreatedDate(cursorCanvas.getString(cursorCanvas.getColumnIndex("CreatedDate")));
						allnotifgetset.setNotifId(cursorCanvas.getString(cursorCanvas.getColumnIndex("NotifId")));
						allnotifgetset.setNotifType(cursorCanvas.getString(cursorCanvas.getColumnIndex("Flag")));
						allnotifgetset.setText(cursorCanvas.getString(cursorCanvas.getColumnIndex("Text")));
						allnotifgetset.setUserId(cursorCanvas.getString(cursorCanvas.getColumnIndex("UserId")));
						File fl;

						// Builds the owner image path as <files dir>/profile/<OwnerImage>; whether
						// the file exists is not checked here.
						fl = new File(activity.getFilesDir() + "/profile/"
								+ ownerimage);
						allnotifgetset.setOwnerProfileImage(fl.getAbsolutePath());	

						arrayListNotification.add(allnotifgetset);
					} while (cursorCanvas.moveToNext());
				}
				cursorCanvas.close();
				db.close();
				return "success";
			} catch (Exception e) {
				e.printStackTrace();
				// The failure path returns "error", so onPostExecute shows an error message
				// instead of a partial or empty list.
				return "error";
			} finally {
				// Closes the database when an exception skipped the close in the try block; after
				// a normal close isOpen is false, so nothing is closed twice.
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		@Override
		protected void onPostExecute(String result) {
			Log.e("FEED TIME END",String.valueOf(Calendar.getInstance().getTimeInMillis()));
			super.onPostExecute(result);
			try{
			// The toast text is the literal result string.
			if (result.equalsIgnoreCase("error")) {
				Toast.makeText(activity, result,Toast.LENGTH_LONG).show();
			
			}
			else if(arrayListNotification.size()>0){
				
				listViewNewsFeed.setVisibility(View.VISIBLE);
				llCenterLayout.setVisibility(View.GONE);
				try {
					// If sorting throws, the list keeps the order the query returned.
					arrayListNotification = sort(arrayListNotification);
				} catch (Exception e) {
					e.printStackTrace();
				}
				lazy = new NotificationLazy(activity, arrayListNotification);
				Log.e("TOTAL SIZE",String.valueOf(arrayListNotification.size()));
				 
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				mFooterView = inflater.inflate(R.layout.loading_view, null, false);
			  	// The footer is added before setAdapter, which older ListView versions require.
			  	// Tapping it loads the next page.
			  	listViewNewsFeed.addFooterView(mFooterView,null, false);
			  	listViewNewsFeed.setAdapter(lazy);
			  	mFooterView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Adds at most ten rows, or only the rows that remain. Example: with 25
						// notifications and an adapter count of 20, 25 <= 30 holds, so countTOAdd
						// = 5. With a count of 10, 25 <= 20 fails, so countTOAdd = 10.
						if(arrayListNotification.size()<=(lazy.getCount()+10)){
							countTOAdd=arrayListNotification.size()-lazy.getCount();
							mHandler.postDelayed(mAddItemsRunnable, 200);
						}else{
							countTOAdd=10;
							mHandler.postDelayed(mAddItemsRunnable, 200);
						}
					}
				});
			}
			else{
				listViewNewsFeed.setVisibility(View.GONE);
				llCenterLayout.setVisibility(View.VISIBLE);
				textViewEmptyCanvas.setText(LyfeBucketUtils.strEmptyNotification);
				// The progress bar is hidden only for this exact message; any other empty-state
				// text leaves it visible.
				if (LyfeBucketUtils.strEmptyNotification.equals("No notification found!")) {
					progressBar.setVisibility(View.GONE);
				}
				}
			}catch(Exception e){
				// Catches failures from any branch above, including a missing adapter or view, and
				// reports them with a generic toast.
				Toast.makeText(activity, "Problem fetching data! Please try again...", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
		}
	}

	private AbsListView.OnScrollListener onScrollListener() {
		return new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ListView.getCount includes the footer, so lastItem is the footer's position when
				// it is attached.
				final int lastItem = listViewNewsFeed.getCount() - 1;
				if(scrollState == 0)
				      {
			
				if (scrollState == SCROLL_STATE_IDLE) {
					// Load the next page once the list has been scrolled to its end
					if (listViewNewsFeed.getLastVisiblePosition() >= lastItem) {
						// Uses the same page-size rule as the footer click: at most ten, or
						// whatever remains.
						if(arrayListNotification.size()<=(lazy.getCount()+10)){
							countTOAdd=arrayListNotification.size()-lazy.getCount();
							mHandler.postDelayed(mAddItemsRunnable, 200);
						}else{
							countTOAdd=10;
						mHandler.postDelayed(mAddItemsRunnable, 200);
							}

					}
				}
			}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Once the adapter count reaches the full list size, the footer is removed. lazy
				// is null until the load completes, so nothing happens before then.
				if (lazy != null && arrayListNotification != null) {
					if (lazy.getCount() >= arrayListNotification.size()
							) {
						listViewNewsFeed.removeFooterView(mFooterView);
					}
				}
			
			}
		};
	}
	private Handler mHandler;
	private View mFooterView;
	/**
	 * Shared by the footer click, the scroll handler and mAddItemsRunnable. It is set just before
	 * each post, so the runnable uses the value from the latest trigger.
	 */
	private int countTOAdd=10;
	/**
	 * Runs 200 ms after a trigger on mHandler. Any exception from addMoreItems is only logged, so
	 * a failed page leaves the list unchanged.
	 */
	private Runnable mAddItemsRunnable = new Runnable() {

		@Override
		public void run() {
			try{
			lazy.addMoreItems(countTOAdd);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Sorts the given list in place, newest first, by CreatedDate parsed as a long, and returns
	 * the same list. A value that fails to parse counts as 0 and so sorts last. Example: "1800",
	 * "abc", "1700" becomes 1800, 1700, abc.
	 */
	public static ArrayList<NotificationGetSet> sort(
			ArrayList<NotificationGetSet> result) {
		Collections.sort(result, new Comparator<NotificationGetSet>() {

			@Override
			public int compare(NotificationGetSet lhs, NotificationGetSet rhs) {
				long one = 0,two = 0;
				try {
					one= Long.parseLong(lhs.getNotifCreatedDate());
				} catch (Exception e) {

					e.printStackTrace();
				}
				try {
					two = Long.parseLong(rhs.getNotifCreatedDate());
				} catch (Exception e) {

					e.printStackTrace();
				}
					if (one < two) {
					         return 1;
					     } else if (one > two) {
					         return -1;
					     } else {
					         return 0;
					     }
			}
		});
		return result;

	}
	
	private class SetNotifToRead extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			// Calls the ISREAD_NOTIFICATION service for the current user and only logs the
			// returned "status". A JSON parse failure is printed and otherwise ignored.
			String responseIsRead = aws
					.ReadService(LyfeBucketUtils.ISREAD_NOTIFICATION
							+ sessionManager.getUserId());
			try {
				JSONObject jsonObjIsRead = new JSONObject(responseIsRead);
				String str = jsonObjIsRead.getString("status");
				Log.v("ISRead response", str);
			} catch (JSONException jse) {
				jse.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void s) {
			super.onPostExecute(s);
		}

	}
	/**
	 * Static so that code outside this activity can reach the live instance's sync handler; it is
	 * null after that instance is destroyed.
	 */
	public static Handler handlerLyfeBucketSync;
	private Handler syncHandler;
}
