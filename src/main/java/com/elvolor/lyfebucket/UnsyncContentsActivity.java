/*
 * Lists items in the local database whose ids still carry a local prefix, or that hold files with
 * such ids, and uploads them one item at a time on request. On creation it stops the background
 * sync services and cancels their repeating alarm. A background task then reads the database into
 * a row list plus per-type model and file lists, grouped as lyfelets, notes, canvases, vid
 * stations and bucket lists. The inner adapter shows those rows under five sticky headers, and a
 * confirmed tap finds the row's model and starts the matching upload task. That task posts to the
 * server, rewrites local ids to the server's ids and reloads the list, while the flags
 * isSyncRunning and isReloadRunning keep a second upload from starting.
 */
package com.elvolor.lyfebucket;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mit.stickygridheaders.CustomGridBaseAdapter;
import com.android.mit.stickygridheaders.CustomGridView;
import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.circlemenu.MyProfileFragment;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.pojo.BucketGetSet;
import com.elvolor.lyfebucket.pojo.CanvasGetSet;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.pojo.SearchGetSet;
import com.elvolor.lyfebucket.pojo.UnSyncListContent;
import com.elvolor.lyfebucket.services.AllCanvasFilesServiceFinalAll;
import com.elvolor.lyfebucket.services.AllNoteContentServiceFinalAll;
import com.elvolor.lyfebucket.services.AllNoteSyncService;
import com.elvolor.lyfebucket.services.BookBackgroundService;
import com.elvolor.lyfebucket.services.BucketBackgroundService;
import com.elvolor.lyfebucket.services.CanvasBackgroundService;
import com.elvolor.lyfebucket.services.GetAllNotificationService;
import com.elvolor.lyfebucket.services.LyfeBucketService;
import com.elvolor.lyfebucket.services.Time;
import com.facebook.AppEventsLogger;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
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
 * Keeps the lists from the last load in fields, so the adapter's syncData and the upload tasks
 * read what that load produced; every reload replaces all of them.
 */
public class UnsyncContentsActivity extends Activity {

	/**
	 * Type tags stored on each SearchGetSet row. getView picks the count label by them and
	 * syncData picks the upload path by them, so a row with any other tag starts no upload.
	 */
	private static final String TYPE_NOTE = "note";
	private static final String TYPE_CANVAS = "canvas";
	private static final String TYPE_VIDSTATION = "vidstation";
	private static final String TYPE_BUCKET = "bucket";
	private static final String TYPE_LYFELET = "lyfelet";

	/**
	 * This activity, kept for the anonymous listeners and tasks that need a Context or start
	 * screens.
	 */
	private Activity activity;
	private ActionBar actionBar;
	private SessionManager sessionManager;
	private CustomGridView gridView;

	private HListView hlvListTabMain;
	/**
	 * Ids of shared books seen during the load; the note pass skips notes whose parent id is in
	 * this list.
	 */
	private ArrayList<String> sharedBookIdList;
	/**
	 * Ids of shared canvases and vid stations seen during the load; shared ones are not turned
	 * into rows.
	 */
	private ArrayList<String> sharedCanvasIdList;
	private ArrayList<String> sharedVidStationIdList;
	/**
	 * Opens the local database; each task asks it for a readable or writable handle and stores
	 * that handle in db.
	 */
	private DatabaseHandler dbHandler;
	/**
	 * One handle field shared by the load task and the upload tasks; each of them assigns it and
	 * closes it in its finally block.
	 */
	private SQLiteDatabase db;
	/**
	 * Rows in display order: all lyfelets, then notes, canvases, vid stations and bucket lists,
	 * matching the header order in the adapter. Each reload replaces it with a new list.
	 */
	static ArrayList<SearchGetSet> mainlist;

	/**
	 * Adapter built from the last finished load; a new one is made on every reload.
	 */
	private UnsyncContentsLazy lazy;
	/**
	 * Models parsed per row type, each appended in the same pass as its row so order and size
	 * match that type's rows in mainlist. Their sizes become the section counts, and syncData
	 * looks up a tapped row's model here by id.
	 */
	private ArrayList<BucketGetSet> bucketList;
	private ArrayList<AllBookGetSet> bookList;
	private ArrayList<NoteGetSet> noteList;
	private ArrayList<CanvasGetSet> canvasList;
	private ArrayList<CanvasGetSet> vidstationList;
	/**
	 * Files with local ids, per type, each carrying its parent id; an upload task walks the whole
	 * list and sends only the entries whose parent matches the item being uploaded.
	 */
	private ArrayList<UnSyncListContent> noteContentList;
	private ArrayList<UnSyncListContent> canvasContentlist;
	private ArrayList<UnSyncListContent> vidStationContentlist;
	/**
	 * Progress bar in the custom action bar; shown while an upload runs, with its maximum set to
	 * the file count for notes, canvases and vid stations.
	 */
	private ProgressBar progressBar;
	private LinearLayout llBack;

	/**
	 * True from an upload task's onPreExecute until its onPostExecute. While set, back navigation
	 * asks for confirmation and confirmed row taps only show a wait message.
	 */
	private boolean isSyncRunning = false;

	/**
	 * True from a list reload task's onPreExecute until its onPostExecute. While it is set, taps
	 * on rows only show a wait message.
	 */
	private boolean isReloadRunning = false;

	/**
	 * Builds the custom action bar, pauses background syncing for as long as this screen lives and
	 * starts the first load; rows appear only when that load's onPostExecute sets the adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unsync_contents_activity);

		activity = this;
		// The action bar's own home icon and title are hidden so only the inflated custom view
		// shows; it holds the progress bar and back button used below.
		actionBar = activity.getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		View customView = activity.getLayoutInflater().inflate(
				R.layout.actionbar_unsynccontents, null);

		progressBar = (ProgressBar) customView.findViewById(R.id.progressBar);
		llBack = (LinearLayout) customView.findViewById(R.id.llBack);

		actionBar.setCustomView(customView, new ActionBar.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		actionBar.setDisplayShowCustomEnabled(true);

		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);

		gridView = (CustomGridView) findViewById(R.id.gridViewSearch);
		hlvListTabMain = (HListView) findViewById(R.id.hlvListTabMain);

		hlvListTabMain.setAdapter(new LyfeBucketUtils.TabLazyMain(activity, 25, 25));
		hlvListTabMain.setLongClickable(false);

		// Marks the app as in the foreground and clears posted notifications; onResume repeats
		// this and onPause clears the flag.
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}

		// While an upload runs the user must confirm leaving; otherwise it goes straight to the
		// dashboard with the open animation and finishes this screen. The false argument selects
		// the dashboard in showAlertOnBackPress.
		llBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSyncRunning) {
					showAlertOnBackPress(false);
				} else {
					Intent intent = new Intent(UnsyncContentsActivity.this.activity, DashboardActivity.class);
					startActivity(intent);
					activity.overridePendingTransition(R.anim.activity_open_enter,
									R.anim.activity_open_exit);
					finish();
				}
			}
		});

		try {
			// Set here and cleared in onDestroy, so it is true while this activity exists. The
			// listed background services are stopped before the first load begins.
			LyfeBucketUtils.IS_UNSYNC_ACTIVITY_RUNNING = true;
			activity.stopService(new Intent(activity, LyfeBucketService.class));
			activity.stopService(new Intent(activity, BookBackgroundService.class));
			activity.stopService(new Intent(activity, AllNoteSyncService.class));
			activity.stopService(new Intent(activity, AllNoteContentServiceFinalAll.class));
			activity.stopService(new Intent(activity, CanvasBackgroundService.class));
			activity.stopService(new Intent(activity, AllCanvasFilesServiceFinalAll.class));
			activity.stopService(new Intent(activity, BucketBackgroundService.class));
			activity.stopService(new Intent(activity, GetAllNotificationService.class));

			// The PendingIntent is built from the same service intent and request code 0 that
			// onDestroy uses, so cancel matches the repeating alarm and onDestroy's setRepeating
			// later replaces it.
			Intent intent = new Intent(activity, LyfeBucketService.class);
			PendingIntent pintent = PendingIntent.getService(activity, 0,
					intent, 0);
			AlarmManager alarm = (AlarmManager) activity
					.getSystemService(Activity.ALARM_SERVICE);
			// Cancel alarms
			alarm.cancel(pintent);
		} catch (Exception e) {
			// Failures while stopping services or cancelling the alarm are only logged; the load
			// below still runs.
			e.printStackTrace();
		}

		asynctaskGetAllDataFromDB();
	}

	/**
	 * Replaces every list, including the static mainlist, with a fresh empty one. Called from
	 * onPreExecute on the main thread, so a new load fills new lists while the adapter keeps
	 * showing the old rows until it is replaced.
	 */
	private void initAllList() {
		mainlist = new ArrayList<SearchGetSet>();
		bucketList = new ArrayList<BucketGetSet>();
		bookList = new ArrayList<AllBookGetSet>();
		noteList = new ArrayList<NoteGetSet>();
		canvasList = new ArrayList<CanvasGetSet>();
		vidstationList = new ArrayList<CanvasGetSet>();
		noteContentList = new ArrayList<UnSyncListContent>();
		canvasContentlist = new ArrayList<UnSyncListContent>();
		vidStationContentlist = new ArrayList<UnSyncListContent>();
		sharedBookIdList = new ArrayList<String>();
		sharedCanvasIdList = new ArrayList<String>();
		sharedVidStationIdList = new ArrayList<String>();
	}

