/*
 * Builds the main dashboard screen. It wires navigation taps that each open another screen and
 * finish this one, shows the profile photo, and fills summary panels for notifications, lyfelets,
 * notes, canvases, vidstations, buckets and groups from the local SQLite database. The loaders are
 * AsyncTasks chained through their onPostExecute callbacks in the order notifications, books,
 * notes, canvases, vidstations, buckets, groups, and they share the one db field plus the
 * per-category item lists and created-time lists. Counts and panel visibility come from database
 * rows, from counts saved in SessionManager, or from message 6 posted to the static
 * handlerDashboard, which sets isCountFromService so the loaders stop overwriting counts. A second
 * static handler toggles the sync progress bar, and the back key leads to an exit path that resets
 * shared state and relaunches this activity with an Exit extra so that it finishes.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.circlemenu.CircularImageView;
import com.elvolor.lyfebucket.circlemenu.GroupActivity;
import com.elvolor.lyfebucket.circlemenu.MyCanvasesFragment;
import com.elvolor.lyfebucket.circlemenu.MyProfileFragment;
import com.elvolor.lyfebucket.circlemenu.MyVidstationFragment;
import com.elvolor.lyfebucket.circlemenu.NotificationActivity;
import com.elvolor.lyfebucket.circlemenu.TrashActivity;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.pojo.BucketGetSet;
import com.elvolor.lyfebucket.pojo.Group;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.pojo.NotificationGetSet;
import com.elvolor.lyfebucket.services.AllLyfeBucketCountService;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DashboardActivity extends Activity {
	/**
	 * Static so that code outside this activity can post to it. Message 5 reloads the profile
	 * photo, and message 6 carries a count with arg1 picking the category (1 to 5) and arg2
	 * holding the value. It is replaced on every onCreate, so posts always reach the handler of
	 * the most recently created dashboard.
	 */
	public static Handler handlerDashboard;
	/**
	 * Set to true on both exit paths: when onCreate sees the Exit extra and at the end of exitApp.
	 */
	static boolean isTaskCancelled;
	private ImageView imageViewProfile, addLyfeletDashboard,
			addCanvasDashboard, addNoteDashboard, addVidstationDashboard,
			addCanvasOnDashboard, addVidStationDashboard;
	/**
	 * Static handler for the action-bar progress bar: message 101 shows it and message 102 hides
	 * it; any other message is ignored.
	 */
	public static Handler handlerLyfeBucketSync;
	private HListView hlist, hlistVidstation, hlvListTabMain;
	private LinearLayout llLyfeletMain, llCanvasMain, llVidstationMain,
			llBookNoteMain, llCanvasSecond, llCanvas_vid_Main,
			llLyfeletmainDashboard, llNoteMainDashboard,
			llAddLyfeletDashboard, llVidstationSecond, llAddNoteDashboard,
			llAddCanvasDashboard, llAddVidstationDashboard,
			llArchives, llNotificationMain,
			llGroupMain, llBucketMain, llLyfeletImageMain;
	private RelativeLayout llNotification;
	private TextView textViewUserName, textViewCanvasCount,
			textViewVidStationCount, textViewLyfeletCount, textViewNoteCount,
			textViewGroupCount, textViewBucketCount, textViewNotifCount;
	/**
	 * Shared by every loader task. Each task assigns it from getReadableDatabase and closes it in
	 * a finally block, and asynctaskGetNoteByBookId reopens it itself when it finds it null or
	 * closed.
	 */
	private SQLiteDatabase db;
	private DatabaseHandler dbHandler;
	private SessionManager sessionManager;
	private DashboardLazy lazyVidstation, lazyCanvas;
	private DashboardNoteLazy noteAdapter;
	private ListView listViewLyfelet, listViewNote,
			listViewNotificationDashboard, listViewGroup, listViewBucket;
	private FrameLayout frameCanvasMain, frameVidstationMain;
	private Activity activity;
	/**
	 * The isNotified flags choose between refreshing the existing list in place and calling
	 * notifyDataSetChanged, or building a fresh adapter; each flag is reset to false after its
	 * refresh. isCountFromService becomes true on the first count message, and from then on the
	 * loaders leave the count views alone.
	 */
	private boolean isNotifiedBook = false, isNotifiedNote = false,
			isNotifiedCanvas = false, isNotifiedVidstation = false,
			isNotifiedBucket = false, isCountFromService = false;
	/**
	 * Item lists behind the dashboard adapters; the canvas and vidstation lists are replaced after
	 * loading by copies that start with a blank entry.
	 */
	private ArrayList<AllBookGetSet> listAllBook, listAllCanvas,
			listAllVidstation;
	private ArrayList<Group> listAllGroups;
	private ArrayList<BucketGetSet> listAllBuckets;
	private ArrayList<NotificationGetSet> arrayListNotification;
	/**
	 * Created times of entries already placed in the matching list. Loaders skip any database row
	 * whose created time is already recorded, so each list holds at most one entry per created
	 * time.
	 */
	private ArrayList<Long> listCreatedTimeBook, listCreatedTimeNote,
			listCreatedTimeCanvas, listCreatedTimeVidstation,
			listCreatedTimeBucket;
	private DashboardNotifLazy notifLazy;
	private DashboardGroupLazy groupLazy;
	private DashboardLyfeletLazy adapterLyfelet;
	private DashboardBucketLazy adapterBucket;
	private ArrayList<NoteGetSet> listAllNote;
	/**
	 * Per-category counts shown on the dashboard. They are written by the loaders (partly on
	 * background threads) and by the handler on the UI thread.
	 */
	private int lyfelet_count = 0, bucket_count = 0, canvas_count = 0,
			vidStation_count = 0, note_count = 0;
	private ProgressDialog pd;
	/**
	 * Screen density factor used to turn dp heights into pixels, e.g. 150 dp at density 2.0
	 * becomes 300 px and 250 dp becomes 500 px.
	 */
	private float densitycount = 0f;
	private ActionBar actionBar;
	private LinearLayout btnSearch;
	private ProgressBar progressBar;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);
		activity = DashboardActivity.this;
		// An Exit extra means this launch came from exitApp, which starts this activity with
		// CLEAR_TOP; the flag is set and finish is requested so the relaunched dashboard closes
		// itself.
		if (getIntent().getBooleanExtra("Exit", false)) {
			isTaskCancelled = true;
			finish();
		}

		// Replaces the default action-bar content with a custom full-width view holding the search
		// button, a profile image and the sync progress bar.
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_dashboard, null);
		btnSearch = (LinearLayout) customView.findViewById(R.id.btnSearch);
		imageViewProfile = (CircularImageView) customView
				.findViewById(R.id.ivProfilePicture);
		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		// Horizontal tab strip filled by LyfeBucketUtils.TabLazyMain with the size arguments 25
		// and 25; long presses on it are turned off.
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);
		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 25));
		hlvListTabMain.setLongClickable(false);

		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);

		densitycount = activity.getResources().getDisplayMetrics().density;

		// The profile image is looked up again in the activity layout, replacing the reference
		// taken from the action-bar view, so the photo loading, the handler's message 5 and the
		// click listener below all use this view.
		imageViewProfile = (ImageView) findViewById(R.id.ivProfilePicture);
		textViewUserName = (TextView) findViewById(R.id.textViewUserName);
		llArchives = (LinearLayout) findViewById(R.id.llArchives);
		llNotificationMain = (LinearLayout) findViewById(R.id.llNotificationMain);
		llGroupMain = (LinearLayout) findViewById(R.id.llGroupMain);
		llBucketMain = (LinearLayout) findViewById(R.id.llBucketMain);
		llNotification = (RelativeLayout) findViewById(R.id.llNotification);
		textViewNotifCount = (TextView) findViewById(R.id.textViewNotificationCountDashboard);
		hlist = (HListView) findViewById(R.id.hlvList);
		hlistVidstation = (HListView) findViewById(R.id.hlvListVid);
		textViewCanvasCount = (TextView) findViewById(R.id.textViewCanvasCount);
		textViewVidStationCount = (TextView) findViewById(R.id.textViewVidCount);
		textViewLyfeletCount = (TextView) findViewById(R.id.textViewLyfeletCount);
		textViewNoteCount = (TextView) findViewById(R.id.textViewNoteCount);
		textViewGroupCount = (TextView) findViewById(R.id.textViewGroupCount);
		textViewBucketCount = (TextView) findViewById(R.id.textViewBucketCount);
		listViewLyfelet = (ListView) findViewById(R.id.listViewLyfelet);
		listViewNote = (ListView) findViewById(R.id.listViewNote);
		listViewGroup = (ListView) findViewById(R.id.listViewGroup);
		listViewBucket = (ListView) findViewById(R.id.listViewBucket);
		listViewNotificationDashboard = (ListView) findViewById(R.id.listViewNotificationDashboard);
		llLyfeletMain = (LinearLayout) findViewById(R.id.llLyfeletMain);
		llLyfeletImageMain = (LinearLayout) findViewById(R.id.llLyfeletImageMain);
		llCanvasMain = (LinearLayout) findViewById(R.id.llCanvasMain);
		llVidstationMain = (LinearLayout) findViewById(R.id.llVidstationMain);
		llBookNoteMain = (LinearLayout) findViewById(R.id.llBookNoteMain);
		llCanvasSecond = (LinearLayout) findViewById(R.id.llCanvasSecond);
		llCanvas_vid_Main = (LinearLayout) findViewById(R.id.llCanvas_vid_Main);
		frameCanvasMain = (FrameLayout) findViewById(R.id.frameCanvasMain);
		frameVidstationMain = (FrameLayout) findViewById(R.id.frameVidstationMain);
		llLyfeletmainDashboard = (LinearLayout) findViewById(R.id.llLyfeletMainDashBoard);
		llNoteMainDashboard = (LinearLayout) findViewById(R.id.llNoteMainDashboard);
		addLyfeletDashboard = (ImageView) findViewById(R.id.addLyfeletDashboard);
		addCanvasDashboard = (ImageView) findViewById(R.id.addCanvasDashboard);
		addNoteDashboard = (ImageView) findViewById(R.id.addNoteDashboard);
		addVidstationDashboard = (ImageView) findViewById(R.id.addVidstationDashboard);
		addCanvasOnDashboard = (ImageView) findViewById(R.id.addCanvasOnDashboard);
		addVidStationDashboard = (ImageView) findViewById(R.id.addVidStationDashboard);
		llAddLyfeletDashboard = (LinearLayout) findViewById(R.id.llAddLyfeletDashboard);
		llAddNoteDashboard = (LinearLayout) findViewById(R.id.llAddNoteDashboard);
		llAddCanvasDashboard = (LinearLayout) findViewById(R.id.llAddCanvasDashboard);
		llVidstationSecond = (LinearLayout) findViewById(R.id.llVidstationSecond);
		llAddVidstationDashboard = (LinearLayout) findViewById(R.id.llAddVidstationDashboard);
		// The lists are created before any loader runs or any count message can arrive, because
		// the handler's count cases read their sizes.
		arrayListNotification = new ArrayList<NotificationGetSet>();
		listAllBook = new ArrayList<AllBookGetSet>();
		listAllCanvas = new ArrayList<AllBookGetSet>();
		listAllVidstation = new ArrayList<AllBookGetSet>();
		listAllNote = new ArrayList<NoteGetSet>();
		listAllGroups = new ArrayList<Group>();
		listAllBuckets = new ArrayList<BucketGetSet>();
		listCreatedTimeBook = new ArrayList<Long>();
		listCreatedTimeCanvas = new ArrayList<Long>();
		listCreatedTimeNote = new ArrayList<Long>();
		listCreatedTimeVidstation = new ArrayList<Long>();
		listCreatedTimeBucket = new ArrayList<Long>();

		// Every navigation listener below starts its target screen with a transition animation and
		// then finishes this activity, so the dashboard is rebuilt from scratch, with all loaders
		// rerun, whenever it is opened again.
		addLyfeletDashboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BookFirstPage.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_top);
				finish();
			}
		});

		// The add buttons for canvases and vidstations pass fromDashboard=true to the album
		// screens; the panel taps further down open the same screens without that extra.
		addCanvasDashboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AllImageAlbumActivity.class);
				intent.putExtra("fromDashboard", true);
				startActivity(intent);
				activity.overridePendingTransition(
						R.anim.activity_close_enter,
						R.anim.activity_close_exit);
				finish();
			}
		});

		addCanvasOnDashboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AllImageAlbumActivity.class);
				intent.putExtra("fromDashboard", true);
				startActivity(intent);
				activity.overridePendingTransition(
						R.anim.activity_close_enter,
						R.anim.activity_close_exit);
				finish();
			}
		});

		addVidstationDashboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AllVideoAlbumActivity.class);
				intent.putExtra("fromDashboard", true);
				startActivity(intent);
				activity.overridePendingTransition(
						R.anim.activity_close_enter,
						R.anim.activity_close_exit);
				finish();
			}
		});

		addVidStationDashboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						AllVideoAlbumActivity.class);
				intent.putExtra("fromDashboard", true);
				startActivity(intent);
				activity.overridePendingTransition(
						R.anim.activity_close_enter,
						R.anim.activity_close_exit);
				finish();
			}
		});

		// The add-note button opens the same BookFirstPage screen as the add-lyfelet button.
		addNoteDashboard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BookFirstPage.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_top);
				finish();
			}
		});

		llGroupMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, GroupActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_top);
				finish();
			}
		});

		// The bucket panel opens BucketListActivity without extras, while a tap on a bucket row
		// passes tabpos 0.
		llBucketMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, BucketListActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_top);
				finish();
			}
		});

		// Panel taps that open a full list first stop AllLyfeBucketCountService and clear the
		// first-sync-count flag in the session; a failure there is only logged and navigation
		// still proceeds.
		llCanvasMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.stopService(new Intent(activity,
							AllLyfeBucketCountService.class));
					sessionManager.setIsFirstSyncCount(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(DashboardActivity.this,
						AllImageAlbumActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});

		llVidstationMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.stopService(new Intent(activity,
							AllLyfeBucketCountService.class));
					sessionManager.setIsFirstSyncCount(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(DashboardActivity.this,
						AllVideoAlbumActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});

		// Search opens SearchActivity and finishes the dashboard, like the other navigation
		// targets.
		btnSearch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, SearchActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				activity.finish();
			}
		});

		// The saved photo lives at <filesDir>/profilepic_<userId>.jpg and is used only when it is
		// a regular file larger than 512 bytes; e.g. a 300-byte file falls back to the default
		// picture, which is drawn centred rather than cropped.
		File file = new File(activity.getFilesDir() + "/profilepic_"
				+ sessionManager.getUserId() + ".jpg");
		if (!file.isDirectory() && file.exists() && file.length() > 512) {
			imageViewProfile.setScaleType(ScaleType.CENTER_CROP);
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			imageViewProfile.setImageBitmap(bitmap);
		} else {
			imageViewProfile.setScaleType(ScaleType.CENTER);
			imageViewProfile.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), R.drawable.default_profile_picture));
			// When there is no usable photo during a first sync, a cancelable progress dialog is
			// shown; handler message 5 dismisses it once it is told the photo is ready.
			try {
				if (sessionManager.getIsFirstSync()) {
					pd = new ProgressDialog(activity);
					pd.setMessage("Fetching profile photo...");
					pd.setCancelable(true);
					pd.show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The user name from the session is passed through Time.toDisplayCase before display.
		textViewUserName.setText(Time.toDisplayCase(sessionManager
				.getUserName()));

		// Tapping the profile photo stops the count service and opens MyProfileFragment.
		imageViewProfile.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.stopService(new Intent(activity,
							AllLyfeBucketCountService.class));
					sessionManager.setIsFirstSyncCount(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(activity, MyProfileFragment.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.slide_in_top,
						R.anim.slide_out_top);
				finish();
			}
		});

		llArchives.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, TrashActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab,
						R.anim.push_left_out_tab);
				activity.finish();
			}
		});

		// The notification badge area opens MyProfileFragment, while the notification panel below
		// opens NotificationActivity.
		llNotification.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, MyProfileFragment.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab,
						R.anim.push_left_out_tab);
				activity.finish();
			}
		});

		llNotificationMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						NotificationActivity.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.push_left_in_tab,
						R.anim.push_left_out_tab);
				activity.finish();
			}
		});

		llLyfeletMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.stopService(new Intent(activity,
							AllLyfeBucketCountService.class));
					sessionManager.setIsFirstSyncCount(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(DashboardActivity.this,
						BookListFragment.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});

		// The lyfelet image panel and the lyfelet panel share the same behaviour: stop the count
		// service and open BookListFragment.
		llLyfeletImageMain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					activity.stopService(new Intent(activity,
							AllLyfeBucketCountService.class));
					sessionManager.setIsFirstSyncCount(false);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Intent intent = new Intent(DashboardActivity.this,
						BookListFragment.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				finish();
			}
		});

		// Starts the loader chain. GetNotification's onPostExecute starts the book loader, which
		// starts the notes loader, then canvases, vidstations, buckets and finally groups, so the
		// loads run one after another even though each uses the thread-pool executor.
		GetNotification getNotification = new GetNotification();
		getNotification.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);

		// Created on the UI thread, so its messages are handled there and may update views
		// directly.
		handlerDashboard = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 5: // profile picture
					// Message 5 dismisses the first-sync progress dialog and reloads the photo
					// with the same 512-byte rule used in onCreate, falling back to the centred
					// default picture; errors in either step are logged separately.
					if (imageViewProfile != null) {
						try {
							if (pd != null && pd.isShowing()) {
								pd.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							File file = new File(activity.getFilesDir()
									+ "/profilepic_"
									+ sessionManager.getUserId() + ".jpg");
							if (!file.isDirectory() && file.exists()
									&& file.length() > 512) {
								imageViewProfile
										.setScaleType(ScaleType.CENTER_CROP);
								Bitmap bitmap = BitmapFactory
										.decodeFile(file.getAbsolutePath());
								imageViewProfile.setImageBitmap(bitmap);
							} else {
								imageViewProfile
										.setScaleType(ScaleType.CENTER);
								imageViewProfile.setImageBitmap(BitmapFactory
										.decodeResource(getResources(),
												R.drawable.default_profile_picture));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					break;

				case 6: // counts
					// Any count message marks counts as service-driven, so later loader results no
					// longer overwrite the count views.
					isCountFromService = true;
					try {
						switch (msg.arg1) {
						// arg1 1 is lyfelets: arg2 becomes the count and is saved to the session.
						// A count of 0 shows the add panel instead of the list panel, and a value
						// above 99 sets the text size to 65sp, e.g. 120 gets 65sp while 99 keeps
						// the current size.
						case 1:
							// update lyfelet count and hide/show layout
							// respectively
							lyfelet_count = msg.arg2;
							if (lyfelet_count > 99) {
								textViewLyfeletCount.setTextSize(
										TypedValue.COMPLEX_UNIT_SP, 65f);
							}

							sessionManager.saveLyfeletCount(lyfelet_count);
							if (lyfelet_count == 0) {
								llLyfeletmainDashboard.setVisibility(View.GONE);
								llAddLyfeletDashboard
										.setVisibility(View.VISIBLE);
							} else {
								llLyfeletmainDashboard
										.setVisibility(View.VISIBLE);
								llAddLyfeletDashboard.setVisibility(View.GONE);
								textViewLyfeletCount.setText(""
										+ lyfelet_count);
							}
							break;
						// arg1 2 is notes, with the same pattern and a 50sp size above 99. The
						// combined book/note panel is 150dp high while both lists are empty and
						// 250dp otherwise, e.g. 375 px at density 1.5.
						case 2:
							note_count = msg.arg2;
							if (note_count > 99) {
								textViewNoteCount.setTextSize(
										TypedValue.COMPLEX_UNIT_SP, 50f);
							}

							sessionManager.saveNoteCount(note_count);
							if (note_count == 0) {
								llAddNoteDashboard.setVisibility(View.VISIBLE);
								llNoteMainDashboard.setVisibility(View.GONE);
							} else {
								llAddNoteDashboard.setVisibility(View.GONE);
								llNoteMainDashboard.setVisibility(View.VISIBLE);
								textViewNoteCount.setText("" + note_count);
							}
							if ((listAllBook.size() == 0)
									&& (listAllNote.size() == 0)) {
								int height = (int) (150 * densitycount);
								llBookNoteMain.getLayoutParams().height = height;
							} else {
								int height = (int) (250 * densitycount);
								llBookNoteMain.getLayoutParams().height = height;
							}
							break;
						// arg1 3 is canvases: above 9 sets 55sp, and 0 hides both canvas panels
						// and shows the add panel. The height follows listAllCanvas, which after
						// loading carries a leading blank entry, so fewer than 2 entries gives
						// 150dp and 2 or more gives 250dp.
						case 3:
							canvas_count = msg.arg2;

							if (canvas_count > 9) {
								textViewCanvasCount.setTextSize(
										TypedValue.COMPLEX_UNIT_SP, 55f);
							}
							sessionManager.saveCanvasCount(canvas_count);
							if (canvas_count == 0) {
								llCanvasMain.setVisibility(View.GONE);
								llAddCanvasDashboard.setVisibility(View.VISIBLE);
								llCanvasSecond.setVisibility(View.GONE);
							} else {
								llCanvasMain.setVisibility(View.VISIBLE);
								llAddCanvasDashboard.setVisibility(View.GONE);
								llCanvasSecond.setVisibility(View.VISIBLE);
								textViewCanvasCount.setText("" + canvas_count);
							}

							// The canvas and vidstation cases both set llCanvas_vid_Main's height,
							// so whichever message arrives later decides it.
							if (listAllCanvas.size() < 2) {
								int height = (int) (150 * densitycount);
								frameCanvasMain.getLayoutParams().height = height;
								llCanvas_vid_Main.getLayoutParams().height = height;
							} else {
								int height = (int) (250 * densitycount);
								frameCanvasMain.getLayoutParams().height = height;
								llCanvas_vid_Main.getLayoutParams().height = height;
							}
							break;
						// arg1 4 is vidstations, with the same rules as canvases. In addition,
						// when both the canvas and vidstation counts are 0 the two frames are
						// hidden and the shared llCanvas_vid_Main panel is shown; otherwise the
						// frames are shown and that panel hidden.
						case 4:
							vidStation_count = msg.arg2;

							if (vidStation_count > 9) {
								textViewVidStationCount.setTextSize(
										TypedValue.COMPLEX_UNIT_SP, 55f);
							}

							sessionManager.saveVidstationCount(vidStation_count);
							if (vidStation_count == 0) {
								llVidstationSecond.setVisibility(View.GONE);
								llAddVidstationDashboard
										.setVisibility(View.VISIBLE);
								llVidstationMain.setVisibility(View.GONE);
							} else {
								llVidstationSecond.setVisibility(View.VISIBLE);
								llAddVidstationDashboard
										.setVisibility(View.GONE);
								llVidstationMain.setVisibility(View.VISIBLE);
								textViewVidStationCount.setText(""
										+ vidStation_count);
							}

							if (listAllVidstation.size() < 2) {
								int height = (int) (150 * densitycount);
								frameVidstationMain.getLayoutParams().height = height;
								llCanvas_vid_Main.getLayoutParams().height = height;
							} else {
								int height = (int) (250 * densitycount);
								frameVidstationMain.getLayoutParams().height = height;
								llCanvas_vid_Main.getLayoutParams().height = height;
							}

							// canvas_count here may come from an earlier arg1 3 message or from
							// the canvas loader, whichever wrote it last.
							if ((canvas_count == 0) && (vidStation_count == 0)) {
								frameVidstationMain.setVisibility(View.GONE);
								frameCanvasMain.setVisibility(View.GONE);
								llCanvas_vid_Main.setVisibility(View.VISIBLE);
							} else {
								frameVidstationMain.setVisibility(View.VISIBLE);
								frameCanvasMain.setVisibility(View.VISIBLE);
								llCanvas_vid_Main.setVisibility(View.GONE);
							}
							break;
						// arg1 5 is buckets: 55sp above 9, and the bucket panel is 150dp under 6
						// items and 200dp from 6 up, e.g. a count of 6 gives 200dp. Unlike the
						// other cases, the count text is set even when it is 0.
						case 5:
							bucket_count = msg.arg2;
							if (bucket_count > 9) {
								textViewBucketCount.setTextSize(
										TypedValue.COMPLEX_UNIT_SP, 55f);
							}

							sessionManager.saveBucketCount(bucket_count);
							if (bucket_count < 6) {
								int height = (int) (150 * densitycount);
								llBucketMain.getLayoutParams().height = height;
							} else {
								int height = (int) (200 * densitycount);
								llBucketMain.getLayoutParams().height = height;
							}
							textViewBucketCount.setText(String
									.valueOf(bucket_count));

							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				}
				// Messages with any other what value fall through the switch and only reach the
				// superclass.
				super.handleMessage(msg);
			}
		};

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

		// The bar starts in the state of the shared sync-running flag, since a sync may already be
		// in progress when the dashboard opens; later changes arrive as messages 101 and 102.
		if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}

		// A version mismatch takes priority; the data-limit dialog is considered only when there
		// is no mismatch.
		try {
			if (SplashActivity.isVersionMismatch) {
				showVersionMismatchDialog();
			} else if (sessionManager.isDataLimitExceeded()) {
				showDataLimitDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a warning dialog with one OK button. Its title, text and cancel behaviour depend on
	 * whether the session reports an invalid date-time limit (package expired) or only an exceeded
	 * data limit.
	 */
	private void showDataLimitDialog() {
		try {
			String title, message;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);

			if (sessionManager.isInvalidDateTimeLimit()) {
				title = "Package Expired!";
				message = "WARNING : Your Lyfebucket storage package has expired, please renew the package to access your data. No data will be synced until renewal.";

				// In the expired case, cancelling opens the package page with ACTION_VIEW and then
				// finishes the dashboard; if no app can open the page the error is logged and the
				// dashboard still finishes.
				alertDialogBuilder
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								try {
									Intent i = new Intent(
											Intent.ACTION_VIEW);
									i.setData(Uri
											.parse("https://www.storage-portal.example/PackageAndUsage"));
									startActivity(i);
								} catch (Exception e) {
									e.printStackTrace();
								}

								finish();
								activity.overridePendingTransition(
										R.anim.activity_open_enter,
										R.anim.activity_open_exit);

							}
						});
			} else {
				title = "Data limit exceeded!";
				message = "WARNING : Your Lyfebucket account data limit has been exceeded. Your data will not be synced. Please purchase another package or remove some data.";

				// In the data-limit case the cancel listener does nothing, so OK only closes the
				// dialog and the dashboard stays open.
				alertDialogBuilder
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {

							}
						});
			}
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(message);
			// setCancelable(false) stops the back key and outside taps from closing the dialog, so
			// OK is the only way out.
			alertDialogBuilder.setCancelable(false);

			alertDialogBuilder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Calling cancel after dismiss still delivers the cancel event once,
							// which is what runs the cancel listener chosen above.
							dialog.dismiss();
							dialog.cancel();
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Non-cancelable upgrade prompt. Upgrade opens the app's store listing and both buttons finish
	 * the dashboard, so the user cannot keep using this screen while the mismatch stands.
	 */
	private void showVersionMismatchDialog() {
		try {
			String title = "Upgrade", message = "A new version of Lyfebucket is ready for installation. Please upgrade to continue.";

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setTitle(title);
			alertDialogBuilder.setMessage(message);
			alertDialogBuilder.setCancelable(false);

			alertDialogBuilder.setPositiveButton("Upgrade",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
							dialog.cancel();
							String appPackageName = getPackageName();
							try {
								// Tries the market: URI first; when no installed app handles it,
								// ActivityNotFoundException falls back to the store's web page for
								// the same package name.
								startActivity(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ appPackageName)));
							} catch (ActivityNotFoundException anfe) {
								startActivity(new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("https://play.google.com/store/apps/details?id="
												+ appPackageName)));
							}

							finish();
							activity.overridePendingTransition(
									R.anim.activity_open_enter,
									R.anim.activity_open_exit);
						}
					}).setNegativeButton("Later",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							dialog.cancel();

							finish();
							activity.overridePendingTransition(
									R.anim.activity_open_enter,
									R.anim.activity_open_exit);
						}
					});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the user's non-deleted books into listAllBook on a background thread. On the UI thread
	 * it then sorts them newest-updated first, updates the lyfelet count views unless counts are
	 * service-driven, binds or refreshes the adapter, and starts the notes loader.
	 */
	public void asynctaskGetAllBookFromDB() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... query) {
				try {
					db = dbHandler.getReadableDatabase();

					// Refresh path: walks listAllBook backwards and requeries each entry by its
					// created time, replacing it with the fresh row or removing it when no
					// non-deleted row matches. Going backwards keeps the indices of
					// not-yet-visited entries valid after a removal.
					if (isNotifiedBook) {
						for (int i = listAllBook.size() - 1; i >= 0; i--) {
							String selectQuery = "SELECT * FROM BookInformation WHERE UserId='"
									+ sessionManager.getUserId()
									+ "' AND IsDeleted='false' AND CreatedDatetime='"
									+ listAllBook.get(i).getCreatedDate()
									+ "'";
							Cursor cursor = db.rawQuery(selectQuery, null);
							Log.e("BOOK COunt",
									cursor.getCount() + "");
							if (cursor.getCount() > 0) {
								if (cursor.moveToFirst()) {
									do {
										AllBookGetSet allbookgetset = new AllBookGetSet();
										String id = cursor.getString(cursor
												.getColumnIndex("BookId"));
										allbookgetset.setMyBookId(id);
										String name = cursor
												.getString(cursor
														.getColumnIndex("Name"));
										allbookgetset.setMyBookName(name);
										long createtime = cursor
												.getLong(cursor
														.getColumnIndex("CreatedDatetime"));
										allbookgetset.setCreatedDate(createtime);
										long updatetime = cursor
												.getLong(cursor
														.getColumnIndex("LastUpdatedDatetime"));
										allbookgetset.setUpdatedDate(updatetime);
										String coverimage = cursor
												.getString(cursor
														.getColumnIndex("BookCoverImage"));
										allbookgetset
												.setBookCoverImage(coverimage);

										String isShared = cursor.getString(cursor
												.getColumnIndex("IsShared"));
										// A null or empty IsShared or IsEdit becomes "false", so
										// the later equals("true") checks on these values get a
										// non-null string.
										if (isShared != null
												&& isShared.length() > 0) {
											allbookgetset.setIsShared(isShared);
										} else {
											allbookgetset.setIsShared("false");
										}
										String isEdit = cursor.getString(cursor
												.getColumnIndex("IsEdit"));
										if (isEdit != null
												&& isEdit.length() > 0) {
											allbookgetset.setIsEdit(isEdit);
										} else {
											allbookgetset.setIsEdit("false");
										}

										String ownerName = cursor
												.getString(cursor
														.getColumnIndex("OwnerName"));
										allbookgetset.setOwnerName(ownerName);
										String uid = cursor
												.getString(cursor
														.getColumnIndex("UserId"));
										allbookgetset.setUid(uid);

										Log.e("BOOK UPDATED",
												"Book : "
														+ cursor.getString(cursor
																.getColumnIndex("Name")));

										listAllBook.set(i, allbookgetset);
										// Recording the created time here makes the full query
										// below skip the same row, so a refreshed entry is not
										// added a second time.
										listCreatedTimeBook.add(createtime);

									} while (cursor.moveToNext());
								}
							} else {
								listAllBook.remove(i);
							}

							cursor.close();
						}
					}

					// Full load: appends each row whose created time is not yet in
					// listCreatedTimeBook; e.g. with times [10, 20] recorded, a row at 20 is
					// skipped and a row at 30 is appended and recorded.
					String selectQuery = "SELECT * FROM BookInformation WHERE UserId='"
							+ sessionManager.getUserId() + "' AND IsDeleted='false'";
					Cursor cursor = db.rawQuery(selectQuery, null);
					if (cursor.moveToFirst()) {
						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();
							String id = cursor.getString(cursor
									.getColumnIndex("BookId"));
							allbookgetset.setMyBookId(id);
							String name = cursor.getString(cursor
									.getColumnIndex("Name"));
							allbookgetset.setMyBookName(name);
							long createtime = cursor.getLong(cursor
									.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime);
							long updatetime = cursor.getLong(cursor
									.getColumnIndex("LastUpdatedDatetime"));
							allbookgetset.setUpdatedDate(updatetime);
							String coverimage = cursor.getString(cursor
									.getColumnIndex("BookCoverImage"));
							allbookgetset.setBookCoverImage(coverimage);

							String isShared = cursor.getString(cursor
									.getColumnIndex("IsShared"));
							if (isShared != null && isShared.length() > 0) {
								allbookgetset.setIsShared(isShared);
							} else {
								allbookgetset.setIsShared("false");
							}
							String isEdit = cursor.getString(cursor
									.getColumnIndex("IsEdit"));
							if (isEdit != null && isEdit.length() > 0) {
								allbookgetset.setIsEdit(isEdit);
							} else {
								allbookgetset.setIsEdit("false");
							}

							String ownerName = cursor.getString(cursor
									.getColumnIndex("OwnerName"));
							allbookgetset.setOwnerName(ownerName);
							String uid = cursor.getString(cursor
									.getColumnIndex("UserId"));
							allbookgetset.setUid(uid);
							if (!listCreatedTimeBook.contains(new Long(
									createtime))) {
								listAllBook.add(allbookgetset);
								listCreatedTimeBook.add(createtime);
							}

						} while (cursor.moveToNext());
					}

					// lyfelet_count is the number of rows the query returned, not the list size,
					// so it also counts rows that were skipped as duplicates.
					lyfelet_count = cursor.getCount();

					cursor.close();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block closes the connection even when a query or column read
					// throws partway through.
					if (db != null && db.isOpen())
						db.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// sort works in place and returns the same list, so listAllBook keeps pointing
					// at the instance any existing adapter holds.
					listAllBook = sort(listAllBook);

					// Count views change only while no count message has arrived. When the session
					// says lyfelets are synced the database count is shown; otherwise the count
					// saved in the session is shown. Either way 0 shows the add panel instead of
					// the list panel.
					if (!isCountFromService) {
						if (lyfelet_count > 99) {
							textViewLyfeletCount.setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 65f);
						}
						if (sessionManager.getLyfeletSyncStatus()) {
							textViewLyfeletCount.setText("" + lyfelet_count);
							if (lyfelet_count == 0) {
								llLyfeletmainDashboard.setVisibility(View.GONE);
								llAddLyfeletDashboard
										.setVisibility(View.VISIBLE);
							} else {
								llLyfeletmainDashboard
										.setVisibility(View.VISIBLE);
								llAddLyfeletDashboard.setVisibility(View.GONE);
							}
						} else {
							if (sessionManager.getLyfeletCount() == 0) {
								llLyfeletmainDashboard.setVisibility(View.GONE);
								llAddLyfeletDashboard
										.setVisibility(View.VISIBLE);
							} else {
								llLyfeletmainDashboard
										.setVisibility(View.VISIBLE);
								llAddLyfeletDashboard.setVisibility(View.GONE);
							}
							textViewLyfeletCount.setText(""
									+ sessionManager.getLyfeletCount());
						}
					}

					// On a refresh the existing adapter already holds this list, so
					// notifyDataSetChanged is enough; otherwise a new adapter is bound to the list
					// view.
					if (isNotifiedBook) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								adapterLyfelet.notifyDataSetChanged();
								isNotifiedBook = false;
							}
						});

					} else {
						adapterLyfelet = new DashboardLyfeletLazy(listAllBook);
						listViewLyfelet.setAdapter(adapterLyfelet);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Started only after the book list is final, because the notes loader iterates
				// listAllBook and copies each book's name and flags into its notes.
				asynctaskGetAllNotesFromDB();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Loads the notes of every book in listAllBook by calling asynctaskGetNoteByBookId
	 * synchronously for each book inside doInBackground; note_count then becomes the total number
	 * of notes collected.
	 */
	protected void asynctaskGetAllNotesFromDB() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... query) {
				try {
					for (int i = 0; i < listAllBook.size(); i++) {
						String bookid = listAllBook.get(i).getMyBookId();
						String isShared = listAllBook.get(i).getIsShared();
						String isEdit = listAllBook.get(i).getIsEdit();
						String bookName = listAllBook.get(i).getMyBookName();

						boolean isSharedFlag, isEditFlag;
						// Only the exact string "true" counts as true, so values such as "TRUE" or
						// "yes" become false.
						if (isShared.equals("true")) {
							isSharedFlag = true;
						} else {
							isSharedFlag = false;
						}

						if (isEdit.equals("true")) {
							isEditFlag = true;
						} else {
							isEditFlag = false;
						}

						// A failure for one book is logged and the loop continues with the next
						// book.
						try {
							asynctaskGetNoteByBookId(bookid, isSharedFlag,
									isEditFlag, bookName);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Counted after all books are processed, so it covers every book's notes; e.g.
				// books with 2 and 3 notes give 5.
				note_count = listAllNote.size();

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					if (!isCountFromService) {
						if (note_count > 99) {
							textViewNoteCount.setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 50f);
						}

						// When notes are synced the add-note panel shows only if there are no
						// notes and no lyfelets; without sync the saved session counts make the
						// same decision. The count text is set only in the branch that shows the
						// note list.
						if (sessionManager.getNoteSyncStatus()) {
							if ((note_count == 0) && (lyfelet_count == 0)) {
								llAddNoteDashboard.setVisibility(View.VISIBLE);
								llNoteMainDashboard.setVisibility(View.GONE);
							} else {
								llAddNoteDashboard.setVisibility(View.GONE);
								llNoteMainDashboard.setVisibility(View.VISIBLE);
								textViewNoteCount.setText("" + note_count);
							}
						} else {
							if ((sessionManager.getNoteCount() == 0)
									&& (sessionManager.getLyfeletCount() == 0)) {
								llAddNoteDashboard.setVisibility(View.VISIBLE);
								llNoteMainDashboard.setVisibility(View.GONE);
							} else {
								llAddNoteDashboard.setVisibility(View.GONE);
								llNoteMainDashboard.setVisibility(View.VISIBLE);
								textViewNoteCount.setText(""
										+ sessionManager.getNoteCount());
							}
						}

					}

					// On a refresh the existing note adapter is notified; otherwise a new adapter
					// is built over listAllNote and bound, each in its own try so a failure is
					// logged without stopping the height update.
					if (isNotifiedNote) {
						Log.e("HANDLER", "notified on ui thread");
						try {
							noteAdapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}

						isNotifiedNote = false;
					} else {
						try {
							noteAdapter = new DashboardNoteLazy(listAllNote);
							listViewNote.setAdapter(noteAdapter);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The book/note panel is 150dp while both lists are empty and 250dp otherwise;
				// this runs even when counts come from messages.
				try {
					if ((listAllBook.size() == 0) && (listAllNote.size() == 0)) {
						int height = (int) (150 * densitycount);
						llBookNoteMain.getLayoutParams().height = height;
					} else {
						int height = (int) (250 * densitycount);
						llBookNoteMain.getLayoutParams().height = height;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The canvas loader starts only after the notes are bound, continuing the chain.
				asynctaskGetAllCanvasFromDB();
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Despite its name, this runs on the calling thread. It appends the given book's non-deleted
	 * notes to listAllNote, tagging each with the book name and the book's shared and edit flags.
	 * It closes db at the end, which is why it reopens db when null or closed at the start, so
	 * each book gets a fresh connection.
	 */
	private void asynctaskGetNoteByBookId(final String bookid,
			final boolean isSharedFlag, final boolean isEditFlag,
			final String bookName) {

		try {
			if (db == null || !db.isOpen()) {
				dbHandler = new DatabaseHandler(activity);
				db = dbHandler.getReadableDatabase();
			}

			// Refresh path for notes: walks listAllNote backwards, requerying each entry by this
			// book id and its created time, replacing it with the fresh row or removing it when
			// nothing matches.
			if (isNotifiedNote) {
				for (int i = listAllNote.size() - 1; i >= 0; i--) {
					String selectQuery = "SELECT * FROM NoteInformation WHERE BookId='"
							+ bookid
							+ "' AND IsDeleted='false' AND CreatedDatetime='"
							+ listAllNote.get(i).getCreatedDate() + "'";
					Cursor cursor = db.rawQuery(selectQuery, null);
					if (cursor.moveToFirst()) {
						do {
							NoteGetSet notegetset = new NoteGetSet();

							String id = cursor.getString(cursor
									.getColumnIndex("NoteId"));
							notegetset.setNoteId(id);
							String bid = cursor.getString(cursor
									.getColumnIndex("BookId"));
							notegetset.setBookId(bid);
							String name = cursor.getString(cursor
									.getColumnIndex("Name"));
							notegetset.setNoteName(name);
							String desc = cursor.getString(cursor
									.getColumnIndex("Desc"));
							notegetset.setNoteDesc(desc);

							String isEdit = cursor.getString(cursor
									.getColumnIndex("IsEdit"));
							if (isEdit != null && isEdit.length() > 0) {
								notegetset.setIsEdit(isEdit);
							} else {
								notegetset.setIsEdit("false");
							}
							String isShared = cursor.getString(cursor
									.getColumnIndex("IsShared"));
							if (isShared != null && isShared.length() > 0) {
								notegetset.setIsShared(isShared);
							} else {
								notegetset.setIsShared("false");
							}
							notegetset.setBookName(bookName);
							notegetset.setLyfeletShared(isSharedFlag);
							notegetset.setLyfeletEdit(isEditFlag);
							String coverImage = cursor.getString(cursor
									.getColumnIndex("NoteCoverImage"));
							notegetset.setNoteCoverImage(coverImage);

							// CreatedDatetime and LastUpdatedDatetime are read as strings and
							// parsed; a non-numeric value throws NumberFormatException, which is
							// logged and ends this call, so the rest of this book's notes are not
							// loaded.
							long createtime = Long
									.parseLong(cursor.getString(cursor
											.getColumnIndex("CreatedDatetime")));
							notegetset.setCreatedDate(createtime);
							long updatetime = Long.parseLong(cursor
									.getString(cursor
											.getColumnIndex("LastUpdatedDatetime")));
							notegetset.setUpdatedDate(updatetime);
							Log.e("BOOK UPDATED",
									"Book : "
											+ cursor.getString(cursor
													.getColumnIndex("Name")));
							listAllNote.set(i, notegetset);
							listCreatedTimeNote.add(createtime);

						} while (cursor.moveToNext());
					} else {
						try {
							listAllNote.remove(i);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					cursor.close();
				}
			}

			String selectQuery = "SELECT * FROM NoteInformation WHERE BookId='"
					+ bookid + "' AND IsDeleted='false'";

			Cursor cursor = db.rawQuery(selectQuery, null);
			Log.e("db size", "" + cursor.getCount());

			// moveToNext on a fresh cursor moves to the first row, so this loop visits every row
			// and does nothing when the query is empty.
			while (cursor.moveToNext()) {
				NoteGetSet notegetset = new NoteGetSet();
				String id = cursor.getString(cursor
						.getColumnIndex("NoteId"));
				notegetset.setNoteId(id);
				String bid = cursor.getString(cursor
						.getColumnIndex("BookId"));
				notegetset.setBookId(bid);
				String name = cursor.getString(cursor
						.getColumnIndex("Name"));
				notegetset.setNoteName(name);
				String desc = cursor.getString(cursor
						.getColumnIndex("Desc"));
				notegetset.setNoteDesc(desc);
				String coverImage = cursor.getString(cursor
						.getColumnIndex("NoteCoverImage"));
				notegetset.setNoteCoverImage(coverImage);
				long createtime = Long.parseLong(cursor.getString(cursor
						.getColumnIndex("CreatedDatetime")));
				notegetset.setCreatedDate(createtime);
				String isEdit = cursor.getString(cursor
						.getColumnIndex("IsEdit"));
				// In this path only a null IsEdit defaults to "false"; an empty string is kept as
				// it is.
				if (isEdit != null) {
					notegetset.setIsEdit(isEdit);
				} else {
					notegetset.setIsEdit("false");
				}
				String isShared = cursor.getString(cursor
						.getColumnIndex("IsShared"));
				if (isShared != null && isShared.length() > 0) {
					notegetset.setIsShared(isShared);
				} else {
					notegetset.setIsShared("false");
				}
				notegetset.setBookName(bookName);
				notegetset.setLyfeletShared(isSharedFlag);
				notegetset.setLyfeletEdit(isEditFlag);
				long updatetime = Long.parseLong(cursor.getString(cursor
						.getColumnIndex("LastUpdatedDatetime")));
				notegetset.setUpdatedDate(updatetime);

				// Notes are deduplicated by created time across all books, since
				// listCreatedTimeNote is shared; e.g. two notes in different books with the same
				// created time yield only the first one read.
				if (!listCreatedTimeNote.contains(new Long(createtime))) {
					listAllNote.add(notegetset);
					listCreatedTimeNote.add(createtime);
				}

			}
			Log.e("note count", listAllNote.size() + "::::::::::::::::");
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen())
				db.close();
		}
	}

	/**
	 * Loads the user's canvases with Permission '3', each with a list of image file paths from
	 * CanvasFiles, then builds the horizontal canvas strip and starts the vidstation loader.
	 */
	private void asynctaskGetAllCanvasFromDB() {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... query) {
				try {
					db = dbHandler.getReadableDatabase();

					// Refresh path: walks listAllCanvas backwards and requeries each entry by
					// created time, replacing or removing it by the same rules as the full load
					// below.
					if (isNotifiedCanvas) {

						for (int i = listAllCanvas.size() - 1; i >= 0; i--) {
							String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"
									+ sessionManager.getUserId()
									+ "' AND Permission='3' AND CreatedDatetime='"
									+ listAllCanvas.get(i).getCreatedDate()
									+ "'";

							Cursor cursorCanvas = db.rawQuery(
									selectCanvasQuery, null);

							if (cursorCanvas.getCount() > 0) {
								if (cursorCanvas.moveToFirst()) {
									do {
										AllBookGetSet allbookgetset = new AllBookGetSet();
										String id = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("CanvasId"));
										String coverimage = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("CanvasCoverImage"));

										String isShared = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("IsShared"));
										String isEdit = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("IsEdit"));

										// Each canvas gets a second query for its non-deleted
										// image files. Each name becomes an absolute path under
										// the app's files directory unless that path is a
										// directory, in which case the bare name is kept.
										String selectQueryImages = "SELECT FileName FROM CanvasFiles WHERE FileType = 'image' AND IsDeleted = 'false' AND CanvasId = '"
												+ id + "'";

										Cursor cursorImage = db.rawQuery(
												selectQueryImages, null);
										ArrayList<String> imgList = new ArrayList<String>();
										if (cursorImage.moveToFirst()) {
											do {
												String imagePath = cursorImage
														.getString(cursorImage
																.getColumnIndex("FileName"));
												File fl = new File(
														activity.getFilesDir()
																+ "/"
																+ imagePath);
												if (!fl.isDirectory()) {
													imgList.add(fl
															.getAbsolutePath());
												} else {
													imgList.add(imagePath);
												}
											} while (cursorImage.moveToNext());
										}
										int k = cursorImage.getCount();
										cursorImage.close();
										allbookgetset.setCanvas(true);
										allbookgetset.setMyBookId(id);
										// In this path the image count k is stored as text through
										// setSalt.
										allbookgetset.setSalt(k + "");
										allbookgetset.setImages(imgList);

										if (isShared != null
												&& isShared.length() > 0) {
											allbookgetset.setIsShared(isShared);
										} else {
											allbookgetset.setIsShared("false");
										}

										if (isEdit != null
												&& isEdit.length() > 0) {
											allbookgetset.setIsEdit(isEdit);
										} else {
											allbookgetset.setIsEdit("false");
										}

										String title = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("CanvasTitle"));
										if (title == null) {
											title = "";
										}
										allbookgetset.setMyBookName(title);

										long createtime = cursorCanvas
												.getLong(cursorCanvas
														.getColumnIndex("CreatedDatetime"));
										allbookgetset
												.setCreatedDate(createtime); // created time
										allbookgetset
												.setUpdatedDate(cursorCanvas
														.getLong(cursorCanvas
																.getColumnIndex("LastUpdatedDatetime")));
										// The cover is used only when <filesDir>/<cover name>
										// exists and is not a directory; otherwise an empty string
										// is stored.
										File fl = new File(activity
												.getFilesDir() + "/" + coverimage);
										if (fl != null && !fl.isDirectory()
												&& fl.exists()) {
											allbookgetset.setBookCoverImage(fl
													.getAbsolutePath());
										} else {
											allbookgetset
													.setBookCoverImage("");
										}

										// A canvas titled "canvas" (in any case) is kept only when
										// it has at least one image, while any other title is kept
										// even with none; e.g. "Canvas" with 0 images is removed
										// and "Trip" with 0 images stays.
										if (title
												.equalsIgnoreCase("canvas")) {
											if (k > 0) {
												listAllCanvas.set(i,
														allbookgetset);
												listCreatedTimeCanvas
														.add(createtime);
											} else {
												try {
													listAllCanvas.remove(i);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} else {
											listAllCanvas.set(i, allbookgetset);
											listCreatedTimeCanvas
													.add(createtime);
										}

									} while (cursorCanvas.moveToNext());
								}
							} else {
								try {
									listAllCanvas.remove(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							cursorCanvas.close();
						}

					}

					// Full load with the same per-canvas image query, cover rule and title rule,
					// adding only canvases whose created time is not yet recorded.
					String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"
							+ sessionManager.getUserId() + "' AND Permission='3'";

					Cursor cursorCanvas = db.rawQuery(selectCanvasQuery, null);
					if (cursorCanvas.moveToFirst()) {
						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();
							String id = cursorCanvas.getString(cursorCanvas
									.getColumnIndex("CanvasId"));
							String coverimage = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("CanvasCoverImage"));

							String isShared = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("IsShared"));
							String isEdit = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("IsEdit"));

							String selectQueryImages = "SELECT FileName FROM CanvasFiles WHERE FileType = 'image' AND IsDeleted = 'false' AND CanvasId = '"
									+ id + "'";

							Cursor cursorImage = db.rawQuery(
									selectQueryImages, null);
							ArrayList<String> imgList = new ArrayList<String>();
							if (cursorImage.moveToFirst()) {
								do {
									String imagePath = cursorImage
											.getString(cursorImage
													.getColumnIndex("FileName"));
									File fl = new File(activity.getFilesDir()
											+ "/" + imagePath);
									if (!fl.isDirectory()) {
										imgList.add(fl.getAbsolutePath());
									} else {
										imgList.add(imagePath);
									}
								} while (cursorImage.moveToNext());
							}
							int k = cursorImage.getCount();
							cursorImage.close();
							allbookgetset.setCanvas(true);
							allbookgetset.setMyBookId(id);
							allbookgetset.setImages(imgList);

							if (isShared != null && isShared.length() > 0) {
								allbookgetset.setIsShared(isShared);
							} else {
								allbookgetset.setIsShared("false");
							}

							if (isEdit != null && isEdit.length() > 0) {
								allbookgetset.setIsEdit(isEdit);
							} else {
								allbookgetset.setIsEdit("false");
							}

							String title = cursorCanvas.getString(cursorCanvas
									.getColumnIndex("CanvasTitle"));
							// A null title becomes an empty string, so the equalsIgnoreCase check
							// below always has a string to test.
							if (title == null) {
								title = "";
							}
							allbookgetset.setMyBookName(title);

							long createtime = cursorCanvas.getLong(cursorCanvas
									.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime); // created time
							allbookgetset.setUpdatedDate(cursorCanvas
									.getLong(cursorCanvas
											.getColumnIndex("LastUpdatedDatetime")));
							File fl = new File(activity.getFilesDir() + "/"
									+ coverimage);
							if (fl != null && !fl.isDirectory() && fl.exists()) {
								Log.e("file found", "file found......");
								allbookgetset.setBookCoverImage(fl
										.getAbsolutePath());
							} else {
								Log.e("no file", "no file......");
								allbookgetset.setBookCoverImage("");
							}

							// Example: a canvas titled "canvas" with 2 images and an unseen
							// created time is appended and its time recorded; with 0 images it is
							// skipped and its time is not recorded.
							if (title.equalsIgnoreCase("canvas")) {
								if (k > 0) {
									if (!listCreatedTimeCanvas.contains(new Long(
											createtime))) {
										listAllCanvas.add(allbookgetset);
										listCreatedTimeCanvas.add(createtime);
									}
								}
							} else {
								if (!listCreatedTimeCanvas.contains(new Long(
										createtime))) {
									listAllCanvas.add(allbookgetset);
									listCreatedTimeCanvas.add(createtime);
								}
							}

						} while (cursorCanvas.moveToNext());
					}
					// canvas_count is the list size after the title filter and deduplication,
					// taken before the blank entry is added.
					canvas_count = listAllCanvas.size();

					Log.e("canvas count", canvas_count + ".........");
					cursorCanvas.close();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null && db.isOpen())
						db.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					listAllCanvas = sort(listAllCanvas);

					// A blank AllBookGetSet is placed at index 0 ahead of the sorted canvases;
					// e.g. 3 canvases give a list of 4 with the blank first.
					ArrayList<AllBookGetSet> listNew = new ArrayList<AllBookGetSet>();
					listNew.add(new AllBookGetSet());

					for (int i = 0; i < listAllCanvas.size(); i++) {
						listNew.add(listAllCanvas.get(i));
					}
					listAllCanvas = listNew;

					// When the session says canvases are synced the loaded count is shown;
					// otherwise canvas_count itself is replaced by the saved session count, which
					// the vidstation loader later reads for its both-empty check.
					if (!isCountFromService) {
						if (canvas_count > 9) {
							textViewCanvasCount.setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 55f);
						}

						if (sessionManager.getCanvasSyncStatus()) {
							textViewCanvasCount.setText("" + canvas_count);
							if (canvas_count == 0) {
								llCanvasMain.setVisibility(View.GONE);
								llAddCanvasDashboard
										.setVisibility(View.VISIBLE);
								llCanvasSecond.setVisibility(View.GONE);
							} else {
								llCanvasMain.setVisibility(View.VISIBLE);
								llAddCanvasDashboard.setVisibility(View.GONE);
								llCanvasSecond.setVisibility(View.VISIBLE);
							}
						} else {
							canvas_count = sessionManager.getCanvasCount();
							if (sessionManager.getCanvasCount() == 0) {
								llCanvasMain.setVisibility(View.GONE);
								llAddCanvasDashboard
										.setVisibility(View.VISIBLE);
								llCanvasSecond.setVisibility(View.GONE);
							} else {
								llCanvasMain.setVisibility(View.VISIBLE);
								llAddCanvasDashboard.setVisibility(View.GONE);
								llCanvasSecond.setVisibility(View.VISIBLE);
							}
							textViewCanvasCount.setText(""
									+ sessionManager.getCanvasCount());
						}
					}

					// On a refresh the existing canvas adapter is notified; otherwise a
					// DashboardLazy in "canvas" mode is built over the list with the blank entry
					// and bound to the strip.
					if (isNotifiedCanvas) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								lazyCanvas.notifyDataSetChanged();
								isNotifiedCanvas = false;
							}
						});

					} else {
						lazyCanvas = new DashboardLazy(activity,
								listAllCanvas, "canvas");
						hlist.setAdapter(lazyCanvas);
					}

					// The strip is shown only when the adapter reports more than one row;
					// otherwise both the strip and the second canvas panel are hidden.
					if (lazyCanvas.getCount() > 1) {
						hlist.setVisibility(View.VISIBLE);
					} else {
						llCanvasSecond.setVisibility(View.GONE);
						hlist.setVisibility(View.GONE);
					}

					// Heights: 150dp when canvases are unsynced and the adapter is empty, 150dp
					// under 2 rows, and 250dp from 2 rows up, applied to both the canvas frame and
					// the shared panel.
					if (!sessionManager.getCanvasSyncStatus()
							&& (lazyCanvas.getCount() == 0)) {
						int height = (int) (150 * densitycount);
						frameCanvasMain.getLayoutParams().height = height;
						llCanvas_vid_Main.getLayoutParams().height = height;
					} else if (lazyCanvas.getCount() < 2) {
						int height = (int) (150 * densitycount);
						frameCanvasMain.getLayoutParams().height = height;
						llCanvas_vid_Main.getLayoutParams().height = height;
					} else {
						int height = (int) (250 * densitycount);
						frameCanvasMain.getLayoutParams().height = height;
						llCanvas_vid_Main.getLayoutParams().height = height;
					}

					hlist.setLongClickable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The vidstation loader declares throws Exception, so its start is wrapped and a
				// failure is only logged.
				try {
					asynctaskGetAllVidstationFromDB();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Same structure as the canvas loader but for Permission '2' rows with video files, whose
	 * paths point into LyfeBucket/.Media/LyfeBucketVideos on external storage; a title equal to
	 * "vidstation" in any case needs at least one video to be kept.
	 */
	public void asynctaskGetAllVidstationFromDB() throws Exception {

		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... query) {
				try {
					db = dbHandler.getReadableDatabase();

					if (isNotifiedVidstation) {
						for (int i = listAllVidstation.size() - 1; i >= 0; i--) {
							String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"
									+ sessionManager.getUserId()
									+ "' AND Permission='2' AND CreatedDatetime='"
									+ listAllVidstation.get(i).getCreatedDate()
									+ "'";
							Cursor cursorCanvas = db.rawQuery(
									selectCanvasQuery, null);

							if (cursorCanvas.getCount() > 0) {
								if (cursorCanvas.moveToFirst()) {
									do {
										AllBookGetSet allbookgetset = new AllBookGetSet();
										String id = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("CanvasId"));
										String coverimage = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("CanvasCoverImage"));
										String isShared = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("IsShared"));
										String isEdit = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("IsEdit"));
										String selectQueryImages = "SELECT FileName FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = '"
												+ id + "'";

										Cursor cursorImage = db.rawQuery(
												selectQueryImages, null);
										ArrayList<String> imgList = new ArrayList<String>();
										if (cursorImage.moveToFirst()) {
											do {
												String imagePath = cursorImage
														.getString(cursorImage
																.getColumnIndex("FileName"));
												// Video paths are built under external storage
												// rather than the app's files directory, while
												// covers below still come from the files directory.
												File fl = new File(
														Environment
																.getExternalStorageDirectory()
																+ "/LyfeBucket/.Media/LyfeBucketVideos/"
																+ imagePath);

												Log.e("FILENAME", imagePath
														+ "");
												Log.e("FILE",
														fl.getAbsolutePath()
																+ "");
												if (!fl.isDirectory()) {
													imgList.add(fl
															.getAbsolutePath());
												} else {
													imgList.add(imagePath);
												}
											} while (cursorImage.moveToNext());
										}
										int k = cursorImage.getCount();
										cursorImage.close();
										allbookgetset.setCanvas(true);
										allbookgetset.setMyBookId(id);
										allbookgetset.setSalt(k + "");
										allbookgetset.setImages(imgList);

										if (isShared != null
												&& isShared.length() > 0) {
											allbookgetset.setIsShared(isShared);
										} else {
											allbookgetset.setIsShared("false");
										}

										if (isEdit != null
												&& isEdit.length() > 0) {
											allbookgetset.setIsEdit(isEdit);
										} else {
											allbookgetset.setIsEdit("false");
										}

										String title = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("CanvasTitle"));
										if (title == null) {
											title = "";
										}
										allbookgetset.setMyBookName(title);
										long createtime = cursorCanvas
												.getLong(cursorCanvas
														.getColumnIndex("CreatedDatetime"));
										allbookgetset
												.setCreatedDate(createtime); // created time
										allbookgetset
												.setUpdatedDate(cursorCanvas
														.getLong(cursorCanvas
																.getColumnIndex("LastUpdatedDatetime")));
										File fl = new File(activity
												.getFilesDir() + "/" + coverimage);
										if (fl != null && !fl.isDirectory()
												&& fl.exists()) {
											allbookgetset.setBookCoverImage(fl
													.getAbsolutePath());
										} else {
											allbookgetset
													.setBookCoverImage("");
										}

										// Example: "Vidstation" with 0 videos is removed from the
										// list, while "Holiday" with 0 videos is replaced by its
										// fresh row.
										if (title
												.equalsIgnoreCase("vidstation")) {
											if (k > 0) {
												listAllVidstation.set(i,
														allbookgetset);
												listCreatedTimeVidstation
														.add(createtime);
											} else {
												try {
													listAllVidstation.remove(i);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} else {
											listAllVidstation.set(i,
													allbookgetset);
											listCreatedTimeVidstation
													.add(createtime);
										}

									} while (cursorCanvas.moveToNext());
								}
							} else {
								try {
									listAllVidstation.remove(i);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							cursorCanvas.close();
						}
					}

					String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"
							+ sessionManager.getUserId() + "' AND Permission='2'";

					Cursor cursorCanvas = db.rawQuery(selectCanvasQuery, null);
					if (cursorCanvas.moveToFirst()) {
						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();
							String id = cursorCanvas.getString(cursorCanvas
									.getColumnIndex("CanvasId"));
							String coverimage = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("CanvasCoverImage"));
							String isShared = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("IsShared"));
							String isEdit = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("IsEdit"));
							String selectQueryImages = "SELECT FileName FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = '"
									+ id + "'";

							Cursor cursorImage = db.rawQuery(
									selectQueryImages, null);
							ArrayList<String> imgList = new ArrayList<String>();
							if (cursorImage.moveToFirst()) {
								do {
									String imagePath = cursorImage
											.getString(cursorImage
													.getColumnIndex("FileName"));
									File fl = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketVideos/"
													+ imagePath);

									Log.e("FILENAME", imagePath + "");
									Log.e("FILE", fl.getAbsolutePath() + "");
									if (!fl.isDirectory()) {
										imgList.add(fl.getAbsolutePath());
									} else {
										imgList.add(imagePath);
									}
								} while (cursorImage.moveToNext());
							}
							int k = cursorImage.getCount();
							cursorImage.close();
							allbookgetset.setCanvas(true);
							allbookgetset.setMyBookId(id);
							allbookgetset.setSalt(k + "");
							allbookgetset.setImages(imgList);
							if (isShared != null && isShared.length() > 0) {
								allbookgetset.setIsShared(isShared);
							} else {
								allbookgetset.setIsShared("false");
							}

							if (isEdit != null && isEdit.length() > 0) {
								allbookgetset.setIsEdit(isEdit);
							} else {
								allbookgetset.setIsEdit("false");
							}

							String title = cursorCanvas.getString(cursorCanvas
									.getColumnIndex("CanvasTitle"));
							if (title == null) {
								title = "";
							}
							allbookgetset.setMyBookName(title);
							long createtime = cursorCanvas.getLong(cursorCanvas
									.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime); // created time
							allbookgetset.setUpdatedDate(cursorCanvas
									.getLong(cursorCanvas
											.getColumnIndex("LastUpdatedDatetime")));
							File fl = new File(activity.getFilesDir() + "/"
									+ coverimage);
							if (fl != null && !fl.isDirectory() && fl.exists()) {
								allbookgetset.setBookCoverImage(fl
										.getAbsolutePath());
							} else {
								allbookgetset.setBookCoverImage("");
							}

							// Example: a row titled "vidstation" with 1 video and an unseen
							// created time is appended and recorded; with 0 videos it is skipped.
							if (title.equalsIgnoreCase("vidstation")) {
								if (k > 0) {
									if (!listCreatedTimeVidstation
											.contains(new Long(createtime))) {
										listAllVidstation.add(allbookgetset);
										listCreatedTimeVidstation
												.add(createtime);
									}
								}
							} else {
								if (!listCreatedTimeVidstation
										.contains(new Long(createtime))) {
									listAllVidstation.add(allbookgetset);
									listCreatedTimeVidstation.add(createtime);
								}
							}

						} while (cursorCanvas.moveToNext());
					}
					// vidStation_count is the list size after filtering and deduplication, before
					// the blank entry is added.
					vidStation_count = listAllVidstation.size();

					cursorCanvas.close();
					db.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (db != null && db.isOpen())
						db.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// The vidstation list gets the same blank leading entry as the canvas list,
					// e.g. 2 vidstations give 3 entries.
					listAllVidstation = sort(listAllVidstation);
					ArrayList<AllBookGetSet> listNew = new ArrayList<AllBookGetSet>();
					listNew.add(new AllBookGetSet());

					for (int i = 0; i < listAllVidstation.size(); i++) {
						listNew.add(listAllVidstation.get(i));
					}
					listAllVidstation = listNew;

					// With sync status the loaded count is used; without it vidStation_count takes
					// the session's saved count. The text is set in both cases, and when both
					// canvas and vidstation counts are 0 the two frames are hidden and the shared
					// empty panel shown.
					if (!isCountFromService) {
						if (vidStation_count > 9) {
							textViewVidStationCount.setTextSize(
									TypedValue.COMPLEX_UNIT_SP, 55f);
						}

						if (sessionManager.getVidstationSyncStatus()) {
							if (vidStation_count == 0) {
								llVidstationSecond.setVisibility(View.GONE);
								llAddVidstationDashboard
										.setVisibility(View.VISIBLE);
								llVidstationMain.setVisibility(View.GONE);
							} else {
								llVidstationSecond.setVisibility(View.VISIBLE);
								llAddVidstationDashboard
										.setVisibility(View.GONE);
								llVidstationMain.setVisibility(View.VISIBLE);
							}
						} else {
							vidStation_count = sessionManager
									.getVidstationCount();
							if (sessionManager.getVidstationCount() == 0) {
								llVidstationSecond.setVisibility(View.GONE);
								llAddVidstationDashboard
										.setVisibility(View.VISIBLE);
								llVidstationMain.setVisibility(View.GONE);
							} else {
								llVidstationSecond.setVisibility(View.VISIBLE);
								llAddVidstationDashboard
										.setVisibility(View.GONE);
								llVidstationMain.setVisibility(View.VISIBLE);
							}
						}

						textViewVidStationCount.setText(""
								+ vidStation_count);
						if ((canvas_count == 0) && (vidStation_count == 0)) {
							frameVidstationMain.setVisibility(View.GONE);
							frameCanvasMain.setVisibility(View.GONE);
							llCanvas_vid_Main.setVisibility(View.VISIBLE);
						}
					}

					// On a refresh the existing vidstation adapter is notified; otherwise a
					// DashboardLazy in "vidstation" mode is bound to the second strip.
					if (isNotifiedVidstation) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								lazyVidstation.notifyDataSetChanged();
								isNotifiedVidstation = false;
							}
						});

					} else {
						lazyVidstation = new DashboardLazy(activity,
								listAllVidstation, "vidstation");
						hlistVidstation.setAdapter(lazyVidstation);
					}
					if (lazyVidstation.getCount() > 1) {
						hlistVidstation.setVisibility(View.VISIBLE);
					} else {
						hlistVidstation.setVisibility(View.GONE);
					}

					// Heights follow the same 150dp/150dp/250dp rules as canvases and also write
					// the shared panel's height, so the vidstation result overrides the canvas
					// one.
					if (!sessionManager.getVidstationSyncStatus()
							&& (lazyVidstation.getCount() == 0)) {
						int height = (int) (150 * densitycount);
						frameVidstationMain.getLayoutParams().height = height;
						llCanvas_vid_Main.getLayoutParams().height = height;
					} else if (lazyVidstation.getCount() < 2) {
						int height = (int) (150 * densitycount);
						frameVidstationMain.getLayoutParams().height = height;
						llCanvas_vid_Main.getLayoutParams().height = height;
					} else {
						int height = (int) (250 * densitycount);
						frameVidstationMain.getLayoutParams().height = height;
						llCanvas_vid_Main.getLayoutParams().height = height;
					}

					hlistVidstation.setLongClickable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The bucket loader is started outside the try, so it runs even when updating the
				// vidstation views failed.
				GetAllBucketListFrmDB getAllBucketListFrmDB = new GetAllBucketListFrmDB();
				getAllBucketListFrmDB.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, null);
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
	}

	/**
	 * Sorts in place, newest update time first, and returns the same list; e.g. update times 100,
	 * 300, 200 come out as 300, 200, 100, and equal times keep their relative order because
	 * Collections.sort is stable.
	 */
	private static ArrayList<AllBookGetSet> sort(ArrayList<AllBookGetSet> result) {

		Collections.sort(result, new Comparator<AllBookGetSet>() {
			@Override
			public int compare(AllBookGetSet o1, AllBookGetSet o2) {
				return o1.getUpdatedDate() < o2.getUpdatedDate() ? 1 : o1
						.getUpdatedDate() > o2.getUpdatedDate() ? -1 : 0;
			}
		});

		return result;
	}

	/**
	 * Same newest-first ordering for buckets; a sort failure is logged and the list is returned in
	 * whatever order it is in.
	 */
	private static ArrayList<BucketGetSet> sortBucketList(
			ArrayList<BucketGetSet> result) {
		try {
			Collections.sort(result, new Comparator<BucketGetSet>() {
				@Override
				public int compare(BucketGetSet o1, BucketGetSet o2) {
					return o1.getUpdatedDate() < o2.getUpdatedDate() ? 1 : o1
							.getUpdatedDate() > o2.getUpdatedDate() ? -1 : 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Builds a new list: with more than 6 buckets only those whose IsDone is "false" in any case
	 * are kept, otherwise all are kept. E.g. 8 buckets with 3 done give 5, while 6 buckets with 3
	 * done give all 6.
	 */
	private ArrayList<BucketGetSet> refineBucketList(ArrayList<BucketGetSet> list) {
		ArrayList<BucketGetSet> listTempBucket = new ArrayList<BucketGetSet>();
		for (int i = 0; i < list.size(); i++) {
			if (list.size() > 6) {
				if (list.get(i).getIsDone() != null
						&& list.get(i).getIsDone().equalsIgnoreCase("false")) {
					listTempBucket.add(list.get(i));
				}
			} else {
				listTempBucket.add(list.get(i));
			}

		}
		return listTempBucket;
	}

	/**
	 * Measures the first count rows from notifLazy with unspecified size specs and sets the list
	 * height to their sum plus count-1 dividers; e.g. three 60 px rows with 2 px dividers give 184
	 * px. Does nothing until notifLazy exists.
	 */
	public void setListNotifHeight(ListView listView, int count) {

		if (notifLazy != null) {
			int totalHeight = 0;

			for (int i = 0; i < count; i++) {
				View listItem = notifLazy.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (count - 1));

			listView.setLayoutParams(params);
			listView.requestLayout();
		}

	}

	/**
	 * Sorts notifications newest first by their CreatedDate parsed as a number; an unparsable date
	 * is treated as 0, so it sorts after every entry with a positive date.
	 */
	private ArrayList<NotificationGetSet> sortNotif(
			ArrayList<NotificationGetSet> result) {
		Collections.sort(result, new Comparator<NotificationGetSet>() {
			@Override
			public int compare(NotificationGetSet o1, NotificationGetSet o2) {
				long date1 = 0;
				try {
					date1 = Long.parseLong(o1.getNotifCreatedDate());
				} catch (Exception e) {
					e.printStackTrace();
				}

				long date2 = 0;
				try {
					date2 = Long.parseLong(o2.getNotifCreatedDate());
				} catch (Exception e) {
					e.printStackTrace();
				}

				return date1 < date2 ? 1 : date1 > date2 ? -1 : 0;
			}
		});

		return result;
	}

	/**
	 * Same measuring rule as setListNotifHeight, but over groupLazy's rows.
	 */
	public void setGroupListHeight(ListView listView, int count) {

		if (groupLazy != null) {
			int totalHeight = 0;

			for (int i = 0; i < count; i++) {
				View listItem = groupLazy.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (count - 1));

			listView.setLayoutParams(params);
			listView.requestLayout();
		}

	}

	/**
	 * Same measuring rule, over adapterBucket's rows; with count 6 it sums six measured rows plus
	 * five divider heights.
	 */
	public void setBucketListHeight(ListView listView, int count) {

		if (adapterBucket != null) {
			int totalHeight = 0;

			for (int i = 0; i < count; i++) {
				View listItem = adapterBucket.getView(i, null, listView);
				listItem.measure(0, 0);
				totalHeight += listItem.getMeasuredHeight();
			}

			ViewGroup.LayoutParams params = listView.getLayoutParams();
			params.height = totalHeight
					+ (listView.getDividerHeight() * (count - 1));

			listView.setLayoutParams(params);
			listView.requestLayout();
		}

	}

	/**
	 * Runs on the calling thread, which here is the UI thread inside onPostExecute. It counts
	 * notification rows with LogType "5" and IsActive "false", writes that number to the badge,
	 * and hides the badge when it is 0 or when any error occurs.
	 */
	private void getNotifCount() {
		try {
			db = dbHandler.getReadableDatabase();

			String selectQuery = "SELECT * FROM Notification WHERE UserId='"
					+ sessionManager.getUserId() + "'";

			Cursor cursor = db.rawQuery(selectQuery, null);
			int count = 0;
			if (cursor.moveToFirst()) {
				do {
					String activityLogType = cursor.getString(cursor
							.getColumnIndex("LogType"));
					String isActive = cursor.getString(cursor
							.getColumnIndex("IsActive"));
					// A null LogType or IsActive makes equals throw here, and the catch then hides
					// the badge.
					if (activityLogType.equals("5")
							&& isActive.equals("false")) {
						count++;
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
			textViewNotifCount.setText("" + count);
			if (count == 0) {
				textViewNotifCount.setVisibility(View.GONE);
			} else {
				textViewNotifCount.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			textViewNotifCount.setVisibility(View.GONE);
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
	}

	/**
	 * The back key asks for confirmation instead of leaving; Yes runs exitApp, while No or
	 * cancelling leaves the dashboard open.
	 */
	@Override
	public void onBackPressed() {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setTitle("Exit");
			alertDialogBuilder.setMessage("Are you sure you want to exit Lyfebucket?");
			alertDialogBuilder
					.setCancelable(true)
					.setOnCancelListener(
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {

								}
							})
					.setPositiveButton("Yes",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									exitApp();
								}
							})
					.setNegativeButton("No",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Resets the shared static state of the utilities and list screens, stops the count service,
	 * finishes other pages and resets sync handlers, each step in its own try so one failure does
	 * not stop the rest. It then marks the app as not running and relaunches this activity with
	 * CLEAR_TOP and the Exit extra, whose onCreate finishes it.
	 */
	private void exitApp() {
		try {
			LyfeBucketUtils.initAllParameters();
			LyfeBucketUtils.initAllTipsParameters(false);
			try {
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
			try {
				activity.stopService(new Intent(activity,
						AllLyfeBucketCountService.class));
				sessionManager.setIsFirstSyncCount(false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			try {
				LyfeBucketUtils.finishOtherPage();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				LyfeBucketUtils.resetAllSyncHandler();
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs after the cleanup steps regardless of their outcome, so the exit relaunch always
		// happens.
		isTaskCancelled = true;
		SplashActivity.isLyfeBucketRunning = false;
		Intent intent = new Intent(activity, DashboardActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("Exit", true);
		startActivity(intent);
		activity.overridePendingTransition(R.anim.activity_open_enter,
				R.anim.activity_open_exit);
		finish();
	}

	/**
	 * Clears the shared app-running flag whenever the dashboard leaves the foreground.
	 */
	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;

		super.onPause();
	}

	/**
	 * Sets the app-running flag and cancels every notification posted through the shared
	 * notification manager, if one exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		LyfeBucketUtils.isAppRunning = true;

		Log.v("inside", "ONRESUME : isrunning " + LyfeBucketUtils.isAppRunning);
		if (LyfeBucketUtils.notificationmanager != null) {
			Log.v("inside", "clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
	}

	/**
	 * Reports the screen start to the analytics tracker, activates Facebook app events and logs
	 * the "Lyfeboard" event; failures are only logged.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
			AppEventsLogger.newLogger(this).logEvent("Lyfeboard");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors onStart: reports the screen stop and deactivates app events.
	 */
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

	/**
	 * Adapter for the bucket panel. A row shows the bucket name in display case, struck through
	 * when IsDone is anything other than "false", and a tap stops the count service and opens
	 * BucketListActivity on tab 0.
	 */
	public class DashboardBucketLazy extends BaseAdapter {

		private List<BucketGetSet> items;
		private LayoutInflater inflater = null;

		public DashboardBucketLazy(List<BucketGetSet> allbookgetset) {
			items = allbookgetset;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Shows at most six rows; e.g. 8 items give 6 and 4 items give 4.
			return (items.size() > 5 ? 6 : items.size());
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the row object; the same holds for the other
			// adapters in this class.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ChildView holder;
			final BucketGetSet getset = items.get(position);

			// A new row is inflated only when there is no recycled view; otherwise the holder
			// stored in the view's tag is reused.
			if (convertView == null) {

				holder = new ChildView();

				convertView = inflater.inflate(R.layout.rowview_dashboard_lyfelet, null);


				holder.textviewTitle = (TextView) convertView
						.findViewById(R.id.textviewLyfelet1);
				convertView.setTag(holder);
			} else {
				holder = (ChildView) convertView.getTag();
			}

			holder.textviewTitle.setText(Time.toDisplayCase(getset
					.getBucketName()));
			// completed items are struck through
			if (getset.getIsDone() != null
					&& !getset.getIsDone().equals("false")) {
				// The strike-through flag is added with OR here and removed with AND-NOT below, so
				// a recycled row never keeps the style from its previous item.
				try {
					holder.textviewTitle.setPaintFlags(holder.textviewTitle
							.getPaintFlags()
							| Paint.STRIKE_THRU_TEXT_FLAG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					holder.textviewTitle.setPaintFlags(holder.textviewTitle
							.getPaintFlags()
							& ~Paint.STRIKE_THRU_TEXT_FLAG);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						activity.stopService(new Intent(activity,
								AllLyfeBucketCountService.class));
						sessionManager.setIsFirstSyncCount(false);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Intent intent = new Intent(activity,
							BucketListActivity.class);
					intent.putExtra("tabpos", 0);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.activity_open_enter,
							R.anim.activity_open_exit);
					activity.finish();
				}
			});

			return convertView;

		}

		private class ChildView {

			private TextView textviewTitle;

		}

	}

	/**
	 * Adapter for up to three notes; a tap stores the note's position, created time, book id and
	 * name, shared flag and note detail in the session and static fields, then opens
	 * NotePreviewActivity.
	 */
	public class DashboardNoteLazy extends BaseAdapter {

		private List<NoteGetSet> notelist;
		private LayoutInflater inflater = null;

		public DashboardNoteLazy(List<NoteGetSet> allnotegetset) {
			notelist = allnotegetset;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// Caps the rows at three; e.g. 10 notes show 3 and 2 notes show 2.
			return (notelist.size() > 2 ? 3 : notelist.size());
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ChildView holder;
			final NoteGetSet noteGetSet = notelist.get(position);

			if (convertView == null) {

				holder = new ChildView();

				convertView = inflater.inflate(R.layout.rowview_dashboard_lyfelet, null);

				holder.textviewTitle = (TextView) convertView
						.findViewById(R.id.textviewLyfelet1);

				convertView.setTag(holder);
			} else {
				holder = (ChildView) convertView.getTag();
			}

			if (noteGetSet.getIsShared().equals("true")) {
				holder.textviewTitle.setText(Time
						.toDisplayCase(noteGetSet.getNoteName()));
			} else {
				holder.textviewTitle.setText(Time
						.toDisplayCase(noteGetSet.getNoteName()));
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Position and created time are saved in their own try, so a failure there
						// does not stop the navigation below.
						NoteListFragment.notePosition = position;
						sessionManager.saveCurrentNoteTime(noteGetSet
								.getCreatedDate());
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						activity.stopService(new Intent(activity,
								AllLyfeBucketCountService.class));
						sessionManager.setIsFirstSyncCount(false);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					sessionManager.saveCurrentBookId(noteGetSet.getBookId());
					sessionManager.saveCurrentBookName(noteGetSet
							.getBookName());
					NoteListFragment.isLyfeletShared = noteGetSet
							.isLyfeletShared();
					sessionManager
							.saveCurrentNoteDetail(noteGetSet.getNoteId(),
									noteGetSet.getNoteName());
					Intent intent = new Intent(activity,
							NotePreviewActivity.class);
					intent.putExtra("notePosition", position);
					intent.putExtra("isFromNoteCLick", true);
					intent.putExtra("isLyfeletShared",
							noteGetSet.isLyfeletShared());

					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.activity_open_enter,
							R.anim.activity_open_exit);
					activity.finish();

				}
			});

			return convertView;

		}

		private class ChildView {

			private TextView textviewTitle;

		}

	}

	/**
	 * Adapter for up to three lyfelets; a tap saves the book id and name to the session, stops the
	 * count service and opens NoteListFragment on tab 0 with the book's shared flag.
	 */
	public class DashboardLyfeletLazy extends BaseAdapter {

		private List<AllBookGetSet> booklist;
		private LayoutInflater inflater = null;

		public DashboardLyfeletLazy(List<AllBookGetSet> allbookgetset) {
			booklist = allbookgetset;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			// Shows at most three rows; e.g. 5 books give 3.
			return (booklist.size() > 2 ? 3 : booklist.size());

		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ChildView holder;
			final AllBookGetSet bookGetSet = booklist.get(position);
			final boolean isSharedFlag;
			// Only the exact string "true" marks the book as shared for the isShared extra.
			if (bookGetSet.getIsShared().equals("true")) {
				isSharedFlag = true;
			} else {
				isSharedFlag = false;
			}

			if (convertView == null) {

				holder = new ChildView();

				convertView = inflater.inflate(R.layout.rowview_dashboard_lyfelet, null);


				holder.textviewTitle = (TextView) convertView
						.findViewById(R.id.textviewLyfelet1);
				convertView.setTag(holder);
			} else {
				holder = (ChildView) convertView.getTag();
			}

			holder.textviewTitle.setText(Time
					.toDisplayCase(bookGetSet.getMyBookName()));

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					sessionManager.saveCurrentBookId(bookGetSet.getMyBookId());
					sessionManager.saveCurrentBookName(bookGetSet
							.getMyBookName());
					try {
						activity.stopService(new Intent(activity,
								AllLyfeBucketCountService.class));
						sessionManager.setIsFirstSyncCount(false);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					Intent intent = new Intent(activity, NoteListFragment.class);
					intent.putExtra("tabpos", 0);
					intent.putExtra("isShared", isSharedFlag);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.activity_open_enter,
							R.anim.activity_open_exit);
					activity.finish();
				}
			});

			return convertView;

		}

		private class ChildView {

			private TextView textviewTitle;

		}

	}

	/**
	 * Adapter for up to three notifications, each showing its text and a small icon; a tap opens
	 * NotificationActivity.
	 */
	public class DashboardNotifLazy extends BaseAdapter {

		private List<NotificationGetSet> notiflist;
		private LayoutInflater inflater = null;

		public DashboardNotifLazy(List<NotificationGetSet> allnotegetset) {
			notiflist = allnotegetset;
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {

			return (notiflist.size() > 2 ? 3 : notiflist.size());
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final ChildView holder;
			final NotificationGetSet notifGetSet = notiflist.get(position);

			if (convertView == null) {

				holder = new ChildView();

				convertView = inflater.inflate(
						R.layout.rowview_dashboard_newsfeedlazy, null);
				holder.textviewTitle = (TextView) convertView
						.findViewById(R.id.textViewNews);
				holder.imageviewNotity = (SquareImageView) convertView
						.findViewById(R.id.imageviewNotity);
				convertView.setTag(holder);
			} else {
				holder = (ChildView) convertView.getTag();
			}
			Bitmap smallIcon = null;
			// Log type "5" or "7" uses the accept icon and "8" the reject icon; any other type
			// leaves the bitmap null, which clears the image on a recycled row.
			if (notifGetSet.getActivityLogType().equals("5")) {
				smallIcon = BitmapFactory.decodeResource(
						activity.getResources(),
						R.drawable.accept_notification);
			} else if (notifGetSet.getActivityLogType().equals("7")) {
				smallIcon = BitmapFactory.decodeResource(
						activity.getResources(),
						R.drawable.accept_notification);
			} else if (notifGetSet.getActivityLogType().equals("8")) {
				smallIcon = BitmapFactory.decodeResource(
						activity.getResources(),
						R.drawable.reject_notification);
			}
			holder.textviewTitle.setText(""
					+ notifGetSet.getText());
			holder.imageviewNotity.setImageBitmap(smallIcon);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							NotificationActivity.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(
							R.anim.push_left_in_tab, R.anim.push_left_out_tab);
					activity.finish();
				}
			});
			return convertView;

		}

		private class ChildView {
			private TextView textviewTitle;
			private SquareImageView imageviewNotity;
		}
	}

	/**
	 * First task in the loader chain: reads all of the user's notifications into
	 * arrayListNotification in the background, then on the UI thread sorts them, updates the
	 * badge, binds the adapter and starts the book loader.
	 */
	private class GetNotification extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				db = dbHandler.getReadableDatabase();

				String selectCanvasQuery = "SELECT * FROM Notification WHERE UserId='"
						+ sessionManager.getUserId() + "'";

				Cursor cursorCanvas = db.rawQuery(selectCanvasQuery, null);
				if (cursorCanvas.moveToFirst()) {
					do {
						NotificationGetSet allnotifgetset = new NotificationGetSet();
						String ownerimage = cursorCanvas
								.getString(cursorCanvas
										.getColumnIndex("OwnerImage"));
						allnotifgetset
								.setActivityLogId(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("LogId")));
						allnotifgetset
								.setActivityLogType(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("LogType")));
						allnotifgetset
								.setCoverImagePath(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("CoverImage")));
						allnotifgetset
								.setIsActive(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("IsActive")));
						allnotifgetset
								.setIsDeleted(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("IsDeleted")));
						allnotifgetset.setIsRead(cursorCanvas.getString(cursorCanvas
								.getColumnIndex("IsRead")));
						allnotifgetset
								.setNotifCreatedDate(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("CreatedDate")));
						allnotifgetset
								.setNotifId(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("NotifId")));
						allnotifgetset
								.setNotifType(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("Flag")));
						allnotifgetset.setText(cursorCanvas.getString(cursorCanvas
								.getColumnIndex("Text")));
						allnotifgetset
								.setUserId(cursorCanvas.getString(cursorCanvas
										.getColumnIndex("UserId")));
						// The owner image path is built as <filesDir>/profile/<OwnerImage> whether
						// or not the file exists.
						File fl = new File(activity.getFilesDir()
								+ "/profile/" + ownerimage);
						allnotifgetset.setOwnerProfileImage(fl.getAbsolutePath());

						arrayListNotification.add(allnotifgetset);

					} while (cursorCanvas.moveToNext());
				}

				cursorCanvas.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				try {
					// Sorting happens before the adapter is built, so the three rows shown are the
					// newest three.
					arrayListNotification = sortNotif(arrayListNotification);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					// The count written here is recomputed straight away by getNotifCount from the
					// database, which also sets the badge's visibility.
					int count = 0;
					for (int i = 0; i < arrayListNotification.size(); i++) {
						String activityLogType = arrayListNotification.get(i)
								.getActivityLogType();
						String isActive = arrayListNotification.get(i)
								.getIsActive();
						if (activityLogType
								.equals("5")
								&& isActive.equals("false")) {
							count++;
						}
					}
					textViewNotifCount.setText("" + count);
					getNotifCount();

					notifLazy = new DashboardNotifLazy(arrayListNotification);
					listViewNotificationDashboard.setAdapter(notifLazy);

					// The list height is fixed only when there are more than three notifications,
					// measuring three rows; with three or fewer the layout's own height is kept.
					if (arrayListNotification.size() > 3) {
						setListNotifHeight(listViewNotificationDashboard, 3);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}

			// The book loader starts outside the try blocks, so the chain continues even when
			// notification loading failed.
			asynctaskGetAllBookFromDB();
		}
	}

	/**
	 * Last task in the chain: reads every row of the Groups table, without filtering by user, into
	 * listAllGroups and shows the count and list.
	 */
	private class GetAllGroupsFromDB extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				db = dbHandler.getReadableDatabase();

				String selectGroupQuery = "SELECT * FROM Groups";

				Cursor cursorGroup = db.rawQuery(selectGroupQuery, null);
				if (cursorGroup.moveToFirst()) {
					do {
						Group groupgetset = new Group();

						String groupId = cursorGroup.getString(cursorGroup
								.getColumnIndex("GroupId"));
						String coverimage = cursorGroup
								.getString(cursorGroup
										.getColumnIndex("CoverImage"));

						groupgetset.setGroupId(groupId);
						groupgetset.setDesc(cursorGroup.getString(cursorGroup
								.getColumnIndex("Desc")));
						groupgetset.setName(cursorGroup.getString(cursorGroup
								.getColumnIndex("Name")));
						groupgetset.setCoverImage(coverimage);

						listAllGroups.add(groupgetset);

					} while (cursorGroup.moveToNext());
				}

				cursorGroup.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {

				int count = listAllGroups.size();
				textViewGroupCount.setText("" + count);
				groupLazy = new DashboardGroupLazy(activity, listAllGroups);
				listViewGroup.setAdapter(groupLazy);

				// Fewer than 3 groups give a 150dp panel; with 3 or more, three rows are measured
				// for the list height and the panel is 200dp, e.g. 400 px at density 2.0.
				if (listAllGroups.size() < 3) {
					int height = (int) (150 * densitycount);
					llGroupMain.getLayoutParams().height = height;
				} else {

					setGroupListHeight(listViewGroup, 3);

					int height = (int) (200 * densitycount);
					llGroupMain.getLayoutParams().height = height;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads the user's non-deleted buckets into listAllBuckets, then sorts, filters with
	 * refineBucketList, updates the count and list views, and starts the groups loader.
	 */
	private class GetAllBucketListFrmDB extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				db = dbHandler.getReadableDatabase();

				// Refresh path: walks listAllBuckets backwards, replacing each entry from its
				// fresh row by created time or removing it when no non-deleted row matches.
				if (isNotifiedBucket) {
					for (int i = listAllBuckets.size() - 1; i >= 0; i--) {
						String selectQuery = "SELECT * FROM BucketList WHERE UserId='"
								+ sessionManager.getUserId()
								+ "' AND IsDeleted='false' AND CreatedDatetime='"
								+ listAllBuckets.get(i).getCreatedDate() + "'";
						Cursor cursor = db.rawQuery(selectQuery, null);
						if (cursor.moveToFirst()) {
							do {
								BucketGetSet allbucketgetsetDB = new BucketGetSet();

								String id = cursor.getString(cursor
										.getColumnIndex("BucketId"));
								String name = cursor.getString(cursor
										.getColumnIndex("Name"));
								String desc = cursor.getString(cursor
										.getColumnIndex("Desc"));
								String isdone = cursor.getString(cursor
										.getColumnIndex("IsDone"));
								String coverImage = cursor.getString(cursor
										.getColumnIndex("BucketCoverImage"));
								String cr = cursor.getString(cursor
										.getColumnIndex("CreatedDatetime"));
								String cm = cursor.getString(cursor
										.getColumnIndex("CompletedDatetime"));
								String up = cursor.getString(cursor
										.getColumnIndex("LastUpdatedDatetime"));
								String fup = cursor.getString(cursor
										.getColumnIndex("ContentUpdatedTime"));
								String isShared = cursor.getString(cursor
										.getColumnIndex("IsShared"));

								// Empty time strings become "0" before parsing, so "" gives 0; a
								// null value makes equals throw, which ends the load and is
								// logged.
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
								// A null or blank FieldTwo is stored as "0" for the original file
								// size.
								String oldFileSize = cursor
										.getString(cursor
												.getColumnIndex("FieldTwo"));
								if (oldFileSize == null
										|| oldFileSize.trim().length() == 0) {
									oldFileSize = "0";
								}
								allbucketgetsetDB.setOrigFileSize(oldFileSize);

								File file = new File(activity.getFilesDir()
										+ "/" + coverImage);
								allbucketgetsetDB.setCoverImage(file
										.getAbsolutePath());
								allbucketgetsetDB.setBucketName(name);

								// A null description or the literal text "null" becomes an empty
								// string in this refresh path.
								if (desc == null || desc.equals("null"))
									desc = "";
								allbucketgetsetDB.setIsDone(isdone);
								allbucketgetsetDB.setBucketDesc(desc);
								allbucketgetsetDB.setUpdatedDate(updatedDate);
								allbucketgetsetDB.setCreatedDate(createdDate);
								allbucketgetsetDB
										.setCompletedDate(completedDate);
								allbucketgetsetDB
										.setFileupadateDate(fileupdateDate);
								allbucketgetsetDB.setIsShared(isShared);

								listAllBuckets.set(i, allbucketgetsetDB);

								listCreatedTimeBucket.add(createdDate);
							} while (cursor.moveToNext());
						} else {
							try {
								listAllBuckets.remove(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						cursor.close();
					}
				}

				String selectCanvasQuery = "SELECT * FROM BucketList WHERE UserId='"
						+ sessionManager.getUserId() + "' AND IsDeleted='false'";

				Cursor cursor = db.rawQuery(selectCanvasQuery, null);
				if (cursor.moveToFirst()) {
					do {
						BucketGetSet allbucketgetsetDB = new BucketGetSet();

						String id = cursor.getString(cursor
								.getColumnIndex("BucketId"));
						String name = cursor.getString(cursor
								.getColumnIndex("Name"));
						String desc = cursor.getString(cursor
								.getColumnIndex("Desc"));
						String isdone = cursor.getString(cursor
								.getColumnIndex("IsDone"));
						String coverImage = cursor.getString(cursor
								.getColumnIndex("BucketCoverImage"));
						String cr = cursor.getString(cursor
								.getColumnIndex("CreatedDatetime"));
						String cm = cursor.getString(cursor
								.getColumnIndex("CompletedDatetime"));
						String up = cursor.getString(cursor
								.getColumnIndex("LastUpdatedDatetime"));
						String fup = cursor.getString(cursor
								.getColumnIndex("ContentUpdatedTime"));
						String isShared = cursor.getString(cursor
								.getColumnIndex("IsShared"));

						String oldFileSize = cursor.getString(cursor
								.getColumnIndex("FieldTwo"));
						if (oldFileSize == null
								|| oldFileSize.trim().length() == 0) {
							oldFileSize = "0";
						}
						allbucketgetsetDB.setOrigFileSize(oldFileSize);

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
						File file = new File(activity.getFilesDir() + "/"
								+ coverImage);
						allbucketgetsetDB.setCoverImage(file.getAbsolutePath());
						allbucketgetsetDB.setBucketName(name);
						allbucketgetsetDB.setIsDone(isdone);
						allbucketgetsetDB.setBucketDesc(desc);
						allbucketgetsetDB.setUpdatedDate(updatedDate);
						allbucketgetsetDB.setCreatedDate(createdDate);
						allbucketgetsetDB.setCompletedDate(completedDate);
						allbucketgetsetDB.setFileupadateDate(fileupdateDate);
						allbucketgetsetDB.setIsShared(isShared);

						// A bucket whose created time is already recorded is skipped, e.g. one
						// refreshed just above.
						if (!listCreatedTimeBucket.contains(new Long(
								createdDate))) {
							listAllBuckets.add(allbucketgetsetDB);
							listCreatedTimeBucket.add(createdDate);
						}

					} while (cursor.moveToNext());
				}

				cursor.close();
				db.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null && db.isOpen())
					db.close();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// bucket_count is taken before refineBucketList drops done items, so it counts
				// every loaded bucket; e.g. 8 buckets with 3 done show 8 while the list holds 5.
				bucket_count = listAllBuckets.size();
				listAllBuckets = sortBucketList(listAllBuckets);
				listAllBuckets = refineBucketList(listAllBuckets);
			} catch (Exception e2) {
				e2.printStackTrace();
			}

			try {
				if (!isCountFromService) {
					// Without bucket sync status the saved session count is shown instead; the
					// count text and the 55sp size above 9 apply only while counts are not
					// service-driven.
					if (!sessionManager.getBucketSyncStatus()) {
						bucket_count = sessionManager.getBucketCount();
						sessionManager.getBucketCount();
					}
					if (bucket_count > 9) {
						textViewBucketCount.setTextSize(
								TypedValue.COMPLEX_UNIT_SP, 55f);
					}

					textViewBucketCount.setText(String.valueOf(bucket_count));
				}

				// On a refresh the existing adapter is notified; otherwise a new adapter is bound
				// over the refined list.
				if (isNotifiedBucket) {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							adapterBucket.notifyDataSetChanged();
							isNotifiedBucket = false;
						}
					});

				} else {
					adapterBucket = new DashboardBucketLazy(listAllBuckets);
					listViewBucket.setAdapter(adapterBucket);
				}

				// The height uses the refined list's size: fewer than 6 gives 150dp, otherwise six
				// rows are measured for the list height and the panel is 200dp.
				if (listAllBuckets.size() < 6) {
					int height = (int) (150 * densitycount);
					llBucketMain.getLayoutParams().height = height;
				} else {

					setBucketListHeight(listViewBucket, 6);
					int height = (int) (200 * densitycount);
					llBucketMain.getLayoutParams().height = height;
				}
				Log.e("BUCKET LIST SIZE", listAllBuckets.size() + " $");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The groups loader starts outside the try blocks, so it runs even when the bucket
			// views failed to update.
			GetAllGroupsFromDB getAllGroupsFromDB = new GetAllGroupsFromDB();
			getAllGroupsFromDB.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, null);
		}
	}
}
