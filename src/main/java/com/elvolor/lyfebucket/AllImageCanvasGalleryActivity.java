/*
 * Shows the images of one canvas, or the images in a book's notes, in a staggered grid, and lets
 * the user add, caption, edit, move, delete, download and share them. asynctaskGetAllFilesFromDB
 * reads rows from the local SQLite database on a background thread into listCanvasFiles, and
 * ImageAdapter binds that list to the grid. The add, caption, edit and delete tasks write back
 * through the shared dbHandler and db fields, then either reload the grid or patch the adapter in
 * place. Every blocking task shows its progress through the shared pd field, and the static fields
 * let a Handler or a relaunched instance reach the latest screen. Sharing to Facebook and Google+
 * uses an image URL fetched from the server. Sharing to Twitter or other apps uses a local copy in
 * the uploads folder, and the Twitter OAuth login returns to this activity through a callback URI
 * that onCreate handles.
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
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.DynamicHeightImageView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.pojo.CanvasFile;
import com.elvolor.lyfebucket.pojo.CanvasFilter;
import com.elvolor.lyfebucket.services.Time;
import com.elvolor.staggeredview.StaggeredGridViewEtsy;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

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
 * The activity is also the Google API client's connection callback and failure listener, so
 * onConnected and onConnectionFailed drive the Google+ sign-in that the per-image share dialog
 * starts.
 */
public class AllImageCanvasGalleryActivity extends Activity
		implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks, com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener
{
	
	/**
	 * Guards pull-to-refresh. It is true from the moment a reload is queued until 700 ms after
	 * that reload's results are bound, so a pull during a load does not start a second overlapping
	 * load.
	 */
	private boolean setRefreshing = false;
	/**
	 * Set by sync message 19. The next reload then points the existing grid adapter at the new
	 * list and notifies it instead of creating a new adapter, and clears this flag again.
	 */
	boolean isHandlerRefresh = false;
	public static DrawerLayout mDrawerLayout;
	/**
	 * tabpos and gridItemPosition come from the launching intent and are only passed on to the
	 * screens opened from here, so the album screen can restore its tab and grid position.
	 */
	private int tabpos = 0;
	private int gridItemPosition = 0;
	
	
	private SwipeRefreshLayout swipeToRefreshLayout;
	/**
	 * Holds the result of the last database load. Each load assigns a new list rather than
	 * clearing this one, and the grid adapter may hold this same list object.
	 */
	private ArrayList<CanvasFile> listCanvasFiles;
	/**
	 * Spinner entries for the book view. The first is an "All" entry with note id "0", followed by
	 * one entry per note that owns at least one loaded file. In the canvas view the list stays
	 * empty.
	 */
	private ArrayList<CanvasFilter> listCanvasFilter;
	/**
	 * Holds copies of the entries in listCanvasFiles whose note id matches the note chosen in the
	 * spinner. It is rebuilt on every selection.
	 */
	private ArrayList<CanvasFile> filterListCanvasFiles;
	private DatabaseHandler dbHandler;
	/**
	 * Shared handle used by the writing tasks. Each task opens it with getWritableDatabase and
	 * closes it when done, so two tasks running together use the same field.
	 */
	private SQLiteDatabase db;
	private ImageAdapter gridAdapter;
	private SessionManager sessionManager;
	private StaggeredGridViewEtsy	mGridView;
	/**
	 * pd is shared by every task that shows a blocking progress dialog, so a later task replaces
	 * the reference held by an earlier one. progressDialog is used only while waiting for Google+
	 * sign-in and is dismissed in onConnected.
	 */
	private ProgressDialog pd,progressDialog;
	private LinearLayout llCenterLayout,btnBack;
	private Spinner spinner;
	/**
	 * These static fields hold the activity and views of the most recently created instance, and
	 * each onCreate reassigns them. Code that reaches them without an instance therefore updates
	 * the newest screen.
	 */
	public static Activity activity;
	private SpinnerCustomAdapter customAdapter;
	private ActionBar actionBar;
	private TextView title;
	private Button buttonShare,btnMove,buttonAddToCanvas;
	public static Button buttonSync;
	public static ProgressBar progressBar;
	/**
	 * True while the grid is in multi-select mode for moving items. In this mode a tap toggles a
	 * tick instead of opening the viewer, and each tile shows its expand button.
	 */
	private boolean isMultiSelectionOn = false;
	/**
	 * Count of ticked items, kept by changeSelection. When it drops back to zero, multi-select
	 * ends and the toolbar returns to its add state.
	 */
	private int selectionCount = 0;
	/**
	 * Canvas time taken from the intent. It is the prefix for the names of files added here, and
	 * it is saved in twitterCanvasTime so the Twitter callback can reopen the same canvas.
	 */
	private long time=0;
	/**
	 * When true, the share dialog hides its in-app share option and the divider line next to it.
	 */
	private boolean isUntitled = false;
	/**
	 * Public URL of the item being shared to Facebook or Google+. It is written on the background
	 * thread of getContentFromWeb and read afterwards on the main thread by the Facebook dialogs
	 * and onConnected.
	 */
	private String imageUrl = "";
	private boolean isImageGetSuccess = false;
	/**
	 * true shows a single canvas from the CanvasFiles table, with the add, edit and share actions.
	 * false shows the current book's note images, read-only, with a note filter spinner.
	 */
	public static boolean isCanvas = false;
	private String bookname = "",titleText = "";
	boolean isFromMyCanvases = false;
	
	
	//ALBUM CHILD
	private ArrayList<String> listImages;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them, and they share
	 * one number space with RC_SIGN_IN and POST_OK, so all five values must stay distinct.
	 */
	private static final int SELECT_IMAGE = 2;
	private static final int CAPTURE_IMAGE = 1;
	private static final int EDITED_IMAGE_RESULT = 3;
	
	// Horizontal List View for Tabs on Main Screen
	private HListView hlvListTabMain;
	
	
	//NOTIFICATION SYNC
	public static Handler handler;
	/**
	 * Sync summary dialog, created anew by the handler for each "datacount" message. Its buttons
	 * dismiss whichever instance the field holds at the time of the click.
	 */
	private Dialog dialoghandler;
	
	//LYFEBUCKET SYNC
	public static Handler handlerLyfeBucketSync;
	
	//SHARE
	private SharedPreferences mSharedPreferences;
	/**
	 * Google+ sign-in state. mSignInClicked marks that a share is waiting for a connection.
	 * mIntentInProgress blocks a second resolution while one is on screen. mConnectionResult keeps
	 * the last failure so resolveSignInError can act on it later.
	 */
	private static final int RC_SIGN_IN = 0;
	private GoogleApiClient mGoogleApiClient;
	private boolean mIntentInProgress;
	private boolean mSignInClicked;
	private ConnectionResult mConnectionResult;
	/**
	 * Facebook permissions requested when ensureOpenSession has to open a new session for the feed
	 * dialog. The list is built as an anonymous ArrayList subclass whose instance initializer adds
	 * each entry.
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
	 * Facebook UI helper. The lifecycle methods below forward to it, and onActivityResult passes
	 * it every result so it can complete a pending share dialog.
	 */
	private UiLifecycleHelper uiHelper;
	
