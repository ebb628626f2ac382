/*
 * Shows the signed-in user's video collections in a two-column grid. These are notebooks from
 * BookInformation that have video NoteContent rows, and Canvases rows with Permission '2' along
 * with their video CanvasFiles. asynctaskGetAllVidstationFromDB reads SQLite on a pool thread into
 * the static listAllBook. Back on the UI thread it filters that list in move mode, sorts it
 * newest-updated first and hands it to ImageAdapter, which draws each cell and routes taps. A tap
 * either moves the content selected in AllVideoAlbumActivity into a canvas through
 * moveFilesToCanvas or opens the gallery through redirectToChild; a long press offers edit, delete
 * and share dialogs. Other code asks for a reload by sending message 11 to the static handler, and
 * the isNotified and isRefreshPending flags keep those reloads from overlapping.
 */
package com.elvolor.lyfebucket.circlemenu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.albumview.SquareImageView;
import com.elvolor.lyfebucket.AllVideoAlbumActivity;
import com.elvolor.lyfebucket.AllVideoLibraryGalleryActivity;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketNotificationUtils;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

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

public class MyVidstationFragment extends Fragment {
	/**
	 * Static, so it outlives one fragment instance. A finished load sets it once it asks
	 * LyfeBucketNotificationUtils to read notifications, and every later load passes it back into
	 * that helper's constructor.
	 */
	public static boolean isNotifLoad = false;
	private Activity activity;
	private ImageView imageEmptyList;
	private GridView gridview;
	private TextView textViewNotification;
	private ProgressBar progressBar;
	private ImageAdapter imageAdapter;
	private BitmapWorkerTask bitmapWorkerTask;
	private LinearLayout llCenterLayout;

	/**
	 * Static because the static filterCanvases reads the current canvas id from it. Each
	 * onCreateView replaces it with a session bound to the new activity.
	 */
	private static SessionManager sessionManager;
	/**
	 * Makes the server read used when a shared vid station is removed.
	 */
	private AllWebServiceReader aws;
	/**
	 * Shared by the delete, edit and move paths. Each opens a writable database into it and closes
	 * it when done. The loader uses its own local handle instead.
	 */
	private SQLiteDatabase db;
	private DatabaseHandler dbHandler;
	/**
	 * Progress dialog of the delete task. It is created in onPreExecute and dismissed in
	 * onPostExecute of the same task.
	 */
	private ProgressDialog pd;

	/**
	 * Static list of grid items. After each load finishes, ImageAdapter.arrayData points at this
	 * same list, so removing an item here shrinks what the grid shows. A notified reload first
	 * swaps in a copy and hands that copy to the adapter at the end.
	 */
	private static ArrayList<AllBookGetSet> listAllBook;
	/**
	 * CreatedDatetime values of canvases already in listAllBook. The full scan skips any canvas
	 * row whose time is here, so after the first load a notified reload only appends canvases it
	 * has not seen. New empty lists are made only in onCreateView and after an edit.
	 */
	private ArrayList<Long> listCreatedTimeVidStation;
	/**
	 * Same dedupe record as listCreatedTimeVidStation, but for BookInformation rows.
	 */
	private ArrayList<Long> listCreatedTimeBook;
	/**
	 * True while a reload started by handler message 11, or by a delete that emptied the grid, is
	 * running. The loader reads it to choose the in-place refresh pass and to reuse the existing
	 * adapter.
	 */
	private boolean isNotified = false;
	// Set when a refresh is asked for while another one runs, so that it starts after that one.
	private boolean isRefreshPending = false;

	/**
	 * Static so other screens can post messages to this grid. It is created in onCreateView and
	 * set to null by resetAll.
	 */
	public static Handler handler;

