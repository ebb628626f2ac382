/*
 * Edits the content of one note as a scrolling list of rows, each holding text plus any attached
 * image, drawing, video, audio clip, voice recording or file. onCreate reads the note id, time and
 * title from SessionManager, then GetDataFromDB loads the note's NoteContent rows into the shared
 * listImageUri, which ImageAdapter renders. A floating button opens an arc menu whose items launch
 * pickers, the camera, a voice recorder or speech recognition; their results arrive in
 * onActivityResult, are appended to listImageUri, and a new ImageAdapter is then set. Leaving the
 * screen with rows present runs SaveDataToDB once, which copies media into app storage, writes
 * every row to the database and opens the note preview.
 */
package com.elvolor.lyfebucket;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.arclayout.AnimatorUtils;
import com.elvolor.arclayout.ArcLayout;
import com.elvolor.arclayout.ClipRevealFrame;
import com.elvolor.filechooser.FileUtils;
import com.elvolor.gallerychooser.AudioListActivity;
import com.elvolor.gallerychooser.VideoLibraryActivity;
import com.elvolor.lyfebucket.pojo.ImageItem;
import com.elvolor.lyfebucket.pojo.ViewHolder;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotesFragment extends Activity implements RecognitionListener{

	private SessionManager sessionManager;
	private EditText textNoteTitle;
	public static String kitkatPath;
	private String noteTitle,query;
	private Button btnAttach;
	private TextView textViewTimer;
	private SQLiteDatabase db;
	private DatabaseHandler handler;
	/**
	 * Rows of the note being edited, in display order. GetDataFromDB and the edited-image and
	 * edited-canvas results replace it with a new list object, and each replacement also builds a
	 * new ImageAdapter, because the adapter keeps the list it was given rather than reading this
	 * field.
	 */
	public static List<ImageItem> listImageUri;
	/**
	 * Set to this in onCreate; the inner classes, listeners and helpers use it as their Context.
	 */
	public static Activity activity;
	private LinearLayout linearBack;
	private Button btn_check;
	/**
	 * Recognizer used for speech-to-text. The check button destroys it and sets
	 * isRecognizedDestroyed, so the next speech session calls initializeListner to build a new one
	 * before calling startListening.
	 */
	private SpeechRecognizer speech = null;
	private Intent recognizerIntent;
	private boolean isRecognizedDestroyed=false;
	/**
	 * True while rows should be bound from each ImageItem's stored text. The TextWatcher in
	 * getView sets it false on every text change, and the delete dialogs then also consult the
	 * adapter's typed-text map; deleteRow and each getView call set it back to true.
	 */
	private boolean isRefreshView = true;
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them. The edited,
	 * trimmed-video and canvas codes also serve follow-up screens started from a result or from a
	 * row's long-press menu.
	 */
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 1;
	private static final int SELECT_IMAGE = 2;
	private static final int SELECT_VIDEO = 3;
	private static final int SELECT_AUDIO =4;
	private static final int DRAW_CANVAS =5;
	private static final int SELECT_FILE = 6;
	private static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 7;
	private static final int EDITED_IMAGE_RESULT = 8;
	private static final int EDITED_CANVAS_RESULT = 9;
	private static final int EDITED_VIDEO_RESULT = 10;
	/**
	 * File Uri the video camera is told to write to. It is saved in onSaveInstanceState and
	 * restored in onCreate, so the capture result can still find its file if the activity was
	 * recreated while the camera was in front.
	 */
	private Uri videoUri=null;
	public static ImageAdapter adapter;
	/**
	 * Holder of the row most recently bound by getView; it is an activity field, not a local, so
	 * every getView call reassigns it.
	 */
	private ViewHolder holder=null;
	private ActionBar actionBar;
	private ProgressDialog pd;
	/**
	 * Maps each loaded NoteContentId to its stored Filename; GetDataFromDB fills it while reading
	 * rows.
	 */
	private HashMap<String, String> hashMap;
	/**
	 * Position of the row whose text box last gained focus; onResults appends recognized speech to
	 * that row.
	 */
	private int edittextPos=0;
	/**
	 * Stopwatch state for the header timer shown while recording or transcribing;
	 * updateTimerThread derives the displayed time from startTime and timeSwapBuff.
	 */
	private long startTime = 0;
	private Handler customHandler = new Handler();
	private long timeInMilliseconds = 0L;
	private long timeSwapBuff = 0L;
	private long updatedTime = 0L;
	/**
	 * Active voice recorder. It is non-null only after a successful start and until the check
	 * button or onDestroy releases it; a failed prepare or start releases it and sets it back to
	 * null at once.
	 */
	private MediaRecorder myRecorder;
	/**
	 * Set when preparing or starting a recording fails; while it is set, the recording
	 * UI is not shown and the failure toast appears instead.
	 */
	private boolean isRecordStop = false;
	/**
	 * Set by the first save request from the back arrow or back key, so a second press cannot
	 * start another SaveDataToDB; it is only ever set, never reset.
	 */
	private boolean isSaveCalled = false;
	private ArrayList<String> deleteRowIdList;
	/**
	 * Helper that turns content Uris into file paths for drawing and edited-image results and for
	 * captured videos on older releases.
	 */
	private ImagePath imagePath;
	private boolean isFirstTime=false;
	/**
	 * Note time as text. checkFileName prefixes stored file names with it and origFileName strips
	 * it again for display.
	 */
	private String time = "";
	private boolean isFromPrivateDB = false;
	private ListView listView;
	private LinearLayout llCamera,llImage,llVideo,llRecordVideo,llText,llAudio,llAudioRecord,llSpeechToText,llFile,llDraw;

	/**
	 * Arc menu views: the root's size gives the reveal radius, the clip frame is revealed around
	 * the fab, and the fab's selected state is the menu's open flag.
	 */
	ArcLayout mArcLayout;
	ClipRevealFrame mMenuLayout;
	Button fab;
	View mRootLayout;
	/**
	 * Sets up the header, the attach menu and the speech recognizer, then loads the note content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// videoUri is restored first, so a capture result delivered after recreation still has its
		// target file.
		if (savedInstanceState != null) {
			videoUri = savedInstanceState.getParcelable("videoUri");
		}
		setContentView(R.layout.notes_fragment_new);

		// activity must be set before anything below, since DatabaseHandler, SessionManager,
		// ImagePath and every listener take it as their Context.
		activity = this;
		handler = new DatabaseHandler(activity);
		// Marks the app as in the foreground and clears pending notifications; onResume repeats
		// this and onPause clears the flag.
		LyfeBucketUtils.isAppRunning=true;
		if(LyfeBucketUtils.notificationmanager!=null)
			LyfeBucketUtils.notificationmanager.cancelAll();
		deleteRowIdList = new ArrayList<String>();
		sessionManager = new SessionManager(activity);
		
		Log.e("noteid", "noteid is : "+sessionManager.getNoteId());
		// The note time becomes the file-name prefix used by checkFileName and origFileName.
		time=String.valueOf(sessionManager.getNoteTime());
		Log.e("notetime", "noteTIME is : "+sessionManager.getNoteTime());

		noteTitle = Time.toDisplayCase(sessionManager.getNoteTitle());
		imagePath = new ImagePath(activity);
		hashMap = new HashMap<String, String>();
		
		// The action bar shows only a custom header with the editable note title, a timer, a back
		// area and check and attach buttons. The attach button is hidden here; the check button
		// and timer are shown while recording or transcribing and hidden again when the check
		// button ends that mode.
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(R.layout.header, null);
		textNoteTitle = (EditText)customView.findViewById(R.id.editTextPageTitle);
		textViewTimer = (TextView)customView.findViewById(R.id.txtPageTimer);
		linearBack = (LinearLayout)customView.findViewById(R.id.btnNoteContentBack);

		btn_check = (Button)customView.findViewById(R.id.btnCheck);
		btnAttach = (Button)customView.findViewById(R.id.btnAttach);
		btnAttach.setVisibility(View.GONE);
		textNoteTitle.setText(noteTitle);
		actionBar.setCustomView(customView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);
		// setupViews must run before setDrawerNMenu and the fab listener below, because both
		// dereference the view fields it fills.
		setupViews();
		setDrawerNMenu();
		
		fab.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Once the session's data limit is exceeded the menu no longer opens and a
					// dialog is shown instead; the keyboard is hidden before the menu animates.
					if(sessionManager.isDataLimitExceeded()){
						LyfeBucketUtils.showDataLimitDialog(activity, sessionManager);
					}else{
						LyfeBucketUtils.hideKeyboard(fab, activity);
						onFabClick(v);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		

		// An empty list is created here; GetDataFromDB either replaces it with the loaded rows or
		// adds one blank text row to it.
		listImageUri = new ArrayList<ImageItem>();
		linearBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back arrow: close the menu if it is open; otherwise save when there are rows, or
				// with no rows return to NoteListFragment without saving.
				if(isMenuOpen()){
					hideMenu();
					
				}else if(listImageUri.size()>0)
				{
					if(!isSaveCalled){
						// The flag is set before the task starts, so a second tap while the save
						// is still running does nothing.
						isSaveCalled=true;
						SaveDataToDB saveDataToDB = new SaveDataToDB();
						saveDataToDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listImageUri);
					}
				}
				else{
					// With no rows there is nothing to write, so the note list opens directly with
					// a slide transition and this screen finishes.
					Intent intent = new Intent(activity,NoteListFragment.class);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
					activity.finish();
				}
			}
		});
		initializeListner();
		// One Intent is reused by every startListening call, including the restarts in
		// onResults and onError.
		recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE,
				"en");
		// Only rows not flagged as deleted are loaded; IsDeleted holds the text 'true' or 'false',
		// and the note id is bound to the ? parameter when the task runs.
		query= "SELECT * FROM NoteContent"+" WHERE NoteId=? AND IsDeleted='false'";
		Log.d("query",query);
		GetDataFromDB getDataFromDB = new GetDataFromDB();
		getDataFromDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query, String.valueOf(sessionManager.getNoteId()));
	}
	
	
	/**
	 * Toggles the arc menu. The reveal is centred on the fab and its large radius reaches the
	 * root's farthest corner: for a 1080x1920 root and a fab centred at (980, 1800),
	 * hypot(max(980, 100), max(1800, 120)) is about 2049.5, so the circle covers the whole screen.
	 */
	private void onFabClick(View v) {
		int x = (v.getLeft() + v.getRight()) / 2;
		int y = (v.getTop() + v.getBottom()) / 2;
		// The small radius is half the fab's width, so the circle starts and ends exactly at the
		// button's edge.
		float radiusOfFab = 1f * v.getWidth() / 2f;
		float radiusFromFabToRoot = (float) Math
				.hypot(Math.max(x, mRootLayout.getWidth() - x),
						Math.max(y, mRootLayout.getHeight() - y));
		// Showing grows from the fab radius to the corner radius; hiding passes the two the other
		// way round, so the circle shrinks back into the fab.
		if (v.isSelected()) {
			hideMenu(x, y, radiusFromFabToRoot, radiusOfFab);
		} else {
			showMenu(x, y, radiusOfFab, radiusFromFabToRoot);
		}
		v.setSelected(!v.isSelected());
	}

	/**
	 * The fab's selected flag is the only record of whether the menu is open; onFabClick toggles
	 * it and hideMenu clears it.
	 */
	private boolean isMenuOpen() {
		View v = fab;
		return v.isSelected();
	}

	/**
	 * Closes the menu from a menu item, the back arrow or the back key, using the same geometry as
	 * onFabClick, and clears the selected flag directly instead of toggling it.
	 */
	private void hideMenu() {
		View v = fab;
		int x = (v.getLeft() + v.getRight()) / 2;
		int y = (v.getTop() + v.getBottom()) / 2;
		float radiusOfFab = 1f * v.getWidth() / 2f;
		float radiusFromFabToRoot = (float) Math
				.hypot(Math.max(x, mRootLayout.getWidth() - x),
						Math.max(y, mRootLayout.getHeight() - y));
		hideMenu(x, y, radiusFromFabToRoot, radiusOfFab);
		v.setSelected(false);
	}

	private void showMenu(int cx, int cy, float startRadius, float endRadius) {
		// The list is hidden while the menu shows; it comes back only when hideMenu's final reveal
		// step ends.
		mMenuLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);

		List<Animator> animList = new ArrayList<>();

		Animator revealAnim = createCircularReveal(mMenuLayout, cx, cy,
				startRadius, endRadius);
		revealAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		revealAnim.setDuration(200);
		animList.add(revealAnim);

		// llCamera pops first because every other item flies out from its position.
		animList.add(createShowItemAnimator(llCamera));

		for (int i = 0, len = mArcLayout.getChildCount(); i < len; i++) {
			animList.add(createShowItemAnimator(mArcLayout.getChildAt(i)));
		}

		AnimatorSet animSet = new AnimatorSet();
		// playSequentially runs the 200 ms reveal, then llCamera, then each arc child for 50 ms
		// apiece, so with n arc children the whole opening takes 200 + 50 * (n + 1) ms, for
		// example 550 ms with six children.
		animSet.playSequentially(animList);

		animSet.start();
	}
	/**
	 * Returns v's on-screen bounds, or null when v is null or its location cannot be read.
	 * getLocationOnScreen fills loc_int with the top-left corner, and the view's width and height
	 * give the right and bottom edges.
	 */
	public static Rect locateView(View v)
	{
		int[] loc_int = new int[2];
		Rect location = null;
		if (v != null) {
			try {
				v.getLocationOnScreen(loc_int);
			} catch (NullPointerException npe) {
				//Happens when the view doesn't exist on screen anymore.
				return location;
			}
			location = new Rect();
			location.left = loc_int[0];
			location.top = loc_int[1];
			location.right = location.left + v.getWidth();
			location.bottom = location.top + v.getHeight();
		}
		return location;
	}
	/**
	 * Mirror of showMenu: arc children collapse from last to first, then llCamera, then the clip
	 * circle shrinks. Its listener restores the list and hides the menu frame only after that last
	 * step, so the list stays hidden for the whole sequence.
	 */
	private void hideMenu(int cx, int cy, float startRadius, float endRadius) {
		List<Animator> animList = new ArrayList<>();

		for (int i = mArcLayout.getChildCount() - 1; i >= 0; i--) {
			animList.add(createHideItemAnimator(mArcLayout.getChildAt(i)));
		}
		animList.add(createHideItemAnimator(llCamera));

		Animator revealAnim = createCircularReveal(mMenuLayout, cx, cy,
				startRadius, endRadius);
		revealAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		revealAnim.setDuration(200);
		revealAnim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				listView.setVisibility(View.VISIBLE);
				mMenuLayout.setVisibility(View.GONE);
			}
		});

		animList.add(revealAnim);

		AnimatorSet animSet = new AnimatorSet();
		animSet.playSequentially(animList);
		animSet.start();
	}

	/**
	 * Each item starts on top of llCamera at zero scale and grows while sliding to its own place;
	 * for llCamera itself dx and dy are 0, so it only scales. The offsets come from getX and getY,
	 * which include any translation already applied to the view.
	 */
	private Animator createShowItemAnimator(View item) {

		float dx = llCamera.getX() - item.getX();
		float dy = llCamera.getY() - item.getY();

		item.setScaleX(0f);
		item.setScaleY(0f);
		item.setTranslationX(dx);
		item.setTranslationY(dy);

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				AnimatorUtils.scaleX(0f, 1f),
				AnimatorUtils.scaleY(0f, 1f),
				AnimatorUtils.translationX(dx, 0f),
				AnimatorUtils.translationY(dy, 0f)
		);

		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(50);

		return anim;
	}

	/**
	 * Shrinks an item while sliding it onto llCamera. The end listener clears the translation so
	 * getX and getY report the layout position again, which the next createShowItemAnimator relies
	 * on when it computes its offsets; the scale stays at 0 until the next show sets it anyway.
	 */
	private Animator createHideItemAnimator(final View item) {
		float dx = llCamera.getX() - item.getX();
		float dy = llCamera.getY() - item.getY();

		Animator anim = ObjectAnimator.ofPropertyValuesHolder(
				item,
				AnimatorUtils.scaleX(1f, 0f),
				AnimatorUtils.scaleY(1f, 0f),
				AnimatorUtils.translationX(0f, dx),
				AnimatorUtils.translationY(0f, dy)
		);

		anim.setInterpolator(new DecelerateInterpolator());
		anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);

				item.setTranslationX(0f);
				item.setTranslationY(0f);
			}
		});

		anim.setDuration(50);

		return anim;
	}

	/**
	 * Animates the ClipRevealFrame's clip circle around (x, y); ObjectAnimator finds the
	 * setClipRadius setter from the property name. Outline clipping is switched on for the run and
	 * switched off when it ends.
	 */
	@SuppressLint("NewApi")
	private Animator createCircularReveal(final ClipRevealFrame view, int x, int y,
										  float startRadius, float endRadius) {
		view.setClipOutLines(true);
		view.setClipCenter(x, y);
		Animator reveal;
		reveal = ObjectAnimator.ofFloat(view, "ClipRadius", startRadius, endRadius);

		reveal.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				view.setClipOutLines(false);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		return reveal;
	}

	/**
	 * Returns true only when the BookInformation row for id exists and its IsShared column is
	 * exactly 'true'; no row, null, empty or any other text gives false. It queries through the db
	 * field, so it must run while GetDataFromDB holds that database open.
	 */
	private boolean getSharedFlagFromDB(String id) {
		boolean flag = false;
		Cursor cursor;
		String isShared;
		String selectQuery = "SELECT * FROM BookInformation WHERE BookId=?";
		cursor = db.rawQuery(selectQuery, new String[]{id});
		if(cursor.moveToFirst())
		{
			isShared = cursor.getString(cursor.getColumnIndex("IsShared"));
			if(isShared!=null && isShared.length()!=0 )
			{
				if(isShared.equals("true"))
				{
					flag = true;
				}
				else{
					flag = false;
				}
			}
			else{
				flag = false;
			}
			cursor.close();
		}
		else
		{
			cursor.close();
		}
		return flag;
	}

	/**
	 * Attaches one listener per menu item. Each closes the menu if it is open, then does its real
	 * work in the onFinish of a one-second CountDownTimer whose ticks do nothing, giving the hide
	 * sequence started just before (200 ms plus 50 ms per item) time to play first.
	 */
	private void setDrawerNMenu() {

		llText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {

						// A text-only row: no attachment, created date set to the note time,
						// updated and file-update dates set to now. setOnlyTextContent makes
						// getView focus this row and raise the keyboard once.
						ImageItem imageItemtext = new ImageItem();
						Calendar c1 = Calendar.getInstance();
						// Zeroing the milliseconds rounds the time down to the whole second, so
						// 12:30:05.678 becomes 12:30:05.000; the item dates set throughout this
						// class are built the same way.
						c1.set(Calendar.MILLISECOND, 0);
						long milli = c1.getTimeInMillis();
						imageItemtext.setCreatedDate(sessionManager.getNoteTime());
						imageItemtext.setUpdatedDate(milli);
						imageItemtext.setFileupadateDate(milli);
						imageItemtext.setIsDeleted("false");
						imageItemtext.setContentTypeId("text");
						imageItemtext.setOnlyTextContent(true);
						listImageUri.add(imageItemtext);
						// A new adapter is built instead of notifying the old one because the row
						// count changed: ImageAdapter reports one view type per row and ListView
						// reads that count only in setAdapter.
						adapter = new ImageAdapter(listImageUri);
						listView.setAdapter(adapter);
						listView.setSelection(listImageUri.size() - 1);
		            }

		        }.start();

			}
		});
		llCamera.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {
						// Uses the app's own CustomCameraActivity; its result carries a list of
						// captured paths under CAMERA_IMAGES_PATH.
						if(!checkCameraAvailability())
						{
							Toast.makeText(activity, "Sorry! Your device doesn't support camera.",Toast.LENGTH_LONG).show();
						}
						else
						{
							Intent cameraIntent = new Intent(activity,CustomCameraActivity.class);
							startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
							activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
						}

		            }

		        }.start();

			}
		});
		llRecordVideo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {
						if (!checkCameraAvailability()) {
							Toast.makeText(activity, "Sorry! Your device doesn't support camera.", Toast.LENGTH_LONG).show();
						} else {
							// Output goes to a hidden .Media folder on external storage, created
							// on first use; a failed mkdirs is only logged and the capture still
							// starts.
							File direct = new File(Environment.getExternalStorageDirectory()
									+ "/LyfeBucket/.Media/LyfeBucketVideos/");

							if (!direct.exists()) {
								if (direct.mkdirs()) {
									Log.i("TTTT", "Created");
								} else {
									Log.i("TTT", "Not Created");
								}
							}
							// File names embed the capture time as day, month abbreviation and
							// year, then a dash and hours, minutes and seconds.
							String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss").format(new Date());
							File file = new File(Environment.getExternalStorageDirectory() +
									"/LyfeBucket/.Media/LyfeBucketVideos/VID_" + timestamp + ".mp4");
							// The target Uri is kept in videoUri because the capture result is
							// read from that field, not from the returned Intent.
							videoUri = Uri.fromFile(file);
							Log.d("videouri",videoUri.toString());
							Intent intentVideoRecord = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
							intentVideoRecord.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
							intentVideoRecord.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
							// start the Video Capture Intent
							startActivityForResult(intentVideoRecord, CAMERA_CAPTURE_VIDEO_REQUEST_CODE);
							activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
						}
		            }

		        }.start();

			}
		});
		llImage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						// Custom multi-pick action handled inside the app; the result returns the
						// chosen paths as a string array under all_path.
						Intent i = new Intent("lyfebucket.ACTION_MULTIPLE_PICK");
						startActivityForResult(i, SELECT_IMAGE);
						activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					}

		        }.start();

			}
		});
		llVideo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {
						// Asks the media scanner to look at external storage before the video
						// library opens: a scan-file broadcast from KitKat on, a media-mounted
						// broadcast before it.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
							activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
									Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						} else {
							activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
									Uri.parse("file://" + Environment.getExternalStorageDirectory())));
						}
						Intent intent = new Intent(activity,VideoLibraryActivity.class);
						startActivityForResult(intent, SELECT_VIDEO);
						activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);

		            }

		        }.start();

			}
		});
		llAudio.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {
						Intent intent = new Intent(activity,AudioListActivity.class);
						startActivityForResult(intent, SELECT_AUDIO);
						activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
						
		            }

		        }.start();

			}
		});
		llAudioRecord.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
					public void onTick(long millisUntilFinished) {
					}

					public void onFinish() {
						final String timestamp = new SimpleDateFormat("ddMMMyyyy-HHmmss").format(new Date());
						File direct = new File(Environment.getExternalStorageDirectory()
								+ "/LyfeBucket/.Media/LyfeBucketAudios/");

						if (!direct.exists()) {
							if (direct.mkdirs()) {
								Log.i("TTTT", "Created");
							} else {
								Log.i("TTT", "Not Created");
							}

						}
						final String path = Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketAudios/REC_" + timestamp + ".3gp";
						// MediaRecorder settings must be made in this order (source, format,
						// encoder, output file), and prepare must come before start. On any
						// failure the recorder is reset, released and dropped, and isRecordStop
						// keeps the recording UI from appearing.
						myRecorder = new MediaRecorder();
						myRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
						myRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
						myRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
						myRecorder.setOutputFile(path);
						Log.d("record path", path);
						isRecordStop = false;
						try {
							myRecorder.prepare();
							myRecorder.start();
						} catch (IllegalStateException e) {
							isRecordStop = true;
							e.printStackTrace();
							myRecorder.reset();
							myRecorder.release();
							myRecorder = null;
						} catch (IOException e) {
							isRecordStop = true;
							e.printStackTrace();
							myRecorder.reset();
							myRecorder.release();
							myRecorder = null;
						}

						// On success the header switches to recording mode: the title reads
						// 'Recording...', the timer and check button appear and the back area is
						// hidden until the check button restores it.
						if (!isRecordStop) {
							textNoteTitle.setText("Recording...");
							btn_check.setVisibility(View.VISIBLE);
							textViewTimer.setVisibility(View.VISIBLE);
							linearBack.setVisibility(View.GONE);

							startTime = SystemClock.uptimeMillis();
							// Starts the header stopwatch; updateTimerThread reposts itself until
							// removeCallbacks in the check handler stops it.
							customHandler.postDelayed(updateTimerThread, 0);

							// btn_check is shared with speech-to-text, so setting this listener
							// replaces whichever listener an earlier session left on it.
							btn_check.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View arg0) {
									customHandler.removeCallbacks(updateTimerThread);

									// Stopping before release finalizes the 3GP file; the path,
									// captured as final above, then becomes a voice-recording row
									// and the header returns to the note title.
									myRecorder.stop();
									myRecorder.reset();
									myRecorder.release();
									myRecorder = null;

									ImageItem imageItem = new ImageItem();
									imageItem.setAudioRecordpath(path);

									Calendar c1 = Calendar.getInstance();
									c1.set(Calendar.MILLISECOND, 0);
									long milli = c1.getTimeInMillis();

									imageItem.setCreatedDate(sessionManager.getNoteTime());
									imageItem.setUpdatedDate(milli);
									imageItem.setFileupadateDate(milli);
									imageItem.setIsDeleted("false");
									listImageUri.add(imageItem);
									adapter = new ImageAdapter(listImageUri);
									listView.setAdapter(adapter);
									listView.setSelection(listImageUri.size() - 1);

									textNoteTitle.setText(noteTitle);
									btn_check.setVisibility(View.GONE);
									textViewTimer.setVisibility(View.GONE);
									linearBack.setVisibility(View.VISIBLE);

								}
							});

						} else {
							Toast.makeText(activity, "Problem starting recording! Please try again...", Toast.LENGTH_SHORT).show();
						}
					}

				}.start();

			}
		});
		llSpeechToText.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {
						// Speech mode uses the same header switch as recording: title text, timer
						// and check button shown, back area hidden.
						textNoteTitle.setText("Speech to Text");
						btn_check.setVisibility(View.VISIBLE);
						textViewTimer.setVisibility(View.VISIBLE);
						linearBack.setVisibility(View.GONE);

						startTime = SystemClock.uptimeMillis();
						customHandler.postDelayed(updateTimerThread, 0);

						// The check button stops the timer and tears the recognizer down;
						// isRecognizedDestroyed tells the next speech session to create a fresh
						// one.
						btn_check.setOnClickListener(new OnClickListener() {

		            	@Override
		            	public void onClick(View arg0) {			
		            		customHandler.removeCallbacks(updateTimerThread);
		            		if(speech!=null)
		            		{
		            			isRecognizedDestroyed = true;
		            			speech.stopListening();
		            			speech.cancel();
		            			speech.destroy();
		            			speech = null;
		            		}
		            		textNoteTitle.setText(noteTitle);
		            		btn_check.setVisibility(View.GONE);
		            		textViewTimer.setVisibility(View.GONE);
		            		linearBack.setVisibility(View.VISIBLE);
		            	}
		            });
						
						// Checks that some installed activity handles ACTION_RECOGNIZE_SPEECH
						// before listening; with none, only a toast is shown and listening is not
						// started.
						PackageManager pm = activity.getPackageManager();
						List<ResolveInfo> activities = pm.queryIntentActivities(
								new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
						if (activities.size() == 0) {
							Toast.makeText(activity, "Recognizer not present.",
									Toast.LENGTH_SHORT).show();

						} else {
							// After a teardown the speech field is null, so a new recognizer is
							// created before listening. Recognized text then arrives in onResults,
							// which restarts listening after each result.
							if(isRecognizedDestroyed)
							{
								initializeListner();
								speech.startListening(recognizerIntent);
							}
							else
							{
								speech.startListening(recognizerIntent);
							}

						}
		            }

		        }.start();

			}
		});
		llFile.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {
						Intent filePickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
						filePickerIntent.setType("application/*");
						filePickerIntent.addCategory(Intent.CATEGORY_OPENABLE);
						try {    
	                        startActivityForResult(Intent.createChooser(filePickerIntent, "Select a File to Upload"),SELECT_FILE);   
							activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
	                    } 
	                    catch (android.content.ActivityNotFoundException ex) {    
	                        Toast.makeText(activity, "Please install a File Manager.",     
	                                Toast.LENGTH_SHORT).show();    
	                    }
		            }

		        }.start();

			}
		});

		llDraw.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {

				if(isMenuOpen()){
					hideMenu();
				}
				new CountDownTimer(1000, 200) {
		            public void onTick(long millisUntilFinished) {
		            }

		            public void onFinish() {
						// The drawing screen returns a content Uri under CANVAS_URI, handled by
						// the DRAW_CANVAS case.
						Intent intent = new Intent(activity,DrawCanvasActivity.class);
						startActivityForResult(intent, DRAW_CANVAS);
						activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
		            }

		        }.start();

			}
		});
	}

	/**
	 * Binds the view fields from notes_fragment_new; it must run before any code that touches
	 * those fields.
	 */
	public void setupViews() {
		mRootLayout = findViewById(R.id.root_layout);
		mMenuLayout = (ClipRevealFrame) findViewById(R.id.menu_layout);
		mArcLayout = (ArcLayout) findViewById(R.id.arc_layout);
		fab = (Button) findViewById(R.id.fab);

		listView = (ListView)findViewById(R.id.listViewNoteImage);

		llAudio = (LinearLayout)findViewById(R.id.llAudio);
		llAudioRecord = (LinearLayout)findViewById(R.id.llAudioRecording);
		llCamera = (LinearLayout)findViewById(R.id.llCamera);
		llDraw = (LinearLayout)findViewById(R.id.llDraw);
		llFile = (LinearLayout)findViewById(R.id.llFile);
		llImage = (LinearLayout)findViewById(R.id.llImage);
		llRecordVideo = (LinearLayout)findViewById(R.id.llRecordVideo);
		llSpeechToText = (LinearLayout)findViewById(R.id.llSpeechToText);
		llText = (LinearLayout)findViewById(R.id.llText);
		llVideo = (LinearLayout)findViewById(R.id.llVideo);
	}
	
	/**
	 * 
	 * @param description
	 * @return description with its line breaks replaced
	 */
	private String unescape(String description) {

		String org_str = description.replaceAll("\\n", "\\\n");
		return org_str;
	}

	/**
	 * Prefixes a file name with the note time unless it already starts with it, so every stored
	 * name of this note carries one prefix. With time '123', 'a.jpg' becomes '123a.jpg' and
	 * '123a.jpg' stays; a name no longer than the prefix always gets it, so '123' becomes
	 * '123123'. origFileName undoes this for display.
	 */
	private String checkFileName(String nm){
		System.out.println("name: "+nm);
		System.out.println("time: "+time);
		int length = time.length();
		String name = time+nm;
		if(nm.length()>length){
			String sub = nm.substring(0, length);
			if(sub.equals(time)){
				name = nm;
			}else{
				name = time+nm;
			}
			System.out.println("name000  "+name);
					
		}
		return name;
	}
	
	/**
	 * speech to text
	 * creates the recognizer and sets its listener
	 */
	private void initializeListner() {
		// Each call builds a new recognizer with this activity as its listener; onCreate calls it
		// once and a speech session calls it again after a teardown.
		speech = SpeechRecognizer.createSpeechRecognizer(activity);
		speech.setRecognitionListener(this);
	}


	/**
	 * Called after a delete dialog has changed a row in place. isRefreshView goes back to true so
	 * rows rebind from item data; with rows present, setAdapter rebuilds every visible row, so a
	 * row now flagged deleted is inflated from row_null.
	 */
	private void deleteRow() {
		isRefreshView = true;
		if(listImageUri.size()>0)
		{
			listView.setAdapter(adapter);
		}
		else
		{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 * adds the picked, recorded or edited content to the list
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is handled in onPostExecute of a small task: onPreExecute shows a loading
		// dialog, doInBackground only sends a media-scan broadcast, and the switch then runs on
		// the main thread where it may touch the list and views. requestCode, resultCode and data
		// are final so the task can read them.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
        	@Override
        	protected void onPreExecute(){
        		try{
        			pd = new ProgressDialog(activity);
        			pd.setMessage("Loading...");
        			pd.setCancelable(true);
        			pd.show();
        		}catch(Exception e){
        			e.printStackTrace();
        		}
        		super.onPreExecute();
        	}
			@Override
			protected Void doInBackground(Void... params) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, 
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				} else {
					activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
							Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
				return null;
			}
			 @Override
	          protected void onPostExecute(Void result) {
	              super.onPostExecute(result);
	              if(pd!=null){
	          		pd.dismiss();
	          		pd = null;
	          	}
	              
	      	 // Every case acts only on RESULT_OK. New rows take the note time as created date and
	      	 // now, rounded to the second, as updated and file-update dates; the local time
	      	 // variables in these cases hide the time field.
	      	 switch (requestCode) {
			case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
					try{
					 // Each captured path becomes an image row; with an empty path list nothing is
					 // added and the adapter is left as it was.
					 final ArrayList imagesUriPath = data.getStringArrayListExtra("CAMERA_IMAGES_PATH");		
					 Log.i("multi camera images path",""+imagesUriPath);
					 Calendar c1 = Calendar.getInstance();
					 c1.set(Calendar.MILLISECOND, 0);
					 long time = c1.getTimeInMillis();
					 Log.v("all_camera_path length",String.valueOf(imagesUriPath.size()));
					 if(imagesUriPath.size()>0){
					 for(int i=0;i<imagesUriPath.size();i++)
					 {
						ImageItem imageItem = new ImageItem();
						imageItem.setImagePath((String) imagesUriPath.get(i));
						imageItem.setCreatedDate(sessionManager.getNoteTime());
						imageItem.setUpdatedDate(time);
						imageItem.setFileupadateDate(time);
						imageItem.setIsDeleted("false");
						listImageUri.add(imageItem);
					 }
						adapter = new ImageAdapter(listImageUri);
						listView.setAdapter(adapter);
						listView.setSelection(listImageUri.size()-1);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
			}
			break;
			case SELECT_IMAGE: {
				if (resultCode == RESULT_OK) {
					try{
					// Each picked path becomes an image row, all sharing one timestamp; any
					// failure, such as a missing extra, shows the attach-error toast.
					String[] imagesUriPath = data.getStringArrayExtra("all_path");		
					Log.i("multi images path",""+imagesUriPath);
					Calendar c1 = Calendar.getInstance();
					c1.set(Calendar.MILLISECOND, 0);
					long time = c1.getTimeInMillis();
					Log.v("all paths length",String.valueOf(imagesUriPath.length));
					if(imagesUriPath.length>0){
					for(int i=0;i<imagesUriPath.length;i++)
					{
						ImageItem imageItem = new ImageItem();
						imageItem.setImagePath(imagesUriPath[i]);
						imageItem.setCreatedDate(sessionManager.getNoteTime());
						imageItem.setUpdatedDate(time);
						imageItem.setFileupadateDate(time);
						imageItem.setIsDeleted("false");
						listImageUri.add(imageItem);
					 }
						adapter = new ImageAdapter(listImageUri);
						listView.setAdapter(adapter);
						listView.setSelection(listImageUri.size()-1);
					}
				}catch(Exception e){
					e.printStackTrace();
					Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
			case SELECT_VIDEO:
				if (resultCode == RESULT_OK) {
					try{
					// Only the first picked video is used; it goes to the trim screen, and the
					// EDITED_VIDEO_RESULT case adds the row once trimming returns.
					final String[] selectedVideos = data.getStringArrayExtra("all_path");
					if(selectedVideos.length > 0){
						Intent intent = new Intent(activity,VideoView_TrimActivity.class);
						intent.putExtra("videoPath", selectedVideos[0]);
						startActivityForResult(intent, EDITED_VIDEO_RESULT);
						activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
					}
				}
				catch(Exception e){
					e.printStackTrace();
					Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
				}
				}
				break;
			case SELECT_AUDIO:
				if (resultCode == RESULT_OK) {
					try{
						// Each song gets its own second: with three songs the updated dates are t,
						// t + 1000 and t + 2000 ms, keeping them distinct and in pick order.
						final ArrayList selectedVideos = data.getStringArrayListExtra("SONGS_PATH");
						if(selectedVideos !=null && selectedVideos.size() > 0){
							Calendar c1 = Calendar.getInstance();
							c1.set(Calendar.MILLISECOND, 0);
							long time = c1.getTimeInMillis();
						for(int i=0;i<selectedVideos.size();i++)
						{
							String path = (String) selectedVideos.get(i);
							
							ImageItem imageItem = new ImageItem();
							imageItem.setAudiopath(path);
							imageItem.setAudiouri(Uri.parse(path));						
							imageItem.setCreatedDate(sessionManager.getNoteTime());
							imageItem.setUpdatedDate(time+i*1000);
							imageItem.setFileupadateDate(time+i*1000);
							imageItem.setIsDeleted("false");
							listImageUri.add(imageItem);
						}
							adapter = new ImageAdapter(listImageUri);
							listView.setAdapter(adapter);
							listView.setSelection(listImageUri.size()-1);
						}
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case DRAW_CANVAS:
				if (resultCode == RESULT_OK) {
					Log.i("draw canvas","canvas");
					try{
						// The drawing comes back as a content Uri; ImagePath resolves it to a file
						// path, and the row is marked as canvas so it is stored and later edited
						// as a drawing.
						if(data!=null && (Uri)data.getParcelableExtra("CANVAS_URI")!=null)
						{
							Log.i("data",""+String.valueOf(data.getParcelableExtra("CANVAS_URI")));
							Uri message = (Uri)data.getParcelableExtra("CANVAS_URI");
							final String path = imagePath.getRealPathFromURI(message);						

							ImageItem imageItem = new ImageItem();
							imageItem.setImagePath(path);
							imageItem.setCanvas(true);							
							Calendar c1 = Calendar.getInstance();
							c1.set(Calendar.MILLISECOND, 0);
							long time = c1.getTimeInMillis();
							imageItem.setCreatedDate(sessionManager.getNoteTime());
							imageItem.setUpdatedDate(time);
							imageItem.setFileupadateDate(time);
							imageItem.setIsDeleted("false");
							listImageUri.add(imageItem);
							adapter = new ImageAdapter(listImageUri);
							listView.setAdapter(adapter);
							listView.setSelection(listImageUri.size()-1);
						}
					}catch(Exception e){ 
						e.printStackTrace();
						Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case SELECT_FILE:
				if(resultCode==RESULT_OK)
				{
					try{
						Uri uri = data.getData();
						Log.d("NotesFragment", "File Uri: " + uri.toString());
						// Get the path
						String pathfile;
						// FileUtils resolves the picked Uri to a path. Files over 7,250,000 bytes
						// are refused with a toast, so 7,250,001 bytes is rejected and exactly
						// 7,250,000 is accepted.
						String path = FileUtils.getPath(activity, uri);
							File file = new File(path);
							 long fileSize = file.length();
							 if(fileSize  > 7250000L){
								 Toast.makeText(activity, "Please attach file less than 7 Mb.", Toast.LENGTH_SHORT).show();	
							 }else{
								 Log.d("NotesFragment", "File Path: " + path);
									pathfile = path;
									// The last path segment and its extension are used only for
									// logging.
									String[] pathArray = pathfile.split("/");
									pathfile = pathArray[pathArray.length-1];
									String[] parts = pathfile.split("\\.");
									String type = parts[parts.length-1];
									Log.d("NotesFragment", "File type: " + type);
									
									// The row kind comes from the MIME type of the Uri's
									// extension, taking the part before the last slash, so
									// 'audio/mpeg' gives 'audio'. An unknown extension leaves
									// mimeType null and typefinal empty, which falls through to
									// the generic file row.
									String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
						            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
						            String typefinal ="";
						            if(mimeType!=null)
						            {
						            Log.v("filextension",String.valueOf(fileExtension));
						    	 	Log.v("mime",mimeType);
									parts = mimeType.split("/");
									typefinal = parts[parts.length-2];
									Log.v("typefinal",typefinal);
						            }
									if(typefinal.equalsIgnoreCase("audio"))
									{
										ImageItem imageItem = new ImageItem();
										imageItem.setAudiopath(path);
										imageItem.setAudiouri(uri);
										Calendar c1 = Calendar.getInstance();
										c1.set(Calendar.MILLISECOND, 0);
										long time = c1.getTimeInMillis();
										imageItem.setCreatedDate(sessionManager.getNoteTime());
										imageItem.setUpdatedDate(time);
										imageItem.setFileupadateDate(time);
										imageItem.setIsDeleted("false");
										listImageUri.add(imageItem);
										adapter = new ImageAdapter(listImageUri);
										listView.setAdapter(adapter);
										listView.setSelection(listImageUri.size()-1);
									}
									else if(typefinal.equalsIgnoreCase("image"))
									{
										ImageItem imageItem = new ImageItem();
										imageItem.setImagePath(path);
										Calendar c1 = Calendar.getInstance();
										c1.set(Calendar.MILLISECOND, 0);
										long time = c1.getTimeInMillis();
										imageItem.setCreatedDate(sessionManager.getNoteTime());
										imageItem.setUpdatedDate(time);
										imageItem.setFileupadateDate(time);
										imageItem.setIsDeleted("false");
										listImageUri.add(imageItem);
										adapter = new ImageAdapter(listImageUri);
										listView.setAdapter(adapter);
										listView.setSelection(listImageUri.size()-1);
									}
									else if(typefinal.equalsIgnoreCase("video"))
									{
										ImageItem imageItem = new ImageItem();
										imageItem.setVideopath(path);
										imageItem.setVideouri(uri);
										Calendar c1 = Calendar.getInstance();
										c1.set(Calendar.MILLISECOND, 0);
										long time = c1.getTimeInMillis();
										imageItem.setCreatedDate(sessionManager.getNoteTime());
										imageItem.setUpdatedDate(time);
										imageItem.setFileupadateDate(time);
										imageItem.setIsDeleted("false");
										listImageUri.add(imageItem);
										adapter = new ImageAdapter(listImageUri);
										listView.setAdapter(adapter);
										listView.setSelection(listImageUri.size()-1);
									}
									else
									{
										ImageItem imageItem = new ImageItem();
										// Generic files are stored as a file Uri of the resolved
										// path, not as the picker's content Uri.
										imageItem.setFileUri(Uri.fromFile(file));
										Calendar c1 = Calendar.getInstance();
										c1.set(Calendar.MILLISECOND, 0);
										long time = c1.getTimeInMillis();
										imageItem.setCreatedDate(sessionManager.getNoteTime());
										imageItem.setUpdatedDate(time);
										imageItem.setFileupadateDate(time);
										imageItem.setIsDeleted("false");
										listImageUri.add(imageItem);
										adapter = new ImageAdapter(listImageUri);
										listView.setAdapter(adapter);
										listView.setSelection(listImageUri.size()-1);
									}
							 }
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case CAMERA_CAPTURE_VIDEO_REQUEST_CODE:
				if (resultCode == RESULT_OK) {
				    try{
						// The video is read from videoUri, set when the camera was launched or
						// restored from saved state. From API 19 ImagePath.getPath resolves it,
						// earlier releases use getRealPathFromURI; the path then goes to the trim
						// screen.
						Uri vid = videoUri;
						Log.d("uri",vid.toString());
					    String videoPath="";
                        if (Build.VERSION.SDK_INT >= 19) {
                       
                            videoPath  = ImagePath.getPath(activity, vid);
                        }
                        else {
                            
                        	videoPath =imagePath.getRealPathFromURI(vid);
                        }
                    	 Log.v("Result videopath",""+videoPath);
                    	 Intent intent = new Intent(activity,VideoView_TrimActivity.class);
                    	 intent.putExtra("videoPath", videoPath);
 						startActivityForResult(intent, EDITED_VIDEO_RESULT);
 							activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
				    }
					catch(Exception e){
						e.printStackTrace();
						Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case EDITED_IMAGE_RESULT:
				if (resultCode == RESULT_OK) {
					try{
						if(data!=null && (Uri)data.getParcelableExtra("EDITED_IMAGE_URI")!=null)
						{
							Log.i("data",""+String.valueOf(data.getParcelableExtra("EDITED_IMAGE_URI")));
						Uri message = (Uri)data.getParcelableExtra("EDITED_IMAGE_URI");
						final String path = imagePath.getRealPathFromURI(message);						

						// Edited paths are remembered app-wide so getView always loads them with
						// Picasso's memory cache skipped; the list is created on first use.
						if(LyfeBucketUtils.editedImagesPathList!=null)
							LyfeBucketUtils.editedImagesPathList.add(path);
						else
						{
							LyfeBucketUtils.editedImagesPathList = new ArrayList<String>();
							LyfeBucketUtils.editedImagesPathList.add(path);
						}
						// list_pos is the row that opened the editor and defaults to 0 when
						// missing; that row gets the new path, fresh dates and the edited flag.
						int edited_image_pos = data.getIntExtra("list_pos", 0);
						List<ImageItem> newlist = new ArrayList<ImageItem>();
						for(int i =0;i<listImageUri.size();i++)
						 {
							Calendar c1 = Calendar.getInstance();
							c1.set(Calendar.MILLISECOND, 0);
							long time = c1.getTimeInMillis();
							 ImageItem listItem = listImageUri.get(i);
							 if(i==edited_image_pos) 
			                 {
								 listItem.setImagePath(path);
								 listItem.setUpdatedDate(time);
								 listItem.setFileupadateDate(time);
								 listItem.setImageEdited(true);
								 listItem.setIsDeleted("false");
			                 }
							 newlist.add(listItem);
			                
						 }
						// The list is rebuilt as a new object with every row flagged edited, so
						// the next bind of each image reloads it without the memory cache, and
						// getView clears the flag after that load. Because listImageUri is now a
						// new object, a new adapter is needed.
						listImageUri = new ArrayList<ImageItem>();
						for(int i =0;i<newlist.size();i++)
						 {
							 ImageItem listItem = newlist.get(i);
							 listItem.setImageEdited(true);
							 listImageUri.add(listItem);
						 }
						adapter = new ImageAdapter(listImageUri);
						listView.setAdapter(adapter);
						try{
						// setSelection is guarded separately so a failure there does not show the
						// attach-error toast.
						listView.setSelection(edited_image_pos);
						}catch (Exception e) {
							e.printStackTrace();
						}
						}
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case EDITED_CANVAS_RESULT:
				if (resultCode == RESULT_OK) {
					try{
						if(data!=null && (Uri)data.getParcelableExtra("CANVAS_URI")!=null)
						{
							Log.i("data",""+String.valueOf(data.getParcelableExtra("CANVAS_URI")));
						Uri message = (Uri)data.getParcelableExtra("CANVAS_URI");
						final String path = imagePath.getRealPathFromURI(message);						
						// Same flow as the edited-image case, for a drawing reopened from a row;
						// the row keeps its canvas flag and only its path and dates change.
						int edited_image_pos = data.getIntExtra("list_pos", 0);
						if(LyfeBucketUtils.editedImagesPathList!=null)
							LyfeBucketUtils.editedImagesPathList.add(path);
						else
						{
							LyfeBucketUtils.editedImagesPathList = new ArrayList<String>();
							LyfeBucketUtils.editedImagesPathList.add(path);
						}
						List<ImageItem> newlist = new ArrayList<ImageItem>();
						for(int i =0;i<listImageUri.size();i++)
						 {
							 ImageItem listItem = listImageUri.get(i);
							 if(i==edited_image_pos) 
			                 {
								 listItem.setImagePath(path);
								 Calendar c1 = Calendar.getInstance();
								 c1.set(Calendar.MILLISECOND, 0);
								 long time = c1.getTimeInMillis();
								 listItem.setUpdatedDate(time);
								 listItem.setFileupadateDate(time);
								 listItem.setImageEdited(true);							
								 listItem.setIsDeleted("false");
			                 }
							 newlist.add(listItem);
			                
						 }
						listImageUri = new ArrayList<ImageItem>();
						for(int i =0;i<newlist.size();i++)
						 {
							 ImageItem listItem = newlist.get(i);
							 listItem.setImageEdited(true);
							 listImageUri.add(listItem);
						 }
						adapter = new ImageAdapter(listImageUri);
						listView.setAdapter(adapter);
						try{
							listView.setSelection(edited_image_pos);
						}catch (Exception e) {
							e.printStackTrace();
						}
						}
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(activity, "Problem attaching file! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case EDITED_VIDEO_RESULT:
				if (resultCode == RESULT_OK) {
					try{
						// The trim screen returns the final path under videoPath; the new row
						// stores it both as a path and as a file Uri.
						String path  = data.getStringExtra("videoPath");
						Calendar c1 = Calendar.getInstance();
						c1.set(Calendar.MILLISECOND, 0);
						long time = c1.getTimeInMillis();
						ImageItem imageItem = new ImageItem();
						imageItem.setVideopath(path);
						imageItem.setVideouri(Uri.fromFile(new File(path)));
						imageItem.setCreatedDate(sessionManager.getNoteTime());
						imageItem.setUpdatedDate(time);
						imageItem.setFileupadateDate(time);
						imageItem.setIsDeleted("false");
						listImageUri.add(imageItem);
						adapter = new ImageAdapter(listImageUri);
						listView.setAdapter(adapter);
						listView.setSelection(listImageUri.size()-1);
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(activity, "Problem trimming video! Please try again...", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}	
      }
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,(Void[])null);
	}

	/**
	 * Reports whether the device declares a camera; both camera menu items check it before
	 * launching anything.
	 */
	private boolean checkCameraAvailability() {
		// Check the availability of camera
		return activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
	}

	@Override
	public void onBeginningOfSpeech() {

	}

	@Override
	public void onBufferReceived(byte[] arg0) {

	}

	/**
	 * Listening restarts in onResults once each utterance has been recognized, so speech-to-text
	 * keeps going until the check button destroys the recognizer.
	 */
	@Override
	public void onEndOfSpeech() {

	}

	@Override
	public void onError(int arg0) {
		// Any recognizer error restarts listening with the same intent, so transcription continues
		// until the check button destroys the recognizer.
		speech.startListening(recognizerIntent);

	}

	@Override
	public void onEvent(int arg0, Bundle arg1) {

	}

	@Override
	public void onPartialResults(Bundle arg0) {

	}

	@Override
	public void onReadyForSpeech(Bundle arg0) {

	}

	@Override
	public void onResults(Bundle data) {
		// Appends the best match, index 0 of the results, to the text of the row at edittextPos,
		// separated by a space: 'buy milk' plus 'and eggs' becomes 'buy milk and eggs', with the
		// cursor moved to the end.
		final ArrayList matches = data
				.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
		Log.d("result on pos="+edittextPos,(String) matches.get(0));
		// With no rows nothing is appended, but listening still restarts below.
		if (listImageUri.size() > 0) {
			//getting view
				try
				{
					// getView builds a fresh row for that position. Setting its text fires the
					// TextWatcher that getView attached, which writes the new text into the
					// ImageItem, and refreshAdapter then redraws the visible rows from it.
					View viewonpos = listView.getAdapter().getView(edittextPos,
							null, listView);							
					listView.setSelection(edittextPos);
					((ViewHolder) viewonpos.getTag()).editTextBottom.setText(((ViewHolder) viewonpos
							.getTag()).editTextBottom.getText()+ " " + (String) matches.get(0));
					((ViewHolder) viewonpos.getTag()).editTextBottom
							.setSelection(((ViewHolder) viewonpos.getTag()).editTextBottom
									.getText().length());				
		
					adapter.refreshAdapter();
				}catch(Exception e){
					e.printStackTrace();
				}

		}
		// Listens for the next utterance with the same intent.
		speech.startListening(recognizerIntent);
	}


	@Override
	public void onRmsChanged(float rmsdB) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only videoUri needs saving, since the video capture result depends on it.
		outState.putParcelable("videoUri", videoUri);
	}

	@Override
	public void onDestroy() {
		// Releases the recognizer and the recorder and dismisses the progress dialog; the first
		// two are each wrapped so a failure in one does not skip the other.
		try{
			if(speech!=null){
				speech.stopListening();
		   	speech.cancel();
		   	speech.destroy();
		   	speech=null;
		}
		}catch(Exception e){
			e.printStackTrace();
		}
		try{
			if(myRecorder!=null){
				myRecorder.reset();
				myRecorder.release();
				myRecorder=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		if(pd!=null){
			pd.dismiss();
			pd = null;
		}
		super.onDestroy();
	}

	/**
	 * Background Async Task for loading data
	 */
	private class GetDataFromDB extends AsyncTask<String, Integer, List<ImageItem>>{
		@Override
		protected void onPreExecute(){
			try{
				pd = new ProgressDialog(activity);
				pd.setMessage("Loading...");
				pd.setCancelable(true);
				pd.show();
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onPreExecute();
		}
		@Override
		protected List<ImageItem> doInBackground(String... query) {
			Cursor cursor = null;
			String id = "";
			String desc="";
			String name="";
			String type="";
			String ownerId="",isNOteShared="";
			List<ImageItem> imageItems = new ArrayList<ImageItem>();
			try{
				// The handle goes into the shared db field because getSharedFlagFromDB, called for
				// each row, queries through it.
				db=handler.getReadableDatabase();
				cursor = db.rawQuery(query[0], new String[]{query[1]});
				if(cursor!=null)
				{
					if(cursor.moveToFirst()){
						do {
							ImageItem imageItem = new ImageItem();
							id = cursor.getString(cursor.getColumnIndex("NoteContentId"));
							Log.v("DB-rowId", id);

							ownerId = cursor.getString(cursor.getColumnIndex("OwnerId"));
							// An OwnerId stored as null, the text 'null' or empty is treated as no
							// owner.
							if(ownerId==null || ownerId.equals("null") || ownerId.length()==0)
								ownerId = "";
							
							imageItem.setOwnerId(ownerId);

							// When the book is shared, only rows owned by the current user are
							// shown; otherwise every row is. The shared flag is read again for
							// each row.
							if(getSharedFlagFromDB(sessionManager.getBookId()))
							{
								if(ownerId.equals(sessionManager.getUserId()))
								{
									isNOteShared = cursor.getString(cursor.getColumnIndex("IsShared"));
									imageItem.setIsNoteShared(isNOteShared);
									type = cursor.getString(cursor.getColumnIndex("Filetype"));
									name = cursor.getString(cursor.getColumnIndex("Filename"));
									hashMap.put(id, name);
									// Filetype selects where the stored file lives: image and
									// canvas in the app's internal files directory, video, audio,
									// audio_record and file in their .Media folders on external
									// storage. Any other type, or null, gives a row with no
									// attachment.
									if(type!=null)
									{
										if(type.equals("image"))
										{
											File file = new File(activity.getFilesDir() +"/"+name);
											imageItem.setImagePath(file.getAbsolutePath());
											imageItem.setCanvas(false);
										}
										else if(type.equals("video"))
										{
											File file = new File(Environment.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketVideos/"+name);
											imageItem.setVideopath(file.getAbsolutePath());
											imageItem.setVideouri(Uri.fromFile(file));
										}
										else if(type.equals("audio"))
										{
											File file = new File(Environment.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketAudios/"+name);
											imageItem.setAudiopath(file.getAbsolutePath());
											imageItem.setAudiouri(Uri.fromFile(file));
										}
										else if(type.equals("audio_record"))
										{
											File file = new File(Environment.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketAudios/"+name);
											imageItem.setAudioRecordpath(file.getAbsolutePath());
										}
										else if(type.equals("canvas")){
											File file = new File(activity.getFilesDir() +"/"+name);
											imageItem.setImagePath(file.getAbsolutePath());
											imageItem.setCanvas(true);
										}
										else if(type.equals("file"))
										{
											File file = new File(Environment.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketFiles/"+name);
											imageItem.setFileUri(Uri.fromFile(file));
										}
									}

									// The common columns (id, title, deleted flag, the three dates
									// and the text) are copied the same way here and in the
									// unshared branch below.
									imageItem.setNoteContentId(id);
									imageItem.setNoteTitle(cursor.getString(cursor.getColumnIndex("Title")));
									imageItem.setIsDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")));
									imageItem.setCreatedDate(cursor.getLong(cursor.getColumnIndex("CreatedDatetime")));
									imageItem.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
									imageItem.setFileupadateDate(cursor.getLong(cursor.getColumnIndex("ContentUpdatedTime")));

									desc = cursor.getString(cursor.getColumnIndex("Desc"));
									// Desc passes through unescape before it fills the row's text
									// box.
									desc = unescape(desc);
									imageItem.setEdittextBottom(desc);
									imageItems.add(imageItem);
								}
								
							}
							else{
							// Unshared book: every row is kept, mapped exactly as in the owner
							// branch above.
							isNOteShared = cursor.getString(cursor.getColumnIndex("IsShared"));
							imageItem.setIsNoteShared(isNOteShared);
							type = cursor.getString(cursor.getColumnIndex("Filetype"));
							name = cursor.getString(cursor.getColumnIndex("Filename"));
							hashMap.put(id, name);
							if(type!=null)
							{
								if(type.equals("image"))
								{
									File file = new File(activity.getFilesDir() +"/"+name);
									imageItem.setImagePath(file.getAbsolutePath());
									imageItem.setCanvas(false);
								}
								else if(type.equals("video"))
								{
									File file = new File(Environment.getExternalStorageDirectory()
											+ "/LyfeBucket/.Media/LyfeBucketVideos/"+name);
									imageItem.setVideopath(file.getAbsolutePath());
									imageItem.setVideouri(Uri.fromFile(file));
								}
								else if(type.equals("audio"))
								{
									File file = new File(Environment.getExternalStorageDirectory()
											+ "/LyfeBucket/.Media/LyfeBucketAudios/"+name);
									imageItem.setAudiopath(file.getAbsolutePath());
									imageItem.setAudiouri(Uri.fromFile(file));
								}
								else if(type.equals("audio_record"))
								{
									File file = new File(Environment.getExternalStorageDirectory()
											+ "/LyfeBucket/.Media/LyfeBucketAudios/"+name);
									imageItem.setAudioRecordpath(file.getAbsolutePath());
								}
								else if(type.equals("canvas")){
									File file = new File(activity.getFilesDir() +"/"+name);
									imageItem.setImagePath(file.getAbsolutePath());
									imageItem.setCanvas(true);
								}
								else if(type.equals("file"))
								{
									File file = new File(Environment.getExternalStorageDirectory()
											+ "/LyfeBucket/.Media/LyfeBucketFiles/"+name);
									imageItem.setFileUri(Uri.fromFile(file));
								}
							}

							imageItem.setNoteContentId(id);
							imageItem.setNoteTitle(cursor.getString(cursor.getColumnIndex("Title")));
							imageItem.setIsDeleted(cursor.getString(cursor.getColumnIndex("IsDeleted")));
							imageItem.setCreatedDate(cursor.getLong(cursor.getColumnIndex("CreatedDatetime")));
							imageItem.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
							imageItem.setFileupadateDate(cursor.getLong(cursor.getColumnIndex("ContentUpdatedTime")));
							
							desc = cursor.getString(cursor.getColumnIndex("Desc"));
							desc = unescape(desc);
							imageItem.setEdittextBottom(desc);

							imageItems.add(imageItem);
							}
							
						} while (cursor.moveToNext());
					}
				}else{
					db.close();
					// A null cursor publishes 0; onProgressUpdate then dismisses the dialog and
					// cancels the task.
					publishProgress(0);
				}				
				cursor.close();
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}finally
			{
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return imageItems;
		}
		@Override
		protected void onProgressUpdate(Integer... errorCode) {
			// 0 is published only for a null cursor: the dialog is dismissed and the task
			// cancelled.
			if(errorCode[0]==0){
				Log.v("data", "no data");
				if(pd!=null){
					pd.dismiss();
					pd = null;
				}
				this.cancel(true);
			}
		}
		@Override
		protected void onPostExecute(List<ImageItem> result) {
			try{
				if(pd!=null){
					pd.dismiss();
					pd = null;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			Log.v("data", "no data");
			// With rows, the loaded list replaces listImageUri and the view scrolls to the last
			// row. With none, one blank text row is added so the note opens with a field to type
			// in.
			if(result.size()>0){
				isFirstTime=true;
				listImageUri = result;
				Log.v("data", "size"+result.size());
				adapter = new ImageAdapter(result);
				listView.setAdapter(adapter);
				listView.setSelection(listImageUri.size()-1);
				isFromPrivateDB=true;

			}else{
				ImageItem imageItemtext = new ImageItem();
				Calendar c1 = Calendar.getInstance();
				c1.set(Calendar.MILLISECOND, 0);
				long milli = c1.getTimeInMillis();
				imageItemtext.setCreatedDate(sessionManager.getNoteTime());
				imageItemtext.setUpdatedDate(milli);
				imageItemtext.setFileupadateDate(milli);
				imageItemtext.setIsDeleted("false");
				imageItemtext.setContentTypeId("text");
				listImageUri.add(imageItemtext);
				adapter = new ImageAdapter(listImageUri);
				listView.setAdapter(adapter);
			}
			
		}
	}

	/**
	 * Builds a full-screen-kind video thumbnail off the main thread and puts it into the given
	 * ImageView, or the blank drawable when no thumbnail could be made.
	 */
	private class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			// Use a WeakReference to ensure the ImageView can be garbage collected
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		// Create the video thumbnail in background.
		@Override
		protected Bitmap doInBackground(String... paths) {
			final String path = paths[0];
			Bitmap thumbnail;
			// Paths containing '///' are split on it and the second piece is used as the file
			// path; other paths are used as given.
			if(path.contains("///"))
			{
				String[] patharr = path.split("///");
				thumbnail = ThumbnailUtils.createVideoThumbnail(patharr[1], MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			}
			else
			{
				thumbnail = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			}
			return thumbnail;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		// Once complete, see if ImageView is still around and set bitmap.
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (imageViewReference != null) {
				try{
				ImageView imageView = imageViewReference.get();
				// A null bitmap, as createVideoThumbnail returns when it cannot read the video,
				// shows the blank drawable; an ImageView already collected raises a
				// NullPointerException, which is caught and printed.
				if(bitmap==null)
				{
					imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank));
				}
				else
					imageView.setImageBitmap(bitmap);
				}catch(NullPointerException ne){
					ne.printStackTrace();
				}
			}
		}
	}

	//Background Async Task for saving data
	private class SaveDataToDB extends AsyncTask<List<ImageItem>, Integer, Void>{
		
		boolean saveData = true;
		/**
		 * Message flags: each blank row sets isNoDataToSave, each row with content clears it and
		 * sets isDataToSave. onPostExecute shows 'No data to save.' only when the first is set and
		 * the second is not.
		 */
		boolean isNoDataToSave = false;
		boolean isDataToSave = false;
		/**
		 * Millis used for the last generated NoteContentId, kept so ids created within the same
		 * millisecond still differ.
		 */
		private long lastContentIdTime = 0;
		private String saveMessage = "Data saved successfully.";
		
		@Override
		protected void onPreExecute(){
			try{
				pd = new ProgressDialog(activity);
				pd.setMessage("Saving...");
				pd.setCancelable(true);
				pd.show();
			}catch(Exception e){
				e.printStackTrace();
			}
			super.onPreExecute();
		}
		@Override
		protected Void doInBackground(List<ImageItem>... passings) {
				File directFiles = new File(Environment.getExternalStorageDirectory()
						+ "/LyfeBucket/.Media/LyfeBucketFiles/");

				if (!directFiles.exists()) {
					if (directFiles.mkdirs()) {
						Log.i("TTTT", "Created");
					} else {
						Log.i("TTT", "Not Created");
					}
				}
				
				File directAudio = new File(Environment.getExternalStorageDirectory()
						+ "/LyfeBucket/.Media/LyfeBucketAudios/");

				if (!directAudio.exists()) {
					if (directAudio.mkdirs()) {
						Log.i("TTTT", "Created");
					} else {
						Log.i("TTT", "Not Created");
					}
				}
				
				File directVideo = new File(Environment.getExternalStorageDirectory()
						+ "/LyfeBucket/.Media/LyfeBucketVideos/");

				if (!directVideo.exists()) {
					if (directVideo.mkdirs()) {
						Log.i("TTTT", "Created");
					} else {
						Log.i("TTT", "Not Created");
					}
				}
			try{				
				final List<ImageItem> items =  passings[0];

				// An empty list publishes 0: onProgressUpdate dismisses the dialog, shows the
				// current message and cancels the task; the row loop below then has nothing to
				// write.
				if(items.size()==0){
					isNoDataToSave=true;
					publishProgress(0);
				}

				db = handler.getWritableDatabase();
				if(saveData){
				for(int i=0;i<items.size();i++)
				{
					Log.v("list size loop",String.valueOf(items.size()));
					Log.v("i", String.valueOf(i));
					ImageItem item = items.get(i);
					
					ContentValues cv = new ContentValues();
					Log.e("isdeleted",item.getIsDeleted());
					// IsDeleted is text. A row flagged 'true' skips the file handling but still
					// gets the common columns below and is updated or inserted like any other row.
					if(!item.getIsDeleted().equalsIgnoreCase("true")){
					// A row with no attachment of any kind and text that is empty after trimming
					// is written as deleted. A null text does not count as empty, so such a row
					// goes to the content branch and is saved without a file.
					if((item.getAudiopath()==null)
							&&(item.getAudioRecordpath()==null)
							&&(item.getAudiouri()==null)
							&&(item.getFileUri()==null)
							&&(item.getImagePath()==null) 
						&&(item.getVideopath()==null) 
						&&(item.getVideouri()==null)
							&&(item.getEdittextBottom()!=null && item.getEdittextBottom().toString().trim().length()==0)){
						cv.put("IsDeleted","true");
						isNoDataToSave=true;
					}else{
						isNoDataToSave=false;
						isDataToSave=true;
						String type="";
						String name="";
						// The first attachment found decides the stored type, checked in this
						// order: image that is not a drawing, video, audio, voice recording,
						// drawing, file.
						if(item.getImagePath()!=null && !item.isCanvas())
						{
							// Stored name: the last path segment, prefixed by checkFileName, with
							// spaces turned into dashes; with time '123', '/sdcard/DCIM/My
							// pic.jpg' becomes '123My-pic.jpg'.
							String[] pathArray = item.getImagePath().split("/");
							name = pathArray[pathArray.length-1];
							name = checkFileName(name);
							type = "image";
							name =  name.replaceAll(" ", "-");
							cv.put("Filename", name);
							cv.put("Filetype", type);
							Log.i("is compress","---------------------");

							File file = new File(item.getImagePath());
							// Only new rows, those without a NoteContentId, add their file size to
							// the unsynced total and record it in FieldOne; saving an existing row
							// again adds nothing.
							if(item.getNoteContentId()==null || item.getNoteContentId().trim().length()==0)
							{
								long length = 0;
								try {
									length = file.length();
								} catch (Exception e) {
									e.printStackTrace();
								}
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								cv.put("FieldOne", length);
							}
							if(file.exists()){
							// Images over 175 KB, that is 179,200 bytes, are handed to
							// CompressImage with the stored name; smaller ones are copied byte for
							// byte into internal storage.
							if(file.length()>175*1024)
							{
								Log.i("size>>>175", String.valueOf(file.length()));
								new CompressImage(activity, item.getImagePath(), name);
							}
							else
							{
								Log.i("size else", "else");
								byte[] fileBytes = null;
								try {
									fileBytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(item.getImagePath()));
									// Any old copy is deleted first because openFileOutput uses
									// MODE_APPEND, which would otherwise add these bytes after the
									// old ones.
									File destFile = new File(activity.getFilesDir()+"/"+name);
									if(destFile.exists())
										destFile.delete();
									
									FileOutputStream fOut = activity.openFileOutput(name, Context.MODE_APPEND);									 
									fOut.write(fileBytes);
									Log.v("image","save to private db"+i);
									fOut.close();	
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							}
							System.gc();
						}	
						else if(item.getVideopath()!=null)
						{
							String[] pathArray = item.getVideopath().split("/");
							name = pathArray[pathArray.length-1];
							name = checkFileName(name);
							type = "video";
							name =  name.replaceAll(" ", "-");
							cv.put("Filename", name);
							cv.put("Filetype", type);
							if(item.getNoteContentId()==null || item.getNoteContentId().trim().length()==0)
							{
								File filesave = new File(item.getVideopath());
								long length = 0;
								try {
									length = filesave.length();
								} catch (Exception e) {
									e.printStackTrace();
								}
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								cv.put("FieldOne", length);
							}
							File destroot = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketVideos/"+name);
							// A video already present under the stored name is not copied again. A
							// row loaded from storage already points at that file: its name starts
							// with the time prefix, so checkFileName keeps it and the destination
							// exists. A failed copy deletes the partial destination.
							if(!destroot.exists())
							{
								try {
									// The video is copied in chunks, so it is never held whole in memory.
									org.apache.commons.io.FileUtils.copyFile(new File(item.getVideopath()), destroot);
									Log.v("video","save to private db"+i);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
									destroot.delete();
								}
								System.gc();
							}
						}
						else if(item.getAudiopath()!=null)
						{
							String[] pathArray = item.getAudiopath().split("/");
							name = pathArray[pathArray.length-1];
							name = checkFileName(name);
							type = "audio";
							name =  name.replaceAll(" ", "-");
							cv.put("Filename", name);
							cv.put("Filetype", type);
							if(item.getNoteContentId()==null || item.getNoteContentId().trim().length()==0)
							{
								File filesave = new File(item.getAudiopath());
								long length = 0;
								try {
									length = filesave.length();
								} catch (Exception e) {
									e.printStackTrace();
								}
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								cv.put("FieldOne", length);
							}
							File destroot = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketAudios/"+name);
							// Audio is copied only when the destination is missing, by reading the
							// whole source into memory and writing it out in one call.
							if(!destroot.exists())
							{
								try {
									byte[] fileBytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(item.getAudiopath()));
									FileOutputStream fOut = new FileOutputStream(destroot);
									fOut.write(fileBytes);
									Log.v("audio","save to private db"+i);
									fOut.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								System.gc();
							}
						}
						else if(item.getAudioRecordpath()!=null)
						{
							String[] pathArray = item.getAudioRecordpath().split("/");
							name = pathArray[pathArray.length-1]; 
							name = checkFileName(name);
							type = "audio_record";
							name =  name.replaceAll(" ", "-");
							cv.put("Filename", name);
							cv.put("Filetype", type);
							if(item.getNoteContentId()==null || item.getNoteContentId().trim().length()==0)
							{
								File filesave = new File(item.getAudioRecordpath());
								long length = 0;
								try {
									length = filesave.length();
								} catch (Exception e) {
									e.printStackTrace();
								}
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								cv.put("FieldOne", length);
							}
							File destroot = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketAudios/"+name);
							// Voice recordings share the audio folder and the same
							// copy-when-missing rule, under type audio_record.
							if(!destroot.exists())
							{
								try {
									byte[] fileBytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(item.getAudioRecordpath()));
									FileOutputStream fOut = new FileOutputStream(destroot);
									fOut.write(fileBytes);
									Log.v("audio_record","save to private db"+i);
									fOut.close();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								System.gc();
							}
						}
						else if((item.getImagePath()!=null) && (item.isCanvas()))
						{
							String[] pathArray = item.getImagePath().split("/");
							name = pathArray[pathArray.length-1];
							name = checkFileName(name);
							type = "canvas";
							name =  name.replaceAll(" ", "-");
							cv.put("Filename", name);
							cv.put("Filetype", type);
							File file = new File(item.getImagePath());
							if(item.getNoteContentId()==null || item.getNoteContentId().trim().length()==0)
							{
								long length = 0;
								try {
									length = file.length();
								} catch (Exception e) {
									e.printStackTrace();
								}
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								cv.put("FieldOne", length);
							}
							if(file.exists()){
							if(file.length()>175*1024)
							{
								Log.i("size>>>175", String.valueOf(file.length()));
								new CompressImage(activity, item.getImagePath(), name);
							}
							else
							{
								Log.i("size else", "else");
								byte[] fileBytes = null;
								try {
									fileBytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(item.getImagePath()));
									File destFile = new File(item.getImagePath());
									if(destFile.exists())
										destFile.delete();
									FileOutputStream fOut = activity.openFileOutput(name, Context.MODE_APPEND);									 
									fOut.write(fileBytes);
									Log.v("canvas","save to private db"+i);
									fOut.close();	
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
							}
							System.gc();
						}
						else if(item.getFileUri()!=null)
						{
							// Files are named from the Uri's path and copied into LyfeBucketFiles
							// when no file of that name is there yet.
							String[] pathArray = item.getFileUri().getPath().split("/");
							name = pathArray[pathArray.length-1];
							name = checkFileName(name);
							type = "file";
							name =  name.replaceAll(" ", "-");
							cv.put("Filename", name);
							cv.put("Filetype", type);
							if(item.getNoteContentId()==null || item.getNoteContentId().trim().length()==0)
							{
								File filesave = new File(item.getFileUri().getPath());
								long length = 0;
								try {
									length = filesave.length();
								} catch (Exception e) {
									e.printStackTrace();
								}
								LyfeBucketUtils.addDataToTotalUnsync(length, sessionManager);
								cv.put("FieldOne", length);
							}
							File destroot = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketFiles/"+name);
							if(!destroot.exists())
							{
								byte[] fileBytes = null;
								try {
									fileBytes = org.apache.commons.io.FileUtils.readFileToByteArray(new File(item.getFileUri().getPath()));
									FileOutputStream fOut =  new FileOutputStream(destroot);		 
									fOut.write(fileBytes);
									Log.v("file","save to private db"+i);
									fOut.close();	
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
								System.gc();
							}							
						}
						
						cv.put("IsDeleted","false");
					}
					}else{
						cv.put("IsDeleted","true");
					}
					// A row marked as text content is stored with Filetype text, replacing any
					// type set above.
					if(item.getContentTypeId()!=null && item.getContentTypeId().equalsIgnoreCase("text"))
					{
						cv.put("Filetype", "text");
					}
					
					cv.put("CreatedDatetime", item.getCreatedDate());
					cv.put("LastUpdatedDatetime", item.getUpdatedDate());
					// ContentUpdatedTime falls back to the updated date when no file-update date
					// was set, that is when it is 0.
					if(item.getFileupadateDate()!=0)
						cv.put("ContentUpdatedTime", item.getFileupadateDate());
					else
						cv.put("ContentUpdatedTime", item.getUpdatedDate());
					cv.put("Desc",item.getEdittextBottom()==null?"":item.getEdittextBottom());
					String title = item.getNoteTitle();
					if(title==null)
						title = "";
					cv.put("Title",title);
					// Every written row is marked unsynced and owned by the current user, under
					// the session's note and book.
					cv.put("IsSync","false");
					cv.put("IsOwnerItem","true");
					cv.put("OwnerId",sessionManager.getUserId());

					cv.put("NoteId",sessionManager.getNoteId());
					cv.put("BookId",sessionManager.getBookId());

					Log.e("id of notecontentDB","id is: "+item.getNoteContentId());

					// Rows with an id are updated in place. New rows get the id 'note' plus the
					// current millis; if two inserts read the same millis, say 5000, the second is
					// bumped to 5001, so ids stay unique within this save.
					if(item.getNoteContentId()!=null && item.getNoteContentId().length()>0)
					{
						db.update("NoteContent", cv,
								"NoteContentId=?", new String[]{item.getNoteContentId()});
					}else{
					Calendar c1 = Calendar.getInstance();
					long time = c1.getTimeInMillis();
					if(time<=lastContentIdTime)
						time = lastContentIdTime+1;
					lastContentIdTime = time;
					cv.put("NoteContentId",
							"note"+time);
					db.insert("NoteContent", null, cv);
					}
				}}
				
				if(deleteRowIdList!=null){
					Log.e("deletelist size",String.valueOf(deleteRowIdList.size()));
					for(String deleteid:deleteRowIdList){
						Log.e("id to delete", deleteid);
				ContentValues cv = new ContentValues();
				cv.put("Filename", "deleted_image.jpg");
				cv.put("Filetype", "image");
				cv.put("CreatedDatetime", "0");
				cv.put("LastUpdatedDatetime", "0");
				cv.put("ContentUpdatedTime", "0");
				cv.put("Desc","");
				cv.put("Title","");
				cv.put("IsSync","false");
				cv.put("IsOwnerItem","true");
				cv.put("OwnerId",sessionManager.getUserId());
				cv.put("NoteId",sessionManager.getNoteId());
				cv.put("BookId",sessionManager.getBookId());
				cv.put("IsDeleted","true");

				db.update("NoteContent", cv,
								"NoteContentId=?", new String[]{deleteid});
					}}
				// The database is closed here, and again in finally if an exception skipped this
				// line.
				db.close();
			}catch(Exception e){
				e.printStackTrace();
			}finally
			{
				if (db != null && db.isOpen()) {
					db.close();
				}
			}

			return null;
		}
		@Override
		protected void onProgressUpdate(Integer... errorCode) {
			// Progress 0 means the list was empty: the dialog is dismissed, saveMessage is shown
			// and the task is cancelled.
			if(errorCode[0]==0){

				Log.e("NOTECONTETNT","on progress 0. exit async.");
				try{
				  if(pd!=null)
					  pd.dismiss();
				}catch(Exception e){
					e.printStackTrace();
				}
					
				isNoDataToSave = true;
					Toast.makeText(activity, saveMessage, Toast.LENGTH_SHORT).show();
				
				this.cancel(true);
			}
		}
		@Override
		protected void onPostExecute(Void result) {
			try{
			if(pd!=null)
				pd.dismiss();
			}catch(Exception e){
				e.printStackTrace();
			}
			// With a single blank text row, isNoDataToSave is true and isDataToSave false, giving
			// 'No data to save.'; any row with content gives the success message. The preview
			// screen then opens and this activity finishes.
			if(isNoDataToSave && !isDataToSave)
				saveMessage = "No data to save.";
			else
				saveMessage = "Data saved successfully.";
				Toast.makeText(activity, saveMessage, Toast.LENGTH_SHORT).show();
				
			Intent intent = new Intent(activity,NotePreviewActivity.class);
			intent.putExtra("isLyfeletShared", NoteListFragment.isLyfeletShared);
			activity.startActivity(intent);
			activity.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			activity.finish();
		}
	}
    
	/**
	 * Adapter for set value to list items
	 */
	private class ImageAdapter extends BaseAdapter {
		File file;
		LayoutInflater inflater = null;
		/**
		 * Text typed into each row, keyed by position. The TextWatcher fills it and the delete
		 * dialogs read it when isRefreshView is false; it starts empty with each new adapter.
		 */
		private SparseArray<String> myListBottom = new SparseArray<String>();
		List<ImageItem> imageItems;
		BitmapWorkerTask bitmapWorkerTask;

		/**
		 * Keeps the given list by reference, so edits made through the rows change the same
		 * ImageItem objects that SaveDataToDB later writes.
		 */
		public ImageAdapter(List<ImageItem> imageItems) {
			inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			this.imageItems = imageItems;
		}

		@Override
		public int getCount() {
			return imageItems.size();
		}
		
		/**
		 * Each position is its own view type, so ListView only hands a recycled row back to the
		 * position it was built for. ListView reads this count only in setAdapter, so a change in
		 * row count needs a new adapter and setAdapter, not a notify.
		 */
		@Override
		public int getViewTypeCount() {
			return getCount();
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}
		/**
		 * Redraws the rows when their data changed but the row count did not.
		 */
		private void refreshAdapter() {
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

		/**
		 * Inverse of checkFileName for display: with time '123', '123a.jpg' shows as 'a.jpg',
		 * while '999a.jpg' or a name no longer than the prefix is shown unchanged.
		 */
		private String origFileName(String nm){
			int length = time.length();
			String s = nm;
			if(nm.length()>length){
				String sub = nm.substring(0, length); 
				s = nm.substring(length, nm.length());
				if(!sub.equals(time)){
					s = nm;
				}
			}
			return s;
		}

		@SuppressWarnings("deprecation")
		private String convertDateToString(long l) {
			Date date = new Date(l);
			SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm a");
			return dateFormat.format(date);
		}

		@SuppressLint("NewApi")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ImageItem item = imageItems.get(position);
			Log.i("pos", String.valueOf(position));
			// Each bind starts with isRefreshView true, so the text box below is filled from the
			// item's stored text.
			isRefreshView=true;
			View rowView = convertView;
			
			String isShared = item.getIsNoteShared();
			if(isShared==null || isShared.equals("null"))
				isShared="false";
			
			if(isShared.equals("true"))
			{
			}
				// Any value other than 'false', compared without case, is treated as deleted.
				if(item.getIsDeleted().equalsIgnoreCase("false")){
					if (convertView == null) {
						rowView = inflater.inflate(R.layout.note_list_row, null);
						holder = new ViewHolder();
						holder.timestamp = (TextView) rowView.findViewById(R.id.notedate);
						holder.editTextBottom = (EditText) rowView.findViewById(R.id.editTextNoteBelow);
						holder.imageView = (SquareImageView) rowView.findViewById(R.id.imageViewNoteImage);
						holder.imageViewVideoThumb = (SquareImageView) rowView.findViewById(R.id.imageViewVideoThumb);
						holder.linearLayoutAudio = (LinearLayout) rowView.findViewById(R.id.linearAudio);
						holder.linearLayoutFile = (LinearLayout) rowView.findViewById(R.id.linearFile);
						holder.linearLayoutRecordAudio = (LinearLayout) rowView.findViewById(R.id.linearRecordAudio);
						holder.frameLayoutVideo = (FrameLayout) rowView.findViewById(R.id.frameVideo);
						holder.frameLayoutImage = (FrameLayout) rowView.findViewById(R.id.frameImage);
						holder.textViewAudio = (TextView) rowView.findViewById(R.id.audioNameSize);
						holder.textViewAudioRecord = (TextView) rowView.findViewById(R.id.audioRecordNameSize);
						holder.textViewFile = (TextView) rowView.findViewById(R.id.fileNameSize);
						holder.textViewVideo = (TextView) rowView.findViewById(R.id.videoNameSize);
						
						holder.textImageCaption = (TextView) rowView.findViewById(R.id.textImageCaption);
						holder.textVideoCaption = (TextView) rowView.findViewById(R.id.textVideoCaption);
						holder.noteCaption = (TextView) rowView.findViewById(R.id.noteCaption);

						holder.llNoteCaption = (LinearLayout) rowView.findViewById(R.id.llNoteCaption);
						holder.llImageCaption = (LinearLayout) rowView.findViewById(R.id.llImageCaption);
						holder.llVideoCaption = (LinearLayout) rowView.findViewById(R.id.llVideoCaption);

						rowView.setTag(holder);
					} else {
						// locate the view in tag
						holder = (ViewHolder) rowView.getTag();
					}
					// A created date of 0 hides the timestamp.
					if (item.getCreatedDate() == 0)
						holder.timestamp.setVisibility(View.GONE);
					else
						holder.timestamp.setText(convertDateToString(item.getCreatedDate()));

					// Remembers which row's text box has focus so onResults knows where to append
					// speech.
					holder.editTextBottom.setOnFocusChangeListener(new OnFocusChangeListener() {
					
						@Override
						public void onFocusChange(View v, boolean hasFocus) {

								if (hasFocus) {
									edittextPos =position;
								} 
							}
					});
					// Every text change, including the setText just below, is copied into
					// myListBottom and the item. The updated date moves only when the new text
					// differs from the stored text: editing 'a' to 'ab' stamps now, while setting
					// 'a' again leaves the date alone.
					holder.editTextBottom.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							Log.e("ON TEXTCHANGED", s.toString());
							isRefreshView=false;
							myListBottom.put(position,s.toString());
							if(item.getEdittextBottom()!=null)
							{
								if(!item.getEdittextBottom().equals(s.toString()))
								{
									Calendar c1 = Calendar.getInstance();
									c1.set(Calendar.MILLISECOND, 0);
									long milli = c1.getTimeInMillis();
									item.setUpdatedDate(milli);
								}
							}
							item.setEdittextBottom(s.toString());
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {

						}

						@Override
						public void afterTextChanged(Editable s) {

						}
					});
					if(isRefreshView){
						holder.editTextBottom.setText(item.getEdittextBottom());
					}
					else{
						holder.editTextBottom.setText(myListBottom.get(position));
					}
					try{
						// A row added from the text menu item takes focus and forces the keyboard
						// up once; clearing the flag keeps later binds from doing it again.
						if(item.isOnlyTextContent()){
							holder.editTextBottom.requestFocus();
							item.setOnlyTextContent(false);
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
					if (item.getImagePath() != null) {
						Log.i("pos image", String.valueOf(position));
						holder.frameLayoutImage.setVisibility(View.VISIBLE);
						holder.imageView.setVisibility(View.VISIBLE);
						
						String path = item.getImagePath();
						Log.i("image path", path);

						String title = item.getNoteTitle();
						if(title==null)
							title = "";
						// The caption strip is made visible only when the row has a title; the
						// caption text is set either way.
						if(title.length()>0)
						{
							holder.llImageCaption.setVisibility(View.VISIBLE);							
						}
						holder.textImageCaption.setText(title);
						
						if(path!=null && path.length()>0)
						{
						// Picasso skips its memory cache for a freshly edited image, whose flag is
						// then cleared, and for any path in the app-wide edited list, so the
						// current file content is loaded rather than a cached bitmap.
						if(item.isImageEdited())
						{
							Picasso.with(activity).load(new File(path)).placeholder(R.drawable.blank).error(R.drawable.blank).
							centerCrop().skipMemoryCache().fit().into(holder.imageView);
							item.setImageEdited(false);
							imageItems.set(position, item);
						}else if(LyfeBucketUtils.editedImagesPathList!=null && LyfeBucketUtils.editedImagesPathList.contains(path))
						{
							Picasso.with(activity).load(new File(path)).placeholder(R.drawable.blank).error(R.drawable.blank).					
							centerCrop().skipMemoryCache().fit().into(holder.imageView);
						}else{
							Picasso.with(activity).load(new File(path)).placeholder(R.drawable.blank).error(R.drawable.blank).
							centerCrop().fit().into(holder.imageView);
						}}else{
							holder.imageView.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank));
						}
						// Every bind replays the fade-in animation on the image.
						Animation animation = AnimationUtils.loadAnimation(activity, R.anim.image_fade_in);
						holder.imageView.startAnimation(animation);
						
						holder.imageView.setLongClickable(true);
						// Long-press opens a menu with caption, delete, edit and view entries.
						holder.imageView.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								holder.imageView.setClickable(false);
								final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.image_click_dialog_picturized);
								LinearLayout ll_title = (LinearLayout) dialog.findViewById(R.id.ll_title);
								LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
								LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
								LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
								dialog.show();
								
								// Caption: Save stores the new title, moves the updated date only
								// if the text changed and redraws the rows; the Cancel button is
								// hidden in this prompt.
								ll_title.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										final String title = item.getNoteTitle();
										final Dialog promptDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
										View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_content_image_title, null);
										promptDialog.setContentView(promptView);
										promptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
										TextView textViewTitle = (TextView)promptDialog.findViewById(R.id.textViewTitle);
										textViewTitle.setText("Set Caption");
										final EditText edtTitle = (EditText)promptDialog.findViewById(R.id.editText_noteContentTitle);
										Button btnSave = (Button)promptDialog.findViewById(R.id.btn_save);
										Button btnCancel = (Button)promptDialog.findViewById(R.id.btn_cancel);
										btnCancel.setVisibility(View.GONE);
										promptDialog.findViewById(R.id.textView).setVisibility(View.GONE);
										edtTitle.requestFocus();
										
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
										promptDialog.show();

										if(title!=null && !title.equals("") && title.length()>0)
										{
											edtTitle.setText(""+title);
											edtTitle.setSelection(title.length());	
										}
										btnSave.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
												item.setNoteTitle(edtTitle.getText().toString());
												if(!edtTitle.getText().toString().equals(title))
												{
													Calendar c1 = Calendar.getInstance();
													c1.set(Calendar.MILLISECOND, 0);
													long milli = c1.getTimeInMillis();
													item.setUpdatedDate(milli);
												}
												refreshAdapter();
											}
										});
										btnCancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
											}
										});
									}
								});
								
								ll_delete.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setMessage("Are you sure you want to delete this Image?");
										alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												if(isRefreshView)
												{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													// The row stays in the list. Without text it is
													// flagged as deleted. With text, only its image path
													// is cleared, it is kept as text and its updated time
													// is now, so the next sync sends the change.
													// SaveDataToDB later writes a flagged row with IsDeleted
													// true. The video, file, audio and recording dialogs
													// below follow the same rule for their own fields.
													if(item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else
													{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setImagePath(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}else{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													// When text was typed since the last rebind, the row
													// is flagged deleted only if both the typed text and
													// the stored text are empty.
													if(myListBottom.get(position).toString().equals("") && item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setImagePath(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}
												deleteRow();
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										
										final	AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();
										
									}
								});
								ll_edit.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Drawings reopen in the drawing screen and other images
										// in the effect editor; list_pos lets the result update
										// the same row.
										if(item.isCanvas())
										{
											Intent intent = new Intent(activity,DrawCanvasActivity.class);
											intent.putExtra("path", item.getImagePath());
											intent.putExtra("list_pos", position);
											startActivityForResult(intent, EDITED_CANVAS_RESULT);
										}
										else
										{
											Intent intent = new Intent(activity,ColorEffectMainActivity.class);
											intent.putExtra("path", item.getImagePath());
											intent.putExtra("list_pos", position);
											startActivityForResult(intent, EDITED_IMAGE_RESULT);
										}
									}
								});
								ll_view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Intent intent = new Intent(activity,StandardImageXMLSingleImage.class);
										intent.putExtra("path", item.getImagePath());
										startActivity(intent);
										activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
									}
								});
								

								return true;
							}
						});
						
						// A tap opens the full-screen image viewer with the row's path.
						holder.imageView.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(activity,StandardImageXMLSingleImage.class);
								intent.putExtra("path", item.getImagePath());
								startActivity(intent);
								activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
							}
						});

					}
					if (item.getVideopath() != null) {
						Log.i("pos video", String.valueOf(position));
						holder.frameLayoutVideo.setVisibility(View.VISIBLE);
						Log.d("videopath",item.getVideopath());

						String title = item.getNoteTitle();
						if(title==null)
							title = "";
						if(title.length()>0)
						{
							holder.llVideoCaption.setVisibility(View.VISIBLE);							
						}
						holder.textVideoCaption.setText(title);
						
						// For paths containing '///' the file used for the size is taken from the
						// video Uri's path instead of the path string.
						if(item.getVideopath().contains("///"))
						{
							file = new File(item.getVideouri().getPath());
						}
						else
						{
							file = new File(item.getVideopath());
						}
						// A new thumbnail task starts on every bind of a video row, with the path
						// as stored; BitmapWorkerTask handles the '///' form.
						bitmapWorkerTask = new BitmapWorkerTask(holder.imageViewVideoThumb);
						bitmapWorkerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getVideopath());
						String[] pathArray = item.getVideopath().split("/");
						String name = pathArray[pathArray.length-1];
						name = origFileName(name);
						// Size in whole kilobytes, so 5,000,000 bytes shows 4882 Kb; the label is
						// hidden right after it is filled.
						long length = file.length()/1024;
						holder.textViewVideo.setText(name+"\n"+String.valueOf(length)+" Kb");
						holder.textViewVideo.setVisibility(View.GONE);
						
						holder.frameLayoutVideo.setLongClickable(true);
						// Long-press menu for videos offers caption, delete and view; the edit
						// entry and its divider are hidden.
						holder.frameLayoutVideo.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								holder.frameLayoutVideo.setClickable(false);
								final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.image_click_dialog_picturized);
								LinearLayout ll_title = (LinearLayout) dialog.findViewById(R.id.ll_title);
								LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
								LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
								LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
								ll_edit.setVisibility(View.GONE);
								dialog.findViewById(R.id.viewLine).setVisibility(View.GONE);
								dialog.show();
								
								ll_title.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										final String title = item.getNoteTitle();
										final Dialog promptDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
										View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_content_image_title, null);
										promptDialog.setContentView(promptView);
										promptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
										TextView textViewTitle = (TextView)promptDialog.findViewById(R.id.textViewTitle);
										textViewTitle.setText("Set Caption");
										final EditText edtTitle = (EditText)promptDialog.findViewById(R.id.editText_noteContentTitle);
										Button btnSave = (Button)promptDialog.findViewById(R.id.btn_save);
										Button btnCancel = (Button)promptDialog.findViewById(R.id.btn_cancel);
										edtTitle.requestFocus();
										btnCancel.setVisibility(View.GONE);
										promptDialog.findViewById(R.id.textView).setVisibility(View.GONE);
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
										promptDialog.show();

										if(title!=null && !title.equals("") && title.length()>0)
										{
											edtTitle.setText(""+title);
											edtTitle.setSelection(title.length());	
										}
										btnSave.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
												item.setNoteTitle(edtTitle.getText().toString());
												if(!edtTitle.getText().toString().equals(title))
												{
													Calendar c1 = Calendar.getInstance();
													c1.set(Calendar.MILLISECOND, 0);
													long milli = c1.getTimeInMillis();
													item.setUpdatedDate(milli);
												}
												refreshAdapter();
											}
										});
										btnCancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
											}
										});
									}
								});
								ll_delete.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setMessage("Are you sure you want to delete this Video?");
										alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												if(isRefreshView)
												{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else
													{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setVideopath(null);
														item.setVideouri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}else{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(myListBottom.get(position).toString().equals("") && item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setVideopath(null);
														item.setVideouri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}
												deleteRow();
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										
										final	AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();										
									}
								});
								ll_view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(item.getVideopath())), "video/*");
										try{
										startActivity(intent);
										activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
										}
										catch(ActivityNotFoundException e)
								      	{  
											Intent viewVideo = new Intent(activity, VideoViewActivity.class);
									         viewVideo.putExtra("uri", item.getVideopath());
									         startActivity(viewVideo);
									         activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
								      	}
									}
								});

								return true;
							}
						});
						// A tap does the same as the menu's view entry.
						holder.frameLayoutVideo.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(item.getVideopath())), "video/*");
								try{
								startActivity(intent);
								activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
								}
								catch(ActivityNotFoundException e)
						      	{  
									Intent viewVideo = new Intent(activity, VideoViewActivity.class);
							         viewVideo.putExtra("uri", item.getVideopath());
							         startActivity(viewVideo);
							         activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
						      	}
							}
						});

					}
					if (item.getFileUri() != null) {
						Log.i("pos file", String.valueOf(position));
						holder.linearLayoutFile.setVisibility(View.VISIBLE);
						
						String title = item.getNoteTitle();
						if(title==null)
							title = "";
						if(title.length()>0)
						{
							holder.llNoteCaption.setVisibility(View.VISIBLE);							
						}
						holder.noteCaption.setText(title);
						
						String[] pathArray = item.getFileUri().getPath().split("/");
						String pathfile = pathArray[pathArray.length-1];
						String name = origFileName(pathfile);
						File file = new File(item.getFileUri().getPath());
						// Sizes over 1024 bytes show whole kilobytes, others show bytes: 1500
						// shows '1 KB', while 800 and exactly 1024 show in B.
						if(file.length()>1024)
						{
							long length = file.length()/1024;
							holder.textViewFile.setText(name+"\n"+String.valueOf(length)+" KB");
						}
						else
						{
							long length = file.length();
							holder.textViewFile.setText(name+"\n"+String.valueOf(length)+" B");
						}
						holder.linearLayoutFile.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The viewer type comes from the extension's MIME type and may be
								// null; when no app can open the file a toast is shown.
								String fileExtension = MimeTypeMap.getFileExtensionFromUrl(item.getFileUri().toString());
					            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
					            if(mimeType!=null)
					            	Log.d("mime", mimeType);
					            Intent intent = new Intent(Intent.ACTION_VIEW);
					    		intent.setDataAndType(item.getFileUri(), mimeType);
					    		try {
					    			startActivity(intent);
					    			activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
					    		} catch (ActivityNotFoundException e) {
					    			Toast.makeText(activity, "No compatible app found to open this file.",
					    					Toast.LENGTH_SHORT).show();
					    		}
							}
						});
						holder.linearLayoutFile.setLongClickable(true);
						// Long-press menu for files offers caption, delete and view; view repeats
						// the tap action.
						holder.linearLayoutFile.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								holder.linearLayoutFile.setClickable(false);
								final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.image_click_dialog_picturized);
								LinearLayout ll_title = (LinearLayout) dialog.findViewById(R.id.ll_title);
								LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
								LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
								LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
								ll_edit.setVisibility(View.GONE);
								dialog.findViewById(R.id.viewLine).setVisibility(View.GONE);
								dialog.show();
								
								ll_title.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										final String title = item.getNoteTitle();
										final Dialog promptDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
										View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_content_image_title, null);
										promptDialog.setContentView(promptView);
										promptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
										TextView textViewTitle = (TextView)promptDialog.findViewById(R.id.textViewTitle);
										textViewTitle.setText("Set Caption");
										final EditText edtTitle = (EditText)promptDialog.findViewById(R.id.editText_noteContentTitle);
										Button btnSave = (Button)promptDialog.findViewById(R.id.btn_save);
										Button btnCancel = (Button)promptDialog.findViewById(R.id.btn_cancel);
										btnCancel.setVisibility(View.GONE);
										promptDialog.findViewById(R.id.textView).setVisibility(View.GONE);
										edtTitle.requestFocus();
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
										promptDialog.show();

										if(title!=null && !title.equals("") && title.length()>0)
										{
											edtTitle.setText(""+title);
											edtTitle.setSelection(title.length());	
										}
										btnSave.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
												item.setNoteTitle(edtTitle.getText().toString());
												if(!edtTitle.getText().toString().equals(title))
												{
													Calendar c1 = Calendar.getInstance();
													c1.set(Calendar.MILLISECOND, 0);
													long milli = c1.getTimeInMillis();
													item.setUpdatedDate(milli);
												}
												refreshAdapter();
											}
										});
										btnCancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
											}
										});
									}
								});
								
								ll_delete.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										
										dialog.dismiss();
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setMessage("Are you sure you want to delete this File?");
										alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												if(isRefreshView)
												{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else
													{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setFileUri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}else{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(myListBottom.get(position).toString().equals("") && item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setFileUri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}
												deleteRow();
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										
										final	AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();
									}
								});
								ll_view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										String fileExtension = MimeTypeMap.getFileExtensionFromUrl(item.getFileUri().toString());
							            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
							            if(mimeType!=null)
							            	Log.d("mime", mimeType);
							            Intent intent = new Intent(Intent.ACTION_VIEW);
							    		intent.setDataAndType(item.getFileUri(), mimeType);
							    		try {
							    			startActivity(intent);
							    			activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
							    		} catch (ActivityNotFoundException e) {
							    			Toast.makeText(activity, "No compatible app found to open this file.",
							    					Toast.LENGTH_SHORT).show();
							    		}
									}
								});

								return true;
							}
						});

					}
					// audio
					if (item.getAudiopath() != null) {
						Log.i("pos audio", String.valueOf(position));
						holder.linearLayoutAudio.setVisibility(View.VISIBLE);

						String title = item.getNoteTitle();
						if(title==null)
							title = "";
						if(title.length()>0)
						{
							holder.llNoteCaption.setVisibility(View.VISIBLE);							
						}
						holder.noteCaption.setText(title);
						
						Log.d("audiopath",item.getAudiopath().toString());
						String[] patharr = item.getAudiopath().split("/");
						String name = patharr[patharr.length-1];					
						name = origFileName(name);
						File	file = new File(item.getAudiopath().toString());

						long length = file.length()/1024;	

						holder.textViewAudio.setText(name+"\n"+(String.valueOf(length)+ " Kb"));
						holder.textViewAudio.setVisibility(View.VISIBLE);
						holder.linearLayoutAudio.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(item.getAudiopath())), "audio/*");
								Log.d("audio", item.getAudiopath());
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
							}
						});
						holder.linearLayoutAudio.setLongClickable(true);
						// Long-press menu for audio offers caption, delete and view; view repeats
						// the tap action.
						holder.linearLayoutAudio.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								holder.linearLayoutAudio.setClickable(false);
								final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.image_click_dialog_picturized);
								LinearLayout ll_title = (LinearLayout) dialog.findViewById(R.id.ll_title);
								LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
								LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
								LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
								ll_edit.setVisibility(View.GONE);
								dialog.findViewById(R.id.viewLine).setVisibility(View.GONE);
								dialog.show();

								ll_title.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										final String title = item.getNoteTitle();
										final Dialog promptDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
										View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_content_image_title, null);
										promptDialog.setContentView(promptView);
										promptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
										TextView textViewTitle = (TextView)promptDialog.findViewById(R.id.textViewTitle);
										textViewTitle.setText("Set Caption");
										final EditText edtTitle = (EditText)promptDialog.findViewById(R.id.editText_noteContentTitle);
										Button btnSave = (Button)promptDialog.findViewById(R.id.btn_save);
										Button btnCancel = (Button)promptDialog.findViewById(R.id.btn_cancel);
										btnCancel.setVisibility(View.GONE);
										promptDialog.findViewById(R.id.textView).setVisibility(View.GONE);
										edtTitle.requestFocus();
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
										promptDialog.show();

										if(title!=null && !title.equals("") && title.length()>0)
										{
											edtTitle.setText(""+title);
											edtTitle.setSelection(title.length());	
										}
										btnSave.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
												item.setNoteTitle(edtTitle.getText().toString());
												if(!edtTitle.getText().toString().equals(title))
												{
													Calendar c1 = Calendar.getInstance();
													c1.set(Calendar.MILLISECOND, 0);
													long milli = c1.getTimeInMillis();
													item.setUpdatedDate(milli);
												}
												refreshAdapter();
											}
										});
										btnCancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
											}
										});
									}
								});

								ll_delete.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {
										dialog.dismiss();
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setMessage("Are you sure you want to delete this Audio?");
										alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												if(isRefreshView)
												{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else
													{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setAudiopath(null);
														item.setAudiouri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}else{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(myListBottom.get(position).toString().equals("") && item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setAudiopath(null);
														item.setAudiouri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}
												deleteRow();
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

										final	AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();

									}
								});
								ll_view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(item.getAudiopath())), "audio/*");
										Log.d("audio", item.getAudiopath());
										activity.startActivity(intent);
										activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
									}
								});

								return true;
							}
						});
					}
					
					//recording audio
					if (item.getAudioRecordpath() != null) {
						Log.i("pos audio record", String.valueOf(position));
						holder.linearLayoutRecordAudio.setVisibility(View.VISIBLE);

						String title = item.getNoteTitle();
						if(title==null)
							title = "";
						if(title.length()>0)
						{
							holder.llNoteCaption.setVisibility(View.VISIBLE);							
						}
						holder.noteCaption.setText(title);
						
						Log.d("audioRecordpath",item.getAudioRecordpath().toString());
						String[] patharr = item.getAudioRecordpath().split("/");
						String name = patharr[patharr.length-1];
						name = origFileName(name);
						final File	file = new File(item.getAudioRecordpath().toString());

						long length = file.length()/1024;	
						
					holder.textViewAudioRecord.setText(name+"\n"+(String.valueOf(length)+ " Kb"));

						holder.linearLayoutRecordAudio.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(item.getAudioRecordpath())), "audio/*");
								Log.d("audiorecord", item.getAudioRecordpath());
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
							}
						});	
						holder.linearLayoutRecordAudio.setLongClickable(true);
						holder.linearLayoutRecordAudio.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View arg0) {
								holder.linearLayoutRecordAudio.setClickable(false);
								final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
								dialog.setContentView(R.layout.image_click_dialog_picturized);
								LinearLayout ll_title = (LinearLayout) dialog.findViewById(R.id.ll_title);
								LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
								LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
								LinearLayout ll_view = (LinearLayout) dialog.findViewById(R.id.ll_view);
								ll_edit.setVisibility(View.GONE);
								dialog.findViewById(R.id.viewLine).setVisibility(View.GONE);
								dialog.show();

								ll_title.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										final String title = item.getNoteTitle();
										final Dialog promptDialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
										View promptView = LayoutInflater.from(activity).inflate(R.layout.dialog_note_content_image_title, null);
										promptDialog.setContentView(promptView);
										promptDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
										TextView textViewTitle = (TextView)promptDialog.findViewById(R.id.textViewTitle);
										textViewTitle.setText("Set Caption");
										final EditText edtTitle = (EditText)promptDialog.findViewById(R.id.editText_noteContentTitle);
										Button btnSave = (Button)promptDialog.findViewById(R.id.btn_save);
										Button btnCancel = (Button)promptDialog.findViewById(R.id.btn_cancel);
										edtTitle.requestFocus();
										btnCancel.setVisibility(View.GONE);
										promptDialog.findViewById(R.id.textView).setVisibility(View.GONE);
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
										promptDialog.show();

										if(title!=null && !title.equals("") && title.length()>0)
										{
											edtTitle.setText(""+title);
											edtTitle.setSelection(title.length());	
										}
										btnSave.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
												item.setNoteTitle(edtTitle.getText().toString());
												if(!edtTitle.getText().toString().equals(title))
												{
													Calendar c1 = Calendar.getInstance();
													c1.set(Calendar.MILLISECOND, 0);
													long milli = c1.getTimeInMillis();
													item.setUpdatedDate(milli);
												}
												refreshAdapter();
											}
										});
										btnCancel.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) 
											{
												try {
													LyfeBucketUtils.hideKeyboard(edtTitle, activity);
												} catch (Exception e) {
													e.printStackTrace();
												}
												promptDialog.dismiss();
											}
										});
									}
								});

								ll_delete.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										dialog.dismiss();
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setMessage("Are you sure you want to delete this Audio?");
										alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												if(isRefreshView)
												{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else
													{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setAudioRecordpath(null);
														item.setAudiouri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}else{
													Log.i("is refreshed?", String.valueOf(isRefreshView));
													if(myListBottom.get(position).toString().equals("") && item.getEdittextBottom().toString().equals(""))
													{
														Log.i("is text null?", "null");
														item.setIsDeleted("true");
													}
													else{
														Log.i("is text null?", "not null");
														Calendar c1 = Calendar.getInstance();
														c1.set(Calendar.MILLISECOND, 0);
														item.setUpdatedDate(c1.getTimeInMillis());
														item.setAudioRecordpath(null);
														item.setAudiouri(null);
														item.setContentTypeId("text");
														item.setIsDeleted("false");
													}
												}
												deleteRow();
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});

										final	AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();

									}
								});
								ll_view.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.fromFile(new File(item.getAudioRecordpath())), "audio/*");
										Log.d("audiorecord", item.getAudioRecordpath());
										activity.startActivity(intent);
										activity.overridePendingTransition(R.anim.activity_open_enter,R.anim.activity_open_exit);
									}
								});

								return true;
							}
						});
					}

				}else{
					// Deleted rows are drawn with the empty row_null layout; a recycled view for
					// this position is returned as it is.
					if(convertView==null)
					{
						rowView = inflater.inflate(R.layout.row_null, null);
					}
				}

			return rowView;
		}
	}
	
    /**
     * Backpress button
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key mirrors the header's back arrow: close the menu, else save once when there
        // are rows, else return to NoteListFragment. The menu and no-rows branches return false
        // without calling super.onKeyDown, so the default back handling does not run for them; a
        // repeat press while a save is pending also returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
           
        	if(isMenuOpen()){
				hideMenu();
				return false;
        	}else if(listImageUri.size()>0)
        	{
        		if(isSaveCalled){
        			return false;
        		}
        		// The flag is set before the task starts, so later presses return early above.
        		isSaveCalled= true;
				SaveDataToDB saveDataToDB = new SaveDataToDB();
				saveDataToDB.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, listImageUri);
        	}
        	else{
        		if(isMenuOpen()){
					hideMenu();
				}
        		Intent intent = new Intent(activity,NoteListFragment.class);
				activity.startActivity(intent);
				activity.overridePendingTransition(R.anim.activity_close_enter,R.anim.activity_close_exit);
				activity.finish();
				return false;
        	}
    }
        return super.onKeyDown(keyCode, event);
    }
	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning=true;
		if(LyfeBucketUtils.notificationmanager!=null){
			Log.v("inside","clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		try{
			// Starts analytics screen tracking and app-event logging; onStop stops both, and
			// failures are only printed.
			EasyTracker.getInstance(this).activityStart(this);
			AppEventsLogger.activateApp(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onStop() {
		super.onStop();
		try{
			EasyTracker.getInstance(this).activityStop(this);
			AppEventsLogger.deactivateApp(this);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
    protected void onPause() {
		// The progress dialog is dismissed on pause; the tasks check pd for null before dismissing
		// it themselves.
		if(pd!=null){
			pd.dismiss();
			pd = null;
		}
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
    }
	
	/**
	 * Header stopwatch. The shown time is timeSwapBuff plus the uptime since startTime, as
	 * minutes, two-digit seconds and three-digit milliseconds, so 75,250 ms shows '1:15:250'. It
	 * reposts itself with no delay, so it runs on every pass of the main looper until
	 * removeCallbacks stops it.
	 */
	private Runnable updateTimerThread = new Runnable() {
		 
		public void run() {
		 
		timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
		 
		updatedTime = timeSwapBuff + timeInMilliseconds;
		 
		int secs = (int) (updatedTime / 1000);
		int mins = secs / 60;
		secs = secs % 60;
		int milliseconds = (int) (updatedTime % 1000);
			textViewTimer.setText(""+mins+":"+String.format("%02d", secs)+":"
		+ String.format("%03d", milliseconds));
		customHandler.postDelayed(this, 0);
		}
		 
		};
		
		
}
