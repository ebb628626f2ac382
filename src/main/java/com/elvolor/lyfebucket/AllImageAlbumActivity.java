/*
 * Shows the canvas screen: a tab host with three canvas list fragments, a custom action bar with
 * back, add, info and more controls, and the flow that turns picked images into canvas records.
 * Adding starts in addCanvas, which looks in the database for an existing untitled canvas and then
 * opens an image picker. onActivityResult passes the returned paths to saveCanvas, which writes
 * Canvases and CanvasFiles rows on a background thread and then opens the canvas gallery. The
 * isAddCanvas flag, set before the picker opens, later decides whether a new canvas is created or
 * the images join the untitled one. Many fields are public static, so any class can reach them,
 * including two message handlers and the more-menu views.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.circlemenu.AllCanvasesFragment;
import com.elvolor.lyfebucket.circlemenu.LyfeletCanvasesFragment;
import com.elvolor.lyfebucket.circlemenu.MyCanvasesFragment;
import com.elvolor.lyfebucket.helpscreen.CanvasHelpScreenActivity;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * This class holds the canvas tabs
 * {@link AllCanvasesFragment}, {@link LyfeletCanvasesFragment} and {@link MyCanvasesFragment}
 */
public class AllImageAlbumActivity extends FragmentActivity {

    /**
     * Preferences file "NeverShow"; showTips reads its "allImageAlbum" key to decide whether the
     * help screen opens.
     */
    private SharedPreferences mSharedPreferences;
    private ActionBar actionBar;
    private Button buttonAddCanvas;
    private TextView textViewTitle;
    /**
     * Filled from the launching intent's "gridItemPosition" extra, defaulting to 0 when the extra
     * is absent.
     */
    public static int gridItemPosition = 0;
    /**
     * Filled from the "isFromCanvasContentImages" intent extra on each onCreate.
     */
    public static boolean isFromCanvasContentImages = false;
    /**
     * True when the picker was opened to create a new canvas, false when picked images should join
     * the existing untitled canvas. onActivityResult reads it after the picker returns, so it must
     * be set before startActivityForResult.
     */
    private boolean isAddCanvas = false;

    /**
     * Request code for the multiple-image picker; onActivityResult routes on it and on
     * CAPTURE_IMAGE.
     */
    private static final int SELECT_IMAGE = 2; // image selection from gallery
    /**
     * Paths returned by the picker or camera, rebuilt in onActivityResult and read by saveCanvas
     * on its background thread.
     */
    private ArrayList<String> imageList = null;

    /**
     * Static so the more button can be reached outside this instance; its background toggles
     * between the more and more_hoverr drawables with the popup state.
     */
    public static Button btnMore;
    private Button btnInfo;

    /**
     * Popup panel under the more button; it starts hidden and every tab click, add, back, pause
     * and destroy hides it again.
     */
    public static LinearLayout llPopup;
    static Activity activity;
    private LinearLayout btnAllImageBack;
    private PopupWindow changeStatusPopUp;
    static SessionManager sessionManager;
    static DatabaseHandler dbHandler;
    /**
     * One database handle field shared by addCanvas, saveCanvas and getUntitledId callers; each
     * caller opens it, uses it and closes it before leaving.
     */
    static SQLiteDatabase db;

    private TextView tvAllLyfelet;
    private TextView tvLyfeletcanvas;
    private TextView tvOtherCanvas;
    private ProgressBar progressBar;
    private FragmentTabHost mTabHost;
    private HListView hlvListTabMain;

    /**
     * Starts at 2, but onCreate overwrites it with the "tabpos" extra, which falls back to 0.
     */
    private int tabpos = 2;

    static LyfeBucketUtils.TabLazyMain tabMainLazy;
    private String title = "";
    int counter = 0;
    /**
     * Tracks whether the more popup is open; each path that hides llPopup also resets this to
     * false so the next more click opens it.
     */
    public static boolean isMoreClicked = false;
    /**
     * Static progress dialog shown while saveCanvas runs; onPause, onDestroy and the back key
     * dismiss it if it is still showing.
     */
    static ProgressDialog pd;
    private Dialog dialoghandler;
    /**
     * Request code for camera capture results; onActivityResult reads "title" and
     * "CAMERA_IMAGES_PATH" from that result.
     */
    private static final int CAPTURE_IMAGE = 1;
    /**
     * Handler for sync-status messages, public static so any class can post to it once onCreate
     * has built it.
     */
    public static Handler handler;
    /**
     * Copied from arg2 of a "datacount" message and raised to 1 when that arg is 0, so it never
     * holds 0 after such a message.
     */
    public static int downloadCount = 0;
    /**
     * Second handler driving the action bar spinner: what 101 shows it and 102 hides it.
     */
    public static Handler handlerLyfeBucketSync;