	/**
	 * Rebuilds all lists from the local database off the main thread and installs a new adapter
	 * when done. Upload tasks call it after a success, so items whose ids were just rewritten drop
	 * out of the rows. It runs on the thread pool executor, so it can overlap other tasks, and
	 * isReloadRunning blocks new uploads meanwhile.
	 */
	private void asynctaskGetAllDataFromDB() {
		AsyncTask<Void, Void, Void> ascynchnew = new AsyncTask<Void, Void, Void>() {

			// Set when any exception escapes the load; onPostExecute then shows a toast but still
			// builds the adapter from the rows gathered before the failure.
			private boolean isLoadFailed = false;
			// The static list made by this task's initAllList. A load still running for an
			// earlier instance fills its own list, not this one.
			private ArrayList<SearchGetSet> mainlist;

			@Override
			protected void onPreExecute() {
				// Raised before initAllList empties the lists, so a sync confirmed during the
				// reload is refused instead of looking up models in lists that are being refilled.
				isReloadRunning = true;
				initAllList();
				mainlist = UnsyncContentsActivity.mainlist;

				Log.e("UNSYNC GETALL START TIME",
						"" + Calendar.getInstance().getTimeInMillis());

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... query) {
				try {
					// The handle goes into the shared db field and is closed in the finally block
					// at the end of this method.
					db = dbHandler.getReadableDatabase();
					// for lyfelets
					String selectQueryBook = "SELECT * FROM BookInformation WHERE UserId=?"
							+ " AND IsDeleted='false'";
					// Only this user's non-deleted books are read; the user id is bound as a query
					// parameter.
					Cursor cursorBook = db.rawQuery(selectQueryBook,
							new String[] { String.valueOf(sessionManager.getUserId()) });
					if (cursorBook.moveToFirst()) {
						do {
							SearchGetSet searchgetset = new SearchGetSet();
							String id = cursorBook.getString(cursorBook
									.getColumnIndex("BookId"));

							String isShared = cursorBook.getString(cursorBook
									.getColumnIndex("IsShared"));

							// A missing or empty IsShared counts as not shared; only the exact
							// text true marks a book as shared.
							if (isShared == null || isShared.length() == 0) {
								isShared = "false";
							}

							boolean isSharedFlag;
							if (isShared.equals("true")) {
								isSharedFlag = true;
							} else {
								isSharedFlag = false;
							}

							// Shared books are only remembered so their notes can be skipped. A
							// book becomes a row when its id begins with book, in any case, and is
							// longer than four characters, for example book17; an id such as 5012
							// is not listed. syncBook replaces this id with the server's id on
							// success.
							if (isSharedFlag) {
								sharedBookIdList.add(id);
							} else {
								if (id.length() > 4
										&& id.substring(0, 4)
												.equalsIgnoreCase("book")) {

									// FieldOne holds the size later sent as origFileSize and
									// subtracted from the unsynced total; blank or missing becomes
									// 0.
									String origFileSize = cursorBook.getString(cursorBook.getColumnIndex("FieldOne"));
									if (origFileSize == null || origFileSize.trim().length() == 0) {
										origFileSize = "0";
									}

									searchgetset.setOrigFileSize(origFileSize);

									String name = cursorBook.getString(cursorBook.getColumnIndex("Name"));
									searchgetset.setId(id);
									searchgetset.setText(name);
									searchgetset.setType(TYPE_LYFELET);

									String selectQueryNote = "SELECT * FROM NoteInformation WHERE IsDeleted='false' AND BookId=?";
									Cursor cursorNote = db.rawQuery(selectQueryNote, new String[] { id });

									// The child count is the number of non-deleted notes under
									// this book, shown as Notes to sync.
									searchgetset.setChildCount(cursorNote.getCount());

									cursorNote.close();

									// The row and its AllBookGetSet are appended in the same step,
									// which keeps bookList in step with the lyfelet rows.
									mainlist.add(searchgetset);

									AllBookGetSet allbookgetsetDB = new AllBookGetSet();

									String desc = cursorBook.getString(cursorBook.getColumnIndex("Desc"));
									String coverImage = cursorBook.getString(cursorBook.getColumnIndex("BookCoverImage"));
									String cr = cursorBook.getString(cursorBook.getColumnIndex("CreatedDatetime"));
									String up = cursorBook.getString(cursorBook.getColumnIndex("LastUpdatedDatetime"));
									String fup = cursorBook.getString(cursorBook.getColumnIndex("ContentUpdatedTime"));

									// Only an empty string becomes 0 before parsing. The parsed
									// millis are stored in the model and turned back into strings
									// with Time.convertDateToString at upload time.
									if (cr.equals("")) {
										cr = "0";
									}

									long createdDate = Long.parseLong(cr);

									if (up.equals("")) {
										up = "0";
									}

									long updatedDate = Long.parseLong(up);

									if (fup.equals("")) {
										fup = "0";
									}

									long fileupdateDate = Long.parseLong(fup);

									allbookgetsetDB.setOrigFileSize(origFileSize);
									allbookgetsetDB.setMyBookId(id);
									allbookgetsetDB.setBookCoverImage(coverImage);
									allbookgetsetDB.setMyBookName(name);
									allbookgetsetDB.setMybookDesc(desc);
									allbookgetsetDB.setUpdatedDate(updatedDate);
									allbookgetsetDB.setCreatedDate(createdDate);
									allbookgetsetDB.setFileupadateDate(fileupdateDate);

									bookList.add(allbookgetsetDB);
								}
							}
						} while (cursorBook.moveToNext());

					}
					cursorBook.close();

					// for notes
					String selectQueryNote = "SELECT * FROM NoteInformation WHERE IsDeleted='false'";
					// Notes are read without a user filter; the parent test below and the id
					// prefix test decide which become rows.
					Cursor cursorNote = db.rawQuery(selectQueryNote, null);
					if (cursorNote.moveToFirst()) {
						do {

							SearchGetSet searchgetset = new SearchGetSet();

							String id = cursorNote.getString(cursorNote
									.getColumnIndex("NoteId"));

							String parentid = cursorNote.getString(cursorNote
									.getColumnIndex("BookId"));

							// skip notes of shared lyfelets and of lyfelets listed as unsynced above
							if (!sharedBookIdList.contains(parentid)
									&& (parentid.length() <= 4 || !parentid
											.substring(0, 4)
											.equalsIgnoreCase("book"))) {

								// isNoteSync is true when the id no longer starts with note, and
								// syncNote then reuses the id instead of creating the note. For
								// example note9 still needs creating and 733 does not.
								boolean isNoteSync = false;

								if (id.length() > 4
										&& id.substring(0, 4)
												.equalsIgnoreCase("note")) {
									isNoteSync = false;
								} else {
									isNoteSync = true;
								}

								boolean isHaveUnsyncContents = false;

								String name = cursorNote
										.getString(cursorNote
												.getColumnIndex("Name"));

								searchgetset.setType(TYPE_NOTE);

								// Only content rows whose ids start with note are counted and
								// collected. The count becomes this note's child count and later
								// the progress maximum during its upload.
								String selectQueryContent = "SELECT * FROM NoteContent WHERE IsDeleted = 'false' AND NoteContentId LIKE 'note%' AND NoteId=?";
								Cursor cursorContent = db.rawQuery(
										selectQueryContent, new String[] { id });

								searchgetset.setChildCount(cursorContent
										.getCount());

								if (cursorContent.getCount() > 0) {
									isHaveUnsyncContents = true;
									if (cursorContent.moveToFirst()) {
										do {
											UnSyncListContent content = new UnSyncListContent();
											String contentid = cursorContent
													.getString(cursorContent
															.getColumnIndex("NoteContentId"));
											String parentnoteid = cursorContent
													.getString(cursorContent
															.getColumnIndex("NoteId"));
											String caption = cursorContent
													.getString(cursorContent
															.getColumnIndex("Title"));
											String desc = cursorContent
													.getString(cursorContent
															.getColumnIndex("Desc"));
											String filename = cursorContent
													.getString(cursorContent
															.getColumnIndex("Filename"));
											String filetype = cursorContent
													.getString(cursorContent
															.getColumnIndex("Filetype"));
											String up = cursorContent
													.getString(cursorContent
															.getColumnIndex("LastUpdatedDatetime"));
											String cr = cursorContent
													.getString(cursorContent
															.getColumnIndex("CreatedDatetime"));

											String fup = cursorContent
													.getString(cursorContent
															.getColumnIndex("ContentUpdatedTime"));

											// Null text fields become empty so they are posted as
											// empty form values.
											if (desc == null) {
												desc = "";
											}

											if (caption == null) {
												caption = "";
											}

											String origFileSize = cursorContent
													.getString(cursorContent
															.getColumnIndex("FieldOne"));
											if (origFileSize == null
													|| origFileSize.trim()
															.length() == 0) {
												origFileSize = "0";
											}

											content.setOrigFileSize(origFileSize);

											if (cr.equals("")) {
												cr = "0";
											}

											long createdDate = Long
													.parseLong(cr);

											if (up.equals("")) {
												up = "0";
											}

											long updatedDate = Long
													.parseLong(up);

											if (fup.equals("")) {
												fup = "0";
											}

											long fileupdateDate = Long
													.parseLong(fup);

											content.setContentId(contentid);
											content.setParentId(parentnoteid);
											content.setDesc(desc);
											content.setCaption(caption);
											content.setFilePath(filename);
											content.setContentType(filetype);
											// Dates are stored as strings here because
											// uploadNewNoteContent sends them unchanged.
											content.setCreatedDate(Time
													.convertDateToString(createdDate));
											content.setUpdatedDate(Time
													.convertDateToString(updatedDate));
											content.setFileUpdatedDate(Time
													.convertDateToString(fileupdateDate));

											noteContentList.add(content);

										} while (cursorContent.moveToNext());
									}
								}

								cursorContent.close();

								// A note becomes a row if it still needs creating or has files
								// with local ids; a synced note with no such files is left out.
								if (!isNoteSync || isHaveUnsyncContents) {
									searchgetset.setId(id);
									searchgetset.setParentId(parentid);
									searchgetset.setText(name);

									// Appended in the same step as the NoteGetSet below, so
									// noteList keeps the same order as the note rows.
									mainlist.add(searchgetset);

									NoteGetSet notegetsetDB = new NoteGetSet();

									String desc = cursorNote
											.getString(cursorNote
													.getColumnIndex("Desc"));
									String coverImage = cursorNote
											.getString(cursorNote
													.getColumnIndex("NoteCoverImage"));
									String up = cursorNote
											.getString(cursorNote
													.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorNote
											.getString(cursorNote
													.getColumnIndex("CreatedDatetime"));

									String fup = cursorNote
											.getString(cursorNote
													.getColumnIndex("ContentUpdatedTime"));

									if (cr.equals("")) {
										cr = "0";
									}

									long createdDate = Long.parseLong(cr);

									if (up.equals("")) {
										up = "0";
									}

									long updatedDate = Long.parseLong(up);

									if (fup.equals("")) {
										fup = "0";
									}

									long fileupdateDate = Long.parseLong(fup);

									notegetsetDB.setNoteId(id);
									notegetsetDB.setNoteName(name);
									notegetsetDB.setCreatedDate(createdDate);
									notegetsetDB.setNoteDesc(desc);
									notegetsetDB.setBookId(parentid);
									notegetsetDB.setNoteCoverImage(coverImage);
									notegetsetDB.setUpdatedDate(updatedDate);
									notegetsetDB
											.setFileupadateDate(fileupdateDate);

									noteList.add(notegetsetDB);
								}

							}

						} while (cursorNote.moveToNext());
					}
					cursorNote.close();

					// for canvas
					String selectQueryCanvas = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId=?"
							+ " AND Permission='3'";
					// Permission 3 rows form the Canvas section and are later sent with type 3;
					// Permission 2 rows form the Vid Station section further down.
					Cursor cursorCanvas = db.rawQuery(selectQueryCanvas,
							new String[] { String.valueOf(sessionManager.getUserId()) });
					if (cursorCanvas.moveToFirst()) {
						do {

							SearchGetSet searchgetset = new SearchGetSet();

							String id = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("CanvasId"));

							String isShared = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("IsShared"));

							if (isShared == null || isShared.length() == 0) {
								isShared = "false";
							}

							boolean isSharedFlag;
							if (isShared.equals("true")) {
								isSharedFlag = true;
							} else {
								isSharedFlag = false;
							}

							// Shared canvases are only recorded and produce no row.
							if (isSharedFlag) {
								sharedCanvasIdList.add(id);
							} else {
								boolean isCanvasSync;
								boolean isHaveUnsyncContents = false;

								// The prefix test needs more than six characters, so canvas4
								// counts as a local id and a bare canvas does not.
								if (id.length() > 6
										&& id.substring(0, 6).equalsIgnoreCase(
												"canvas")) {
									isCanvasSync = false;
								} else {
									isCanvasSync = true;
								}

								String title = cursorCanvas
										.getString(cursorCanvas
												.getColumnIndex("CanvasTitle"));

								// Only non-deleted image files whose ids start with file are
								// counted and collected for this canvas.
								String selectQueryImages = "SELECT * FROM CanvasFiles WHERE FileType = 'image' AND IsDeleted = 'false' AND CanvasId = ?"
										+ " AND CanvasFileId LIKE 'file%'";

								Cursor cursorImage = db.rawQuery(
										selectQueryImages, new String[] { id });

								searchgetset.setChildCount(cursorImage
										.getCount());

								if (cursorImage.getCount() > 0) {
									isHaveUnsyncContents = true;

									if (cursorImage.moveToFirst()) {
										do {
											UnSyncListContent content = new UnSyncListContent();
											String contentid = cursorImage
													.getString(cursorImage
															.getColumnIndex("CanvasFileId"));
											String canvasId = cursorImage
													.getString(cursorImage
															.getColumnIndex("CanvasId"));
											String caption = cursorImage
													.getString(cursorImage
															.getColumnIndex("Title"));
											String filename = cursorImage
													.getString(cursorImage
															.getColumnIndex("FileName"));
											String filetype = cursorImage
													.getString(cursorImage
															.getColumnIndex("FileType"));
											// The text null is treated like a missing caption
											// here, unlike the note contents above, which only
											// replace a real null.
											if (caption == null
													|| caption.equals("null")) {
												caption = "";
											}
											String up = cursorImage
													.getString(cursorImage
															.getColumnIndex("LastUpdatedDatetime"));
											String cr = cursorImage
													.getString(cursorImage
															.getColumnIndex("CreatedDatetime"));

											String fup = cursorImage
													.getString(cursorImage
															.getColumnIndex("ContentUpdatedTime"));

											if (cr.equals("")) {
												cr = "0";
											}

											long createdDate = Long
													.parseLong(cr);

											if (up.equals("")) {
												up = "0";
											}

											long updatedDate = Long
													.parseLong(up);

											if (fup.equals("")) {
												fup = "0";
											}

											long fileupdatedDate = Long
													.parseLong(fup);

											String origFileSize = cursorImage
													.getString(cursorImage
															.getColumnIndex("FieldOne"));
											if (origFileSize == null
													|| origFileSize.trim()
															.length() == 0) {
												origFileSize = "0";
											}

											content.setOrigFileSize(origFileSize);

											content.setContentId(contentid);
											content.setParentId(canvasId);
											content.setCaption(caption);
											content.setFilePath(filename);
											content.setContentType(filetype);
											content.setCreatedDate(Time
													.convertDateToString(createdDate));
											content.setUpdatedDate(Time
													.convertDateToString(updatedDate));
											content.setFileUpdatedDate(Time
													.convertDateToString(fileupdatedDate));

											canvasContentlist.add(content);

										} while (cursorImage.moveToNext());
									}

								}

								cursorImage.close();

								// Same rule as notes: the canvas is listed if its id is local or
								// it holds image files with local ids.
								if (!isCanvasSync || isHaveUnsyncContents) {

									searchgetset.setId(id);
									searchgetset.setText(title);
									searchgetset.setType(TYPE_CANVAS);

									mainlist.add(searchgetset);

									CanvasGetSet canvasgetsetDB = new CanvasGetSet();

									String coverImage = cursorCanvas
											.getString(cursorCanvas
													.getColumnIndex("CanvasCoverImage"));
									String up = cursorCanvas
											.getString(cursorCanvas
													.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorCanvas
											.getString(cursorCanvas
													.getColumnIndex("CreatedDatetime"));

									if (cr.equals("")) {
										cr = "0";
									}

									long createdDate = Long.parseLong(cr);

									if (up.equals("")) {
										up = "0";
									}

									long updatedDate = Long.parseLong(up);

									// A null cover image becomes empty. Canvases carry no
									// file-update time in their model, unlike books and notes.
									if (coverImage == null) {
										coverImage = "";
									}

									canvasgetsetDB.setCanvasId(id);
									canvasgetsetDB.setCanvasTitle(title);
									canvasgetsetDB.setCreatedDate(createdDate);
									canvasgetsetDB.setCoverImage(coverImage);
									canvasgetsetDB.setUpdatedDate(updatedDate);

									canvasList.add(canvasgetsetDB);
								}
							}

						} while (cursorCanvas.moveToNext());
					}

					cursorCanvas.close();

					// for vidstations
					String selectQueryVid = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId=?"
							+ " AND Permission='2'";
					// Same pass as canvases but for Permission 2 rows; vid station ids use the
					// canvas prefix too.
					Cursor cursorVid = db.rawQuery(selectQueryVid,
							new String[] { String.valueOf(sessionManager.getUserId()) });
					if (cursorVid.moveToFirst()) {
						do {

							SearchGetSet searchgetset = new SearchGetSet();

							String id = cursorVid
									.getString(cursorVid
											.getColumnIndex("CanvasId"));

							String isShared = cursorVid
									.getString(cursorVid
											.getColumnIndex("IsShared"));

							if (isShared == null || isShared.length() == 0) {
								isShared = "false";
							}

							boolean isSharedFlag;
							if (isShared.equals("true")) {
								isSharedFlag = true;
							} else {
								isSharedFlag = false;
							}

							if (isSharedFlag) {
								sharedVidStationIdList.add(id);
							} else {
								boolean isHaveUnsyncContents = false;
								boolean isVidstationSync;
								if (id.length() > 6
										&& id.substring(0, 6).equalsIgnoreCase(
												"canvas")) {
									isVidstationSync = false;
								} else {
									isVidstationSync = true;
								}

								String title = cursorVid.getString(cursorVid
										.getColumnIndex("CanvasTitle"));

								// Only video files are collected here, so vidStationContentlist
								// holds videos and canvasContentlist holds images.
								String selectQueryImages = "SELECT * FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = ?"
										+ " AND CanvasFileId LIKE 'file%'";

								Cursor cursorImage = db.rawQuery(
										selectQueryImages, new String[] { id });

								searchgetset.setChildCount(cursorImage
										.getCount());

								if (cursorImage.getCount() > 0) {

									isHaveUnsyncContents = true;

									if (cursorImage.moveToFirst()) {
										do {
											UnSyncListContent content = new UnSyncListContent();
											String contentid = cursorImage
													.getString(cursorImage
															.getColumnIndex("CanvasFileId"));
											String canvasId = cursorImage
													.getString(cursorImage
															.getColumnIndex("CanvasId"));
											String caption = cursorImage
													.getString(cursorImage
															.getColumnIndex("Title"));
											String filename = cursorImage
													.getString(cursorImage
															.getColumnIndex("FileName"));
											String filetype = cursorImage
													.getString(cursorImage
															.getColumnIndex("FileType"));

											if (caption == null
													|| caption.equals("null")) {
												caption = "";
											}
											String up = cursorImage
													.getString(cursorImage
															.getColumnIndex("LastUpdatedDatetime"));
											String cr = cursorImage
													.getString(cursorImage
															.getColumnIndex("CreatedDatetime"));

											String fup = cursorImage
													.getString(cursorImage
															.getColumnIndex("ContentUpdatedTime"));

											if (cr.equals("")) {
												cr = "0";
											}

											long createdDate = Long
													.parseLong(cr);

											if (up.equals("")) {
												up = "0";
											}

											long updatedDate = Long
													.parseLong(up);

											if (fup.equals("")) {
												fup = "0";
											}

											long fileupdatedDate = Long
													.parseLong(fup);

											String origFileSize = cursorImage
													.getString(cursorImage
															.getColumnIndex("FieldOne"));
											if (origFileSize == null
													|| origFileSize.trim()
															.length() == 0) {
												origFileSize = "0";
											}

											content.setOrigFileSize(origFileSize);

											content.setContentId(contentid);
											content.setParentId(canvasId);
											content.setCaption(caption);
											content.setFilePath(filename);
											content.setContentType(filetype);
											content.setCreatedDate(Time
													.convertDateToString(createdDate));
											content.setUpdatedDate(Time
													.convertDateToString(updatedDate));
											content.setFileUpdatedDate(Time
													.convertDateToString(fileupdatedDate));

											vidStationContentlist.add(content);

										} while (cursorImage.moveToNext());
									}

								}

								cursorImage.close();

								// Listed if the vid station id is local or it holds video files
								// with local ids.
								if (!isVidstationSync || isHaveUnsyncContents) {
									searchgetset.setId(id);
									searchgetset.setText(title);
									searchgetset.setType(TYPE_VIDSTATION);

									mainlist.add(searchgetset);

									CanvasGetSet canvasgetsetDB = new CanvasGetSet();

									String coverImage = cursorVid
											.getString(cursorVid
													.getColumnIndex("CanvasCoverImage"));
									String up = cursorVid
											.getString(cursorVid
													.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorVid
											.getString(cursorVid
													.getColumnIndex("CreatedDatetime"));

									if (cr.equals("")) {
										cr = "0";
									}

									long createdDate = Long.parseLong(cr);

									if (up.equals("")) {
										up = "0";
									}

									long updatedDate = Long.parseLong(up);

									if (coverImage == null) {
										coverImage = "";
									}

									canvasgetsetDB.setCanvasId(id);
									canvasgetsetDB.setCanvasTitle(title);
									canvasgetsetDB.setCreatedDate(createdDate);
									canvasgetsetDB.setCoverImage(coverImage);
									canvasgetsetDB.setUpdatedDate(updatedDate);

									vidstationList.add(canvasgetsetDB);
								}
							}

						} while (cursorVid.moveToNext());
					}

					cursorVid.close();

					// Bucket lists are read without an IsDeleted filter; only ids starting with
					// bucket and longer than six characters become rows.
					String selectBucketQuery = "SELECT * FROM BucketList WHERE UserId=?";
					Cursor cursorBucket = db.rawQuery(selectBucketQuery,
							new String[] { String.valueOf(sessionManager.getUserId()) });
					if (cursorBucket.moveToFirst()) {
						do {
							SearchGetSet searchgetset = new SearchGetSet();
							String id = cursorBucket.getString(cursorBucket
									.getColumnIndex("BucketId"));

							if (id.length() > 6
									&& id.substring(0, 6).equalsIgnoreCase(
											"bucket")) {
								String name = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("Name"));
								searchgetset.setId(id);

								// Unlike the other types, the size for bucket lists comes from
								// FieldTwo.
								String origFileSize = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("FieldTwo"));
								if (origFileSize == null
										|| origFileSize.trim().length() == 0) {
									origFileSize = "0";
								}

								searchgetset.setOrigFileSize(origFileSize);
								searchgetset.setText(name);
								searchgetset.setType(TYPE_BUCKET);
								// Bucket lists have no child uploads, so the count is 0 and
								// getView hides the count label.
								searchgetset.setChildCount(0);

								mainlist.add(searchgetset);

								BucketGetSet bucketgetsetDB = new BucketGetSet();

								String createLyfelet = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("AddLyfelet"));

								// An AddLyfelet value that is null, empty or the text null is sent
								// as false.
								if (createLyfelet == null
										|| createLyfelet.equals("null")
										|| createLyfelet.length() == 0) {
									createLyfelet = "false";
								}
								bucketgetsetDB.setCreateLyfelet(createLyfelet);

								String desc = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("Desc"));
								String isDone = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("IsDone"));

								String coverImage = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("BucketCoverImage"));
								String cr = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("CreatedDatetime"));
								String cm = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("CompletedDatetime"));
								String up = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("LastUpdatedDatetime"));
								String fup = cursorBucket
										.getString(cursorBucket
												.getColumnIndex("ContentUpdatedTime"));

								if (cr.equals("")) {
									cr = "0";
								}

								long createdDate = Long.parseLong(cr);

								// The completion time is parsed like the others and later sent by
								// doneBucketList when the bucket is marked done.
								if (cm.equals("")) {
									cm = "0";
								}

								long completedDate = Long.parseLong(cm);

								if (up.equals("")) {
									up = "0";
								}

								long updatedDate = Long.parseLong(up);

								if (fup.equals("")) {
									fup = "0";
								}

								long fileupdateDate = Long.parseLong(fup);

								if (desc == null || desc.equals("null")) {
									desc = "";
								}

								// A missing IsDone becomes false; syncBucket sends the completion
								// only when the value is exactly true.
								if (isDone == null || isDone.equals("null")) {
									isDone = "false";
								}

								bucketgetsetDB.setOrigFileSize(origFileSize);
								bucketgetsetDB.setBucketId(id);
								bucketgetsetDB.setCoverImage(coverImage);
								bucketgetsetDB.setBucketName(name);
								bucketgetsetDB.setIsDone(isDone);
								bucketgetsetDB.setBucketDesc(desc);
								bucketgetsetDB.setUpdatedDate(updatedDate);
								bucketgetsetDB.setCreatedDate(createdDate);
								bucketgetsetDB.setCompletedDate(completedDate);
								bucketgetsetDB.setFileupadateDate(fileupdateDate);

								bucketList.add(bucketgetsetDB);
							}
						} while (cursorBucket.moveToNext());
					}
					cursorBucket.close();
				} catch (Exception e) {
					// Any exception ends the whole load at that point; rows already collected stay
					// in the lists.
					isLoadFailed = true;
					e.printStackTrace();
				} finally {
					// Closes the shared handle even after a failure.
					if (null != db && db.isOpen()) {
						db.close();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				// Cleared in the same main-thread callback that sets the new adapter, so no tap
				// can be handled between the two steps.
				isReloadRunning = false;

				Log.e("UNSYNC GETALL STOP TIME",
						"" + Calendar.getInstance().getTimeInMillis());
				// A failed load still continues below, so the partial rows are shown along with
				// this message.
				if (isLoadFailed) {
					Toast.makeText(activity,
							"Problem fetching data! Please try again...",
							Toast.LENGTH_SHORT).show();
				}
				try {
					// Section sizes in header order Lyfelet, Note, Canvas, Vid Station,
					// BucketList; each equals that type's row count because rows and models are
					// appended together. For example 1 book, 2 notes, 0 canvases, 1 vid station
					// and 3 bucket lists give 1, 2, 0, 1, 3.
					List<Integer> integers = new ArrayList<Integer>();
					integers.add(bookList.size());
					integers.add(noteList.size());
					integers.add(canvasList.size());
					integers.add(vidstationList.size());
					integers.add(bucketList.size());

					// The adapter gets this task's own list, the one its doInBackground filled.
					lazy = new UnsyncContentsLazy(activity, mainlist, integers);
					gridView.setAdapter(lazy);
				} catch (Exception e) {
					Toast.makeText(activity,
							"Problem fetching data! Please try again...",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}// End OnpostExe
		};

		ascynchnew.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] { null });
	}

	/**
	 * Uploads one lyfelet and, on a Success reply, rewrites its local id to the server's id in
	 * BookInformation and in the BookId column of its notes and note contents, then reloads. The
	 * notes are not uploaded here; once their parent id no longer starts with book they pass the
	 * note filter and appear as rows of their own.
	 */
	private void syncBook(final AllBookGetSet allBookGetSet) {

		AsyncTask<Void, Void, Void> ascynch = new AsyncTask<Void, Void, Void>() {

			private boolean isSuccess;
			private ProgressDialog pdLyfelet;

			@Override
			protected void onPreExecute() {
				// Set on the main thread before the background work starts, so later confirmed
				// taps see it at once.
				isSyncRunning = true;

				try {
					pdLyfelet = new ProgressDialog(activity);
					pdLyfelet
							.setMessage("Uploading Lyfelet...\nPlease wait it may take some time.");
					// The dialog can be dismissed with back while the upload continues;
					// onPostExecute still dismisses it.
					pdLyfelet.setCancelable(true);
					pdLyfelet.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... args) {
				try {

					// The cover image name is resolved under the internal files directory by
					// uploadNewBook.
					String coverImage = allBookGetSet.getBookCoverImage();
					String id = allBookGetSet.getMyBookId();
					String bookname = allBookGetSet.getMyBookName();
					String createdDate = Time.convertDateToString(allBookGetSet
							.getCreatedDate());
					String updatedDate = Time.convertDateToString(allBookGetSet
							.getUpdatedDate());
					String fileupdatedDate = Time
							.convertDateToString(allBookGetSet
									.getFileupadateDate());
					String desc = allBookGetSet.getMybookDesc();

					String[] msg = uploadNewBook(coverImage, bookname,
							createdDate, updatedDate, fileupdatedDate, desc,
							allBookGetSet.getOrigFileSize());

					// Success means the status text equals Success, ignoring case; msg[1] is then
					// the server's book id.
					if (msg != null && msg.length == 2
							&& msg[0].equalsIgnoreCase("Success")) {

						isSuccess = true;

						// The stored size is subtracted from the unsynced total only after the
						// server accepts the item.
						LyfeBucketUtils.removeDataFromTotalUnsync(allBookGetSet.getOrigFileSize(), sessionManager);

						try {
							db = dbHandler.getWritableDatabase();

							ContentValues cvsync = new ContentValues();
							cvsync.put("IsSync", "true");
							cvsync.put("BookId", ""
									+ msg[1]);
							db.update("BookInformation", cvsync,
									"BookId=?",
									new String[] { id });

							// If the session points at this book by its old local id, it is moved
							// to the server id so the current selection follows the rename.
							if (sessionManager.getBookId().equals(id)) {
								sessionManager.saveCurrentBookId(msg[1]);
							}

							// Children are re-pointed before the reload so the next load finds
							// them under the new id.
							ContentValues cvNote = new ContentValues();
							cvNote.put("BookId", msg[1]);

							db.update("NoteInformation", cvNote,
									"BookId=?",
									new String[] { id });
							db.update("NoteContent",
									cvNote,
									"BookId=?",
									new String[] { id });
							db.close();
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (null != db && db.isOpen()) {
								db.close();
							}
						}

					} else {
						// A rejected or unreadable reply leaves the local rows unchanged, so the
						// item stays listed and can be retried.
						isSuccess = false;
					}

				} catch (Exception e) {
					isSuccess = false;
					e.printStackTrace();
				} finally {
					if (null != db && db.isOpen()) {
						db.close();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				isSyncRunning = false;

				try {
					if (pdLyfelet != null) {
						pdLyfelet.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.GONE);

				// Only a success triggers a reload; after a failure the current rows stay and the
				// same item can be tapped again.
				if (isSuccess) {
					Toast.makeText(activity,
							"Lyfelet uploaded successfully.", Toast.LENGTH_LONG)
							.show();
					asynctaskGetAllDataFromDB();
				} else {
					Toast.makeText(activity,
							"Problem uploading Lyfelet! Please try again...",
							Toast.LENGTH_LONG).show();
				}

			}// End OnpostExe
		};

		ascynch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Uploads a note when its id is still local, then each collected file under it; totalContent
	 * is the row's child count and sets the progress maximum. If the note already has a server id,
	 * only its files are sent. isSuccess reflects the note step and exceptions; a file whose
	 * upload is rejected stays unsynced and reappears after the reload.
	 */
	private void syncNote(final NoteGetSet noteGetSet,
			final int totalContent) {

		AsyncTask<Void, Integer, Void> ascynch = new AsyncTask<Void, Integer, Void>() {

			private boolean isSuccess;
			private ProgressDialog pdNote;
			// Server id the files are attached to: the existing id for a synced note or the id
			// from the reply otherwise; empty until one of those is set.
			private String noteId = "";
			// Number of files started so far, written in the background and read on the main
			// thread by onProgressUpdate.
			private int downloadingContent = 0;

			@Override
			protected void onPreExecute() {
				isSyncRunning = true;

				try {
					pdNote = new ProgressDialog(activity);
					pdNote.setMessage("Uploading Note...\nPlease wait it may take some time.");
					pdNote.setCancelable(true);
					pdNote.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.VISIBLE);
				// The maximum is the row's child count, which comes from the same query that
				// filled this note's entries in noteContentList.
				progressBar.setMax(totalContent);

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... args) {
				try {

					String id = noteGetSet.getNoteId();

					boolean isNoteSync = false;

					// Same prefix test as the load; for an id such as 733 the note step is skipped
					// and isSuccess starts as true.
					if (id.length() > 4
							&& id.substring(0, 4).equalsIgnoreCase("note")) {
						isNoteSync = false;
					} else {
						noteId = id;
						isNoteSync = true;
						isSuccess = true;
					}

					if (!isNoteSync) {

						String bookId = noteGetSet.getBookId();
						String name = noteGetSet.getNoteName();
						String desc = noteGetSet.getNoteDesc();

						String createdDate = Time
								.convertDateToString(noteGetSet
										.getCreatedDate());
						String updatedDate = Time
								.convertDateToString(noteGetSet
										.getUpdatedDate());

						// The note is created under the book id stored in the model; the load
						// lists only notes whose parent id does not start with book.
						String[] msg = uploadNewNote(bookId, name, desc,
								createdDate, updatedDate);

						if (msg != null && msg.length == 2
								&& msg[0].equalsIgnoreCase("Success")) {

							isSuccess = true;

							noteId = msg[1];

							try {
								db = dbHandler.getWritableDatabase();

								ContentValues cvsync = new ContentValues();
								cvsync.put("IsSync", "true");
								cvsync.put("NoteId", noteId);

								db.update("NoteInformation", cvsync,
										"NoteId=?",
										new String[] { id });

								// Keeps the session's current note when it was this note's local
								// id.
								if (sessionManager.getNoteId().equals(id)) {
									sessionManager.saveCurrentNoteId(noteId);
								}

								// The note's files are re-pointed to the new id so the next load
								// finds them.
								ContentValues cvNote = new ContentValues();
								cvNote.put("NoteId", noteId);

								db.update("NoteContent",
										cvNote, "NoteId=?",
										new String[] { id });
								db.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (null != db && db.isOpen()) {
									db.close();
								}
							}

						} else {
							isSuccess = false;
							// Returning here skips all file uploads; nothing was rewritten
							// locally, so the note stays listed.
							return null;
						}
					}

					// The whole list from the last load is scanned. Entries were built with the
					// note id as it was at load time, so the first test matches both a note
					// created above and an already synced one.
					for (int i = 0; i < noteContentList.size(); i++) {

						UnSyncListContent unSyncListContent = noteContentList
								.get(i);

						if (unSyncListContent.getParentId().equals(
								noteGetSet.getNoteId())
								|| unSyncListContent.getParentId().equals(
										noteId)) {
							// The counter rises before the upload, so the dialog reads Uploading
							// Content 1 of N while the first file is being sent.
							downloadingContent++;
							publishProgress(1);

							// The stored type name is mapped to its numeric id, which also picks
							// the file's folder in uploadNewNoteContent; a text content sends no
							// file.
							String[] msg = uploadNewNoteContent(
									unSyncListContent.getFilePath(),
									getContentTypeId(unSyncListContent
											.getContentType()), noteId,
									unSyncListContent.getDesc(),
									unSyncListContent.getCaption(),
									unSyncListContent.getCreatedDate(),
									unSyncListContent.getUpdatedDate(),
									unSyncListContent.getFileUpdatedDate(),
									unSyncListContent.getOrigFileSize());
							Log.v("add notecontent msg", "" + msg[0] + msg[1]);

							if (msg != null && msg.length == 2
									&& msg[0].equalsIgnoreCase("Success")) {

								// Each accepted file lowers the unsynced total by its own stored
								// size.
								LyfeBucketUtils.removeDataFromTotalUnsync(unSyncListContent.getOrigFileSize(), sessionManager);

								try {
									db = dbHandler.getWritableDatabase();

									// Only the file's id and IsSync change here; its NoteId was
									// already updated when the note was created.
									ContentValues cvsync = new ContentValues();
									cvsync.put("IsSync", "true");
									cvsync.put("NoteContentId", msg[1]);

									db.update(
											"NoteContent",
											cvsync, "NoteContentId=?",
											new String[] { unSyncListContent
													.getContentId() });
									db.close();
								} catch (Exception e) {
									e.printStackTrace();
								} finally {
									if (null != db && db.isOpen()) {
										db.close();
									}
								}
							}
						}
					}

				} catch (Exception e) {
					isSuccess = false;
					e.printStackTrace();
				} finally {
					if (null != db && db.isOpen()) {
						db.close();
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Only the value 1 is published, meaning one more file has started.
				if (values[0] == 1) {
					try {
						pdNote.setMessage("Uploading Content "
								+ downloadingContent + " of " + totalContent
								+ "...\nPlease wait it may take some time.");
						progressBar.setProgress(downloadingContent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				isSyncRunning = false;

				try {
					if (pdNote != null) {
						pdNote.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.GONE);

				// A reload follows success even when some files were rejected, so those reappear
				// under the note.
				if (isSuccess) {
					Toast.makeText(activity,
							"Note uploaded successfully.", Toast.LENGTH_LONG)
							.show();
					asynctaskGetAllDataFromDB();
				} else {
					Toast.makeText(activity,
							"Problem uploading Note! Please try again...",
							Toast.LENGTH_LONG).show();
				}

			}// End OnpostExe
		};

		ascynch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Uploads a canvas (type 3) or a vid station (type 2) and then its collected files, with the
	 * same steps as syncNote: create if the id is local, rewrite the ids in Canvases and
	 * CanvasFiles, then send each matching file. The type also picks the dialog text, the list
	 * walked, the file folder, whether a thumbnail is built, and the toasts.
	 */
	private void syncCanvas(final CanvasGetSet canvasGetSet,
			final int type, final int totalContent) {

		AsyncTask<Void, Integer, Void> ascynchCanvas = new AsyncTask<Void, Integer, Void>() {

			private boolean isSuccess;
			private ProgressDialog pdCanvas;
			// Server id the files are attached to, set from the existing id or from the create
			// reply.
			private String canvasId = "";
			private int downloadingContent = 0;

			@Override
			protected void onPreExecute() {
				isSyncRunning = true;

				try {
					pdCanvas = new ProgressDialog(activity);
					if (type == 3) {
						pdCanvas.setMessage("Uploading Canvas...\nPlease wait it may take some time.");
					} else {
						pdCanvas.setMessage("Uploading Vid Station...\nPlease wait it may take some time.");
					}
					pdCanvas.setCancelable(true);
					pdCanvas.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.VISIBLE);
				progressBar.setMax(totalContent);

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... args) {
				try {

					String id = canvasGetSet.getCanvasId();

					boolean isCanvasSync = false;

					// A local canvas id starts with canvas and is longer than six characters;
					// otherwise only the files are sent.
					if (id.length() > 6
							&& id.substring(0, 6).equalsIgnoreCase("canvas")) {
						isCanvasSync = false;
					} else {
						canvasId = id;
						isCanvasSync = true;
						isSuccess = true;
					}

					if (!isCanvasSync) {

						String title = canvasGetSet.getCanvasTitle();

						String createdDate = Time
								.convertDateToString(canvasGetSet
										.getCreatedDate());
						String updatedDate = Time
								.convertDateToString(canvasGetSet
										.getUpdatedDate());

						// type is sent as ContentTypeId, so the server receives 3 for a canvas and
						// 2 for a vid station.
						String[] msg = uploadNewCanvas(type, title, createdDate,
								updatedDate);

						if (msg != null && msg.length == 2
								&& msg[0].equalsIgnoreCase("Success")) {

							isSuccess = true;

							canvasId = msg[1];

							try {
								db = dbHandler.getWritableDatabase();

								ContentValues cvsync = new ContentValues();
								cvsync.put("IsSync", "true");
								cvsync.put("CanvasId", canvasId);

								// Asks for the writable handle again if the one returned is not
								// open.
								if (!db.isOpen()) {
									Log.e("DB opened", "reopened");
									db = dbHandler.getWritableDatabase();
								}

								db.update("Canvases",
										cvsync, "CanvasId=?",
										new String[] { id });

								// Keeps the session's current canvas when it was this canvas's
								// local id.
								if (sessionManager.getCanvasId().equals(id)) {
									sessionManager.saveCurrentCanvasId(canvasId);
								}

								// Files are re-pointed to the new canvas id so the next load finds
								// them.
								ContentValues cvNote = new ContentValues();
								cvNote.put("CanvasId", canvasId);

								db.update("CanvasFiles",
										cvNote, "CanvasId=?",
										new String[] { id });
								db.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (null != db && db.isOpen()) {
									db.close();
								}
							}

						} else {
							isSuccess = false;
							return null;
						}
					}

					// type chooses the list to walk: images for 3 and videos for 2, as collected
					// by the load.
					if (type == 3) {
						for (int i = 0; i < canvasContentlist.size(); i++) {

							UnSyncListContent unSyncListContent = canvasContentlist
									.get(i);

							if (unSyncListContent.getParentId().equals(
									canvasGetSet.getCanvasId())
									|| unSyncListContent.getParentId().equals(
											canvasId)) {

								downloadingContent++;
								publishProgress(1);

								// The canvas type doubles as the file's ContentTypeId string, and
								// permission is fixed to rw.
								String[] msg = uploadNewCanvasContent(
										unSyncListContent.getFilePath(),
										String.valueOf(type),
										canvasId,
										"rw",
										unSyncListContent.getCreatedDate(),
										unSyncListContent.getUpdatedDate(),
										type, unSyncListContent.getCaption(),
										unSyncListContent.getFileUpdatedDate(),
										unSyncListContent.getOrigFileSize());

								Log.v("add canvasfile msg", "" + msg[0]
										+ msg[1]);

								if (msg != null && msg.length == 2
										&& msg[0].equalsIgnoreCase("Success")) {

									LyfeBucketUtils.removeDataFromTotalUnsync(unSyncListContent.getOrigFileSize(), sessionManager);

									try {
										db = dbHandler.getWritableDatabase();

										ContentValues cvsync = new ContentValues();
										cvsync.put("IsSync",
												"true");
										cvsync.put("CanvasFileId", msg[1]);

										db.update(
												"CanvasFiles",
												cvsync, "CanvasFileId=?",
												new String[] { unSyncListContent
														.getContentId() });
										db.close();
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (null != db && db.isOpen()) {
											db.close();
										}
									}
								}
							}
						}
					} else {
						// Same loop over videos; uploadNewCanvasContent reads these from the
						// videos folder on external storage and adds a thumbnail.
						for (int i = 0; i < vidStationContentlist.size(); i++) {

							UnSyncListContent unSyncListContent = vidStationContentlist
									.get(i);

							if (unSyncListContent.getParentId().equals(
									canvasGetSet.getCanvasId())
									|| unSyncListContent.getParentId().equals(
											canvasId)) {

								downloadingContent++;
								publishProgress(1);

								String[] msg = uploadNewCanvasContent(
										unSyncListContent.getFilePath(),
										String.valueOf(type),
										canvasId,
										"rw",
										unSyncListContent.getCreatedDate(),
										unSyncListContent.getUpdatedDate(),
										type, unSyncListContent.getCaption(),
										unSyncListContent.getFileUpdatedDate(),
										unSyncListContent.getOrigFileSize());
								Log.v("add canvasfile msg", "" + msg[0]
										+ msg[1]);

								if (msg != null && msg.length == 2
										&& msg[0].equalsIgnoreCase("Success")) {

									LyfeBucketUtils.removeDataFromTotalUnsync(unSyncListContent.getOrigFileSize(), sessionManager);

									try {
										db = dbHandler.getWritableDatabase();

										ContentValues cvsync = new ContentValues();
										cvsync.put("IsSync",
												"true");
										cvsync.put("CanvasFileId", msg[1]);

										db.update(
												"CanvasFiles",
												cvsync, "CanvasFileId=?",
												new String[] { unSyncListContent
														.getContentId() });
										db.close();
									} catch (Exception e) {
										e.printStackTrace();
									} finally {
										if (null != db && db.isOpen()) {
											db.close();
										}
									}
								}
							}
						}
					}

				} catch (Exception e) {
					isSuccess = false;
					e.printStackTrace();
				} finally {
					if (null != db && db.isOpen()) {
						db.close();
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				if (values[0] == 1) {
					try {
						pdCanvas.setMessage("Uploading Content "
								+ downloadingContent + " of " + totalContent
								+ "...\nPlease wait it may take some time.");
						progressBar.setProgress(downloadingContent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				isSyncRunning = false;

				try {
					if (pdCanvas != null) {
						pdCanvas.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.GONE);

				// Only the message text differs by type; both branches reload after a success.
				if (type == 3) {

					if (isSuccess) {
						Toast.makeText(activity,
								"Canvas uploaded successfully.",
								Toast.LENGTH_LONG).show();
						asynctaskGetAllDataFromDB();
					} else {
						Toast.makeText(activity,
								"Problem uploading Canvas! Please try again...",
								Toast.LENGTH_LONG).show();
					}

				} else {
					if (isSuccess) {
						Toast.makeText(activity,
								"Vid Station uploaded successfully.",
								Toast.LENGTH_LONG).show();
						asynctaskGetAllDataFromDB();
					} else {
						Toast.makeText(activity,
								"Problem uploading Vid Station! Please try again...",
								Toast.LENGTH_LONG).show();
					}
				}

			}// End OnpostExe
		};

		ascynchCanvas.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[] { null });
	}

	/**
	 * Uploads one bucket list with its cover image. On success it rewrites the local BucketId,
	 * moves the session's current bucket if needed and, when the bucket is marked done, sends the
	 * completion time in a second request. There are no child uploads, so no progress maximum is
	 * set.
	 */
	private void syncBucket(final BucketGetSet bucketGetSet) {

		AsyncTask<Void, Void, Void> ascynch = new AsyncTask<Void, Void, Void>() {

			private boolean isSuccess;
			private ProgressDialog pdBucket;

			@Override
			protected void onPreExecute() {
				isSyncRunning = true;

				try {
					pdBucket = new ProgressDialog(activity);
					pdBucket.setMessage("Uploading BucketList...\nPlease wait it may take some time.");
					pdBucket.setCancelable(true);
					pdBucket.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.VISIBLE);

				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... args) {
				try {
					String coverImage = bucketGetSet.getCoverImage();
					String id = bucketGetSet.getBucketId();
					// Already normalised to false by the load when missing.
					String createLyfelet = bucketGetSet.getCreateLyfelet();

					String name = bucketGetSet.getBucketName();

					String createdDate = Time.convertDateToString(bucketGetSet
							.getCreatedDate());
					String updatedDate = Time.convertDateToString(bucketGetSet
							.getUpdatedDate());
					String fileupdatedDate = Time
							.convertDateToString(bucketGetSet
									.getFileupadateDate());
					String desc = bucketGetSet.getBucketDesc();
					String isDone = bucketGetSet.getIsDone();

					String[] msg = uploadNewBucket(coverImage, name,
							createLyfelet, createdDate, updatedDate,
							fileupdatedDate, desc,
							bucketGetSet.getOrigFileSize());

					if (msg != null && msg.length == 2
							&& msg[0].equalsIgnoreCase("Success")) {

						// Subtracted before the local rows are updated; a later local failure is
						// only logged.
						LyfeBucketUtils.removeDataFromTotalUnsync(bucketGetSet.getOrigFileSize(), sessionManager);

						isSuccess = true;

						try {
							db = dbHandler.getWritableDatabase();

							ContentValues cvsync = new ContentValues();
							cvsync.put("IsSync", "true");
							cvsync.put("BucketId", "" + msg[1]);

							db.update("BucketList", cvsync,
									"BucketId=?",
									new String[] { id });

							// Keeps the session's current bucket when it was this bucket's local
							// id.
							if (sessionManager.getBucketId().equals(id)) {
								sessionManager.saveCurrentBucketId(msg[1]);
							}

							// The done request has its own catch, so a failure there is logged and
							// the upload still counts as a success with the id already rewritten.
							try {
								if (isDone.equals("true")) {
									String response = doneBucketList(msg[1],
											Time.convertDateToString(bucketGetSet
													.getCompletedDate()));
									Log.e("DONE BUCKET", "" + response);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (null != db && db.isOpen()) {
								db.close();
							}
						}
					} else {
						isSuccess = false;
					}
				} catch (Exception e) {
					isSuccess = false;
					e.printStackTrace();
				} finally {
					if (null != db && db.isOpen()) {
						db.close();
					}
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				isSyncRunning = false;

				try {
					if (pdBucket != null) {
						pdBucket.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				progressBar.setVisibility(View.GONE);

				if (isSuccess) {
					Toast.makeText(activity,
							"BucketList uploaded successfully.",
							Toast.LENGTH_LONG).show();
					asynctaskGetAllDataFromDB();
				} else {
					Toast.makeText(activity,
							"Problem uploading BucketList! Please try again...",
							Toast.LENGTH_LONG).show();
				}

			}// End OnpostExe
		};

		ascynch.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Posts a new book as a URL-encoded form and returns a two-element array with the reply's
	 * status and MyBookId, or empty strings where they could not be read. The cover named by path
	 * is read whole from the internal files directory and sent Base64-encoded; if it cannot be
	 * read, the blank drawable compressed to JPEG is sent instead.
	 */
	private String[] uploadNewBook(String path, String bookname,
			String createddate, String updatedDate, String fileupdatedDate,
			String bookdesc, String origFileSize) {

		String[] responsearray = new String[2];

		responsearray[0] = "";
		responsearray[1] = "";

		String URL = LyfeBucketUtils.CREATE_BOOK;

		String msg = "";

		String stringToStore = "";

		byte[] byteArray = null;
		// An empty path resolves to the files directory itself; its encoding is built but not
		// sent, as the branch below shows.
		File fl = new File(getFilesDir() + "/" + path);

		try {
			byteArray = FileUtils.readFileToByteArray(fl);
		} catch (IOException e1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.blank);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byteArray = stream.toByteArray();
			e1.printStackTrace();
		}

		// Base64.DEFAULT breaks the output into lines, and the form encoding carries those line
		// breaks inside the value.
		stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);

		// The name is the last path segment. For example path covers/my pic.jpg gives name my
		// pic.jpg, sent below as base name my-pic with extension jpg.
		String[] mediafile = fl.getAbsolutePath().split("/");

		String name = mediafile[mediafile.length - 1];
		String t = FilenameUtils.getExtension(FilenameUtils.getName(path));

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(URL);

		Log.v("filename", name + " && path=" + path);
		Log.v("string length", "" + stringToStore.length());
		Log.v("ext", "" + t);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("MyBookName", bookname));

			nameValuePairs.add(new BasicNameValuePair("MyBookDesc", bookdesc));

			// With an empty path the three cover fields are still sent, empty, so both branches
			// post the same keys.
			if (!path.equals("")) {
				nameValuePairs.add(new BasicNameValuePair("MyBookCoverImage",
						stringToStore));
				nameValuePairs.add(new BasicNameValuePair(
						"MyBookCoverImageName", FilenameUtils.getBaseName(name)
								.replaceAll(" ", "-")));
				nameValuePairs.add(new BasicNameValuePair(
						"MyBookCoverImageExtention", t));
			} else {
				nameValuePairs.add(new BasicNameValuePair("MyBookCoverImage",
						""));
				nameValuePairs.add(new BasicNameValuePair(
						"MyBookCoverImageName", ""));
				nameValuePairs.add(new BasicNameValuePair(
						"MyBookCoverImageExtention", ""));
			}

			// The same stored size that the caller later subtracts from the unsynced total.
			nameValuePairs.add(new BasicNameValuePair("origFileSize",
					origFileSize));

			// Location and user id come from the session at upload time, not from the stored book.
			nameValuePairs.add(new BasicNameValuePair("Location", sessionManager
					.getCurrentLocation()));
			nameValuePairs.add(new BasicNameValuePair("UserAccountId",
					sessionManager.getUserId()));

			nameValuePairs
					.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs
					.add(new BasicNameValuePair("UpdateDate", updatedDate));

			nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
					fileupdatedDate));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The entity already holds the encoded form, so clearing the list only drops the pairs
			// and the large Base64 value they reference.
			nameValuePairs.clear();

			// Only a hint to the runtime to reclaim the large strings before the request; it does
			// not force a collection.
			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils
					.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");

			// The reply must be a JSON object; one that cannot be parsed leaves both elements
			// empty, which the caller treats as a failure.
			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject
							.getString("MyBookId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}

		} catch (ClientProtocolException e) {
			// Network failures are only logged, and the caller receives the empty strings.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

		return responsearray;
	}

	/**
	 * Posts a new note under bookid with empty cover fields and returns status and NoteId as
	 * uploadNewBook does.
	 */
	private String[] uploadNewNote(String bookid, String notename,
			String notedesc, String createddate, String updatedDate) {

		String[] responsearray = new String[2];
		responsearray[0] = "";
		responsearray[1] = "";

		String URL = LyfeBucketUtils.CREATE_NOTE;

		String msg = "";
		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(URL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("NoteName", notename));

			nameValuePairs.add(new BasicNameValuePair("UserAccountId",
					sessionManager.getUserId()));

			nameValuePairs.add(new BasicNameValuePair("NoteDesc", notedesc));

			nameValuePairs
					.add(new BasicNameValuePair("NoteCoverImage", ""));
			nameValuePairs.add(new BasicNameValuePair("NoteCoverImageName", ""));
			nameValuePairs.add(new BasicNameValuePair(
					"NoteCoverImageExtention", ""));

			nameValuePairs.add(new BasicNameValuePair("Location", sessionManager
					.getCurrentLocation()));

			nameValuePairs.add(new BasicNameValuePair("MyBookId", bookid));
			nameValuePairs
					.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs
					.add(new BasicNameValuePair("UpdateDate", updatedDate));
			// The note's update time is also sent as FileUpdateDate.
			nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
					updatedDate));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils
					.toString(response.getEntity());
			Log.i("ServerResponse", serverResponse + "");
			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject.getString("NoteId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

		return responsearray;
	}

	/**
	 * Posts one note file. fileType is the id from getContentTypeId; for every type but 6 the file
	 * is located by getFileToUpload, read whole into memory and sent Base64-encoded with its base
	 * name and extension, falling back to the blank JPEG when unreadable. Videos, type 2, also get
	 * a JPEG thumbnail. Returns status and NoteContentId.
	 */
	private String[] uploadNewNoteContent(String path, String fileType,
			String noteId, String desc, String title, String createddate,
			String updatedDate, String fileupdatedate, String origFileSize) {

		String[] responsearray = new String[2];

		responsearray[0] = "";
		responsearray[1] = "";

		String URL = LyfeBucketUtils.CREATE_NOTE_CONTENT;

		String msg = "";

		String stringToStore = "";
		String name = "";
		String t = "";

		byte[] byteArray = null;

		File fl = null;

		// text contents ("6") have no file to upload
		if (!fileType.equals("6")) {
			// The folder depends on the type id; audio, video and generic files live on external
			// storage, images and canvases in internal storage.
			fl = getFileToUpload(fileType, path);

			// The MIME lookup only feeds the log lines; the extension actually sent is taken from
			// path below.
			String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fl
					.getAbsolutePath());
			String mimeType = MimeTypeMap.getSingleton()
					.getMimeTypeFromExtension(fileExtension);

			if (mimeType != null) {
				String[] types = mimeType.split("/");
				String typeFinal = types[types.length - 1];
				Log.d("mime", mimeType);
				Log.d("extension", typeFinal);
			}
			try {
				byteArray = FileUtils.readFileToByteArray(fl);
			} catch (IOException e1) {

				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.blank);

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byteArray = stream.toByteArray();

				e1.printStackTrace();
			}
			Log.v("size", "" + byteArray.length);
			stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
			Log.v("string size", "" + stringToStore.length());

			// The name sent is the file's last path segment, with spaces turned into hyphens
			// below.
			String[] mediafile = fl.getAbsolutePath().split("/");

			name = mediafile[mediafile.length - 1];
			t = FilenameUtils.getExtension(FilenameUtils.getName(path));

		}

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(URL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("UserAccountId",
					sessionManager.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("NoteId", noteId));
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId",
					fileType));
			nameValuePairs.add(new BasicNameValuePair("Title", title));

			// A text content, type 6, sends empty ContentUrl, FileName and FileExtention values
			// and relies on Description.
			if (!fileType.equals("6")) {

				nameValuePairs.add(new BasicNameValuePair("ContentUrl",
						stringToStore));

				nameValuePairs.add(new BasicNameValuePair("FileName",
						FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
				nameValuePairs.add(new BasicNameValuePair("FileExtention", t));
			} else {
				nameValuePairs.add(new BasicNameValuePair("ContentUrl", ""));

				nameValuePairs.add(new BasicNameValuePair("FileName", ""));
				nameValuePairs.add(new BasicNameValuePair("FileExtention", ""));
			}

			nameValuePairs.add(new BasicNameValuePair("Description", desc));

			// Only type 2 gets a thumbnail, built from the video file itself; other types send the
			// three thumbnail fields empty.
			if (fileType.equals("2")) {

				nameValuePairs.add(new BasicNameValuePair("Thumbnail", getThumbnailString(fl, name)+""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName", 
						FilenameUtils.getBaseName(name).replaceAll(" ", "-") + "_thumb"));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileExtention", "jpg"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName", ""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileExtention", ""));
			}

			nameValuePairs.add(new BasicNameValuePair("origFileSize",
					origFileSize));

			nameValuePairs
					.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs
					.add(new BasicNameValuePair("UpdateDate", updatedDate));
			// A null or empty file-update time falls back to the update time.
			if (fileupdatedate != null && fileupdatedate.length() > 0) {
				nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
						fileupdatedate));
			} else {
				nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
						updatedDate));
			}

			Log.v("otherdata",
					"data: \nFilename: " + FilenameUtils.getBaseName(name)
							+ "\nextension: " + t);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils
					.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");

			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject
							.getString("NoteContentId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			// Any other exception inside the request block also ends with the empty result.
			e.printStackTrace();
		}

		System.gc();

		return responsearray;
	}

	/**
	 * Creates a canvas on the server with ContentTypeId set to type, returning status and
	 * CanvasId.
	 */
	private String[] uploadNewCanvas(int type, String title, String createddate,
			String updatedDate) {

		String[] responsearray = new String[2];
		responsearray[0] = "";
		responsearray[1] = "";

		String URL = LyfeBucketUtils.CREATE_CANVAS;

		String msg = "";

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(URL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId", ""
					+ type));
			nameValuePairs.add(new BasicNameValuePair("CanvasTitle", title));

			// New canvases and vid stations are posted with permission rw.
			nameValuePairs.add(new BasicNameValuePair("Permission", "rw"));

			nameValuePairs
					.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs
					.add(new BasicNameValuePair("UpdateDate", updatedDate));

			nameValuePairs.add(new BasicNameValuePair("UserAccountId",
					sessionManager.getUserId()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils
					.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");

			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject
							.getString("CanvasId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

		return responsearray;
	}

	/**
	 * Returns a Base64 JPEG of a full-screen video thumbnail taken from file, or of the blank
	 * drawable when making the thumbnail fails.
	 */
	private String getThumbnailString(File file, String filename) {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		Bitmap thumb;
		String stringToStoreThumb;
		try {

			// When the absolute path contains three slashes in a row, only the text after the
			// first such run is passed to the thumbnail call.
			if (file.getAbsolutePath().contains("///")) {
				thumb = ThumbnailUtils.createVideoThumbnail(
						file.getAbsolutePath().split("///")[1],
						MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			} else {
				thumb = ThumbnailUtils.createVideoThumbnail(
						file.getAbsolutePath(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
			}

			// createVideoThumbnail returns null for a video it cannot read; compress then throws
			// and the catch below sends the blank drawable.
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			stringToStoreThumb = Base64.encodeToString(stream.toByteArray(),
					Base64.DEFAULT);
		} catch (Exception e) {
			// The fallback reuses the same stream; it is still empty because the failed branch
			// threw before writing.
			thumb = BitmapFactory
					.decodeResource(getResources(), R.drawable.blank);
			thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);

			stringToStoreThumb = Base64.encodeToString(stream.toByteArray(),
					Base64.DEFAULT);
			e.printStackTrace();
		}

		return stringToStoreThumb;
	}

	/**
	 * Posts one canvas or vid station file. canvastype 3 reads the image from internal storage,
	 * and any other type reads from the videos folder on external storage and adds a thumbnail
	 * only for type 2. The whole file is Base64-encoded into the form, with the blank JPEG as
	 * fallback. Returns status and CanvasContentId.
	 */
	private String[] uploadNewCanvasContent(String path, String fileType,
			String canvasId, String permission, String createddate,
			String updatedDate, int canvastype, String caption,
			String fileupdatedate, String origFileSize) {

		String[] responsearray = new String[2];
		responsearray[0] = "";
		responsearray[1] = "";

		String msg = "";

		File fl;

		// Images live in the internal files directory, videos in the media folder on external
		// storage.
		if (canvastype == 3) {
			fl = new File(getFilesDir() + "/" + path);
		} else {
			fl = new File(Environment.getExternalStorageDirectory()
					+ "/LyfeBucket/.Media/LyfeBucketVideos/" + path);
		}

		String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fl
				.getAbsolutePath());
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				fileExtension);

		if (mimeType != null) {
			String[] types = mimeType.split("/");
			String typeFinal = types[types.length - 1];
			Log.d("mime", mimeType);
			Log.d("extension", typeFinal);
		}

		String URL = LyfeBucketUtils.CREATE_CANVAS_FILE;

		byte[] byteArray = null;

		try {
			byteArray = FileUtils.readFileToByteArray(fl);
		} catch (IOException e1) {

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.blank);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byteArray = stream.toByteArray();

			e1.printStackTrace();
		}

		Log.v("size", "" + byteArray.length);
		String stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
		Log.v("string size", "" + stringToStore.length());

		String[] mediafile = fl.getAbsolutePath().split("/");

		String name = mediafile[mediafile.length - 1];

		Log.e("real name", FilenameUtils.getBaseName(name));

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(URL);
		// The extension comes from the stored path, not from the resolved file.
		String t = FilenameUtils.getExtension(FilenameUtils.getName(path));
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("UserAccountId",
					sessionManager.getUserId()));

			nameValuePairs.add(new BasicNameValuePair("CanvasId", canvasId));
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId",
					fileType));
			nameValuePairs.add(new BasicNameValuePair("Permission", permission));

			nameValuePairs
					.add(new BasicNameValuePair("CanvasUrl", stringToStore));
			nameValuePairs.add(new BasicNameValuePair("CanvasCaption", caption));
			nameValuePairs.add(new BasicNameValuePair("CanvasImageName",
					FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
			nameValuePairs.add(new BasicNameValuePair("CanvasImagesExtention",
					t));

			// Only vid station files get a thumbnail; canvas images send the three thumbnail
			// fields empty.
			if (canvastype == 2) {

				nameValuePairs.add(new BasicNameValuePair("Thumbnail", getThumbnailString(fl, name)+""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName", 
						FilenameUtils.getBaseName(name).replaceAll(" ", "-") + "_thumb"));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileExtention", "jpg"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName", ""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileExtention", ""));
			}

			nameValuePairs.add(new BasicNameValuePair("origFileSize",
					origFileSize));

			nameValuePairs
					.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs
					.add(new BasicNameValuePair("UpdateDate", updatedDate));
			// Sent as given, with no fallback to the update time, unlike note files.
			nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
					fileupdatedate));

			Log.e("data", "filetype: " + fileType + "\ndata"
					+ stringToStore.length());

			Log.v("otherdata",
					"data: \nFilename: " + FilenameUtils.getBaseName(name)
							+ "\nextension: " + t);

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils
					.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");

			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject
							.getString("CanvasContentId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

		return responsearray;
	}

	/**
	 * Maps a stored type name, ignoring case, to the id the server form uses: Audio and
	 * audio_record to 1, Video 2, Image 3, Canvas 4, File 5, Text 6. Any other name gives an empty
	 * string.
	 */
	private String getContentTypeId(String name) {
		String id = "";
		if (name.equalsIgnoreCase("Audio")
				|| name.equalsIgnoreCase("audio_record")) {
			id = "1";
		} else if (name.equalsIgnoreCase("Video")) {
			id = "2";
		} else if (name.equalsIgnoreCase("Image")) {
			id = "3";
		} else if (name.equalsIgnoreCase("Canvas")) {
			id = "4";
		} else if (name.equalsIgnoreCase("File")) {
			id = "5";
		} else if (name.equalsIgnoreCase("Text")) {
			id = "6";
		}
		return id;
	}

	/**
	 * Resolves where a note file lives by type id: 1, 2 and 5 under the media folders on external
	 * storage, 3 and 4 in the internal files directory. Any other id, including 6, returns null.
	 */
	private File getFileToUpload(String type, String name) {
		File fl = null;
		if (type.equalsIgnoreCase("1")) {
			fl = new File(Environment.getExternalStorageDirectory()
					+ "/LyfeBucket/.Media/LyfeBucketAudios/" + name);
		} else if (type.equalsIgnoreCase("2")) {
			fl = new File(Environment.getExternalStorageDirectory()
					+ "/LyfeBucket/.Media/LyfeBucketVideos/" + name);
		} else if (type.equalsIgnoreCase("3")) {
			fl = new File(getFilesDir() + "/" + name);
		} else if (type.equalsIgnoreCase("4")) {
			fl = new File(getFilesDir() + "/" + name);
		} else if (type.equalsIgnoreCase("5")) {
			fl = new File(Environment.getExternalStorageDirectory()
					+ "/LyfeBucket/.Media/LyfeBucketFiles/" + name);
		}
		return fl;
	}

	/**
	 * Marks a bucket list done on the server with its completion time and returns the reply's
	 * status, or an empty string if the request or parse fails; syncBucket only logs it.
	 */
	private String doneBucketList(String bucketId, String time) {
		String URL = LyfeBucketUtils.DONE_BUCKET_NEW;

		String msg = "";

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("BucketListId",
					bucketId));
			nameValuePairs.add(new BasicNameValuePair("CompletedDate", time));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils.toString(response
					.getEntity());

			Log.i("ServerResponse", serverResponse + "");

			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");

					Log.i("msg", msg);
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
	 * Same flow as uploadNewBook with bucket list field names plus the createLyfelet flag; returns
	 * status and BucketListId.
	 */
	private String[] uploadNewBucket(String path, String bucketname,
			String createLyfelet, String createddate, String updatedDate,
			String fileupdatedDate, String bucketdesc, String origFileSize) {

		String[] responsearray = new String[2];

		responsearray[0] = "";
		responsearray[1] = "";

		String URL = LyfeBucketUtils.CREATE_BUCKET;

		String msg = "";

		String stringToStore = "";

		byte[] byteArray = null;
		File fl = new File(getFilesDir() + "/" + path);

		try {
			byteArray = FileUtils.readFileToByteArray(fl);
		} catch (IOException e1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.blank);

			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			byteArray = stream.toByteArray();
			e1.printStackTrace();
		}

		stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);

		String[] mediafile = fl.getAbsolutePath().split("/");

		String name = mediafile[mediafile.length - 1];
		String t = FilenameUtils.getExtension(FilenameUtils.getName(path));

		HttpClient httpclient = new DefaultHttpClient();

		HttpPost httppost = new HttpPost(URL);

		Log.v("filename", name + " && path=" + path);
		Log.v("string length", "" + stringToStore.length());
		Log.v("ext", "" + t);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("BucketListName",
					bucketname));

			// Sent as the text stored in the model, false when the load found no value.
			nameValuePairs.add(new BasicNameValuePair("createLyfelet",
					createLyfelet));

			nameValuePairs.add(new BasicNameValuePair("BucketListDesc",
					bucketdesc));

			if (!path.equals("")) {
				nameValuePairs.add(new BasicNameValuePair(
						"BucketListCoverImage", stringToStore));
				nameValuePairs.add(new BasicNameValuePair(
						"BucketListCoverImageName", FilenameUtils
								.getBaseName(name).replaceAll(" ", "-")));
				nameValuePairs.add(new BasicNameValuePair(
						"BucketListCoverImageExtention", t));
			} else {
				nameValuePairs.add(new BasicNameValuePair(
						"BucketListCoverImage", ""));
				nameValuePairs.add(new BasicNameValuePair(
						"BucketListCoverImageName", ""));
				nameValuePairs.add(new BasicNameValuePair(
						"BucketListCoverImageExtention", ""));
			}

			nameValuePairs.add(new BasicNameValuePair("origFileSize",
					origFileSize));

			nameValuePairs.add(new BasicNameValuePair("Location", sessionManager
					.getCurrentLocation()));
			nameValuePairs.add(new BasicNameValuePair("UserAccountId",
					sessionManager.getUserId()));

			nameValuePairs
					.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs
					.add(new BasicNameValuePair("UpdateDate", updatedDate));

			nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
					fileupdatedDate));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			HttpResponse response = httpclient.execute(httppost);

			String serverResponse = EntityUtils
					.toString(response.getEntity());

			Log.i("ServerResponse", serverResponse + "");

			if (serverResponse != null) {
				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject
							.getString("BucketListId");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i("msg", msg);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

		return responsearray;
	}

	/**
	 * Row adapter for the sticky-header grid: rows come straight from the given list, and integers
	 * gives how many rows fall under each of the five headers, in the order the load appends them.
	 * Each row's tap opens a confirmation dialog that starts the upload through syncData.
	 */
	public class UnsyncContentsLazy extends BaseAdapter implements
			CustomGridBaseAdapter {

		private Activity activity;
		private ArrayList<SearchGetSet> list;
		private List<Integer> integers;
		private ArrayList<Integer> positionsList;
		private ArrayList<String> headers;
		private String currentHeader;

		public UnsyncContentsLazy(Activity a, ArrayList<SearchGetSet> list,
				List<Integer> integers) {
			this.activity = a;

			// Assigns the activity's sessionManager field, replacing the instance created in
			// onCreate.
			sessionManager = new SessionManager(activity);
			this.integers = integers;

			headers = new ArrayList<String>();
			headers.add("Lyfelet");
			headers.add("Note");
			headers.add("Canvas");
			headers.add("Vid Station");
			headers.add("BucketList");

			this.list = list;
			positionsList = new ArrayList<Integer>();

			// positions of the last row in each section
			int positionCount = 0;
			try {
				for (int i = 0; i < integers.size(); i++) {
					int count = integers.get(i);
					// The first count is reduced by one so the running sum gives zero-based
					// indices; counts 2, 3, 0, 1, 2 give 1, 4, 4, 5, 7. An empty first section
					// gives -1, which matches no row.
					if (i == 0) {
						positionCount += (count - 1);
					} else {
						positionCount += count;
					}
					positionsList.add(positionCount);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * One row per entry in the list; headers are supplied separately through getNumHeaders and
		 * getCountForHeader.
		 */
		public int getCount() {
			return list.size();
		}

		/**
		 * getItem returns the position itself and getItemId returns 0; getView reads rows from the
		 * list directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Each position is its own view type, so a recycled view is handed back only for the same
		 * position; an empty list still reports one type, the least an adapter may return.
		 */
		@Override
		public int getViewTypeCount() {
			return list.size() > 0 ? getCount() : 1;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Binds one row: title, section divider, count label and a tap listener that leads to
		 * syncData.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ChildView searchViewHolder;

			// The row's model is captured as final for the click listener, which is set again on
			// each bind.
			final SearchGetSet searchGetSet = list.get(position);

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A new row view gets a holder with its three child views, which later binds reuse
			// through the tag.
			if (vi == null) {
				searchViewHolder = new ChildView();
				vi = inflater.inflate(R.layout.rowview_unsync_contents, null);

				searchViewHolder.textViewSearch = (TextView) vi
						.findViewById(R.id.textViewContentTitle);
				searchViewHolder.textViewChildCount = (TextView) vi
						.findViewById(R.id.textViewChildCount);
				searchViewHolder.viewSearch = vi.findViewById(R.id.viewSearch);

				vi.setTag(searchViewHolder);
			} else {
				searchViewHolder = (ChildView) vi.getTag();
			}

			String name = searchGetSet.getText();

			// The title is passed through Time.toDisplayCase before display.
			searchViewHolder.textViewSearch.setText(Time.toDisplayCase(name));

			try {
				// The row at the end of each section hides its divider view; the positions were
				// computed in the constructor.
				if (positionsList.contains(position)) {
					searchViewHolder.viewSearch.setVisibility(View.GONE);
				} else {
					searchViewHolder.viewSearch.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Counts above one use the plural label; 0 and 1 use the singular, for example Note to
			// sync : 1.
			if (searchGetSet.getType().equals(TYPE_LYFELET)) {
				if (searchGetSet.getChildCount() > 1) {
					searchViewHolder.textViewChildCount.setText("Notes to sync : "
							+ searchGetSet.getChildCount());
				} else {
					searchViewHolder.textViewChildCount.setText("Note to sync : "
							+ searchGetSet.getChildCount());
				}

			} else if (searchGetSet.getType().equals(TYPE_NOTE)) {

				if (searchGetSet.getChildCount() > 1) {
					searchViewHolder.textViewChildCount
							.setText("Contents to sync : "
									+ searchGetSet.getChildCount());
				} else {
					searchViewHolder.textViewChildCount
					.setText("Content to sync : "
							+ searchGetSet.getChildCount());
				}
			} else if (searchGetSet.getType().equals(TYPE_CANVAS)) {
				if (searchGetSet.getChildCount() > 1) {
					searchViewHolder.textViewChildCount.setText("Images to sync : "
							+ searchGetSet.getChildCount());
				} else {
					searchViewHolder.textViewChildCount.setText("Image to sync : "
							+ searchGetSet.getChildCount());
				}

			} else if (searchGetSet.getType().equals(TYPE_VIDSTATION)) {
				if (searchGetSet.getChildCount() > 1) {
					searchViewHolder.textViewChildCount.setText("Videos to sync : "
							+ searchGetSet.getChildCount());
				} else {
					searchViewHolder.textViewChildCount.setText("Video to sync : "
							+ searchGetSet.getChildCount());
				}
			} else {
				// Bucket lists and any other type hide the count, since their child count is 0.
				searchViewHolder.textViewChildCount.setVisibility(View.GONE);
			}

			// Any type not matched above gets the bucket list wording in the dialog.
			vi.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setCancelable(true);
					String msg = "";

					if (searchGetSet.getType().equals(TYPE_LYFELET)) {
						msg = "Are you sure you want to sync this Lyfelet?";
					} else if (searchGetSet.getType().equals(TYPE_NOTE)) {
						msg = "Are you sure you want to sync this Note?";
					} else if (searchGetSet.getType().equals(TYPE_CANVAS)) {
						msg = "Are you sure you want to sync this Canvas?";
					} else if (searchGetSet.getType().equals(TYPE_VIDSTATION)) {
						msg = "Are you sure you want to sync this Vid Station?";
					} else {
						msg = "Are you sure you want to sync this BucketList?";
					}

					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder
							.setCancelable(true)
							.setPositiveButton("Sync",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											dialog.cancel();

											// Checked when the user confirms rather than when the
											// row was tapped, so an upload or reload that started
											// while the dialog was open is caught here.
											if (!isSyncRunning && !isReloadRunning) {
												syncData(searchGetSet);
											} else {
												Toast.makeText(
														activity,
														"Please wait until last upload completes.",
														Toast.LENGTH_LONG)
														.show();
											}

										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertDialog.show();
				}

			});

			return vi;

		}

		/**
		 * Shows a translucent two-button dialog offering skip or sync, each followed by a
		 * confirmation; the sync path applies the same flag check as a row tap.
		 */
		private void onclickEvent(final SearchGetSet searchGetSet) {
			final Dialog dialog = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			dialog.setContentView(R.layout.sync_skip_dialog);

			dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

			LinearLayout ll_skip = (LinearLayout) dialog.findViewById(R.id.ll_skip);
			LinearLayout ll_sync = (LinearLayout) dialog.findViewById(R.id.ll_sync);

			dialog.show();

			ll_skip.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setCancelable(true);
					String msg = "";

					if (searchGetSet.getType().equals(TYPE_LYFELET)) {
						msg = "Are you sure you want to skip this Lyfelet?";
					} else if (searchGetSet.getType().equals(TYPE_NOTE)) {
						msg = "Are you sure you want to skip this Note?";
					} else if (searchGetSet.getType().equals(TYPE_CANVAS)) {
						msg = "Are you sure you want to skip this Canvas?";
					} else if (searchGetSet.getType().equals(TYPE_VIDSTATION)) {
						msg = "Are you sure you want to skip this Vid Station?";
					} else {
						msg = "Are you sure you want to skip this BucketList?";
					}

					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder
							.setCancelable(true)
							.setPositiveButton("Skip",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											// Confirming skip only closes the dialog; no data
											// changes.
											dialog.dismiss();
											dialog.cancel();
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertDialog.show();

				}
			});

			ll_sync.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();

					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							activity);
					alertDialogBuilder.setCancelable(true);
					String msg = "";

					if (searchGetSet.getType().equals(TYPE_LYFELET)) {
						msg = "Are you sure you want to sync this Lyfelet?";
					} else if (searchGetSet.getType().equals(TYPE_NOTE)) {
						msg = "Are you sure you want to sync this Note?";
					} else if (searchGetSet.getType().equals(TYPE_CANVAS)) {
						msg = "Are you sure you want to sync this Canvas?";
					} else if (searchGetSet.getType().equals(TYPE_VIDSTATION)) {
						msg = "Are you sure you want to sync this Vid Station?";
					} else {
						msg = "Are you sure you want to sync this BucketList?";
					}

					alertDialogBuilder.setMessage(msg);
					alertDialogBuilder
							.setCancelable(true)
							.setPositiveButton("Sync",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											dialog.cancel();

											if (!isSyncRunning && !isReloadRunning) {
												syncData(searchGetSet);
											} else {
												Toast.makeText(
														activity,
														"Please wait until last upload completes.",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									})
							.setNegativeButton("Cancel",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
											dialog.dismiss();
											dialog.cancel();
										}
									});

					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					alertDialog.show();

				}
			});
		}

		/**
		 * Finds the model whose id equals the row's id in that type's list, taking the first
		 * match, and starts the matching upload; if none matches, nothing happens. Notes, canvases
		 * and vid stations pass their child count as the progress total.
		 */
		private void syncData(SearchGetSet searchGetSet) {
			if (searchGetSet.getType().equals(TYPE_LYFELET)) {
				AllBookGetSet allBookGetSet = null;

				for (int i = 0; i < bookList.size(); i++) {
					if (searchGetSet.getId().equals(
							bookList.get(i).getMyBookId())) {
						allBookGetSet = bookList.get(i);
						break;
					}
				}

				if (allBookGetSet != null) {
					syncBook(allBookGetSet);
				}
			} else if (searchGetSet.getType().equals(TYPE_NOTE)) {

				NoteGetSet noteGetSet = null;

				for (int i = 0; i < noteList.size(); i++) {
					if (searchGetSet.getId()
							.equals(noteList.get(i).getNoteId())) {
						noteGetSet = noteList.get(i);
						break;
					}
				}

				if (noteGetSet != null) {
					syncNote(noteGetSet, searchGetSet.getChildCount());
				}
			} else if (searchGetSet.getType().equals(TYPE_CANVAS)) {

				CanvasGetSet canvasGetSet = null;

				for (int i = 0; i < canvasList.size(); i++) {
					if (searchGetSet.getId().equals(
							canvasList.get(i).getCanvasId())) {
						canvasGetSet = canvasList.get(i);
						break;
					}
				}

				if (canvasGetSet != null) {
					// Canvases and vid stations share syncCanvas and are told apart by type 3 or
					// 2.
					syncCanvas(canvasGetSet, 3,
							searchGetSet.getChildCount());
				}
			} else if (searchGetSet.getType().equals(TYPE_VIDSTATION)) {

				CanvasGetSet canvasGetSet = null;

				for (int i = 0; i < vidstationList.size(); i++) {
					if (searchGetSet.getId().equals(
							vidstationList.get(i).getCanvasId())) {
						canvasGetSet = vidstationList.get(i);
						break;
					}
				}

				if (canvasGetSet != null) {
					syncCanvas(canvasGetSet, 2,
							searchGetSet.getChildCount());
				}
			} else if (searchGetSet.getType().equals(TYPE_BUCKET)) {
				BucketGetSet bucketGetSet = null;

				for (int i = 0; i < bucketList.size(); i++) {
					if (searchGetSet.getId().equals(
							bucketList.get(i).getBucketId())) {
						bucketGetSet = bucketList.get(i);
						break;
					}
				}

				if (bucketGetSet != null) {
					syncBucket(bucketGetSet);
				}
			}
		}

		/**
		 * Holder for a row's title, count label and divider, stored in the view's tag.
		 */
		private class ChildView {
			private TextView textViewSearch, textViewChildCount;
			private View viewSearch;
		}

		/**
		 * Returns the row count for header index header, read from integers in the same order as
		 * headers.
		 */
		@Override
		public int getCountForHeader(int header) {
			return integers.get(header);
		}

		@Override
		public int getNumHeaders() {
			// Five headers, one per row type, in the order the load fills the row list.
			return headers.size();
		}

		/**
		 * Binds a section header, reusing the holder stored in a recycled view's tag.
		 */
		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			HeaderView holder;

			// Title of the header being bound; it selects the icon and background below.
			currentHeader = headers.get(position);

			if (convertView == null) {
				holder = new HeaderView();

				convertView = LayoutInflater.from(activity).inflate(
						R.layout.friend_header_view, null);

				holder.tvHeader = (TextView) convertView
						.findViewById(R.id.txtHeaderFriend);
				holder.llHeaderMain = (LinearLayout) convertView
						.findViewById(R.id.llHeaderMain);
				holder.imageHeader = (ImageView) convertView
						.findViewById(R.id.imageHeader);

				convertView.setTag(holder);

			} else {
				holder = (HeaderView) convertView.getTag();
			}

			holder.tvHeader.setText(currentHeader);
			holder.tvHeader.setTextColor(Color.parseColor("#FFFFFF"));

			holder.imageHeader.setVisibility(View.VISIBLE);

			// The final else covers BucketList; background colours are given as hex strings.
			if (currentHeader.equals("Lyfelet")) {
				holder.imageHeader.setImageResource(R.drawable.tab_lyfelet_white);
				holder.llHeaderMain.setBackgroundColor(Color
						.parseColor("#009899"));
			} else if (currentHeader.equals("Note")) {
				holder.imageHeader.setImageResource(R.drawable.note_dashboard);
				holder.llHeaderMain.setBackgroundColor(Color
						.parseColor("#01aa73"));
			} else if (currentHeader.equals("Canvas")) {
				holder.imageHeader.setImageResource(R.drawable.tab_canvas_white);
				holder.llHeaderMain.setBackgroundColor(Color
						.parseColor("#b67f06"));
			} else if (currentHeader.equals("Vid Station")) {
				holder.imageHeader
						.setImageResource(R.drawable.tab_vidstation_white);
				holder.llHeaderMain.setBackgroundColor(Color
						.parseColor("#da4744"));
			} else {
				holder.imageHeader
						.setImageResource(R.drawable.tab_bucketlist_white);
				holder.llHeaderMain.setBackgroundColor(Color
						.parseColor("#d35400"));
			}

			return convertView;
		}

		private class HeaderView {
			private TextView tvHeader;
			private ImageView imageHeader;
			private LinearLayout llHeaderMain;
		}
	}

	/**
	 * Only clears the shared foreground flag; running uploads continue.
	 */
	@Override
	protected void onPause() {
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	/**
	 * Marks the app as in the foreground again and clears any notifications posted while it was
	 * away.
	 */
	@Override
	protected void onResume() {
		LyfeBucketUtils.isAppRunning = true;
		if (LyfeBucketUtils.notificationmanager != null) {
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	/**
	 * Restores background syncing: clears the screen flag and sets a repeating wake-up alarm for
	 * the main service that starts now. This runs however the activity ends, including after Stop
	 * in the back-press dialog.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LyfeBucketUtils.IS_UNSYNC_ACTIVITY_RUNNING = false;
		Calendar cal = Calendar.getInstance();
		Intent intent_alarm = new Intent(activity, LyfeBucketService.class);
		PendingIntent pintent = PendingIntent.getService(activity, 0,
				intent_alarm, 0);
		AlarmManager alarm = (AlarmManager) getSystemService(Activity.ALARM_SERVICE);
		// The first run is due at once, and later runs repeat every
		// LyfeBucketUtils.serviceTimeToCall milliseconds.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(),
				LyfeBucketUtils.serviceTimeToCall, pintent);
	}

	/**
	 * Asks before leaving while an upload runs. Stop starts the chosen screen and finishes this
	 * one; the running task is not cancelled here. Cancel keeps the user on this screen.
	 */
	private void showAlertOnBackPress(final boolean isBackPress) {
		try {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					activity);
			alertDialogBuilder.setCancelable(true);
			String msg = "Sync is in progress. Stopping it may cause data loss.\nDo you want to stop syncing?";

			alertDialogBuilder.setMessage(msg);
			alertDialogBuilder
					.setCancelable(true)
					.setPositiveButton("Stop",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.dismiss();
									dialog.cancel();

									// true comes from the system back key and goes to
									// MyProfileFragment with the close animation; false comes from
									// the action-bar back button and goes to the dashboard with
									// the open animation.
									if (isBackPress) {
										Intent intent = new Intent(activity,
												MyProfileFragment.class);
										startActivity(intent);
										activity.overridePendingTransition(
														R.anim.activity_close_enter,
														R.anim.activity_close_exit);
										finish();
									} else {
										Intent intent = new Intent(activity,
												DashboardActivity.class);
										startActivity(intent);
										activity.overridePendingTransition(
														R.anim.activity_open_enter,
														R.anim.activity_open_exit);
										finish();
									}

								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Without a running upload, back goes straight to MyProfileFragment and finishes this screen.
	 */
	@Override
	public void onBackPressed() {
		if (isSyncRunning) {
			showAlertOnBackPress(true);
		} else {
			Intent intent = new Intent(activity, MyProfileFragment.class);
			startActivity(intent);
			activity.overridePendingTransition(
					R.anim.activity_close_enter,
					R.anim.activity_close_exit);
			finish();
		}
	}

	/**
	 * Starts screen tracking and app-event logging and records an Unsync Data event; any failure
	 * is only logged, and the screen still starts.
	 */
	@Override
	public void onStart() {
		super.onStart();
		try {
			EasyTracker.getInstance(this).activityStart(this);

			AppEventsLogger.activateApp(this);

			AppEventsLogger logger = AppEventsLogger.newLogger(this);
			logger.logEvent("Unsync Data");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the screen tracking and app-event logging begun in onStart; failures are only logged.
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
}
