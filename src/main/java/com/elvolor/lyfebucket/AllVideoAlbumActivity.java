/*
 * Hosts the video-album screen, with three tabbed fragments, and lets the user add a video either
 * as a new album or to the one existing album titled "vidstation". addCanvas looks in the database
 * for that album and starts VideoLibraryActivity, directly or after a choice dialog.
 * onActivityResult sends the first picked path to VideoView_TrimActivity and passes the returned
 * path to saveCanvas. saveCanvas copies the file into the app media folder and writes Canvases and
 * CanvasFiles rows on a worker thread, then opens AllVideoLibraryGalleryActivity and finishes. The
 * fields isAddCanvas, title and imageList carry the user's choice across these separate activity
 * results, so they must be set before each result arrives.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.gallerychooser.VideoLibraryActivity;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.circlemenu.AllVidstationFragment;
import com.elvolor.lyfebucket.circlemenu.LyfeletVidstationFragment;
import com.elvolor.lyfebucket.circlemenu.MyVidstationFragment;
import com.elvolor.lyfebucket.helpscreen.VidStationHelpScreenActivity;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class AllVideoAlbumActivity extends FragmentActivity {

	/**
	 * Set to true whenever this activity leaves for the dashboard or the gallery; being public
	 * static, it outlives this instance and other classes can reach it.
	 */
	public static boolean isTaskCancelled = false;
	/**
	 * Opened in onCreate from the "NeverShow" preferences file and read only by showTips.
	 */
	private SharedPreferences mSharedPreferences;
	/**
	 * Static reference to the current instance, assigned first thing in onCreate and used as the
	 * Context by every listener, dialog and the save task.
	 */
	static Activity activity;

	public static DrawerLayout mDrawerLayout;
	private FragmentTabHost mTabHost;
	private ActionBar actionBar;
	private Button buttonAddCanvas;
	private Button btnInfo;

	private ProgressBar progressBar;
	private LinearLayout btnAllImageBack;
	private TextView textViewTitle;
	/**
	 * Request codes matched in onActivityResult; SELECT_VIDEO and EDITED_VIDEO_RESULT form the
	 * pick-then-trim chain.
	 */
	private static final int CAPTURE_VIDEO = 1;
	private static final int SELECT_VIDEO = 2;
	private static final int EDITED_VIDEO_RESULT = 10;
	/**
	 * Shared static database handle; db is reassigned by addCanvas on the UI thread and by the
	 * save task on a worker thread, and each user closes it when done.
	 */
	static DatabaseHandler dbHandler;
	static SQLiteDatabase db;
	private Uri videoUri;
	/**
	 * True means saveCanvas inserts a new Canvases row; false means the video is appended to the
	 * existing "vidstation" album. It is set in addCanvas or its dialog, before the picker starts.
	 */
	private boolean isAddCanvas = false;
	private int tabpos = 2;
	/**
	 * Album name used as CanvasTitle for a new album; filled from the picker's "title" extra or
	 * from the title dialog.
	 */
	private String title = "";
	/**
	 * Source paths that saveCanvas copies; rebuilt as a fresh one-element list in onActivityResult
	 * before each save.
	 */
	private ArrayList<String> imageList = null;
	static LyfeBucketUtils.TabLazyMain tabMainLazy;
	private HListView hlvListTabMain;
	static SessionManager sessionManager;
	public static Handler handlerLyfeBucketSync;
	/**
	 * Static so that onKeyDown can dismiss the dialog that the save task shows.
	 */
	static ProgressDialog pd;

	public static int gridItemPosition = 0;

	public static boolean isFromCanvasContentImages = false;
	public static ArrayList<String> listGalleryImagePath;
	public static ArrayList<AllBookGetSet> listAllBook;

	/**
	 * llPopup, btnMore and isMoreClicked change together: every handler that hides the popup also
	 * resets the button drawable and clears the flag.
	 */
	public static LinearLayout llPopup;
	public static Button btnMore;

	public static boolean isMoreClicked = false;
	LinearLayout llLogout;
	PopupWindow changeStatusPopUp;

	public static boolean isForMoveContent = false;

	/**
	 * Replaced in onCreate by the intent's list when the screen opens in move-content mode.
	 */
	public static ArrayList<String> contentIdList = new ArrayList<String>();

	int counter = 0;

	/**
	 * Builds the custom action bar, the tab host and the horizontal tab list, then wires the
	 * buttons. A dashboard launch goes straight to addCanvas through the data-limit check, and any
	 * other launch goes to showTips. The lint suppression covers the anonymous Handler created
	 * near the end.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_image_album_view);

		// Must be assigned before the DatabaseHandler, SessionManager and action-bar calls below,
		// which all use it.
		activity = this;
		LyfeBucketUtils.isAppRunning = true;

		// Entering the screen clears every notification posted through the shared manager;
		// onResume repeats this.
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		dbHandler = new DatabaseHandler(activity);
		sessionManager = new SessionManager(activity);
		SplashActivity.isLyfeBucketRunning = true;
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater mInflater = activity.getLayoutInflater();
		View mCustomView = mInflater.inflate(R.layout.actionbar_canvas, null);

		buttonAddCanvas = (Button) mCustomView.findViewById(R.id.buttonAddCanvas);
		btnInfo = (Button) mCustomView.findViewById(R.id.btnInfo);
		progressBar = (ProgressBar) mCustomView.findViewById(R.id.progressBar);
		textViewTitle = (TextView) mCustomView.findViewById(R.id.textviewAllImageViewTitle);

		btnMore = (Button) mCustomView.findViewById(R.id.buttonMoreCanvas);

		btnAllImageBack = (LinearLayout) mCustomView.findViewById(R.id.btnAllImageBack);
		// The inflated custom view stands in for the home icon and title, which were disabled just
		// above.
		actionBar.setCustomView(mCustomView, new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		textViewTitle.setText("Vid Station");


		llPopup = (LinearLayout) findViewById(R.id.llPopup);
		llPopup.setVisibility(View.GONE);

		// Mode 0 is Context.MODE_PRIVATE.
		mSharedPreferences = activity.getSharedPreferences("NeverShow", 0);

		// Must run before the setCurrentTab call below, because it assigns mTabHost.
		initTabHost();

		tabpos = getIntent().getIntExtra("tabpos", 0);
		gridItemPosition = getIntent().getIntExtra("gridItemPosition", 0);

		isFromCanvasContentImages = getIntent().getBooleanExtra("isFromCanvasContentImages", false);

		// Tab 2 ("Others") is selected regardless of the tabpos extra; onKeyDown treats it as the
		// home tab.
		mTabHost.setCurrentTab(2);
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		tabMainLazy = new LyfeBucketUtils.TabLazyMain(activity, 2, 2);
		hlvListTabMain.setAdapter(tabMainLazy);
		hlvListTabMain.setLongClickable(false);
		// The same extra is tested twice: tips are shown only when it is absent, and the add flow
		// starts only when it is present.
		if (!getIntent().getBooleanExtra("fromDashboard", false)) {
			showTips();
		}

		if (getIntent().getBooleanExtra("fromDashboard", false)) {

			try {
				// When the session reports its data limit exceeded, the limit dialog is shown
				// instead of starting an add; an exception from either path is only printed.
				if (sessionManager.isDataLimitExceeded()) {
					LyfeBucketUtils.showDataLimitDialog(activity, sessionManager);
				} else {

					addCanvas();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		isForMoveContent = getIntent().getBooleanExtra("isForMoveContent", false);
		// Move-content mode hides the add and info buttons and keeps the content IDs from the
		// intent; getStringArrayListExtra returns null if the extra is absent.
		if (isForMoveContent) {
			buttonAddCanvas.setVisibility(View.GONE);
			btnInfo.setVisibility(View.GONE);
			contentIdList = getIntent().getStringArrayListExtra("contentIdList");
		} else {
			buttonAddCanvas.setVisibility(View.VISIBLE);
			btnInfo.setVisibility(View.VISIBLE);
		}
		// Closes the popup and resets its state before returning to DashboardActivity, then
		// finishes this screen.
		btnAllImageBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isTaskCancelled = true;
				llPopup.setVisibility(View.GONE);
				btnMore.setBackgroundResource(R.drawable.more);
				isMoreClicked = false;
				Intent intent = new Intent(activity, DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();
			}
		});
		btnMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isMoreClicked) {
					btnMore.setBackgroundResource(R.drawable.more);
					llPopup.setVisibility(View.GONE);
					isMoreClicked = false;
				} else {
					btnMore.setBackgroundResource(R.drawable.more_hoverr);
					llPopup.setVisibility(View.VISIBLE);
					isMoreClicked = true;
				}
			}
		});
		final TextView tvAllLyfelet = (TextView) findViewById(R.id.tv_all_canvas);
		final TextView tvLyfeletcanvas = (TextView) findViewById(R.id.tv_lyfelet_canvas);
		final TextView tvOtherCanvas = (TextView) findViewById(R.id.tv_other_canvas);
		// Each of the three popup entries colours itself #F44236 and the other two #252525,
		// selects tab 0, 1 or 2, and closes the popup.
		tvAllLyfelet.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvAllLyfelet.setTextColor(Color.parseColor("#F44236"));
				tvLyfeletcanvas.setTextColor(Color.parseColor("#252525"));
				tvOtherCanvas.setTextColor(Color.parseColor("#252525"));
				mTabHost.setCurrentTab(0);
				llPopup.setVisibility(View.GONE);
				btnMore.setBackgroundResource(R.drawable.more);
				isMoreClicked = false;
			}
		});

		tvLyfeletcanvas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvAllLyfelet.setTextColor(Color.parseColor("#252525"));
				tvLyfeletcanvas.setTextColor(Color.parseColor("#F44236"));
				tvOtherCanvas.setTextColor(Color.parseColor("#252525"));
				mTabHost.setCurrentTab(1);
				llPopup.setVisibility(View.GONE);
				btnMore.setBackgroundResource(R.drawable.more);
				isMoreClicked = false;
			}
		});

		tvOtherCanvas.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tvAllLyfelet.setTextColor(Color.parseColor("#252525"));
				tvLyfeletcanvas.setTextColor(Color.parseColor("#252525"));
				tvOtherCanvas.setTextColor(Color.parseColor("#F44236"));
				mTabHost.setCurrentTab(2);
				llPopup.setVisibility(View.GONE);
				btnMore.setBackgroundResource(R.drawable.more);
				isMoreClicked = false;
			}
		});

		// Applies the same data-limit check as the dashboard launch before addCanvas.
		buttonAddCanvas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					if (sessionManager.isDataLimitExceeded()) {
						LyfeBucketUtils.showDataLimitDialog(activity, sessionManager);
					} else {

						addCanvas();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		btnInfo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(activity, VidStationHelpScreenActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});

		// On Sync: 101 shows the progress bar, 102 hides it
		handlerLyfeBucketSync = new Handler() {

			@Override
			public void handleMessage(Message msg) {

				if (msg.what == 101) {
					progressBar.setVisibility(View.VISIBLE);
				} else if (msg.what == 102) {
					progressBar.setVisibility(View.GONE);
				}
			}

		};

		// The handler only reacts to later messages, so the bar's starting state is taken from the
		// sync flag in case a sync is already running.
		if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		// Reset to an empty list on every creation of the activity.
		listGalleryImagePath = new ArrayList<String>();

	}

	/**
	 * Registers three tabs with the tags All, VidStation and Others, backed by
	 * AllVidstationFragment, LyfeletVidstationFragment and MyVidstationFragment. Their indices 0,
	 * 1 and 2 are the ones used by the popup handlers and onKeyDown.
	 */
	private void initTabHost() {

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.addTab(mTabHost.newTabSpec("All").setIndicator(buildTabLayout("All", 0)), AllVidstationFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("VidStation").setIndicator(buildTabLayout("VidStation", 1)), LyfeletVidstationFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("Others").setIndicator(buildTabLayout("Others", 2)), MyVidstationFragment.class, null);

		mTabHost.setCurrentTab(2);
	}

	/**
	 * Builds tab layout.
	 * 
	 * @param tag
	 * @param pos
	 * @return Layout.
	 */
	private View buildTabLayout(String tag, int pos) {

		// The icon view is hidden for every position, so the images set for positions 0 and 1 are
		// not displayed; the separator line is hidden for positions 0 to 2.
		View tab = getLayoutInflater().inflate(R.layout.tab_layout, null);
		TextView textView = (TextView) tab.findViewById(R.id.tabTitle);
		ImageView imageView = (ImageView) tab.findViewById(R.id.imgViewTabIcon);
		imageView.setVisibility(View.GONE);
		if (pos == 0) {
			tab.findViewById(R.id.viewLineTab).setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.book_icon);
		} else if (pos == 1) {
			tab.findViewById(R.id.viewLineTab).setVisibility(View.GONE);
			imageView.setImageResource(R.drawable.tab_vidstation_hover);
		} else if (pos == 2) {
			tab.findViewById(R.id.viewLineTab).setVisibility(View.GONE);
		}
		textView.setText(tag);
		return tab;
	}

	/**
	 * Chooses how a video is added. If getUntitledId finds no "vidstation" album, arr[0] is empty
	 * and flag becomes true, so the picker opens at once with the "album" extra and isAddCanvas
	 * true. If an album is found, or the query throws and flag stays false, a dialog offers a new
	 * album ("album", isAddCanvas true) or adding to the existing one ("albumchild", isAddCanvas
	 * false).
	 */
	private void addCanvas() {

		boolean flag = false;
		try {

			db = dbHandler.getReadableDatabase();
			String[] arr = getUntitledId(db);
			// Closed straight after the query; the finally block closes it again only if an
			// exception left it open.
			db.close();
			if (arr[0].length() > 0) {
				flag = false;
			} else {
				flag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		if (flag == true) {

			isAddCanvas = true;
			// From API 19 a scan request for the external storage root is sent, because
			// ACTION_MEDIA_MOUNTED may only be broadcast by the system there; older versions send
			// the mounted broadcast instead.
			if (Build.VERSION.SDK_INT >= 19) {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

			} else {
				activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

			}

			Intent intent = new Intent(activity, VideoLibraryActivity.class);
			intent.putExtra("album", true);
			// The result comes back to onActivityResult under SELECT_VIDEO, where isAddCanvas
			// decides whether the picker's title is used.
			startActivityForResult(intent, SELECT_VIDEO);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

		} else {

			final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.vidstation_add_dialog);
			dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			LinearLayout ll_vidstation = (LinearLayout) dialog.findViewById(R.id.ll_vistation);
			LinearLayout ll_videos = (LinearLayout) dialog.findViewById(R.id.ll_videos);
			dialog.show();
			ll_vidstation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					isAddCanvas = true;
					if (Build.VERSION.SDK_INT >= 19) {
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

					} else {
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

					}

					Intent intent = new Intent(activity, VideoLibraryActivity.class);
					intent.putExtra("album", true);
					startActivityForResult(intent, SELECT_VIDEO);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

				}
			});

			ll_videos.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					isAddCanvas = false;
					if (Build.VERSION.SDK_INT >= 19) {
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

					} else {
						activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));

					}
					Intent intent = new Intent(activity, VideoLibraryActivity.class);
					intent.putExtra("albumchild", true);
					startActivityForResult(intent, SELECT_VIDEO);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
		}
	}

	/**
	 * Persists the videos in imageList off the UI thread and then moves to the gallery screen. A
	 * new album gets an id of "canvas" followed by the time; for an existing album the id and
	 * creation time come from getUntitledId.
	 */
	private void saveCanvas(final boolean isForCanvas) {

		final ArrayList<String> fileList = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		// Milliseconds are zeroed, so the id and every timestamp written have whole-second
		// precision. For example, 10:15:30.742 becomes 10:15:30.000, and two saves within one
		// second produce the same "canvas" id.
		c.set(Calendar.MILLISECOND, 0);
		final long time = c.getTimeInMillis();
		final String vidid = "canvas" + time;
		new AsyncTask<Void, Void, Void>() {
			// isException drives the failure toast. The untitled fields default to "" and the save
			// time and change only in the append branch.
			boolean isException = false;
			private String untitledCanvasId = "";
			private long untitledTime = time;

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
				// The result of mkdirs is only logged, so a folder that cannot be created shows up
				// later as a copy IOException for each video.
				File directVideo = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/");

				if (!directVideo.exists()) {
					if (directVideo.mkdirs()) {
						Log.i("TTTT", "Created");
					} else {
						Log.i("TTT", "Not Created");
					}
				}
				try {
					db = dbHandler.getWritableDatabase();
					ContentValues cv = new ContentValues();

					if (isForCanvas) {
						cv.put("CanvasId", vidid);
						cv.put("CanvasTitle", title);
						cv.put("CanvasCoverImage", "");
						cv.put("IsSync", "false");
						cv.put("IsEdit", "true");
						cv.put("IsShared", "false");
						cv.put("UserId", sessionManager.getUserId());
						cv.put("IsDeleted", "false");
						cv.put("LastUpdatedDatetime", time);
						cv.put("CreatedDatetime", time);
						cv.put("Permission", "2");
						db.insert("Canvases", null, cv);

						// The destination name is the last path segment with spaces turned into
						// hyphens, e.g. "/sdcard/DCIM/my clip.mp4" becomes "my-clip.mp4". A
						// destination that already exists is reused without copying.
						for (int i = 0; i < imageList.size(); i++) {

							String pathArray[] = imageList.get(i).split("/");
							String name = pathArray[pathArray.length - 1].replaceAll(" ", "-");
							File f = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/" + name);
							if (!f.exists()) {
								// On a copy failure the partial copy is removed and the video is
								// skipped, so no path is listed and no CanvasFiles row is inserted.
								try {
									FileUtils.copyFile(new File(imageList.get(i)), f);
									Log.v("video", f.getAbsolutePath() + "");
								} catch (IOException e) {
									e.printStackTrace();
									isException = true;
									f.delete();
									continue;
								}
								System.gc();
							}

							fileList.add(f.getAbsolutePath());
							Calendar cal = Calendar.getInstance();
							long time2 = cal.getTimeInMillis();
							ContentValues cv1 = new ContentValues();
							// Unlike the album id, the file id uses the current untruncated
							// milliseconds.
							String fileid = "file" + time2;
							File file = new File(imageList.get(i));
							long length = 0;
							try {
								// The size is read from the source file (File.length gives 0 for a
								// missing file), added to the session's unsynced total and stored
								// in FieldOne.
								length = file.length();
							} catch (Exception e) {
								e.printStackTrace();
							}
							LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
							cv1.put("CanvasFileId", fileid);
							cv1.put("CanvasId", vidid);
							cv1.put("IsSync", "false");
							cv1.put("FileName", name);
							cv1.put("FieldOne", length);
							cv1.put("FileType", "video");
							cv1.put("IsDeleted", "false");
							cv1.put("IsShared", "false");
							cv1.put("CreatedDatetime", time);
							cv1.put("LastUpdatedDatetime", time);
							cv1.put("Title", "");
							cv1.put("ContentUpdatedTime", time);
							cv1.put("Permission", "rw");
							db.insert("CanvasFiles", null, cv1);
						}
					} else {

						// Looks up the "vidstation" album again on the writable connection. If
						// none exists, arr[1] is "" and Long.parseLong throws, so no rows are
						// written, isException is set, and untitledCanvasId stays "".
						String[] arr = getUntitledId(db);
						untitledCanvasId = arr[0];
						untitledTime = Long.parseLong(arr[1]);

						for (int i = 0; i < imageList.size(); i++) {

							String pathArray[] = imageList.get(i).split("/");
							String name = pathArray[pathArray.length - 1].replaceAll(" ", "-");
							// Same copy-and-record steps as the new-album branch, except that rows
							// point at the existing album id.
							File f = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/" + name);
							if (!f.exists()) {
								try {
									FileUtils.copyFile(new File(imageList.get(i)), f);
									Log.v("video", f.getAbsolutePath() + "");
								} catch (IOException e) {
									e.printStackTrace();
									isException = true;
									f.delete();
									continue;
								}
								System.gc();
							}

							fileList.add(f.getAbsolutePath());
							Calendar cal = Calendar.getInstance();
							long time2 = cal.getTimeInMillis();
							ContentValues cv1 = new ContentValues();
							String fileid = "file" + time2;
							File file = new File(imageList.get(i));
							long length = 0;
							try {
								length = file.length();
							} catch (Exception e) {
								e.printStackTrace();
							}
							LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
							cv1.put("CanvasFileId", fileid);
							cv1.put("CanvasId", untitledCanvasId);
							cv1.put("IsSync", "false");
							cv1.put("FileName", name);
							cv1.put("FieldOne", length);
							cv1.put("FileType", "video");
							cv1.put("IsDeleted", "false");
							cv1.put("IsShared", "false");
							cv1.put("CreatedDatetime", time);
							cv1.put("LastUpdatedDatetime", time);
							cv1.put("Title", "");
							cv1.put("ContentUpdatedTime", time);
							cv1.put("Permission", "rw");
							db.insert("CanvasFiles", null, cv1);
						}
					}

					// Closed here on success; the catch block closes it only if it is still open.
					db.close();
				} catch (Exception e) {
					isException = true;
					if (db != null && db.isOpen()) {
						db.close();
					}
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
				// A duration of 0 is Toast.LENGTH_SHORT.
				if (isException == true) {
					Toast.makeText(activity, "Something went wrong!", 0).show();
				}

				// Runs even after a failure. fileList holds only the paths whose copy succeeded or
				// already existed, and the current canvas id saved in the session matches the
				// "canvasid" extra.
				try {
					Intent intentImages = new Intent(activity, AllVideoLibraryGalleryActivity.class);

					// A new album passes its own id, time and title; the append case passes the
					// looked-up values and the fixed name "vidstation".
					if (isForCanvas) {
						sessionManager.saveCurrentCanvasId(vidid);
						intentImages.putExtra("canvasid", vidid);
						intentImages.putExtra("canvastime", time);
						intentImages.putExtra("bookname", title);
					} else {
						sessionManager.saveCurrentCanvasId(untitledCanvasId);
						intentImages.putExtra("canvasid", untitledCanvasId);
						intentImages.putExtra("canvastime", untitledTime);
						intentImages.putExtra("bookname", "vidstation");
					}

					intentImages.putStringArrayListExtra("paths", fileList);
					intentImages.putExtra("iscanvas", true);
					intentImages.putExtra("isFromMyCanvases", true);
					LyfeBucketUtils.isCanvasShared = false; // Mine canvas
					isTaskCancelled = true;
					startActivity(intentImages);
					activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);

					// Finishing here means back from the gallery does not return to this screen.
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();

				}

			};

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Returns {CanvasId, CreatedDatetime as text} for albums titled "vidstation"
	 * (case-insensitive) with Permission '2'. With several matches, the last row in cursor order
	 * wins, as there is no ORDER BY. With none, {"", ""} is returned, which callers detect through
	 * an empty first element.
	 */
	private String[] getUntitledId(SQLiteDatabase db) {
		String array[] = { "", "" };
		String query = "SELECT * FROM Canvases WHERE CanvasTitle = 'vidstation' COLLATE NOCASE AND Permission='2'";
		Cursor cursor = db.rawQuery(query, null);
		if (cursor.moveToFirst()) {
			do {

				String canvasid = cursor.getString(cursor.getColumnIndex("CanvasId"));
				long cr = cursor.getLong(cursor.getColumnIndex("CreatedDatetime"));
				String time = String.valueOf(cr);
				array[0] = canvasid;
				array[1] = time;

			} while (cursor.moveToNext());
		}
		cursor.close();
		return array;
	}

	/**
	 * Routes each result. SELECT_VIDEO starts the trim screen for the first picked path;
	 * EDITED_VIDEO_RESULT saves the trimmed path under the current isAddCanvas. CAPTURE_VIDEO
	 * resolves videoUri to a file path and asks for a title before saving. A result other than
	 * RESULT_OK does nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case CAPTURE_VIDEO:
			if (resultCode == RESULT_OK) {

				imageList = new ArrayList<String>();
				Uri vid = videoUri;

				Log.d("uri", "" + vid.toString());
				String videoPath = "";
				// ImagePath.getPath is used from API 19; earlier versions use getRealPathFromURI
				// on an ImagePath instance.
				if (Build.VERSION.SDK_INT >= 19) {
					videoPath = ImagePath.getPath(activity, vid);
				} else {
					ImagePath imagePath = new ImagePath(activity);
					videoPath = imagePath.getRealPathFromURI(vid);
				}

				imageList.add(videoPath);

				if (imageList.size() > 0) {
					final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.dialog_note_content_image_title);
					final EditText edtTitle = (EditText) dialog.findViewById(R.id.editText_noteContentTitle);
					Button btnSave = (Button) dialog.findViewById(R.id.btn_save);
					Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
					// The cancel button is hidden, so the dialog's own buttons offer only Save.
					btnCancel.setVisibility(View.GONE);
					dialog.show();

					Calendar calendar = Calendar.getInstance();
					long millis = calendar.getTimeInMillis();

					Date date = new Date(millis);
					// The title is prefilled with today's date in the dd-MMM-yy pattern.
					String time = new SimpleDateFormat("dd-MMM-yy").format(date);
					edtTitle.setText(time);

					btnSave.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							title = edtTitle.getText().toString();
							// A title that is blank after trimming is rejected with a toast and
							// the dialog stays open.
							if (title.trim().length() > 0) {
								dialog.dismiss();
								saveCanvas(isAddCanvas);
							} else {
								Toast.makeText(activity, "Sorry, Vid Station can not be created without its title.", Toast.LENGTH_LONG).show();
							}
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							dialog.dismiss();
						}

					});

				} else {
					Toast.makeText(activity, "No video attached. Deleting Vid Station.", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case SELECT_VIDEO:
			if (resultCode == RESULT_OK) {

				if (isAddCanvas) {
					// Only the new-album mode takes the title from the picker; the append mode
					// keeps title unchanged, and saveCanvas ignores it for the append.
					title = data.getStringExtra("title");
					String[] all_path = data.getStringArrayExtra("all_path");
					// Only the first selected path goes on to trimming; a null or empty array ends
					// the flow with nothing saved.
					if (all_path != null && all_path.length > 0) {
						Intent intent = new Intent(activity, VideoView_TrimActivity.class);
						intent.putExtra("videoPath", all_path[0]);
						startActivityForResult(intent, EDITED_VIDEO_RESULT);
						activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					}

				} else {
					String[] all_path = data.getStringArrayExtra("all_path");
					if (all_path != null && all_path.length > 0) {
						Intent intent = new Intent(activity, VideoView_TrimActivity.class);
						intent.putExtra("videoPath", all_path[0]);
						startActivityForResult(intent, EDITED_VIDEO_RESULT);
						activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					}
				}

			}

			break;
		case EDITED_VIDEO_RESULT:
			if (resultCode == RESULT_OK) {
				try {
					// The trim screen's "videoPath" becomes the only entry of a fresh imageList.
					String path = data.getStringExtra("videoPath");
					imageList = new ArrayList<String>();
					imageList.add(path);

					if (imageList.size() > 0) {
						saveCanvas(isAddCanvas);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "Problem trimming video! Please try again...", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * Back first dismisses any save dialog. On tabs 0 or 1 it switches to tab 2 and returns
	 * without passing the key to the superclass; on tab 2 it opens the dashboard and finishes
	 * before the superclass call.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			try {
				if (pd != null) {
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mTabHost.getCurrentTab() != 2) {
				mTabHost.setCurrentTab(2);
				return false;
			} else {

				isTaskCancelled = true;
				Intent intent = new Intent(activity, DashboardActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
				finish();
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		// isAppRunning is true only between onResume and onPause, and each resume clears pending
		// notifications.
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

	/**
	 * Opens the help screen unless the "allVideoAlbum" preference holds the value "allVideoAlbum"
	 * or the shared utilities flag says the tips were already shown.
	 */
	private void showTips() {

		try {

			if (!mSharedPreferences.getString("allVideoAlbum", "").equals("allVideoAlbum") && LyfeBucketUtils.isVidStationTipsShown == false) {
				Intent intent = new Intent(activity, VidStationHelpScreenActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Analytics start here pairs with the stop in onStop; exceptions from the trackers are only
	 * printed, so they do not break the lifecycle call.
	 */
	@Override
	public void onStart() {

		super.onStart();
		try {
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Vidstation");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {

		super.onStop();
		try {

			EasyTracker.getInstance(this).activityStop(this);
			AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

}