	// Twitter
	public static Twitter twitter;
	/**
	 * Static so that the instance created by the Twitter callback can complete the token exchange
	 * that loginToTwitter started in another instance of this activity.
	 */
	private static RequestToken requestToken;
	// Static for the same reason: the canvas time and book name of the instance that began the login.
	private static long twitterCanvasTime = 0;
	private static String twitterBookname;
	/**
	 * Access token received through the callback. Its token and secret are saved in preferences,
	 * which is where UploadPic and isTwitterLoggedInAlready read the login from.
	 */
	private AccessToken accessToken;
	/**
	 * Request code of the Google+ share intent. Its result signs the user out of Google+ again.
	 */
	private static final int POST_OK = 9;
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staggered_canvas_gallery);
		// Assigned first because the listeners, adapters and tasks created below all reach the
		// activity through this static field.
		activity = this;
		
	    // The default home icon and title are switched off and replaced by a custom view that
	    // carries the title, back, add, move, share and sync controls.
	    actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		LayoutInflater inflater = activity.getLayoutInflater();

		View customView = inflater.inflate(R.layout.actionbar_canvas_gallery, null);
		title = (TextView) customView.findViewById(R.id.textviewImageviewTitle);
		btnBack = (LinearLayout) customView.findViewById(R.id.btnImageviewBack);
		buttonAddToCanvas = (Button) customView.findViewById(R.id.buttonAddToCanas);
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		btnMove = (Button) customView.findViewById(R.id.btnMove);
		buttonShare = (Button) customView.findViewById(R.id.btnShare);
		// The canvas share button starts hidden. Nothing in this class makes it visible again.
		buttonShare.setVisibility(View.GONE);
		buttonSync = (Button) customView.findViewById(R.id.btnSync);
		
		actionBar.setCustomView(customView,new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		
		//FOR SHARE
		uiHelper = new UiLifecycleHelper(activity, null);
		// The helper must receive onCreate with the saved state before a Facebook share dialog can
		// be tracked through trackPendingDialogCall.
		uiHelper.onCreate(savedInstanceState);
		initializeGoogleApiClient();
		// "MyPref" holds the Twitter login flag, token and secret that isTwitterLoggedInAlready
		// and UploadPic read.
		mSharedPreferences = getApplicationContext().getSharedPreferences("MyPref",MODE_PRIVATE);
		
		// Marks the app as running in the foreground and clears its notifications. onResume
		// repeats this, and onPause clears the flag.
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager != null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		
		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		
		// Launch extras. bookname and canvastime identify the canvas, iscanvas picks the data
		// source, isUntitled hides in-app sharing, and isFromMyCanvases is read here but not used
		// further in this class.
		bookname = getIntent().getStringExtra("bookname");
		tabpos = getIntent().getIntExtra("tabpos", 0);
		gridItemPosition = getIntent().getIntExtra("gridItemPosition",0);
		isCanvas = getIntent().getBooleanExtra("iscanvas", false);
		isUntitled = getIntent().getBooleanExtra("isUntitled", false);
		isFromMyCanvases = getIntent().getBooleanExtra("isFromMyCanvases",false);
		time = getIntent().getLongExtra("canvastime",0);
		
		// A non-empty bookname extra becomes the title through Time.toDisplayCase. A null or empty
		// one falls back to the session's note title. The + "" turns a null result into the text
		// "null".
		if(bookname != null && !bookname.equals(""))
			titleText = Time.toDisplayCase(bookname)+"";
		else
			titleText = Time.toDisplayCase(sessionManager.getNoteTitle())+"";
		
		title.setText(titleText);
		
		// Twitter part: returning from the Twitter login callback stores the
		// access token, restarts this screen and uploads the pending image.
		try {
			// A data URI is present only when the browser reopens this activity after the Twitter
			// login.
			final Uri uri = getIntent().getData();
			if(uri != null)
			{
				// The prefix matches the callback URL that loginToTwitter passes to
				// getOAuthRequestToken.
				if (uri != null && uri.toString().startsWith("oauth://lyfebucket_canvas")) {
					// oAuth verifier

					final String verifier = uri
							.getQueryParameter("oauth_verifier");

					try {
						// A failure in this exchange is reported by the inner catch with the same
						// toast the outer catch shows for errors outside it.
						accessToken = twitter.getOAuthAccessToken(requestToken,
								verifier);
						// The token, the secret and the logged-in flag are committed together, so
						// that UploadPic can later build an authorised client from them.
						SharedPreferences.Editor e = mSharedPreferences.edit();

						e.putString("oauth_token",
								accessToken.getToken());
						e.putString("oauth_token_secret",
								accessToken.getTokenSecret());
						e.putBoolean("isTwitterLogedIn",
								true);
						e.commit();
						
						// The relaunch restores the canvas from the static values saved at login
						// and carries no data URI, so the new instance shows the same canvas and
						// skips this block.
						Intent intentImages = new Intent(activity, AllImageCanvasGalleryActivity.class);
						intentImages.putExtra("tabpos", 2);
						intentImages.putExtra("iscanvas",true);
						intentImages.putExtra("isFromMyCanvases",true);
						intentImages.putExtra("canvastime", twitterCanvasTime);
						intentImages.putExtra("bookname", twitterBookname);
						startActivity(intentImages);
						activity.overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
						activity.finish();
						
						// This is the copy that the share dialog wrote before the login started,
						// so the upload posts the picture the user had chosen.
						File fileToStore = new File(Environment.getExternalStorageDirectory()+ "/LyfeBucket/.Media/LyfeBucketImages/.uploads/pictureToupload.jpg");
						UploadPic pic = new UploadPic();
						pic.execute(fileToStore);
						
					} catch (Exception e) {
						Toast.makeText(activity, "Twitter login unsuccessful.",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Twitter login unsuccessful.",Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		
		// Tab strip adapter. The arguments are passed as they stand, and long clicks on the strip
		// are turned off.
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity,25,1));
		hlvListTabMain.setLongClickable(false);
		
		// The book view hides the add, sync and share buttons.
		if(!isCanvas)
		{
			buttonAddToCanvas.setVisibility(View.GONE);
			buttonSync.setVisibility(View.GONE);
			buttonShare.setVisibility(View.GONE);
		}
		
		// The toolbar back button returns to the dashboard and finishes this screen. The hardware
		// back key instead returns to the album screen through onKeyDown.
		btnBack.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(activity,DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				finish();
			}
		});
		
		buttonShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				try {
					// Canvas ids that start with "canvas" and are longer than six characters are
					// treated as not yet synced. For example, "canvasA1" shows the wait toast,
					// while an id without that prefix reaches the share confirmation.
					final String canvasid = sessionManager.getCanvasId();
	    			if(canvasid.length() > 6 && canvasid.substring(0,6).equalsIgnoreCase("canvas")){
	    					Toast.makeText(activity, "Please wait a while, canvas is not sync yet.",Toast.LENGTH_LONG).show();
	            	}
	    			else{
		    			
		    			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		    			alertDialogBuilder.setCancelable(true);
		    			alertDialogBuilder.setMessage("Do you want to share this Canvas?");
		 
		    			alertDialogBuilder.setCancelable(true).setPositiveButton("Share",new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) 
		    			{
		    				dialog.dismiss();
		    				dialog.cancel();
		    				
		    				// The friend list screen receives the canvas id under type "canvas"
		    				// with tab position 0.
		    				Intent intent = new Intent(activity,MyFriendListFragment.class);
		    				intent.putExtra("type", "canvas");
		    				intent.putExtra("id",canvasid);
		    				intent.putExtra("tabpos", 0);
		    				intent.putExtra("gridItemPosition", gridItemPosition);
		    				activity.startActivity(intent);
		    				activity.overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
		    			}});
		    			
		    				alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		    			    public void onClick(DialogInterface dialog,int id) {
		    			        dialog.cancel();
		    			    }});
		    			
		    				AlertDialog alertDialog = alertDialogBuilder.create();
		    			
		    				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    				alertDialog.show();
	    			}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		btnMove.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				 // Collects the ids of the ticked items and opens the album screen in move mode
				 // with those ids. This screen then finishes.
				 final String canvasid = sessionManager.getCanvasId();
				 Log.d("MOVED CANVAS", "id = " + canvasid );
				// getSelected also resets selectionCount to zero as a side effect.
				ArrayList<CanvasFile>  listSelected = gridAdapter.getSelected();
				ArrayList<String> listSelectedIds = new ArrayList<String>();
				for(int i = 0; i < listSelected.size(); i++)
				{
					Log.d("selected content id", listSelected.get(i).getFileid());
					listSelectedIds.add(listSelected.get(i).getFileid());
				}
				Intent intent = new Intent(activity,AllImageAlbumActivity.class);
				intent.putExtra("tabpos", tabpos);
				intent.putExtra("gridItemPosition", gridItemPosition);
				intent.putExtra("isFromCanvasContentImages", true);
				intent.putExtra("isForMoveContent", true);
				intent.putExtra("contentIdList", listSelectedIds);
				
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
				finish();
			}
		});
		
		buttonAddToCanvas.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					// Over the data limit, only the limit dialog appears. On an unshared canvas
					// the image picker opens at once. On a shared canvas the server must first
					// grant add permission, and that check needs a network.
					if(sessionManager.isDataLimitExceeded())
					{
						LyfeBucketUtils.showDataLimitDialog(activity, sessionManager);
					}
					else
					{
						if(!LyfeBucketUtils.isCanvasShared)
						{
							// Asks the system to scan external storage, with a scan-file broadcast
							// on KitKat and later and a media-mounted broadcast before that, so
							// that recently written images can appear in media queries.
							if (Build.VERSION.SDK_INT >= 19) { // KitKat
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
							} else {
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
							}
							
							// The picker's result returns under SELECT_IMAGE, and onActivityResult
							// reads the chosen paths from the "all_path" extra.
							Intent i = new Intent("lyfebucket.ACTION_MULTIPLE_PICK");
							i.putExtra("albumchild", true);
							startActivityForResult(i, SELECT_IMAGE);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						else
						{
							if (sessionManager.isNetworkAvailable())
							{
								// false marks an add request, and the null item is not used on
								// that path. The permission task opens the picker itself once the
								// server grants permission.
								getCanvasPermission(false,null);
							}
							else
							{
								AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
								alertDialogBuilder.setTitle("Network error!");
								alertDialogBuilder.setMessage("No internet connection!\nInternet is required to add image to shared canvas.");
								alertDialogBuilder.setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id)
								{
									dialog.cancel();
								}
							});
								AlertDialog alertDialog = alertDialogBuilder.create();
								alertDialog.show();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		mGridView = (StaggeredGridViewEtsy) findViewById(R.id.gridImagesGallery);
		
		spinner = (Spinner) findViewById(R.id.spinner);
		llCenterLayout = (LinearLayout) findViewById(R.id.llCenterLayout);

		
		swipeToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
		// Four colours for the refresh spinner animation.
		swipeToRefreshLayout.setColorSchemeColors(Color.parseColor("#E46B41"),Color.parseColor("#009899"),Color.parseColor("#01aa73"),Color.parseColor("#fbad17"));
		swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// A pull is ignored while a load is running. asynctaskGetAllFilesFromDB sets the
				// flag again in onPreExecute and clears it 700 ms after binding its results.
				if (setRefreshing == false)
				{
					setRefreshing = true;
					asynctaskGetAllFilesFromDB();
				}
			}
		});
		
		spinner.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int spinnerPosition, long id)
			{
				// The spinner position indexes listCanvasFilter, which backs the spinner adapter.
				// Note id "0" is the synthetic All entry, which shows the full list.
				String note = listCanvasFilter.get(spinnerPosition).getNoteId();
				if (note.equals("0"))
				{
					// 0 means for All.
					gridAdapter = new ImageAdapter(listCanvasFiles);
					
					// Each chosen note id is recorded at most once in the shared
					// loadedImageNoteIds list.
					if (LyfeBucketUtils.loadedImageNoteIds.contains(note) == false)
					{
						LyfeBucketUtils.loadedImageNoteIds.add(note);
					}
					mGridView.setAdapter(gridAdapter);
				}
				else
				{
					Log.e("inside else","position not 0");
					// Only the content type, canvas id, file name, note id and file id are copied.
					// Captions, dates, owner and shared flag keep CanvasFile's defaults in the
					// filtered grid.
					filterListCanvasFiles = new ArrayList<CanvasFile>();

					for (int i = 0; i < listCanvasFiles.size(); i++)
					{
						CanvasFile canvasFile = new CanvasFile();
						if (listCanvasFiles.get(i).getFileCanvasNoteId().equals(listCanvasFilter.get(spinnerPosition).getNoteId()))
						{
							canvasFile.setContentTypeId(listCanvasFiles.get(i).getContentTypeId());
							canvasFile.setFileCanvasId(listCanvasFiles.get(i).getFileCanvasId());
							canvasFile.setFilename(listCanvasFiles.get(i).getFilename());
							canvasFile.setFileCanvasNoteId(listCanvasFiles.get(i).getFileCanvasNoteId());
							canvasFile.setFileid(listCanvasFiles.get(i).getFileid());
							filterListCanvasFiles.add(canvasFile);
						}
					}
					Log.e("filter listsize", filterListCanvasFiles.size()+"");
					
					
					gridAdapter = new ImageAdapter(filterListCanvasFiles);
					
					
					if (LyfeBucketUtils.loadedImageNoteIds.contains(note) == false)
					{
						LyfeBucketUtils.loadedImageNoteIds.add(note);
					}
					mGridView.setAdapter(gridAdapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		
		// 8 is View.GONE and 0 is View.VISIBLE. The sync button is hidden in both branches, so
		// only the progress bar shows whether a notes sync is running.
		if (LyfeBucketUtils.IS_SYNC_RUNNING)
		{
			buttonSync.setVisibility(8);
			progressBar.setVisibility(0);
		}
		else
		{
			buttonSync.setVisibility(8);
			progressBar.setVisibility(8);
		}
		
		//Handler
		handler = new Handler() 
		{
			// Handles two kinds of message. An obj of "datacount" opens the pending-sync dialog
			// using arg1 as the pending count. Otherwise, what 19 marks the sync as finished, and
			// every other message is only logged.
			public void handleMessage(Message msg) 
			{
				Log.e("msg service","msg code:  "+msg.what );
				
				//Shows Note Sync Dialog
				if((msg.obj != null) && msg.obj.toString().equalsIgnoreCase("datacount"))
				{
					dialoghandler = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
					dialoghandler.setContentView(R.layout.dialog_note_to_sync);
					
					TextView textViewSyncData = (TextView) dialoghandler.findViewById(R.id.textViewSyncData);
					Button btnCancel = (Button) dialoghandler.findViewById(R.id.btn_cancel);
					Button btnSync = (Button) dialoghandler.findViewById(R.id.btn_sync);
					TextView view = (TextView) dialoghandler.findViewById(R.id.textViewSyncTitle);
					
					Log.e("msg service",msg.arg1+"");
					Log.e("msg downloadcount",msg.arg2+"");
					
					int notecount = msg.arg2;
					// For example, arg1 = 3 shows "Canvas Contents Pending : 3" with Cancel and
					// Sync buttons. arg1 = 0 shows the all-synced text with a single Ok button.
					// arg2 is only logged.
					if(msg.arg1 > 0)
					{
						StringBuilder strb = new StringBuilder();
						strb.append("Canvas Contents Pending : ")
						.append(msg.arg1);
						
						textViewSyncData.setText(strb.toString());
						btnCancel.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								dialoghandler.dismiss();
								dialoghandler.cancel();
							}
						});
						
						btnSync.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								// The Sync button in this dialog only shows the progress bar and
								// closes the dialog. Nothing in this handler starts a sync.
								buttonSync.setVisibility(8);
								progressBar.setVisibility(0);
								
								dialoghandler.dismiss();
								dialoghandler.cancel();
							}
						});
					}
					else
					{
						StringBuilder strb = new StringBuilder();
						strb.append("All Canvas Contents are Synced.");
						
						textViewSyncData.setText(strb.toString());
						btnSync.setVisibility(8);
						btnCancel.setText("Ok");
						
						btnCancel.setOnClickListener(new OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								dialoghandler.dismiss();
								dialoghandler.cancel();
							}
						});
					}
					// show throws BadTokenException when the activity's window is gone. The dialog
					// is then dismissed and the error is logged, which keeps the handler from
					// crashing.
					try
					{
						dialoghandler.show();
					}
					catch (WindowManager.BadTokenException e) 
					{
						dialoghandler.dismiss();
						dialoghandler.cancel();
						e.printStackTrace();
					}
				}
				else
				{
					switch (msg.what) 
					{
						// This acts only once a grid adapter exists. It clears the sync flag,
						// hides both indicators and sets isHandlerRefresh for the next reload, but
						// it does not start a reload.
						case 19:
							
							if(gridAdapter != null)
							{
								Log.e("msg service case 19","msg code:  "+msg.what);
								LyfeBucketUtils.IS_SYNC_RUNNING = false;
								isHandlerRefresh=true;
								buttonSync.setVisibility(8);
								progressBar.setVisibility(8);
							}
							break;
					}
				}
				super.handleMessage(msg);
			}
		};
		
		
		// Message 101 shows the progress bar and 102 hides it. Any other code is ignored.
		handlerLyfeBucketSync = new Handler() 
		{
			public void handleMessage(Message msg) 
			{
				if(msg.what == 101)
					progressBar.setVisibility(0);
				else if(msg.what == 102)
					progressBar.setVisibility(8);
				
			};
		};
		
		// This runs after the notes-sync check above, so the LyfeBucket sync flag decides the
		// final initial state of the progress bar.
		if(LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING)
		{
			progressBar.setVisibility(0);
		}
		else
		{
			progressBar.setVisibility(8);
		}
		
		// First load of the grid. The same method also serves pull-to-refresh and runs after every
		// save.
		asynctaskGetAllFilesFromDB();
	}
	
	/**
	 * Prefixes a name with the canvas time unless the name already starts with it. count is the
	 * number of digits in the time. With time 12345, "abc.jpg" becomes "12345abc.jpg", while
	 * "12345abc.jpg" is returned unchanged.
	 */
	private String checkFileName(String nm) {
		
		String str = null;
		System.out.println("name: "+nm);
		System.out.println("time: "+time);
		
		int count = String.valueOf(time).length();
		str = time+nm;
		
		// A name no longer than the time is always prefixed without a check. For example, "a.jpg"
		// with time 123456 gives "123456a.jpg".
		if(nm.length() >  count ){
			String str1 = nm.substring(0,count);
			if(str1.equals(String.valueOf(time))){
				str = nm;
			}else{
				str = time+nm;
			}
			System.out.println("name000  "+str);
		}
		
		return str;
		
	}
	
	/**
	 * Reloads the grid on the thread pool. onPreExecute leaves multi-select and restores the title
	 * and buttons. doInBackground fills new lists from SQLite. onPostExecute binds them or shows
	 * the empty layout, then stops the refresh animation after 700 ms.
	 */
	private void asynctaskGetAllFilesFromDB()
	{
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
		{
			@Override
			protected void onPreExecute()
			{
				// Every reload ends multi-select, so the toolbar shows add instead of move and the
				// original title.
				selectionCount = 0;
				if(isCanvas)
					buttonAddToCanvas.setVisibility(View.VISIBLE);
				btnMove.setVisibility(View.GONE);
				title.setText(titleText);
				isMultiSelectionOn = false;
				setRefreshing = true;
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... args)
			{
				// New lists are assigned here on the background thread. An adapter that still
				// holds the old list object keeps it until onPostExecute repoints or replaces the
				// adapter.
				listCanvasFiles = new ArrayList<CanvasFile>();
				listCanvasFilter = new ArrayList<CanvasFilter>();
				// Own helper and connection, so tasks that close the shared one do not close this.
				SQLiteDatabase db = null;
				
				try {
					db = new DatabaseHandler(activity).getReadableDatabase();
					
					// Book view. Reads the not-deleted NoteContent rows of the session's book
					// whose type is image or canvas.
					if(!isCanvas)
					{
						//for take action correspond to LyfeBucket called from Canvas Content Images
						String selectQueryImages = "SELECT * FROM NoteContent WHERE (Filetype = 'image' OR Filetype = 'canvas') AND IsDeleted = 'false' AND BookId = ?";
						Cursor cursorImage = db.rawQuery(selectQueryImages, new String[]{String.valueOf(sessionManager.getBookId())});
						if (cursorImage.moveToFirst())
						{
							do
							{
								CanvasFile canvasFile = new CanvasFile();
								// Stored names are relative to the app files directory. For
								// example, "12345a.jpg" becomes "<files dir>/12345a.jpg". An empty
								// name resolves to the directory itself, so the raw value is kept
								// instead.
								String imagePath = cursorImage.getString(cursorImage.getColumnIndex("Filename"));
								String id = cursorImage.getString(cursorImage.getColumnIndex("NoteContentId"));
								String ownerId = cursorImage.getString(cursorImage.getColumnIndex("OwnerId"));
								// A null, empty or literal "null" owner becomes "". This lets the
								// later equals check against the user id run without a null
								// receiver.
								if(ownerId == null || ownerId.equals("null") || ownerId.length() == 0)
									ownerId = "";
								canvasFile.setOwnerId(ownerId);
								
								String noteId = cursorImage.getString(cursorImage.getColumnIndex("NoteId"));
								
								File fl = new File(activity.getFilesDir() + "/" + imagePath);
								if (!fl.isDirectory()) 
								{
									canvasFile.setFilename(fl.getAbsolutePath());
								}
								else
									canvasFile.setFilename(imagePath);
								
								canvasFile.setFileid(id);
								canvasFile.setFileCanvasNoteId(noteId);
								
								String isCanvasShared = cursorImage.getString(cursorImage.getColumnIndex("IsShared"));
								String contentTitle = cursorImage.getString(cursorImage.getColumnIndex("Title"));
								if(contentTitle == null)
									contentTitle = "";
								canvasFile.setTitle(contentTitle);
								canvasFile.setCreatedDate(cursorImage.getLong(cursorImage.getColumnIndex("CreatedDatetime")));
					 			canvasFile.setUpdatedDate(cursorImage.getLong(cursorImage.getColumnIndex("LastUpdatedDatetime")));
					 			canvasFile.setFileupadateDate(cursorImage.getLong(cursorImage.getColumnIndex("ContentUpdatedTime")));
								canvasFile.setIsCanvasShared(isCanvasShared);
								
								listCanvasFiles.add(canvasFile);
							}
							while (cursorImage.moveToNext());
						}
						cursorImage.close();
						
						
						// The All entry is added first so that spinner position 0 shows every
						// file.
						CanvasFilter cFilter = new CanvasFilter();
						cFilter.setNoteName("All");
						cFilter.setNoteId("0");
						listCanvasFilter.add(cFilter);
						
						// Getting Canvas Name
						String selectQuery = "SELECT * FROM NoteInformation WHERE IsDeleted='false'";
						cursorImage = db.rawQuery(selectQuery, null);

						ArrayList<String> list = new ArrayList<String>();
						if (cursorImage.moveToFirst())
						{
							do
							{
								CanvasFilter canvasFilter = new CanvasFilter();
								String noteName = cursorImage.getString(cursorImage.getColumnIndex("Name"));
								String noteId = cursorImage.getString(cursorImage.getColumnIndex("NoteId"));
								canvasFilter.setNoteName(noteName);
								canvasFilter.setNoteId(noteId);

								// A note gets a spinner entry only if some loaded file belongs to
								// it. The id list stops the same note from being added again for
								// its second and later files.
								for (int i = 0; i < listCanvasFiles.size(); i++)
								{
									if (listCanvasFiles.get(i).getFileCanvasNoteId().equals(noteId))
									{
										if (list.contains(noteId) == false)
										{
											list.add(noteId);
											listCanvasFilter.add(canvasFilter);
										}
									}
								}
							}
							while (cursorImage.moveToNext());
						}
						cursorImage.close();
					}
					else
					{
						//for take action correspond to Canvas called from Canvas Content Images
						String selectQueryImages = "SELECT * FROM CanvasFiles WHERE FileType = 'image' AND IsDeleted = 'false' AND CanvasId = ?";
						// Canvas view. Reads the not-deleted image rows of the session's current
						// canvas. Rows here carry no note id.
						Cursor cursorImage = db.rawQuery(selectQueryImages,new String[]{String.valueOf(sessionManager.getCanvasId())});
						if (cursorImage.moveToFirst())
						{
							do
							{
								CanvasFile canvasFile = new CanvasFile();
								String imagePath = cursorImage.getString(cursorImage.getColumnIndex("FileName"));
								String id = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
								String ownerId = cursorImage.getString(cursorImage.getColumnIndex("OwnerId"));
								if(ownerId == null || ownerId.equals("null") || ownerId.length() == 0)
									ownerId = "";
								canvasFile.setOwnerId(ownerId);
								
								String isCanvasShared = cursorImage.getString(cursorImage.getColumnIndex("IsShared"));
								String contentTitle = cursorImage.getString(cursorImage.getColumnIndex("Title"));
								if(contentTitle == null)
									contentTitle = "";
								canvasFile.setTitle(contentTitle);
								canvasFile.setCreatedDate(cursorImage.getLong(cursorImage.getColumnIndex("CreatedDatetime")));
					 			canvasFile.setUpdatedDate(cursorImage.getLong(cursorImage.getColumnIndex("LastUpdatedDatetime")));
					 			canvasFile.setFileupadateDate(cursorImage.getLong(cursorImage.getColumnIndex("ContentUpdatedTime")));
					 			
								File fl = new File(activity.getFilesDir() + "/" +imagePath);
								if (!fl.isDirectory()) 
								{
									canvasFile.setFilename(fl.getAbsolutePath());
								}
								else{
									canvasFile.setFilename(imagePath);
								}
								canvasFile.setFileid(id);
								canvasFile.setIsCanvasShared(isCanvasShared);
								listCanvasFiles.add(canvasFile);
							}
							while (cursorImage.moveToNext());
						}
						cursorImage.close();
					}
					
					// If an exception is thrown part way, the lists keep the rows read before it,
					// and onPostExecute shows those rows.
					db.close();
				}
				catch (Exception e)
				{
					if(db != null && db.isOpen())
						db.close();
					
					e.printStackTrace();
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				try {
					// The note filter spinner is hidden in the canvas view.
					if(isCanvas)
					spinner.setVisibility(View.GONE);

					
					// An empty result hides the grid and shows the empty-state layout instead. The
					// previous adapter is left in place.
					if (listCanvasFiles.size() > 0)
					{
						customAdapter = new SpinnerCustomAdapter(activity,listCanvasFilter);
						spinner.setAdapter(customAdapter);
						
						mGridView.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);
						// Set by handler message 19: the current adapter is pointed at the new list
						// and notified instead of being replaced.
						if (isHandlerRefresh)
						{
							gridAdapter.arrayData = listCanvasFiles;
							gridAdapter.notifyDataSetChanged();
							isHandlerRefresh=false;
						}
						else
						{
							gridAdapter = new ImageAdapter(listCanvasFiles);
							mGridView.setAdapter(gridAdapter);
						}
					}
					else
					{
						mGridView.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				try {
					// The refresh animation stops and the guard clears only 700 ms after binding,
					// so a pull right after a fast load is ignored.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						public void run()
						{
							setRefreshing = false;
							swipeToRefreshLayout.setRefreshing(false);
						}
					}, 700);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// THREAD_POOL_EXECUTOR lets this load run alongside the other tasks instead of queueing
		// behind them on AsyncTask's serial executor.
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	/*
	 * Save Further Selected Images To Canvas
	 */
	private void saveCanvas()
	{
		// For each picked path, adds its size to the unsynced total, chooses a unique name, hands
		// the source to CompressImage, and inserts an unsynced CanvasFiles row with a local "file"
		// id. The grid is then updated and reloaded.
		AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
		{
			// Save time with the milliseconds cleared. Inside this task it shadows the activity's
			// canvas time, so the collision name below uses this value, while checkFileName still
			// uses the canvas time.
			long time = 0;
			private boolean isException = false;
			private ArrayList<CanvasFile> addedFiles = new ArrayList<CanvasFile>();
			@Override
			protected void onPreExecute()
			{
				try {
					pd = new ProgressDialog(activity);
					pd.setMessage("Saving...");
					pd.setCancelable(true);
					pd.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				super.onPreExecute();
			}
			
			@Override
			protected Void doInBackground(Void... params)
			{
				try {
					db = dbHandler.getWritableDatabase();
					Calendar c1 = Calendar.getInstance();
					c1.set(Calendar.MILLISECOND, 0);
					time = c1.getTimeInMillis();
					// Names already taken in this save, used to detect two picks with the same
					// file name.
					ArrayList<String> names = new ArrayList<String>();
					for (int i = 0; i < listImages.size(); i++)
					{
						String[] pathArray = listImages.get(i).split("/");
						
						File file = new File(listImages.get(i));
						long length = 0;
						
						try {
							length = file.length();
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						LyfeBucketUtils.addDataToTotalUnsync(length,sessionManager);
						// Spaces in the last path segment become dashes before the canvas time is
						// prefixed. For example, "/sdcard/My Pic.jpg" with time 12345 gives
						// "12345My-Pic.jpg". A later source whose name is already used in this
						// save also gets its index after the time.
						String name = checkFileName(pathArray[(pathArray.length - 1)].replaceAll(" ", "-"));
						if (names.contains(name)) {
							name = time + "-" + i + pathArray[pathArray.length - 1].replaceAll(" ", "-");
						}
						names.add(name);
						
						// CompressImage receives the source path and the chosen name. The row and
						// the in-memory entry below refer to the image by that name inside the app
						// files directory.
						CompressImage compressImage = new CompressImage(activity, listImages.get(i),name);
						
						long time2 = Calendar.getInstance().getTimeInMillis();
						
						ContentValues cv = new ContentValues();
						// An id with the "file" prefix marks a row created locally. The item share
						// option refuses such ids as not yet synced.
						String fileid = "file"+time2;
						cv.put("CanvasFileId",fileid);
						
						cv.put("OwnerId", sessionManager.getUserId());
						cv.put("CanvasId", sessionManager.getCanvasId());
						cv.put("FieldOne", length);
						cv.put("FileName", name);
						cv.put("FileType", "image");
						// New rows start unsynced, not deleted, unshared and read-write, with the
						// created, updated and content times all equal to the save time.
						cv.put("IsSync","false");
						cv.put("IsDeleted","false");
						cv.put("IsShared","false");
						cv.put("CreatedDatetime", time);
						cv.put("LastUpdatedDatetime", time);
						
						cv.put("Title","");
						cv.put("ContentUpdatedTime",time);
						cv.put("Permission","rw");
						
						db.insert("CanvasFiles", null, cv);
						
						Log.v("loop path",listImages.get(i)+"");
						
						
						// The same relative name that the row stores is resolved against the files
						// directory for the in-memory entry.
						File f = new File(activity.getFilesDir() + "/" + name);
						
						CanvasFile canvasFile = new CanvasFile();
						canvasFile.setFilename(f.getAbsolutePath());
						canvasFile.setFileid(fileid);
						addedFiles.add(canvasFile);
					}
					
					Log.v("list size loop",listCanvasFiles.size()+"");
					
				} catch (Exception e) {
					isException = true;
					e.printStackTrace();
				}finally{
					if(db != null && db.isOpen())
						db.close();
				}
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				
				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(isException){
					Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
				}
				
				// The new entries show up at once. The reload that follows then replaces the list
				// with what the database holds.
				listCanvasFiles.addAll(addedFiles);
				if (gridAdapter != null)
					gridAdapter.notifyDataSetChanged();
				
				asynctaskGetAllFilesFromDB();
			}
		};
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	/**
	 * Binds CanvasFile items to staggered tiles whose heights are random but stable per position.
	 * It also handles taps, multi-select ticks and the long-press action dialog.
	 */
	private class ImageAdapter extends BaseAdapter
	{
		/**
		 * The adapter keeps the list it is given rather than a copy, so removals here also change
		 * the list that was passed in. onPostExecute may later repoint this field at a new list.
		 */
		private ArrayList<CanvasFile> arrayData;
		private LayoutInflater inflater = null;
		/**
		 * Caches the height ratio for each position. 0.0 serves as the missing value because every
		 * generated ratio is at least 1.0.
		 */
		private final SparseArray<Double> sPositionHeightRatios = new SparseArray<Double>();
		private final Random mRandom;
		
		public ImageAdapter(ArrayList<CanvasFile> arrayData)
		{
			this.arrayData = arrayData;
			mRandom = new Random();
			inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			return arrayData.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			// Returns the position, not the CanvasFile. Code in this adapter reads arrayData
			// directly instead.
			return position;
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		private double getPositionRatio(final int position)
		{
			// For example, position 4 has no entry yet, so a ratio is drawn (nextDouble 0.6 gives
			// 1.3), stored and reused on every later bind of position 4. Because ratios are keyed
			// by index, a tile that moves up after a removal takes the height of its new index.
			double ratio = sPositionHeightRatios.get(position, 0.0);
			if (ratio == 0)
			{
				ratio = getRandomHeightRatio();
				sPositionHeightRatios.append(position, ratio);
			}
			return ratio;
		}
		
		private double getRandomHeightRatio()
		{
			return (mRandom.nextDouble() / 2.0) + 1.0; // height will be 1.0 -
														// 1.5 the width
		}
		
		public void removeSelected(CanvasFile result) 
		{
			// Removes the element through List.remove(Object) and then redraws the grid.
			arrayData.remove(result);
			notifyDataSetChanged();
		}
		
		public void updateSelected(CanvasFile result) 
		{
			// The item was already changed in place, so only a redraw is needed.
			notifyDataSetChanged();
		}
		
		public ArrayList<CanvasFile> getSelected() 
		{
			// Resets the tick count as a side effect. The flags on the items themselves stay set.
			selectionCount = 0;
			ArrayList<CanvasFile> dataT = new ArrayList<CanvasFile>();
			for (int i = 0; i < arrayData.size(); i++) 
			{
				if (arrayData.get(i).isFlag()) 
				{
					dataT.add(arrayData.get(i));
				}
			}

			return dataT;
		}
		
		public void changeSelection(View v, int position) 
		{
			// Outside multi-select, a tap opens the image viewer on every path in this adapter,
			// starting at this position. Inside multi-select, a tap toggles the item's tick.
			if(!isMultiSelectionOn)
			{
				ArrayList<String> list = new ArrayList<String>();
				for (CanvasFile file : arrayData)
				{
					list.add(file.getFilename());
				}
				
				//MULTIPLE IMAGES SHOW INTENT
				Intent intent = new Intent(activity,StandardImageXML.class);
				intent.putStringArrayListExtra("paths", list);
				intent.putExtra("isFromCamera", true);
				intent.putExtra("imagePosition", position);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			else
			{
				// Unticking brings the caption strip back only when the item has a title. A ticked
				// tile always hides its caption strip.
				if(arrayData.get(position).isFlag())
				{
					((ViewHolder) v.getTag()).imgTick.setVisibility(View.GONE);
					
					String title = arrayData.get(position).getTitle();
					if(title == null) title = "";
					if(title.length()>0)
					{
						((ViewHolder) v.getTag()).llImageCaption.setVisibility(View.VISIBLE);
					}
					else
					{
						((ViewHolder) v.getTag()).llImageCaption.setVisibility(View.GONE);
					}
					
					arrayData.get(position).setFlag(false);
					selectionCount--;
				}
				else
				{
					((ViewHolder) v.getTag()).imgTick.setVisibility(View.VISIBLE);
					((ViewHolder) v.getTag()).llImageCaption.setVisibility(View.GONE);
					
					arrayData.get(position).setFlag(true);
					selectionCount++;
				}
				
				// When the last tick is removed, multi-select ends and the grid redraws so the
				// expand buttons disappear.
				if(selectionCount == 0)
				{
					buttonAddToCanvas.setVisibility(View.VISIBLE);
					btnMove.setVisibility(View.GONE);
					title.setText(titleText);
					isMultiSelectionOn = false;
					this.notifyDataSetChanged();
				}
				else
				{
					buttonAddToCanvas.setVisibility(View.GONE);
					btnMove.setVisibility(View.VISIBLE);
					// For example, three ticked items show "3 selected", with the move button in
					// place of the add button.
					title.setText(selectionCount+" selected");
				}
			}
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			// View holder pattern. Child views are looked up once per inflated row and reused
			// afterwards through the view's tag.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.rowview_staggered_gallery_canvas, parent, false);
				holder = new ViewHolder();
				
				holder.imgAppLogo1 = (DynamicHeightImageView) convertView.findViewById(R.id.ivImageGallery);
				holder.albumText = (TextView) convertView.findViewById(R.id.albumText);
				holder.llImageCaption = (LinearLayout) convertView.findViewById(R.id.llImageCaption);
				holder.imgTick = (ImageView) convertView.findViewById(R.id.imgTick);
				holder.btnExpandCameraPicture = (ImageView) convertView.findViewById(R.id.btnExpandCameraPicture);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The expand button lets a tile be opened in the viewer while taps are being used to
			// toggle ticks.
			if(isMultiSelectionOn)
				holder.btnExpandCameraPicture.setVisibility(View.VISIBLE);
			else
				holder.btnExpandCameraPicture.setVisibility(View.GONE);
			
			final CanvasFile canvasfile = arrayData.get(position);
			final String path = canvasfile.getFilename();
			String isShared = canvasfile.getIsCanvasShared();
			// The shared flag is stored as a string. null or "null" count as "false", and only the
			// exact text "true" counts as shared.
			if(isShared == null || isShared.equals("null"))
				isShared = "false";
			final boolean isSharedFlag;
			if(isShared.equals("true"))
				isSharedFlag = true;
			else
				isSharedFlag = false;
			
			String title = canvasfile.getTitle();
			if(title == null)
				title = "";
			
			boolean flag = canvasfile.isFlag();
			if (flag)
			{
				holder.imgTick.setVisibility(View.VISIBLE);
				holder.llImageCaption.setVisibility(View.GONE);
				
			}
			else
			{
				holder.imgTick.setVisibility(View.GONE);
				
				if(title.length()>0)
				{
					holder.llImageCaption.setVisibility(View.VISIBLE);
				}
				else
				{
					holder.llImageCaption.setVisibility(View.GONE);
				}
				
				// The caption text is set only for unticked tiles. A ticked tile keeps whatever
				// text the recycled view already had, but that text is hidden.
				holder.albumText.setText(title);
			}
			
			double positionHeight = getPositionRatio(position);
			holder.imgAppLogo1.setHeightRatio(positionHeight);
			
			if(path != null && path.length() > 0)
			{
				// While an item is not marked loaded, Picasso skips its memory cache and reads the
				// file fresh. After that the cache is used, except for paths in
				// editedImagesPathList, which are always read from disk.
				if (canvasfile.isLoaded() == true)
				{
					if (LyfeBucketUtils.editedImagesPathList !=null && LyfeBucketUtils.editedImagesPathList.contains(path))
					{
						Log.e("into condidtion", "1 : size="+LyfeBucketUtils.editedImagesPathList.size());
						Picasso.with(activity)
						.load(new File(path))
						.placeholder(R.drawable.blank)
						.error(R.drawable.blank)
						.skipMemoryCache()
						.fit()
						.centerCrop()
						.into(holder.imgAppLogo1);
					}
					else
					{
						Log.e("into condidtion","2");
						Picasso.with(activity)
						.load(new File(path))
						.placeholder(R.drawable.blank)
						.error(R.drawable.blank)
						.centerCrop()
						.fit()
						.into(holder.imgAppLogo1);
					}
				}
				else
				{
					Log.e("into condidtion","3");
					Picasso.with(activity)
					.load(new File(path))
					.placeholder(R.drawable.blank)
					.error(R.drawable.blank)
					.skipMemoryCache()
					.fit()
					.centerCrop()
					.into(holder.imgAppLogo1);
					
					// Marks the item as loaded so later binds of this item may use Picasso's
					// memory cache.
					canvasfile.setLoaded(true);
					arrayData.set(position, canvasfile);
				}
			}
			else
			{
				// An empty or null path shows the blank drawable instead of loading a file.
				holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank));
			}
			
			// Paths of every item in this adapter, in order, so a viewer opened from this tile can
			// page through all of them starting at this position.
			final ArrayList<String> list = new ArrayList<String>();
			for (CanvasFile file : arrayData)
			{
				list.add(file.getFilename());
			}
			
			convertView.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The tapped view is passed along so changeSelection can update that tile's
					// tick and caption directly.
					changeSelection(v,position);
				}
			});
			holder.btnExpandCameraPicture.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					//MULTIPLE IMAGES SHOW INTENT
					Intent intent = new Intent(activity,StandardImageXML.class);
					intent.putStringArrayListExtra("paths", list);
					intent.putExtra("isFromCamera", false);
					intent.putExtra("imagePosition", position);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener()
			{
				@Override
				public boolean onLongClick(final View viewMain)
				{
					// The action dialog appears only outside multi-select and only in the canvas
					// view. The book view shows a toast instead, and the long press is consumed in
					// every case.
					if(!isMultiSelectionOn)
					{
						if(!isCanvas)
	        			{
	        				Toast.makeText(activity, "You cannot perform any action for Lyfelet content.",Toast.LENGTH_LONG).show();
	        			}
	        			else
	        			{
							final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog_for_canvascontent);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							
							LinearLayout ll_caption = (LinearLayout) dialog.findViewById(R.id.ll_title);
							LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							LinearLayout ll_move = (LinearLayout) dialog.findViewById(R.id.ll_move);
							LinearLayout ll_download = (LinearLayout) dialog.findViewById(R.id.ll_download);
							TextView textviewDeleteItem = (TextView) dialog.findViewById(R.id.textviewDeleteItem);
	
							// On a shared canvas, the download, share and move rows and their
							// dividers are hidden. On an unshared canvas they are shown, and the
							// delete row reads Remove for items that another user owns.
							if (LyfeBucketUtils.isCanvasShared)
							{
								textviewDeleteItem.setText("Delete");
								dialog.findViewById(R.id.viewLineDownload).setVisibility(View.GONE);
								ll_download.setVisibility(View.GONE);
								
								dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
								ll_share.setVisibility(View.GONE);
								
								dialog.findViewById(R.id.viewLineShare).setVisibility(View.GONE);
								ll_move.setVisibility(View.GONE);
							}
							else
							{
								if(canvasfile.getOwnerId().equals(sessionManager.getUserId()))
								{
									textviewDeleteItem.setText("Delete");	
								}
								else
								{
									textviewDeleteItem.setText("Remove");
								}
								
								dialog.findViewById(R.id.viewLineDownload).setVisibility(View.VISIBLE);
								ll_download.setVisibility(View.VISIBLE);
								
								dialog.findViewById(R.id.llViewSecond).setVisibility(View.VISIBLE);
								ll_share.setVisibility(View.VISIBLE);
								
								dialog.findViewById(R.id.viewLineShare).setVisibility(View.VISIBLE);
								ll_move.setVisibility(View.VISIBLE);
							}
							dialog.show();
							
							ll_edit.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									dialog.dismiss();
									// The condition reduces to: the canvas is shared and the item
									// belongs to another user. Editing is refused only in that
									// case; every other case opens the editor.
									if(LyfeBucketUtils.isCanvasShared && (!LyfeBucketUtils.isCanvasShared || !canvasfile.getOwnerId().equals(sessionManager.getUserId())))
									{
										Toast.makeText(activity, "You cannot edit shared content.",Toast.LENGTH_SHORT).show();
									}
									else
									{
										editImage(canvasfile,position);
									}
								}
							});
							
							ll_caption.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									dialog.dismiss();
									
									// The same rule as for editing the image applies to editing
									// the caption.
									if(LyfeBucketUtils.isCanvasShared && (!LyfeBucketUtils.isCanvasShared || !canvasfile.getOwnerId().equals(sessionManager.getUserId())))
									{
										Toast.makeText(activity, "You cannot edit shared content.",Toast.LENGTH_SHORT).show();
									}
									else
									{
										editCaption(canvasfile);
									}
								}
							});
							
							ll_delete.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
		        				{
									dialog.dismiss();
									
		        					// For another user's item on a shared canvas, an item whose
		        					// own shared flag is false is removed through the server,
		        					// which needs a network, and a shared item is refused. Every
		        					// other item is soft-deleted locally after confirmation.
		        					if(LyfeBucketUtils.isCanvasShared && !canvasfile.getOwnerId().equals(sessionManager.getUserId()))
		        					{
		        						if(LyfeBucketUtils.isCanvasShared && !isSharedFlag)
		        						{
		        							if (sessionManager.isNetworkAvailable())
		        							{
		        								deleteCanvasFile();
		        							}
		        							else
		        							{
		        								Toast.makeText(activity, "No internet connection!",Toast.LENGTH_SHORT).show();
		        							}
		        						}
		        						else
		        						{
		        							String msg="You do not have permission to delete this image.";
		        							// Inside this branch the canvas is always shared, so
		        							// the remove wording is the message that appears.
		        							if(LyfeBucketUtils.isCanvasShared)
		        								msg="You do not have permission to remove this image.";
		        							Toast.makeText(activity, msg,Toast.LENGTH_LONG).show();
		        						}
		        					}
		        					else
		        					{
		        						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		        						alertDialogBuilder.setCancelable(true);
		            					alertDialogBuilder.setMessage("Are you sure you want to delete this image?");
		            					alertDialogBuilder.setCancelable(true).setPositiveButton("Delete",new DialogInterface.OnClickListener() {
			        					public void onClick(DialogInterface dialog, int id) 
			        					{
			        						dialog.dismiss();
			        						dialog.cancel();
			        						DeleteFile deleteFile = new DeleteFile();
			        						deleteFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,canvasfile);
			        					}});
		        						
		        						alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		        							   public void onClick(DialogInterface dialog,int id) {
		        							        dialog.cancel();
		        							   }});
		            	        			
			        					AlertDialog alertDialog = alertDialogBuilder.create();
			        					
			        					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			        					alertDialog.show();
		        					}
								}
		        				
		        				// Asks for confirmation, then calls the delete service with this
		        				// content id and the user id. Only a "Success" status deletes the
		        				// local file and row and removes the tile.
		        				public void deleteCanvasFile()
		        				{
		        					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		        					alertDialogBuilder.setMessage("Are you sure you want to remove this shared Image?");
		        					alertDialogBuilder.setCancelable(true).setPositiveButton("Remove",new DialogInterface.OnClickListener() {
		        					public void onClick(DialogInterface dialog, int id) 
		        					{
		        						dialog.cancel();
		        						
		        						AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
		        						{
		        							private AllWebServiceReader aws = new AllWebServiceReader();
		        							private boolean isSuccess = false;
		        							
		        							@Override
		        							protected void onPreExecute()
		        							{
		        								try {
		        									pd = new ProgressDialog(activity);
			        								pd.setMessage("Removing...");
			        								pd.setCancelable(true);
			        								pd.show();
												} catch (Exception e) {
													e.printStackTrace();
												}
		        								super.onPreExecute();
		        							}
		        							
		        							@Override
		        							protected Void doInBackground(Void... params)
		        							{
		        								try {
		        									String id = canvasfile.getFileid();
		        									// Spaces are percent-encoded before the request is
		        									// sent. All other characters are sent as they are.
		        									String url = LyfeBucketUtils.DELETE_SHARED_CANVAS_FILE+"CanvasContentId="+id+"&UserAccountId="+sessionManager.getUserId()+"";
			        								String strdeleteCanvasFile = aws.ReadService(url.replaceAll(" ", "%20"));
			        								JSONObject jsonObject = new JSONObject(strdeleteCanvasFile);
			        								Log.v("delete canvas file url", url);
			        								Log.v("delete canvas file response", strdeleteCanvasFile);
			        								
		        									// Any failure in the request, the JSON parsing or
		        									// the status read counts as unsuccessful.
		        									String strResponse = jsonObject.getString("status");
		        									try {
		        										Log.i("SubscribeRes", strResponse);
		        										if (strResponse.equalsIgnoreCase("Success"))
		        										{
		        											isSuccess=true;
		        										}
		        										else {
		        											isSuccess=false;
		        										}
		        									} catch (Exception e) {
		        										isSuccess=false;
		        										e.printStackTrace();
		        									}
												} catch (Exception e) {
													isSuccess=false;
													e.printStackTrace();
												}
		        								
		        								return null;
		        							}

											// Unlike DeleteFile, this deletes the row outright
											// instead of marking it deleted. First it deletes the
											// stored file of each matching row, skipping
											// directories and files that do not exist.
											private void deleteFromPrivateDB() {
												try {
													db = dbHandler.getWritableDatabase();
	        										String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasFileId=?";
	        										Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(canvasfile.getFileid())});
	        										
	        										if (cursor.moveToFirst())
	    			        						{
	    			        							do
	    			        							{
	    			        								String name = cursor.getString(cursor.getColumnIndex("FileName"));
	    			        								Log.e("canvaslist","canvasfile to delete : "+name);
	    			        								File f = new File(activity.getFilesDir() + "/" + name);
	    			    									
	    			    									if (!f.isDirectory()) 
	    			    									{
	    			    										if (f.exists())
	    			    										{
	    			    											f.delete();
	    			    										}
	    			    									}
	    			        							}
	    			        							while (cursor.moveToNext());
	    			        						}
	    			        						cursor.close();
	        										
	        										db.execSQL("DELETE FROM CanvasFiles WHERE CanvasFileId=?", new Object[]{String.valueOf(canvasfile.getFileid())});
	        										
	        										db.close();
												} catch (SQLException e) {
													e.printStackTrace();
												}
											}
		        							
		        							@Override
		        							protected void onPostExecute(Void result)
		        							{
		        								super.onPostExecute(result);
		        								try {
													if (pd != null)
														pd.dismiss();
												} catch (Exception e) {
													e.printStackTrace();
												}
		        								
		        								try {
		        									// Local cleanup runs only after the server confirms,
		        									// so a failed request leaves both the row and the
		        									// tile in place.
		        									if (isSuccess)
		        									{
		        										deleteFromPrivateDB();
		        										gridAdapter.removeSelected(canvasfile);
														Toast.makeText(activity, "Image removed successfully.",Toast.LENGTH_SHORT).show();
		        									}
		        									else
		        									{
												 		Toast.makeText(activity, "Problem removing image! Please try again...",Toast.LENGTH_SHORT).show();
		        									}
												} catch (Exception e) {
				        							Toast.makeText(activity, "Problem removing image! Please try again...",Toast.LENGTH_SHORT).show();
													e.printStackTrace();
												}
		        							}
		        						};
		        						asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		        					}});
		        					
		        					alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		        						   public void onClick(DialogInterface dialog,int id) {
		        						        dialog.cancel();
		        						   }});
		        					
		        					AlertDialog alertDialog = alertDialogBuilder.create();
		        					
		        					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        					alertDialog.show();
		        				}
							});
							
							ll_view.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									dialog.dismiss();
									
									//MULTIPLE IMAGES SHOW INTENT
									Intent intent = new Intent(activity,StandardImageXML.class);
									intent.putStringArrayListExtra("paths", list);
									intent.putExtra("isFromCamera", false);
									intent.putExtra("imagePosition", position);
									startActivity(intent);
									activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
								}
							});
							
							ll_share.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									dialog.dismiss();
									
									if (sessionManager.isNetworkAvailable())
									{
										try {
											// Sharing is offered only on an unshared canvas. An
											// item whose id is longer than four characters and
											// starts with "file", for example "file123", is
											// refused as not yet synced.
											if(!LyfeBucketUtils.isCanvasShared)
							    			{
												final String fileid = canvasfile.getFileid();
							        			if(fileid.length() > 4 && fileid.substring(0,4).equalsIgnoreCase("file")){
							        				Toast.makeText(activity, "Please wait a while, image is not sync yet.",Toast.LENGTH_LONG).show();
							        			}
							        			else
							        			{
							        				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							            			alertDialogBuilder.setCancelable(true);
							            			alertDialogBuilder.setMessage("Do you want to share this image?");
							         
							            			alertDialogBuilder.setCancelable(true).setPositiveButton("Share",new DialogInterface.OnClickListener() {
							            			public void onClick(DialogInterface dialog, int id)
							            			{
							            				dialog.dismiss();
							            				dialog.cancel();
							            				
							            				final Dialog dialog_share = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
							        					dialog_share.setContentView(R.layout.dialog_share_canvas_content);
							        					dialog_share.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
							        					
							        					ImageView ivFacebook = (ImageView) dialog_share.findViewById(R.id.ivFacebook);
							        					ImageView ivGoogle = (ImageView) dialog_share.findViewById(R.id.ivGooglePlus);
							        					ImageView ivTwitter = (ImageView) dialog_share.findViewById(R.id.ivTwitter);
							        					ImageView ivOther = (ImageView) dialog_share.findViewById(R.id.ivOther);
							        					ImageView ivLyfeBucket = (ImageView) dialog_share.findViewById(R.id.ivLyfeBucket);
							        					
							        					if(isUntitled)
							        					{
							        						dialog_share.findViewById(R.id.llLyfeBucket).setVisibility(View.GONE);
							            					dialog_share.findViewById(R.id.viewLineLyfeBucket).setVisibility(View.GONE);
							        					}
							        					else
							        					{
							        						dialog_share.findViewById(R.id.llLyfeBucket).setVisibility(View.VISIBLE);
							            					dialog_share.findViewById(R.id.viewLineLyfeBucket).setVisibility(View.VISIBLE);
							        					}
							        					dialog_share.show();
							        					
							        					// Before the targets are shown, the uploads folder
							        					// is emptied and the picture is copied to the fixed
							        					// pictureToupload.jpg. The other-apps target,
							        					// Twitter and the post-login upload in onCreate all
							        					// read this copy.
							        					File fileToUpload = new File(path);
							        					LyfeBucketUtils.makeDirectories();
							        					
							        					try {
							        						File dir = new File(Environment.getExternalStorageDirectory()+ "/LyfeBucket/.Media/LyfeBucketImages/.uploads/");
							        						if (dir.isDirectory())
							        						{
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
							        					
							        					final File fileToStore = new File(Environment.getExternalStorageDirectory()+ "/LyfeBucket/.Media/LyfeBucketImages/.uploads/pictureToupload.jpg");
							        					
							        					try {
							        						if(fileToStore.exists())
								        					{
							        							fileToStore.delete();
								        					}
														} catch (Exception e) {}
							        					
							        					try {
										        			// The whole file is read into memory and written
										        			// out. Copy failures are only logged.
										        			byte[] b = FileUtils.readFileToByteArray(fileToUpload);
							        						FileOutputStream fos = new FileOutputStream(fileToStore);
										        			fos.write(b);
										        			fos.close();
														} catch (FileNotFoundException e) {
															e.printStackTrace();
														} catch (IOException e) {
															e.printStackTrace();
														}
							         					
							         					ivOther.setOnClickListener(new OnClickListener()
							         					{
							         						@Override
							         						public void onClick(View v)
							         						{
							         							dialog_share.dismiss();
							         							onShareClick(Uri.fromFile(fileToStore));
							         						}
							         					});
							         					
							         					ivLyfeBucket.setOnClickListener(new OnClickListener()
							         					{
							         						@Override
							         						public void onClick(View v)
							         						{
							         							dialog_share.dismiss();
							         							
							         							Intent intent = new Intent(activity,MyFriendListFragment.class);
							         							intent.putExtra("type", "canvascontent");
							         		    				intent.putExtra("isCanvas", true);
							         		    				intent.putExtra("id",fileid);
							         		    				activity.startActivity(intent);
							         		    				activity.overridePendingTransition(R.anim.slide_in_top,R.anim.slide_out_top);
							         						}
							         					});
							        					
							         					
							         					ivFacebook.setOnClickListener(new OnClickListener()
							         					{
							         						@Override
							         						public void onClick(View v)
							         						{
							         							dialog_share.dismiss();
							         							
							         							try
							         							{
							         								// Facebook and Google+ share a server URL rather
							         								// than the local copy, so the image URL is fetched
							         								// first. true selects Facebook.
							         								getContentFromWeb(canvasfile.getFileid(),true);
												        		}
							         							catch (Exception e)
										        				{
				        											isImageGetSuccess=false;
				        											e.printStackTrace();
										        				}
							         						}
							         					});
							         					
							         					ivGoogle.setOnClickListener(new OnClickListener()
							         					{
							         						@Override
							         						public void onClick(View v)
							         						{
							         							dialog_share.dismiss();
							         							// The Google client starts connecting now. It may
							         							// already be connected by the time the URL arrives
							         							// and signInWithGplus runs.
							         							mGoogleApiClient.connect();
							         							
							         							try
							         							{
							         								getContentFromWeb(canvasfile.getFileid(),false);
												        		}
							         							catch (Exception e)
										        				{
				        											isImageGetSuccess=false;
				        											e.printStackTrace();
										        				}
							         						}
							         					});
							         					
							        					ivTwitter.setOnClickListener(new OnClickListener()
							        					{
															@Override
							        						public void onClick(View v) 
							        						{
							        							dialog_share.dismiss();
							        							
							        							try {
							        								// Prefers an installed activity whose name contains
							        								// "twitter" and sends it the local copy. Without
							        								// one, a stored login uploads through the API.
							        								// Otherwise the OAuth login starts, and the upload
							        								// follows in onCreate when the callback returns.
							        								Intent tweetIntent = new Intent(Intent.ACTION_SEND);
									        						tweetIntent.putExtra(Intent.EXTRA_TEXT,"Lyfebucket");
									        						tweetIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToStore));
									        						tweetIntent.setType("image/*");

									        						PackageManager pm = getPackageManager();
									        						List<ResolveInfo> lract = pm.queryIntentActivities(tweetIntent,PackageManager.MATCH_DEFAULT_ONLY);
									        						boolean resolved = false;
									        						for (ResolveInfo ri : lract)
									        						{
									        							if (ri.activityInfo.name.contains("twitter"))
									        							{
									        								tweetIntent.setClassName(ri.activityInfo.packageName,ri.activityInfo.name);
									        								resolved = true;
									        								break;
									        							}
									        						}
									        						if (resolved)
									        						{
									        							startActivity(tweetIntent);
									        						}
									        						else
									        						{
									        							if (isTwitterLoggedInAlready() == true)
													        			{
													        				UploadPic pic = new UploadPic();
													        				pic.execute(fileToStore);
													        			}
													        			else
													        			{
																					loginToTwitter(); 
													        			}
									        						}
							        							} catch (ActivityNotFoundException e) {
							        								Toast.makeText(activity, "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
							        							}
							        						}
							        					});
							        					
							            			}});
							        				
							            				alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
							            				public void onClick(DialogInterface dialog,int id) {
							            			        dialog.cancel();
							            			    }});
							        				
							            			AlertDialog alertDialog = alertDialogBuilder.create();
							            			
							            				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							            				alertDialog.show();
							        			}
							    			}
							    			else
							    			{
							    				Toast.makeText(activity, "You do not have permission to share this image.",Toast.LENGTH_SHORT).show();
							    			}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									else
									{
										Toast.makeText(activity, "No internet connection!",Toast.LENGTH_SHORT).show();
									}
								}
								
								// Builds a "Share via" chooser. Every image send target except
								// packages containing twitter, facebook or android.apps.plus is
								// added as a labelled intent. A package containing "android.email"
								// instead becomes the target of the base intent.
								private void onShareClick(Uri uriImage)
								{
									Intent emailIntent = new Intent();
									emailIntent.setAction(Intent.ACTION_SEND);
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Picture");
									emailIntent.putExtra(Intent.EXTRA_STREAM,uriImage);
									emailIntent.setType("image/*");
									
									PackageManager pm = getPackageManager();
							        Intent sendIntent = new Intent(Intent.ACTION_SEND);
							        sendIntent.setType("image/*");
							        
							        Intent openInChooser = Intent.createChooser(emailIntent, "Share via");

							        List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent,0);
							        List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();  
							        for (int i = 0; i < resInfo.size(); i++) {
							            // Extract the label, append it, and repackage it in a LabeledIntent
							            ResolveInfo ri = resInfo.get(i);
							            String packageName = ri.activityInfo.packageName;
							            if(packageName.contains("android.email")) {
							                emailIntent.setPackage(packageName);
							            } else {
							                Intent targetIntent = new Intent();
							                targetIntent.setComponent(new ComponentName(packageName, ri.activityInfo.name));
							                targetIntent.setAction(android.content.Intent.ACTION_SEND);
							                targetIntent.putExtra(Intent.EXTRA_STREAM,uriImage);
							                targetIntent.setType("image/*");
							                
							                boolean isSkipShare = false;
							                if (packageName.contains("twitter"))
							                {
							                	isSkipShare = true;
							                }
							                else if(packageName.contains("facebook")) 
							                {
							                	isSkipShare = true;
							                } 
							                else if(packageName.contains("android.apps.plus")) {
							                	isSkipShare = true;
							                }
							                else if (packageName.contains("android.gm"))
							                {
							                	// For Gmail the subject is put on the base intent
							                	// again and the target is still added. Every other
							                	// remaining target gets "Picture" as its text.
							                	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Picture");
							                }
							                else
							                {
							                	targetIntent.putExtra(Intent.EXTRA_TEXT, "Picture");
							                }
							                if (isSkipShare==false)
							                {
							                	intentList.add(new LabeledIntent(targetIntent, packageName, ri.loadLabel(pm), ri.icon));
							                }
							            }
							        }  
							        // The collected targets are listed in the chooser next to the
							        // activities that resolve the base intent.
							        LabeledIntent[] extraIntents = intentList.toArray( new LabeledIntent[ intentList.size() ]);
							        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
							        startActivity(openInChooser);
								}
								
								// Fetches the content record for this id. On a "Success" status,
								// the CanvasImages value becomes imageUrl, and onPostExecute
								// routes it to Facebook or Google+. A failure or an empty URL
								// shows the sharing-problem toast.
								private void getContentFromWeb(final String id,final boolean isForFacebook)
								{
									AsyncTask<Void, Void, Void> asyncTask = new AsyncTask<Void, Void, Void>()
									{
										AllWebServiceReader aws = new AllWebServiceReader();
        								
        								@Override
        								protected void onPreExecute()
        								{
        									try {
        										pd = new ProgressDialog(activity);
            									pd.setMessage("Preparing post...");
            									pd.setCancelable(true);
            									pd.show();
											} catch (Exception e) {
												e.printStackTrace();
											}
        									super.onPreExecute();
        								}
        								
        								@Override
        								protected Void doInBackground(Void... params)
        								{
        									try 
        									{
		        								String response = aws.ReadService(LyfeBucketUtils.GET_CANVAS_CONTENT_BY_CONTENTID+id);
        										Log.e("CANVASFILE RESPONSE", response+"");
        										JSONObject jsonObject = new JSONObject(response);
        									
	        									String status = jsonObject.getString("status");
	        									
	        									if (status != null && status.equalsIgnoreCase("Success"))
	        									{
	        										imageUrl = jsonObject.getString("CanvasImages");
	        										isImageGetSuccess=true;
	        									}
	        									else
	        									{
	        										isImageGetSuccess=false;
	        									}
        									} catch (Exception e) {
	        									isImageGetSuccess=false;
        										e.printStackTrace();
        									}
        									
        									return null;
        								}
        								
        								@Override
        								protected void onPostExecute(Void result)
        								{
        									super.onPostExecute(result);
        									
        									try {
												if (pd != null)
												{
													pd.dismiss();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
        									
											try {
												if (isImageGetSuccess && imageUrl != null && imageUrl.length() > 0)
	        									{
	        										// The success flag is cleared at once, so any later
	        										// share must fetch again before it can post.
	        										isImageGetSuccess=false;
	        										if(isForFacebook)
	        										{
	        											// The native share dialog is used when the Facebook
	        											// app can present it. Otherwise the web feed dialog
	        											// is shown directly if ensureOpenSession reports an
	        											// open session, or later from the login callback.
	        											if (FacebookDialog.canPresentShareDialog(activity,FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
			        		        					{
			        					        			FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(activity)
			        					        			.setName("Lyfebucket").setCaption("A great social app to share your memories.")
			        					        			.setDescription("New way to share your memories with friends with full of security.")
			        					        			.setLink(imageUrl)
			        					        			.setPicture(imageUrl)
			        					        			.build();
			        					        			uiHelper.trackPendingDialogCall(shareDialog.present());
			        		        					}
				        		        				else
				        		        				{
				        		        					if (ensureOpenSession())
				        		        					{
				        		        						publishFeedDialog(imageUrl, imageUrl);
				                        					}
				        		        				}
	        										}
	        										else
	        										{
	        											try {
	        												progressDialog = new ProgressDialog(activity);
	                        								progressDialog.setMessage("Loading...");
	                        								progressDialog.setCancelable(true);
	                        								progressDialog.show();
														} catch (Exception e) {
															e.printStackTrace();
														}
	                        							// The loading dialog stays on screen until
	                        							// onConnected dismisses it.
	                        							signInWithGplus();
	        										}
	        									}
	        									else
	        									{
	        										Toast.makeText(activity, "Problem sharing content! Please try again...",Toast.LENGTH_SHORT).show();
	        									}
											} catch (Exception e) {
				        						Toast.makeText(activity, "Problem sharing content! Please try again...",Toast.LENGTH_SHORT).show();
												e.printStackTrace();
											}
        								}
									};
									asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
								}
								
								// Any active session is first closed and its token cleared. If no
								// open session remains, a login with PERMISSIONS starts and false
								// is returned, and onSessionStateChanged shows the feed dialog
								// once the login opens.
								private boolean ensureOpenSession()
								{
									boolean isSessionOpen=true;
									
	        						if(Session.getActiveSession()!=null)
	        						{
	        							Session.getActiveSession().closeAndClearTokenInformation();
									}
	        						
	        						if (Session.getActiveSession() == null || !Session.getActiveSession().isOpened())
	        						{
	        							isSessionOpen=false;
	        							
	        							Session.openActiveSession(activity, true, PERMISSIONS,new Session.StatusCallback()
	        							{
	        								@Override
	        								public void call(Session session,SessionState state, Exception exception) 
	        								{
	        									onSessionStateChanged(session, state, exception);
	        								}
	        							});
	        						}
	        						
	        						return isSessionOpen;
								}
								
								private void onSessionStateChanged(Session session,SessionState state, Exception exception)
								{
									// Once the session opens, a prompt offers to post. Declining
									// closes the session and finishes the activity. Other states
									// are ignored.
									if (state.isOpened())
									{
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	
										builder.setMessage(R.string.need_perms_alert_text);
										builder.setPositiveButton(R.string.need_perms_alert_button_ok,new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														publishFeedDialog(imageUrl, imageUrl);
													}
												});
	
										builder.setNegativeButton(R.string.need_perms_alert_button_quit,new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														if(Session.getActiveSession()!=null)
														{
															Session.getActiveSession().closeAndClearTokenInformation();
														}
														activity.finish();
													}
												});
	
										builder.show();
									}
								}
								
								// Shows a feed story whose link and picture are both the image
								// URL. A returned post id counts as success and closes the
								// session. A missing id or a cancel exception counts as cancelled,
								// and any other error shows a retry toast.
								private void publishFeedDialog(String link,String picture) 
								{
									Bundle params = new Bundle();
									params.putString("name", "Lyfebucket");
									params.putString("caption","A great social app to share your memories.");
									params.putString("description","New way to share your memories with friends with full of security.");
									params.putString("link", link);
									params.putString("picture", picture);
									
									WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity,Session.getActiveSession(),params))
																		.setOnCompleteListener(new WebDialog.OnCompleteListener()
																		{
																			@Override
																			public void onComplete(Bundle values,FacebookException error)
																			{
																				if (error == null)
																				{
																					final String postId = values.getString("post_id");
																					if (postId != null)
																					{
																						Toast.makeText(activity, "Posted story, id: "+ postId,Toast.LENGTH_SHORT).show();
																						if(Session.getActiveSession()!=null)
																						{
																							Session.getActiveSession().closeAndClearTokenInformation();
																						}
																					}
																					else
																					{
																						Toast.makeText(activity.getApplicationContext(),"Publish cancelled",Toast.LENGTH_SHORT).show();
																					}
																				}
																				else if (error instanceof FacebookOperationCanceledException)
																				{
																					Toast.makeText(activity.getApplicationContext(),"Publish cancelled",Toast.LENGTH_SHORT).show();
																				}
																				else
																				{
																					Toast.makeText(activity.getApplicationContext(),"Problem posting story! Please try again...",Toast.LENGTH_SHORT).show();
																				}
																			}
																		}).build();
									feedDialog.show();
								}
							});
							
							ll_move.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									dialog.dismiss();
									// Enters multi-select, redraws so that every tile shows its
									// expand button, and ticks the long-pressed tile as the first
									// selection.
									isMultiSelectionOn = true;
									notifyDataSetChanged();
									changeSelection(viewMain, position);
								}
							});
							
							ll_download.setOnClickListener(new OnClickListener()
							{
								@Override
								public void onClick(View v) 
								{
									try {
										dialog.dismiss();
										if (path != null && path.trim().length() != 0)
										{
											File downloadspath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
											Log.e("new path", downloadspath.getAbsolutePath() + " \nXXXXXXXXXX");
											
											String filename;
											// The file name comes from the caption, with spaces
											// turned into underscores, or from the current time
											// when there is no caption.
											if (canvasfile.getTitle() != null && canvasfile.getTitle().trim().length() > 0)
												filename = "IMG_" + canvasfile.getTitle().replace(" ", "_") + ".jpg";
											else
												filename = "IMG_" + Time.convertDateToStringForImageDownload() + ".jpg";
											
											File to = new File(downloadspath, filename);
											// avoid overwriting an existing download by appending a time suffix
											if (to.exists())
											{
												// For example, if IMG_Beach.jpg already exists and
												// the current milliseconds end in 48213, the copy is
												// saved as IMG_Beach_48213.jpg.
												String[] mediafile = to.getAbsolutePath().split("/");
												String fname = mediafile[mediafile.length - 1];
												String name = FilenameUtils.getBaseName(fname);
												long l = Calendar.getInstance().getTimeInMillis();
												String time = String.valueOf(l);
												time = time.substring(time.length() - 5, time.length());
												filename = name + "_" + time + ".jpg";
												to = new File(downloadspath, filename);
											}
											
											File from = new File(path);
											try {
												Log.i("file path", to.getAbsolutePath() + "");
												// An IOException from the copy is only logged, and
												// the success toast then does not appear.
												FileUtils.copyFile(from, to);
												Log.i("saveData", "Data Saved");
												Toast.makeText(activity, "Image downloaded to " + to.getAbsolutePath(), Toast.LENGTH_SHORT).show();
											} catch (IOException e) {
												Log.e("SAVE DATA", "Could not write file " + e.getMessage());
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
	        			}// if not canvas
					}//if(!isMultiSelectionOn)
					
					return true;
				}
			});
			
			return convertView;
		}
		
		private class ViewHolder
		{
			LinearLayout llImageCaption;
			DynamicHeightImageView imgAppLogo1;
			TextView albumText;
			ImageView imgTick,btnExpandCameraPicture;
		}

	}
	
	/**
	 * Routes each result by request code. Every result is then also passed to the Facebook helper
	 * so that a pending share dialog can finish.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
			// A cancelled resolution clears the pending share request. In either case the client
			// reconnects unless it is already connecting.
			case RC_SIGN_IN:
				if (resultCode != RESULT_OK)
				{
					mSignInClicked = false;
				}
				
				mIntentInProgress = false;
				
				if (!mGoogleApiClient.isConnecting())
				{
					mGoogleApiClient.connect();
				}
				break;
				
			case CAPTURE_IMAGE:
				if (resultCode == Activity.RESULT_OK)
				{
					// Both picker results copy the returned paths into listImages, which
					// saveCanvas reads. An empty result saves nothing.
					ArrayList<String> all_camera_path = data.getStringArrayListExtra("CAMERA_IMAGES_PATH");
					Log.i("multi camera images path", "" + all_camera_path);
					listImages = new ArrayList<String>();
					for (int i = 0; i < all_camera_path.size(); i++)
					{
						listImages.add(all_camera_path.get(i));
					}
					
					if (listImages.size() > 0)
					{
						Toast.makeText(activity, "Saving images.", Toast.LENGTH_SHORT).show();
						saveCanvas();
					}
				}
				break;
				
			case SELECT_IMAGE:
				if (resultCode ==Activity.RESULT_OK)
				{
					String[] all_path = data.getStringArrayExtra("all_path");
					
					listImages = new ArrayList<String>();
					for (int i = 0; i < all_path.length; i++)
					{
						listImages.add(all_path[i]);
					}

					if(listImages.size() > 0)
					{
						Toast.makeText(activity, "Saving images.", Toast.LENGTH_SHORT).show();
						saveCanvas();
					}
				}
				break;
				
			case EDITED_IMAGE_RESULT:	
				try {
					if(resultCode == RESULT_OK && data != null && data.getParcelableExtra("EDITED_IMAGE_URI") != null)					
					{
						// The real path of the edited image is added to editedImagesPathList, so
						// the grid always loads it from disk and never from the cache.
						Uri message = data.getParcelableExtra("EDITED_IMAGE_URI");
						ImagePath imagePath = new ImagePath(activity);
						String path = imagePath.getRealPathFromURI(message);
						
						if (LyfeBucketUtils.editedImagesPathList != null)
						{
							LyfeBucketUtils.editedImagesPathList.add(path);
						}
						else
						{
							LyfeBucketUtils.editedImagesPathList = new ArrayList<String>();
							LyfeBucketUtils.editedImagesPathList.add(path);
						}
						
		                // list_pos indexes listCanvasFiles. The item gets the new path plus
		                // updated and content times with the milliseconds cleared, and
		                // UpdateEditedFile then writes those values to its row.
		                int edited_image_pos = data.getIntExtra("list_pos",0);
		                CanvasFile canvasFile = listCanvasFiles.get(edited_image_pos);
		                
		                Calendar c1 = Calendar.getInstance();
						c1.set(Calendar.MILLISECOND, 0);
						long time= c1.getTimeInMillis();
						
		                canvasFile.setFilename(path);
		                canvasFile.setUpdatedDate(time);
		                canvasFile.setFileupadateDate(time);
		                canvasFile.setImageEdited(true);
		                
		                listCanvasFiles.set(edited_image_pos, canvasFile);
		                
		                UpdateEditedFile updateEditedFile = new UpdateEditedFile();
		                updateEditedFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,canvasFile);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
					Toast.makeText(activity, "Problem attaching file! Please try again...",Toast.LENGTH_SHORT).show();
				}
				break;
				
			case POST_OK:
				 // Once the Google+ share returns, the default account is cleared and the client
				 // reconnects.
				 signOutFromGplus();
				 break;
		}
		
		uiHelper.onActivityResult(requestCode, resultCode, data,
		        new FacebookDialog.Callback() {
		            @Override
		            public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
		                Log.e("Activity", String.format("Error: %s", error.toString()));
		                Toast.makeText(AllImageCanvasGalleryActivity.activity,"Error", Toast.LENGTH_SHORT).show();
		            }

		            @Override
		            public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
		                Log.i("Activity", "Success!");
		                Toast.makeText(AllImageCanvasGalleryActivity.activity, "Success", Toast.LENGTH_SHORT).show();
		            }
		        });
	}
	
	//CHECK CANVAS PERMISSION
	private void getCanvasPermission(final boolean isForDeleteFlag,final CanvasFile canvasfile)
	{
		// Asks the server whether the user may add to, or delete from, the current canvas. A
		// network or parse error shows a try-again dialog. A permission of "true" continues to the
		// picker or the delete confirmation. Anything else shows a no-permission dialog.
		AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>()
		{
			// This task's own progress dialog, separate from the shared pd field.
			private ProgressDialog pd;
			private boolean flagPermission=false;
			private boolean flagError=false;
			
			private AllWebServiceReader aws = new AllWebServiceReader();
			@Override
			protected void onPreExecute()
			{
				try {
					pd = new ProgressDialog(activity);
					pd.show();
					pd.setMessage("Loading...");
					pd.setCancelable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params)
			{
				try 
				{
					String attachmentURI = LyfeBucketUtils.GET_CANVAS_PERMISSION+ sessionManager.getUserId()+"&CanvasId="+sessionManager.getCanvasId();
					String response = aws.ReadService(attachmentURI);
					
					JSONObject jsonObject = new JSONObject(response);
					String permission = jsonObject.getString("permission");
					// A null or empty value counts as "false". Only the exact text "true" grants
					// permission.
					if(permission == null || permission.length() == 0)
						permission = "false";
					if(permission.equals("true"))
						flagPermission=true;
					else
						flagPermission=false;
					flagError=false;
				} 
				catch (JSONException jse)
				{
					flagError=true;
					jse.printStackTrace();
				}
				catch (Exception exe) 
				{
					flagError=true;
					exe.printStackTrace();
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try
				{
					if(flagError)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		    			alertDialogBuilder.setCancelable(true);
		    			String msg = "Request could not complete for add permission. Please try again later.";
		    			if(isForDeleteFlag)
							msg = "Request could not complete for delete permission. Please try again later.";
		    			alertDialogBuilder.setMessage(msg);
		    			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id)
		    			{
		    				 dialog.dismiss();
		    			}});
		    				
		    			AlertDialog alertDialog = alertDialogBuilder.create();
		    			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    			alertDialog.show();
					}
					else if(flagPermission) 
					{
						if(isForDeleteFlag)
						{
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
	        				alertDialogBuilder.setCancelable(true);
	        				alertDialogBuilder.setMessage("Are you sure you want to delete this image?");
	        				alertDialogBuilder.setCancelable(true).setPositiveButton("Delete",new DialogInterface.OnClickListener() {
		        			@Override
		        			public void onClick(DialogInterface dialog, int id) 
		        			{
		        				dialog.dismiss();
		        				dialog.cancel();
		        				
		        				DeleteFile deleteFile = new DeleteFile();
					    		deleteFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,canvasfile);
		        			}});
	        					
	        				alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			        			   public void onClick(DialogInterface dialog,int id) {
			        			        dialog.cancel();
			        			   }});
	            	        			
		        			AlertDialog alertDialog = alertDialogBuilder.create();
		        					
		        			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		        			alertDialog.show();
						}
						else 
						{
							if (Build.VERSION.SDK_INT >= 19) { // KitKat
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
					    	} else {
					    		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"+ Environment.getExternalStorageDirectory())));
						    }
							
							Intent i = new Intent("lyfebucket.ACTION_MULTIPLE_PICK");
							i.putExtra("albumchild", true);
							startActivityForResult(i, SELECT_IMAGE);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
					else 
					{
						String msg = "You do not have permission to add image.";
						if(isForDeleteFlag)
							msg = "You do not have permission to delete image.";
						
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		    			alertDialogBuilder.setCancelable(true);
		    			alertDialogBuilder.setMessage(msg);
		    			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) 
		    			{
		    				dialog.dismiss();
		    			}});
		    				
		    			AlertDialog alertDialog = alertDialogBuilder.create();
		    			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    			alertDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	/**
	 * Checks permission for one item in the current canvas. With permission, the caption editor or
	 * the image editor opens. Otherwise a message names the refused action. Here the value "null"
	 * also counts as false.
	 */
	private void getCanvasContentPermission(final CanvasFile canvasfile,final boolean isForCaption,final int contentPos)
	{
		AsyncTask<Void,Void,Void> asyncTask = new AsyncTask<Void, Void, Void>()
		{
			private ProgressDialog pd;
			private boolean flagPermission=false;
			private boolean flagError=false;
			
			private AllWebServiceReader aws = new AllWebServiceReader();
			@Override
			protected void onPreExecute()
			{
				try {
					pd = new ProgressDialog(activity);
					pd.show();
					pd.setMessage("Loading...");
					pd.setCancelable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				super.onPreExecute();
			}
			@Override
			protected Void doInBackground(Void... params)
			{
				try 
				{
					String attachmentURI = LyfeBucketUtils.GET_CANVAS_CONTENT_PERMISSION+ sessionManager.getUserId()+"&CanvasContentId="+canvasfile.getFileid()+"&CanvasId="+sessionManager.getCanvasId();
					String response = aws.ReadService(attachmentURI);
					
					JSONObject jsonObject = new JSONObject(response);
					String permission = jsonObject.getString("permission");
					if(permission == null || permission.length() == 0 || permission.equals("null"))
						permission = "false";
					if(permission.equals("true"))
						flagPermission=true;
					else
						flagPermission=false;
					flagError=false;
				} 
				catch (JSONException jse)
				{
					flagError=true;
					jse.printStackTrace();
				}
				catch (Exception exe) 
				{
					flagError=true;
					exe.printStackTrace();
				}
				
				return null;
			}
			
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				try
				{
					if(flagError)
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		    			alertDialogBuilder.setCancelable(true);
		    			alertDialogBuilder.setMessage("Request could not complete for edit permission. Please try again later.");
		    			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id)
		    			{
		    				 dialog.dismiss();
		    			}});
		    				
		    			AlertDialog alertDialog = alertDialogBuilder.create();
		    			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    			alertDialog.show();
					}
					else if(flagPermission) 
					{
						if(isForCaption)
							editCaption(canvasfile);
						else
							editImage(canvasfile,contentPos);
					}
					else 
					{
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		    			alertDialogBuilder.setCancelable(true);
		    			String msg = "You do not have permission to edit this content.";
		    			if(isForCaption)
		    				msg = "You do not have permission to add caption to this content.";
		    			alertDialogBuilder.setMessage(msg);
		    			alertDialogBuilder.setCancelable(true).setPositiveButton("OK",new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) 
		    			{
		    				dialog.dismiss();
		    			}});
		    				
		    			AlertDialog alertDialog = alertDialogBuilder.create();
		    			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		    			alertDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}
	
	/**
	 * Soft-deletes a canvas item. It marks the row deleted with a fresh update time, deletes the
	 * stored file, and then removes the tile from the grid.
	 */
	private class DeleteFile extends AsyncTask<CanvasFile, Void, CanvasFile>
	{
		@Override
		protected void onPreExecute()
		{
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Deleting...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected CanvasFile doInBackground(CanvasFile... params)
		{
			CanvasFile canFile = params[0];
			
			Log.v("DELETE","deleting file id: "+canFile.getFileid());
			db = dbHandler.getWritableDatabase();
			
			Calendar c1 = Calendar.getInstance();
			c1.set(Calendar.MILLISECOND, 0);
			long time= c1.getTimeInMillis();
			
			String query = "UPDATE CanvasFiles SET IsDeleted='true', LastUpdatedDatetime=? WHERE CanvasFileId=? AND CanvasId=?";
			Log.v("QUERY",query);
			// Both conditions limit the update to this item within the session's current canvas.
			db.execSQL(query, new Object[]{String.valueOf(time), String.valueOf(canFile.getFileid()), String.valueOf(sessionManager.getCanvasId())});
			db.close();
			
			File file = new File(canFile.getFilename());
			if (!file.isDirectory()) 
			{
				if (file.exists())
				{
					file.delete();
				}
			}
			
			return canFile;
		}

		@Override
		protected void onPostExecute(CanvasFile result)
		{
			super.onPostExecute(result);
			
			try {
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			gridAdapter.removeSelected(result);
		}
	}
	
	/**
	 * Writes the caption already set on the item, together with its update time, to the item's
	 * row. The grid redraws whether or not the write succeeded.
	 */
	private class UpdateFileCaption extends AsyncTask<CanvasFile, Void, CanvasFile>
	{
		private boolean isException = false; 
		@Override
		protected void onPreExecute()
		{
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Updating...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected CanvasFile doInBackground(CanvasFile... params)
		{
			CanvasFile canFile = params[0];
			
			try {
				db = dbHandler.getWritableDatabase();
				
			    String caption = canFile.getTitle();
				String query = "UPDATE CanvasFiles SET Title=?, LastUpdatedDatetime=? WHERE CanvasFileId=? AND CanvasId=?";
				Log.v("QUERY",query);
				db.execSQL(query, new Object[]{caption, String.valueOf(canFile.getUpdatedDate()), canFile.getFileid(), sessionManager.getCanvasId()});
				db.close();
			} catch (Exception e) {
				isException = true;
				e.printStackTrace();
			}
			
			return canFile;
		}

		@Override
		protected void onPostExecute(CanvasFile result)
		{
			super.onPostExecute(result);
			try {
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(isException){
				
				Toast.makeText(activity, "Problem updating caption! Please try again...",Toast.LENGTH_SHORT).show();
			}
			gridAdapter.updateSelected(result);
		}
	}
	
	/**
	 * Stores only the last path segment as FileName, the same relative form that saveCanvas
	 * writes. For example, ".../edit_9.jpg" is stored as "edit_9.jpg", alongside the item's
	 * updated and content times.
	 */
	private class UpdateEditedFile extends AsyncTask<CanvasFile, Void, CanvasFile>
	{
		private boolean isException = false; 
		@Override
		protected void onPreExecute()
		{
			try {
				pd = new ProgressDialog(activity);
				pd.setMessage("Updating...");
				pd.setCancelable(true);
				pd.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			super.onPreExecute();
		}
		
		@Override
		protected CanvasFile doInBackground(CanvasFile... params)
		{
			CanvasFile canFile = params[0];
			
			try {
				db = dbHandler.getWritableDatabase();
				
				String[] pathArray = canFile.getFilename().split("/");
				String name = pathArray[(pathArray.length - 1)];
				String query = "UPDATE CanvasFiles SET LastUpdatedDatetime=?, ContentUpdatedTime=?, FileName=? WHERE CanvasFileId=? AND CanvasId=?";
				Log.v("QUERY",query);
				db.execSQL(query, new Object[]{String.valueOf(canFile.getUpdatedDate()), String.valueOf(canFile.getFileupadateDate()), name, String.valueOf(canFile.getFileid()), String.valueOf(sessionManager.getCanvasId())});
				db.close();
			} catch (Exception e) {
				isException = true;
				e.printStackTrace();
			}
			
			return canFile;
		}

		@Override
		protected void onPostExecute(CanvasFile result)
		{
			super.onPostExecute(result);
			try {
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(isException){
				
				Toast.makeText(activity, "Problem updating caption! Please try again...",Toast.LENGTH_SHORT).show();
			}
			gridAdapter.updateSelected(result);
		}
	}
	
	
	/**
	 * Opens the colour effect editor on the item's file. onActivityResult uses the list_pos value
	 * from the result to find the item that was edited.
	 */
	private void editImage(CanvasFile canvasFile,int contentPos)
	{
		String path = canvasFile.getFilename();
        
		Intent intent = new Intent(activity, ColorEffectMainActivity.class);
        intent.putExtra("isFromCanvas", true);
        intent.putExtra("path", path);
        intent.putExtra("list_pos", contentPos);
        startActivityForResult(intent, EDITED_IMAGE_RESULT);
	}
	
	/**
	 * Shows a caption dialog prefilled with the current title and forces the keyboard open. Save
	 * always sets the title on the item, but writes to the database only when the text differs
	 * from the original title.
	 */
	private void editCaption(final CanvasFile canvasfile)
	{
		final String title = canvasfile.getTitle();
		
		final Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_content_image_title, null);
		d.setContentView(promptView);
		d.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		TextView textViewTitle = (TextView) d.findViewById(R.id.textViewTitle);
		
		textViewTitle.setText("Set Caption");
		
		final EditText edtTitle = (EditText) d.findViewById(R.id.editText_noteContentTitle);
		Button btnSave = (Button) d.findViewById(R.id.btn_save);
		Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
		// With Cancel hidden, the dialog closes through Save or the back key, and the back key
		// path does not hide the keyboard.
		btnCancel.setVisibility(View.GONE);
		d.findViewById(R.id.textView).setVisibility(View.GONE);
		edtTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		edtTitle.requestFocus();
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		d.show();
		
		if (title != null && !title.equals("") && title.length()>0)
		{
			edtTitle.setText(title + "");
			edtTitle.setSelection(title.length());
		}
		
		btnSave.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					LyfeBucketUtils.hideKeyboard(edtTitle, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				d.dismiss();
				
				canvasfile.setTitle(edtTitle.getText().toString());
				
				if(!edtTitle.getText().toString().equals(title))
				{
					Calendar c1 = Calendar.getInstance();
					c1.set(Calendar.MILLISECOND, 0);
					long milli= c1.getTimeInMillis();
					
					canvasfile.setUpdatedDate(milli);
					
					UpdateFileCaption updateFile = new UpdateFileCaption();
					updateFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, canvasfile);
				}
			}
		});
		
		btnCancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try {
					LyfeBucketUtils.hideKeyboard(edtTitle, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				d.dismiss();
			}
		});
	}
	
	
	/**
	 * Back dismisses any progress dialog and returns to the album screen at the saved tab and grid
	 * position, then finishes this screen before the key reaches super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
	    {
			try {
				if (pd != null)
					pd.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Intent intent = new Intent(activity, AllImageAlbumActivity.class);
    		intent.putExtra("tabpos", tabpos);
    		intent.putExtra("gridItemPosition", gridItemPosition);
    		intent.putExtra("isFromCanvasContentImages", true);
    		
    		startActivity(intent);
        	activity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
        	finish();
	    }
		return super.onKeyDown(keyCode, event);
	}
	
	
	@Override
	protected void onResume() 
	{
		// Marks the app as in the foreground again and clears its notifications before forwarding
		// resume to the Facebook helper.
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager != null)
		{
			Log.v("inside","clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		
		super.onResume();
		uiHelper.onResume();
	}
	
	@Override
	protected void onPause() {
		// Cleared while paused. onResume sets it again.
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
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	/**
	 * Acts only when connected. It clears the default account, disconnects and connects again.
	 */
	private void signOutFromGplus() {
		if (mGoogleApiClient.isConnected())
		{
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}
	
	/**
	 * Builds the Google+ client with the login scope and registers this activity for connection
	 * callbacks and failures. It connects later, on demand.
	 */
	private void initializeGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}
	
	private void signInWithGplus()
	{
		// An already connected client shares at once. While a connection attempt is pending, its
		// outcome is awaited; the resolution started here returns under RC_SIGN_IN.
		mSignInClicked = true;
		if (mGoogleApiClient.isConnected())
		{
			onConnected(null);
		}
		else if (!mGoogleApiClient.isConnecting())
		{
			resolveSignInError();
		}
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		try {
			// Starts analytics tracking and Facebook app event logging. Failures in either are
			// only logged.
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// The Google client disconnects on every stop. A later share connects it again.
		if (mGoogleApiClient.isConnected())
		{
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
	public void onConnectionFailed(ConnectionResult result)
	{
		// Without a resolution, the Play services error dialog appears and nothing is recorded.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(),
					this, 0).show();
			return;
		}
		
		// The failure is stored only while no resolution is on screen. It is resolved at once only
		// if a share asked for sign-in.
		if (!mIntentInProgress)
		{
			mConnectionResult = result;
			
			if (mSignInClicked)
			{
				resolveSignInError();
			}
		}
	}
	
	/**
	 * Starts the failure's resolution screen, whose result returns under RC_SIGN_IN. If sending
	 * the intent fails, the in-progress flag is cleared and the client tries to connect again.
	 */
	private void resolveSignInError()
	{
		try {
			if (mConnectionResult.hasResolution())
			{
				try
				{
					mIntentInProgress = true;
					mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
				}
				catch (IntentSender.SendIntentException e)
				{
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
		} catch (Exception e) {
    		Toast.makeText(activity, "Problem loading Login! Please try again...", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConnected(Bundle connectionHint)
	{
		try {
			// The loading dialog shown by the Google+ share path is closed on every successful
			// connection.
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Shares only once a share has asked for sign-in after its URL was fetched.
		if (!mSignInClicked)
			return;
		mSignInClicked = false;
		// Builds the Google+ share intent with the fetched image URL as content. Its result comes
		// back as POST_OK, which signs out again.
		String type = "image/*";
		Intent shareIntent = new PlusShare.Builder(activity).setType(type)
				.setText("Lyfebucket").setContentUrl(Uri.parse(imageUrl))
				.getIntent();
		startActivityForResult(shareIntent, POST_OK);
	}

	@Override
	public void onConnectionSuspended(int cause)
	{
		// A suspended connection is reconnected straight away.
		mGoogleApiClient.connect();
	}
	
	// ******* Twitter
	private void loginToTwitter() {
		// Builds a Twitter client from the app's consumer key and secret in string resources,
		// fetches a request token with the callback URL, and opens the authorisation page in a
		// browser. It does nothing beyond a toast when already logged in.
		if (!isTwitterLoggedInAlready()) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(getResources().getString(R.string.twitter_consumer_key));
			builder.setOAuthConsumerSecret(getResources().getString(R.string.twitter_consumer_secret));

			Configuration configuration = builder.build();
			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();
			// Saved in static fields so that the instance opened by the callback can relaunch the
			// same canvas and book.
			twitterCanvasTime = time;
			twitterBookname = bookname;

			try {
				// Network access is allowed on the current thread, because the request token is
				// fetched synchronously on the main thread.
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();
				StrictMode.setThreadPolicy(policy);
				// onCreate matches this callback URL when the browser returns.
				requestToken = twitter.getOAuthRequestToken("oauth://lyfebucket_canvas");
				this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL())));
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		} else {
			Toast.makeText(getApplicationContext(), "Already Logged into twitter",Toast.LENGTH_SHORT).show();
		}
	}

	private boolean isTwitterLoggedInAlready() {
		// The flag is written only by the OAuth callback handling in onCreate.
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}
	
	// uploading image
		private class UploadPic extends AsyncTask<File, Void, Void> {
			/**
			 * The upload's own progress dialog, kept apart from the shared pd field.
			 */
			ProgressDialog pd_twitter;
			/**
			 * Set when updateStatus throws, and used to pick the toast shown at the end.
			 */
			boolean isUploadFailed = false;
			@Override
			protected void onPreExecute() {
				try {
					pd_twitter = new ProgressDialog(activity);
					pd_twitter.setMessage("Uploading...");
					pd_twitter.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			/**
			 * Builds its own client from the app keys and the stored access token; a missing token
			 * is passed as an empty string. An upload error is logged and reported when the task ends.
			 */
			@Override
			protected Void doInBackground(File... urls) {

				ConfigurationBuilder configurationBuilder = new ConfigurationBuilder();
				configurationBuilder.setOAuthConsumerKey(getResources().getString(R.string.twitter_consumer_key));
				configurationBuilder.setOAuthConsumerSecret(getResources().getString(R.string.twitter_consumer_secret));

				configurationBuilder.setOAuthAccessToken(mSharedPreferences.getString("oauth_token",""));
				configurationBuilder.setOAuthAccessTokenSecret(mSharedPreferences.getString("oauth_token_secret",""));

				Configuration configuration = configurationBuilder.build();

				Twitter twitter = new TwitterFactory(configuration).getInstance();

				// The status text is fixed, and the attached media is the file passed to execute.
				StatusUpdate status = new StatusUpdate("Shared via Lyfebucket");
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
				// Any error while dismissing the dialog or showing the toast is ignored.
				try {
					if (pd_twitter != null)
						pd_twitter.dismiss();
					if (isUploadFailed)
						Toast.makeText(activity, "Problem uploading image! Please try again...",Toast.LENGTH_SHORT).show();
					else
						Toast.makeText(activity, "Uploaded successfully.",Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
				}
			}
		}
}
