/*
 * Shows a grid of videos read from the local SQLite database, either those of the current book
 * when isCanvas is false or those of the current vid station when it is true, and lets the user
 * play, caption, delete, move and share them. asynctaskGetAllFilesFromDB fills listCanvasFiles off
 * the UI thread, and ImageAdapter renders it, starting a BitmapWorkerTask per row for the
 * thumbnail. Adding a video runs through VideoLibraryActivity, then VideoView_TrimActivity, then
 * saveCanvas, which copies the file, inserts a row and reloads. Background database work locks
 * dbHandler and reuses the db and pd fields. Static handlers take sync status messages.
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
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.gallerychooser.VideoLibraryActivity;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.pojo.CanvasFile;
import com.elvolor.lyfebucket.pojo.CanvasFilter;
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

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AllVideoLibraryGalleryActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Request codes for startActivityForResult. They share one switch in onActivityResult with
	 * RC_SIGN_IN (0) and POST_OK (9), so all five values must stay distinct.
	 */
	private static final int CAPTURE_VIDEO = 1, SELECT_VIDEO = 2, EDITED_VIDEO_RESULT = 10;
	/**
	 * Progress dialog shown before Google+ sign-in starts in getContentFromWeb. It is dismissed in
	 * onConnected, whether or not a share follows.
	 */
	ProgressDialog progressDialog;
	private SwipeRefreshLayout swipeToRefreshLayout;
	public static  DrawerLayout mDrawerLayout;
	private static final int POST_OK = 9;
	private static final int RC_SIGN_IN = 0;
	/**
	 * Set from the "iscanvas" extra in each onCreate. It picks the table read (CanvasFiles when
	 * true, NoteContent when false), whether the add, sync and share buttons may show, and whether
	 * a long press opens the action dialog. Because it is static, the newest instance's value is
	 * the one every instance sees.
	 */
	public static boolean isCanvas = false;
	/**
	 * Read permissions passed to Session.openActiveSession when ensureOpenSession opens a Facebook
	 * session for the feed-dialog fallback. The double-brace block builds an anonymous ArrayList
	 * subclass and fills it once, at class load.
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
	 * setRefreshing blocks overlapping pull-to-refresh loads. isHandlerRefresh makes the next load
	 * set its new adapter without the fade-in.
	 */
	private boolean setRefreshing = false, isHandlerRefresh = false;
	/**
	 * Holds only the thumbnail task created by the latest getView call. onKeyDown cancels that one
	 * task. It also sets isTaskCancelled, which every worker checks before building a thumbnail.
	 */
	private BitmapWorkerTask bitmapWorkerTask;
	/**
	 * Both come from the launching intent. They are handed back to AllVideoAlbumActivity on back
	 * and move, and gridItemPosition also goes to the vid station share screen.
	 */
	private int tabpos = 0, gridItemPosition = 0;
	/**
	 * isTaskCancelled is shared by all BitmapWorkerTasks and is never reset here, so after one
	 * back press no further thumbnails are built by this instance. isMultiSelectionOn is turned on
	 * by the Move action. While it is on, a tap toggles selection instead of playing, and getView
	 * hides imageView1.
	 */
	private boolean isTaskCancelled = false, isMultiSelectionOn = false;
	/**
	 * Number of ticked items. changeSelection keeps it in step with the flags, and reaching 0
	 * leaves selection mode. Each reload and each getSelected call reset it to 0.
	 */
	private int selectionCount = 0;
	/**
	 * titleText is the action bar title from onCreate. Each reload restores it, and so does
	 * changeSelection when the last tick is removed.
	 */
	private String bookname = "", titleText = "";
	/**
	 * Spinner entries. The first is "All" with note id "0", then one entry per note that at least
	 * one loaded video refers to. Only the my-video load fills it beyond what is cleared.
	 */
	private ArrayList<CanvasFilter> listCanvasFilter;
	/**
	 * Copies of the files whose note id matches the chosen spinner entry. It is rebuilt on every
	 * selection other than "All".
	 */
	private ArrayList<CanvasFile> filterListCanvasFiles;
	private LinearLayout btnBack, llCenterLayout;
	private TextView title;
	private GridView gridView;
	private Button btnMove;
	/**
	 * The most recently created instance. Listeners, tasks and dialogs in this class use it as
	 * their Context instead of this.
	 */
	public static Activity activity;
	/**
	 * public static, so code can reach these views without an instance. The handlers below and the
	 * onCreate checks set their visibility.
	 */
	public static Button buttonSync;
	public static ProgressBar progressBar;
	private Button buttonAddToCanvas;
	private Button buttonShare;
	/**
	 * Google+ client built in onCreate. It is connected when the Google+ share is tapped and
	 * disconnected in onStop.
	 */
	private GoogleApiClient mGoogleApiClient;
	private SQLiteDatabase db;
	private DatabaseHandler dbHandler;
	/**
	 * The last failed connection that offered a resolution, stored by onConnectionFailed. It stays
	 * null until such a failure arrives, and resolveSignInError's outer catch turns a call made
	 * before then into a toast.
	 */
	private ConnectionResult mConnectionResult;
	private UiLifecycleHelper uiHelper;
	/**
	 * Recreated in every onCreate, so messages posted to these static fields reach the newest
	 * instance's views.
	 */
	public static Handler handler, handlerLyfeBucketSync;
	/**
	 * Rebuilt by each load. saveCanvas copies it before appending, so the list the current adapter
	 * wraps is not changed in place.
	 */
	private ArrayList<CanvasFile> listCanvasFiles;
	/**
	 * Shared progress dialog. saveCanvas, DeleteFile, UpdateFile, the shared-removal task and
	 * getContentFromWeb each assign a new one, and the back key dismisses whichever one is
	 * current.
	 */
	private ProgressDialog pd;
	private Uri videoUri;
	private SessionManager sessionManager;
	/**
	 * Paths to import. onActivityResult builds it, and saveCanvas reads it on its background
	 * thread.
	 */
	private ArrayList<String> listImages;
	/**
	 * The "canvastime" extra, 0 when missing. checkFileName puts it in front of a file name;
	 * saveCanvas declares its own local time.
	 */
	private long time = 0;
	private SpinnerCustomAdapter customAdapter;
	private ImageAdapter gridAdapter;
	private Spinner spinner;
	private ActionBar actionBar;
	/**
	 * isUntitled hides the LyfeBucket option in the share dialog. isFromMyVidStation is passed
	 * back to AllVideoAlbumActivity unchanged.
	 */
	private boolean isUntitled = false, isFromMyVidStation = false;
	/**
	 * Sync summary dialog. It is built by handler for each "datacount" message and kept in a field
	 * so the button listeners can close it.
	 */
	private Dialog dialoghandler;
	private HListView hlvListTabMain;
	/**
	 * imageUrl is filled by getContentFromWeb from the "CanvasImages" field. Both the Facebook and
	 * Google+ shares use it as their link. isImageGetSuccess is reset after a successful use, so
	 * each share needs a fresh fetch.
	 */
	private String imageUrl = "";
	private boolean isImageGetSuccess = false;
	/**
	 * mIntentInProgress is true while a sign-in resolution activity is open, so further failures
	 * are not resolved twice. mSignInClicked records that a share asked for sign-in; onConnected
	 * shares only when it is set.
	 */
	private boolean mIntentInProgress, mSignInClicked;

	/**
	 * Builds the custom action bar and reads the launch extras. It wires every button, the spinner
	 * and pull-to-refresh, and creates the two static handlers before starting the first load. The
	 * order matters for the grid: the SwipeRefreshLayout listener and handlers reference gridView,
	 * which is looked up only after the buttons are wired, but none of them run before onCreate
	 * returns.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.staggered_video_gallery);
		activity = AllVideoLibraryGalleryActivity.this;
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		// The custom view supplies its own title and back control. The home icon and default title
		// are switched off above, and the view fills the bar's width.
		View customView = activity.getLayoutInflater().inflate(R.layout.actionbar_canvas_gallery, null);
		title = (TextView) customView.findViewById(R.id.textviewImageviewTitle);
		btnBack = (LinearLayout) customView.findViewById(R.id.btnImageviewBack);
		buttonAddToCanvas = (Button) customView.findViewById(R.id.buttonAddToCanas);
		btnMove = (Button) customView.findViewById(R.id.btnMove);
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		buttonShare = (Button) customView.findViewById(R.id.btnShare);
		buttonShare.setVisibility(View.GONE);
		buttonSync = (Button) customView.findViewById(R.id.btnSync);
		
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
				ActionBar.LayoutParams.WRAP_CONTENT));

		actionBar.setDisplayShowCustomEnabled(true);

		// The Facebook UiLifecycleHelper gets no session callback. It must receive onCreate,
		// onResume, onPause, onSaveInstanceState, onDestroy and onActivityResult so that a native
		// share dialog started by uiHelper.trackPendingDialogCall can finish.
		uiHelper = new UiLifecycleHelper(activity, null);
		uiHelper.onCreate(savedInstanceState);

		initializeGoogleApiClient();

		// Marks the app as in the foreground and clears every posted notification. onResume
		// repeats this, and onPause clears the flag.
		LyfeBucketUtils.isAppRunning = true;

		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		sessionManager = new SessionManager(activity);

		dbHandler = new DatabaseHandler(activity);

		bookname = getIntent().getStringExtra("bookname");
		isCanvas = getIntent().getBooleanExtra("iscanvas", false);
		isUntitled = getIntent().getBooleanExtra("isUntitled", false);
		tabpos = getIntent().getIntExtra("tabpos", 0);
		gridItemPosition = getIntent().getIntExtra("gridItemPosition", 0);
		isFromMyVidStation = getIntent().getBooleanExtra("isFromMyVidStation", false);
		time = getIntent().getLongExtra("canvastime", 0);
		// A non-empty bookname becomes the title. Otherwise the session's note title is used, and
		// appending "" turns a null into the text "null".
		if (bookname != null && !bookname.equals("")) {
			titleText = bookname + "";
		} else {
			titleText = sessionManager.getNoteTitle() + "";
		}
		title.setText(Time.toDisplayCase(titleText));

		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		LyfeBucketUtils.TabLazyMain tabLazy = new LyfeBucketUtils.TabLazyMain(activity, 25, 2);
		hlvListTabMain.setAdapter(tabLazy);
		hlvListTabMain.setLongClickable(false);

		// The bar's back control goes to DashboardActivity and finishes. The hardware back key in
		// onKeyDown returns to AllVideoAlbumActivity instead.
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AllVideoLibraryGalleryActivity.activity, DashboardActivity.class);
				startActivity(intent);
				AllVideoLibraryGalleryActivity.activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				AllVideoLibraryGalleryActivity.this.finish();
			}
		});

		// In my-video mode the add, sync and share buttons stay hidden. The add button is also
		// re-shown on reload only when isCanvas is true.
		if (isCanvas == false) {
			buttonAddToCanvas.setVisibility(View.GONE);
			buttonSync.setVisibility(View.GONE);
			buttonShare.setVisibility(View.GONE);
		}

		buttonShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					final String canvasid = sessionManager.getCanvasId();
					// A vid station id that starts with "canvas" and is longer than six characters
					// counts as not yet synced. For example "canvas42" only shows a toast, while
					// an id without that prefix opens the share confirmation. The duration 1
					// equals Toast.LENGTH_LONG.
					if (canvasid.length() > 6 && canvasid.substring(0, 6).equalsIgnoreCase("canvas")) {
						Toast.makeText(activity, "Please wait a while, vid station is not sync yet.", 1).show();
					} else {
						final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
						dialog.setContentView(R.layout.dialog_exit_app);

						TextView textViewTitle = (TextView) dialog.findViewById(R.id.textViewExitTitle);
						TextView textViewSyncData = (TextView) dialog.findViewById(R.id.textViewExitText);
						Button btnCancel = (Button) dialog.findViewById(R.id.btn_no);
						Button btnOk = (Button) dialog.findViewById(R.id.btn_yes);

						textViewTitle.setText("Share");
						textViewSyncData.setText("Do you want to share this Vid Station?");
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

								// MyFriendListFragment is started as an activity. It gets type
								// "vidstation" and the vid station id to share.
								Intent intent = new Intent(activity, MyFriendListFragment.class);
								intent.putExtra("type", "vidstation");
								intent.putExtra("id", canvasid);
								intent.putExtra("tabpos", 0);
								intent.putExtra("gridItemPosition", gridItemPosition);
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		spinner = (Spinner) findViewById(R.id.spinner);
		spinner.setVisibility(View.GONE);

		// The spinner is hidden in onCreate and again on each vid station load. This listener
		// still reacts whenever an item is selected on it, including the first selection after
		// setAdapter.
		spinner.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View v, int spinnerPosition, long arg3) {
				// Note id "0" is the "All" entry and shows the whole loaded list. Any other id
				// shows only the videos whose note id matches.
				String note = listCanvasFilter.get(spinnerPosition).getNoteId();

				if (!note.equals("0")) {
					Log.e("inside else", "position not 0");
					// Each match is copied into a new CanvasFile. Only content type, canvas id,
					// file name, note id and file id are copied, so title, owner, dates and shared
					// flag on the copy come from CanvasFile's defaults.
					filterListCanvasFiles = new ArrayList<CanvasFile>();
					for (int i = 0; i < listCanvasFiles.size(); i++) {
						CanvasFile canvasFile = new CanvasFile();
						if (listCanvasFiles.get(i).getFileCanvasNoteId()
								.equals(listCanvasFilter.get(spinnerPosition).getNoteId())) {
							canvasFile.setContentTypeId(listCanvasFiles.get(i).getContentTypeId());
							canvasFile.setFileCanvasId(listCanvasFiles.get(i).getFileCanvasId());
							canvasFile.setFilename(listCanvasFiles.get(i).getFilename());
							canvasFile.setFileCanvasNoteId(listCanvasFiles.get(i).getFileCanvasNoteId());
							canvasFile.setFileid(listCanvasFiles.get(i).getFileid());
							filterListCanvasFiles.add(canvasFile);
						}
					}
					Log.e("filter listsize", filterListCanvasFiles.size() + "");
					gridAdapter = new ImageAdapter(activity, filterListCanvasFiles);
					
					// LyfeBucketUtils.loadedVideoNoteIds is a static collection. The fade-in
					// layout animation is attached only the first time a note id is shown. Later
					// selections of that note keep whatever layout animation the grid already has.
					if (LyfeBucketUtils.loadedVideoNoteIds.contains(note) == false) {
						LyfeBucketUtils.loadedVideoNoteIds.add(note);
						LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity,
								R.anim.layout_animation_fadein);
						gridView.setLayoutAnimation(layoutAnimationController);
					}

					gridView.setAdapter(gridAdapter);
				} else {
					gridAdapter = new ImageAdapter(activity, listCanvasFiles);
					
					if (LyfeBucketUtils.loadedVideoNoteIds.contains(note) == false) {
						LyfeBucketUtils.loadedVideoNoteIds.add(note);
						LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity,
								R.anim.layout_animation_fadein);
						gridView.setLayoutAnimation(layoutAnimationController);
					}

					gridView.setAdapter(gridAdapter);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}	
		});

		// Collects the file ids of the ticked items and hands them to AllVideoAlbumActivity with
		// isForMoveContent set, then finishes. The button is shown only while at least one item is
		// ticked, so gridAdapter already exists when it is pressed.
		btnMove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("MOVED VIDSTATION", "id = " + sessionManager.getCanvasId());
				// getSelected also resets selectionCount to 0. This is harmless here because the
				// activity finishes right after.
				ArrayList<CanvasFile> listSelected = gridAdapter.getSelected();
				ArrayList<String> listSelectedIds = new ArrayList<String>();

				for (int i = 0; i < listSelected.size(); i++) {
					Log.d("selected content id", listSelected.get(i).getFileid());
					listSelectedIds.add(listSelected.get(i).getFileid());
				}

				Intent intent = new Intent(activity, AllVideoAlbumActivity.class);
				intent.putExtra("isFromMyVidStation", isFromMyVidStation);
				intent.putExtra("tabpos", tabpos);
				intent.putExtra("gridItemPosition", gridItemPosition);
				intent.putExtra("isFromCanvasContentImages", true);
				intent.putExtra("isForMoveContent", true);
				intent.putExtra("contentIdList", listSelectedIds);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
				AllVideoLibraryGalleryActivity.this.finish();
			}
		});

		buttonAddToCanvas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The data limit is checked first. Under the limit, an unshared vid station
					// opens the picker at once. A shared one needs a network connection and a
					// server permission check, and getCanvasPermission(false, null) then opens the
					// same picker when allowed.
					if (sessionManager.isDataLimitExceeded()) {
						LyfeBucketUtils.showDataLimitDialog(activity, sessionManager);
					} else {
						if (LyfeBucketUtils.isCanvasShared == false) {
							// Asks the media scanner to index external storage before the picker
							// opens. From API 19 the scan-file broadcast is sent; below it the
							// media-mounted broadcast is sent.
							if (Build.VERSION.SDK_INT >= 19) {
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
										+ Environment.getExternalStorageDirectory())));
							} else {
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
										+ Environment.getExternalStorageDirectory())));
							}

							Intent intent = new Intent(activity, VideoLibraryActivity.class);
							intent.putExtra("albumchild", true);
							startActivityForResult(intent, SELECT_VIDEO);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						} else {
							if (sessionManager.isNetworkAvailable()) {
								 getCanvasPermission(false, null);
							 } else {
								 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
								 alertDialogBuilder.setTitle("Network error!");
								 alertDialogBuilder.setMessage(
										 "No internet connection!\nInternet is required to add video to shared vid station.")
										 .setCancelable(true)
										 .setPositiveButton("OK", new DialogInterface.OnClickListener() {
											 public void onClick(DialogInterface dialog, int id) {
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

		gridView = (GridView) findViewById(R.id.gridViewCanvasGallery);
		llCenterLayout = (LinearLayout) findViewById(R.id.llCenterLayout);

		swipeToRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeToRefresh);
		swipeToRefreshLayout.setColorSchemeColors(Color.parseColor("#E46B41"), Color.parseColor("#009899"),
				Color.parseColor("#01aa73"), Color.parseColor("#fbad17"));
		// A pull starts a reload only when none is running. onPreExecute also sets the guard, so a
		// load started from onCreate or saveCanvas blocks pulls as well.
		swipeToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (setRefreshing == false) {
					setRefreshing = true;
					asynctaskGetAllFilesFromDB();
				}
			}
		});

		// buttonSync is hidden in both branches. Only progressBar depends on IS_SYNC_RUNNING here,
		// and the later IS_LYFEBUCKET_SYNC_RUNNING check sets progressBar again, so its result is
		// what shows.
		if (LyfeBucketUtils.IS_SYNC_RUNNING) {
			AllVideoLibraryGalleryActivity.buttonSync.setVisibility(View.GONE);
			AllVideoLibraryGalleryActivity.progressBar.setVisibility(View.VISIBLE);
		} else {
			AllVideoLibraryGalleryActivity.buttonSync.setVisibility(View.GONE);
			AllVideoLibraryGalleryActivity.progressBar.setVisibility(View.GONE);
		}
		
		// Sync code posts here. A message whose obj text is "datacount" (ignoring case) opens a
		// summary dialog using arg1 as the pending count. Any other message is dispatched on what.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("msg service", "msg code:  " + msg.what);

				if (msg.obj != null && msg.obj.toString().equalsIgnoreCase("datacount")) {
					dialoghandler = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
					dialoghandler.setContentView(R.layout.dialog_note_to_sync);

					TextView textViewSyncData = (TextView) dialoghandler.findViewById(R.id.textViewSyncData);
					Button btnCancel = (Button) dialoghandler.findViewById(R.id.btn_cancel);
					Button btnSync = (Button) dialoghandler.findViewById(R.id.btn_sync);
					TextView textViewSyncTitle = (TextView) dialoghandler.findViewById(R.id.textViewSyncTitle);

					Log.e("msg service", msg.arg1 + "");
					Log.e("msg downloadcount", msg.arg2 + "");
					int downloadCount = msg.arg2;

					// A positive arg1 shows "Vidstation Contents Pending : N" with Sync and
					// Cancel. For example arg1 = 3 gives "... Pending : 3". Sync only switches the
					// bar to its progress state and closes the dialog. Zero or a negative count
					// shows the all-synced text with a single Ok.
					if (msg.arg1 > 0) {
						StringBuilder sb = new StringBuilder();
						sb.append("Vidstation Contents Pending : " + msg.arg1);

						textViewSyncData.setText(sb.toString());

						btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialoghandler.dismiss();
								dialoghandler.cancel();
							}
						});

						btnSync.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								AllVideoLibraryGalleryActivity.buttonSync.setVisibility(View.GONE);
								AllVideoLibraryGalleryActivity.progressBar.setVisibility(View.VISIBLE);
								dialoghandler.dismiss();
								dialoghandler.cancel();
							}
						});
					} else {
						StringBuilder sb = new StringBuilder();
						sb.append("All Vidstation Contents are Synced.");

						textViewSyncData.setText(sb.toString());
						btnSync.setVisibility(View.GONE);
						btnCancel.setText("Ok");

						btnCancel.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialoghandler.dismiss();
								dialoghandler.cancel();
							}
						});
					}

					// Dialog.show throws BadTokenException when the activity's window is no longer
					// valid. The dialog is then closed instead of crashing the handler.
					try {
						dialoghandler.show();
					} catch (WindowManager.BadTokenException e) {
						dialoghandler.dismiss();
						dialoghandler.cancel();
						e.printStackTrace();
					}
				} else {
					switch (msg.what) {
					
					// What 19 marks the sync as finished. It applies only once a grid adapter
					// exists, and it makes the next load replace that adapter without the fade-in.
					case 19:
						if (gridAdapter != null) {
							Log.e("msg service case 19", "msg code:  " + msg.what);
							LyfeBucketUtils.IS_SYNC_RUNNING = false;
							isHandlerRefresh = true;
							AllVideoLibraryGalleryActivity.buttonSync.setVisibility(View.GONE);
							AllVideoLibraryGalleryActivity.progressBar.setVisibility(View.GONE);
						}
						break;

					default:
						break;
					}
				}

				super.handleMessage(msg);
			}
		};
		
		// Code 101 shows the action-bar progress bar and 102 hides it. Other codes are ignored.
		handlerLyfeBucketSync = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 101) {
					AllVideoLibraryGalleryActivity.progressBar.setVisibility(View.VISIBLE);
				} else if (msg.what == 102) {
					AllVideoLibraryGalleryActivity.progressBar.setVisibility(View.GONE);
				}
			}
		};
		
		if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		// First load. Its onPreExecute sets setRefreshing, so a pull before it ends is ignored.
		asynctaskGetAllFilesFromDB();
	}

	/**
	 * Puts the canvas time in front of a file name. For example, time 123 and "clip.mp4" give
	 * "123clip.mp4". A name no longer than the digits of time is not examined and gets the prefix
	 * directly.
	 */
	private String checkFileName(String nm) {
		System.out.println("name: " + nm);
		System.out.println("time: " + time);
		int length = String.valueOf(time).length();
		String name = time + nm;
		if (nm.length() > length) {
			String sub = nm.substring(0, length);
			if (sub.equals(time)) {
				name = nm;
			} else {
				name = time + nm;
			}
			System.out.println("name000  " + name);
		}
		return name;
	}

	/**
	 * Reloads listCanvasFiles and listCanvasFilter and rebuilds the grid. onPreExecute resets
	 * selection UI on the main thread. doInBackground runs the queries while holding the dbHandler
	 * lock. onPostExecute installs a new ImageAdapter or shows the empty layout, and 700 ms later
	 * clears the refresh guard. It runs on THREAD_POOL_EXECUTOR, so it can overlap other tasks;
	 * the lock is what keeps their database use apart.
	 */
	private void asynctaskGetAllFilesFromDB() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				// The adapter about to be built starts without selection mode, so the count, the
				// Move button and the "N selected" title are reset to match.
				selectionCount = 0;

				if (isCanvas == true) {
					buttonAddToCanvas.setVisibility(View.VISIBLE);
				}
				btnMove.setVisibility(View.GONE);
				title.setText(titleText);
				isMultiSelectionOn = false;

				setRefreshing = true;
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... args) {

				// Fresh lists are built on each run, so an adapter still showing the old list is
				// unaffected until onPostExecute replaces it.
				listCanvasFiles = new ArrayList<CanvasFile>();

				listCanvasFilter = new ArrayList<CanvasFilter>();
				try {
					// saveCanvas, DeleteFile, UpdateFile and the shared-removal code lock the same
					// dbHandler. Each opens and closes the shared db field, so holding the lock
					// keeps one task from closing another's connection.
					synchronized (dbHandler) {
					db = dbHandler.getReadableDatabase();

					if (isCanvas == false) {//my video
						// The book id is bound as a parameter rather than concatenated. Only
						// non-deleted rows of type video are read.
						String selectQueryImages = "SELECT * FROM NoteContent WHERE Filetype = 'video' AND IsDeleted = 'false' AND BookId = ?";
						Cursor cursorImage = db.rawQuery(selectQueryImages,
								new String[] { String.valueOf(sessionManager.getBookId()) });
						if (cursorImage.moveToFirst()) {
							do {
								CanvasFile canvasFile = new CanvasFile();
								String imagePath = cursorImage.getString(cursorImage.getColumnIndex("Filename"));
								String id = cursorImage.getString(cursorImage.getColumnIndex("NoteContentId"));
								String ownerId = cursorImage.getString(cursorImage.getColumnIndex("OwnerId"));
								
								// Null, the text "null" and empty owner ids all become "". Later
								// equals calls on the owner id, such as the Delete/Remove label
								// choice, then never see null.
								if (ownerId == null || ownerId.equals("null") || ownerId.length() == 0) {
									ownerId = "";
								}
								
								canvasFile.setOwnerId(ownerId);
								String noteId = cursorImage.getString(cursorImage.getColumnIndex("NoteId"));
								// The stored name is joined to the LyfeBucketVideos folder. For
								// example "clip.mp4" becomes <external
								// storage>/LyfeBucket/.Media/LyfeBucketVideos/clip.mp4.
								// File.isDirectory is false for a path that does not exist, so a
								// missing file still gets the full path. Only a name resolving to
								// a directory keeps the raw stored value.
								File fl = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/"
										+ imagePath);
								if (!fl.isDirectory()) {
									canvasFile.setFilename(fl.getAbsolutePath());
								} else {
									canvasFile.setFilename(imagePath);
								}

								canvasFile.setFileid(id);
								canvasFile.setFileCanvasNoteId(noteId);

								String isCanvasShared = cursorImage.getString(cursorImage.getColumnIndex("IsShared"));
								String contentTitle = cursorImage.getString(cursorImage.getColumnIndex("Title"));

								if (contentTitle == null) {
									contentTitle = "";
								}

								canvasFile.setTitle(contentTitle);
								canvasFile.setCreatedDate(cursorImage.getLong(cursorImage
										.getColumnIndex("CreatedDatetime")));
								canvasFile.setUpdatedDate(cursorImage.getLong(cursorImage
										.getColumnIndex("LastUpdatedDatetime")));
								canvasFile.setFileupadateDate(cursorImage.getLong(cursorImage
										.getColumnIndex("ContentUpdatedTime")));

								canvasFile.setIsCanvasShared(isCanvasShared);

								listCanvasFiles.add(canvasFile);

							} while (cursorImage.moveToNext());
						}

						cursorImage.close();

						// The "All" entry with id "0" goes first. The spinner listener treats "0"
						// as "show everything".
						CanvasFilter cFilter = new CanvasFilter();
						cFilter.setNoteName("All");
						cFilter.setNoteId("0");
						listCanvasFilter.add(cFilter);

						String selectQuery = "SELECT * FROM NoteInformation WHERE IsDeleted='false'";

						cursorImage = db.rawQuery(selectQuery, null);

						ArrayList<String> list = new ArrayList<String>();

						if (cursorImage.moveToFirst()) {
							do {
								CanvasFilter canvasFilter = new CanvasFilter();
								String noteName = cursorImage.getString(cursorImage.getColumnIndex("Name"));
								String noteId = cursorImage.getString(cursorImage.getColumnIndex("NoteId"));

								canvasFilter.setNoteName(noteName);
								canvasFilter.setNoteId(noteId);

								// Each note is added once, the first time a loaded video points to
								// it; list remembers the ids already added. Three videos in one
								// note give one entry. A note with no loaded videos gets none.
								for (int i = 0; i < listCanvasFiles.size(); i++) {
									if (listCanvasFiles.get(i).getFileCanvasNoteId().equals(noteId) && !list.contains(noteId)) {
										list.add(noteId);
										listCanvasFilter.add(canvasFilter);
									}
								}
							} while (cursorImage.moveToNext());
						}

						cursorImage.close();

					} else {//vid station
						// Vid station mode reads CanvasFiles by the session's canvas id. No note
						// filter entries are built for it.
						String selectQueryImages = "SELECT * FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = ?";

						Cursor cursorImage = db.rawQuery(selectQueryImages,
								new String[] { String.valueOf(sessionManager.getCanvasId()) });

						if (cursorImage.moveToFirst()) {
							do {
								Log.e("cursor pos", "isFirst ? " + cursorImage.isFirst() + "  && isLast ? " + cursorImage.isLast());
								
								CanvasFile canvasFile = new CanvasFile();

								String imagePath = cursorImage.getString(cursorImage.getColumnIndex("FileName"));
								String id = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
								String ownerId = cursorImage.getString(cursorImage.getColumnIndex("OwnerId"));
								
								if (ownerId == null || ownerId.equals("null") || ownerId.length() == 0) {
									ownerId = "";
								}
								
								canvasFile.setOwnerId(ownerId);
								String isCanvasShared = cursorImage.getString(cursorImage.getColumnIndex("IsShared"));
								String contentTitle = cursorImage.getString(cursorImage.getColumnIndex("Title"));

								if (contentTitle == null) {
									contentTitle = "";
								}

								canvasFile.setTitle(contentTitle);
								canvasFile.setCreatedDate(cursorImage.getLong(cursorImage
										.getColumnIndex("CreatedDatetime")));
								canvasFile.setUpdatedDate(cursorImage.getLong(cursorImage
										.getColumnIndex("LastUpdatedDatetime")));
								canvasFile.setFileupadateDate(cursorImage.getLong(cursorImage
										.getColumnIndex("ContentUpdatedTime")));
								
								File fl = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/"
										+ imagePath);
								if (!fl.isDirectory()) {
									canvasFile.setFilename(fl.getAbsolutePath());
								} else {
									canvasFile.setFilename(imagePath);
								}

								canvasFile.setFileid(id);
								canvasFile.setIsCanvasShared(isCanvasShared);
								// Every vid station row gets the blank drawable as its starting
								// bitmap. It is decoded once per row.
								canvasFile.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank));
								listCanvasFiles.add(canvasFile);

							} while (cursorImage.moveToNext());

						}

						cursorImage.close();
					}

					db.close();
					}
				} catch (Exception e) {
					// An exception here leaves both lists holding whatever was read before it.
					// onPostExecute still renders that partial data.
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// The spinner is hidden in vid station mode. In my-video mode it keeps its
					// visibility from onCreate.
					if (isCanvas == true) {
						spinner.setVisibility(View.GONE);
					}

					// With no rows, the grid is hidden and llCenterLayout shown. The spinner
					// adapter is replaced only when there are rows.
					if (listCanvasFiles.size() > 0) {
						customAdapter = new SpinnerCustomAdapter(activity, listCanvasFilter);
						spinner.setAdapter(customAdapter);

						gridView.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);

						// After a sync-finished message, a new adapter over the new list is set
						// with no fade-in. Otherwise it is set with the animation.
						if (isHandlerRefresh) {
							gridAdapter = new ImageAdapter(activity, listCanvasFiles);
							gridView.setAdapter(gridAdapter);
							isHandlerRefresh = false;
						} else {
							gridAdapter = new ImageAdapter(activity, listCanvasFiles);

							LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity,
									R.anim.layout_animation_fadein);
							gridView.setLayoutAnimation(layoutAnimationController);

							gridView.setAdapter(gridAdapter);
						}
					} else {
						// An empty result leaves gridAdapter as it was, which may still be null
						// when nothing was ever loaded.
						gridView.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					// The guard and the pull indicator are cleared 700 ms after the grid is set. A
					// pull within that window is ignored.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							setRefreshing = false;
							swipeToRefreshLayout.setRefreshing(false);
						}
					}, 700);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Copies each path in listImages into the LyfeBucketVideos folder, adds one CanvasFiles row
	 * per file for the current vid station, then reloads the grid. A file whose copy fails is
	 * logged and skipped; a database failure shows a toast.
	 */
	private void saveCanvas() {
		new AsyncTask<Void, Void, Void>() {

			private boolean isException = false;
			// This local time shadows the field. It is set once per save, so every row inserted in
			// one run shares the same created, updated and content times.
			long time = 0;

			@Override
			protected void onPreExecute() {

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
			protected Void doInBackground(Void... params) {

				// A failed mkdirs is only logged. The copy below then fails, and that file is
				// skipped.
				File directVideo = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/");

				if (!directVideo.exists()) {
					if (directVideo.mkdirs()) {
						Log.i("TTTT", "Created");

					} else {
						Log.i("TTT", "Not Created");
					}
				}

				// The lock spans the whole loop, file copies included. Loads and other database
				// tasks wait until every file has been copied and inserted.
				synchronized (dbHandler) {
				try {
					db = dbHandler.getWritableDatabase();
					Calendar c1 = Calendar.getInstance();
					c1.set(Calendar.MILLISECOND, 0); // reset millisecond value 0

					time = c1.getTimeInMillis();

					// A copy of the current list is appended to, so the adapter still on screen
					// keeps its own list. The reload in onPostExecute replaces both anyway.
					listCanvasFiles = new ArrayList<CanvasFile>(listCanvasFiles);
					for (int i = 0; i < listImages.size(); i++) {
						String[] pathArray = listImages.get(i).split("/");
						File file = new File(listImages.get(i));
						// The size is read from the source before copying. File.length returns 0
						// for a missing file. The value feeds the unsynced-data total and the
						// FieldOne column.
						long length = 0;
						try {
							length = file.length();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The stored name is the last path segment with spaces turned into
						// hyphens. For example "/sdcard/DCIM/My clip.mp4" becomes "My-clip.mp4".
						String name = pathArray[pathArray.length - 1].replaceAll(" ", "-");

						File f = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/"
								+ name);

						// If a file of that name is already in the folder, nothing is copied. The
						// new row then refers to the existing file.
						if (!f.exists()) {
							try {
								// The video is copied in chunks, so it is never held whole in memory.
								FileUtils.copyFile(new File(listImages.get(i)), f);

								Log.v("video", f.getAbsolutePath() + "");
							} catch (IOException e) {
								// A failed copy removes any partial target and skips the row and
								// the data total for that path.
								e.printStackTrace();
								f.delete();
								continue;
							}
							System.gc();
						}

						// The size is counted toward the unsynced total before the row is written.
						LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
						Calendar cal = Calendar.getInstance();
						long time2 = cal.getTimeInMillis();
						ContentValues cv = new ContentValues();
						// The id is "file" plus the current millis. That prefix is what the share
						// action checks to refuse content that has not been synced yet.
						String fileid = "file" + time2;
						cv.put("CanvasFileId", fileid);
						cv.put("OwnerId", sessionManager.getUserId());
						cv.put("CanvasId", sessionManager.getCanvasId());
						cv.put("FileName", name);
						cv.put("FieldOne", length);
						cv.put("FileType", "video");
						cv.put("IsDeleted", "false");
						cv.put("IsShared", "false");
						cv.put("IsSync", "false");
						// The three time columns use the run's shared time. The id above uses a
						// fresh clock reading per file.
						cv.put("CreatedDatetime", time);
						cv.put("LastUpdatedDatetime", time);
						cv.put("Title", "");
						cv.put("ContentUpdatedTime", time);
						cv.put("Permission", "rw");
						db.insert("CanvasFiles", null, cv);
						Log.v("loop path", listImages.get(i) + "");

						CanvasFile canvasFile = new CanvasFile();
						canvasFile.setFilename(f.getAbsolutePath());
						canvasFile.setFileid(fileid);
						listCanvasFiles.add(canvasFile);

					}
					Log.v("list size loop", listCanvasFiles.size() + "");
					db.close();
				} catch (Exception e) {
					isException = true;

					if (db != null && db.isOpen()) {
						db.close();
					}

					e.printStackTrace();
				}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// The grid reloads from the database even when an exception occurred, so it shows
				// whatever rows were written.
				asynctaskGetAllFilesFromDB();

				try {
					if (pd != null) {
						pd.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (isException) {
					Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Handles every request code, then forwards the same result to uiHelper so a pending Facebook
	 * share dialog can report completion.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Returning from a sign-in resolution. A result other than RESULT_OK clears the share
		// request, so later failures are only stored. The client is reconnected unless a connect
		// is already under way.
		case RC_SIGN_IN:
			if (resultCode != RESULT_OK) {
				mSignInClicked = false;
			}

			mIntentInProgress = false;

			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}

			break;
		// A camera capture result: videoUri is turned into a file path and saved. API 19 and later
		// use the static ImagePath.getPath; older versions use getRealPathFromURI.
		case CAPTURE_VIDEO:
			if (resultCode == RESULT_OK) {
				listImages = new ArrayList<String>();
				Uri vid = videoUri;
				Log.d("uri", vid.toString());
				
				String videoPath = "";
				
				if (Build.VERSION.SDK_INT >= 19) {
					videoPath = ImagePath.getPath(activity, vid);
				} else {
					ImagePath imagePath = new ImagePath(activity);
					videoPath = imagePath.getRealPathFromURI(vid);
				}

				listImages.add(videoPath);
				if (listImages.size() > 0) {
					Toast.makeText(activity, "Saving videos.", Toast.LENGTH_SHORT).show();
					saveCanvas();
				}
			}
			break;
		// Only the first picked path is used. It goes to the trim screen, whose result comes back
		// as EDITED_VIDEO_RESULT.
		case SELECT_VIDEO: {
			if (resultCode == RESULT_OK) {
				String[] all_path = data.getStringArrayExtra("all_path");

				if (all_path != null && all_path.length > 0) {
					Intent intent = new Intent(activity, VideoView_TrimActivity.class);
					intent.putExtra("videoPath", all_path[0]);
					startActivityForResult(intent, EDITED_VIDEO_RESULT);
					activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				}
			}
			break;
		}
		// After the Google+ share screen returns, with any result code, the default account is
		// cleared, so the next share asks for an account again.
		case POST_OK:
			signOutFromGplus();
			break;
		// The trimmed path from the trim screen is imported through saveCanvas. A missing extra or
		// a null data intent is caught and reported as a trimming problem.
		case EDITED_VIDEO_RESULT: {
			if (resultCode == RESULT_OK) {
				try {
					String path = data.getStringExtra("videoPath");
					listImages = new ArrayList<String>();
					listImages.add(path);

					if (listImages.size() > 0) {
						Toast.makeText(activity, "Saving videos.", Toast.LENGTH_SHORT).show();
						saveCanvas();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "Problem trimming video! Please try again...", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
		}

		uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
				Toast.makeText(activity, "Problem in facebook posting! Please try again...", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success!");
				Toast.makeText(activity, "Success", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Asks the server whether the current user may add to (false) or delete from (true) the
	 * current vid station. The reply's "permission" field is read in the background. Afterwards,
	 * an error shows a retry message, a granted delete asks for confirmation and runs DeleteFile
	 * on canvasfile, a granted add opens the picker, and a refusal shows a message. canvasfile is
	 * used only on the delete path, so the add caller passes null.
	 */
	private void getCanvasPermission(final boolean isForDeleteFlag, final CanvasFile canvasfile) {
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd;
			private boolean flagPermission = false, flagError = false;
			private AllWebServiceReader aws = new AllWebServiceReader();

			@Override
			protected void onPreExecute() {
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
			protected Void doInBackground(Void... params) {
				try {
					// The query string is built by concatenation, with the user id and canvas id
					// appended unencoded.
					String response = aws.ReadService(LyfeBucketUtils.GET_CANVAS_PERMISSION
							+ sessionManager.getUserId() + "&CanvasId="
							+ sessionManager.getCanvasId());
					JSONObject jsonObject = new JSONObject(response);
					String permission = jsonObject.getString("permission");

					// An empty value becomes "false". Only the exact text "true" grants, so "True"
					// is a refusal. A reply without a "permission" key makes getString throw and
					// takes the error path.
					if (permission == null || permission.length() == 0) {
						permission = "false";
					}

					flagPermission = permission.equals("true") ? true : false;
					flagError = false;
				} catch (JSONException jse) {
					flagError = true;
					jse.printStackTrace();
				} catch (Exception e) {
					flagError = true;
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

				try {
					// Exactly one dialog or action follows: error first, then granted, then
					// refused.
					if (flagError) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setCancelable(true);

						String msg = "";
						if (isForDeleteFlag) {
							msg = "Request could not complete for delete permission. Please try again later.";
						} else {
							msg = "Request could not complete for add permission. Please try again later.";
						}

						alertDialogBuilder
								.setMessage(msg)
								.setCancelable(true)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					} else if (flagPermission) {
						if (isForDeleteFlag) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							alertDialogBuilder.setMessage("Are you sure you want to delete this video?");
							alertDialogBuilder
									.setCancelable(true)
									.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
											DeleteFile deleteFile = new DeleteFile();
											deleteFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, canvasfile);
										}
									})
									.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
						} else {
							if (Build.VERSION.SDK_INT >= 19) {
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://"
										+ Environment.getExternalStorageDirectory())));
							} else {
								activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
										+ Environment.getExternalStorageDirectory())));
							}

							Intent intent = new Intent(activity, VideoLibraryActivity.class);
							intent.putExtra("albumchild", true);
							startActivityForResult(intent, SELECT_VIDEO);
							overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					} else {
						// Refused: the message names the action asked for.
						String msg = "";
						if (isForDeleteFlag) {
							msg = "You do not have permission to delete video.";
						} else {
							msg = "You do not have permission to add video.";
						}

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder
								.setMessage(msg)
								.setCancelable(true)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Per-item check for editing a caption. It follows the same request, parse and dialog pattern
	 * as getCanvasPermission, and a grant opens editCaption for that item.
	 */
	private void getCanvasContentPermission(final CanvasFile canvasfile) {
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd;
			private boolean flagPermission = false, flagError = false;
			private AllWebServiceReader aws = new AllWebServiceReader();

			@Override
			protected void onPreExecute() {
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
			protected Void doInBackground(Void... params) {
				try {
					String response = aws.ReadService(LyfeBucketUtils.GET_CANVAS_CONTENT_PERMISSION
							+ sessionManager.getUserId() + "&CanvasContentId=" + canvasfile.getFileid() + "&CanvasId=" + sessionManager.getCanvasId());
					JSONObject jsonObject = new JSONObject(response);
					String permission = jsonObject.getString("permission");

					// Here the text "null" is also treated as a refusal, along with null and
					// empty.
					if (permission == null || permission.length() == 0 || permission.equals("null")) {
						permission = "false";
					}

					flagPermission = permission.equals("true") ? true : false;
					flagError = false;
				} catch (JSONException jse) {
					flagError = true;
					jse.printStackTrace();
				} catch (Exception e) {
					flagError = true;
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

				try {
					if (flagError) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setCancelable(true);

						String msg = "";
						msg = "Request could not complete for edit permission. Please try again later.";

						alertDialogBuilder
								.setMessage(msg)
								.setCancelable(true)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					} else if (flagPermission) {
						// Granted: the caption editor opens for the same CanvasFile object, so its
						// edit updates the item the grid shows.
						editCaption(canvasfile);
					} else {
						String msg = "";
						msg = "You do not have permission to add caption to this content.";

						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder
								.setMessage(msg)
								.setCancelable(true)
								.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.dismiss();
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Opens a caption dialog prefilled with the item's current title. Saving writes the text into
	 * the CanvasFile at once and starts UpdateFile only when the text changed. The Cancel button
	 * is hidden, so the dialog closes through Save or the system back action.
	 */
	private void editCaption(final CanvasFile canvasfile) {
		final String title = canvasfile.getTitle();

		final Dialog d = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
		View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_content_image_title, null);
		d.setContentView(promptView);
		d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		((TextView) d.findViewById(R.id.textViewTitle)).setText("Set Caption");

		final EditText edtTitle = (EditText) d.findViewById(R.id.editText_noteContentTitle);
		final Button btnSave = (Button) d.findViewById(R.id.btn_save);
		final Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
		btnCancel.setVisibility(View.GONE);
		d.findViewById(R.id.textView).setVisibility(View.GONE);

		// Word capitalisation is on. The field is focused and the keyboard forced open before the
		// dialog shows.
		edtTitle.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		edtTitle.requestFocus();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why both
		// buttons call hideKeyboard.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		d.show();

		// An empty or missing title leaves the field blank. Otherwise the cursor is placed after
		// the existing text.
		if (title != null && !title.equals("") && title.length() > 0) {
			edtTitle.setText(title + "");
			edtTitle.setSelection(title.length());
		}

		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LyfeBucketUtils.hideKeyboard(edtTitle, activity);
				} catch (Exception e) {
					e.printStackTrace();
				}

				d.dismiss();
				// The in-memory title is set even when unchanged. The adapter row then reads the
				// new text on its next redraw.
				canvasfile.setTitle(edtTitle.getText().toString());

				// Compared with the title captured when the dialog opened. For example, saving
				// "Trip" over "Trip" writes nothing, while "Trip 2" sets a whole-second updated
				// time and runs UpdateFile.
				if (!edtTitle.getText().toString().equals(title)) {
					Calendar c1 = Calendar.getInstance();
					c1.set(Calendar.MILLISECOND, 0); // reset millisecond value 0

					final long milli = c1.getTimeInMillis();
					canvasfile.setUpdatedDate(milli);

					UpdateFile updateFile = new UpdateFile();
					updateFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, canvasfile);
				}
			}
		});

		// The listener is attached although the button was hidden above.
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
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
	 * Back dismisses the current progress dialog, cancels the newest thumbnail task and flags the
	 * rest, then opens AllVideoAlbumActivity with the launch extras and finishes. The event is
	 * still passed to the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handle the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// isTaskCancelled stops workers that have not yet started building a thumbnail. Only
			// the newest task is cancelled directly.
			if (bitmapWorkerTask != null) {
				bitmapWorkerTask.cancel(true);
				isTaskCancelled = true;
				Log.v("background task", "task cancelled.");
			}

			Intent intent = new Intent(activity, AllVideoAlbumActivity.class);
			intent.putExtra("isFromMyVidStation", isFromMyVidStation);
			intent.putExtra("tabpos", tabpos);
			intent.putExtra("gridItemPosition", gridItemPosition);
			intent.putExtra("isFromCanvasContentImages", true);
			startActivity(intent);
			activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
			AllVideoLibraryGalleryActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// Runs before super.onResume so the foreground flag and notification clearing take effect
		// before uiHelper resumes.
		LyfeBucketUtils.isAppRunning = true;

		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		super.onResume();
		uiHelper.onResume();
	}

	@Override
	protected void onPause() {
		// The foreground flag is cleared on every pause, including when another screen of the app
		// covers this one.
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
	 * Clearing the default account and reconnecting makes the next Google+ share ask for an
	 * account. Nothing happens when the client is not connected.
	 */
	private void signOutFromGplus() {
		if (mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient.connect();
		}
	}

	/**
	 * The client has the Plus API and login scope, and this activity receives its connection
	 * callbacks. Creating it does not connect; the Google+ share button does.
	 */
	private void initializeGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();
	}

	/**
	 * Records that the user asked to sign in, so a later connection failure is resolved at once
	 * instead of just being stored. An already connected client shares at once; while a connection
	 * attempt is pending, its outcome is awaited.
	 */
	private void signInWithGplus() {
		mSignInClicked = true;
		if (mGoogleApiClient.isConnected()) {
			onConnected(null);
		} else if (!mGoogleApiClient.isConnecting()) {
			resolveSignInError();
		}
	}

	/**
	 * Starts analytics tracking and Facebook app-event logging. Failures are only logged so the
	 * screen still opens.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// The Google+ client is disconnected whenever the screen stops. A share started later
		// connects it again.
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

	/**
	 * Without a resolution, the Play Services error dialog is shown. With one, the result is kept,
	 * and it is resolved only when a share asked for sign-in and no resolution is already open.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (!result.hasResolution()) {
			// show a localized error dialog.
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this, 0).show();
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
	 * Starts the resolution activity for the stored failure. Its result returns as RC_SIGN_IN.
	 */
	private void resolveSignInError() {
		try {
			if (mConnectionResult.hasResolution()) {
				try {
					mIntentInProgress = true;
					// The flag is set before launching, so failures reported while the resolution
					// screen is open are not resolved again.
					mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
				} catch (IntentSender.SendIntentException e) {
					// If the resolution intent cannot be sent, the flag is cleared and a new
					// connection attempt is made, which may report a fresh failure.
					mIntentInProgress = false;
					mGoogleApiClient.connect();
				}
			}
		} catch (Exception e) {
			Toast.makeText(activity, "Problem loading login! Please try again...", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	public void onConnected(Bundle arg0) {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// We've resolved any connection errors. mGoogleApiClient can be used to
		// access Google APIs on behalf of the user.

		// Shares only once a share has asked for sign-in after its URL was fetched.
		if (!mSignInClicked)
			return;
		mSignInClicked = false;

		// The Google+ share opens with imageUrl, which getContentFromWeb fills. The result comes
		// back as POST_OK.
		String type = "text/plain";
		Intent shareIntent = new PlusShare.Builder(activity).setType(type).setText("Lyfebucket")
				.setContentUrl(Uri.parse(imageUrl)).getIntent();
		startActivityForResult(shareIntent, POST_OK);
	}

	/**
	 * A suspended connection is reopened straight away.
	 */
	@Override
	public void onConnectionSuspended(int arg0) {
		mGoogleApiClient.connect();
	}

	/**
	 * Builds a video thumbnail on a background thread for one grid cell. It holds the cell's view
	 * weakly, so a cell that has been dropped can still be collected.
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<SquareImageView> imageViewReference;

		public BitmapWorkerTask(SquareImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage
			// collected
			imageViewReference = new WeakReference<SquareImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... paths) {
			Bitmap thumbnail = null;
			Log.v("load bitmap", paths[0] + "");

			// The shared cancel flag is checked before the expensive thumbnail call. A flagged
			// task drops its view reference, so onPostExecute leaves the cell alone.
			if (!isTaskCancelled) {
				Log.v("background task", "do in back. not cancelled.");
				String path = paths[0];

				// A path containing "///" uses the text between the first and second "///". For
				// example "a///b/c.mp4" thumbnails "b/c.mp4".
				if(path.contains("///")){
					String[] str = path.split("///");
					Log.i("New Path", str[0]+"");
					Log.i("New Path", str[1]+"");
					thumbnail = ThumbnailUtils.createVideoThumbnail(str[1], 2);
				}else{
					thumbnail = ThumbnailUtils.createVideoThumbnail(path, 2);
				}
			} else {
				imageViewReference = null;
			}

			return thumbnail;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(Bitmap result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null) {
				// get() returns null once the view has been collected. The resulting
				// NullPointerException is caught and the result dropped.
				try {
					SquareImageView imageView = imageViewReference.get();

					// A video that yields no thumbnail shows the blank drawable instead.
					if (bitmap == null) {
						imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank));
					} else {
						imageView.setImageBitmap(bitmap);
					}
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
			}
		}
	}

	/**
	 * Soft-deletes one vid station item. The row is marked IsDeleted with a new update time and
	 * kept in the table; the local file is removed; the same object is then taken out of the
	 * adapter's list.
	 */
	private class DeleteFile extends AsyncTask<CanvasFile, Void, CanvasFile> {

		@Override
		protected void onPreExecute() {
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
		protected CanvasFile doInBackground(CanvasFile... params) {
			// Unlike UpdateFile, this task has no catch, so a database failure here reaches the
			// AsyncTask thread.
			CanvasFile canFile = params[0];
			Log.v("DELETE", "deleting file id: " + canFile.getFileid());
			synchronized (dbHandler) {
			db = dbHandler.getWritableDatabase();
			Calendar c1 = Calendar.getInstance();
			c1.set(Calendar.MILLISECOND, 0); // reset millisecond value 0
			long time = c1.getTimeInMillis();
			// The update matches both the file id and the current canvas id, so a row of another
			// vid station with the same id is untouched.
			String query = "UPDATE CanvasFiles SET IsDeleted='true', LastUpdatedDatetime=? WHERE CanvasFileId=? AND CanvasId=?";
			Log.v("QUERY", query);
			db.execSQL(query, new Object[] { String.valueOf(time), canFile.getFileid(), sessionManager.getCanvasId() });
			db.close();
			}

			// The file is removed only when it exists and is not a folder. The row stays even if
			// removal fails.
			File file = new File(canFile.getFilename());
			if (!file.isDirectory()) {
				if (file.exists()) {
					file.delete();
				}
			}
			return canFile;
		}

		@Override
		protected void onPostExecute(CanvasFile result) {
			super.onPostExecute(result);

			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// removeSelected changes the list the adapter wraps. When that is listCanvasFiles, the
			// activity's list shrinks too.
			gridAdapter.removeSelected(result);
		}
	}

	/**
	 * Writes a changed caption and update time to CanvasFiles. The CanvasFile already carries the
	 * new title, so the adapter only needs a redraw.
	 */
	private class UpdateFile extends AsyncTask<CanvasFile, Void, CanvasFile> {
		private boolean isException = false;

		@Override
		protected void onPreExecute() {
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
		protected CanvasFile doInBackground(CanvasFile... params) {
			CanvasFile canFile = params[0];

			try {
				synchronized (dbHandler) {
				db = dbHandler.getWritableDatabase();
				// Title and time come from the CanvasFile that editCaption filled in. The update
				// is matched on file id and canvas id.
				String caption = canFile.getTitle();
				String query = "UPDATE CanvasFiles SET Title=?, LastUpdatedDatetime=? WHERE CanvasFileId=? AND CanvasId=?";
				Log.v("QUERY", query);
				db.execSQL(query, new Object[] { caption, String.valueOf(canFile.getUpdatedDate()),
						canFile.getFileid(), sessionManager.getCanvasId() });
				db.close();
				}
			} catch (Exception e) {
				isException = true;
				e.printStackTrace();
			}

			return canFile;
		}

		@Override
		protected void onPostExecute(CanvasFile result) {
			super.onPostExecute(result);

			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// On failure a toast is shown, but the grid still redraws with the new in-memory
			// title.
			if (isException) {
				Toast.makeText(activity, "Problem updating caption! Please try again...", Toast.LENGTH_SHORT).show();
			}

			gridAdapter.updateSelected(result);
		}
	}

	/**
	 * Cached child views of one grid cell, stored as the cell's tag by getView and read back by
	 * changeSelection.
	 */
	static class ViewHolder {
		SquareImageView imgAppLogo1;
		TextView albumText;
		LinearLayout llImageCaption;
		ImageView imgTick;
		ImageView imageView1;
	}

	/**
	 * Grid adapter over a list of CanvasFile. It uses the caller's list, not a copy, so removals
	 * here change that list. It also drives selection mode and the long-press action dialog.
	 */
	class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context mContext;
		private ArrayList<CanvasFile> arrayData;

		public ImageAdapter(Context mContex, ArrayList<CanvasFile> arrayData) {
			this.mContext = mContex;
			this.arrayData = arrayData;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrayData.size();
		}

		@Override
		public int getViewTypeCount() {
			// With more than one item, every position is its own view type, because
			// getItemViewType returns the position. The grid then reuses a cell only for the same
			// position. For example 5 items give 5 types; a single item gives 1 type, and its
			// position 0 fits.
			return (arrayData.size() > 1) ? getCount() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return (position);
		}

		@Override
		public Object getItem(int position) {
			// getItem returns the position, not the CanvasFile. Code that calls it gets an
			// Integer.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Removal and redraw. The view type count changes with the size on later setAdapter calls,
		 * not here.
		 */
		public void removeSelected(CanvasFile result) {
			arrayData.remove(result);
			notifyDataSetChanged();
		}

		/**
		 * The item was already changed in place by editCaption, so only a redraw is needed.
		 */
		public void updateSelected(CanvasFile result) {
			notifyDataSetChanged();
		}

		/**
		 * Returns the ticked items in list order and also resets selectionCount, so the caller is
		 * expected to leave selection mode.
		 */
		public ArrayList<CanvasFile> getSelected() {
			selectionCount = 0;
			ArrayList<CanvasFile> dataT = new ArrayList<CanvasFile>();

			for (int i = 0; i < arrayData.size(); i++) {
				if (arrayData.get(i).isFlag()) {
					dataT.add(arrayData.get(i));
				}
			}

			return dataT;
		}

		public void changeSelection(View v, int position) {
			if (isMultiSelectionOn) {
				if (arrayData.get(position).isFlag()) {
					((ViewHolder) v.getTag()).imgTick.setVisibility(View.GONE);

					String title = arrayData.get(position).getTitle();

					if (title == null) {
						title = "";
					}

					if (title.length() > 0) {
						((ViewHolder) v.getTag()).llImageCaption.setVisibility(View.VISIBLE);
					} else {
						((ViewHolder) v.getTag()).llImageCaption.setVisibility(View.GONE);
					}

					// The flag on the CanvasFile, not the view, records selection, so redrawn or
					// reused cells show the right tick.
					arrayData.get(position).setFlag(false);

					selectionCount--;
				} else {
					((ViewHolder) v.getTag()).imgTick.setVisibility(View.VISIBLE);
					((ViewHolder) v.getTag()).llImageCaption.setVisibility(View.GONE);

					arrayData.get(position).setFlag(true);

					selectionCount++;
				}

				// Leaving selection mode needs notifyDataSetChanged because every cell hid
				// imageView1 while the mode was on.
				if (selectionCount == 0) {
					buttonAddToCanvas.setVisibility(View.VISIBLE);
					btnMove.setVisibility(View.GONE);

					// This title is the action-bar TextView field; the String title above exists
					// only inside the first branch.
					title.setText(titleText);

					isMultiSelectionOn = false;
					notifyDataSetChanged();
				} else {
					buttonAddToCanvas.setVisibility(View.GONE);
					btnMove.setVisibility(View.VISIBLE);
					title.setText(selectionCount + " selected");
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(arrayData.get(position).getFilename())), "video/*");
				try {
					startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				} catch (ActivityNotFoundException e) {
					
					// With no player installed, the raw file name goes to VideoViewActivity.
					Intent intent2 = new Intent(mContext, VideoViewActivity.class);
					intent2.putExtra("uri", arrayData.get(position).getFilename());
					startActivity(intent2);
					activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
				}
			}
		}

		/**
		 * Binds one cell: it reuses the ViewHolder, sets overlay, tick and caption from the item's
		 * state, and starts a thumbnail task on each call. It also installs the tap and long-press
		 * handlers for this position.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new cell is built only when the grid passes none. Its child views are cached in a
			// ViewHolder tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.rowview_staggered_videogallery, parent, false);

				holder = new ViewHolder();
				holder.imgAppLogo1 = (SquareImageView) convertView.findViewById(R.id.ivVideoGallery);
				holder.albumText = (TextView) convertView.findViewById(R.id.albumText);
				holder.llImageCaption = (LinearLayout) convertView.findViewById(R.id.llImageCaption);
				holder.imgTick = (ImageView) convertView.findViewById(R.id.imgTick);
				holder.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// imageView1 is hidden for the whole grid while selection mode is on.
			if (isMultiSelectionOn) {
				holder.imageView1.setVisibility(View.GONE);
			} else {
				holder.imageView1.setVisibility(View.VISIBLE);
			}

			final CanvasFile canvasfile = arrayData.get(position);

			final String path = canvasfile.getFilename();
			String isShared = canvasfile.getIsCanvasShared();

			// IsShared is normalised so only the exact text "true" marks the item as shared. Null
			// and "null" both count as not shared.
			if (isShared == null || isShared.equals("null")) {
				isShared = "false";
			}

			final boolean isSharedFlag = isShared.equals("true") ? true : false;
			String title = canvasfile.getTitle();

			if (title == null) {
				title = "";
			}

			boolean flag = canvasfile.isFlag();

			// A ticked item hides its caption. An unticked one shows the caption bar only for a
			// non-empty title, and albumText is set only in that branch.
			if (flag) {
				holder.imgTick.setVisibility(View.VISIBLE);
				holder.llImageCaption.setVisibility(View.GONE);
			} else {
				holder.imgTick.setVisibility(View.GONE);
				if (title.length() > 0) {
					holder.llImageCaption.setVisibility(View.VISIBLE);
				} else {
					holder.llImageCaption.setVisibility(View.GONE);
				}

				holder.albumText.setText(title);
			}

			// A new thumbnail task starts for each bind, including redraws of a cell already
			// showing its thumbnail. The field is overwritten each time.
			bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
			
			bitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);

			ArrayList<String> list = new ArrayList<String>();

			for (CanvasFile file : arrayData) {
				list.add(file.getFilename());
			}

			// Taps go through changeSelection with this cell as the view, so the tick is drawn on
			// the cell that was tapped.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeSelection(v, position);
				}
			});

			// Long press works only outside selection mode. My-video content only gets a toast.
			// Vid station content gets the action dialog. Returning true consumes the press, so
			// the tap handler does not also fire.
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(final View viewMain) {
					if (!isMultiSelectionOn) {
						if (isCanvas == false) {
							Toast.makeText(mContext, "You cannot perform any action for Lyfelet content.", Toast.LENGTH_LONG)
									.show();
						} else {
							final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.view_delete_dialog_for_vidcontent);

							LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
							LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
							LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
							LinearLayout ll_caption = (LinearLayout) dialog.findViewById(R.id.ll_title);
							LinearLayout ll_move = (LinearLayout) dialog.findViewById(R.id.ll_move);
							TextView textviewDeleteItem = (TextView) dialog.findViewById(R.id.textviewDeleteItem);

							// In a shared vid station the dialog drops share, move and the edit
							// divider, and the delete label reads "Delete".
							if (LyfeBucketUtils.isCanvasShared == true) {
								textviewDeleteItem.setText("Delete");
								dialog.findViewById(R.id.viewLineEdit).setVisibility(View.GONE);
								ll_share.setVisibility(View.GONE);
								dialog.findViewById(R.id.viewLineShare).setVisibility(View.GONE);
								ll_move.setVisibility(View.GONE);
							} else {
								// In an unshared vid station the owner sees "Delete" and anyone
								// else sees "Remove"; share and move stay visible.
								if (canvasfile.getOwnerId().equals(sessionManager.getUserId())) {
									textviewDeleteItem.setText("Delete");
								} else {
									textviewDeleteItem.setText("Remove");
								}
								
								dialog.findViewById(R.id.viewLineEdit).setVisibility(View.VISIBLE);
								ll_share.setVisibility(View.VISIBLE);
								dialog.findViewById(R.id.viewLineShare).setVisibility(View.VISIBLE);
								ll_move.setVisibility(View.VISIBLE);
							}

							dialog.show();

							ll_caption.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();

									// In a shared vid station only the item's owner may edit its
									// caption. In an unshared one anyone who opens the dialog may.
									if (LyfeBucketUtils.isCanvasShared == true) {
										if (LyfeBucketUtils.isCanvasShared && canvasfile.getOwnerId().equals(sessionManager.getUserId()) == false) {
											Toast.makeText(activity, "You cannot edit shared content.", Toast.LENGTH_SHORT).show();
										} else {
											editCaption(canvasfile);
										}
									} else {
										editCaption(canvasfile);
									}
								}
							});

							ll_delete.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();

									// In a shared vid station, a non-owner may remove an item only
									// when its IsShared is not "true", and only online through the
									// server. Otherwise a permission toast is shown. Owners, and
									// every user of an unshared vid station, get the local
									// DeleteFile confirmation.
									if (LyfeBucketUtils.isCanvasShared == true && canvasfile.getOwnerId().equals(sessionManager.getUserId()) == false) {
										if (LyfeBucketUtils.isCanvasShared && isSharedFlag == false) {
											if (sessionManager.isNetworkAvailable()) {
												deleteCanvasFile();
											} else {
												Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
											}
										} else {
											String msg = "You do not have permission to delete this video.";

											if (LyfeBucketUtils.isCanvasShared) {
												msg = "You do not have permission to remove this video.";
											}
											Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
										}
									} else {
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setMessage("Are you sure you want to delete this video?");
										alertDialogBuilder
												.setCancelable(true)
												.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
														DeleteFile deleteFile = new DeleteFile();
														deleteFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, canvasfile);
													}
												})
												.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});

										AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();
									}
								}

								// Removes a shared item through the server after confirmation. The
								// local row is hard-deleted only once the reply's status is
								// "Success" (any case), and the item then leaves the grid. The
								// video file on disk is not touched here.
								public void deleteCanvasFile() {
									AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
									alertDialogBuilder.setMessage("Are you sure you want to remove this shared Video?");
									alertDialogBuilder
											.setCancelable(true)
											.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
													new AsyncTask<Void, Void, Void>() {
														private AllWebServiceReader aws = new AllWebServiceReader();
														private boolean isSuccess = false;

														@Override
														protected void onPreExecute() {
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
														protected Void doInBackground(Void... params) {
															try {
																final String id = canvasfile.getFileid();

																// Only spaces are encoded, as %20, before the
																// request is sent.
																String url = LyfeBucketUtils.DELETE_SHARED_CANVAS_FILE + "CanvasContentId=" + id + "&UserAccountId=" + sessionManager.getUserId();
																String strdeleteCanvasFile = aws.ReadService(url.replaceAll(" ", "%20"));

																JSONObject jsonObject = new JSONObject(strdeleteCanvasFile);

																Log.v("delete canvas file url", url);
																Log.v("delete canvas file response",
																		strdeleteCanvasFile);

																String strResponse = jsonObject.getString("status");

																try {
																	Log.i("SubscribeRes", strResponse);
																	// Any status other than "Success" (ignoring case),
																	// or any parse failure, leaves isSuccess false and
																	// shows the failure toast.
																	if (strResponse.equalsIgnoreCase("Success")) {
																		isSuccess = true;
																	} else {
																		isSuccess = false;
																	}
																} catch (Exception e) {
																	isSuccess = false;
																	e.printStackTrace();
																}
															} catch (Exception e) {
																isSuccess = false;
																e.printStackTrace();
															}

															return null;
														}

														// Runs on the UI thread from onPostExecute. It still
														// takes the dbHandler lock, so it may wait for a
														// background task that holds it.
														private void deleteFromPrivateDB() {
															try {
																synchronized (dbHandler) {
																db = dbHandler.getWritableDatabase();
																db.execSQL("DELETE FROM CanvasFiles WHERE CanvasFileId=?",
																		new Object[] { canvasfile.getFileid() });
																db.close();
																}
															} catch (SQLException e) {
																e.printStackTrace();
															}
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
																// The database delete comes before the grid update.
																// A SQLException inside it is caught there, so the
																// item still leaves the grid.
																if (isSuccess) {
																	deleteFromPrivateDB();
																	gridAdapter.removeSelected(canvasfile);
																	Toast.makeText(activity, "Video removed successfully.", Toast.LENGTH_SHORT).show();
																} else {
																	Toast.makeText(activity, "Problem removing video! Please try again...", Toast.LENGTH_SHORT).show();
																}
															} catch (Exception e) {
																Toast.makeText(activity, "Problem removing video! Please try again...", Toast.LENGTH_SHORT).show();
																e.printStackTrace();
															}
														}
													}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
												}
											})
											.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});

									AlertDialog alertDialog = alertDialogBuilder.create();
									alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
									alertDialog.show();
								}

							});

							ll_view.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// The name is the last path segment. It is used only by the
									// fallback viewer below.
									String[] pathArray = path.split("/");
									String name = pathArray[pathArray.length - 1];

									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");

									try {
										startActivity(intent);
										activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
									} catch (ActivityNotFoundException e) {
										// Without a player app, ImagePath.getDataToView turns the
										// path and name into the value passed to
										// VideoViewActivity.
										String path2 = ImagePath.getDataToView(path, name);
										Log.v("video path", path2 + "");
										Intent intent2 = new Intent(mContext, VideoViewActivity.class);
										intent2.putExtra("uri", path2);
										startActivity(intent2);
										activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
									}
								}
							});

							ll_share.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();

									// Sharing needs a network connection. Ids that start with
									// "file" were created locally by saveCanvas and are not yet
									// synced. For example "file123" is refused with a toast, and
									// any other id opens the confirmation.
									if (sessionManager.isNetworkAvailable()) {
										try {
											final String fileid = canvasfile.getFileid();

											if (fileid.length() > 4 && fileid.substring(0, 4).equalsIgnoreCase("file")) {
												Toast.makeText(activity, "Please wait a while, video is not sync yet.", 1).show();
											} else {
												AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
												alertDialogBuilder.setCancelable(true);
												alertDialogBuilder.setMessage("Do you want to share this video?");
												alertDialogBuilder
														.setCancelable(true)
														.setPositiveButton("Share", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.dismiss();
																dialog.cancel();

																// The share picker offers Facebook, Google+, other
																// apps and LyfeBucket. The Twitter row and its
																// divider are always hidden.
																final Dialog dialog_share = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
																dialog_share.setContentView(R.layout.dialog_share_canvas_content);
																dialog_share.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

																ImageView ivFacebook = (ImageView) dialog_share.findViewById(R.id.ivFacebook);
																ImageView ivGoogle = (ImageView) dialog_share.findViewById(R.id.ivGooglePlus);
																ImageView ivOther = (ImageView) dialog_share.findViewById(R.id.ivOther);
																ImageView ivLyfeBucket = (ImageView) dialog_share.findViewById(R.id.ivLyfeBucket);

																dialog_share.findViewById(R.id.llTwitter).setVisibility(View.GONE);
																dialog_share.findViewById(R.id.viewTwitter).setVisibility(View.GONE);

																// Untitled content cannot be shared inside
																// LyfeBucket, so that row and its divider are
																// hidden.
																if (isUntitled) {
																	dialog_share.findViewById(R.id.llLyfeBucket).setVisibility(View.GONE);
																	dialog_share.findViewById(R.id.viewLineLyfeBucket).setVisibility(View.GONE);
																} else {
																	dialog_share.findViewById(R.id.llLyfeBucket).setVisibility(View.VISIBLE);
																	dialog_share.findViewById(R.id.viewLineLyfeBucket).setVisibility(View.VISIBLE);
																}

																dialog_share.show();

																final File fileToUpload = new File(path);

																// Other apps receive the local file. Facebook and
																// Google+ instead receive the server URL fetched by
																// getContentFromWeb.
																ivOther.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		dialog_share.dismiss();
																		onShareClick(Uri.fromFile(fileToUpload));
																	}
																});

																ivLyfeBucket.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		dialog_share.dismiss();

																		// In-app sharing opens the friend list with type
																		// "canvascontent" and the synced file id.
																		Intent intent = new Intent(activity, MyFriendListFragment.class);
																		intent.putExtra("type", "canvascontent");
																		intent.putExtra("isCanvas", false);
																		intent.putExtra("id", fileid);
																		activity.startActivity(intent);
																		activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
																	}
																});

																ivFacebook.setOnClickListener(new OnClickListener() {
																	@Override
																	public void onClick(View v) {
																		dialog_share.dismiss();

																		try {
																			// The content URL is fetched first; the Facebook
																			// dialog opens only from that fetch's onPostExecute.
																			getContentFromWeb(canvasfile.getFileid(), true);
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
																		// The client starts connecting while the URL is
																		// fetched. signInWithGplus then shares at once if
																		// connected, or waits for onConnected or a failure
																		// to resolve.
																		mGoogleApiClient.connect();

																		try {
																			getContentFromWeb(canvasfile.getFileid(), false);
																		} catch (Exception e) {
																			isImageGetSuccess = false;
																			e.printStackTrace();
																		}
																	}
																});
															}
														})
														.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog, int id) {
																dialog.cancel();
															}
														});

												AlertDialog alertDialog = alertDialogBuilder.create();
												alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
												alertDialog.show();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
									}
								}

								private void onShareClick(Uri uriImage) {
									Intent emailIntent = new Intent();
									emailIntent.setAction(Intent.ACTION_SEND);
									emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
									emailIntent.putExtra(Intent.EXTRA_STREAM, uriImage);
									emailIntent.setType("video/*");
									PackageManager pm = getPackageManager();
									Intent sendIntent = new Intent(Intent.ACTION_SEND);
									sendIntent.setType("video/*");

									Intent openInChooser = Intent.createChooser(emailIntent, "Share via");

									// The installed handlers are found with a separate send
									// intent, so the email intent's later changes do not affect
									// the query.
									List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
									List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();

									for (int i = 0; i < resInfo.size(); i++) {
										// Repackage each target in a LabeledIntent
										ResolveInfo ri = resInfo.get(i);
										String packageName = ri.activityInfo.packageName;

										// An email package is not listed separately. Its name is
										// set as the package of the chooser's base intent.
										if (packageName.contains("android.email")) {
											emailIntent.setPackage(packageName);
										} else {
											Intent intent5 = new Intent();
											intent5.setComponent(new ComponentName(packageName, ri.activityInfo.name));
											intent5.setAction(Intent.ACTION_SEND);
											intent5.putExtra(Intent.EXTRA_STREAM, uriImage);
											intent5.setType("video/*");

											// A package containing "android.gm" adds the subject
											// to the base email intent and is listed without
											// EXTRA_TEXT. Other listed packages get the text
											// "Video".
											boolean isSkipShare = false;
											if (packageName.contains("twitter")) {
												isSkipShare = true;
											} else if (packageName.contains("facebook")) {
												isSkipShare = true;
											} else if (packageName.contains("android.apps.plus")) {
												isSkipShare = true;
											} else if (packageName.contains("android.gm")) {
												emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Video");
											} else {
												intent5.putExtra(Intent.EXTRA_TEXT, "Video");
											}

											if (isSkipShare == false) {
												intentList.add(new LabeledIntent(intent5, packageName, ri.loadLabel(pm), ri.icon));
											}
										}
									}

									// convert intentList to array
									LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);

									openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

									startActivity(openInChooser);
								}

								// Fetches the server record for a content id and, on a "Success"
								// status, keeps its "CanvasImages" value in imageUrl. Afterwards
								// it opens the Facebook share or starts Google+ sign-in, depending
								// on isForFacebook. Any failure, or an empty URL, ends in a toast.
								private void getContentFromWeb(final String id, final boolean isForFacebook) {
									new AsyncTask<Void, Void, Void>() {
										AllWebServiceReader aws = new AllWebServiceReader();

										@Override
										protected void onPreExecute() {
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
										protected Void doInBackground(
												Void... params) {
											try {
												String response = aws
														.ReadService(LyfeBucketUtils.GET_CANVAS_CONTENT_BY_CONTENTID
																+ id);

												Log.e("CANVASFILE RESPONSE",
														response + "");

												JSONObject jsonObject = new JSONObject(
														response);
												String status = jsonObject
														.getString("status");

												// A null or non-success status leaves
												// isImageGetSuccess false, and imageUrl keeps any
												// value from an earlier fetch.
												if (status != null
														&& status.equalsIgnoreCase("Success")) {
													imageUrl = jsonObject.getString("CanvasImages");
													isImageGetSuccess = true;
												} else {
													isImageGetSuccess = false;
												}
											} catch (Exception e) {
												isImageGetSuccess = false;
												e.printStackTrace();
											}

											return null;
										}

										@Override
										protected void onPostExecute(
												Void result) {
											super.onPostExecute(result);

											try {
												if (pd != null) {
													pd.dismiss();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}

											// The flag is cleared before use, so the next share
											// must fetch again even with the same imageUrl.
											if (isImageGetSuccess && imageUrl != null && imageUrl.length() > 0) {
												isImageGetSuccess = false;

												// The native Facebook share dialog is used when
												// present, tracked by uiHelper so onActivityResult
												// can report it. Otherwise ensureOpenSession opens a
												// session, and the feed dialog is published directly
												// only if that call returns true.
												if (isForFacebook) {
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
													} else if (ensureOpenSession()) {
														// Fallback when the native share dialog is unavailable
														publishFeedDialog(imageUrl, imageUrl);
													}
												} else {
													try {
														// This dialog stays up until onConnected dismisses
														// it.
														progressDialog = new ProgressDialog(activity);
														progressDialog.setMessage("Loading...");
														progressDialog.setCancelable(true);
														progressDialog.show();
													} catch (Exception e) {
														e.printStackTrace();
													}

													// Sets mSignInClicked, so the share runs on
													// connection, or right away if the client is already
													// connected.
													signInWithGplus();
												}
											} else {
												// The same toast covers a network failure, a
												// non-success status and an empty URL.
												Toast.makeText(activity, "Problem sharing content! Please try again...", Toast.LENGTH_SHORT).show();
											}
										}
									}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
								}

								// Closes any active Facebook session, then opens a new one with
								// PERMISSIONS if no opened session remains. Returning false means
								// the feed dialog waits for onSessionStateChanged; true is
								// returned only if an opened session is still found after the
								// close.
								private boolean ensureOpenSession() {
									if (Session.getActiveSession() != null) {
										Session.getActiveSession().closeAndClearTokenInformation();
									}

									if (Session.getActiveSession() == null ||
											Session.getActiveSession().isOpened() == false) {
										Session.openActiveSession(activity, true,
												PERMISSIONS, new Session.StatusCallback() {
													@Override
													public void call(
															Session session,
															SessionState state,
															Exception exception) {
														onSessionStateChanged(
																session,
																state,
																exception);
													}
												});
										// The open is asynchronous; the callback continues the
										// share once the session state changes.
										return false;
									}
									return true;
								}

								// Reacts only to an opened session. It asks the user before
								// publishing, and other states such as a failed login do nothing.
								private void onSessionStateChanged(Session session, SessionState state, Exception exception) {

									if (state.isOpened()) {
										Log.i("Create Token", "session opened");

										// Confirm publishes the feed dialog with imageUrl as both
										// link and picture. Quit clears the session and finishes
										// the whole activity.
										AlertDialog.Builder builder = new AlertDialog.Builder(activity);
										builder.setMessage(R.string.need_perms_alert_text);
										builder.setPositiveButton(R.string.need_perms_alert_button_ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												publishFeedDialog(imageUrl, imageUrl);
											}
										});
										builder.setNegativeButton(R.string.need_perms_alert_button_quit, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												if (Session.getActiveSession() != null) {
													Session.getActiveSession().closeAndClearTokenInformation();
												}

												activity.finish();
											}
										});

										builder.show();
									}
								}

								// Builds and shows a Facebook web feed dialog on the active
								// session with fixed name, caption and description, plus the given
								// link and picture.
								private void publishFeedDialog(String link, String picture) {
									// Need to Run this method in UI Thread
									// only....
									Bundle params = new Bundle();
									params.putString("name", "Lyfebucket");
									params.putString("caption", "A great social app to share your memories.");
									params.putString("description", "New way to share your memories with friends with full of security.");
									params.putString("link", link);
									params.putString("picture", picture);

									WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(activity, Session.getActiveSession(),
											params)).setOnCompleteListener(new WebDialog.OnCompleteListener() {
										@Override
										public void onComplete(Bundle values, FacebookException error) {
											// No error with a post id means posted, and the
											// session is then closed. No error without a post id
											// means the user cancelled in the dialog.
											if (error == null) {
												// When the story is posted,
												// echo the success and the
												// post Id.
												final String postId = values.getString("post_id");
												if (postId != null) {
													Toast.makeText(activity, "Posted story, id: " + postId, Toast.LENGTH_SHORT).show();

													if (Session.getActiveSession() != null) {
														Session.getActiveSession().closeAndClearTokenInformation();
													}
												} else {
													// User clicked the Cancel
													// button
													Toast.makeText(activity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
												}
											} else if (error instanceof FacebookOperationCanceledException) {
												// User clicked the "x" button
												Toast.makeText(activity.getApplicationContext(), "Publish cancelled", Toast.LENGTH_SHORT).show();
											} else {
												// Generic, ex: network error
												Toast.makeText(activity.getApplicationContext(), "Error posting story", Toast.LENGTH_SHORT).show();
											}
										}
									}).build();

									// Showing the dialog needs the UI thread. Its callers here are
									// dialog button callbacks and onPostExecute, which run there.
									feedDialog.show();
								}
							});

							ll_move.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Move turns on selection mode and redraws so the overlays
									// disappear. It then ticks the long-pressed cell through
									// changeSelection, making the count 1 and showing the Move
									// button.
									isMultiSelectionOn = true;
									notifyDataSetChanged();
									changeSelection(viewMain, position);
								}
							});
						}
					}

					// The long press is consumed in every case, including inside selection mode,
					// where nothing else happens.
					return true;
				}
			});

			return convertView;
		}
	}
}
