/*
 * Shows the saved content of one note as a grid of cards grouped under date headers, and lets the
 * user edit the note or share its items. onCreate sets up the custom action bar and starts
 * GetDataFromDB. That task reads the note's rows from SQLite on a worker thread and hands them to
 * StickyGridAdapter, which builds each card and attaches its view, download and share dialogs.
 * Sharing goes to the in-app friend list, the system chooser, Facebook, Google+ or Twitter. The
 * Google+ and Twitter sign-ins finish in onActivityResult, onConnected, or a relaunch of this
 * activity through an OAuth callback URI.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mit.stickygridheaders.CustomGridBaseAdapter;
import com.android.mit.stickygridheaders.CustomGridView;
import com.elvolor.albumview.SquareImageView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.pojo.ImageItem;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.PlusShare;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Implements the Google API client callbacks so the Google+ sign-in and share flow can react to
 * connection results. Many fields are static, and some are public, so inner tasks and handlers
 * reach the views and flags of the newest instance. Each onCreate overwrites these fields with its
 * own objects.
 */
public class NotePreviewActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	public static Button buttonSync;
	private LinearLayout  btnNotePreviewBack;
	private CustomGridView mGridView;
	/**
	 * Holds the items from the latest GetDataFromDB run. Each run replaces the list instead of
	 * adding to it.
	 */
	public List<ImageItem> listImageUri;
	public static ProgressBar progressBar;
	/**
	 * Shared web-service reader used by getNotePermission. getContentFromWeb creates its own
	 * reader instead.
	 */
	public static AllWebServiceReader aws;
	/**
	 * Static dialog shown by getContentFromWeb while a share URL is fetched. onPause, onDestroy
	 * and the back key dismiss it, and catch any exception thrown by dismissing a window that is
	 * already gone.
	 */
	static ProgressDialog pd;		
	private Button buttonEditNoteMain,btnNoteShare;
	private UiLifecycleHelper uiHelper;
	private TextView textViewTitle;
	/**
	 * Assigned by GetDataFromDB on its worker thread. getNoteDetailByNoteId reuses it, so that
	 * method needs a load to have run first.
	 */
	static DatabaseHandler dbHandler;
	static SQLiteDatabase db;
	static Activity activity;
	/**
	 * Becomes true once the notification fetch has been started. Because it is static, later loads
	 * in the same process do not start the fetch again.
	 */
	static boolean isNotifLoad = false;
	static SessionManager sessionManager;
	/**
	 * Becomes true once the grid's last item has been on screen. From then on getView skips the
	 * card entry animation for notes not seen before. Only the back key resets it.
	 */
	public static boolean isScrollComplete = false;
	private String query;
	private SwipeRefreshLayout swipeToRefreshLayout;
	private ArrayList<String> paths;
	/**
	 * Stops a second database load from starting while one is running. A load sets it before it
	 * starts, and it is cleared 700 ms after the result is shown.
	 */
	private boolean setRefreshing = false;
	private StickyGridAdapter gridAdapter;
	/**
	 * Request code for the Google+ share intent. When that result arrives, onActivityResult signs
	 * the client out.
	 */
	private static final int POST_OK = 9;
	/**
	 * The last failed connection, kept so resolveSignInError can start its resolution later.
	 */
	private ConnectionResult mConnectionResult;
	private ProgressDialog progressDialog;	
	/**
	 * Request code for the resolution started by resolveSignInError. Its result triggers a new
	 * connect attempt.
	 */
	private static final int RC_SIGN_IN = 0;
	/**
	 * Records that a share wants the Google+ flow. onConnected starts the share only while this is
	 * set, then clears it.
	 */
	private boolean mSignInClicked; 
	/**
	 * Blocks a second resolution from starting while one is already on screen.
	 */
	private boolean mIntentInProgress;
	/**
	 * Public URL of the content being shared. getContentFromWeb fills it, and the Facebook dialogs
	 * and onConnected read it.
	 */
	private String imageUrl = "";
	/**
	 * Public static alias of syncHandler, so code outside this class can post 101 to show the
	 * action-bar progress bar and 102 to hide it.
	 */
	public static Handler handlerLyfeBucketSync;
	private Handler syncHandler;
	private GoogleApiClient mGoogleApiClient;
	static LyfeBucketUtils.TabLazyMain tabMainLazy;
	private HListView hlvListTabMain;
	public static TextView textViewNotification;
	/**
	 * Taken from the launching intent. When true, editing needs the server permission check, and
	 * the back key passes the value to the note list.
	 */
	public static boolean isLyfeletShared = false;
	private ActionBar actionBar;
	public static LinearLayout llCenterLayout;
	public static DrawerLayout mDrawerLayout;
	/**
	 * When set and the note turns out to be empty, the first load opens the editor at once. It is
	 * cleared at that point, so this happens at most once.
	 */
	private boolean isFromNoteCLick = false;
	/**
	 * Facebook read permissions requested when ensureOpenSession opens a new session. The list is
	 * filled by an instance initializer of an anonymous ArrayList subclass.
	 */
	private static final List<String> PERMISSIONS = new ArrayList<String>() {
		{
			add("user_friends");
			add("public_profile");
			add("read_friendlists");
			add("read_stream");
			add("offline_access");
			add("user_about_me");
			add("email");
			add("read_mailbox");
			add("user_work_history");
			add("user_status");
			add("user_photos");
		}
	};
	/**
	 * twitter and requestToken are static so they survive from loginToTwitter until the browser
	 * returns the user to a new instance of this activity. There, onCreate exchanges the verifier
	 * for an access token.
	 */
	public static Twitter twitter;
    private static RequestToken requestToken;
    private AccessToken accessToken;
    private SharedPreferences mSharedPreferences;
    /**
     * When true, the next load only notifies the existing adapter instead of building a new one.
     * The load clears it after use.
     */
    boolean isHandlerRefresh=false;
	/**
	 * Set by the background step of getContentFromWeb and read once by its onPostExecute, which
	 * resets it before sharing.
	 */
	private boolean isImageGetSuccess = false;
    
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_preview);
		// The static activity reference is set before anything else because the action bar,
		// dialogs, helpers and inner tasks all go through it.
		activity=this;
		aws=new AllWebServiceReader();
		// Marks the app as in the foreground and clears every notification posted through the
		// shared manager. onResume does the same, and onPause clears the running flag.
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager!=null)
			LyfeBucketUtils.notificationmanager.cancelAll();

		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(R.layout.actionbar_notepreview, null);
		textViewTitle = (TextView) customView.findViewById(R.id.textviewNoteTitle);
		btnNotePreviewBack = (LinearLayout) customView.findViewById(R.id.btnNotePreviewBack);
		buttonSync = (Button) customView.findViewById(R.id.btnSync);
		buttonEditNoteMain = (Button) customView.findViewById(R.id.btnNoteEdit);
		btnNoteShare = (Button) customView.findViewById(R.id.btnNoteShare);
		btnNoteShare.setVisibility(View.GONE);
		progressBar=(ProgressBar) customView.findViewById(R.id.progressBar);

		// The custom view fills the bar's width. Home and title are turned off above so that only
		// this layout shows.
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		// The Facebook UiLifecycleHelper has to receive each lifecycle event to track pending
		// dialog calls, so every lifecycle override below forwards to it.
		uiHelper = new UiLifecycleHelper(activity, null);
		uiHelper.onCreate(savedInstanceState);
		initializeGoogleApiClient();
		// The "MyPref" preferences hold the Twitter tokens and login flag that
		// isTwitterLoggedInAlready and UploadPic read.
		mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref", 0);
		isLyfeletShared = getIntent().getBooleanExtra("isLyfeletShared", false);
		isFromNoteCLick = getIntent().getBooleanExtra("isFromNoteCLick", false);
		sessionManager=new SessionManager(activity);
		listImageUri=new ArrayList<ImageItem>();
		mGridView=(CustomGridView) findViewById(R.id.asset_grid);
		swipeToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
		swipeToRefreshLayout.setColorSchemeColors(Color.parseColor("#E46B41"),
				Color.parseColor("#009899"), Color.parseColor("#01aa73"),
				Color.parseColor("#fbad17"));

		// Pull-to-refresh reloads from the database unless a load is already in progress. The
		// spinner is stopped by that load's onPostExecute.
		swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!setRefreshing) {
					setRefreshing = true;
					GetDataFromDB getDataFromDB = new GetDataFromDB();
					getDataFromDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,query,String.valueOf(sessionManager.getNoteId()));
				}
			}
		});
		hlvListTabMain = (HListView)findViewById(R.id.hlvListTabMain);
		tabMainLazy = new LyfeBucketUtils.TabLazyMain(activity, 25,0);
		hlvListTabMain.setAdapter(tabMainLazy);
		hlvListTabMain.setLongClickable(false);
		btnNoteShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					String id = sessionManager.getNoteId();
					// An id longer than four characters that starts with "note" (in any case) is
					// treated as not yet synced, and sharing is refused with a toast. Every
					// content share below uses the same rule.
					if(id.length()>4 && id.substring(0, 4).equalsIgnoreCase("note"))
					{
						Toast.makeText(activity, "Please wait a while, note is not sync yet.", Toast.LENGTH_LONG).show();
					}else{
						// The confirmation reuses the exit dialog layout with its texts replaced.
						// Share opens the friend list with type "note" and the current note id.
						final Dialog dialog = new Dialog(activity, 
								android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_exit_app);
						TextView textViewTitle = (TextView)dialog.findViewById(R.id.textViewExitTitle);
						TextView textViewSyncData = (TextView)dialog.findViewById(R.id.textViewExitText);
						final Button btnCancel = (Button)dialog.findViewById(R.id.btn_no);
						final Button btnOk = (Button)dialog.findViewById(R.id.btn_yes);
						textViewTitle.setText("Share");
						textViewSyncData.setText("Do you want to share this Note?");
						btnOk.setText("Share");
						dialog.show();
						btnCancel.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog.cancel();
							}
						});
						btnOk.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								dialog.cancel();
								Intent list = new Intent(activity,MyFriendListFragment. class);
								list.putExtra("type", "note");
								list.putExtra("id", sessionManager.getNoteId());
								activity.startActivity(list);
								activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
							}
						});

					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		});

		// The note id is bound to the placeholder instead of being joined into the SQL. IsDeleted
		// is compared as the text 'false'.
		query = "SELECT * FROM NoteContent WHERE NoteId=? AND IsDeleted='false'";
		Log.d("query", query);
		textViewTitle.setText(Time.toDisplayCase(sessionManager.getNoteTitle()));
		mGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Sets the flag once the last item is visible. Example: 3 items visible from index
				// 7 of 10 gives 7 + 3 = 10, so the flag is set. totalItemCount > 0 stops an empty
				// grid from setting it.
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount)
				{
					isScrollComplete = true;
				}
			}
		});
		progressBarCenter = (ProgressBar) findViewById(R.id.progressBarCenter);
		llCenterLayout = (LinearLayout) findViewById(R.id.llCenterLayout);
		llCenterLayout.setVisibility(View.GONE);
		btnSyncCenter  = (Button) findViewById(R.id.btnSyncCenter);
		btnCenterEdit = (Button) findViewById(R.id.btnCenterAdd);
		textViewNotification = (TextView) findViewById(R.id.textViewNotification);
		// The first load runs on the thread pool so it runs alongside the app's other AsyncTasks
		// instead of waiting behind them on the serial executor.
		GetDataFromDB getDataFromDB = new GetDataFromDB();
		getDataFromDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,query,String.valueOf(sessionManager.getNoteId()));

		btnCenterEdit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				onCLickNoteContentEdit();

			};
		});

		buttonEditNoteMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onCLickNoteContentEdit();
			}
		});
		btnNotePreviewBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myBooks=new Intent(activity,DashboardActivity.class);
				startActivity(myBooks);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();
			}
		});
		// The sync button stays hidden either way. The progress bar's visibility set here is
		// overwritten by the IS_LYFEBUCKET_SYNC_RUNNING check below.
		if(LyfeBucketUtils.IS_SYNC_RUNNING)
		{
			buttonSync.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

		}
		else
		{
			buttonSync.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}

		// Only what codes 101 and 102 are handled; others are ignored. Both fields get the same
		// handler so onDestroy can tell whether the static alias still belongs to this instance.
		handlerLyfeBucketSync = syncHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				if(msg.what == 101){

					progressBar.setVisibility(View.VISIBLE);
				}else if(msg.what == 102){
					progressBar.setVisibility(View.GONE);

				}
			}
		};

		// This check runs after the earlier one, so this flag decides whether the progress bar
		// starts visible.
		if(LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING)
		{
			progressBar.setVisibility(View.VISIBLE);
		}
		else
		{
			progressBar.setVisibility(View.GONE);
		}
		try{
			// Handles the Twitter OAuth callback: the browser page opened by loginToTwitter
			// returns here with a URI that starts with the callback scheme and carries the
			// verifier.
			Uri uri = getIntent().getData();
			if (uri != null && uri.toString().startsWith("oauth://lyfebucket_note")) {
				String verifier = uri.getQueryParameter("oauth_verifier");
				try {
					// Uses the static twitter and requestToken from loginToTwitter and makes a
					// network call on the main thread. If the statics are not set, the exception
					// is caught and the failure toast is shown.
					accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putString("oauth_token", accessToken.getToken());
					e.putString("oauth_token_secret", accessToken.getTokenSecret());
					e.putBoolean("isTwitterLogedIn", true);
					// Saves both token parts and the login flag, so later shares go straight to
					// UploadPic instead of signing in again.
					e.commit(); 


					// Relaunches this screen fresh and finishes this one. It then uploads the
					// image that shareContent staged in the uploads folder before the sign-in
					// began.
					Intent main = new Intent(activity,NotePreviewActivity.class);
					main.putExtra("notePosition", 0);
					main.putExtra("isLyfeletShared", isLyfeletShared);
					activity.startActivity(main);
					activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					activity.finish();
					File fileToStore = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.uploads/pictureToupload.jpg");
					UploadPic pic = new UploadPic();
					pic.execute(fileToStore);
				} catch (Exception e) {
					Toast.makeText(activity, "Twitter login unsuccessful.",Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				} 
			} 
		}catch (Exception e) {
			Toast.makeText(activity, "Twitter login unsuccessful.",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	/**
	 * Own notes open the editor directly. Shared notes need a connection and a successful
	 * getNotePermission call first; without a connection an alert explains why editing is blocked.
	 */
	private void onCLickNoteContentEdit() {

		if(!isLyfeletShared){
			Intent lyfeBucketNote=new Intent(activity,NotesFragment.class);
			startActivity(lyfeBucketNote);
			activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			finish();
			// Runs after finish and only drops the adapter reference; the activity is already
			// finishing.
			clearAllObjects();
		}else{
			if (sessionManager.isNetworkAvailable())
			{
				getNotePermission();
			}else{
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				alertDialogBuilder.setTitle("Network error!");
				alertDialogBuilder
				.setMessage("No internet connection!"+"\n"+"Internet is required to edit shared note content.")
				.setCancelable(true)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
			}
		}
	}



	/**
	 * Dismisses the static progress dialog so it does not outlive the window, then marks the app
	 * as no longer in the foreground.
	 */
	@Override
	protected void onPause() 
	{
		try{
			if(pd != null)
				pd.dismiss();
		}catch (Exception e) {

			e.printStackTrace();
		}
		LyfeBucketUtils.isAppRunning = false;

		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() 
	{
		// Clears the static handler only if it is still this instance's. A newer instance created
		// before this one is destroyed keeps its own handler.
		if (handlerLyfeBucketSync == syncHandler)
			handlerLyfeBucketSync = null;
		try{
			if(pd!=null)
				pd.dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	/**
	 * Handles three kinds of result. RC_SIGN_IN retries the Google connection, POST_OK signs out
	 * after a Google+ share, and every result is also passed to uiHelper so Facebook share dialogs
	 * report completion.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case RC_SIGN_IN:
			// A cancelled sign-in clears mSignInClicked, so the reconnect below will not start a
			// share if it later succeeds.
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			// Reconnects only when no attempt is pending, so this never starts a second concurrent
			// connect.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
			break;

		case POST_OK:
			signOutFromGplus();
			break;
		}
		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
				Toast.makeText(activity, "Error", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
				Toast.makeText(activity, "Success",Toast.LENGTH_SHORT).show();
			}
		});
	}


	/**
	 * Reads the note's header row. If several rows match, the last row's values remain; if none
	 * match, an empty NoteGetSet is returned. It uses the static dbHandler created by
	 * GetDataFromDB and closes the database afterwards.
	 */
	protected NoteGetSet getNoteDetailByNoteId(String noteId) 
	{
		NoteGetSet noteGetSet=new NoteGetSet();
		String selectQuery="SELECT * FROM NoteInformation WHERE NoteId=? AND IsDeleted='false'";
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(noteId)});
		if (cursor.moveToFirst()) 
		{
			do
			{
				noteGetSet.setNoteName(cursor.getString(cursor.getColumnIndex("Name")));
				noteGetSet.setNoteDesc(cursor.getString(cursor.getColumnIndex("Desc")));
				noteGetSet.setCreatedDate(cursor.getLong(cursor.getColumnIndex("CreatedDatetime")));
				noteGetSet.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
			}while(cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return noteGetSet;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key replaces this screen with the note list and passes whether the note is
		// shared and the list's current tab. Other keys fall through. super.onKeyDown still runs
		// after the activity has finished.
		if( keyCode != event.KEYCODE_HOME ) {
            if( event.KEYCODE_BACK == keyCode ) {
  	 			//Finish Current Activity

            	try{
            		if(pd != null)
            			pd.dismiss();
            	}catch (Exception e) {

            		e.printStackTrace();
            	}
            	// Resets the scroll flag so the next note opened starts with entry animations
            	// enabled again.
            	isScrollComplete=false;
            	Intent myBooks = new Intent(activity,NoteListFragment. class);
            	myBooks.putExtra("isFromNotePreview", true);
            	myBooks.putExtra("isShared", isLyfeletShared);
            	myBooks.putExtra("tabpos", NoteListFragment.tabpos);
            	activity.startActivity(myBooks);
            	activity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
            	activity.finish();
            	clearAllObjects();
            }
    }
    return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager!=null){
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
		uiHelper.onResume();
	}

	/**
	 * Drops the adapter reference and asks for a garbage collection. It is called right after
	 * finish when leaving for the editor or the note list.
	 */
	private void clearAllObjects() 
	{		
		gridAdapter=null;
		System.gc();
	}


	/**
	 * Asks the server whether the user may edit this shared note. The request URL is
	 * GET_NOTE_PERMISSION followed by the user id, note id and book id. Only the exact value
	 * "true" grants access. Any exception, including a missing "permission" key, sets flagError
	 * and shows a try-again message instead.
	 */
	private void getNotePermission() {

		new AsyncTask<Void, Void, Void>() {
			// This local dialog hides the static pd, so onPause and the back key do not dismiss
			// it; only onPostExecute does.
			private ProgressDialog pd;
			private boolean flagPermission=false;
			private boolean flagError=false;

			protected void onPreExecute() 
			{
				try
				{
					pd=new ProgressDialog(activity);
					pd.show();
					pd.setMessage("Loading...");
					pd.setCancelable(true);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) 
			{
				try{
					String response=aws.ReadService(LyfeBucketUtils.GET_NOTE_PERMISSION+sessionManager.getUserId()+"&"+"NoteId="+sessionManager.getNoteId()+"&"+"MyBookId="+sessionManager.getBookId());
					String permission="";
					JSONObject jsonObj=new JSONObject(response);
					permission=jsonObj.getString("permission");
					// A null or empty permission counts as "false". Any value other than "true"
					// ends in the no-permission alert.
					if(permission==null || permission.length()==0)
						permission="false";
					flagPermission=permission.equals("true")?true:false;
					flagError=false;
				}catch (JSONException jse) {
					flagError=true;
					jse.printStackTrace();
				}catch (Exception e) {
					flagError=true;
					e.printStackTrace();
				}

				return null;
			}

			protected void onPostExecute(Void result) 
			{
				super.onPostExecute(result);
				try
				{
					if(pd != null)
						pd.dismiss();

				}catch (Exception e) 
				{
					e.printStackTrace();
				}

				try
				{
					if(flagError)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setMessage("Request could not complete for edit permission. Please try again later.");
						alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					}
					else
					{
						// On permission, opens the editor the same way as for an own note: start,
						// animate, finish, then clear.
						if(flagPermission)
						{
							Intent lyfeBucketNote=new Intent(activity,NotesFragment.class);
							startActivity(lyfeBucketNote);
							activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
							finish();
							clearAllObjects();
						}
						else
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setCancelable(true);
							alertDialogBuilder.setMessage("You do not have permission to edit content of this Note.");
							alertDialogBuilder.setCancelable(true).setPositiveButton("OK", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
						}
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
	}

	/**
	 * Only when connected: forgets the chosen account, disconnects and connects again. When not
	 * connected it does nothing.
	 */
	private void signOutFromGplus() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}

	/**
	 * Builds the client with the Plus API and its login scope but does not connect. The Google
	 * share button and the sign-in result call connect.
	 */
	private void initializeGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	private void signInWithGplus() {
		// An already connected client shares at once. While a connection attempt is pending, its
		// outcome is awaited.
		mSignInClicked = true;
		if (mGoogleApiClient.isConnected()) {
			onConnected(null);
		} else if (!mGoogleApiClient.isConnecting()) {
			resolveSignInError();
		}
	}




	public static ProgressBar progressBarCenter;
	public static Button btnSyncCenter;
	public static Button btnCenterEdit;

	/**
	 * Loads the note's content rows off the UI thread and maps each row to an ImageItem by its
	 * file type. Then, on the UI thread, it rebuilds the date headers and grid and switches
	 * between the grid and the empty view. It takes two arguments: the SQL query and the note id.
	 */
	private class GetDataFromDB extends AsyncTask<String, Integer, List<ImageItem>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Also set here so that the initial load, which does not go through onRefresh, blocks
			// a pull-to-refresh until it finishes.
			setRefreshing = true;

		}
		@Override
		protected List<ImageItem> doInBackground(String... query) {
			ImageItem imageItem;
			List<ImageItem> itemsList = new ArrayList<ImageItem>();
			// Stores the handler and database in the static fields so getNoteDetailByNoteId can
			// reuse the handler.
			dbHandler=new DatabaseHandler(activity);
			db=dbHandler.getReadableDatabase();
			String noteContentId="";
			String isNOteShared = "";
			String isOwnerItem="";
			// query[1] is the note id bound to the query's placeholder
			Cursor cursor = db.rawQuery(query[0], new String[]{query[1]});
			if(cursor!=null){
				if(cursor.moveToFirst())
				{
					do{
						imageItem=new ImageItem();
						noteContentId=cursor.getString(cursor.getColumnIndex("NoteContentId"));
						imageItem.setNoteContentId(noteContentId);
						isNOteShared = cursor.getString(cursor.getColumnIndex("IsShared"));
						isOwnerItem = cursor.getString(cursor.getColumnIndex("IsOwnerItem"));
						imageItem.setIsNoteShared(isNOteShared);
						imageItem.setIsOwnerItem(isOwnerItem);
						imageItem.setNoteTitle(cursor.getString(cursor.getColumnIndex("Title")));
						String type = cursor.getString(cursor.getColumnIndex("Filetype"));
						String name = cursor.getString(cursor.getColumnIndex("Filename"));
						// image and canvas files are read from the app's internal files directory,
						// and the other types from per-type folders on external storage. Only
						// image and canvas set the image path, which later decides gallery
						// membership; only canvas sets the canvas flag. A null or unknown type
						// leaves every media field empty, so the card shows text only.
						if(type != null)
						{
							if(type.equals("image"))
							{
								File fl = new File(activity.getFilesDir() + "/" + name);
								imageItem.setImagePath(fl.getAbsolutePath());
								imageItem.setCanvas(false);
							}else if (type.equals("video")) {
								File fl = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/"+ name);
								imageItem.setVideopath(fl.getAbsolutePath());
								imageItem.setVideouri(Uri.fromFile(fl));
							}else if (type.equals("audio")) {
								File fl = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketAudios/" + name);
								imageItem.setAudiopath(fl.getAbsolutePath());
								imageItem.setAudiouri(Uri.fromFile(fl));
							}else if (type.equals("audio_record")) {
								File fl = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketAudios/"+ name);
								imageItem.setAudioRecordpath(fl.getAbsolutePath());
							}else if (type.equals("canvas")) {
								File fl = new File(activity.getFilesDir() + "/" + name);
								imageItem.setImagePath(fl.getAbsolutePath());
								imageItem.setCanvas(true);
							}else if (type.equals("file")) {
								File fl = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketFiles/" + name);
								imageItem.setFileUri(Uri.fromFile(fl));
							}
						}

						// dateToSort is the day of the last update as dd/MM/yyyy. The headers use
						// the created date instead.
						Date date = new Date(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
						SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
						String str = "";
						str = dateFormat.format(date);
						imageItem.setDateToSort(str);
						imageItem.setCreatedDate(cursor.getLong(cursor.getColumnIndex("CreatedDatetime")));
						imageItem.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
						imageItem.setEdittextBottom(cursor.getString(cursor.getColumnIndex("Desc")));
						itemsList.add(imageItem);
					}
					while (cursor.moveToNext());
				}
			}
			else
			{
				db.close();
			}
			// Closed once all rows are read; the database is closed next, so no cursor outlives
			// it.
			cursor.close();
			db.close();
			return itemsList;
		}

		@Override
		protected void onPostExecute(List<ImageItem> result) {
			Log.v("data", "no data- post execution");
			// Headers are built from the same result before it becomes listImageUri, so the
			// adapter's header counts and its items match.
			List<String> headerData = getDateArray(result);
			mGridView.setVisibility(View.VISIBLE);
			listImageUri=result;
			Log.v("data", "size"+listImageUri.size());
			if(listImageUri.size()>0){
				// paths keeps only image-path items, in grid order, which matches the index the
				// image click handler counts. When the result is empty, paths keeps its earlier
				// value, which is null on the first load.
				paths = new ArrayList<String>();
				for (ImageItem imageItem : listImageUri) {
					if(imageItem.getImagePath()!=null)
						paths.add(imageItem.getImagePath());
				}
			}
			// A refresh requested through isHandlerRefresh reuses the current adapter and only
			// notifies it. Clearing the flag makes the next load build a new adapter.
			if(isHandlerRefresh){
				Log.e("note preview", "adapter notify");
				try{
					gridAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					e.printStackTrace();
				}

				isHandlerRefresh=false;
			}
			else{
				gridAdapter=new StickyGridAdapter(activity,headerData, listImageUri,paths);
				mGridView.setAdapter(gridAdapter);
			}
			// A non-empty note shows the grid. An empty note shows the centre prompt and, if it
			// was opened from a note click, goes straight to the editor.
			if(listImageUri.size()>0)
			{
				llCenterLayout.setVisibility(View.GONE);
				btnSyncCenter.setVisibility(View.GONE);
				progressBarCenter.setVisibility(View.GONE);
				mGridView.setVisibility(View.VISIBLE);

			}
			else
			{
				llCenterLayout.setVisibility(View.VISIBLE);
				btnSyncCenter.setVisibility(View.GONE);
				progressBarCenter.setVisibility(View.GONE);
				mGridView.setVisibility(View.GONE);
				textViewNotification.setText("Click here to add new data for this note.");
				if(isFromNoteCLick){
					isFromNoteCLick = false;
					onCLickNoteContentEdit();
				}
			}
			try
			{
				// Keeps the spinner 700 ms after the result and clears setRefreshing at the same
				// moment, so a pull during that window is ignored.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setRefreshing = false;
						swipeToRefreshLayout.setRefreshing(false);
					}
				}, 700);
			}catch (Exception e) {
				e.printStackTrace();
			}
			try{
				// Starts the notification fetch only when online, when the helper reports
				// notifications not yet loaded, and when isNotifLoad (set here for the rest of the
				// process) does not already mark it as started.
				LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(activity, isNotifLoad);
				if(sessionManager.isNetworkAvailable() && !lyfeBucketNotificationUtils.getBooleanNotifLoad()){
					isNotifLoad = true;
					lyfeBucketNotificationUtils.getNotifFromDB();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

		/**
		 * Builds the header texts: distinct created times are sorted ascending, formatted as "dd
		 * MMMM, yyyy", then de-duplicated again. Example: created times of 09:00 and 18:00 on 1
		 * May and one on 2 May give three distinct longs but two headers, "01 May, 2015" and "02
		 * May, 2015". Sorting the raw longs first puts the days in order.
		 */
		private List<String> getDateArray(List<ImageItem> itemsList) {

			List<String> dateList=new ArrayList<String>();
			List<Long> arrayList=new ArrayList<Long>();
			List<Long> finalList=new ArrayList<Long>();
			for(int i=0;i<itemsList.size();i++)
			{
				arrayList.add(Long.valueOf(itemsList.get(i).getCreatedDate()));
			}

			for(Long element : arrayList){
				if(!finalList.contains(element))
					finalList.add(element);
			}

			for(int i=0;i<finalList.size();i++)
			{
				System.out.println(finalList.get(i));
			}
			// Sorting happens before formatting, because the formatted strings would sort by day
			// of month rather than by date.
			Collections.sort(finalList); 
			for(int i=0;i<finalList.size();i++){
				Date date = new Date((long) finalList.get(i));
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
				String str = dateFormat.format(date);
				dateList.add(str);
			}
			List<String> finalunique=new ArrayList<String>();
			for(String element : dateList){
				if(!finalunique.contains(element))
					finalunique.add(element);
			}

			for(int i=0;i<finalunique.size();i++)
			{
				System.out.println(finalunique.get(i));
			}

			return finalunique;
		}

	}

	/**
	 * Supplies both item cards and date headers to CustomGridView. Headers, per-header counts and
	 * the index of each section's last item are fixed in the constructor, so a changed list needs
	 * a new adapter.
	 */
	private class StickyGridAdapter extends BaseAdapter implements CustomGridBaseAdapter {

		private Activity mContext;
		private List<String> headers;
		private ArrayList<String> listGalleryImagePath;
		private List<Integer> integers;
		private List<ImageItem> itemsList;
		private ArrayList<Integer> positionsList;
		private SessionManager sessionManager;
		private String currentHeader,time="";
		private BitmapWorkerTask bitmapWorkerTask;
		/**
		 * For each header, counts the items whose created date formats to it. positionsList stores
		 * the running index of each section's last item, on the assumption that items come grouped
		 * in header order. Example: counts 3 and 2 give 3 - 1 = 2, then 2 + 2 = 4, so
		 * positionsList is [2, 4].
		 */
		public StickyGridAdapter(Activity context, List<String> headerData, List<ImageItem> items, ArrayList<String> paths) {
			mContext = context;
			itemsList = items;
			headers = headerData;
			listGalleryImagePath=paths;
			sessionManager=new SessionManager(context);
			integers = new ArrayList<Integer>();
			positionsList = new ArrayList<Integer>();
			int positionCount = 0;
			List<String> list = new ArrayList<>();
			for(int i=0;i<items.size();i++){
				list.add(convertDateToString(items.get(i).getCreatedDate()));
			}

			for (int i=0; i < headerData.size(); i++) {
				Log.v("header", headerData.get(i));
				int count = Collections.frequency(list, headerData.get(i));
				if (i == 0) {
					positionCount+=(count-1);
				}else{
					positionCount+=count;
				}
				integers.add(count);
				positionsList.add(positionCount);
			}
			Log.e("items size", itemsList.size() + "");
		}

		private String convertDateToString(long l) {
			Date date = new Date(l);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy");
			String str = dateFormat.format(date);
			return str;

		}

		public  int getCount() {
			return itemsList.size();
		}

		public int getViewTypeCount() {
			// Every position is its own view type, since getItemViewType returns the position. A
			// recycled view is therefore only reused for the same position. An empty list still
			// reports 1, because an adapter must report at least one type.
			return itemsList.size() > 0 ? getCount() : 1;
		}

		public int getItemViewType(int position) {
			return position;
		}

		/**
		 * Returns the position, not the ImageItem. Callers needing the item read itemsList
		 * directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}


		@SuppressWarnings("deprecation")
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageItem item = itemsList.get(position);
			String isShared = item.getIsNoteShared();
			if(isShared == null || isShared.length() == 0)
				isShared = "false";
			boolean flagIsShared = isShared.equals("true") ? true : false;

			String isOwnerItem = item.getIsOwnerItem();
			if(isOwnerItem == null || isOwnerItem.length() == 0)
				isOwnerItem = "false";
			final boolean ownerFlag = isOwnerItem.equals("true") ? true : false;

			//Animation
			//Store the current note times here.....
			time = String.valueOf(sessionManager.getNoteTime());
			final Animation anim ;
			// Even and odd positions use different card animations, so neighbouring cards enter
			// differently.
			if(position % 2 == 0){
				anim = AnimationUtils.loadAnimation(mContext, R.anim.card_a);
			}else{
				anim = AnimationUtils.loadAnimation(mContext, R.anim.card_b);
			}

			final ChildView holder;
			if (convertView == null) 
			{
				holder = new ChildView();				
				convertView = LayoutInflater.from(mContext).inflate(R.layout.rowview_noteitem_preview, null);
				holder.frameMain = (FrameLayout)convertView.findViewById(R.id.frameMain);
				holder.image = (SquareImageView) convertView.findViewById(R.id.albumPicture);
				holder.textViewDesc=(TextView) convertView.findViewById(R.id.textViewAlbumDesc);
				holder.textViewDateTimeUpper=(TextView) convertView.findViewById(R.id.textViewAlbumDateTimeUpper);
				holder.textViewAlbumName = (TextView) convertView.findViewById(R.id.textViewAlbumName);
				holder.imageViewFileType = (ImageView) convertView.findViewById(R.id.imageAlbumType);
				holder.imageAlbumTypeSecond = (ImageView) convertView.findViewById(R.id.imageAlbumTypeSecond);				
				holder.imageAlbumTypeVideo = (SquareImageView) convertView.findViewById(R.id.imageAlbumTypeVideo);
				holder.imageAlbumTypeVideoPlayThumb = (ImageView) convertView.findViewById(R.id.imageAlbumTypeVideoPlayThumb);
				holder.llVideoPlayThumb = (RelativeLayout) convertView.findViewById(R.id.llVideoPlayThumb);
				holder.imageViewPlayThumb = (ImageView) convertView.findViewById(R.id.imageViewPlayThumb);
				holder.contentrow_viewline = convertView.findViewById(R.id.contentrow_viewline);
				holder.llVideoCaption = (LinearLayout) convertView.findViewById(R.id.llVideoCaption);
				holder.textVideoCaption = (TextView) convertView.findViewById(R.id.textVideoCaption);
				holder.noteCaption = (TextView) convertView.findViewById(R.id.noteCaption);
				holder.llNoteCaption = (LinearLayout) convertView.findViewById(R.id.llNoteCaption);
				convertView.setTag(holder);
			}else
			{
				holder = (ChildView) convertView.getTag();
			}

			try {
				// The card animation plays the first time a note id is seen in this process, and
				// only until the user has scrolled to the end. Seen ids, or a null list, get the
				// fade-in instead. Exceptions from the shared list are caught so the card still
				// binds.
				if(LyfeBucketUtils.loadedNoteIds != null && !LyfeBucketUtils.loadedNoteIds.contains(item.getNoteId())){
					LyfeBucketUtils.loadedNoteIds.add(item.getNoteId());
					if(!isScrollComplete)
						convertView.startAnimation(anim);
				}else{
					Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.image_fade_in);
					convertView.startAnimation(animation);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Hides the divider under the last card of each date section, using the indexes worked
			// out in the constructor.
			if(positionsList.contains(position)){
				holder.contentrow_viewline.setVisibility(View.GONE);
			}else{
				holder.contentrow_viewline.setVisibility(View.VISIBLE);
			}
			System.out.println("path : "+item.getImagePath());
			// The description shows only when it is not null, not empty and not the literal text
			// "null". Otherwise its text is cleared so a recycled view does not keep old text.
			if(item.getEdittextBottom() != null && item.getEdittextBottom().length()!=0 && !item.getEdittextBottom().equals("") && !item.getEdittextBottom().equals("null")){
				holder.frameMain.setVisibility(View.GONE); 
				holder.textViewDesc.setText(item.getEdittextBottom());
				holder.textViewDesc.setVisibility(View.VISIBLE);
			}
			else{
				holder.textViewDesc.setText("");
				holder.textViewDesc.setVisibility(View.GONE);  
			}

			// Text sharing from a long press is offered only on owner items that have no media
			// path or file. The dialog hides delete and view and leaves only share. The listener
			// returns true so the long press is consumed even when no dialog opens.
			holder.textViewDesc.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					if(ownerFlag){
						if(item.getImagePath() == null && 
								item.getAudiopath() == null && 
								item.getAudioRecordpath()==null && 
								item.getVideopath() == null && 
								item.getFileUri() == null ){
							final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							ll_delete.setVisibility(View.GONE);
							ll_view.setVisibility(View.GONE);
							dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
							dialog.findViewById(R.id.viewLine1).setVisibility(View.GONE);
							ll_share.setVisibility(View.VISIBLE);
							dialog.show();
							ll_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									if (sessionManager.isNetworkAvailable())
									{
										final String fileid = item.getNoteContentId();
										if(fileid.length()>4 && fileid.substring(0, 4).equalsIgnoreCase("note"))
										{
											Toast.makeText(activity, "Please wait a while, text is not sync yet.", Toast.LENGTH_LONG).show();
										}else{

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Do you want to share this text?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Share", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													dialog.cancel();
													Intent list = new Intent(mContext,MyFriendListFragment. class);
													list.putExtra("type", "notecontent");
													list.putExtra("id", fileid);
													mContext.startActivity(list);
													mContext.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);	
												}
											}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									}else{
										Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
					}
					return true;
				}
			});

			//Showing the date time above the image of the Album
			try {
				// The time of day is shown only for items created today. Both dates are compared
				// as dd/MM/yyyy strings; for example, 14:05 today shows "02:05 PM", while
				// yesterday hides the label.
				SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.MILLISECOND, 0);
				Date date=new Date(item.getCreatedDate());
				Date now = new Date (calendar.getTimeInMillis());
				String strNow="";
				String strdate="";
				strNow = dateFormat.format(now);
				strdate = dateFormat.format(date);				
				if(strNow.equals(strdate)){
					holder.textViewDateTimeUpper.setVisibility(View.VISIBLE);
					SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
					holder.textViewDateTimeUpper.setText(sdf.format(date));
				}else{
					holder.textViewDateTimeUpper.setVisibility(View.GONE);	
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			//Code for images
			if (item.getImagePath() != null) 
			{
				holder.frameMain.setVisibility(View.VISIBLE);
				holder.imageViewFileType.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.VISIBLE);

				String title = item.getNoteTitle();
				if(title == null)
					title = "";
				if(title.length() > 0)
					holder.llVideoCaption.setVisibility(View.VISIBLE);
				holder.textVideoCaption.setText(title);

				holder.llVideoPlayThumb.setVisibility(View.VISIBLE);
				holder.imageAlbumTypeVideoPlayThumb.setVisibility(View.GONE);
				if (item.getImagePath() != null && item.getImagePath().length() > 0) 
				{
					// Images in editedImagesPathList skip Picasso's memory cache, so a file edited
					// in place is read again from disk instead of showing the cached bitmap.
					if(LyfeBucketUtils.editedImagesPathList != null && LyfeBucketUtils.editedImagesPathList.contains(item.getImagePath())){
						Picasso.with(mContext).load(new File(item.getImagePath())).placeholder(R.drawable.blank).error(R.drawable.blank).centerCrop().skipMemoryCache().fit().into(holder.image);
					}else{
						Picasso.with(mContext).load(new File(item.getImagePath())).placeholder(R.drawable.blank).error(R.drawable.blank).centerCrop().fit().into(holder.image);
					}
				}else{
					Picasso.with(mContext).load(R.drawable.blank).centerCrop().fit().into(holder.image);
				}

				holder.image.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Works out the item's index among image items only, to match the paths
						// list. Example: items [audio, image, text, image] and a tap at position 3
						// give count 1, the second image.
						int count = 0;
						for (int i = 0; i < itemsList.size(); i++) {
							ImageItem imageItem = itemsList.get(i);
							//Counting only images for viewing images from gallery view...
							if (imageItem.getImagePath()!=null) {
								if (position==i) {
									break;
								}
								count++;
							}
						}
						Intent intentImages = new Intent(mContext, GalleryLocalActivity. class);
						intentImages.putExtra("pos", count);
						intentImages.putStringArrayListExtra("paths", listGalleryImagePath);
						intentImages.putExtra("bookname", sessionManager.getCurrentBookName());
						intentImages.putExtra("isFromNotePreview", true);
						intentImages.putExtra("title", sessionManager.getNoteTitle());
						mContext.startActivity(intentImages);
						mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					}
				});

				holder.image.setLongClickable(false);
				holder.image.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// Only owners get the long-press dialog. For images it offers view, share
						// and download, with delete hidden. Non-owners get nothing, but the press
						// is still consumed.
						if(ownerFlag){
							final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							LinearLayout ll_download = (LinearLayout) dialog.findViewById(R.id.ll_download);
							ll_delete.setVisibility(View.GONE);
							dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
							dialog.findViewById(R.id.viewLineDownload).setVisibility(View.VISIBLE);
							ll_download.setVisibility(View.VISIBLE);
							ll_share.setVisibility(View.VISIBLE);
							dialog.show();

							ll_view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									int count = 0;
									for (int i = 0; i < itemsList.size(); i++) {
										ImageItem imageItem = itemsList.get(i);
										//Counting only images for viewing images from gallery view...
										if (imageItem.getImagePath()!=null) {
											if (position==i) {
												break;
											}
											count++;
										}
									}
									Intent intentImages = new Intent(mContext, GalleryLocalActivity. class);
									intentImages.putExtra("pos", count);
									intentImages.putStringArrayListExtra("paths", listGalleryImagePath);
									intentImages.putExtra("bookname", sessionManager.getCurrentBookName());
									intentImages.putExtra("isFromNotePreview", true);
									intentImages.putExtra("title", sessionManager.getNoteTitle());
									mContext.startActivity(intentImages);
									mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
								}
							});

							ll_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									if (sessionManager.isNetworkAvailable())
									{
										final String fileid = item.getNoteContentId();
										if(fileid.length()>4 && fileid.substring(0, 4).equalsIgnoreCase("note"))
										{
											Toast.makeText(mContext, "Please wait a while, image is not sync yet.", Toast.LENGTH_LONG).show();
										}else{

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Do you want to share this image?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Share", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													dialog.cancel();
													shareContent(false, item.getImagePath(), fileid);
												}
											}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									}else{
										Toast.makeText(mContext, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
							});

							ll_download.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										dialog.dismiss();
										// Downloads are skipped for an empty path. The copy goes
										// to the public Downloads folder, named from the title
										// with spaces turned to underscores, or from a timestamp
										// string when there is no title.
										if(item.getImagePath() == null || item.getImagePath().trim().length() == 0){
											return;
										}

										String filename = "";
										File downloadspath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
										Log.e("new path", downloadspath.getAbsolutePath()+" \nXXXXXXXXXX");
										if(item.getNoteTitle() != null && item.getNoteTitle().trim().length() > 0){
											filename = "IMG_"+item.getNoteTitle().replace(" ", "_") + ".jpg";
										}else{
											filename = "IMG_"+Time.convertDateToStringForImageDownload() + ".jpg";
										}
										File to = new File(downloadspath, filename);
										// If the name is taken, the last five digits of the
										// current millisecond clock are appended once. Example:
										// "IMG_My_Trip.jpg" exists and the clock ends in 48213,
										// giving "IMG_My_Trip_48213.jpg". The new name is not
										// checked again.
										if(to.exists()){
											String [] mediafile = to.getAbsolutePath().split("/");
											String fname = mediafile[mediafile.length -1];
											String name = FilenameUtils.getBaseName(fname);
											long l = Calendar.getInstance().getTimeInMillis();
											String time = String.valueOf(l);
											time = time.substring(time.length() - 5, time.length());
											filename = name + "_"+ time + ".jpg";
											to = new File(downloadspath, filename);
										}
										File from = new File(item.getImagePath());
										try {
											Log.i("file path", to.getAbsolutePath() + "");
											// A failed copy is only logged; the success toast
											// appears only after copyFile returns normally.
											FileUtils.copyFile(from, to);
											Log.i("saveData", "Data Saved");
											Toast.makeText(activity, "Image downloaded to "+to.getAbsolutePath(),Toast.LENGTH_SHORT).show();

										} catch (IOException e) {
											Log.e("SAVE DATA", "Could not write file " + e.getMessage());
										}

									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}

						return true;
					}
				});
			}
			//Audio
			if (item.getAudiopath() != null) 
			{

				
				holder.frameMain.setVisibility(View.VISIBLE);
				// The label is the last path segment with the note-time prefix removed by
				// origFileName.
				String[] pathArray = item.getAudiopath().split("/");
				String name = origFileName(pathArray[pathArray.length-1]);

				String title = item.getNoteTitle();
				if(title == null)
					title = "";
				if(title.length() > 0)
					holder.llNoteCaption.setVisibility(View.VISIBLE);
				holder.noteCaption.setText(title);


				holder.image.setVisibility(View.GONE);
				holder.imageViewPlayThumb.setVisibility(View.VISIBLE);
				holder.imageAlbumTypeSecond.setVisibility(View.VISIBLE);
				holder.imageAlbumTypeSecond.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.audio));
				holder.textViewAlbumName.setVisibility(View.VISIBLE);
				holder.textViewAlbumName.setText(""+
						name);

				holder.imageViewPlayThumb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(item.getAudiopath())), "audio/*");
						Log.d("audio", item.getAudiopath());
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					}
				});
				holder.textViewAlbumName.setLongClickable(false);
				holder.textViewAlbumName.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if(ownerFlag){
							final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							ll_delete.setVisibility(View.GONE);
							dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
							ll_share.setVisibility(View.VISIBLE);
							dialog.show();

							ll_view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(item.getAudiopath())), "audio/*");
									Log.d("audio", item.getAudiopath());
									mContext.startActivity(intent);
									mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
								}
							});

							// Audio shares send only the content id to the friend list; there is
							// no external-service option for audio.
							ll_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									if (sessionManager.isNetworkAvailable())
									{
										final String fileid = item.getNoteContentId();
										if(fileid.length()>4 && fileid.substring(0, 4).equalsIgnoreCase("note"))
										{
											Toast.makeText(mContext, "Please wait a while, audio is not sync yet.", Toast.LENGTH_LONG).show();
										}else{
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Do you want to share this audio?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Share", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													dialog.cancel();
													Intent list = new Intent(mContext,MyFriendListFragment. class);
													list.putExtra("type", "notecontent");
													list.putExtra("id", fileid);
													mContext.startActivity(list);
													mContext.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
												}
											}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									}else{
										Toast.makeText(mContext, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						return true;
					}
				});
			}
			//Audio Recording
			if (item.getAudioRecordpath() != null) 
			{

				
				holder.frameMain.setVisibility(View.VISIBLE);
				String[] pathArray = item.getAudioRecordpath().split("/");
				String name = origFileName(pathArray[pathArray.length-1]);

				String title = item.getNoteTitle();
				if(title == null)
					title = "";
				if(title.length() > 0)
					holder.llNoteCaption.setVisibility(View.VISIBLE);
				holder.noteCaption.setText(title);


				holder.image.setVisibility(View.GONE);
				holder.imageViewPlayThumb.setVisibility(View.VISIBLE);
				holder.imageAlbumTypeSecond.setVisibility(View.VISIBLE);
				holder.imageAlbumTypeSecond.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.audio_recording));
				holder.textViewAlbumName.setVisibility(View.VISIBLE);
				holder.textViewAlbumName.setText(name);

				holder.imageViewPlayThumb.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(item.getAudioRecordpath())), "audio/*");
						Log.d("audiorecord", item.getAudioRecordpath());
						mContext.startActivity(intent);
						mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					}
				});
				holder.textViewAlbumName.setLongClickable(false);
				holder.textViewAlbumName.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if(ownerFlag){
							final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							ll_delete.setVisibility(View.GONE);
							dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
							ll_share.setVisibility(View.VISIBLE);
							dialog.show();

							ll_view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(item.getAudioRecordpath())), "audio/*");
									Log.d("audiorecord", item.getAudioRecordpath());
									mContext.startActivity(intent);
									mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
								}
							});

							ll_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									if (sessionManager.isNetworkAvailable())
									{
										final String fileid = item.getNoteContentId();
										if(fileid.length()>4 && fileid.substring(0, 4).equalsIgnoreCase("note"))
										{
											Toast.makeText(mContext, "Please wait a while, audio is not sync yet.", Toast.LENGTH_LONG).show();
										}else{
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Do you want to share this audio?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Share", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													dialog.cancel();
													Intent list = new Intent(mContext,MyFriendListFragment. class);
													list.putExtra("type", "notecontent");
													list.putExtra("id", fileid);
													mContext.startActivity(list);
													mContext.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);

												}
											}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									}else{
										Toast.makeText(mContext, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						return true;
					}
				});
			}
			//videos
			if (item.getVideopath() != null) 
			{

				holder.frameMain.setVisibility(View.VISIBLE);
				holder.image.setVisibility(View.GONE);
				holder.imageAlbumTypeVideo.setVisibility(View.VISIBLE);
				holder.imageAlbumTypeVideoPlayThumb.setVisibility(View.VISIBLE);
				holder.llVideoPlayThumb.setVisibility(View.VISIBLE);


				String title = item.getNoteTitle();
				if(title == null)
					title = "";
				if(title.length() > 0)
					holder.llVideoCaption.setVisibility(View.VISIBLE);
				holder.textVideoCaption.setText(title);


				String[] pathArray = item.getVideopath().split("/");
				String name = origFileName(pathArray[pathArray.length-1]);

				holder.textViewAlbumName.setText(""+name);

				// Each bind starts its own thumbnail task on the thread pool. The task holds the
				// view weakly and sets the frame or a blank image when it finishes.
				bitmapWorkerTask = new BitmapWorkerTask(holder.imageAlbumTypeVideo);
				bitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getVideopath());

				holder.imageAlbumTypeVideo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v)
					{
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(item.getVideopath())), "video/*");
						try
						{
							mContext.startActivity(intent);
							mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

						} catch (ActivityNotFoundException e) 
						{
							Intent intent2 = new Intent(mContext, VideoViewActivity.class);
							intent2.putExtra("uri", item.getVideopath());
							mContext.startActivity(intent2);
						}

					}
				});
				holder.imageAlbumTypeVideo.setLongClickable(false);
				holder.imageAlbumTypeVideo.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if(ownerFlag){
							final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							ll_delete.setVisibility(View.GONE);
							dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
							ll_share.setVisibility(View.VISIBLE);
							dialog.show();

							ll_view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(item.getVideopath())), "video/*");
									try
									{
										mContext.startActivity(intent);
										mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

									} catch (ActivityNotFoundException e) 
									{
										Intent intent2 = new Intent(mContext, VideoViewActivity.class);
										intent2.putExtra("uri", item.getVideopath());
										mContext.startActivity(intent2);									}

								}
							});

							ll_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									if (sessionManager.isNetworkAvailable())
									{
										final String fileid = item.getNoteContentId();
										if(fileid.length()>4 && fileid.substring(0, 4).equalsIgnoreCase("note"))
										{
											Toast.makeText(mContext, "Please wait a while, video is not sync yet.", Toast.LENGTH_LONG).show();
										}else{
											
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Do you want to share this video?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Share", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													dialog.cancel();
													// Videos use the common share chooser with
													// isForVideo set, which hides Twitter and shares the
													// original file instead of a staged copy.
													shareContent(true, item.getVideopath(), fileid);
													
												}
											}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									}else{
										Toast.makeText(mContext, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						return true;
					}
				});
			}

			if(item.getFileUri() != null)
			{
				
				holder.frameMain.setVisibility(View.VISIBLE);
				String[] pathArray = item.getFileUri().getPath().split("/");
				String name = origFileName(pathArray[pathArray.length-1]);

				String title = item.getNoteTitle();
				if(title == null)
					title = "";
				if(title.length() > 0)
					holder.llNoteCaption.setVisibility(View.VISIBLE);
				holder.noteCaption.setText(title);

				holder.image.setVisibility(View.GONE);
				holder.imageAlbumTypeSecond.setVisibility(View.VISIBLE);
				holder.imageAlbumTypeSecond.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.file));
				holder.textViewAlbumName.setText(name);
				holder.textViewAlbumName.setVisibility(View.VISIBLE);

				holder.textViewAlbumName.setOnClickListener(new View.OnClickListener() 
				{				
					public void onClick(View v)
					{						
						// The MIME type is guessed from the URI's extension. For an unknown
						// extension it is null and the intent is sent without a type; if no app
						// matches, a toast is shown.
						String fileExtension=MimeTypeMap.getFileExtensionFromUrl(item.getFileUri().toString());
						String mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);						
						if(mimeType!=null){
							Log.d("mime",mimeType);
						}
						Intent fileIntent = new Intent(Intent.ACTION_VIEW);						
						fileIntent.setDataAndType(item.getFileUri(),mimeType);
						try{
							mContext.startActivity(fileIntent);
							mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
						}catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, "No compatible app found to open this file.", Toast.LENGTH_LONG).show();
						}				
					}
				});
				holder.textViewAlbumName.setLongClickable(false);
				holder.textViewAlbumName.setOnLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						if(ownerFlag){
							final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							ll_delete.setVisibility(View.GONE);
							dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
							ll_share.setVisibility(View.VISIBLE);
							dialog.show();

							ll_view.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									String fileExtension=MimeTypeMap.getFileExtensionFromUrl(item.getFileUri().toString());
									String mimeType=MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);						
									if(mimeType!=null){
										Log.d("mime",mimeType);
									}
									Intent fileIntent = new Intent(Intent.ACTION_VIEW);						
									fileIntent.setDataAndType(item.getFileUri(),mimeType);
									try{
										mContext.startActivity(fileIntent);
										mContext.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
									}catch (ActivityNotFoundException e) {
										Toast.makeText(mContext, "No compatible app found to open this file.", Toast.LENGTH_LONG).show();
									}				
								}
							});

							ll_share.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									dialog.cancel();
									if (sessionManager.isNetworkAvailable())
									{
										final String fileid = item.getNoteContentId();
										if(fileid.length()>4 && fileid.substring(0, 4).equalsIgnoreCase("note"))
										{
											Toast.makeText(mContext, "Please wait a while, file is not sync yet.", Toast.LENGTH_LONG).show();
										}else{

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Do you want to share this file?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Share", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.dismiss();
													dialog.cancel();
													Intent list = new Intent(mContext,MyFriendListFragment. class);
													list.putExtra("type", "notecontent");
													list.putExtra("id", fileid);
													mContext.startActivity(list);
													mContext.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
												}
											}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});
											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									}else{
										Toast.makeText(mContext, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}
							});
						}
						return true;
					}
				});
			}
			return convertView;
		}

		/**
		 * Shows the share-target dialog for an image or video. For images it first stages a copy
		 * at a fixed uploads path, which the chooser and Twitter targets read. Facebook and
		 * Google+ instead fetch the content's public URL from the server, and the in-app target
		 * sends the content id to the friend list.
		 */
		private void shareContent(final boolean isForVideo, final String path, final String contentId) {
			final Dialog dialog_share = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog_share.setContentView(R.layout.dialog_share_canvas_content);
			dialog_share.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			ImageView ivFacebook = (ImageView)dialog_share.findViewById(R.id.ivFacebook);
			ImageView ivGoogle = (ImageView)dialog_share.findViewById(R.id.ivGooglePlus);
			ImageView ivTwitter = (ImageView)dialog_share.findViewById(R.id.ivTwitter);
			ImageView ivOther = (ImageView)dialog_share.findViewById(R.id.ivOther);
			ImageView ivLyfeBucket = (ImageView)dialog_share.findViewById(R.id.ivLyfeBucket);
			if(isForVideo){
				ivTwitter.setVisibility(View.GONE);
				dialog_share.findViewById(R.id.viewLineTwitter).setVisibility(View.GONE);
			}else{
				ivTwitter.setVisibility(View.VISIBLE);
				dialog_share.findViewById(R.id.viewLineTwitter).setVisibility(View.VISIBLE);
			}
			dialog_share.show();
			// Empties the uploads folder, then writes the image bytes to pictureToupload.jpg. The
			// Twitter callback in onCreate uploads this same file after sign-in, so the copy must
			// exist before any Twitter step.
			if(!isForVideo){
				File fileToUpload = new File(path);
				LyfeBucketUtils.makeDirectories();
				try {
					File dir = new File(Environment.getExternalStorageDirectory()+ "/LyfeBucket/.Media/LyfeBucketImages/.uploads/");
					if (dir.isDirectory()){
						String[] children = dir.list();
						for (int i = 0; i < children.length; i++)
						{
							Log.e("FILENAME", children[i]);
							new File(dir, children[i]).delete();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				File fileToStore = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.uploads/pictureToupload.jpg");

				try
				{
					if (fileToStore.exists()) 
					{
						fileToStore.delete();
					}
				} catch(Exception e){}


				try {
					byte[] b = FileUtils.readFileToByteArray(fileToUpload);
					FileOutputStream fos = new FileOutputStream(fileToStore);
					fos.write(b);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The chooser gets the original video file, or the staged image copy.
			ivOther.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_share.dismiss();

					File fileToStore=null;
					if(isForVideo)
						fileToStore = new File(path);
					else
						fileToStore = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.uploads/pictureToupload.jpg");
					onShareClick(Uri.fromFile(fileToStore));
				}
			});

			ivLyfeBucket.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_share.dismiss();
					Intent list = new Intent(mContext,MyFriendListFragment. class);
					list.putExtra("type", "notecontent");
					list.putExtra("id", contentId);
					mContext.startActivity(list);
					mContext.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				}
			});

			// Facebook needs a public URL, so the content URL is fetched first and the dialog is
			// chosen once it arrives.
			ivFacebook.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_share.dismiss();
					try {
						getContentFromWeb(contentId, true);
					} catch (Exception e) {
						isImageGetSuccess = false;
						e.printStackTrace();
					}
				}
			});
			ivGoogle.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_share.dismiss();
					// Starts connecting now so the client may already be connected when the URL
					// arrives and signInWithGplus runs.
					mGoogleApiClient.connect();
					try{
						getContentFromWeb(contentId, false);
					}catch (Exception e) {
						isImageGetSuccess = false;
						e.printStackTrace();
					}
				}
			});
			// Prefers an installed Twitter app found among ACTION_SEND image handlers by activity
			// name. Without one it posts through the API: directly if tokens were saved, otherwise
			// after the browser sign-in handled in onCreate.
			ivTwitter.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog_share.dismiss();
					try {
						File fileToStore = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.uploads/pictureToupload.jpg");
						Intent tweetIntent = new Intent(Intent.ACTION_SEND);
						tweetIntent.putExtra(Intent.EXTRA_TEXT, "Lyfebucket");
						tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToStore));
						tweetIntent.setType("image/*");
						List<ResolveInfo> lract = getPackageManager().queryIntentActivities(tweetIntent,PackageManager.MATCH_DEFAULT_ONLY);
						boolean resolved = false;
						for(ResolveInfo ri: lract){
							if(ri.activityInfo.name.contains("twitter")){
								tweetIntent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
								resolved = true;
								break;
							}
						}
						if(resolved){
							startActivity(tweetIntent);
						}else{

							if(isTwitterLoggedInAlready()){
								UploadPic pic = new UploadPic();
								pic.execute(fileToStore);
							}else{
								loginToTwitter();
							}

						}
					} catch(ActivityNotFoundException e){
						Toast.makeText(activity, "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

		/**
		 * Builds a chooser whose main intent is email. Every other ACTION_SEND image handler is
		 * added as a labelled extra intent, except Twitter, Facebook and Google+ packages, which
		 * have their own buttons. A matching email package is set on the main intent; Gmail gets a
		 * subject on the main intent and is still added; all others get a "Picture" text extra.
		 */
		private void onShareClick(Uri uriImage){
			final Intent emailIntent = new Intent();
			emailIntent.setAction(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Picture");
			emailIntent.putExtra(Intent.EXTRA_STREAM, uriImage);
			emailIntent.setType("image/*");

			final PackageManager pm = getPackageManager();
			final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			final Intent openInChooser;
			sendIntent.setType("image/*");


			openInChooser = Intent.createChooser(emailIntent, "Share via");
			List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
			List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
			for (int i = 0; i < resInfo.size(); i++) {
				// Extract the label, append it, and repackage it in a LabeledIntent
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				if(packageName.contains("android.email")) {
					emailIntent.setPackage(packageName);
				}else{
					boolean isSkipShare = false;
					final Intent intent5 = new Intent();
					intent5.setComponent(new ComponentName(packageName, ri.activityInfo.name));
					intent5.setAction(Intent.ACTION_SEND);
					intent5.putExtra(Intent.EXTRA_STREAM, uriImage);
					intent5.setType("image/*");
					if(packageName.contains("twitter")){
						isSkipShare = true;
					}else if(packageName.contains("facebook")) {
						isSkipShare =true;
					}else if(packageName.contains("android.apps.plus")) {
						isSkipShare =true;
					}else if(packageName.contains("android.gm")) {
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Picture");
					}else{
						intent5.putExtra(Intent.EXTRA_TEXT, "Picture");
					}
					if(!isSkipShare)
						intentList.add(new LabeledIntent(intent5, packageName, ri.loadLabel(pm), ri.icon));
				}
			}

			LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[intentList.size()]);

			openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
			startActivity(openInChooser);
		}

		/**
		 * Fetches the shared content's public URL from GET_NOTE_CONTENT_BY_NOTEID plus the id. A
		 * "Success" status (in any case) stores ContentUrl in imageUrl. Any exception or other
		 * status clears isImageGetSuccess. The result then opens the Facebook or Google+ share, or
		 * shows a toast.
		 */
		private void getContentFromWeb(final String id, final boolean isForFacebook) {
			new AsyncTask<Void, Void, Void>(){
				AllWebServiceReader aws = new AllWebServiceReader();

				@Override
				protected void onPreExecute() {
					try
					{
						// Uses the static pd so that onPause, onDestroy and the back key can
						// dismiss it.
						pd = new ProgressDialog(activity);
						pd.setMessage("Preparing post...");
						pd.setCancelable(true);
						pd.show();
					}catch (Exception e) {
						e.printStackTrace();
					}
					super.onPreExecute();
				}
				@Override
				protected Void doInBackground(Void... arg0) {
					try {
						String response = aws.ReadService(LyfeBucketUtils.GET_NOTE_CONTENT_BY_NOTEID + id);
						Log.e("NOTEFILE RESPONSE", response + "");
						JSONObject jsonObject = new JSONObject(response);
						String status = jsonObject.getString("status");
						if(status!=null && status.equalsIgnoreCase("Success")){

							imageUrl = jsonObject.getString("ContentUrl");
							isImageGetSuccess =  true;
						}else{
							isImageGetSuccess = false;
						}
					} catch (Exception e) {
						isImageGetSuccess = false;
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					try{
						if(pd!=null)
							pd.dismiss();
					}catch (Exception e) {
						e.printStackTrace();
					}
					try{
						// Needs both a success flag and a non-empty URL. The flag is reset first,
						// so a later share needs a new fetch.
						if(isImageGetSuccess && imageUrl!=null && imageUrl.length()>0){
							isImageGetSuccess = false;
							if(isForFacebook){
								// Uses the native Facebook share dialog when it can be shown.
								// Otherwise it falls back to the web feed dialog, which needs an
								// open session.
								if (FacebookDialog.canPresentShareDialog(activity,
										FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
									FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
									.setName("Lyfebucket")
									.setCaption("A great social app to share your memories.")
									.setDescription("New way to share your memories with friends with full of security.")
									.setLink(imageUrl)
									.setPicture(imageUrl)
									.build();
									uiHelper.trackPendingDialogCall(shareDialog.present());
								} else {

									if (ensureOpenSession()) {
										publishFeedDialog(imageUrl, imageUrl);
									}
								}

							}else{
								try
								{
									// This dialog stays up during the Google sign-in and is
									// dismissed in onConnected.
									progressDialog = new ProgressDialog(activity);
									progressDialog.setMessage("Loading...");
									progressDialog.setCancelable(true);
									progressDialog.show();
								}
								catch (Exception e) {
									e.printStackTrace();
								}
								signInWithGplus();
							}
						}else{
							Toast.makeText(activity, "Problem sharing content! Please try again...", Toast.LENGTH_SHORT).show();
						}
					}catch (Exception e) {
						Toast.makeText(activity, "Problem sharing content! Please try again...", Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
		}

		/**
		 * Closes and clears any active Facebook session, then opens a new one with PERMISSIONS. It
		 * returns true only when a session is still open after that. When it has to open one it
		 * returns false, and the feed dialog is shown later from onSessionStateChanged.
		 */
		private boolean ensureOpenSession() {
			boolean b= true;
			if(Session.getActiveSession() != null){
				Session.getActiveSession().closeAndClearTokenInformation();
			}
			if (Session.getActiveSession() == null
					|| !Session.getActiveSession().isOpened()) {
				Session.openActiveSession(activity, b, PERMISSIONS,
						new Session.StatusCallback() {
					@Override
					public void call(Session session,
							SessionState state, Exception exception) {
						onSessionStateChanged(session, state, exception);
					}
				});
				b = false;
			}
			return b;
		}

		private void onSessionStateChanged(final Session session, SessionState state,
				Exception exception) {
			// Only an opened state asks the user to confirm. OK shows the feed dialog with
			// imageUrl; Quit clears the session and finishes this activity.
			if (state.isOpened()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(R.string.need_perms_alert_text);
				builder.setPositiveButton(R.string.need_perms_alert_button_ok,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						publishFeedDialog(imageUrl, imageUrl);
					}
				});
				builder.setNegativeButton(R.string.need_perms_alert_button_quit,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (Session.getActiveSession() != null) {
							Session.getActiveSession()
							.closeAndClearTokenInformation();
						}
						activity.finish();
					}
				});
				builder.show();
			}
		}

		/**
		 * Shows the web feed dialog with the active session. A post id means it was posted, and
		 * the session is then cleared. No post id, or a cancel error, shows "Publish cancelled";
		 * any other error shows a retry message.
		 */
		private void publishFeedDialog(final String link, String picture) {
			Bundle params = new Bundle();
			params.putString("name", "Lyfebucket");
			params.putString("caption",
					"A great social app to share your memories.");
			params.putString("description",
					"New way to share your memories with friends with full of security.");
			params.putString("link", link);
			params.putString("picture", picture);

			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session
					.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							if (error == null) {
								// When the story is posted, echo the success
								// and the post Id.
								final String postId = values.getString("post_id");
								if (postId != null) {
									Toast.makeText(activity,
											"Posted story, id: " + postId,
											Toast.LENGTH_SHORT).show();
									if (Session.getActiveSession() != null) {
										Session.getActiveSession()
										.closeAndClearTokenInformation();
									}
								} else {
									// User clicked the Cancel button
									Toast.makeText(activity.getApplicationContext(),
											"Publish cancelled", Toast.LENGTH_SHORT)
											.show();
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
								Toast.makeText(activity.getApplicationContext(),
										"Publish cancelled", Toast.LENGTH_SHORT)
										.show();
							} else {
								// Generic, ex: network error
								Toast.makeText(activity.getApplicationContext(),
										"Problem posting story! Please try again...",
										Toast.LENGTH_SHORT).show();
							}
						}

					}).build();
			feedDialog.show();
		}

		/**
		 * Removes the note-time prefix from a file name when the name is longer than the prefix
		 * and starts with it. Example: time "12345" turns "12345song.mp3" into "song.mp3" and
		 * leaves "song.mp3" as it is. An empty time leaves every name unchanged.
		 */
		private String origFileName(String nm)
		{
			int length = time.length();
			String s=nm;
			if(nm.length()>length)
			{
				String sub = nm.substring(0,length);
				s=nm.substring(length,nm.length());
				if(!sub.equals(time))
					s=nm;
			}
			return s;
		}

		/**
		 * Number of items under header index header, as counted in the constructor.
		 */
		public int getCountForHeader(int header) {
			return integers.get(header);
		}

		public int getNumHeaders() {
			return headers.size();
		}

		/**
		 * Header views are recycled through the HeaderView tag, and each call writes the header
		 * text for position.
		 */
		public View getHeaderView(int position, View convertView, ViewGroup parent) {

			HeaderView holder;

			currentHeader = headers.get(position);
			if (convertView == null) 
			{
				holder = new HeaderView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.note_header_view, null);
				holder.tvHeader = (TextView) convertView.findViewById(R.id.txtHeader);
				convertView.setTag(holder);
			} else 
			{
				holder = (HeaderView) convertView.getTag();
			}
			holder.tvHeader.setText(currentHeader);

			return convertView;
		}

		private class HeaderView {
			private TextView tvHeader;
		}
		private class ChildView {
			private SquareImageView image;
			private TextView textViewAlbumName,textViewDateTimeUpper,textViewDesc,textVideoCaption,noteCaption;
			private ImageView imageViewFileType,imageAlbumTypeSecond,imageAlbumTypeVideoPlayThumb,imageViewPlayThumb;
			private SquareImageView imageAlbumTypeVideo;
			private RelativeLayout llVideoPlayThumb;
			private FrameLayout frameMain;
			private View contentrow_viewline;
			private LinearLayout llVideoCaption,llNoteCaption;

		}

		/**
		 * Makes a video frame thumbnail off the UI thread. It keeps the target view through a
		 * WeakReference so a pending task does not hold a recycled or destroyed view.
		 */
		private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap>{

			private WeakReference<SquareImageView> imageViewReference;

			public BitmapWorkerTask(SquareImageView imageView){

				imageViewReference = new WeakReference<SquareImageView>(imageView);
			}

			@Override
			protected Bitmap doInBackground(String... paths) {

				String path = paths[0];
				Bitmap thumbnail = null;
				// For a path that contains "///", only the segment after the first "///" is passed
				// to ThumbnailUtils; other paths are used as they are.
				if(path.contains("///")){
					String str=path.split("///")[1];
					thumbnail=ThumbnailUtils.createVideoThumbnail(str, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				}else
					thumbnail=ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				return thumbnail;
			}						

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}

			/**
			 * A missing frame shows the blank drawable. If the view has been collected, get
			 * returns null and the resulting NullPointerException is caught.
			 */
			protected void onPostExecute(Bitmap bitmap) {

				if (imageViewReference != null) 
				{
					try {

						SquareImageView imageView = imageViewReference.get();

						if(bitmap == null)
							imageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.blank));
						else
							imageView.setImageBitmap(bitmap);								

					} catch (NullPointerException ne) {
						ne.printStackTrace();
					}
				}

			}

		}

	}

	/**
	 * Starts analytics tracking and logs the screen as an app event. Failures are caught so
	 * tracking never stops the screen from starting.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Note Contents");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Disconnects the Google client when leaving the foreground. A later share connects again
	 * through the Google button.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mGoogleApiClient.isConnected()) {
			mGoogleApiClient.disconnect();
		}
		try {
			EasyTracker.getInstance(this).activityStop(this);
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A failure without a resolution shows the Play services error dialog and stops there.
		// Otherwise the result is kept, and resolution starts only if a share has asked for
		// sign-in.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),this, 0).show();
			return;
		}

		if (!mIntentInProgress) {
			mConnectionResult = result;

			if (mSignInClicked) {
				resolveSignInError();
			}
		}

	}

	/**
	 * Starts the resolution and marks it in progress. If the pending intent cannot be sent, it
	 * clears the mark and connects again so a new failure result can arrive.
	 */
	private void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	/**
	 * A connection launches a Google+ share of imageUrl once a share has asked for sign-in after
	 * its URL was fetched. The result comes back to onActivityResult with request code POST_OK,
	 * which signs out again.
	 */
	@Override
	public void onConnected(Bundle arg0) {

		try
		{
			if(progressDialog != null)
				progressDialog.dismiss();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Connections that no share asked for, such as the reconnect after sign-out, return here
		// without sharing.
		if (!mSignInClicked)
			return;
		mSignInClicked = false;
		String type = "text/plain";
			Intent shareIntent = new PlusShare.Builder(activity)
			.setType(type).setText("Lyfebucket").setContentUrl(Uri.parse(imageUrl))
			.getIntent();

			startActivityForResult(shareIntent, POST_OK);
	}

	@Override
	public void onConnectionSuspended(int arg0) {
		// Reconnects as soon as the connection is suspended.
		mGoogleApiClient.connect();
	}

	/**
	 * Builds a client from the consumer credentials in string resources and gets a request token
	 * with the callback URI that onCreate recognises. It then opens the authorisation page in the
	 * browser.
	 */
	private void loginToTwitter() {
		// Check if already logged in
		if (!isTwitterLoggedInAlready()) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(getResources().getString(R.string.twitter_consumer_key));
			builder.setOAuthConsumerSecret(getResources().getString(R.string.twitter_consumer_secret));
			Configuration configuration = builder.build();

			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();

			try {
				// Allows network use on the current thread, since getOAuthRequestToken runs here
				// on the main thread.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
				StrictMode.setThreadPolicy(policy);
				requestToken = twitter.getOAuthRequestToken("oauth://lyfebucket_note");
				this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()))); 
			} catch (TwitterException e) {
				e.printStackTrace();
			}

		} else {
			Toast.makeText(getApplicationContext(), "Already Logged into twitter",Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Check user already logged in your application using twitter Login flag is
	 * fetched from Shared Preferences
	 * */
	private boolean isTwitterLoggedInAlready() {
		// The flag is written only by the OAuth callback in onCreate after tokens are saved.
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}
	/**
	 * Posts the file to Twitter with tokens read from preferences. If the tokens were never saved,
	 * empty strings are used. A TwitterException is logged and reported when the task ends.
	 */
	private class UploadPic extends AsyncTask<File, Void, Void>{
		/**
		 * The dialog is created in onPreExecute on the UI thread and dismissed in onPostExecute.
		 * isUploadFailed carries the result from the worker thread to the toast.
		 */
		ProgressDialog pd_twitter;
		boolean isUploadFailed = false;
		@Override
		protected void onPreExecute() {
			try
			{
				pd_twitter = new ProgressDialog(activity);
				pd_twitter.setMessage("Uploading...");
				pd_twitter.show();
			}catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(File... urls) {


			// Builds a fresh client from the stored tokens instead of using the static twitter
			// field, so the upload works after the activity has relaunched.
			ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
			configurationBuilder.setOAuthConsumerKey(getResources().getString(R.string.twitter_consumer_key));
			configurationBuilder.setOAuthConsumerSecret(getResources().getString(R.string.twitter_consumer_secret));

			// Access Token 
			String access_token = mSharedPreferences.getString("oauth_token", "");
			// Access Token Secret
			String access_token_secret = mSharedPreferences.getString("oauth_token_secret", "");

			configurationBuilder.setOAuthAccessToken(access_token);
			configurationBuilder.setOAuthAccessTokenSecret(access_token_secret);

			Configuration configuration = configurationBuilder.build();
			Twitter twitter = new TwitterFactory(configuration).getInstance();
			StatusUpdate status = new StatusUpdate("Shared via Lyfebucket");
			// Attaches the first file argument as media. Callers pass the staged
			// pictureToupload.jpg.
			status.setMedia(urls[0]);
			try {
				twitter.updateStatus(status);
			} catch (TwitterException e) {
				isUploadFailed = true;
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try
			{
				if(pd_twitter != null)
					pd_twitter.dismiss();
				// The result toast is chosen from isUploadFailed. Any exception here, such as a
				// dialog whose window is gone, is swallowed.
				if (isUploadFailed)
					Toast.makeText(activity, "Problem uploading image! Please try again...", Toast.LENGTH_SHORT).show();
				else
					Toast.makeText(activity, "Uploaded successfully.", Toast.LENGTH_SHORT).show();
			}catch (Exception e) {
			}
		}

	}
}
