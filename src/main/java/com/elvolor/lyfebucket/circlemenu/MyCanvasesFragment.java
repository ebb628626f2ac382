/*
 * Shows the signed-in user's lyfelets (BookInformation rows) and canvases (Canvases rows with
 * Permission '3') from the local SQLite database as a two-column grid of cover tiles.
 * asynctaskGetAllCanvasFromDB reads the rows on a background thread into the static listAllBook,
 * and its onPostExecute sorts them by last update, newest first, and binds them to ImageAdapter.
 * The static handler's message 11 starts a refresh: rows already listed are re-read by their
 * created time, then rows not seen before are appended, with the two created-time lists guarding
 * against duplicates. isNotified and isRefreshPending keep to one refresh at a time with at most
 * one queued. Tapping a tile opens it in the gallery activity, or in move mode moves the selected
 * contents into it; a long press offers edit, delete/remove and share.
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
import android.graphics.BitmapFactory;
import android.net.ParseException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elvolor.lyfebucket.AllImageAlbumActivity;
import com.elvolor.lyfebucket.AllImageCanvasGalleryActivity;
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

public class MyCanvasesFragment extends Fragment {

	/**
	 * Passed to LyfeBucketNotificationUtils and set to true once onPostExecute has started reading
	 * notifications from the database; being static, it keeps its value across fragment instances.
	 */
	public static boolean isNotifLoad = false;
	/**
	 * The rows the grid shows; the adapter holds the same list object. Background loads change it
	 * in place, and onPostExecute swaps in a copied, filtered or sorted list. resetAll sets it to
	 * null.
	 */
	private static ArrayList<AllBookGetSet> listAllBook;
	/**
	 * Created in onCreateView on the main thread, so its messages are handled there; only the
	 * codes 1 and 11 do anything. resetAll sets it to null.
	 */
	public static Handler handler;
	private GridView gridview;
	private SQLiteDatabase db;
	private DatabaseHandler dbHandler;
	private ImageAdapter imageAdapter;
	private static SessionManager sessionManager;
	private ProgressDialog pd;
	private AllWebServiceReader aws;
	/**
	 * Created times of the canvases already put in listAllBook; the append phase of a load skips
	 * any canvas whose created time is listed here.
	 */
	private ArrayList<Long> listCreatedTimeCanvas;
	/**
	 * Created times of the lyfelets already put in listAllBook, used the same way as
	 * listCreatedTimeCanvas; both lists are emptied only in onCreateView and after a canvas edit
	 * is saved.
	 */
	private ArrayList<Long> listCreatedTimeBook;
	private Activity activity;
	/**
	 * Assigned by editCanvas to the date field of the edit dialog; DatePickerFragment writes into
	 * it, so it is set before the picker can be opened.
	 */
	TextView textViewDate;
	/**
	 * Starting date for DatePickerDialog, with a zero-based month, as editCanvas shows by
	 * subtracting one from the parsed month; editCanvas replaces these with the canvas's created
	 * date.
	 */
	private int year = 2014, month = 10, day = 1;
	/**
	 * The created date of the canvas being edited, as dd/MM/yyyy text. Saving compares it with the
	 * date field to detect a changed date, and cancelling the picker puts it back.
	 */
	private String dateString = "";
	private TextView textViewEmptyCanvas;
	private LinearLayout llCenterLayout;
	private ProgressBar progressBar;
	/**
	 * True while a refresh load runs; it makes the load work on a copy of listAllBook and makes
	 * onPostExecute reuse the existing adapter instead of building a new one.
	 */
	private boolean isNotified = false;
	// Set when a refresh is asked for while another one runs, so that it starts after that one.
	private boolean isRefreshPending = false;

	// Resetting for releasing memory
	public static void resetAll() {
		try {
			listAllBook = null;
			handler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflates the layout, creates the helpers and empty lists, sizes the grid and starts the
	 * first load before the handler exists; this order is workable because onPostExecute runs
	 * later on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lyfeletcanvases, container, false);
		activity = getActivity();
		aws = new AllWebServiceReader();
		sessionManager = new SessionManager(activity);
		dbHandler = new DatabaseHandler(activity);
		listAllBook = new ArrayList<AllBookGetSet>();
		listCreatedTimeCanvas = new ArrayList<Long>();
		listCreatedTimeBook = new ArrayList<Long>();

		llCenterLayout = (LinearLayout) view.findViewById(R.id.llCenterLayout);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarSync);
		textViewEmptyCanvas = (TextView) view
				.findViewById(R.id.textViewNotification);
		gridview = (GridView) view.findViewById(R.id.gridview_LyfeletCanvases);
		gridview.setNumColumns(2);
		// Spacing of 2 dp converted to pixels and truncated; on a screen of density 3.0 this gives
		// 6 px.
		int ten = (int) (2 * activity.getResources()
				.getDisplayMetrics().density);
		gridview.setHorizontalSpacing(ten);
		gridview.setVerticalSpacing(ten);

		// isNotified is still false here, so this first load ends by building a new ImageAdapter.
		asynctaskGetAllCanvasFromDB();

		// Any touch on the grid hides the host activity's popup and resets its More button;
		// returning false lets the grid still scroll and handle clicks.
		gridview.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent arg1) {
				try {
					AllImageAlbumActivity.llPopup.setVisibility(View.GONE);
					AllImageAlbumActivity.btnMore
							.setBackgroundResource(R.drawable.more);
					AllImageAlbumActivity.isMoreClicked = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Log.e("msg", "msg code:  " + msg.what);
				switch (msg.what) {

				// Stops the sync spinner and shows the current empty-list text from
				// LyfeBucketUtils.
				case 1:
					progressBar.setVisibility(View.GONE);
					if (textViewEmptyCanvas != null) {
						textViewEmptyCanvas
								.setText(LyfeBucketUtils.strEmptyCanvas);
					}
					break;

				// Reloads only when an adapter already exists. With isNotified set, the reload
				// refreshes the current rows and notifies that adapter instead of replacing it.
				// While a refresh runs, a new one waits for it.
				case 11:
					if (imageAdapter != null) {
						Log.e("HANDLER","notified");
						if (isNotified) {
							// Further messages while a refresh is pending collapse into this one
							// flag, so at most one extra refresh runs.
							isRefreshPending = true;
							break;
						}
						isNotified=true;
						asynctaskGetAllCanvasFromDB();
					}
					break;
				}

				super.handleMessage(msg);
			}

		};
		return view;
	}

	/**
	 * Runs on the thread pool, so two loads can overlap. The background part first re-reads rows
	 * already listed (refresh only), then appends every qualifying row whose created time is not
	 * yet recorded. onPostExecute filters, sorts and binds the result on the main thread.
	 */
	private void asynctaskGetAllCanvasFromDB() {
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
				SQLiteDatabase db = null;
				try {
					// Reading from database, through a connection of its own
					db = new DatabaseHandler(activity).getReadableDatabase();
					
					// Refreshing the already listed items
					if (isNotified) {
						// Walks backwards so remove(i) only shifts items that were already
						// visited; with three rows, removing index 2 leaves indexes 0 and 1 in
						// place.
						for (int i = listAllBook.size() - 1; i >= 0; i--) {
							if (!listAllBook.get(i).isCanvas()) {//if LYFELET
								// A listed lyfelet is found again by user and created time, so
								// CreatedDatetime serves as its identity; the values are pasted
								// into the SQL text.
								String selectQuery = "SELECT * FROM BookInformation WHERE UserId='"
										+ sessionManager.getUserId()
										+ "' AND IsDeleted='false' AND CreatedDatetime='"
										+ listAllBook.get(i).getCreatedDate()
										+ "'";
								Cursor cursor = db.rawQuery(selectQuery, null);
								// No matching row means the lyfelet was deleted or its created
								// time changed, so it leaves the list.
								if (cursor.getCount() > 0) {
									if (cursor.moveToFirst()) {
										// When several rows share the created time, each one
										// overwrites slot i in turn, so the last row read stays.
										do {
											AllBookGetSet allbookgetset = new AllBookGetSet();
											String id = cursor.getString(cursor
													.getColumnIndex("BookId"));
											String coverimage = cursor
													.getString(cursor
															.getColumnIndex("BookCoverImage"));
											String isShared = cursor
													.getString(cursor
															.getColumnIndex("IsShared"));
											String isEdit = cursor
													.getString(cursor
															.getColumnIndex("IsEdit"));

											// Images of a lyfelet are its non-deleted NoteContent
											// rows of type image or canvas.
											String selectQueryImages = "SELECT NoteContentId, Filename FROM NoteContent"
													+ " WHERE (Filetype = 'image' OR Filetype = 'canvas')"
													+ " AND IsDeleted = 'false' AND BookId = '"
													+ id + "'";
											Cursor cursorImage = db.rawQuery(
													selectQueryImages, null);
											ArrayList<String> imgList = new ArrayList<String>();
											ArrayList<String> listIds = new ArrayList<String>();
											if (cursorImage.moveToFirst()) {
												do {
													String fileid = cursorImage.getString(cursorImage.getColumnIndex("NoteContentId"));
													listIds.add(fileid);

													String imagePath = cursorImage.getString(cursorImage.getColumnIndex("Filename"));

													// The stored Filename is resolved under the app's
													// files directory; when that path names a directory,
													// the bare Filename is kept instead.
													File fl = new File(activity.getFilesDir()+ "/" + imagePath);
													if (!fl.isDirectory()) {
														imgList.add(fl.getAbsolutePath());
													} else {
														imgList.add(imagePath);
													}

												} while (cursorImage
														.moveToNext());
											}

											// Equals listIds.size(), since every row read adds one
											// id.
											int imageCount = cursorImage
													.getCount();
											cursorImage.close();

											// Counts the ids that do not start with "note" in any
											// letter case; an id that is exactly "note" counts,
											// because the prefix test needs more than four
											// characters.
											int count = 0;
											for (int j = 0; j < listIds.size(); j++) {
												String idFile = listIds.get(j);
												if (!(idFile.length() > 4 && idFile
														.substring(0, 4)
														.equalsIgnoreCase(
																"note"))) {
													count++;
												}
											}

											// Integer percentage of counted ids: 2 of 3 ids gives
											// 200 / 3 = 66. With no ids the percentage stays 100.
											int progress = 100;
											if (listIds.size() > 0) {
												progress = (count * 100)
														/ listIds.size();
											}
											allbookgetset.setProgress(progress);
											allbookgetset.setMyBookId(id);

											allbookgetset
													.setSalt(imageCount + "");
											allbookgetset.setImages(imgList);
											if (isShared != null
													&& isShared.length() > 0) {
												allbookgetset
														.setIsShared(isShared);
											} else {
												allbookgetset
														.setIsShared("false");
											}

											if (isEdit != null
													&& isEdit.length() > 0) {
												allbookgetset.setIsEdit(isEdit);
											} else {
												allbookgetset
														.setIsEdit("false");
											}

											allbookgetset
													.setMyBookName(cursor
															.getString(cursor
																	.getColumnIndex("Name")));

											long createtime = cursor
													.getLong(cursor
															.getColumnIndex("CreatedDatetime"));
											allbookgetset
													.setCreatedDate(createtime);

											File fl = new File(
													activity.getFilesDir() + "/"
															+ coverimage);
											allbookgetset
													.setBookCoverImage(fl
															.getAbsolutePath());
											allbookgetset
													.setUpdatedDate(cursor
															.getLong(cursor
																	.getColumnIndex("LastUpdatedDatetime")));
											allbookgetset.setCanvas(false);

											// A lyfelet without images is not shown, so a refresh
											// drops one whose images are all gone.
											if (imageCount > 0) {
												listAllBook.set(i, allbookgetset);
												// Recording the created time stops the append phase
												// below from adding the same lyfelet a second time.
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
									}
								} else {
									try {
										listAllBook.remove(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								cursor.close();
							} else {
								// Canvases are matched the same way, by user, Permission '3' and
								// created time.
								String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"
										+ sessionManager.getUserId()
										+ "' AND Permission='3' AND CreatedDatetime='"
										+ listAllBook.get(i).getCreatedDate()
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

											String selectQueryImages = "SELECT CanvasFileId, FileName FROM CanvasFiles"
													+ " WHERE FileType = 'image'"
													+ " AND IsDeleted = 'false' AND CanvasId = '"
													+ id
													+ "'";
											Cursor cursorImage = db.rawQuery(
													selectQueryImages, null);
											ArrayList<String> imgList = new ArrayList<String>();
											ArrayList<String> listIds = new ArrayList<String>();
											if (cursorImage.moveToFirst()) {
												do {
													String fileid = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
													listIds.add(fileid);

													String imagePath = cursorImage.getString(cursorImage.getColumnIndex("FileName"));

													File fl = new File(activity.getFilesDir()+ "/" + imagePath);
													if (!fl.isDirectory()) {
														imgList.add(fl.getAbsolutePath());
													} else {
														imgList.add(imagePath);
													}

												} while (cursorImage.moveToNext());
											}

											int imageCount = cursorImage
													.getCount();
											cursorImage.close();

											int count = 0;
											for (int j = 0; j < listIds.size(); j++) {
												String idFile = listIds.get(j);
												// For canvases the counted ids are those that do not
												// start with "file", in any letter case.
												if (!(idFile.length() > 4 && idFile.substring(0, 4).equalsIgnoreCase("file"))) {
													count++;
												}
											}

											int progress = 100;
											if (listIds.size() > 0) {
												progress = (count * 100)
														/ listIds.size();
											}
											allbookgetset.setProgress(progress);
											allbookgetset
													.setCanvas(true);
											allbookgetset.setMyBookId(id);

											allbookgetset
													.setSalt(imageCount + "");
											allbookgetset.setImages(imgList);
											if (isShared != null
													&& isShared.length() > 0) {
												allbookgetset
														.setIsShared(isShared);
											} else {
												allbookgetset
														.setIsShared("false");
											}

											if (isEdit != null
													&& isEdit.length() > 0) {
												allbookgetset.setIsEdit(isEdit);
											} else {
												allbookgetset
														.setIsEdit("false");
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
													.setCreatedDate(createtime);
											allbookgetset
													.setUpdatedDate(cursorCanvas
															.getLong(cursorCanvas
																	.getColumnIndex("LastUpdatedDatetime")));
											File fl = new File(
													activity.getFilesDir() + "/"
															+ coverimage);
											// The cover is kept only when it is an existing file;
											// otherwise it is left empty and getView falls back to
											// the first image.
											if (fl != null
													&& !fl.isDirectory()
													&& fl.exists()) {
												allbookgetset
														.setBookCoverImage(fl
																.getAbsolutePath());
											} else {
												allbookgetset
														.setBookCoverImage("");
											}

											// A canvas titled "canvas", in any letter case, stays
											// only while it has images; any other title stays even
											// with none.
											if (title.equalsIgnoreCase("canvas")) {
												if (imageCount > 0) {
													listAllBook.set(i,
															allbookgetset);
													listCreatedTimeCanvas
															.add(createtime);
												} else {
													try {
														listAllBook
																.remove(i);
													} catch (Exception e) {
														e.printStackTrace();
													}
												}
											} else {
												listAllBook.set(i, allbookgetset);
												listCreatedTimeCanvas.add(createtime);
											}
										} while (cursorCanvas.moveToNext());
									}
								} else {
									try {
										listAllBook.remove(i);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								cursorCanvas.close();
							}
						}
					}

					// Append phase: every non-deleted lyfelet of the user is read. On a first load
					// the created-time lists are empty, so each lyfelet with images is added; on a
					// refresh only lyfelets not yet listed are added.
					String selectQuery = "SELECT * FROM BookInformation WHERE UserId='"+ sessionManager.getUserId()+ "' AND IsDeleted='false'";
					Cursor cursor = db.rawQuery(selectQuery, null);
					if (cursor.moveToFirst()) {
						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();

							String id = cursor.getString(cursor.getColumnIndex("BookId"));
							String coverimage = cursor.getString(cursor.getColumnIndex("BookCoverImage"));
							String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));
							String isEdit = cursor.getString(cursor.getColumnIndex("IsEdit"));

							String selectQueryImages = "SELECT NoteContentId, Filename FROM NoteContent"
									+ " WHERE (Filetype = 'image' OR Filetype = 'canvas')"
									+ " AND IsDeleted = 'false' AND BookId = '" + id
									+ "'";
							Cursor cursorImage = db.rawQuery(
									selectQueryImages, null);
							ArrayList<String> imgList = new ArrayList<String>();
							ArrayList<String> listIds = new ArrayList<String>();

							if (cursorImage.moveToFirst()) {
								do {
									String fileid = cursorImage.getString(cursorImage.getColumnIndex("NoteContentId"));
									listIds.add(fileid);

									String imagePath = cursorImage.getString(cursorImage.getColumnIndex("Filename"));
									File fl = new File(activity.getFilesDir()+ "/" + imagePath);
									if (!fl.isDirectory()) {
										imgList.add(fl.getAbsolutePath());
									} else {
										imgList.add(imagePath);
									}

								} while (cursorImage.moveToNext());
							}

							int imageCount = cursorImage.getCount();
							cursorImage.close();

							int count = 0;
							for (int j = 0; j < listIds.size(); j++) {
								String idFile = listIds.get(j);
								if (!(idFile.length() > 4 && idFile.substring(0, 4).equalsIgnoreCase("note"))) {
									count++;
								}
							}

							int progress = 100;
							if (listIds.size() > 0) {
								progress = (count * 100) / listIds.size();
							}
							allbookgetset.setProgress(progress);
							allbookgetset.setMyBookId(id);

							allbookgetset.setSalt(imageCount + "");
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

							allbookgetset.setMyBookName(cursor.getString(cursor.getColumnIndex("Name")));

							long createtime = cursor.getLong(cursor.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime);

							File fl = new File(activity.getFilesDir() + "/"
									+ coverimage);
							allbookgetset.setBookCoverImage(fl.getAbsolutePath());
							allbookgetset.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
							allbookgetset.setCanvas(false);
							// Both the image count and the created-time guard must pass; two rows
							// with the same created time yield only the first one read.
							if (imageCount > 0
									&& !listCreatedTimeBook.contains(createtime)) {
								listAllBook.add(allbookgetset);
								listCreatedTimeBook.add(createtime);
							}
						} while (cursor.moveToNext());
					}
					cursor.close();

					// Append phase for canvases, limited to non-deleted rows with Permission '3'.
					String selectCanvasQuery = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"
							+ sessionManager.getUserId()
							+ "' AND Permission='3'";
					Cursor cursorCanvas = db.rawQuery(selectCanvasQuery, null);
					if (cursorCanvas.moveToFirst()) {
						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();
							String id = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasId"));
							String coverimage = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasCoverImage"));
							String isShared = cursorCanvas.getString(cursorCanvas.getColumnIndex("IsShared"));
							String isEdit = cursorCanvas.getString(cursorCanvas.getColumnIndex("IsEdit"));

							String selectQueryImages = "SELECT CanvasFileId, FileName FROM CanvasFiles"
									+ " WHERE FileType = 'image'"
									+ " AND IsDeleted = 'false' AND CanvasId = '"+ id + "'";
							Cursor cursorImage = db.rawQuery(selectQueryImages,null);
							ArrayList<String> imgList = new ArrayList<String>();
							ArrayList<String> listIds = new ArrayList<String>();
							if (cursorImage.moveToFirst()) {
								do {
									String fileid = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
									listIds.add(fileid);
									String imagePath = cursorImage.getString(cursorImage.getColumnIndex("FileName"));

									File fl = new File(activity.getFilesDir()+ "/" + imagePath);
									if (!fl.isDirectory()) {
										imgList.add(fl.getAbsolutePath());
									} else {
										imgList.add(imagePath);
									}
								} while (cursorImage.moveToNext());
							}

							int imageCount = cursorImage.getCount();
							cursorImage.close();

							int count = 0;
							for (int j = 0; j < listIds.size(); j++) {
								String idFile = listIds.get(j);
								if (!(idFile.length() > 4 && idFile.substring(0, 4).equalsIgnoreCase("file"))) {
									count++;
								}
							}

							int progress = 100;
							if (listIds.size() > 0) {
								progress = (count * 100) / listIds.size();
							}
							allbookgetset.setProgress(progress);
							allbookgetset.setCanvas(true);
							allbookgetset.setMyBookId(id);
							allbookgetset.setSalt(imageCount + "");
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

							String title = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasTitle"));
							if (title == null) {
								title = "";
							}
							allbookgetset.setMyBookName(title);

							long createtime = cursorCanvas.getLong(cursorCanvas.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime);
							allbookgetset.setUpdatedDate(cursorCanvas.getLong(cursorCanvas.getColumnIndex("LastUpdatedDatetime")));

							File fl = new File(activity.getFilesDir() + "/"+ coverimage);
							if (fl != null && !fl.isDirectory() && fl.exists()) {
								allbookgetset.setBookCoverImage(fl.getAbsolutePath());
							} else {
								allbookgetset.setBookCoverImage("");
							}

							// Same rule as the refresh phase: an untitled "canvas" needs at least
							// one image, other canvases need only a new created time.
							if (title.equalsIgnoreCase("canvas")) {
								if (imageCount > 0
										&& !listCreatedTimeCanvas.contains(createtime)) {
									listAllBook.add(allbookgetset);
									listCreatedTimeCanvas.add(createtime);
								}
							} else {
								if (!listCreatedTimeCanvas.contains(createtime)) {
									listAllBook.add(allbookgetset);
									listCreatedTimeCanvas.add(createtime);
								}
							}
						} while (cursorCanvas.moveToNext());
					}
					cursorCanvas.close();
					// The finally block closes the connection again only if it is still open,
					// which covers an exception thrown before this line.
					db.close();

				} catch (Exception e) {
					// Any failure ends the read early; the rows gathered so far are kept and
					// onPostExecute still binds them.
					e.printStackTrace();
				} finally {
					if (db != null && db.isOpen())
						db.close();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Runs on the main thread once the background read has finished, whether or not it
				// failed.
				super.onPostExecute(result);
				try{
					// In move mode only the user's own unshared canvases, other than the current
					// one, are offered as targets.
					if (AllImageAlbumActivity.isForMoveContent) {
						listAllBook = filterCanvases(listAllBook);
					}
					// Sorting returns the same list object, so the adapter and listAllBook still
					// refer to one list.
					listAllBook = sort(listAllBook);
					
					// The fade-in layout animation is set only on the first load in the app,
					// marked by the shared LyfeBucketUtils flag.
					if (!LyfeBucketUtils.isMyCanvasesLoaded) {
						LyfeBucketUtils.isMyCanvasesLoaded=true;

						// Loading animation
						LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity,R.anim.layout_animation_fadein);
						gridview.setLayoutAnimation(layoutAnimationController);
					}
	
					// A refresh keeps the existing adapter and scroll position and hands it the
					// reloaded list. A first load or plain reload builds a new adapter around the
					// current listAllBook.
					if (isNotified) {
						// Hands the reloaded list to the existing adapter; being an inner class,
						// its private field can be set directly from here.
						imageAdapter.arrayData = listAllBook;
						// onPostExecute already runs on the main thread, so runOnUiThread runs
						// this block at once.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								imageAdapter.notifyDataSetChanged();
								isNotified=false;
								// A queued refresh starts only after this one has notified the
								// adapter, and isNotified is set again so the new load also reuses
								// the adapter.
								if (isRefreshPending) {
									isRefreshPending = false;
									isNotified = true;
									asynctaskGetAllCanvasFromDB();
								}
							}
						});
					} else {
						// A new adapter starts the grid at its top; when returning from a canvas's
						// content images the grid scrolls back to the saved tile position.
						imageAdapter = new ImageAdapter(activity, listAllBook);
						gridview.setAdapter(imageAdapter);
						if(AllImageAlbumActivity.isFromCanvasContentImages){
							gridview.setSelection(AllImageAlbumActivity.gridItemPosition);
						}
					}
					
						// An empty list hides the grid and shows the centred message panel.
						if(listAllBook.size()>0){
							gridview.setVisibility(View.VISIBLE);
							llCenterLayout.setVisibility(View.GONE);
						} else {
							gridview.setVisibility(View.GONE);
							llCenterLayout.setVisibility(View.VISIBLE);
							textViewEmptyCanvas.setText(LyfeBucketUtils.strEmptyCanvas);
							// The spinner is hidden here only for that exact empty text; for any
							// other text it keeps its state until handler message 1 hides it.
							if(LyfeBucketUtils.strEmptyCanvas.equals("No canvas found!")){
								progressBar.setVisibility(View.GONE);
							}
							// The message panel is made as tall as the display.
							Display display = activity.getWindowManager().getDefaultDisplay(); 
							android.view.ViewGroup.LayoutParams params = llCenterLayout.getLayoutParams();
							params.height =  display.getHeight();
							llCenterLayout.setLayoutParams(params);
							llCenterLayout.requestLayout();
						}
						
						// Autosync notification push notification check
						try {
							// Notifications are read from the database only when the network is up
							// and the helper reports they are not loaded yet.
							LyfeBucketNotificationUtils lyfeBucketNotificationUtils= new LyfeBucketNotificationUtils(activity,isNotifLoad);
							if (sessionManager.isNetworkAvailable() && !lyfeBucketNotificationUtils.getBooleanNotifLoad()) {
								isNotifLoad=true;
								lyfeBucketNotificationUtils.getNotifFromDB();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Sorts in place, latest updated date first; 5, 9 and 7 become 9, 7 and 5, and rows with equal
	 * dates keep their order because Collections.sort is stable.
	 */
	private static ArrayList<AllBookGetSet> sort(ArrayList<AllBookGetSet> result) {
		Collections.sort(result, new Comparator<AllBookGetSet>() {
			public int compare(AllBookGetSet app1, AllBookGetSet app2) {
				if (app1.getUpdatedDate() < app2.getUpdatedDate())
					return 1;
				else if (app1.getUpdatedDate() > app2.getUpdatedDate())
					return -1;
				else
					return 0;
			}
		});
		return result;
	}

	/**
	 * Returns the canvases of the list that are not shared and are not the current canvas.
	 */
	private static ArrayList<AllBookGetSet> filterCanvases(ArrayList<AllBookGetSet> list) {
		// Builds a new list, so lyfelets and the excluded canvases drop out without changing the
		// list passed in.
		ArrayList<AllBookGetSet> listCanvas = new ArrayList<AllBookGetSet>();
		for (int i = 0; i < list.size(); i++) {
			AllBookGetSet allBookGetSet = list.get(i);
			boolean isSharedFlag = false;
			// Only the exact lowercase text "true" counts as shared.
			if (allBookGetSet.getIsShared().equals("true")) {
				isSharedFlag = true;
			}
			// getCanvasId gives the canvas the contents are being moved out of, so it is excluded
			// as a target.
			if (list.get(i).isCanvas() && !isSharedFlag && !allBookGetSet.getMyBookId().equals(sessionManager.getCanvasId())) {
				listCanvas.add(list.get(i));
			}
		}
		return listCanvas;
	}

	/**
	 * Moves contents from the old canvas to the new canvas, on the WebService for synced ids and in the local database, then opens the new canvas.
	 */
	private void moveFilesToCanvas(final AllBookGetSet allBookGetSet, final String oldCanvasId,final String newCanvasId,
			final String idsSynced, final ArrayList<String> listIdsUnSynced, final int position, final boolean isSharedFlag) {
		// idsSynced is a comma-separated id list sent to the server; listIdsUnSynced is the
		// caller's list and is changed here. After a server success both sets are moved in the
		// local database. flagError reflects only the server call, and either outcome ends by
		// opening the target, at once or when the error dialog is cancelled.
		new AsyncTask<Void, Void, Void>() {
			private ProgressDialog pd;
			private boolean flagError = false;

			@Override
			protected void onPreExecute() {
				try{
					pd = new ProgressDialog(activity);
					pd.show();
					pd.setMessage("Moving...");
					pd.setCancelable(true);
				}catch(Exception e){
					e.printStackTrace();
				}
				super.onPreExecute();
			}

			/**
			 * This method is used to call web service using an http client
			 */
			private boolean moveFilesApiRequest() {
				// msg stays empty when the request, the reading of the response or the JSON
				// parsing fails, so the method then reports an error.
				String msg = "";
				String URL = LyfeBucketUtils.MOVE_CANVAS_CONTENTS;
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(URL);
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("oldCanvasId", oldCanvasId));
					nameValuePairs.add(new BasicNameValuePair("newCanvasId",newCanvasId));
					nameValuePairs.add(new BasicNameValuePair("canvasContentIds", idsSynced));
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

					// The form entity has already encoded the pairs, so clearing the list does not
					// change the request body.
					nameValuePairs.clear();

					System.gc();
					HttpResponse response = httpclient.execute(httppost);
					String serverResponse = EntityUtils.toString(response.getEntity());
					Log.i("ServerResponse FOR MOVE","" + serverResponse);

					if (serverResponse != null) {
						try {
							JSONObject jobj = new JSONObject(serverResponse);
							msg = jobj.getString("status");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Returns true for failure: any status other than "Success", ignoring case.
				return !msg.equalsIgnoreCase("Success");
			}

			@Override
			protected Void doInBackground(Void... params) {

				// Web Service call to move synced images and response parsing 
				if (idsSynced.length() > 0) {
					flagError = moveFilesApiRequest();
				}

				// After the server accepted the move, the synced ids join the local list so their
				// CanvasFiles rows are also moved to the new canvas; for "7,9" the ids 7 and 9 are
				// added.
				if (!flagError && idsSynced.length() > 0) {
					String[] idarr = idsSynced.split(",");
					for (int i = 0; i < idarr.length; i++) {
						listIdsUnSynced.add(idarr[i]);
					}

				}

				// Each listed CanvasFiles row gets the new CanvasId; a database failure is only
				// printed and still ends in the success path.
				if (listIdsUnSynced.size() > 0) {

					try {
						// Updating the local database
						db = dbHandler.getWritableDatabase();
						for (int i = 0; i < listIdsUnSynced.size(); i++) {
							String fileid = listIdsUnSynced.get(i);
							ContentValues cvMove = new ContentValues();
							cvMove.put("CanvasId", newCanvasId);
							db.update("CanvasFiles", cvMove,
									"CanvasFileId=?",
									new String[] { fileid });
						}
						db.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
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
					// The error dialog appears only after a failed server call; a local database
					// failure is not reported to the user.
					if (flagError) {
						AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
						alertDialogBuilder.setCancelable(true);
						alertDialogBuilder.setMessage("Problem moving images! Please try again...");

						// Setting Positive "OK" Button
						alertDialogBuilder.setCancelable(true).setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int id) {
										dialog.dismiss();
										dialog.cancel();

									}
								}).setOnCancelListener(new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										redirectToChild(allBookGetSet, position,isSharedFlag);
									}
								});

						AlertDialog alertDialog = alertDialogBuilder.create();
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						// Showing Alert Message
						alertDialog.show();

					} else {
						Toast.makeText(activity, "Images moved successfully.",Toast.LENGTH_SHORT).show();
						// Opening the target calls finish on the host activity, so nothing after
						// this point can rely on it.
						redirectToChild(allBookGetSet, position, isSharedFlag);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
	}

	/**
	 * Opens the tile in AllImageCanvasGalleryActivity with its image paths, id, type, title and
	 * created time, and records the opened id in the session as the current canvas or book.
	 */
	private void redirectToChild(AllBookGetSet allBookGetSet, int position, boolean isSharedFlag) {
		Intent intentImages = new Intent(activity,
				AllImageCanvasGalleryActivity.class);
		intentImages.putStringArrayListExtra("paths",
				allBookGetSet.getImages());
		intentImages.putExtra("canvasid",
				allBookGetSet.getMyBookId());
		// Canvas ids and book ids go to separate session entries, chosen by the row's type.
		if (allBookGetSet.isCanvas()) {
			sessionManager.saveCurrentCanvasId(allBookGetSet
					.getMyBookId());
			intentImages.putExtra("iscanvas", true);
		} else {
			intentImages.putExtra("iscanvas", false);
			sessionManager.saveCurrentBookId(allBookGetSet
					.getMyBookId());
		}
		// A tile named "canvas", in any letter case, is passed on as untitled.
		if (allBookGetSet.getMyBookName().equalsIgnoreCase(
				"canvas")) {
			intentImages.putExtra("isUntitled", true);
		} else {
			intentImages.putExtra("isUntitled", false);
		}
		intentImages.putExtra("tabpos", 2);
		intentImages.putExtra("gridItemPosition", position);
		// Stored in a shared LyfeBucketUtils flag rather than in the intent.
		LyfeBucketUtils.isCanvasShared = isSharedFlag;
		
		// Condition to identify self canvas for viewpermission displaying
		intentImages.putExtra("isFromMyCanvases",true);
		
		intentImages.putExtra("canvastime",
				allBookGetSet.getCreatedDate());
		intentImages.putExtra("bookname",
				allBookGetSet.getMyBookName());// Passing Canvas Title to equalize view by title 
		startActivity(intentImages);
		activity.overridePendingTransition(R.anim.slide_in_top,
				R.anim.slide_out_top);
		// The host activity is finished after the new one starts, so back navigation does not
		// return to this grid.
		activity.finish();
	}

	/**
	 * This method calls a date picker dialog to select the date
	 */
	private void showDatePickerDialog() {
		// DatePickerFragment extends the platform DialogFragment, so it is shown with the platform
		// fragment manager, not the support one.
		DialogFragment newFragment = new DatePickerFragment();
		newFragment.show(activity.getFragmentManager(), "datePicker");
	}

	/**
	 * DatePickerFragment
	 */

	private class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Opens at the year, month and day fields, which editCanvas sets from the canvas's
			// created date.
			DatePickerDialog datepicker = new DatePickerDialog(activity, this,
					year, month, day);
			// Dates after now cannot be picked.
			datepicker.getDatePicker().setMaxDate(System.currentTimeMillis());

			// Consuming every key, back included, together with setCancelable(false), leaves only
			// the dialog's buttons to close it.
			datepicker.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			datepicker.setCancelable(false);
			return datepicker;
		}

		public void onDateSet(DatePicker view, int selectedYear,
				int selectedMonth, int selectedDay) {
			// Builds day-month-year text and reformats it with two-digit fields, so day 5 with
			// month index 2 becomes 05/03 followed by the year; this matches the dd/MM/yyyy text
			// held in dateString.
			String str = selectedDay + "-" + (selectedMonth + 1) + "-"
					+ selectedYear;
			SimpleDateFormat sdf = new SimpleDateFormat("d-M-yyyy");
			try {
				// SimpleDateFormat.parse throws java.text.ParseException; the android.net one is
				// caught as well.
				Date d = sdf.parse(str);
				sdf.applyPattern("dd/MM/yyyy");
				textViewDate.setText(sdf.format(d));
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Restores the date the edit dialog opened with.
			textViewDate.setText(dateString);
			super.onCancel(dialog);
		}
	}

	/**
	 * Grid View Adapter Class
	 * */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		private Context mContext;
		/**
		 * The same list object the adapter was built with, until onPostExecute hands it a reloaded
		 * list; editCanvas replaces rows in it by position.
		 */
		private ArrayList<AllBookGetSet> arrayData;

		public ImageAdapter(Context mContex, ArrayList<AllBookGetSet> listAllBook) {
			mContext = mContex;
			arrayData = listAllBook;
			// The LayoutInflator allows a View to obtain the individual
			// Elements within the view when it is created.
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The lyfelet and canvas counts are used only for the log line below.
			int lyfeletcount=0;
			int canvascount=0;
			for (AllBookGetSet getSet : listAllBook) {
				if(getSet.isCanvas()){
					canvascount++;
				} else {
					lyfeletcount++;
				}
			}
			Log.v("canvas count","lyfelet count="+lyfeletcount+"  && canvascount="+canvascount);
		}

		@Override
		public int getCount() {
			return arrayData.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself; the rows are read from arrayData directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * This method is to get format String Date From format Long Date time
		 */
		public String convertDateToStringForDateText(long dateMillis) {
			String date_ = "";
			Date date = new Date(dateMillis);
			// Formats with the default locale and time zone as weekday, two-digit day, short month
			// and four-digit year.
			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM, yyyy");
			date_ = dateFormat.format(date);
			return date_;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A row counts as shared only when its shared text is exactly "true"; the result is
			// copied into a final for the listeners.
			final AllBookGetSet allBookGetSet = arrayData.get(position);
			boolean isSharedFlag = false;
			final String isShared = allBookGetSet.getIsShared();
			if (isShared.equals("true")) {
				isSharedFlag = true;
			}
			final boolean shared = isSharedFlag;
			ViewHolder holder;
			// Child views are looked up once per inflated row and kept in a ViewHolder in the
			// view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.rowview_album_gallery_doublephotogrid, parent,false);
				holder.imgAppLogo1 = (SquareImageView) convertView.findViewById(R.id.albumPicture);
				holder.textViewTitle = (TextView) convertView.findViewById(R.id.albumText);
				holder.textViewDate = (TextView) convertView.findViewById(R.id.albumDate);
				holder.textViewCount = (TextView) convertView.findViewById(R.id.albumTextCount);
				holder.txtCanvasIsShared = (TextView) convertView.findViewById(R.id.txtCanvasOwnerName);
				holder.imageIsLyfelet=(ImageView)convertView.findViewById(R.id.imageIsLyfelet);
				holder.txtMove=(TextView)convertView.findViewById(R.id.txtMove);

				holder.rlProgress = (RelativeLayout) convertView.findViewById(R.id.rlProgress);
				holder.txtProgress = (TextView) convertView.findViewById(R.id.txtProgress);
				holder.mProgress = (ProgressBar) convertView.findViewById(R.id.circle_progress_bar);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final String name = allBookGetSet.getMyBookName();
			// The salt value holds the image count set during the load, as text.
			final String count = allBookGetSet.getSalt().trim();

			holder.textViewTitle.setText(name.toUpperCase());
			holder.textViewCount.setText(count);
			holder.textViewDate.setText(convertDateToStringForDateText(allBookGetSet.getCreatedDate()));
			
			// The move label shows only on canvas tiles while move mode is on.
			if(allBookGetSet.isCanvas() && AllImageAlbumActivity.isForMoveContent){
				holder.txtMove.setVisibility(View.VISIBLE);
			} else {
				holder.txtMove.setVisibility(View.GONE);
			}

			if (shared) {
				holder.txtCanvasIsShared.setVisibility(View.VISIBLE);
			} else {
				holder.txtCanvasIsShared.setVisibility(View.GONE);
			}
			if (allBookGetSet.isCanvas()) {
				holder.imageIsLyfelet.setVisibility(View.GONE);
			} else {
				holder.imageIsLyfelet.setVisibility(View.VISIBLE);
			}
			ArrayList<String> list = allBookGetSet.getImages();
			// The overlay is always shown: the text gives the number of image paths and the ring
			// the progress percentage from the load.
			holder.rlProgress.setVisibility(View.VISIBLE);

			holder.txtProgress.setText(list.size() + "");
			holder.mProgress.setProgress(allBookGetSet.getProgress());
			// The cover is used when it is set and its file exists, otherwise the first image; an
			// empty cover with two images shows the first image, and with no images the tile stays
			// blank.
			String path = "";
			if (allBookGetSet.getBookCoverImage() == null
					|| allBookGetSet.getBookCoverImage().length() <= 0) {
				if (list.size() > 0)
					path = list.get(0);
			} else {
				path = allBookGetSet.getBookCoverImage();
				if (!new File(path).exists()) {
					if (list.size() > 0)
						path = list.get(0);
				}
			}
			if (path != null && path.length() > 0) {
				Picasso.with(mContext).load(new File(path))
				.placeholder(R.drawable.blank).centerCrop().fit()
				.error(R.drawable.blank).into(holder.imgAppLogo1);
			} else {
				// Cancelling stops an earlier load for a recycled view from filling it with
				// another row's image later.
				Picasso.with(mContext).cancelRequest(holder.imgAppLogo1);
				holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(),R.drawable.blank));
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In move mode a canvas tile is the move target; any other tap opens the tile.
					if (allBookGetSet.isCanvas() && AllImageAlbumActivity.isForMoveContent) {
						Log.d("MOVED IDS","old canvas id = " + sessionManager.getCanvasId()+ "  & new canvas id-name = "+ allBookGetSet.getMyBookId()+ "-"+allBookGetSet.getMyBookName());
						String contentIds = "";
						ArrayList<String> listIdsDB = new ArrayList<String>();
						// Ids longer than four characters starting with "file" go to listIdsDB;
						// the rest are joined with commas, so "file12", "7", "9" give listIdsDB
						// [file12] and "7,9".
						for (int i = 0; i < AllImageAlbumActivity.contentIdList .size(); i++) {
							String fileid = AllImageAlbumActivity.contentIdList.get(i);
							if (fileid.length() > 4 && fileid.substring(0, 4).equalsIgnoreCase("file")) {
								listIdsDB.add(fileid);
							} else {
								if (contentIds.length() > 0) {
									contentIds = contentIds + "," + fileid;
								} else {
									contentIds = contentIds + fileid;
								}
							}
						}
						Log.d("MOVED IDS", "synced ids = " +contentIds);
						for (int i = 0; i < listIdsDB.size(); i++) {
							Log.d("MOVED IDS","unsynced id = " +listIdsDB.get(i));
						}
						
						// Comma-joined ids need the server, so they are refused while offline; a
						// move of only listIdsDB ids goes ahead offline.
						if (!sessionManager.isNetworkAvailable() && contentIds.trim().length() != 0) {
							Toast.makeText(activity, "No internet connection!",Toast.LENGTH_SHORT).show();
							return;
						} else if (allBookGetSet.getMyBookId().length() > 6 && allBookGetSet.getMyBookId().substring(0, 6).equalsIgnoreCase("canvas") && contentIds.trim().length()>0) {
							// A target whose id starts with "canvas" cannot receive server-side
							// contents; a move of only listIdsDB ids is still allowed.
							Toast.makeText(activity,"Can't move images here, canvas is not sync yet.",Toast.LENGTH_LONG).show();
						} else {
							// Move mode ends before the task starts, so the tiles return to normal
							// taps.
							AllImageAlbumActivity.isForMoveContent=false;
							moveFilesToCanvas(allBookGetSet,sessionManager.getCanvasId(), allBookGetSet.getMyBookId(),contentIds.trim(), listIdsDB, position, shared);
						}
					} else {
						redirectToChild(allBookGetSet, position, shared);
					}
				}
			});

			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					
					// In move mode a long press on a canvas does nothing but still consumes the
					// event.
					if (allBookGetSet.isCanvas() && AllImageAlbumActivity.isForMoveContent) {
					} else {
					// A tile named "canvas" offers no actions.
					if (name.equalsIgnoreCase("canvas")) {
						Toast.makeText(activity, "You cannot perform any action for this canvas.", Toast.LENGTH_LONG).show();
						return true;
					}

					final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.book_click_dialog_new);
					dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

					TextView view = (TextView) dialog
							.findViewById(R.id.textViewOptionsTitle);

					final LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
					final LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
					final LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);

					TextView txtDelete = (TextView) dialog.findViewById(R.id.txtDelete);
					// A shared canvas can only be removed, so the share option and its separator
					// are hidden.
					if (shared) {
						txtDelete.setText("Remove");
						ll_share.setVisibility(View.GONE);
						dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
					} else {
						txtDelete.setText("Delete");
					}

					dialog.show();

					ll_edit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Lyfelets and shared canvases get only a message; own canvases open
							// the edit dialog directly.
							if (allBookGetSet.isCanvas()) {
								if (shared) {
									Toast.makeText(activity,"You cannot edit shared Canvas.", Toast.LENGTH_SHORT).show();
								} else {
									editCanvas(allBookGetSet, position);
								}
							} else {
								Toast.makeText(activity,"Sorry, Lyfelet cannot be edited from here.", Toast.LENGTH_LONG).show();
							}
						}
					});

					ll_delete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Removing a shared canvas needs the network; deleting one's own does
							// not.
							if (allBookGetSet.isCanvas()) {
								if (shared) {
									if (sessionManager.isNetworkAvailable()) {
										deleteCanvas();
									} else {
										Toast.makeText(activity,"No internet connection!",Toast.LENGTH_SHORT).show();
									}
								} else {
									deleteCanvas();
								}
							} else {
								Toast.makeText(activity,"Sorry, Lyfelet cannot be deleted from here.", Toast.LENGTH_LONG).show();
							}
						}

						// Asks for confirmation, then deletes or removes the canvas in a
						// background task, wording it as "Remove" for shared canvases.
						public void deleteCanvas() {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
							String msg = "Are you sure you want to delete this Canvas?";
							String text = "Delete";
							if (shared) {
								msg = "Are you sure you want to remove this shared Canvas?";
								text = "Remove";
							}
							alertDialogBuilder.setMessage(msg);
							// Setting Positive Button
							alertDialogBuilder
									.setCancelable(true)
									.setPositiveButton(text,new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
													new AsyncTask<Void, Void, Void>() {
														private boolean isSuccess = false;
														@Override
														protected void onPreExecute() {
															try {
																pd = new ProgressDialog(activity);
																if (shared) {
																	pd.setMessage("Removing...");
																} else {
																	pd.setMessage("Deleting...");
																}
																pd.setCancelable(true);
																pd.show();
															} catch (Exception e) {
																e.printStackTrace();
															}
															super.onPreExecute();
														}
														@Override
														protected Void doInBackground(Void... arg0) {
															try {
																// The id is read by position from listAllBook, the
																// list the adapter was given.
																String id = listAllBook.get(position).getMyBookId();
																// Ids starting with "canvas" are deleted outright,
																// row and files; shared canvases are removed on the
																// server; other own canvases are only marked
																// IsDeleted 'true'.
																if (id.length() > 6&& id.substring(0, 6).equalsIgnoreCase("canvas")) {
																	isSuccess = true;
																	Log.v("id to delete", id);
																	deleteFromPrivateDB();
																} else if (shared) {
																	Log.v("delete canvas ISSHARED", isShared + "");

																	String url = LyfeBucketUtils.DELETE_SHARED_CANVAS
																			+ "CanvasId="+ id+ "&UserAccountId="+ sessionManager.getUserId();
																	// Spaces in the built URL are sent as %20.
																	String strdeleteCanvas = aws.ReadService(url.replaceAll(" ","%20"));
																	JSONObject jsonObject = new JSONObject(strdeleteCanvas);
																	Log.v("delete canvas url", url);
																	Log.v("delete canvas response",strdeleteCanvas);

																	String strResponseCreatebook = jsonObject.getString("status");
																	try {
																		Log.i("SubscribeRes",strResponseCreatebook);

																		// Only a "Success" status, ignoring case, counts; a
																		// failed read or parse ends in the outer catch as a
																		// failure.
																		if (strResponseCreatebook.equalsIgnoreCase("Success")) {
																			isSuccess = true;
																		} else {
																			isSuccess = false;
																		}

																	} catch (Exception e) {
																		isSuccess = false;
																		e.printStackTrace();
																	}
																} else {
																	isSuccess = true;

																	db = dbHandler.getWritableDatabase();
																	ContentValues cvdelete = new ContentValues();
																	cvdelete.put("IsDeleted", "true");
																	db.update("Canvases",cvdelete,"CanvasId=?", new String[] { id });
																	db.close();
																}
															} catch (Exception e) {
																isSuccess = false;
																e.printStackTrace();
															}
															return null;
														}

														// Deletes the Canvases row, then the files named in
														// its CanvasFiles rows, then those rows; the file
														// names must be read before the rows go. It runs in
														// the background for ids starting with "canvas" and
														// on the main thread after a shared removal
														// succeeds.
														private void deleteFromPrivateDB() {
															Log.e("canvaslist", "id to delete:"+ allBookGetSet.getMyBookId());
															try {
																db = dbHandler.getWritableDatabase();
																db.execSQL("DELETE FROM Canvases WHERE CanvasId='"+ allBookGetSet.getMyBookId() + "'");
																Log.e("canvaslist",allBookGetSet.getMyBookId()+ " is deleted.");

																String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasId='"+ allBookGetSet.getMyBookId() + "'";
																Cursor cursor = db.rawQuery(selectQuery,null);

																if (cursor.moveToFirst()) {
																	do {
																		String name = cursor.getString(cursor.getColumnIndex("FileName"));
																		Log.e("canvaslist","canvasfile to delete : "+ name);

																		File f = new File(activity.getFilesDir()+ "/" + name);
																		if (!f.isDirectory() && f.exists()) {
																			f.delete();
																		}
																	} while (cursor.moveToNext());
																}
																cursor.close();

																db.execSQL("DELETE FROM CanvasFiles WHERE CanvasId='"+ allBookGetSet.getMyBookId() + "'");
																Log.e("canvaslist",allBookGetSet.getMyBookId()+ " is deleted from canvasfiles.");
																db.close();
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
																// On success the row object leaves listAllBook; when
																// the adapter is then empty a refresh load runs,
																// otherwise the grid is just notified.
																if (isSuccess) {
																	if (shared) {
																		
																		deleteFromPrivateDB();
																		listAllBook.remove(allBookGetSet);
																		Toast.makeText(activity,"Canvas removed successfully.",Toast.LENGTH_SHORT).show();
																		
																		// The refresh is started without checking
																		// isNotified, so it can overlap a refresh already
																		// running.
																		if (imageAdapter.getCount() < 1) {
																			isNotified = true;
																			asynctaskGetAllCanvasFromDB();
																		} else {
																			notifyDataSetChanged();
																		}
																	} else {
																		listAllBook .remove(allBookGetSet);
																		Toast.makeText(activity,"Canvas deleted successfully.",Toast.LENGTH_SHORT).show();
																		
																		if (imageAdapter.getCount() < 1) {
																			isNotified = true;
																			asynctaskGetAllCanvasFromDB();
																		} else {
																			notifyDataSetChanged();
																		}
																	}
																} else {
																	Toast.makeText(activity,"Problem deleting canvas! Please try again...",Toast.LENGTH_SHORT).show();
																}
															} catch (Exception e) {
																Toast.makeText(activity,"Problem deleting canvas! Please try again...",Toast.LENGTH_SHORT).show();
																e.printStackTrace();
															}
														}
													}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
												}
											})

									.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int id) {
													dialog.cancel();
												}
											});

							AlertDialog alertDialog = alertDialogBuilder.create();
							alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// Showing Alert Message
							alertDialog.show();
						}
					});

					ll_share.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// Sharing needs a canvas, the network, ownership and an id that does
							// not start with "canvas".
							if (allBookGetSet.isCanvas()) {
								try {
									if (sessionManager.isNetworkAvailable()) {
										if (!shared) {
											if (allBookGetSet.getMyBookId().length() > 6 && allBookGetSet.getMyBookId().substring(0, 6).equalsIgnoreCase("canvas")) {
												Toast.makeText(activity,"Please wait a while, canvas is not sync yet.",Toast.LENGTH_LONG).show();
											} else {
												 AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
												 alertDialogBuilder.setCancelable(true);
												 alertDialogBuilder.setMessage("Do you want to share this Canvas?");
												
												 // Setting Positive "Share" Button
												 alertDialogBuilder.setCancelable(
												 true).setPositiveButton("Share",
												 new DialogInterface.OnClickListener() {
												 public void onClick(
												 DialogInterface dialog,
												 int id) {
												 dialog.dismiss();
												 dialog.cancel();
												 // Passes the content type, canvas id, tab and tile
												 // position to the friend list screen.
												 Intent intent = new Intent(activity, MyFriendListFragment.class);
												 intent.putExtra("type", "canvas");
												 intent.putExtra("id",allBookGetSet.getMyBookId());
												 intent.putExtra("tabpos", 2);
												 intent.putExtra("gridItemPosition", position);
												 activity.startActivity(intent);
												 activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
												 }
												 }).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog, int id) {
																	dialog.cancel();
																}
															});
												
												 AlertDialog alertDialog = alertDialogBuilder.create();
												 alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
												 // Showing Alert Message
												 alertDialog.show();
											}
									 
										} else {
											Toast.makeText(
											activity,
											"You do not have permission to share this Canvas.",
											Toast.LENGTH_LONG).show();
										}

									} else {
										Toast.makeText(activity,"No internet connection!",Toast.LENGTH_SHORT).show();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								Toast.makeText(activity,"Sorry, Lyfelet cannot be shared from here.", Toast.LENGTH_LONG).show();
							}
						}
					});

					}
					return true;
				}
			});
			return convertView;
		}

		/**
		 * This method is for Edit canvas 
		 */
		private void editCanvas(final AllBookGetSet allBookGetSet,
				final int position) {
			// Shows a title and date dialog prefilled from the canvas. Saving writes the title,
			// the last-updated time and, when the date changed, the created time to the Canvases
			// row, then starts a full reload.
			final Dialog d = new Dialog(activity,
					android.R.style.Theme_Translucent_NoTitleBar);
			d.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			LayoutInflater layoutInflater = LayoutInflater.from(activity);
			View promptView = layoutInflater.inflate(
					R.layout.dialog_note_content_image_title, null);
			d.setContentView(promptView);
			d.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

			final TextView tvtitle = (TextView) d
					.findViewById(R.id.textViewTitle);

			final EditText edtTitle = (EditText) d
					.findViewById(R.id.editText_noteContentTitle);
			edtTitle.setHint("Canvas Title*");

			final Button btnSave = (Button) d.findViewById(R.id.btn_save);
			final Button btnCancel = (Button) d.findViewById(R.id.btn_cancel);
			btnCancel.setVisibility(View.GONE);
			edtTitle.requestFocus();
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Forces the soft keyboard open for the title field.
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
			d.show();
			final LinearLayout llCal = (LinearLayout) d.findViewById(R.id.llCalander);
			llCal.setVisibility(View.VISIBLE);
			tvtitle.setText("Update Canvas");
			btnSave.setText("Update");
			d.findViewById(R.id.textView).setVisibility(View.GONE);
			// Points the shared date field at this dialog, so the date picker writes into it.
			textViewDate = (TextView) d.findViewById(R.id.editTextDate);
			textViewDate.setHint("Create back dated canvas");
			llCal.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(llCal.getWindowToken(), 0);
					showDatePickerDialog();
				}
			});

			final String title = allBookGetSet.getMyBookName();
			// Prefills only when a title exists; otherwise dateString and the picker date keep
			// their earlier values.
			if (title != null && !title.equals("") && title.length() > 0) {
				edtTitle.setText(title + "");
				edtTitle.setSelection(title.length());
				dateString = Time.convertDateToStringForLyfelet(allBookGetSet
						.getCreatedDate());
				// The split expects day/month/year separated by "/": text of 05/03 with a year
				// gives day 5 and month index 2.
				String[] array = dateString.split("/");
				day = Integer.parseInt(array[0]);
				month = Integer.parseInt(array[1]) - 1;
				year = Integer.parseInt(array[2]);
				textViewDate.setText(dateString);
			}

			btnSave.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// An empty or blank title is refused, and so is "canvas" in any letter
						// case.
						if (edtTitle.getText().toString().trim().length() > 0) {
							
							if(edtTitle.getText().toString().trim().equalsIgnoreCase("canvas")){
								Toast.makeText(activity, "You cannot use this title.", Toast.LENGTH_LONG).show();
								return;
							} else {
								edtTitle.requestFocus();
								db = dbHandler.getWritableDatabase();
								ContentValues cv = new ContentValues();
								Calendar c1 = Calendar.getInstance();
								// The current time with milliseconds set to zero becomes the new
								// updated date.
								c1.set(Calendar.MILLISECOND, 0);
								long milli = c1.getTimeInMillis();
								InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(edtTitle.getWindowToken(),0);
								allBookGetSet.setMyBookName(edtTitle.getText().toString());
								// The updated date moves to now only when the title or the date
								// text changed; otherwise the stored value is written back
								// unchanged.
								if (!edtTitle.getText().toString().equals(title)) {
									
									allBookGetSet.setUpdatedDate(milli);
								}
								// A changed date also replaces the created date, which the refresh
								// phase uses to find the row again.
								if (!dateString.equals(textViewDate.getText().toString())) {
									
									allBookGetSet.setUpdatedDate(milli);
									long createtime = Time.convertToLongLyfelet(textViewDate.getText().toString());
									allBookGetSet.setCreatedDate(createtime);
									cv.put("CreatedDatetime", createtime);
								}
									cv.put("CanvasTitle",edtTitle.getText().toString());
									cv.put("LastUpdatedDatetime", allBookGetSet.getUpdatedDate());
									db.update("Canvases", cv, "CanvasId=?",new String[] { allBookGetSet
													.getMyBookId() });
									db.close();
									// The edited row is shown at once, before the reload.
									arrayData.set(position, allBookGetSet);
									imageAdapter.notifyDataSetChanged();

									// Fresh lists make the reload rebuild everything; with
									// isNotified false it ends by building a new adapter.
									listAllBook = new ArrayList<AllBookGetSet>();

									listCreatedTimeCanvas = new ArrayList<Long>();
									listCreatedTimeBook = new ArrayList<Long>();

									asynctaskGetAllCanvasFromDB();

									d.dismiss();

									Toast.makeText(activity,"Canvas updated.", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(activity,"Sorry, Canvas cannot be created without its title.",Toast.LENGTH_LONG).show();
						}

					} catch (Exception e) {
						Toast.makeText(activity,"Problem updating canvas! Please try again...",Toast.LENGTH_SHORT).show();
						e.printStackTrace();
					}

				}
			});

			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					edtTitle.requestFocus();
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edtTitle.getWindowToken(), 0);
					d.dismiss();
				}
			});

		}

		/**
		 * Holds a row's child views in the row's tag so getView can reuse them.
		 */
		private class ViewHolder {
			private SquareImageView imgAppLogo1;
			private TextView textViewTitle, textViewDate, textViewCount,
					txtCanvasIsShared;
			private RelativeLayout rlProgress;
			private TextView txtProgress;
			private ImageView imageIsLyfelet;
			private TextView txtMove;
			private ProgressBar mProgress;
		}

		/**
		 * This method is getting user's canvas permission from WebService 
		 */
		private void getCanvasPermission(final AllBookGetSet allBookGetSet,
				final int position) {
			// Asks the server whether the user may edit the canvas: a "permission" value of "true"
			// opens editCanvas, other values show a refusal, and any failure shows an error
			// dialog.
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
						// The configured URL gets the user id appended, then the canvas id as a
						// CanvasId parameter.
						String url = LyfeBucketUtils.GET_CANVAS_PERMISSION;
						url = url + sessionManager.getUserId() + "&CanvasId="
								+ allBookGetSet.getMyBookId();
						String response = aws.ReadService(url);
						JSONObject jobj = new JSONObject(response);
						// getString throws when the key is absent, which ends in the JSONException
						// branch as an error.
						String permission = jobj.getString("permission");
						if (permission == null || permission.length() == 0) {
							permission = "false";
						}
						// Only the exact text "true" grants permission; an empty value is treated
						// as "false".
						if (permission.equals("true")) {
							flagPermission = true;
						} else {
							flagPermission = false;
						}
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
						// An error takes precedence over the permission result.
						if (flagError) {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									activity);
							alertDialogBuilder.setCancelable(true);
							alertDialogBuilder
									.setMessage("Request could not complete for edit permission. Please try again later.");

							// Setting Positive "OK" Button
							alertDialogBuilder.setCancelable(true)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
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
							// Showing Alert Message
							alertDialog.show();

						} else if (flagPermission) {
							// Permission granted opens the same edit dialog used from the
							// long-press menu.
							editCanvas(allBookGetSet, position);
						} else {
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
									activity);
							alertDialogBuilder.setCancelable(true);
							alertDialogBuilder
									.setMessage("You do not have permission to edit this Canvas.");

							// Setting Positive "OK" Button
							alertDialogBuilder.setCancelable(true)
									.setPositiveButton("OK",
											new DialogInterface.OnClickListener() {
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
							// Showing Alert Message
							alertDialog.show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
		}
	}
}
