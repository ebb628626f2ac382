/*
 * Hosts the book list screen: a three-tab host (all, own and shared lyfelets) under a custom
 * action bar whose buttons open the help, new-book, image album, video album and dashboard
 * screens. onCreate must run first, because it fills the static fields (activity, dbHandler,
 * sessionManager, the book lists, dialog_more) that the static helpers and the tab fragments read
 * through the class. A popup dialog switches tabs; before each switch it saves the visible list's
 * first position into that tab adapter's static poss. deleteFromPrivateDB removes one book's rows
 * and files from the local database and storage. handlerLyfeBucketSync lets sync code show or hide
 * the action-bar progress bar.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.helpscreen.LyfeletHelpScreenActivity;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.util.ArrayList;

public class BookListFragment extends FragmentActivity {
	private ActionBar actionBar;
	static LyfeBucketUtils.TabLazyMain tabMainLazy;
	/**
	 * Set to this in onCreate and used by the listeners and by deleteFromPrivateDB, so the static
	 * helpers only work once an instance has been created.
	 */
	public static Activity activity;
	private HListView hlvListTabMain;
	
	private TextView tvMyLyfelet;
	private TextView tvAllLyfelet;
	private TextView tvSharedLyfelet;
	private FragmentTabHost mTabHost;
	
	Animation animation;

	/**
	 * Public static so code outside this class can reach the action-bar buttons of the current
	 * instance.
	 */
	public static Button btnBookMore;
	public static Button btnInfo;
	private Button btnCreateNewBook;
	public static boolean flag_bookLoadFirstTime = false;
	public static boolean isFirstTime = false;
	/**
	 * Dismissed on back, pause and destroy when non-null; nothing in this class assigns it.
	 */
	public static ProgressDialog pd;
	public static SquareImageView ivCoverPhoto;

	public static DatabaseHandler dbHandler;
	public static SQLiteDatabase db;
	public static SessionManager sessionManager;
	public static Handler handlerLyfeBucketSync;

	public static ArrayList<AllBookGetSet> listAllBook;
	static Dialog dialog_more = null;
	public static ArrayList<Long> listCreatedTime;
	private QuickAction quick;

	private int tabpos=0;// 0: all lyfelets, 1: my lyfelets, 2: shared lyfelets
	private LinearLayout buttonBack;
	public static int downloadCount = 0;
	private ProgressBar progressBar;
	public static boolean isNotified = false;

	private Button btnVideoAll;
	
	Button btnCenterAdd;
	private SharedPreferences mSharedPreferences;
	private Dialog dialoghandler;
	
	LinearLayout llLogout;
	ImageView profileimage;
	private Button btnImageAll;

	boolean isBackPressed = false;
	float prevslide = 0.0F;

	public static final int REQUEST_CAMERA = 0;
	public static final int PICK_IMAGE = 1;
	
	/**
	 * Drops the shared book lists to null; onCreate later recreates them as empty lists, so any
	 * reader between the two calls must handle null.
	 */
	public static void resetAll(){
		try {
			listCreatedTime = null;
			listAllBook = null;			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_navigation_menu);
		// Assigned before any other setup, because the rest of onCreate goes through
		// BookListFragment.activity rather than this.
		activity = this;

		// Marks the app as in the foreground; onPause clears the flag and onResume sets it again.
		LyfeBucketUtils.isAppRunning=true;
		Log.v("inside","ONCREATE : isrunning "+LyfeBucketUtils.isAppRunning);

		// Clears every pending notification from this app when the list opens; the same is done in
		// onResume.
		if(LyfeBucketUtils.notificationmanager!=null){
			Log.v("inside","clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		// setting custom action bar
		actionBar=BookListFragment.activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = BookListFragment.activity.getLayoutInflater();
		
		View v1 = inflator.inflate(R.layout.actionbar_book, null);
		
		btnBookMore = (Button) v1.findViewById(R.id.btnBookMore);
		btnInfo = (Button) v1.findViewById(R.id.btnInfo);
		btnInfo.setVisibility(View.VISIBLE);
		btnCreateNewBook = (Button) v1.findViewById(R.id.btnCreateNewBook);
		
		buttonBack=(LinearLayout) v1.findViewById(R.id.btnNoteBack);
		progressBar=(ProgressBar) v1.findViewById(R.id.progressBar);
		btnVideoAll=(Button)  v1.findViewById(R.id.btnVideoAll);
		btnImageAll=(Button) v1.findViewById(R.id.btnImageAll);

		// Replaces the action bar content with the inflated layout, so the standard home icon and
		// title (disabled just above) are not shown.
		actionBar.setCustomView(v1,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		// database instance
		dbHandler = new DatabaseHandler(BookListFragment.activity);
		// Fresh empty lists on every onCreate, replacing whatever a previous instance or resetAll
		// left in the static fields.
		listAllBook = new ArrayList<AllBookGetSet>();
		listCreatedTime = new ArrayList<Long>();
		// The "NeverShow" preferences hold the flag that showTips checks before opening the help
		// screen.
		mSharedPreferences=BookListFragment.activity.getSharedPreferences("NeverShow",Context.MODE_PRIVATE);
		sessionManager = new SessionManager(BookListFragment.activity);

		// list view load
		hlvListTabMain=(HListView) findViewById(R.id.hlvListTabMain);
		// Adapter for the horizontal list in the main layout, built with both int arguments set to
		// 0; long clicks on the list are turned off below.
		tabMainLazy = new LyfeBucketUtils.TabLazyMain(BookListFragment.activity,0,0);
		hlvListTabMain.setAdapter(tabMainLazy);
		hlvListTabMain.setLongClickable(false);

		// custom dialog for more clicked
		dialog_more = new Dialog(BookListFragment.activity,android.R.style.Theme_Translucent_NoTitleBar);
		// The popup is created once per onCreate and reused; showMoreDialog only shows it, and the
		// three entries below dismiss it.
		dialog_more.setContentView(R.layout.dialog_book_more_click);
		dialog_more.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
		dialog_more.setCancelable(true);
			
		tvAllLyfelet = (TextView) dialog_more.findViewById(R.id.tv_all_lyfelet);
		tvMyLyfelet = (TextView) dialog_more.findViewById(R.id.tv_my_lyfelet);
		tvSharedLyfelet = (TextView) dialog_more.findViewById(R.id.tv_shared);
		
		// Must run after the three popup TextViews are found, since initTabHost colours them.
		initTabHost();
		// initTabHost ran while tabpos was still 0, so tab 0 is selected first and the requested
		// tab only here. Example: extra tabpos=2 gives tab 0, then tab 2, and the else branch
		// below highlights the shared entry.
		tabpos=getIntent().getIntExtra("tabpos", 0);
		mTabHost.setCurrentTab(tabpos);
	
		
		
		// May start the help screen on top of this one before the listeners below are attached.
		showTips();
		
		// Red marks the entry for the selected tab and dark grey the others; this replaces the
		// white that initTabHost set.
		if(tabpos==0){
			tvAllLyfelet.setTextColor(Color.parseColor("#F44236"));
			tvMyLyfelet.setTextColor(Color.parseColor("#252525"));
			tvSharedLyfelet.setTextColor(Color.parseColor("#252525"));
		} else if(tabpos==1){
			tvAllLyfelet.setTextColor(Color.parseColor("#252525"));
			tvMyLyfelet.setTextColor(Color.parseColor("#F44236"));
			tvSharedLyfelet.setTextColor(Color.parseColor("#252525"));
		}
		else{
			tvAllLyfelet.setTextColor(Color.parseColor("#252525"));
			tvMyLyfelet.setTextColor(Color.parseColor("#252525"));
			tvSharedLyfelet.setTextColor(Color.parseColor("#F44236"));
		}
		
		// Each popup entry follows the same order: dismiss the popup, store the scroll position of
		// the tab being left, then switch tabs and recolour.
		tvAllLyfelet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(dialog_more!=null){
						dialog_more.dismiss();
					}
					// The position goes to the static poss of the adapter for the current tab, so
					// that tab can restore its place when shown again.
					if(mTabHost.getCurrentTab()==0){
		
						AllLyfeletslistLazy.poss=AllLyfeletsListFragment.hlvList.getFirstVisiblePosition();
				
					}
					else if(mTabHost.getCurrentTab()==1){
						MyLyfeletslistLazy.poss=MyLyfeletsListFragment.hlvList.getFirstVisiblePosition();

					
					}
					else{
						SharedLyfeletslistLazy.poss=SharedLyfeletsListFragment.hlvList.getFirstVisiblePosition();
				
					}
				
				} catch (Exception e) {
				}				
				
				mTabHost.setCurrentTab(0);
				tvAllLyfelet.setTextColor(Color.parseColor("#F44236"));
				tvMyLyfelet.setTextColor(Color.parseColor("#252525"));
				tvSharedLyfelet.setTextColor(Color.parseColor("#252525"));		
			}
		});
		
		// Same steps as the all-lyfelets entry, but it selects tab 1.
		tvMyLyfelet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(dialog_more!=null){
						dialog_more.dismiss();
					}
					if(mTabHost.getCurrentTab()==0){
		
						AllLyfeletslistLazy.poss=AllLyfeletsListFragment.hlvList.getFirstVisiblePosition();
				
					}
					else if(mTabHost.getCurrentTab()==1){
						MyLyfeletslistLazy.poss=MyLyfeletsListFragment.hlvList.getFirstVisiblePosition();

					
					}
					else{
						SharedLyfeletslistLazy.poss=SharedLyfeletsListFragment.hlvList.getFirstVisiblePosition();
				
					}
				
				} catch (Exception e) {
				}	
				
				mTabHost.setCurrentTab(1);
				tvAllLyfelet.setTextColor(Color.parseColor("#252525"));
				tvMyLyfelet.setTextColor(Color.parseColor("#F44236"));
				tvSharedLyfelet.setTextColor(Color.parseColor("#252525"));
			}
		});
		
		// Same steps again, selecting tab 2 (shared lyfelets).
		tvSharedLyfelet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					if(dialog_more!=null){
						dialog_more.dismiss();
					}
					if(mTabHost.getCurrentTab()==0){
		
						AllLyfeletslistLazy.poss=AllLyfeletsListFragment.hlvList.getFirstVisiblePosition();
				
					}
					else if(mTabHost.getCurrentTab()==1){
						MyLyfeletslistLazy.poss=MyLyfeletsListFragment.hlvList.getFirstVisiblePosition();

					
					}
					else{
						SharedLyfeletslistLazy.poss=SharedLyfeletsListFragment.hlvList.getFirstVisiblePosition();
				
					}
				
				} catch (Exception e) {
				}	
				
				mTabHost.setCurrentTab(2);
				tvAllLyfelet.setTextColor(Color.parseColor("#252525"));
				tvMyLyfelet.setTextColor(Color.parseColor("#252525"));
				tvSharedLyfelet.setTextColor(Color.parseColor("#F44236"));
			}
		});
		
		// Action id 1 selects tab 0 and id 2 selects tab 1, as handled in quick_Clicked.
		ActionItem itm1 = new ActionItem(1, "  All Lyfelet   ");
		ActionItem itm2 = new ActionItem(2, "  Shared With Me");
		
		quick = new QuickAction(this,1);
		quick.addActionItem(itm1);
		quick.addActionItem(itm2);
		quick.setOnActionItemClickListener(quick_Clicked);
		
		btnCenterAdd=(Button) findViewById(R.id.btnCenterAdd);

		buttonBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes to the dashboard and finishes this screen; the back key does the same when
				// tab 0 is showing.
				Intent intent = new Intent(BookListFragment.activity,DashboardActivity.class);
				startActivity(intent);
				BookListFragment.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				finish();

			}
		});

		// more option listener
		btnBookMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showMoreDialog();
			}
		});
		
		btnInfo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookListFragment.activity,LyfeletHelpScreenActivity.class);
				startActivity(intent);
				BookListFragment.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		});


		btnCreateNewBook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// When the session reports the data limit as exceeded, only the limit dialog
					// appears and this screen stays open; otherwise this screen is replaced by the
					// first page of a new book.
					if (sessionManager.isDataLimitExceeded()) {
						LyfeBucketUtils.showDataLimitDialog(BookListFragment.activity,BookListFragment.sessionManager);
					} else {
						Intent intent = new Intent(BookListFragment.activity,BookFirstPage.class);
						BookListFragment.activity.startActivity(intent);
						BookListFragment.activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
						BookListFragment.activity.finish();
			
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	
		
		
		btnImageAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Like the video button, this replaces the list screen instead of stacking on it,
				// because the activity is finished right after the start.
				Intent intent = new Intent(BookListFragment.activity,AllImageAlbumActivity.class);
				startActivity(intent);
				BookListFragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				activity.finish();	
			}
		});
		
		btnVideoAll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BookListFragment.activity,AllVideoAlbumActivity.class);
				startActivity(intent);
				BookListFragment.activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				activity.finish();

			}
		});

		
		
		
		// Message what 101 shows the progress bar and 102 hides it; any other code is ignored.
		// Other classes reach it through the static field.
		handlerLyfeBucketSync=new Handler() {

			public void handleMessage(android.os.Message mAndroid) {
				
				if(mAndroid.what==101){
					progressBar.setVisibility(View.VISIBLE);
				}else if(mAndroid.what==102){
					progressBar.setVisibility(View.GONE);
				}
				
			}
		};
		// Sets the starting state from the global sync flag, because a sync already running sent
		// its 101 before this handler existed.
		if(LyfeBucketUtils.IS_LYFEBUCKET_SYNC_RUNNING){
			progressBar.setVisibility(View.VISIBLE);
		}else{
			progressBar.setVisibility(View.GONE);
		}
			
	}
	


	/**
	 * Show more dialog (more)
	 */
	protected void showMoreDialog() {

		// Showing can throw, for example if the window is no longer valid; the error is only
		// logged.
		try {
			dialog_more.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Tab host initialization
	 */

	
	private void initTabHost() {
		
		// The tab content fragments are placed into R.id.realtabcontent and managed by the support
		// fragment manager.
		mTabHost= (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		
		// Tab order sets the indices used everywhere else: 0 all, 1 my, 2 shared lyfelets.
		mTabHost.addTab(mTabHost.newTabSpec("All Lyfelets").setIndicator(buildTabLayout("All Lyfelets",0)),AllLyfeletsListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("My Lyfelets").setIndicator(buildTabLayout("My Lyfelets",0)),MyLyfeletsListFragment.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("Shared Lyfelets").setIndicator(buildTabLayout("Shared Lyfelets",1)),SharedLyfeletsListFragment.class, null);

		mTabHost.setCurrentTab(tabpos);
		if(tabpos==0){
			tvAllLyfelet.setTextColor(Color.parseColor("#F44236"));
			tvMyLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
			tvSharedLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
		} else if(tabpos==1){
			tvAllLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
			tvMyLyfelet.setTextColor(Color.parseColor("#F44236"));
			tvSharedLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
		}else{
			tvAllLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
			tvMyLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
			tvSharedLyfelet.setTextColor(Color.parseColor("#F44236"));
		}
	}
	/**
	 * 
	 * @param tag
	 *            :tabtag name
	 * @param pos
	 *            unused
	 * @return view for tab
	 */
	
	private View buildTabLayout(String tag, int pos) {
		// Each tab indicator is a newly inflated view showing only the title; the underline view
		// is hidden.
		View tab=getLayoutInflater().inflate(R.layout.tab_layout, null);
		TextView tvTab=(TextView) tab.findViewById(R.id.tabTitle);
		
		View viewLineTab = tab.findViewById(R.id.viewLineTab);
		viewLineTab.setVisibility(View.GONE);
		tvTab.setText(tag);
		
		return tab;
	}
	
	
	/**
	 * Delete particular book from private db and its cover image from storage
	 * 
	 * @param id
	 */

	public static void deleteFromPrivateDB(String id) {
		// Requires onCreate to have set dbHandler, activity and sessionManager. For each table it
		// reads the stored file names before deleting rows, because the names are lost once the
		// rows are gone.
		Log.e("booklist", "id to delete:" + id);
		String[] args = {String.valueOf(id)};
		String selectQuery = "SELECT BookCoverImage FROM BookInformation WHERE BookId=?";
		// One writable handle serves all three tables and is closed at the end.
		db = dbHandler.getWritableDatabase();
		Cursor cur = db.rawQuery(selectQuery, args);
		if (cur.moveToFirst()) {
			do {
				String name = cur.getString(cur.getColumnIndex("BookCoverImage"));
				Log.e("booklist", "file to delete : " + name);
				// Names are paths relative to the app's private files directory. Directories and
				// missing files are skipped, so a row with no file on disk does not stop the
				// delete.
				File f = new File(activity.getFilesDir() + "/" + name);
				if (!f.isDirectory()) {
					if (f.exists())
						f.delete();
				}
			} while (cur.moveToNext());

		}
		cur.close();

		// delete from book table
		db.execSQL("DELETE FROM BookInformation WHERE BookId=?", args);
		// The notes of the book are found by the same BookId argument, so a book with no notes
		// gives empty cursors and no-op deletes.
		Log.e("booklist", "" + id + " is deleted.");

				// delete note cover from note info table
				String selectQuerynote = "SELECT NoteCoverImage FROM NoteInformation WHERE BookId=?";
				Cursor curnote = db.rawQuery(selectQuerynote, args);
		if (curnote.moveToFirst()) {
			do {
				String name = curnote.getString(curnote.getColumnIndex("NoteCoverImage"));
				Log.e("booklist", "notefile to delete : " + name);
				File f = new File(activity.getFilesDir() + "/" + name);
				if (!f.isDirectory()) {
					if (f.exists())
						f.delete();
				}
			} while (curnote.moveToNext());
		}
		curnote.close();

		// delete note info
		db.execSQL("DELETE FROM NoteInformation WHERE BookId=?", args);
		Log.e("booklist", "" + id + " is deleted from note.");
		
		
		// delete file of note content table
				String selectQueryNoteContent = "SELECT Filename FROM NoteContent WHERE BookId=?";
				// Third pass: files of the note content rows, then the rows themselves.
				Cursor curnoteContent = db.rawQuery(selectQueryNoteContent, args);
		if (curnoteContent.moveToFirst()) {
			do {
				String name = curnoteContent.getString(curnoteContent.getColumnIndex("Filename"));
				Log.e("booklist", "contentfile to delete : " + name);
				File f = new File(activity.getFilesDir() + "/" + name);
				if (!f.isDirectory()) {
					if (f.exists())
						f.delete();
				}
			} while (curnoteContent.moveToNext());
		}
		curnoteContent.close();

		// delete note content
		db.execSQL("DELETE FROM NoteContent WHERE BookId=?", args);
		Log.e("booklist", "" + id + " is deleted from note content.");
		db.close();
		// Both sync flags are cleared even when the id matched nothing, so the next sync runs for
		// books and notes.
		sessionManager.setBookSynced(false);
		sessionManager.setNoteSynced(false);
	}

	@Override
	public void onBackPressed() {
		try {
			if (dialog_more != null) {
				dialog_more.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (pd != null) {
				pd.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Back from tab 0 leaves for the dashboard. From any other tab it only returns to tab 0,
		// so reaching the dashboard from there takes two presses.
		if(mTabHost.getCurrentTab()==0){
	
		Intent intent = new Intent(BookListFragment.activity,DashboardActivity.class);
		startActivity(intent);
		BookListFragment.activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
		finish();
		}
		else{
			mTabHost.setCurrentTab(0);
			tvAllLyfelet.setTextColor(Color.parseColor("#F44236"));
			// White is used for the unselected entries here, while the popup listeners use dark
			// grey.
			tvMyLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
			tvSharedLyfelet.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}

	
	
	@Override
	protected void onPause() {
		try {
			if (pd != null) {
				pd.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Dropped on pause so a visible dialog is not tied to a paused window; onDestroy does the
		// same check.
		if (dialoghandler != null) {
			dialoghandler.dismiss();
			dialoghandler.cancel();
			dialoghandler = null;
		}
	
		
		// Cleared before super.onPause so other code sees the app as in the background while this
		// screen is hidden.
		LyfeBucketUtils.isAppRunning=false;
		Log.v("inside","ONPAUSE : isrunning "+LyfeBucketUtils.isAppRunning);

		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		try {
			if (pd != null) {
				pd.dismiss();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		if (dialoghandler != null) {
			dialoghandler.dismiss();
			dialoghandler.cancel();
			dialoghandler = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Set again on every return to the foreground, since onCreate does not run again when the
		// activity is only resumed.
		LyfeBucketUtils.isAppRunning=true;
		Log.v("inside","ONRESUME : isrunning "+LyfeBucketUtils.isAppRunning);
		if(LyfeBucketUtils.notificationmanager!=null){
			Log.v("inside","clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		
		
	}
	
	
	/**
	 * Show tips on first visit to book list page
	 */

	private void showTips(){
		try {
			// The help screen opens unless the stored "bookList" string equals "bookList" or the
			// global tips flag is set. Example: on a fresh install the stored value defaults to
			// "", which does not match, so with the flag false the help screen appears.
			if(!mSharedPreferences.getString("bookList", "").equals("bookList") && (!LyfeBucketUtils.isBookTipsShown)){
				Intent intent = new Intent(activity,LyfeletHelpScreenActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	
	
	/**
	 * Listener for the quick action menu built in onCreate; any action id other than 1 or 2
	 * changes nothing.
	 */
	private QuickAction.OnActionItemClickListener quick_Clicked =new QuickAction.OnActionItemClickListener() {
		
		public void onItemClick(QuickAction source, int pos, int actionId) {
			
			if(actionId == 1) {				
				mTabHost.setCurrentTab(0);
			
		     } else if(actionId == 2) {			
		    	 mTabHost.setCurrentTab(1);
		    		   }
		}
	};
	
	
	
	@Override
	public void onStart() {
	    super.onStart();
	    try {
			// analytics and app event tracking
	        EasyTracker.getInstance(this).activityStart(this);
	        AppEventsLogger.activateApp(this);
	        AppEventsLogger.newLogger(this).logEvent("Lyfelets");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
	    super.onStop();
	    try {
	    	// Ends the tracking begun in onStart, so the session time covers only the period this
	    	// screen is visible.
	    	EasyTracker.getInstance(this).activityStop(this);
	    	AppEventsLogger.deactivateApp(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