    /**
     * True when the screen is opened to pick a target canvas for moving content; onCreate then
     * hides the add and info buttons.
     */
    public static boolean isForMoveContent = false;
    /**
     * Content ids passed in with a move request; getStringArrayListExtra yields null when the
     * intent lacks the extra.
     */
    public static ArrayList<String> contentIdList = new ArrayList<String>();
    /**
     * Builds the action bar and tabs, reads the launch extras, and installs the handlers. The tabs
     * are set up before the extras are read, and the Others tab (index 2) is selected no matter
     * which extras arrive. When launched with "fromDashboard", the tips screen is skipped and the
     * add-canvas flow starts at once unless the data limit is exceeded, in which case the limit
     * dialog is shown instead. The sync spinner starts visible when
     * LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING is already true, so a sync begun elsewhere shows
     * up here too.
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_image_album_view);
        activity = this;
        // Marks the app as in the foreground; onPause clears it and onResume sets it again.
        LyfeBucketUtils.isAppRunning = true;

        // Clears every pending notification from the shared notification manager when it has been
        // created; onResume does the same on each return.
        if (LyfeBucketUtils.notificationmanager != null) {
            LyfeBucketUtils.notificationmanager.cancelAll();
        }

        SplashActivity.isLyfeBucketRunning = true;
        // The platform ActionBar is replaced by the inflated actionbar_canvas view, so the title
        // and home icon are turned off first.
        actionBar = activity.getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        View customView = activity.getLayoutInflater().inflate(R.layout.actionbar_canvas, null);
        buttonAddCanvas = (Button) customView.findViewById(R.id.buttonAddCanvas);
        btnInfo = (Button) customView.findViewById(R.id.btnInfo);
        progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
        btnMore = (Button) customView.findViewById(R.id.buttonMoreCanvas);

        textViewTitle = (TextView) customView.findViewById(R.id.textviewAllImageViewTitle);
        btnAllImageBack = (LinearLayout) customView.findViewById(R.id.btnAllImageBack);

        actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
        actionBar.setDisplayShowCustomEnabled(true);

        dbHandler = new DatabaseHandler(activity);
        sessionManager = new SessionManager(activity);
        tvAllLyfelet = (TextView) findViewById(R.id.tv_all_canvas);
        tvLyfeletcanvas = (TextView) findViewById(R.id.tv_lyfelet_canvas);
        tvOtherCanvas = (TextView) findViewById(R.id.tv_other_canvas);
        llPopup = (LinearLayout) findViewById(R.id.llPopup);
        // The more popup must start closed to match isMoreClicked, which starts false.
        llPopup.setVisibility(View.GONE);

        mSharedPreferences = activity.getSharedPreferences(
                "NeverShow", Context.MODE_PRIVATE);

        // initTabHost must run before setCurrentTab below, because mTabHost is assigned there.
        initTabHost();
        tabpos = getIntent().getIntExtra("tabpos", 0);
        gridItemPosition = getIntent().getIntExtra("gridItemPosition", 0);
        isFromCanvasContentImages = getIntent().getBooleanExtra
                ("isFromCanvasContentImages", false);

        // Selects Others unconditionally; the "isFromMyCanvases" check below selects the same tab
        // again.
        mTabHost.setCurrentTab(2);
        if (getIntent().getBooleanExtra("isFromMyCanvases", false)) {
            mTabHost.setCurrentTab(2);
        }

        hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);

        // Fills the horizontal bottom tab strip with the shared tab adapter; long clicks are
        // turned off on it.
        tabMainLazy = new LyfeBucketUtils.TabLazyMain(activity, 1, 1);
        hlvListTabMain.setAdapter(tabMainLazy);
        hlvListTabMain.setLongClickable(false);

        textViewTitle.setText("Canvas");

        // The help screen is shown only when the screen was not opened from the dashboard.
        if (!getIntent().getBooleanExtra("fromDashboard", false)) {
            showTips();
        }


        if (getIntent().getBooleanExtra("fromDashboard", false)) {
            try {
                // Any exception from the limit check or addCanvas is printed and swallowed, so the
                // screen still opens.
                if (sessionManager.isDataLimitExceeded()) {
                    LyfeBucketUtils.showDataLimitDialog(activity,
                            sessionManager);
                } else {
                    addCanvas();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        isForMoveContent = getIntent().getBooleanExtra("isForMoveContent", false);

        // In move mode the add and info controls are hidden and the ids to move are stored in the
        // static list; otherwise both controls are shown again, since the static flag may hold a
        // value from an earlier launch.
        if (isForMoveContent){
            buttonAddCanvas.setVisibility(View.GONE);
            btnInfo.setVisibility(View.GONE);
            contentIdList = getIntent().getStringArrayListExtra("contentIdList");
        }else{
            buttonAddCanvas.setVisibility(View.VISIBLE);
            btnInfo.setVisibility(View.VISIBLE);
        }
        // Listeners are attached only after every view above is found, because each one touches
        // several of these fields.
        onClickEvents();

        // Handles messages whose obj string equals "datacount", ignoring case: arg1 is the number
        // of pending canvases and arg2 the download count. It builds a translucent dialog that
        // either lists the pending count with Cancel and Sync buttons, or, when arg1 is 0 or less,
        // states that all canvases are synced and shows only an Ok button. Any other message falls
        // through to an empty switch.
        handler = new Handler() {

            public void handleMessage(Message msg) {
                Log.e("msg", "msg code:  " + msg.what);
                if (msg.obj != null
                        && msg.obj.toString().equalsIgnoreCase("datacount")) {

                    dialoghandler = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
                    dialoghandler.setContentView(R.layout.dialog_note_to_sync);
                    TextView textViewSyncData = (TextView) dialoghandler
                            .findViewById(R.id.textViewSyncData);
                    Button btnCancel = (Button) dialoghandler
                            .findViewById(R.id.btn_cancel);
                    Button btnSync = (Button) dialoghandler
                            .findViewById(R.id.btn_sync);
                    // Example: a message with arg2 = 0 leaves downloadCount at 1; with arg2 = 4 it
                    // stays 4.
                    downloadCount = msg.arg2;

                    if (downloadCount == 0){
                        downloadCount = 1;
                    }

                    // With arg1 = 3 the text reads "Canvases Pending : 3"; both buttons only close
                    // the dialog.
                    if (msg.arg1 > 0) {

                        String s = "Canvases Pending : " + msg.arg1;
                        textViewSyncData.setText(s.toString());

                        btnCancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialoghandler.dismiss();
                                dialoghandler.cancel();

                            }
                        });

                        btnSync.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialoghandler.dismiss();
                                dialoghandler.cancel();

                            }

                        });

                    } else {


                        String s = "All Canvases are Synced.";
                        textViewSyncData.setText(s.toString());
                        // With nothing pending, the Sync button is hidden and Cancel is relabelled
                        // Ok.
                        btnSync.setVisibility(View.GONE);
                        btnCancel.setText("Ok");

                        btnCancel
                                .setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialoghandler.dismiss();
                                        dialoghandler.cancel();

                                    }
                                });
                    }
                    // show can throw BadTokenException when the activity window is no longer
                    // valid, for example after the activity has finished; the dialog is then
                    // dismissed and the error printed instead of crashing.
                    try {
                        dialoghandler.show();
                    } catch (WindowManager.BadTokenException e) {
                        dialoghandler.dismiss();
                        dialoghandler.cancel();
                        e.printStackTrace();
                    }
                } else {

                    switch (msg.what) {
                        default:
                            break;
                    }
                }
                super.handleMessage(msg);
            }
        };

        // Progress bar toggle for sync runs: what 101 shows the spinner, 102 hides it, and any
        // other code is ignored.
        handlerLyfeBucketSync = new Handler() {
            public void handleMessage(Message msg) {

                if (msg.what == 101) {
                    progressBar.setVisibility(View.VISIBLE);


                } else
                if (msg.what == 102) {
                    progressBar.setVisibility(View.GONE);
                }
            };
        };

        // Shows the spinner at once if a sync was already running before this handler existed,
        // since the 101 message may have been missed.
        if (LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING) {
            progressBar.setVisibility(View.VISIBLE);

        } else {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Wires the action bar and tab-label clicks. Each handler that changes screen or tab also
     * closes the more popup and resets its drawable and flag, keeping llPopup, btnMore and
     * isMoreClicked in step.
     */
    private void onClickEvents(){

        // Back in the action bar goes to the dashboard and finishes this activity, instead of
        // popping the back stack.
        btnAllImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llPopup.setVisibility(View.GONE);
                btnMore.setBackgroundResource(R.drawable.more);
                isMoreClicked=false;
                Intent intent = new Intent(activity, DashboardActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);

                finish();
            }
        });

        // Toggles the popup: the first click shows llPopup with the hover drawable, the next hides
        // it with the plain drawable.
        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isMoreClicked){
                    btnMore.setBackgroundResource(R.drawable.more);
                    llPopup.setVisibility(View.GONE);
                    isMoreClicked = false;
                }else{
                    btnMore.setBackgroundResource(R.drawable.more_hoverr);
                    llPopup.setVisibility(View.VISIBLE);
                    isMoreClicked = true;
                }


            }
        });

        // Selecting a tab by its label paints that label #F44236 and the other two #252525, then
        // closes the popup.
        tvAllLyfelet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTabHost.setCurrentTab(0);
                tvAllLyfelet.setTextColor(Color.parseColor("#F44236"));
                tvLyfeletcanvas.setTextColor(Color.parseColor("#252525"));
                tvOtherCanvas.setTextColor(Color.parseColor("#252525"));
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



        // Runs the data-limit check first; only under the limit are any open status popup and the
        // more popup closed before addCanvas runs.
        buttonAddCanvas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (sessionManager.isDataLimitExceeded()) {
                        LyfeBucketUtils.showDataLimitDialog(activity,
                                sessionManager);
                    } else {
                        if (changeStatusPopUp != null) {
                            changeStatusPopUp.dismiss();
                        }

                        llPopup.setVisibility(View.GONE);
                        btnMore.setBackgroundResource(R.drawable.more);
                        isMoreClicked = false;
                        addCanvas();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Opens the canvas help screen on top of this one without finishing it.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, CanvasHelpScreenActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        });

    }


    /**
     * Sets up the All, Lyfelet and Others canvas tabs and selects Others
     */
    private void initTabHost() {

        // FragmentTabHost must be set up with the fragment manager and the realtabcontent
        // container before tabs are added. The tab order fixes the indexes used elsewhere: 0 All,
        // 1 Lyfelet, 2 Others.
        mTabHost = (FragmentTabHost)findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        mTabHost.addTab(mTabHost.newTabSpec("All").setIndicator(buildTabLayout("All",0)), AllCanvasesFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Lyfelet").setIndicator(buildTabLayout("Lyfelet",1)), LyfeletCanvasesFragment.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Others").setIndicator(buildTabLayout("Others",2)), MyCanvasesFragment.class, null);
        mTabHost.setCurrentTab(2);

    }

    /**
     * Builds the same three tabs in the same order as initTabHost, but with tabs_bg indicators
     * that carry only a text label.
     */
    private void initView() {

        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(activity, getSupportFragmentManager(), R.id.realtabcontent);

        View tabYesterday = LayoutInflater.from(activity).inflate(
                R.layout.tabs_bg, mTabHost.getTabWidget(), false);
        ((TextView) tabYesterday.findViewById(R.id.tabsText)).setText("All");

        mTabHost.addTab(
                mTabHost.newTabSpec("All")
                        .setIndicator(tabYesterday),
                AllCanvasesFragment.class, null);

        View tabMyList = LayoutInflater.from(activity).inflate(
                R.layout.tabs_bg, mTabHost.getTabWidget(), false);
        ((TextView) tabMyList.findViewById(R.id.tabsText)).setText("Lyfelet");

        mTabHost.addTab(
                mTabHost.newTabSpec("Lyfelet").setIndicator(tabMyList),
                LyfeletCanvasesFragment.class, null);

        View tabMyWorld = LayoutInflater.from(activity).inflate(
                R.layout.tabs_bg, mTabHost.getTabWidget(), false);
        ((TextView) tabMyWorld.findViewById(R.id.tabsText)).setText("Others");

        mTabHost.addTab(
                mTabHost.newTabSpec("Others").setIndicator(tabMyWorld),
                MyCanvasesFragment.class, null);

        mTabHost.setCurrentTab(2);
    }

    /**
     * Inflates a tab indicator and sets its title. The icon is hidden before the branches run, so
     * the images set for tabs 0 and 1 stay invisible. For indexes 0, 1 and 2 the viewLineTab view
     * is hidden as well; any other index leaves it shown.
     */
    private View buildTabLayout(String tabTitle,int currentTab) {
        View view = getLayoutInflater().inflate(R.layout.tab_layout,null);
        TextView tabTextView = (TextView) view.findViewById(R.id.tabTitle);
        ImageView tabIcon = (ImageView) view.findViewById(R.id.imgViewTabIcon);
        tabIcon.setVisibility(View.GONE);

        if (currentTab == 0){

            View imgNotify = view
                    .findViewById(R.id.viewLineTab);
            imgNotify.setVisibility(View.GONE);
            tabIcon.setImageResource(R.drawable.book_icon);

        }else if (currentTab == 1){

            View imgNotify = view
                    .findViewById(R.id.viewLineTab);
            imgNotify.setVisibility(View.GONE);
            tabIcon.setImageResource(R.drawable.tab_canvas_hover);
        }else if (currentTab == 2){

            View imgNotify = view
                    .findViewById(R.id.viewLineTab);
            imgNotify.setVisibility(View.GONE);
        }

        tabTextView.setText(tabTitle);
        return view;
    }

    /**
     * This method is used to add the canvas
     * {@link AllImageAlbumActivity}
     */
    private void addCanvas() {
        // The flag is true only when getUntitledId finds no row, so array[0] is empty. If the
        // lookup throws, it stays false and the choice dialog is shown.
        boolean isMoreThanSevenDays = false;
        try {
            db =dbHandler.getReadableDatabase();
            String[] array = getUntitledId(db);
            // Closed right after the query; the finally block closes it again only if the
            // exception path left it open.
            db.close();

            if (array[0].length() > 0) {
                isMoreThanSevenDays = false;
            } else {
                isMoreThanSevenDays = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null && db.isOpen()) {
                db.close();
            }
        }

        // With no untitled canvas to add to, the picker opens directly in new-canvas mode ("album"
        // extra, isAddCanvas true). Otherwise a dialog offers a new canvas or adding images to the
        // existing untitled canvas ("albumchild" extra, isAddCanvas false).
        if (isMoreThanSevenDays) {

            isAddCanvas = true;
            // Asks for a media rescan of the external storage root before the picker opens; API 19
            // and later use ACTION_MEDIA_SCANNER_SCAN_FILE, older releases send
            // ACTION_MEDIA_MOUNTED.
            if (Build.VERSION.SDK_INT >= 19) {
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://"
                                + Environment.getExternalStorageDirectory())));
            } else {
                activity.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }

            // The picker is started by a custom action string, and its result comes back to
            // onActivityResult under SELECT_IMAGE.
            Intent i = new Intent("lyfebucket.ACTION_MULTIPLE_PICK");
            i.putExtra("album", true);
            startActivityForResult(i, SELECT_IMAGE);
            activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
        } else {
            final Dialog dialog = new Dialog(activity,
                    android.R.style.Theme_Translucent_NoTitleBar);
            dialog.setContentView(R.layout.canvas_add_dialog);
            // Uses the PauseDialogAnimation style for the dialog window's entry and exit.
            dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

            LinearLayout ll_canvas = (LinearLayout) dialog
                    .findViewById(R.id.ll_canvas);
            LinearLayout ll_images = (LinearLayout) dialog
                    .findViewById(R.id.ll_images);

            dialog.show();

            ll_canvas.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isAddCanvas = true;
                    if (Build.VERSION.SDK_INT >= 19) {
                        activity.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://"
                                        + Environment
                                        .getExternalStorageDirectory())));
                    } else {
                        activity.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
                    }

                    Intent i = new Intent("lyfebucket.ACTION_MULTIPLE_PICK");
                    i.putExtra("album", true);
                    startActivityForResult(i, SELECT_IMAGE);
                    activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
            });

            // Adding to the existing canvas clears isAddCanvas, so saveCanvas(false) later writes
            // the images under the untitled canvas id.
            ll_images.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    isAddCanvas = false;
                    if (Build.VERSION.SDK_INT >= 19) {
                        activity.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                                .parse("file://"
                                        + Environment
                                        .getExternalStorageDirectory())));
                    } else {
                        activity.sendBroadcast(new Intent(
                                Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                                + Environment.getExternalStorageDirectory())));
                    }

                    Intent i = new Intent("lyfebucket.ACTION_MULTIPLE_PICK");
                    i.putExtra("albumchild", true);
                    startActivityForResult(i, SELECT_IMAGE);
                    activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
                }
            });

        }

    }

    /**
     * Stores the images in imageList on a pool thread, then opens AllImageCanvasGalleryActivity
     * and finishes this one. With isForCanvas true, it inserts a new Canvases row titled with the
     * picker's title and a CanvasFiles row per image. With false, it looks up the untitled canvas
     * and adds CanvasFiles rows to it. Each image is handed to CompressImage under a generated
     * name, and the full path under getFilesDir is collected for the gallery intent. Failures set
     * isException and end in a toast instead of the gallery.
     */
    private void saveCanvas(final boolean isForCanvas) {
        final ArrayList<String> fileList = new ArrayList<String>();
        Calendar c = Calendar.getInstance();
        // Zeroing the milliseconds makes the id second-based; for example a time of 1400000000123
        // gives "canvas1400000000000".
        c.set(Calendar.MILLISECOND, 0);
        final long time = c.getTimeInMillis();
        final String canvasid = "canvas" + time;

        new AsyncTask<Void, Void, Void>() {
            private boolean isException = false;
            private String untitledCanvasId = "";
            // Starts as this save's time and is replaced by the untitled canvas's CreatedDatetime
            // when images join that canvas; onPostExecute sends it as "canvastime".
            long untitledTime = time;

            protected void onPreExecute() {
                try {
                    pd = new ProgressDialog(activity);
                    pd.setMessage("Saving...");
                    // Cancelable, so the user can close the dialog while the background work
                    // continues.
                    pd.setCancelable(true);
                    pd.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                super.onPreExecute();
            };

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Uses the shared static db field; it is closed at the end of the try or in
                    // the catch if still open.
                    db = dbHandler.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    if (isForCanvas) {

                        cv.put("CanvasId", canvasid);

                        cv.put("CanvasTitle", title);
                        cv.put("CanvasCoverImage", "");
                        cv.put("UserId", sessionManager.getUserId());
                        cv.put("IsDeleted", "false");
                        cv.put("IsEdit", "true");
                        cv.put("IsShared", "false");
                        cv.put("IsSync", "false");
                        cv.put("LastUpdatedDatetime", time);
                        cv.put("CreatedDatetime", time);
                        // A Permission of "3" together with the title "canvas" (any case) is what
                        // getUntitledId matches, so a new canvas given that title becomes the
                        // target of later "add images" saves.
                        cv.put("Permission", "3");

                        db.insert("Canvases", null, cv);

                        for (int i = 0; i < imageList.size(); i++) {

                            String[] pathArray = imageList.get(i).split("/");
                            // The stored name is the save time followed by the source file name,
                            // with spaces turned into dashes. For example, "/sdcard/DCIM/my
                            // pic.jpg" becomes "1400000000000my-pic.jpg". A later source whose
                            // name is already used in this save also gets its index after the time.
                            String name = time
                                    + pathArray[pathArray.length - 1]
                                    .replaceAll(" ", "-");
                            if (fileList.contains(activity.getFilesDir() + "/" + name)) {
                                name = time + "-" + i + pathArray[pathArray.length - 1].replaceAll(" ", "-");
                            }
                            // Writes the compressed copy under the generated name; fileList
                            // receives the same name under getFilesDir so the gallery can find it.
                            new CompressImage(activity, imageList.get(i), name);
                            fileList.add(activity.getFilesDir() + "/" + name);

                            Calendar cal = Calendar.getInstance();
                            // The file id comes from the current millisecond clock, not from the
                            // save time, which is shared by every row of this save.
                            long time2 = cal.getTimeInMillis();

                            cv = new ContentValues();
                            File file = new File(imageList.get(i));
                            long length = 0;
                            try {
                                // The size is taken from the original source path, not the
                                // compressed copy, and is added to the unsynced data total.
                                length = file.length();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            LyfeBucketUtils.addDataToTotalUnsync(length,
                                    sessionManager);
                            String fileid = "file" + time2;

                            cv.put("CanvasFileId", fileid);
                            cv.put("CanvasId", canvasid);

                            cv.put("FileName", name);
                            cv.put("FieldOne", length); // for size
                            cv.put("IsSync", "false");
                            cv.put("FileType", "image");
                            cv.put("IsShared", "false");
                            cv.put("IsDeleted", "false");
                            cv.put("CreatedDatetime", time);
                            cv.put("LastUpdatedDatetime", time);
                            cv.put("Title", "");
                            cv.put("ContentUpdatedTime", time);
                            cv.put("Permission", "rw");
                            db.insert("CanvasFiles", null, cv);

                        }

                    } else {

                        // If no untitled canvas exists, array[1] is empty and Long.parseLong
                        // throws NumberFormatException; the catch below then marks the save as
                        // failed.
                        String[] array = getUntitledId(db);
                        untitledCanvasId = array[0];
                        untitledTime = Long.parseLong(array[1]);


                        for (int i = 0; i < imageList.size(); i++) {

                            String[] pathArray = imageList.get(i).split("/");
                            String name = time
                                    + pathArray[pathArray.length - 1]
                                    .replaceAll(" ", "-");
                            if (fileList.contains(activity.getFilesDir() + "/" + name)) {
                                name = time + "-" + i + pathArray[pathArray.length - 1].replaceAll(" ", "-");
                            }
                            new CompressImage(activity, imageList.get(i), name);
                            fileList.add(activity.getFilesDir() + "/" + name);

                            Calendar cal = Calendar.getInstance();
                            long time2 = cal.getTimeInMillis();

                            cv = new ContentValues();
                            File file = new File(imageList.get(i));
                            long length = 0;
                            try {
                                length = file.length();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            LyfeBucketUtils.addDataToTotalUnsync(length,
                                    sessionManager);
                            String fileid = "file" + time2;

                            cv.put("CanvasFileId", fileid);
                            cv.put("CanvasId", untitledCanvasId);

                            cv.put("FileName", name);
                            cv.put("IsSync", "false");
                            cv.put("FieldOne", length);
                            cv.put("FileType", "image");
                            cv.put("IsShared", "false");
                            cv.put("IsDeleted", "false");
                            cv.put("CreatedDatetime", time);
                            cv.put("LastUpdatedDatetime", time);
                            cv.put("Title", "");
                            cv.put("ContentUpdatedTime", time);
                            cv.put("Permission", "rw");
                            db.insert("CanvasFiles", null, cv);
                        }
                    }
                    // A single close after all inserts; no transaction wraps them, so a failure
                    // midway leaves the rows inserted before it.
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

            // Runs on the UI thread after the background work: it dismisses the progress dialog,
            // shows "Something went wrong!" and returns when the save failed.
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                try {
                    if (pd != null) {
                        pd.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (isException) {
                    Toast.makeText(activity, "Something went wrong!",
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // This runs only after a successful save, so the gallery opens with the collected
                // ids and paths.
                try {
                    Intent intentImages = new Intent(activity,
                            AllImageCanvasGalleryActivity.class);
                    if (isForCanvas) {

                        // The chosen canvas id is stored as the current canvas in the session
                        // before the gallery starts.
                        sessionManager.saveCurrentCanvasId(canvasid);
                        intentImages.putExtra("canvasid", canvasid);
                        intentImages.putExtra("canvastime", time);
                        intentImages.putExtra("bookname", title);

                    } else {
                        sessionManager
                                .saveCurrentCanvasId(untitledCanvasId);

                        intentImages.putExtra("canvasid", untitledCanvasId);
                        intentImages.putExtra("canvastime", untitledTime);
                        // Images joining the untitled canvas always open the gallery with the book
                        // name "canvas", whatever the picker returned as title.
                        intentImages.putExtra("bookname", "canvas");
                    }
                    intentImages.putStringArrayListExtra("paths", fileList);
                    intentImages.putExtra("iscanvas", true);
                    intentImages.putExtra("isFromMyCanvases", true);
                    LyfeBucketUtils.isCanvasShared = false;
                    startActivity(intentImages);
                    activity.overridePendingTransition(R.anim.slide_in_top,
                            R.anim.slide_out_top);
                    // This activity finishes, so the gallery replaces it.
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});

    }

    /**
     * Returns {CanvasId, CreatedDatetime as text} of the matching canvas, or {"", ""} when none
     * matches. The query matches CanvasTitle "canvas" in any case with Permission '3'. Each
     * matching row overwrites the array, so with several matches the last row the cursor returns
     * wins. The caller owns the database and must close it.
     */
    private String[] getUntitledId(SQLiteDatabase sdb) {

        String[] array = new String[2];
        array[0] = "";
        array[1] = "";

        String query = "SELECT * FROM Canvases WHERE CanvasTitle = 'canvas' COLLATE NOCASE AND Permission='3'";

        Cursor cursor = sdb.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            do {
                String canvasid = cursor.getString(cursor
                        .getColumnIndex("CanvasId"));
                long cr = cursor.getLong(cursor
                        .getColumnIndex("CreatedDatetime"));

                String time = String.valueOf(cr);
                array[0] = canvasid;
                array[1] = time;

            } while (cursor.moveToNext());
        }
        cursor.close();
        return array;

    }

    /**
     * Collects the returned paths into imageList and calls saveCanvas with the current
     * isAddCanvas. Camera results always read a title; picker results read it only in new-canvas
     * mode, so adding to the untitled canvas keeps the previous title. Any result other than
     * RESULT_OK does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String[] all_path;
        ArrayList<String> all_camera_path;
        switch (requestCode) {

            case CAPTURE_IMAGE:
                if (resultCode == RESULT_OK) {

                    title = data.getStringExtra("title");
                    all_camera_path = data.getStringArrayListExtra("CAMERA_IMAGES_PATH");
                    Log.i("multi camera images path", "" + all_camera_path);
                    imageList = new ArrayList<String>();
                    for (int i = 0; i < all_camera_path.size(); i++) {
                        imageList.add(all_camera_path.get(i));
                    }
                    // An empty camera result only shows a toast; no rows have been written at this
                    // point.
                    if (imageList.size() > 0) {
                        Toast.makeText(activity, "Saving images.",
                                Toast.LENGTH_SHORT).show();
                        saveCanvas(isAddCanvas);
                    } else {
                        Toast.makeText(activity,
                                "No image attached. Deleting canvas.",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case SELECT_IMAGE:
                if (resultCode == RESULT_OK) {
                    // Example: three picked paths in new-canvas mode give imageList of size 3 and
                    // one Canvases row plus three CanvasFiles rows.
                    if (isAddCanvas) {
                        title = data.getStringExtra("title");
                        all_path = data.getStringArrayExtra("all_path");
                        imageList = new ArrayList<String>();
                        for (int i = 0; i < all_path.length; i++) {
                            imageList.add(all_path[i]);
                        }
                        if (imageList.size() > 0) {
                            saveCanvas(isAddCanvas);
                        } else {
                            Toast.makeText(activity,
                                    "No image attached. Deleting canvas.",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        all_path = data.getStringArrayExtra("all_path");
                        imageList = new ArrayList<String>();
                        for (int i = 0; i < all_path.length; i++) {
                            imageList.add(all_path[i]);
                        }

                        // An empty pick in add-to-existing mode returns silently with no toast.
                        if (imageList.size() > 0) {
                            saveCanvas(isAddCanvas);
                        }
                    }

                }
                break;
        }
    }




    /**
     * Closes the progress dialog and clears the static reference so onDestroy and the back key
     * skip it. It also closes the more popup and the sync dialog and marks the app as not in the
     * foreground; onResume sets that flag back.
     */
    @Override
    protected void onPause() {
        if (pd != null) {
            pd.dismiss();
            pd=null;
        }
        llPopup.setVisibility(View.GONE);
        btnMore.setBackgroundResource(R.drawable.more);
        isMoreClicked=false;
        if (changeStatusPopUp != null) {
            changeStatusPopUp.dismiss();
        }
        if (dialoghandler !=null){
            dialoghandler.dismiss();
            dialoghandler.cancel();
            dialoghandler = null;
        }

        LyfeBucketUtils.isAppRunning = false;
        super.onPause();
    }

    /**
     * Same cleanup as onPause, but the progress dialog reference is kept and the app-running flag
     * is left unchanged.
     */
    @Override
    protected void onDestroy() {
        try {
            if (pd != null) {
                pd.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        llPopup.setVisibility(View.GONE);
        btnMore.setBackgroundResource(R.drawable.more);
        isMoreClicked=false;
        if (changeStatusPopUp != null) {
            changeStatusPopUp.dismiss();
        }
        if (dialoghandler !=null){
            dialoghandler.dismiss();
            dialoghandler.cancel();
            dialoghandler = null;
        }
        super.onDestroy();
    }

    /**
     * Marks the app as running again and clears notifications each time the screen returns to the
     * foreground.
     */
    @Override
    protected void onResume() {
        LyfeBucketUtils.isAppRunning = true;
        if (LyfeBucketUtils.notificationmanager != null) {
            Log.v("inside", "clear");
            LyfeBucketUtils.notificationmanager.cancelAll();
        }

        super.onResume();
    }

    /**
     * Back first closes the progress dialog and popups. On any tab other than Others it switches
     * to Others and returns false without reaching the superclass, so that press only changes the
     * tab. On Others it starts the dashboard with the close animation, finishes, and then passes
     * the key to the superclass.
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
            llPopup.setVisibility(View.GONE);
            btnMore.setBackgroundResource(R.drawable.more);
            isMoreClicked=false;
            if (changeStatusPopUp != null) {
                changeStatusPopUp.dismiss();
            }

            if (mTabHost.getCurrentTab() != 2) {
                mTabHost.setCurrentTab(2);

                return false;
            } else {
                Intent intent = new Intent(activity, DashboardActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Opens the help screen unless the "allImageAlbum" preference already equals "allImageAlbum"
     * or the tips were marked shown in LyfeBucketUtils; errors are printed and ignored.
     */
    private void showTips() {
        try {
            if (!mSharedPreferences.getString("allImageAlbum", "").
                    equals("allImageAlbum") && !LyfeBucketUtils.isCanvasTipsShown) {
                Intent intent = new Intent(activity, CanvasHelpScreenActivity.class);
                startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts Google Analytics and Facebook app-event tracking and logs a "Canvas" event on each
     * start; tracking errors are swallowed so the screen still shows.
     */
    public void onStart() {
        super.onStart();
        try {
            EasyTracker.getInstance(this).activityStart(this);
            AppEventsLogger.activateApp(this);
            AppEventsLogger.newLogger(this).logEvent("Canvas");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops both trackers to pair with onStart; exceptions are printed and ignored.
     */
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