	/**
	 * Clears both static references. Only onCreateView builds them again, so code holding
	 * MyVidstationFragment.handler sees null until then.
	 */
	public static void resetAll() {
		try {
			listAllBook = null;

			handler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Creates the helpers and empty dedupe lists, wires up the views, starts the first load
		// with isNotified still false, and installs the handler last.
		final View view = inflater.inflate(R.layout.lyfeletcanvases, container,
				false);
		activity = getActivity();

		aws = new AllWebServiceReader();
		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		listAllBook = new ArrayList<AllBookGetSet>();

		listCreatedTimeVidStation = new ArrayList<Long>();
		listCreatedTimeBook = new ArrayList<Long>();

		llCenterLayout = (LinearLayout) view
				.findViewById(R.id.llCenterLayout);

		progressBar = (ProgressBar) view.findViewById(R.id.progressBarSync);
		imageEmptyList = (ImageView) view.findViewById(R.id.imageEmptyList);
		textViewNotification = (TextView) view
				.findViewById(R.id.textViewNotification);
		gridview = (GridView) view.findViewById(R.id.gridview_LyfeletCanvases);
		gridview.setNumColumns(2);
		// Converts 2 dp to pixels for the grid gaps, truncating toward zero. Density 1.5 gives 3
		// px, and density 2.75 gives 5.5, cut to 5 px.
		int dpValue = 2;
		float f = activity.getResources().getDisplayMetrics().density;
		int px = (int) (dpValue * f);
		gridview.setHorizontalSpacing(px);
		gridview.setVerticalSpacing(px);

		try {
			// This first load sees isNotified false, so it scans every row and then builds a new
			// ImageAdapter. Handler message 11 has no effect until that adapter exists.
			asynctaskGetAllVidstationFromDB();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Any touch on the grid closes the "more" popup of AllVideoAlbumActivity and resets its
		// button and flag. Returning false lets the grid still scroll and deliver item clicks.
		gridview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					AllVideoAlbumActivity.llPopup.setVisibility(View.GONE);
					AllVideoAlbumActivity.btnMore
							.setBackgroundResource(R.drawable.more);
					AllVideoAlbumActivity.isMoreClicked = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});

		// Created on the UI thread inside onCreateView, so its cases run there and may touch views
		// directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("msg", "msg code:  " + msg.what);
				switch (msg.what) {
				// Message 1 stops the sync spinner and shows the current empty-list text from
				// LyfeBucketUtils.
				case 1:
					progressBar.setVisibility(View.GONE);
					if (textViewNotification != null)
						textViewNotification
								.setText(LyfeBucketUtils.strEmptyVidStation);
					break;
				// Message 11 does nothing before the first load has built imageAdapter, and it
				// starts only one reload at a time. A message arriving mid-reload is folded into a
				// single pending reload, however many arrive.
				case 11:
					if (imageAdapter != null) {
						Log.e("HANDLER", "notified");
						// While a refresh runs, a new one waits for it.
						if (isNotified) {
							isRefreshPending = true;
							break;
						}
						isNotified = true;
						try {
							asynctaskGetAllVidstationFromDB();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};
		return view;
	}

	/**
	 * Loads the grid data in one of two modes picked by isNotified. A plain load scans every book
	 * and canvas row. A notified load first rechecks each item already in the list, then runs the
	 * same scan, which only adds rows missing from the dedupe lists. onPostExecute always shows
	 * the result, and it either hands the list to the existing adapter or builds a new one.
	 */
	public void asynctaskGetAllVidstationFromDB() throws Exception {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// A notified reload works on a copy, so the grid keeps reading its own list.
				if (isNotified)
					listAllBook = new ArrayList<AllBookGetSet>(listAllBook);
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				Cursor cursorCanvas;
				SQLiteDatabase db = null;
				try {
					// A database handle local to this run, closed both at the end of the try block
					// and in finally, so an exception part way through still releases it.
					db = new DatabaseHandler(activity).getReadableDatabase();

					// The refresh pass walks the list backwards, so removing slot i never shifts
					// the items still to be visited. Each item is found again by user id plus
					// CreatedDatetime, which acts as its key. It is then rebuilt from the current
					// rows or dropped if no row matches.
					if (isNotified) {
						for (int i = listAllBook.size() - 1; i >= 0; i--) {
							if (!listAllBook.get(i).isCanvas()) {
								String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false' AND CreatedDatetime=?";
								Cursor cursor = db.rawQuery(selectQuery,
										new String[] {
												String.valueOf(sessionManager
														.getUserId()),
												String.valueOf(listAllBook
														.get(i)
														.getCreatedDate()) });
								// For every matching row an item is rebuilt. It replaces slot i
								// when the book still has a video and is removed otherwise. When
								// no row matches at all, the else branch below removes the slot.
								if (cursor.getCount() > 0
										&& cursor.moveToFirst())
									do {
										AllBookGetSet allbookgetset = new AllBookGetSet();
										String id = cursor
												.getString(cursor
														.getColumnIndex("BookId"));
										String coverimage = cursor
												.getString(cursor
														.getColumnIndex("BookCoverImage"));
										String isShared = cursor.getString(cursor
												.getColumnIndex("IsShared"));
										String isEdit = cursor.getString(cursor
												.getColumnIndex("IsEdit"));
										// Only video content rows that are not deleted count
										// toward this book's item.
										String selectQueryImages = "SELECT NoteContentId, Filename FROM NoteContent WHERE Filetype = 'video' AND IsDeleted = 'false' AND BookId = ?";
										Cursor cursorImage = db.rawQuery(
												selectQueryImages,
												new String[] { String
														.valueOf(id) });
										ArrayList<String> imgList = new ArrayList<String>();
										ArrayList<String> listIds = new ArrayList<String>();
										if (cursorImage.moveToFirst())
											do {
												String fileid = cursorImage
														.getString(cursorImage
																.getColumnIndex("NoteContentId"));
												listIds.add(fileid);
												String imagePath = cursorImage
														.getString(cursorImage
																.getColumnIndex("Filename"));
												// Each Filename is joined to the LyfeBucketVideos
												// folder on external storage. If the joined path is
												// an existing directory, as with an empty Filename
												// when that folder exists, the raw Filename is
												// stored instead.
												File fl = new File(
														Environment
																.getExternalStorageDirectory()
																+ "/LyfeBucket/.Media/LyfeBucketVideos/"
																+ imagePath);
												if (!fl.isDirectory())
													imgList.add(fl
															.getAbsolutePath());
												else
													imgList.add(imagePath);
											} while (cursorImage.moveToNext());

										// Progress is the share of content ids that do not start
										// with "note", ignoring case, as an integer percent. Ids
										// of four characters or fewer always count. With four ids,
										// one of them "note12", the count is 3 and progress is
										// 3*100/4 = 75. With no ids it is 100.
										int count = 0;
										for (int j = 0; j < listIds.size(); j++) {
											String idFile = listIds.get(j);
											if (idFile.length() <= 4
													|| (idFile.length() > 4 && !idFile
															.substring(0, 4)
															.equalsIgnoreCase(
																	"note")))
												count++;
										}
										int progress;
										if (listIds.size() > 0)
											progress = (count * 100)
													/ listIds.size();
										else
											progress = 100;
										allbookgetset.setProgress(progress);
										allbookgetset.setMyBookId(id);
										// Salt carries the number of video rows as text.
										// ImageAdapter shows it as the count label.
										allbookgetset.setSalt((new StringBuilder(
												String.valueOf(cursorImage
														.getCount()))).toString());
										cursorImage.close();
										allbookgetset.setImages(imgList);
										if (isShared != null
												&& isShared.length() > 0)
											allbookgetset.setIsShared(isShared);
										else
											allbookgetset.setIsShared("false");
										if (isEdit != null && isEdit.length() > 0)
											allbookgetset.setIsEdit(isEdit);
										else
											allbookgetset.setIsEdit("false");
										allbookgetset.setMyBookName(cursor
												.getString(cursor
														.getColumnIndex("Name")));
										long createtime = cursor
												.getLong(cursor
														.getColumnIndex("CreatedDatetime"));
										allbookgetset
												.setCreatedDate(createtime);
										// Books always get a cover path under the app's private
										// files folder. getView checks that the file exists before
										// using it.
										File fl = new File(activity
												.getFilesDir()
												+ "/"
												+ coverimage);
										allbookgetset
												.setBookCoverImage(fl
														.getAbsolutePath());
										allbookgetset.setUpdatedDate(cursor
												.getLong(cursor
														.getColumnIndex("LastUpdatedDatetime")));

										allbookgetset.setCanvas(false);

										// Recording the time here stops the full scan below from
										// adding the same book a second time.
										if (imgList.size() > 0) {
											listAllBook.set(i, allbookgetset);
											listCreatedTimeBook
													.add(createtime);
										} else {
											try {
												listAllBook.remove(i);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}

									} while (cursor.moveToNext());

								else
									try {
										listAllBook.remove(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
								cursor.close();
							} else {
								// Canvases are refreshed the same way, again keyed by
								// CreatedDatetime, and limited to Permission '2' as in the full
								// scan.
								String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId=? AND Permission='2' AND CreatedDatetime=?";
								cursorCanvas = db.rawQuery(selectCanvasQuery,
										new String[] {
												String.valueOf(sessionManager
														.getUserId()),
												String.valueOf(listAllBook
														.get(i)
														.getCreatedDate()) });
								if (cursorCanvas.getCount() > 0
										&& cursorCanvas.moveToFirst()) {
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

										String selectQueryImages = "SELECT CanvasFileId, FileName FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = ?";
										Cursor cursorImage = db.rawQuery(
												selectQueryImages,
												new String[] { String
														.valueOf(id) });
										ArrayList<String> imgList = new ArrayList<String>();
										ArrayList<String> listIds = new ArrayList<String>();
										if (cursorImage.moveToFirst())
											do {
												String fileid = cursorImage
														.getString(cursorImage
																.getColumnIndex("CanvasFileId"));
												listIds.add(fileid);
												String imagePath = cursorImage
														.getString(cursorImage
																.getColumnIndex("FileName"));
												File fl = new File(
														Environment
																.getExternalStorageDirectory()
																+ "/LyfeBucket/.Media/LyfeBucketVideos/"
																+ imagePath);
												Log.e("FILENAME",
														(new StringBuilder(
																String.valueOf(imagePath)))
																.toString());
												Log.e("FILE",
														(new StringBuilder(
																String.valueOf(fl
																		.getAbsolutePath())))
																.toString());
												if (!fl.isDirectory())
													imgList.add(fl
															.getAbsolutePath());
												else
													imgList.add(imagePath);
											} while (cursorImage.moveToNext());

										// Canvas file ids are tested against the prefix "file".
										// The ids counted here are the ones without it, the same
										// ids that the move click joins into contentIds for the
										// server.
										int count = 0;
										for (int j = 0; j < listIds.size(); j++) {
											String idFile = listIds.get(j);
											if (idFile.length() <= 4
													|| (idFile.length() > 4 && !idFile
															.substring(0, 4)
															.equalsIgnoreCase(
																	"file")))
												count++;
										}

										int progress;
										if (listIds.size() > 0)
											progress = (count * 100)
													/ listIds.size();
										else
											progress = 100;
										allbookgetset.setProgress(progress);

										allbookgetset.setCanvas(true);
										allbookgetset.setMyBookId(id);
										allbookgetset.setSalt((new StringBuilder(
												String.valueOf(cursorImage
														.getCount()))).toString());
										cursorImage.close();
										allbookgetset.setImages(imgList);
										if (isShared != null
												&& isShared.length() > 0)
											allbookgetset.setIsShared(isShared);
										else
											allbookgetset.setIsShared("false");

										if (isEdit != null && isEdit.length() > 0)
											allbookgetset.setIsEdit(isEdit);
										else
											allbookgetset.setIsEdit("false");

										String title = cursorCanvas
												.getString(cursorCanvas
														.getColumnIndex("CanvasTitle"));
										if (title == null)
											title = "";
										allbookgetset.setMyBookName(title);

										long createtime = cursorCanvas
												.getLong(cursorCanvas
														.getColumnIndex("CreatedDatetime"));
										allbookgetset
												.setCreatedDate(createtime);

										allbookgetset
												.setUpdatedDate(cursorCanvas
														.getLong(cursorCanvas
																.getColumnIndex("LastUpdatedDatetime")));

										File fl = new File(activity
												.getFilesDir()
												+ "/"
												+ coverimage);
										// A canvas gets a cover path only when that file exists;
										// otherwise it gets an empty string. An empty path makes
										// getView fall back to a thumbnail of the first video.
										if (fl != null && !fl.isDirectory()
												&& fl.exists())
											allbookgetset
													.setBookCoverImage(fl
															.getAbsolutePath());
										else
											allbookgetset.setBookCoverImage("");

										// A canvas titled "vidstation" in any case stays only
										// while it holds a video. Every other canvas stays even
										// with no videos.
										if (title.equalsIgnoreCase("vidstation")) {
											if (imgList.size() > 0) {
												listAllBook.set(i,
														allbookgetset);
												listCreatedTimeVidStation
														.add(createtime);
											} else {
												try {
													listAllBook.remove(i);
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										} else {
											listAllBook.set(i, allbookgetset);
											listCreatedTimeVidStation
													.add(createtime);
										}

									} while (cursorCanvas.moveToNext());
								} else
									try {
										listAllBook.remove(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
								cursorCanvas.close();
							}
						}

					}

					// The full scan adds each book that has a video and whose CreatedDatetime is
					// not already in listCreatedTimeBook. On a plain first load that list is
					// empty, so every such book is added.
					String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false'";
					Cursor cursor = db.rawQuery(selectQuery,
							new String[] { String.valueOf(sessionManager
									.getUserId()) });
					if (cursor.moveToFirst())
						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();
							String id = cursor.getString(cursor
									.getColumnIndex("BookId"));
							String coverimage = cursor.getString(cursor
									.getColumnIndex("BookCoverImage"));
							String isShared = cursor.getString(cursor
									.getColumnIndex("IsShared"));
							String isEdit = cursor.getString(cursor
									.getColumnIndex("IsEdit"));
							String selectQueryImages = "SELECT NoteContentId, Filename FROM NoteContent WHERE Filetype = 'video' AND IsDeleted = 'false' AND BookId = ?";
							Cursor cursorImage = db.rawQuery(
									selectQueryImages,
									new String[] { String.valueOf(id) });
							ArrayList<String> imgList = new ArrayList<String>();
							ArrayList<String> listIds = new ArrayList<String>();
							if (cursorImage.moveToFirst())
								do {
									String fileid = cursorImage
											.getString(cursorImage
													.getColumnIndex("NoteContentId"));
									listIds.add(fileid);

									String imagePath = cursorImage
											.getString(cursorImage
													.getColumnIndex("Filename"));
									File fl = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketVideos/"
													+ imagePath);
									if (!fl.isDirectory())
										imgList.add(fl.getAbsolutePath());
									else
										imgList.add(imagePath);
								} while (cursorImage.moveToNext());

							int count = 0;
							for (int j = 0; j < listIds.size(); j++) {
								String idFile = listIds.get(j);
								if (idFile.length() <= 4
										|| (idFile.length() > 4 && !idFile
												.substring(0, 4)
												.equalsIgnoreCase("note")))
									count++;
							}
							int progress;
							if (listIds.size() > 0)
								progress = (count * 100) / listIds.size();
							else
								progress = 100;
							allbookgetset.setProgress(progress);

							allbookgetset.setMyBookId(id);
							allbookgetset
									.setSalt((new StringBuilder(String
											.valueOf(cursorImage.getCount())))
											.toString());
							cursorImage.close();
							allbookgetset.setImages(imgList);
							if (isShared != null && isShared.length() > 0)
								allbookgetset.setIsShared(isShared);
							else
								allbookgetset.setIsShared("false");
							if (isEdit != null && isEdit.length() > 0)
								allbookgetset.setIsEdit(isEdit);
							else
								allbookgetset.setIsEdit("false");
							allbookgetset.setMyBookName(cursor.getString(cursor
									.getColumnIndex("Name")));
							long createtime = cursor.getLong(cursor
									.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime);
							File fl = new File(activity.getFilesDir() + "/"
									+ coverimage);
							allbookgetset.setBookCoverImage(fl
									.getAbsolutePath());
							allbookgetset.setUpdatedDate(cursor.getLong(cursor
									.getColumnIndex("LastUpdatedDatetime")));
							allbookgetset.setCanvas(false);

							// Created time is the dedupe key. If two books share the same
							// CreatedDatetime, only the first row returned is shown, and books
							// already kept by the refresh pass are skipped.
							if (imgList.size() > 0
									&& !listCreatedTimeBook
											.contains(createtime)) {
								listAllBook.add(allbookgetset);
								listCreatedTimeBook.add(createtime);
							}
						} while (cursor.moveToNext());

					cursor.close();

					// The full scan of canvases follows the same rules as the refresh pass, using
					// listCreatedTimeVidStation as its dedupe record.
					String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId=? AND Permission='2'";
					cursorCanvas = db.rawQuery(selectCanvasQuery,
							new String[] { String.valueOf(sessionManager
									.getUserId()) });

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
							String isEdit = cursorCanvas.getString(cursorCanvas
									.getColumnIndex("IsEdit"));

							String selectQueryImages = "SELECT CanvasFileId, FileName FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = ?";
							Cursor cursorImage = db.rawQuery(
									selectQueryImages,
									new String[] { String.valueOf(id) });
							ArrayList<String> imgList = new ArrayList<String>();
							ArrayList<String> listIds = new ArrayList<String>();
							if (cursorImage.moveToFirst())
								do {
									String fileid = cursorImage
											.getString(cursorImage
													.getColumnIndex("CanvasFileId"));
									listIds.add(fileid);
									String imagePath = cursorImage
											.getString(cursorImage
													.getColumnIndex("FileName"));
									File fl = new File(
											Environment
													.getExternalStorageDirectory()
													+ "/LyfeBucket/.Media/LyfeBucketVideos/"
													+ imagePath);
									Log.e("FILENAME",
											(new StringBuilder(
													String.valueOf(imagePath)))
													.toString());
									Log.e("FILE",
											(new StringBuilder(
													String.valueOf(fl
															.getAbsolutePath())))
													.toString());
									if (!fl.isDirectory())
										imgList.add(fl.getAbsolutePath());
									else
										imgList.add(imagePath);
								} while (cursorImage.moveToNext());

							int count = 0;
							for (int j = 0; j < listIds.size(); j++) {
								String idFile = listIds.get(j);
								if (idFile.length() <= 4
										|| (idFile.length() > 4 && !idFile
												.substring(0, 4)
												.equalsIgnoreCase("file")))
									count++;
							}
							int progress;
							if (listIds.size() > 0)
								progress = (count * 100) / listIds.size();
							else
								progress = 100;
							allbookgetset.setProgress(progress);

							allbookgetset.setCanvas(true);
							allbookgetset.setMyBookId(id);
							allbookgetset.setSalt((new StringBuilder(
									String.valueOf(cursorImage.getCount())))
									.toString());
							cursorImage.close();
							allbookgetset.setImages(imgList);
							if (isShared != null && isShared.length() > 0)
								allbookgetset.setIsShared(isShared);
							else
								allbookgetset.setIsShared("false");

							if (isEdit != null && isEdit.length() > 0)
								allbookgetset.setIsEdit(isEdit);
							else
								allbookgetset.setIsEdit("false");

							String title = cursorCanvas.getString(cursorCanvas
									.getColumnIndex("CanvasTitle"));
							if (title == null)
								title = "";
							allbookgetset.setMyBookName(title);

							long createtime = cursorCanvas.getLong(cursorCanvas
									.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime);

							allbookgetset.setUpdatedDate(cursorCanvas
									.getLong(cursorCanvas
											.getColumnIndex("LastUpdatedDatetime")));

							File fl = new File(activity.getFilesDir() + "/"
									+ coverimage);
							if (fl != null && !fl.isDirectory() && fl.exists())
								allbookgetset.setBookCoverImage(fl
										.getAbsolutePath());
							else
								allbookgetset.setBookCoverImage("");

							// The "vidstation" title needs at least one video, while other
							// canvases need only an unseen CreatedDatetime.
							if (title.equalsIgnoreCase("vidstation")) {
								if (imgList.size() > 0
										&& !listCreatedTimeVidStation
												.contains(createtime)) {
									listAllBook.add(allbookgetset);
									listCreatedTimeVidStation.add(createtime);
								}
							} else {
								if (!listCreatedTimeVidStation
										.contains(createtime)) {
									listAllBook.add(allbookgetset);
									listCreatedTimeVidStation.add(createtime);
								}
							}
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
					// In move mode the grid lists only the canvases that can receive the selected
					// content. Books and shared canvases are hidden.
					if (AllVideoAlbumActivity.isForMoveContent)
						listAllBook = filterCanvases(listAllBook);

					// Sorting runs on the UI thread after the background pass, so the order always
					// reflects the latest LastUpdatedDatetime values.
					listAllBook = sort(listAllBook);

					// The fade-in layout animation is attached only while the static
					// LyfeBucketUtils flag is still false; the flag is set at that moment.
					if (!LyfeBucketUtils.isMyVidstationLoaded) {
						LyfeBucketUtils.isMyVidstationLoaded = true;
						LayoutAnimationController layoutAnimationController = AnimationUtils
								.loadLayoutAnimation(activity,
										R.anim.layout_animation_fadein);
						gridview.setLayoutAnimation(layoutAnimationController);
					}

					// A notified reload reuses the existing adapter and hands it the reloaded
					// list.
					if (isNotified) {
						// The adapter receives the list the background pass built. The runnable
						// clears isNotified only after the redraw, and then starts any refresh
						// that was queued meanwhile. onPostExecute already runs on the UI thread,
						// so runOnUiThread runs the runnable immediately.
						imageAdapter.arrayData = listAllBook;
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								imageAdapter.notifyDataSetChanged();
								isNotified = false;
								if (isRefreshPending) {
									isRefreshPending = false;
									isNotified = true;
									try {
										asynctaskGetAllVidstationFromDB();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						});
					} else {

						// A plain load always creates a new adapter. When the user comes back from
						// a canvas's content screen, the grid scrolls to the cell that was opened.
						imageAdapter = new ImageAdapter(activity, listAllBook);
						gridview.setAdapter(imageAdapter);
						if (AllVideoAlbumActivity.isFromCanvasContentImages)
							gridview.setSelection(AllVideoAlbumActivity.gridItemPosition);
					}
					// An empty result hides the grid and shows the centre layout with the
					// empty-list text and image.
					if (listAllBook.size() > 0) {
						gridview.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);
					} else {
						gridview.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
						textViewNotification
								.setText(LyfeBucketUtils.strEmptyVidStation);
						// The spinner is hidden here only when the empty text equals this exact
						// message; otherwise handler message 1 is what hides it.
						if (LyfeBucketUtils.strEmptyVidStation
								.equals("No vid station found!"))
							progressBar.setVisibility(View.GONE);
						imageEmptyList
								.setImageResource(R.drawable.empty_vidstation);
						// The centre layout is stretched to the full display height, which keeps
						// the empty-state content centred on screen.
						Display display = activity.getWindowManager()
								.getDefaultDisplay();
						ViewGroup.LayoutParams params = llCenterLayout.getLayoutParams();
						params.height = display.getHeight();
						llCenterLayout.setLayoutParams(params);
						llCenterLayout.requestLayout();
					}

					// After a load, notifications are read once a network is available and the
					// helper reports they have not been loaded yet. isNotifLoad is set before the
					// read starts.
					try {
						LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(
								activity, isNotifLoad);
						if (sessionManager.isNetworkAvailable()
								&& !lyfeBucketNotificationUtils
										.getBooleanNotifLoad()) {
							isNotifLoad = true;
							lyfeBucketNotificationUtils.getNotifFromDB();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Keeps the canvases whose IsShared is not exactly "true" and whose id differs from the
	 * session's current canvas id. These are the targets a move can go to. For example, a list of
	 * a book, a shared canvas, the current canvas C1 and another canvas C2 yields just C2.
	 */
	private static ArrayList<AllBookGetSet> filterCanvases(
			ArrayList<AllBookGetSet> list) {
		ArrayList<AllBookGetSet> listCanvas = new ArrayList<AllBookGetSet>();
		for (int i = 0; i < list.size(); i++) {
			AllBookGetSet allBookGetSet = list.get(i);
			boolean isSharedFlag;
			String isShared = allBookGetSet.getIsShared();
			if (isShared.equals("true"))
				isSharedFlag = true;
			else
				isSharedFlag = false;

			if (list.get(i).isCanvas() && !isSharedFlag
					&& !allBookGetSet.getMyBookId().equals(sessionManager.getCanvasId()))
				listCanvas.add(list.get(i));
		}
		return listCanvas;
	}

	/**
	 * Sorts the given list in place by LastUpdatedDatetime, newest first, and returns that same
	 * list. Updated times 100, 300 and 200 come out as 300, 200, 100. Collections.sort is stable,
	 * so equal times keep their earlier order.
	 */
	private static ArrayList<AllBookGetSet> sort(
			ArrayList<AllBookGetSet> result) {
		Collections.sort(result, new Comparator<AllBookGetSet>() {
			@Override
			public int compare(AllBookGetSet m1, AllBookGetSet m2) {
				return m1.getUpdatedDate() < m2.getUpdatedDate() ? 1 : (m1
						.getUpdatedDate() > m2.getUpdatedDate() ? -1 : 0);
			}
		});
		return result;
	}

	/**
	 * Binds AllBookGetSet items to grid cells. The loader replaces arrayData directly on a
	 * notified reload, and the delete and edit paths change that list and then redraw.
	 */
	public class ImageAdapter extends BaseAdapter {
		private ArrayList<AllBookGetSet> arrayData;
		private Context mContext;
		private LayoutInflater inflater = null;

		public ImageAdapter(Context mContex,
				ArrayList<AllBookGetSet> listAllBook) {
			mContext = mContex;
			arrayData = listAllBook;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return arrayData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position boxed as an Integer rather than the item. Callers that need the
			// item read arrayData.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Formats a millisecond time as abbreviated weekday, two-digit day, short month name and
		 * four-digit year, in the default locale and time zone. A new formatter is made on every
		 * call.
		 */
		public String convertDateToStringForDateText(long l) {
			Date date = new Date(l);
			SimpleDateFormat dateFormat = new SimpleDateFormat(
					"EEE, dd MMM, yyyy");
			return dateFormat.format(date);
		}

		/**
		 * Fills one cell: title in upper case, video count, created date, progress ring, badges
		 * and cover. It then attaches the tap and long-press handlers, which capture this position
		 * and item.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final AllBookGetSet allBookGetSet = arrayData.get(position);
			final boolean isSharedFlag;
			String isShared = allBookGetSet.getIsShared();
			if (isShared.equals("true"))
				isSharedFlag = true;
			else
				isSharedFlag = false;

			final ViewHolder holder;
			// Recycled cells keep their child views in a ViewHolder tag, so findViewById runs only
			// when a cell is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater
						.inflate(
								R.layout.rowview_album_gallery_doublephotogrid,
								parent, false);
				holder.imgAppLogo1 = (SquareImageView) convertView
						.findViewById(R.id.albumPicture);
				holder.textViewTitle = (TextView) convertView
						.findViewById(R.id.albumText);
				holder.textViewCount = (TextView) convertView
						.findViewById(R.id.albumTextCount);
				holder.textViewDate = (TextView) convertView
						.findViewById(R.id.albumDate);
				holder.txtCanvasOwnerName = (TextView) convertView
						.findViewById(R.id.txtCanvasOwnerName);
				holder.imageIsLyfelet = (ImageView) convertView
						.findViewById(R.id.imageIsLyfelet);
				holder.txtMove = (TextView) convertView
						.findViewById(R.id.txtMove);
				holder.rlProgress = (RelativeLayout) convertView
						.findViewById(R.id.rlProgress);
				holder.txtProgress = (TextView) convertView
						.findViewById(R.id.txtProgress);
				holder.mProgress = (ProgressBar) convertView
						.findViewById(R.id.circle_progress_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String name = allBookGetSet.getMyBookName();
			final String count = allBookGetSet.getSalt().trim();

			holder.textViewTitle.setText(name.toUpperCase());
			holder.textViewCount.setText(count);

			holder.textViewDate.setText(convertDateToStringForDateText(allBookGetSet
					.getCreatedDate()));

			final ArrayList<String> list = allBookGetSet.getImages();
			String path = "";

			// The progress ring always shows, with the number of video paths in the middle and the
			// synced percentage from the loader as its fill.
			holder.rlProgress.setVisibility(View.VISIBLE);
			holder.txtProgress.setText((new StringBuilder(String.valueOf(list
					.size())).toString()));
			holder.mProgress.setProgress(allBookGetSet.getProgress());

			// The "move" label appears only on canvases in move mode, the same case in which a tap
			// moves content instead of opening the item.
			if (allBookGetSet.isCanvas()
					&& AllVideoAlbumActivity.isForMoveContent)
				holder.txtMove.setVisibility(View.VISIBLE);
			else
				holder.txtMove.setVisibility(View.GONE);

			if (isSharedFlag)
				holder.txtCanvasOwnerName.setVisibility(View.VISIBLE);
			else
				holder.txtCanvasOwnerName.setVisibility(View.GONE);

			if (allBookGetSet.isCanvas())
				holder.imageIsLyfelet.setVisibility(View.GONE);
			else
				holder.imageIsLyfelet.setVisibility(View.VISIBLE);

			// A recycled cell may still have thumbnail work running for its previous row.
			// Cancelling that work and any Picasso request stops a late image from landing on this
			// reused view.
			if (holder.task != null)
				holder.task.cancel(true);
			Picasso.with(mContext).cancelRequest(holder.imgAppLogo1);
			bitmapWorkerTask = null;
			// An existing cover file is loaded by Picasso, with a blank drawable as placeholder
			// and error image. Otherwise a thumbnail of the first video path is built; with no
			// videos the worker is given an empty path.
			if (allBookGetSet.getBookCoverImage() != null
					&& allBookGetSet.getBookCoverImage().length() > 0) {
				path = allBookGetSet.getBookCoverImage();
				if (new File(path).exists() && path.length() != 0) {
					if (path == null || path.length() <= 0) {
						bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
						bitmapWorkerTask
								.executeOnExecutor(
										AsyncTask.THREAD_POOL_EXECUTOR, path);
					} else
						Picasso.with(mContext).load(new File(path))
								.placeholder(R.drawable.blank).centerCrop()
								.fit().error(R.drawable.blank)
								.into(holder.imgAppLogo1);
				} else {
					if (list.size() > 0)
						path = list.get(0);
					bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
					bitmapWorkerTask
							.executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR, path);
				}
			} else {
				if (list.size() > 0)
					path = list.get(0);
				bitmapWorkerTask = new BitmapWorkerTask(holder.imgAppLogo1);
				bitmapWorkerTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								path);
			}
			// Keeps the task with its holder, so the next reuse of this cell can cancel it.
			holder.task = bitmapWorkerTask;
			final boolean isSharedCopy = isSharedFlag;

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (allBookGetSet.isCanvas()
							&& AllVideoAlbumActivity.isForMoveContent) {
						Log.d("MOVED IDS",
								"old vidstation id = "
										+ sessionManager.getCanvasId()
										+ "  & new vidstation id-name = "
										+ allBookGetSet.getMyBookId() + "-"
										+ allBookGetSet.getMyBookName());
						String contentIds = "";
						ArrayList<String> listIdsDB = new ArrayList<String>();
						// Splits the selected content ids. Ids longer than four characters that
						// start with "file" go to listIdsDB; the rest are joined with commas into
						// contentIds for the server. For example, "file7", "42" and "43" give
						// listIdsDB ["file7"] and contentIds "42,43".
						for (int i = 0; i < AllVideoAlbumActivity.contentIdList
								.size(); i++) {
							String fileid = AllVideoAlbumActivity.contentIdList
									.get(i);
							if (fileid.length() > 4
									&& fileid.substring(0, 4)
											.equalsIgnoreCase("file")) {
								listIdsDB.add(fileid);
							} else {
								if (contentIds.length() > 0)
									contentIds = contentIds + "," + fileid;
								else
									contentIds = contentIds + fileid;
							}
						}
						Log.d("MOVED IDS", "synced ids = " + contentIds);
						for (int i = 0; i < listIdsDB.size(); i++) {
							Log.d("MOVED IDS",
									"unsynced id = " + listIdsDB.get(i));
						}

						// A network is required only when there are server ids to move, so a move
						// made only of "file" ids still goes ahead offline.
						if (!sessionManager.isNetworkAvailable()
								&& contentIds.trim().length() != 0)
							Toast.makeText(activity,
									"No internet connection!",
									Toast.LENGTH_SHORT).show();
						else {
							// A target whose id starts with "canvas" cannot receive server ids,
							// but it can still take "file" ids when contentIds is empty.
							if (allBookGetSet.getMyBookId().length() > 6
									&& allBookGetSet.getMyBookId()
											.substring(0, 6)
											.equalsIgnoreCase("canvas")
									&& contentIds.trim().length() > 0)
								Toast.makeText(
										activity,
										"Can't move videos here, vid station is not sync yet.",
										Toast.LENGTH_LONG).show();
							else {
								// Move mode is switched off before the move task starts, so the
								// grid leaves move mode whatever the move's outcome.
								AllVideoAlbumActivity.isForMoveContent = false;
								moveFilesToCanvas(allBookGetSet,
										sessionManager.getCanvasId(),
										allBookGetSet.getMyBookId(),
										contentIds.trim(), listIdsDB,
										position, isSharedCopy);
							}
						}

					} else
						redirectToChild(allBookGetSet, position,
								isSharedCopy);
				}
			});

			// A long press acts only outside move mode for canvases. It always returns true, so it
			// never also triggers the tap handler.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (!allBookGetSet.isCanvas()
							|| !AllVideoAlbumActivity.isForMoveContent) {
						// Items named "vidstation" in any case get no edit, delete or share menu.
						if (name.equalsIgnoreCase("vidstation"))
							Toast.makeText(activity,
									"You cannot perform any action for this vid station.",
									Toast.LENGTH_LONG).show();
						else {
							final Dialog dialog = new Dialog(activity,
									android.R.style.Theme_Translucent_NoTitleBar);
							dialog.setContentView(R.layout.book_click_dialog_new);
							dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

							TextView view1 = (TextView) dialog
									.findViewById(R.id.textViewOptionsTitle);

							LinearLayout ll_edit = (LinearLayout) dialog
									.findViewById(R.id.ll_edit);
							LinearLayout ll_delete = (LinearLayout) dialog
									.findViewById(R.id.ll_delete);
							LinearLayout ll_share = (LinearLayout) dialog
									.findViewById(R.id.ll_share);
							TextView txtDelete = (TextView) dialog
									.findViewById(R.id.txtDelete);
							// For shared items the delete action is labelled Remove, and the share
							// row and its separator are hidden.
							if (isSharedCopy) {
								txtDelete.setText("Remove");
								ll_share.setVisibility(View.GONE);
								dialog.findViewById(R.id.llViewSecond)
										.setVisibility(View.GONE);
							} else
								txtDelete.setText("Delete");

							dialog.show();

							ll_edit.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									dialog.dismiss();
									// Only canvases that are not shared open the edit dialog;
									// shared canvases and books get a toast instead.
									if (allBookGetSet.isCanvas()) {

										if (isSharedCopy)
											Toast.makeText(
													activity,
													"You cannot edit shared Vid Station.",
													Toast.LENGTH_SHORT).show();
										else {
											editCanvas(allBookGetSet, position);
										}
									} else {
										Toast.makeText(
												activity,
												"Sorry, Lyfelet cannot be edited from here.",
												Toast.LENGTH_LONG).show();
									}
								}
							});

							ll_delete
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											// Removing a shared canvas needs a network because it
											// calls the server. Deleting an own canvas does not.
											if (allBookGetSet.isCanvas()) {
												if (isSharedCopy) {
													if (sessionManager
															.isNetworkAvailable())
														deleteCanvas();
													else
														Toast.makeText(
																activity,
																"No internet connection!",
																Toast.LENGTH_SHORT)
																.show();
												} else
													deleteCanvas();
											} else {
												Toast.makeText(
														activity,
														"Sorry, Lyfelet cannot be deleted from here.",
														Toast.LENGTH_LONG)
														.show();
											}
										}

										// Asks for confirmation with wording that matches delete
										// or remove, then runs the deletion on a pool thread.
										private void deleteCanvas() {
											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
													activity);
											String msg = "Are you sure you want to delete this Vid Station?";
											String text = "Delete";
											if (isSharedCopy) {
												text = "Remove";
												msg = "Are you sure you want to remove this shared Vid Station?";
											}
											alertDialogBuilder.setMessage(msg);
											alertDialogBuilder
													.setCancelable(true)
													.setPositiveButton(
															text,
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.dismiss();
																	new AsyncTask<Void, Void, Void>() {
																		private boolean isSuccess = false;

																		@Override
																		protected void onPreExecute() {
																			try {
																				pd = new ProgressDialog(
																						activity);

																				if (isSharedCopy)
																					pd.setMessage("Removing...");
																				else
																					pd.setMessage("Deleting...");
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
																				// The id is read from listAllBook at the tapped
																				// position. After a finished load that is the same
																				// list the adapter displays.
																				String id = listAllBook
																						.get(position)
																						.getMyBookId();
																				// There are three cases. Ids starting with "canvas"
																				// are removed from local storage straight away.
																				// Shared canvases are removed on the server first.
																				// Other canvases are only flagged deleted in the
																				// local database.
																				if (id.length() > 6
																						&& id.substring(
																								0,
																								6)
																								.equalsIgnoreCase(
																										"canvas")) {
																					isSuccess = true;
																					Log.v("id to delete",
																							id);
																					deleteFromPrivateDB();
																				} else if (isSharedCopy) {
																					Log.v("delete canvas ISSHARED",
																							(new StringBuilder(
																									String.valueOf(isShared)))
																									.toString());
																					// The request URL appends CanvasId and UserAccountId
																					// to the DELETE_SHARED_CANVAS base. Spaces are
																					// replaced with %20 before it is read.
																					String url = (new StringBuilder(
																							String.valueOf(LyfeBucketUtils.DELETE_SHARED_CANVAS)))
																							.append("CanvasId=")
																							.append(id)
																							.append("&UserAccountId=")
																							.append(sessionManager
																									.getUserId())
																							.toString();
																					String strdeleteCanvas = aws
																							.ReadService(url
																									.replaceAll(
																											" ",
																											"%20"));
																					JSONObject jsonObject = new JSONObject(
																							strdeleteCanvas);
																					Log.v("delete canvas url",
																							url);
																					Log.v("delete canvas response",
																							strdeleteCanvas);
																					String strResponseCreatebook = jsonObject
																							.getString("status");
																					try {
																						Log.i("SubscribeRes",
																								strResponseCreatebook);
																						// Success only when the JSON status equals
																						// "Success", ignoring case. A network or JSON
																						// failure ends in the outer catch, which also sets
																						// isSuccess to false.
																						if (strResponseCreatebook
																								.equalsIgnoreCase("Success"))
																							isSuccess = true;
																						else
																							isSuccess = false;
																					} catch (Exception e) {
																						isSuccess = false;
																						e.printStackTrace();
																					}
																				} else {
																					// Setting IsDeleted to 'true' is enough to hide the
																					// canvas, because every loader query keeps only rows
																					// whose IsDeleted is 'false'.
																					isSuccess = true;
																					db = dbHandler
																							.getWritableDatabase();
																					ContentValues cvdelete = new ContentValues();
																					cvdelete.put(
																							"IsDeleted",
																							"true");
																					db.update(
																							"Canvases",
																							cvdelete,
																							"CanvasId=?",
																							new String[] { id });
																					db.close();
																				}
																			} catch (Exception e) {
																				isSuccess = false;
																				e.printStackTrace();
																			}
																			return null;
																		}

																		// Hard-deletes a canvas row, the video files named
																		// by its CanvasFiles rows, and then those rows. The
																		// file names are read before the rows are deleted
																		// because they come from those rows. It runs on the
																		// pool thread for "canvas" ids and on the UI thread
																		// after a shared remove succeeds.
																		private void deleteFromPrivateDB() {
																			Log.e("canvaslist",
																					"id to delete:"
																							+ allBookGetSet
																									.getMyBookId());
																			try {
																				db = dbHandler
																						.getWritableDatabase();
																				db.execSQL("DELETE FROM Canvases WHERE CanvasId=?",
																						new Object[] { allBookGetSet
																								.getMyBookId() });
																				Log.e("canvaslist",
																						(new StringBuilder(
																								String.valueOf(allBookGetSet
																										.getMyBookId())))
																								.append(" is deleted.")
																								.toString());

																				String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasId=?";
																				Cursor cursor = db
																						.rawQuery(
																								selectQuery,
																								new String[] { String
																										.valueOf(allBookGetSet
																												.getMyBookId()) });
																				if (cursor
																						.moveToFirst())
																					do {
																						String name = cursor
																								.getString(cursor
																										.getColumnIndex("FileName"));
																						Log.e("canvaslist",
																								"canvasfile to delete : "
																										+ name);
																						File f = new File(
																								Environment
																										.getExternalStorageDirectory()
																										+ "/LyfeBucket/.Media/LyfeBucketVideos/"
																										+ name);
																						// Only existing regular files are deleted, so a name
																						// that resolves to the videos folder itself is
																						// skipped.
																						if (!f.isDirectory()
																								&& f.exists())
																							f.delete();
																					} while (cursor
																							.moveToNext());

																				cursor.close();

																				db.execSQL("DELETE FROM CanvasFiles WHERE CanvasId=?",
																						new Object[] { allBookGetSet
																								.getMyBookId() });
																				Log.e("canvaslist",
																						(new StringBuilder(
																								String.valueOf(allBookGetSet
																										.getMyBookId())))
																								.append(" is deleted from canvasfiles.")
																								.toString());
																				db.close();
																			} catch (SQLException e1) {
																				e1.printStackTrace();
																			}
																		}

																		@Override
																		protected void onPostExecute(
																				Void result) {
																			super.onPostExecute(result);

																			try {
																				if (pd != null)
																					pd.dismiss();
																			} catch (Exception e) {
																				e.printStackTrace();
																			}

																			try {
																				// On success the item is removed from listAllBook by
																				// identity. If the grid is left empty, a notified
																				// reload runs so that the loader shows the empty
																				// layout; otherwise the grid is simply redrawn.
																				if (isSuccess) {
																					if (isSharedCopy) {
																						deleteFromPrivateDB();

																						listAllBook
																								.remove(allBookGetSet);
																						Toast.makeText(
																								activity,
																								"Vid Station removed successfully.",
																								Toast.LENGTH_SHORT)
																								.show();
																						if (imageAdapter
																								.getCount() < 1) {
																							isNotified = true;
																							asynctaskGetAllVidstationFromDB();
																						} else
																							notifyDataSetChanged();

																					} else {
																						listAllBook
																								.remove(allBookGetSet);
																						Toast.makeText(
																								activity,
																								"Vid Station deleted successfully.",
																								Toast.LENGTH_SHORT)
																								.show();
																						if (imageAdapter
																								.getCount() < 1) {
																							isNotified = true;
																							asynctaskGetAllVidstationFromDB();
																						} else
																							notifyDataSetChanged();
																					}
																				} else
																					Toast.makeText(
																							activity,
																							"Problem deleting vid Station! Please try again...",
																							Toast.LENGTH_SHORT)
																							.show();
																			} catch (Exception e) {
																				Toast.makeText(
																						activity,
																						"Problem deleting vid Station! Please try again...",
																						Toast.LENGTH_SHORT)
																						.show();
																				e.printStackTrace();
																			}
																		}
																	}
																			.executeOnExecutor(
																					AsyncTask.THREAD_POOL_EXECUTOR,
																					new Void[] { null });
																}
															})
													.setNegativeButton(
															"Cancel",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int id) {
																	dialog.cancel();
																}
															});
											AlertDialog alertDialog = alertDialogBuilder
													.create();
											alertDialog
													.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									});

							ll_share.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.dismiss();
											if (allBookGetSet.isCanvas()) {
												try {
													if (sessionManager
															.isNetworkAvailable()) {
														if (!isSharedCopy) {
															// Ids starting with "canvas" cannot be shared yet,
															// so the user gets a toast instead of the
															// confirmation.
															if (allBookGetSet
																	.getMyBookId()
																	.length() > 6
																	&& allBookGetSet
																			.getMyBookId()
																			.substring(
																					0,
																					6)
																			.equalsIgnoreCase(
																					"canvas"))
																Toast.makeText(
																		activity,
																		"Please wait a while, vid station is not sync yet.",
																		Toast.LENGTH_LONG)
																		.show();
															else {
																AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
																		activity);
																alertDialogBuilder
																		.setMessage("Do you want to Share this Vid Station?");
																alertDialogBuilder
																		.setCancelable(true)
																		.setPositiveButton(
																				"Share",
																				new DialogInterface.OnClickListener() {
																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int id) {
																						dialog.dismiss();
																						dialog.cancel();

																						// Starts MyFriendListFragment as an activity,
																						// passing the type "vidstation", the canvas id, tab
																						// 0 and the grid position.
																						Intent intent = new Intent(
																								activity,
																								MyFriendListFragment.class);
																						intent.putExtra(
																								"type",
																								"vidstation");
																						intent.putExtra(
																								"id",
																								allBookGetSet
																										.getMyBookId());
																						intent.putExtra(
																								"tabpos",
																								0);
																						intent.putExtra(
																								"gridItemPosition",
																								position);
																						activity.startActivity(intent);
																						activity.overridePendingTransition(
																								R.anim.slide_in_top,
																								R.anim.slide_out_top);
																					}
																				})
																		.setNegativeButton(
																				"Cancel",
																				new DialogInterface.OnClickListener() {
																					@Override
																					public void onClick(
																							DialogInterface dialog,
																							int id) {
																						dialog.cancel();
																					}
																				});
																AlertDialog alertDialog = alertDialogBuilder
																		.create();
																alertDialog
																		.requestWindowFeature(Window.FEATURE_NO_TITLE);
																alertDialog
																		.show();
															}
														} else
															Toast.makeText(
																			activity,
																			"You do not have permission to share this Vid Station.",
																			Toast.LENGTH_LONG)
																	.show();
													} else
														Toast.makeText(
																activity,
																"No internet connection!",
																Toast.LENGTH_SHORT)
																.show();
												} catch (Exception e) {
													e.printStackTrace();
												}

											} else {
												Toast.makeText(
														activity,
														"Sorry, Lyfelet cannot be shared from here.",
														Toast.LENGTH_LONG)
														.show();
											}
										}
									});
						}

					}
					return true;
				}
			});

			return convertView;
		}

		/**
		 * Besides the cell's views, it holds the thumbnail task last started for the cell, which
		 * getView cancels when the cell is reused.
		 */
		private class ViewHolder {
			private SquareImageView imgAppLogo1;
			private TextView textViewTitle;
			private TextView textViewCount;
			private TextView textViewDate;
			private TextView txtCanvasOwnerName;
			private ImageView imageIsLyfelet;
			private TextView txtMove;
			private TextView txtProgress;

			private ProgressBar mProgress;
			private RelativeLayout rlProgress;
			private BitmapWorkerTask task;
		}

		/**
		 * Opens a dialog to rename a canvas and optionally change its created date. On save it
		 * writes the changes to Canvases, redraws at once, then starts a full reload.
		 */
		private void editCanvas(final AllBookGetSet allBookGetSet,
				final int position) {
			final Dialog d = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			// The window resizes for the keyboard, and the keyboard is forced open with focus on
			// the title field.
			d.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			LayoutInflater inflater1 = LayoutInflater.from(activity);
			View promptView = inflater1.inflate(
					R.layout.dialog_note_content_image_title, null);
			d.setContentView(promptView);
			d.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
			TextView tvtitle = (TextView) d.findViewById(R.id.textViewTitle);
			final EditText edtTitle = (EditText) d
					.findViewById(R.id.editText_noteContentTitle);
			edtTitle.setHint("Vid Station Title*");
			final Button btnSave = (Button) d.findViewById(R.id.btn_save);
			final Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
			btnCancel.setVisibility(View.GONE);
			edtTitle.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

			d.show();

			final LinearLayout llCal = (LinearLayout) d.findViewById(R.id.llCalander);
			llCal.setVisibility(View.VISIBLE);

			tvtitle.setText("Update Vid Station");
			btnSave.setText("Update");
			d.findViewById(R.id.textView).setVisibility(View.GONE);

			textViewDate = (TextView) d.findViewById(R.id.editTextDate);
			textViewDate.setHint("Create back dated vid station");
			llCal.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							llCal.getWindowToken(), 0);
					showDatePickerDialog();
				}
			});

			final String title = allBookGetSet.getMyBookName();
			if (title != null && !title.equals("") && title.length() > 0) {
				edtTitle.setText((new StringBuilder(String.valueOf(title)))
						.toString());
				edtTitle.setSelection(title.length());

				// The item's created date text is split on "/" into day, zero-based month and year
				// for the picker. For example "05/03/yyyy" gives day 5 and month 2. The same text
				// is kept in dateString to detect a change on save and to restore the field if the
				// picker is cancelled.
				dateString = Time.convertDateToStringForLyfelet(allBookGetSet
						.getCreatedDate());
				String[] array = dateString.split("/");
				day = Integer.parseInt(array[0]);
				month = Integer.parseInt(array[1]) - 1;
				year = Integer.parseInt(array[2]);
				textViewDate.setText(dateString);
			}

			btnSave.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						// Empty titles and the title "vidstation", in any case, are rejected
						// before anything is written.
						if (edtTitle.getText().toString().trim().length() > 0) {
							if (edtTitle.getText().toString().trim()
									.equalsIgnoreCase("vidstation"))
								Toast.makeText(activity,
										"You cannot use this title.",
										Toast.LENGTH_LONG).show();
							else {
								db = dbHandler.getWritableDatabase();
								ContentValues cv = new ContentValues();
								// The current time with milliseconds zeroed becomes the new
								// LastUpdatedDatetime, but only if the title or the date text
								// changed. Otherwise the item's existing value is written back
								// unchanged.
								Calendar calendar = Calendar.getInstance();
								calendar.set(Calendar.MILLISECOND, 0);
								long milli = calendar.getTimeInMillis();
								edtTitle.requestFocus();
								InputMethodManager inputMethodManager = (InputMethodManager) activity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(
										edtTitle.getWindowToken(), 0);
								allBookGetSet.setMyBookName(edtTitle.getText()
										.toString());
								if (!edtTitle.getText().toString()
										.equals(title))
									allBookGetSet.setUpdatedDate(milli);

								// CreatedDatetime is written only when the picked date text
								// differs from the text shown when the dialog opened.
								if (!dateString
										.equals(textViewDate.getText()
												.toString())) {
									allBookGetSet.setUpdatedDate(milli);
									long createtime = Time
											.convertToLongLyfelet(textViewDate
													.getText().toString());
									allBookGetSet.setCreatedDate(createtime);
									cv.put("CreatedDatetime", createtime);
								}
								cv.put("CanvasTitle",
										edtTitle.getText().toString());
								cv.put("LastUpdatedDatetime",
										allBookGetSet.getUpdatedDate());

								db.update("Canvases", cv,
										"CanvasId=?",
										new String[] { allBookGetSet
												.getMyBookId() });
								db.close();

								d.dismiss();
								// The cell is updated at once. The dedupe lists are then reset so
								// the plain reload, which builds a new adapter, reads every row
								// afresh and re-sorts by the new updated time.
								arrayData.set(position, allBookGetSet);
								imageAdapter.notifyDataSetChanged();

								listAllBook = new ArrayList<AllBookGetSet>();
								listCreatedTimeVidStation = new ArrayList<Long>();
								listCreatedTimeBook = new ArrayList<Long>();
								asynctaskGetAllVidstationFromDB();
								Toast.makeText(activity,
										"Vid Staion updated.",
										Toast.LENGTH_SHORT).show();
							}
						} else
							Toast.makeText(
									activity,
									"Sorry, Vid Station cannot be created without its title.",
									Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						Toast.makeText(
								activity,
								"Problem updating Vid Staion! Please try again...",
								Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}
				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					edtTitle.requestFocus();
					InputMethodManager inputMethodManager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(
							edtTitle.getWindowToken(), 0);
					d.dismiss();
				}
			});
		}

		private void getCanvasPermission(final AllBookGetSet allBookGetSet,
				final int position) {

			new AsyncTask<Void, Void, Void>() {
				private ProgressDialog pd;
				private boolean flagPermission = false;
				private boolean flagError = false;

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

						final String response = aws
								.ReadService(LyfeBucketUtils.GET_CANVAS_PERMISSION
										+ sessionManager.getUserId()
										+ "&CanvasId=" + allBookGetSet.getMyBookId());

						final JSONObject jsonObject = new JSONObject(response);
						String permission = jsonObject.getString("permission");
						if (permission == null || permission.length() == 0)
							permission = "false";
						flagPermission = permission.equals("true") ? true
								: false;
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
						if (pd != null)
							pd.dismiss();
					} catch (Exception e) {
						e.printStackTrace();

					}
					try {
						if (flagError) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									activity);

							alertDialogBuilder.setCancelable(true);
							alertDialogBuilder
									.setMessage("Request could not complete for edit permission. Please try again later.")
									.setCancelable(true)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
						} else if (flagPermission)
							editCanvas(allBookGetSet, position);
						else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									activity);
							alertDialogBuilder.setCancelable(true);
							alertDialogBuilder
									.setMessage(
											"You do not have permission to edit this Vid Station.")
									.setCancelable(true)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													dialog.dismiss();
												}
											});
							AlertDialog alertDialog = alertDialogBuilder
									.create();
							alertDialog
									.requestWindowFeature(Window.FEATURE_NO_TITLE);
							alertDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
		}

	}

	/**
	 * Moves selected content into the canvas newCanvasId. Server ids are moved through a POST,
	 * then the matching CanvasFiles rows are re-pointed at the new canvas locally. Whatever the
	 * result, the target canvas is opened, directly on success or when the error alert is
	 * cancelled.
	 */
	private void moveFilesToCanvas(final AllBookGetSet allBookGetSet,
			final String oldCanvasId, final String newCanvasId,
			final String idsSynced, final ArrayList<String> listIdsUnSynced,
			final int position, final boolean isSharedFlag) {
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd;
			private boolean flagError = false;

			@Override
			protected void onPreExecute() {
				try {
					pd = new ProgressDialog(activity);
					pd.show();
					pd.setMessage("Moving...");
					pd.setCancelable(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			// Returns true on failure. That covers any status other than "Success", a response
			// that is not JSON, and any transport error, because msg then stays empty.
			private boolean moveFilesApiRequest() {
				String msg = "";
				String URL = LyfeBucketUtils.MOVE_CANVAS_CONTENTS;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URL);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("oldCanvasId",
							oldCanvasId));
					nameValuePairs.add(new BasicNameValuePair("newCanvasId",
							newCanvasId));
					nameValuePairs.add(new BasicNameValuePair(
							"canvasContentIds", idsSynced));

					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					// UrlEncodedFormEntity encodes the pairs when it is constructed, so clearing
					// the list afterwards does not change the request body.
					nameValuePairs.clear();
					System.gc();
					HttpResponse response = httpclient.execute(httppost);
					String serverResponse = EntityUtils.toString(response
							.getEntity());
					Log.i("ServerResponse FOR MOVE", serverResponse + "");
					if (serverResponse != null)
						try {
							msg = new JSONObject(serverResponse)
									.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				return (!msg.equalsIgnoreCase("Success"));
			}

			@Override
			protected Void doInBackground(Void... params) {
				String fileid;
				// The server is contacted only when there are server ids; otherwise flagError
				// stays false.
				if (idsSynced.length() > 0)
					flagError = moveFilesApiRequest();
				// After a successful server move, the server ids are added to the local list so
				// their CanvasFiles rows follow. If the server move failed, only the "file" ids
				// are re-pointed. For example, "42,43" plus ["file7"] updates three rows on
				// success and one on failure.
				if (!flagError && idsSynced.length() > 0) {
					String[] idarr = idsSynced.split(",");
					for (int i = 0; i < idarr.length; i++)
						listIdsUnSynced.add(idarr[i]);
				}

				// Each listed id has its CanvasFiles row's CanvasId set to the target.
				if (listIdsUnSynced.size() > 0)
					try {
						db = dbHandler.getWritableDatabase();
						for (int i = 0; i < listIdsUnSynced.size(); i++) {
							fileid = listIdsUnSynced.get(i);
							ContentValues cvMove = new ContentValues();
							cvMove.put("CanvasId", newCanvasId);
							db.update("CanvasFiles", cvMove,
									"CanvasFileId=?", new String[] { fileid });
						}
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);

				try {
					if (pd != null)
						pd.dismiss();
				} catch (Exception e) {
					e.printStackTrace();

				}
				try {
					// On failure an alert is shown, and cancelling it still opens the target
					// canvas. On success a toast is shown and the target opens at once.
					if (flagError) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
								activity);

						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder
								.setMessage(
										"Problem moving videos! Please try again...")
								.setCancelable(true)
								.setPositiveButton(
										"OK",
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int id) {
												dialog.dismiss();
												dialog.cancel();
											}
										})
								.setOnCancelListener(
										new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												redirectToChild(allBookGetSet,
														position, isSharedFlag);
											}
										});
						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						alertDialog.show();
					} else {
						Toast.makeText(activity,
								"Videos moved successfully.",
								Toast.LENGTH_SHORT).show();
						redirectToChild(allBookGetSet, position, isSharedFlag);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Opens AllVideoLibraryGalleryActivity with the item's video paths, id, created time, name and
	 * grid position. It stores the id as the current canvas or book in the session and sets the
	 * static shared flag, then finishes the hosting activity.
	 */
	private void redirectToChild(AllBookGetSet allBookGetSet, int position,
			boolean isSharedFlag) {
		Intent intentImages = new Intent(activity,
				AllVideoLibraryGalleryActivity.class);
		intentImages.putStringArrayListExtra("paths",
				allBookGetSet.getImages());
		intentImages
				.putExtra("canvasid", allBookGetSet.getMyBookId());
		if (allBookGetSet.isCanvas()) {
			intentImages.putExtra("iscanvas", true);
			sessionManager.saveCurrentCanvasId(allBookGetSet
					.getMyBookId());
		} else {
			intentImages.putExtra("iscanvas", false);
			sessionManager.saveCurrentBookId(allBookGetSet.getMyBookId());
		}

		// Items named "vidstation" in any case are passed as untitled.
		if (allBookGetSet.getMyBookName().equalsIgnoreCase("vidstation"))
			intentImages.putExtra("isUntitled", true);
		else
			intentImages.putExtra("isUntitled", false);

		intentImages.putExtra("gridItemPosition", position);
		intentImages.putExtra("tabpos", 2);
		LyfeBucketUtils.isCanvasShared = isSharedFlag;
		intentImages.putExtra("isFromMyVidStation", true);
		intentImages.putExtra("canvastime",
				allBookGetSet.getCreatedDate());
		intentImages.putExtra("bookname",
				allBookGetSet.getMyBookName());
		startActivity(intentImages);
		activity.overridePendingTransition(R.anim.slide_in_top,
				R.anim.slide_out_top);
		activity.finish();
	}

	/**
	 * Builds a mini-size video thumbnail on a pool thread. It holds the target view only weakly,
	 * so a pending task does not keep a discarded cell alive.
	 */
	class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		private WeakReference<SquareImageView> imageViewReference;

		public BitmapWorkerTask(SquareImageView imageView) {
			imageViewReference = new WeakReference<SquareImageView>(imageView);
		}

		@Override
		protected Bitmap doInBackground(String... paths) {
			Bitmap thumbnail = null;
			Log.v("load bitmap", paths[0]);
			// When AllVideoAlbumActivity's task-cancel flag is set, no thumbnail is made and the
			// view reference is dropped, so onPostExecute leaves the view untouched.
			if (!AllVideoAlbumActivity.isTaskCancelled) {
				Log.v("background task", "do in back. not cancelled.");
				String path = paths[0];
				// A path containing "///" is split there, and only the part after it is used. For
				// example "x///y.mp4" gives "y.mp4".
				if (path.contains("///")) {
					String[] pathParts = path.split("///");
					Log.i("New Path", "" + pathParts[0]);
					Log.i("New Path", "" + pathParts[1]);
					thumbnail = ThumbnailUtils.createVideoThumbnail(
							pathParts[1], MediaStore.Video.Thumbnails.MINI_KIND);
				} else
					thumbnail = ThumbnailUtils.createVideoThumbnail(path,
							MediaStore.Video.Thumbnails.MINI_KIND);

			} else
				imageViewReference = null;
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
			// A null bitmap shows the blank drawable. If the weak reference was already cleared,
			// the resulting NullPointerException is caught and only logged.
			if (imageViewReference != null) {
				try {
					SquareImageView imageView = imageViewReference.get();
					if (bitmap == null) {
						Log.i("empty", "EMPTY");
						imageView.setImageBitmap(BitmapFactory.decodeResource(
								activity.getResources(), R.drawable.blank));
					} else {
						Log.i("not empty", "" + bitmap);
						imageView.setImageBitmap(bitmap);
					}
				} catch (NullPointerException ne) {
					ne.printStackTrace();
				}
			}
		}
	}

	/**
	 * DatePickerFragment extends the platform DialogFragment, so it is shown through the
	 * activity's platform fragment manager rather than the support one.
	 */
	private void showDatePickerDialog() {
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(activity.getFragmentManager(), "datePicker");
	}

	/**
	 * Initial picker date, used until editCanvas fills these from the item's created date. The
	 * month is zero-based, as DatePickerDialog expects.
	 */
	private int year = 2014, month = 10, day = 1;
	/**
	 * The date field of the open edit dialog. editCanvas assigns it, and the picker callbacks
	 * write into it.
	 */
	private TextView textViewDate;
	/**
	 * The date text shown when the edit dialog opened. The save button compares against it, and
	 * the picker's cancel restores it.
	 */
	private String dateString = "";

	/**
	 * Date picker for back-dating a vid station. It writes its result into textViewDate as
	 * dd/MM/yyyy.
	 */
	private class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			DatePickerDialog datepicker = new DatePickerDialog(activity, this,
					year, month, day);
			// No future date can be picked. The key listener consumes every key, and together with
			// setCancelable(false) this keeps the back key from closing the picker.
			datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());
			datepicker.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			datepicker.setCancelable(false);
			return datepicker;
		}

		@Override
		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// The picked values are first written as "d-M-yyyy" with the month made one-based,
			// then reformatted with leading zeros. For example, day 5 and month index 2 become
			// "5-3-" plus the year, then "05/03/" plus the year.
			String dateText = new StringBuilder().append(selectedDay)
					.append("-").append(selectedMonth + 1).append("-")
					.append(selectedYear).toString();
			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
			Date parsedDate;
			try {
				parsedDate = sdf.parse(dateText);
				sdf.applyPattern("dd/MM/yyyy");
				textViewDate.setText(sdf.format(parsedDate));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			textViewDate.setText(dateString);
			super.onCancel(dialog);
		}
	}
}
