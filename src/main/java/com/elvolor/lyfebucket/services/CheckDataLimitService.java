/*
 * Works out whether the signed-in user has used up their storage package or their account has
 * expired, and records the outcome as flags in SessionManager. onHandleIntent starts
 * GetLocalDataLimit on the AsyncTask thread pool. Its background step walks the local SQLite
 * tables for books, notes, canvases, video stations and buckets whose ids mark them as not yet on
 * the server, and adds up the byte sizes of their files on disk. Its onPostExecute stores that
 * local total in the session and then calls getServerData, which asks the web service for server
 * usage, package size and expiry and compares server plus local usage with the package. When the
 * server answer is missing or unusable, the comparison falls back to the server usage and package
 * limit cached in the session.
 */
package com.elvolor.lyfebucket.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.pojo.BucketGetSet;
import com.elvolor.lyfebucket.pojo.CanvasGetSet;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.pojo.UnSyncListContent;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckDataLimitService extends IntentService {

	/**
	 * Returned by onBind; bound callers in this package use getService to reach this instance
	 * directly.
	 */
	private final IBinder mBinder = new ServiceBinder();
	private String TAG = "CheckDataLimitService";
	private SessionManager sessionManager;
	
	public CheckDataLimitService() {
		// The name passed to IntentService is used for the worker thread that runs onHandleIntent.
		super("CheckDataLimitService");
	}

	public class ServiceBinder extends Binder {
		CheckDataLimitService getService() {
			return CheckDataLimitService.this;
		}
	}

	@Override
	public void onDestroy() {
		// Clears the static running flag that onCreate raised, so the flag is true only while this
		// service instance exists.
		super.onDestroy();
		LyfeBucketUtils.IS_DATA_CHECK_RUNNING = false;
		Log.e(TAG, "ended");
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		// Raises the running flag and creates the SessionManager that both background tasks read
		// and write; Android runs onCreate before any onHandleIntent, so sessionManager is set
		// before the tasks use it.
		super.onCreate();
		LyfeBucketUtils.IS_DATA_CHECK_RUNNING = true;
		sessionManager = new SessionManager(this);
		Log.e(TAG, "started");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// The intent's contents are never read. Work is handed to an AsyncTask on
		// THREAD_POOL_EXECUTOR, so this method returns as soon as the task is queued, and the
		// results reach the session later through the tasks' onPostExecute callbacks.
		try {
			GetLocalDataLimit getLocalDataLimit = new GetLocalDataLimit();
			getLocalDataLimit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new Void[] { null });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Second stage of the check, called only from GetLocalDataLimit.onPostExecute with the local
	 * byte total it has just measured.
	 */
	private void getServerData(final double totalDataSizeLocal) {
		new AsyncTask<Void, Void, Void>() {

			private AllWebServiceReader aws = null;
			// Starts as "fail" so that any network or parse error leaves the check on the fallback
			// path that uses cached session values.
			private String status = "fail";
			private double totalDataSizeUsed = 0.0;
			private double packageLimitInBytes = 0;
			private boolean isAccountExpired = false;

			@Override
			protected void onPreExecute() {
				aws = new AllWebServiceReader();
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// The request URL is CHECK_DATA_LIMIT with the user id appended. The JSON
					// fields are read in order: status, totalUsage, packageLimitInBytes,
					// isAccountExpired. A missing key throws at that point, and every field after
					// it keeps its default.
					final String response = aws
							.ReadService(LyfeBucketUtils.CHECK_DATA_LIMIT
									+ sessionManager.getUserId());
					Log.e("Total Usage data response", "" + response);
					JSONObject jsonObject = new JSONObject(response);

					status = jsonObject.getString("status");
					totalDataSizeUsed = jsonObject.getDouble("totalUsage");
					packageLimitInBytes = jsonObject.getDouble("packageLimitInBytes");
					isAccountExpired = jsonObject
							.getBoolean("isAccountExpired");

				} catch (JSONException jse) {
					jse.printStackTrace();
				} catch (Exception jse) {
					jse.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// The comparison ignores case, so "success" and "SUCCESS" also count as a
					// success reply.
					if (status.equalsIgnoreCase("Success")) {
						// Caching server usage and package size here lets a later run that cannot
						// reach the server still compare against the last known values.
						sessionManager.setServerDataLimit((float)totalDataSizeUsed);
						sessionManager.setPackageLimit((long)packageLimitInBytes);
						
						// Doubles are added first and then truncated to whole bytes. For example,
						// server 83886080.0 plus local 31457280.0 gives 115343360, and a package
						// of 104857600 leaves -10485760 available.
						final long totalDataSize = (long) (totalDataSizeUsed + totalDataSizeLocal);
						final long availableDataSize = ((long)packageLimitInBytes - totalDataSize);
						
						System.out.println("current package = " + LyfeBucketUtils.bytesToHuman((long)packageLimitInBytes));
						System.out.println("server data size = " + LyfeBucketUtils.bytesToHuman((long)totalDataSizeUsed));			
						System.out.println("local data size = " + LyfeBucketUtils.bytesToHuman((long)totalDataSizeLocal));
						System.out.println("total data size = " + LyfeBucketUtils.bytesToHuman(totalDataSize));
						System.out.println("available data size = " + LyfeBucketUtils.bytesToHuman(availableDataSize));
						
						// An expired account takes precedence over usage. It sets the exceeded and
						// date-time flags and clears the data flag, whatever the byte totals are.
						if (isAccountExpired) {
							sessionManager.setDataLimitExceededFlag(true);
							sessionManager.setInvalidDateTimeLimitFlag(true);
							sessionManager.setInvalidDataLimitFlag(false);
							Log.e("DATA LIMIT",
									"*****   PACKAGE HAS BEEN EXPIRED!   *****");
						} else {									
							// Uses >=, so usage exactly equal to the package size already counts
							// as exceeded. Using the worked example above, 115343360 >= 104857600
							// sets exceeded and data-limit true and clears the date-time flag.
							if (totalDataSize >= ((long)packageLimitInBytes)) {

								sessionManager.setDataLimitExceededFlag(true);
								sessionManager
										.setInvalidDateTimeLimitFlag(false);
								sessionManager.setInvalidDataLimitFlag(true);
								Log.e("DATA LIMIT",
										"*****   LIMIT HAS BEEN EXCEEDED!   *****");
							} else {
								// Below the limit, all three flags are cleared. This undoes any
								// earlier exceeded or expired state.
								sessionManager
										.setDataLimitExceededFlag(false);
								sessionManager
										.setInvalidDateTimeLimitFlag(false);
								sessionManager
										.setInvalidDataLimitFlag(false);
							}
						}
					} else {
						System.out.println("data check service failed");
		                // Fallback when the reply is not a success. It sums the cached server
		                // usage and the local usage that GetLocalDataLimit stored just before this
		                // task started, then compares the sum with the cached package size. Expiry
		                // is not considered on this path.
		                long currentPkg = (long) sessionManager.getPackageLimit();
						long totalDataSize =  (long) 
								(sessionManager.getServerDataLimit() + sessionManager.getLocalDataLimit());
						
						if (totalDataSize >= currentPkg) {
							sessionManager.setDataLimitExceededFlag(true);
							sessionManager
									.setInvalidDateTimeLimitFlag(false);
							sessionManager.setInvalidDataLimitFlag(true);
							Log.e("DATA LIMIT",
									"*****   LIMIT HAS BEEN EXCEEDED!   *****");
						} else {
							sessionManager.setDataLimitExceededFlag(false);
							sessionManager
									.setInvalidDateTimeLimitFlag(false);
							sessionManager.setInvalidDataLimitFlag(false);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception in the handling above, for example from logging or the session
					// calls, lands here and repeats the same cached-value comparison as the
					// non-success branch.
					long currentPkg = (long) sessionManager.getPackageLimit();
					long totalDataSize =  (long) 
							(sessionManager.getServerDataLimit() + sessionManager.getLocalDataLimit());
					
					if (totalDataSize >= currentPkg) {
						sessionManager.setDataLimitExceededFlag(true);
						sessionManager
								.setInvalidDateTimeLimitFlag(false);
						sessionManager.setInvalidDataLimitFlag(true);
						Log.e("DATA LIMIT",
								"*****   LIMIT HAS BEEN EXCEEDED!   *****");
					} else {
						sessionManager.setDataLimitExceededFlag(false);
						sessionManager
								.setInvalidDateTimeLimitFlag(false);
						sessionManager.setInvalidDataLimitFlag(false);
					}
				}
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * First stage of the check. It measures bytes held in local files that belong to records not
	 * yet on the server, and passes the total to getServerData. Along the way it also builds lists
	 * of those records for each content type.
	 */
	private class GetLocalDataLimit extends AsyncTask<Void, Void, Void> {
		/**
		 * Running byte total, added to by every file that exists on disk. Files that are missing
		 * add nothing.
		 */
		private double totalDataSizeUsed = 0.0;
		private DatabaseHandler dbHandler;
		private SQLiteDatabase db;
		private ArrayList<BucketGetSet> bucketList;
		private ArrayList<AllBookGetSet> bookList;
		private ArrayList<NoteGetSet> noteList;
		private ArrayList<CanvasGetSet> canvasList;
		private ArrayList<CanvasGetSet> vidstationList;
		private ArrayList<UnSyncListContent> noteContentList;
		private ArrayList<UnSyncListContent> canvasContentlist;
		private ArrayList<UnSyncListContent> vidStationContentlist;

		@Override
		protected void onPreExecute() {
			try {
				// Runs on the thread that called executeOnExecutor, which is the IntentService
				// worker thread, before doInBackground starts.
				dbHandler = new DatabaseHandler(CheckDataLimitService.this);
				bucketList = new ArrayList<BucketGetSet>();
				bookList = new ArrayList<AllBookGetSet>();
				noteList = new ArrayList<NoteGetSet>();
				canvasList = new ArrayList<CanvasGetSet>();
				vidstationList = new ArrayList<CanvasGetSet>();
				noteContentList = new ArrayList<UnSyncListContent>();
				canvasContentlist = new ArrayList<UnSyncListContent>();
				vidStationContentlist = new ArrayList<UnSyncListContent>();
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Book
			try {
				String selectQueryBook;
				Cursor cursorBook;
				db = dbHandler.getReadableDatabase();
				selectQueryBook = "SELECT * FROM BookInformation"
						+ " WHERE UserId=?"
						+ " AND IsDeleted='false'";
				cursorBook = db.rawQuery(selectQueryBook,
						new String[] { String.valueOf(sessionManager.getUserId()) });
				if (cursorBook.moveToFirst()) {
					do {
						String id = cursorBook.getString(cursorBook
								.getColumnIndex("BookId"));
						String isShared = cursorBook
								.getString(cursorBook
										.getColumnIndex("IsShared"));
						// A null or empty IsShared value is treated as "false", so such books
						// count as owned by the user.
						if (isShared == null || isShared.length() == 0) {
							isShared = "false";
						}
						boolean isSharedFlag;
						if (isShared.equals("true")) {
							isSharedFlag = true;
						} else {
							isSharedFlag = false;
						}
						if (!isSharedFlag) {
							// Ids that start with "book" and have more than four characters are
							// local-only. "book17" qualifies, while "book" on its own and a server
							// id such as "5521" do not.
							if (id.length() > 4
									&& id.substring(0, 4)
											.equalsIgnoreCase("book")) {
								String name = cursorBook.getString(cursorBook
										.getColumnIndex("Name"));
								AllBookGetSet allbookgetsetDB = new AllBookGetSet();
								String desc = cursorBook.getString(cursorBook
										.getColumnIndex("Desc"));
								String coverImage = cursorBook
										.getString(cursorBook
												.getColumnIndex("BookCoverImage"));
								try {
									// Book cover images are looked up in the app's internal files
									// directory by the stored file name.
									File file = new File(getFilesDir() + "/"
											+ coverImage);
									if (file != null && file.exists()) {
										totalDataSizeUsed += file.length();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								String cr = cursorBook.getString(cursorBook
										.getColumnIndex("CreatedDatetime"));
								String up = cursorBook.getString(cursorBook
										.getColumnIndex("LastUpdatedDatetime"));
								String fup = cursorBook
										.getString(cursorBook
												.getColumnIndex("ContentUpdatedTime"));
								// An empty timestamp becomes 0 before parsing. A null timestamp
								// throws at equals and ends the whole scan in the outer catch,
								// keeping whatever total has been reached so far.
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
								allbookgetsetDB.setMyBookId(id);
								allbookgetsetDB.setBookCoverImage(coverImage);
								allbookgetsetDB.setMyBookName(name);
								allbookgetsetDB.setMybookDesc(desc);
								allbookgetsetDB.setUpdatedDate(updatedDate);
								allbookgetsetDB.setCreatedDate(createdDate);
								allbookgetsetDB
										.setFileupadateDate(fileupdateDate);
								bookList.add(allbookgetsetDB);
							}
						}
					} while (cursorBook.moveToNext());
				}
				cursorBook.close();

				// NOTE
				String selectQueryNote;
				Cursor cursorNote;
				String id;
				// Notes: this query filters only on IsDeleted, so it selects every note row that
				// is not deleted.
				selectQueryNote = "SELECT * FROM NoteInformation"
						+ " WHERE IsDeleted='false'";
				cursorNote = db.rawQuery(selectQueryNote, null);
				if (cursorNote.moveToFirst()) {
					do {
						id = cursorNote.getString(cursorNote
								.getColumnIndex("NoteId"));
						String parentid = cursorNote
								.getString(cursorNote
										.getColumnIndex("BookId"));
						boolean isNoteSync;
						// Note ids with the prefix "note" and more than four characters are
						// local-only. Any other id is treated as already synced.
						if (id.length() > 4
								&& id.substring(0, 4)
										.equalsIgnoreCase("note")) {
							isNoteSync = false;
						} else {
							isNoteSync = true;
						}
						String name = cursorNote.getString(cursorNote
								.getColumnIndex("Name"));
						boolean isNoteContentSync = false;
						// Only note contents whose id starts with "note", that is contents not yet
						// uploaded, are fetched for this note. The note id is bound as a
						// parameter.
						String selectQueryContent = "SELECT * FROM NoteContent"
								+ " WHERE IsDeleted = 'false'"
								+ " AND NoteContentId LIKE 'note%'"
								+ " AND NoteId=?";
						Cursor cursorContent = db.rawQuery(
								selectQueryContent, new String[] { id });
						if (cursorContent.getCount() > 0) {
							// At least one unsynced content row makes the note count as unsynced
							// as well, even when the note id itself is a server id.
							isNoteContentSync = true;
							if (cursorContent.moveToFirst()) {
								do {
									final UnSyncListContent content = new UnSyncListContent();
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

									if (desc == null) {
										desc = "";
									}
									if (caption == null) {
										caption = "";
									}

									// The file's location depends on its type. Images and drawings
									// are in internal storage, while videos, audio and other files
									// are in their own LyfeBucket/.Media folders on external
									// storage. Any other type adds no bytes, and a null type
									// throws into the outer catch.
									if (filetype.equals("image")
											|| filetype.equals("canvas")) { // image or drawing
										try {
											File file = new File(getFilesDir()
													+ "/" + filename);
											if (file != null && file.exists()) {
												totalDataSizeUsed += file
														.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (filetype.equals("video")) { // video
										try {
											File file = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/LyfeBucket/.Media/LyfeBucketVideos/"
															+ filename);
											if (file != null && file.exists()) {
												totalDataSizeUsed += file
														.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (filetype.equals("audio")
											|| filetype.equals("audio_record")) { // audio or audio record
										try {
											File file = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/LyfeBucket/.Media/LyfeBucketAudios/"
															+ filename);
											if (file != null && file.exists()) {
												totalDataSizeUsed += file
														.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else if (filetype.equals("file")) { // file
										try {
											File file = new File(
													Environment
															.getExternalStorageDirectory()
															+ "/LyfeBucket/.Media/LyfeBucketFiles/"
															+ filename);
											if (file != null && file.exists()) {
												totalDataSizeUsed += file
														.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Same defaulting as for books: an empty timestamp becomes 0
									// before Long.parseLong.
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
									content.setContentId(contentid);
									content.setParentId(parentnoteid);
									content.setDesc(desc);
									content.setCaption(caption);
									content.setFilePath(filename);
									content.setContentType(filetype);
									content.setCreatedDate(Time
											.convertDateToString(createdDate));
									content.setUpdatedDate(Time
											.convertDateToString(updatedDate));
									content.setFileUpdatedDate(Time
											.convertDateToString(fileupdateDate));

									noteContentList.add(content);
								} while (cursorContent.moveToNext());
							}
						}// cursorContent.getCount() > 0

						cursorContent.close();

						// The note record is kept when the note itself or some of its content is
						// unsynced. The note's own cover image is not measured here.
						if (isNoteSync == false || isNoteContentSync) { // note or some of its content is not synced
							NoteGetSet notegetsetDB = new NoteGetSet();
							String desc = cursorNote.getString(cursorNote
									.getColumnIndex("Desc"));
							String coverImage = cursorNote
									.getString(cursorNote
											.getColumnIndex("NoteCoverImage"));
							String up = cursorNote.getString(cursorNote
									.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorNote.getString(cursorNote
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
							notegetsetDB.setFileupadateDate(fileupdateDate);
							noteList.add(notegetsetDB);
						}
					} while (cursorNote.moveToNext());
				}
				cursorNote.close();

				// CANVAS
				String selectQueryCanvas;
				Cursor cursorCanvas;
				// Canvases with Permission '3' are taken as drawing canvases. Video stations,
				// handled below, come from the same table with Permission '2'.
				selectQueryCanvas = "SELECT * FROM Canvases"
						+ " WHERE IsDeleted='false'"
						+ " AND UserId=?"
						+ " AND Permission='3'";
				cursorCanvas = db.rawQuery(selectQueryCanvas,
						new String[] { String.valueOf(sessionManager.getUserId()) });
				if (cursorCanvas.moveToFirst()) {
					do {
						id = cursorCanvas.getString(cursorCanvas
								.getColumnIndex("CanvasId"));
						String isShared = cursorCanvas
								.getString(cursorCanvas
										.getColumnIndex("IsShared"));
						if (isShared == null || isShared.length() == 0) {
							isShared = "false";
						}
						boolean isCanvasSync;
						// Canvas ids with the prefix "canvas" and more than six characters are
						// local-only. The exact string "canvas" does not qualify.
						if (id.length() > 6
								&& id.substring(0, 6)
										.equalsIgnoreCase("canvas")) {
							isCanvasSync = false;
						} else {
							isCanvasSync = true;
						}
						String title = cursorCanvas
								.getString(cursorCanvas
										.getColumnIndex("CanvasTitle"));
						boolean isCanvasDrawExists = false;
						// Only image files of this canvas that are not deleted and whose id starts
						// with "file", meaning not yet uploaded, are counted.
						String selectQueryImages = "SELECT * FROM CanvasFiles"
								+ " WHERE FileType = 'image'"
								+ " AND IsDeleted = 'false'"
								+ " AND CanvasId = ?"
								+ " AND CanvasFileId LIKE 'file%'";
						Cursor cursorImage = db.rawQuery(selectQueryImages,
								new String[] { id });
						if (cursorImage.getCount() > 0) {
							isCanvasDrawExists = true;
							if (cursorImage.moveToFirst()) {
								do {
									final UnSyncListContent content = new UnSyncListContent();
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

									try {
										// Canvas image files live in internal storage, like book
										// and bucket covers.
										File file = new File(getFilesDir()
												+ "/" + filename);
										if (file != null && file.exists()) {
											totalDataSizeUsed += file.length();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									String filetype = cursorImage
											.getString(cursorImage
													.getColumnIndex("FileType"));
									// Both a null caption and the literal text "null" become an
									// empty caption.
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
									long createdDate = Long.parseLong(cr);
									if (up.equals("")) {
										up = "0";
									}
									long updatedDate = Long.parseLong(up);
									if (fup.equals("")) {
										fup = "0";
									}
									long fileupdatedDate = Long.parseLong(fup);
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

						// The canvas cover image adds to the total only when the canvas is
						// local-only or has at least one unsynced image. Covers of fully synced
						// canvases are ignored.
						if (isCanvasSync == false || isCanvasDrawExists) {
							CanvasGetSet canvasgetsetDB = new CanvasGetSet();
							String coverImage = cursorCanvas
									.getString(cursorCanvas
											.getColumnIndex("CanvasCoverImage"));
							try {
								File file = new File(getFilesDir() + "/"
										+ coverImage);
								if (file != null && file.exists()) {
									totalDataSizeUsed += file.length();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							String up = cursorCanvas.getString(cursorCanvas
									.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorCanvas.getString(cursorCanvas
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

							canvasList.add(canvasgetsetDB);
						}
					} while (cursorCanvas.moveToNext());
				}

				cursorCanvas.close();

				// VIDEO STATION
				String selectQueryVid;
				Cursor cursorVid;
				// Video stations: canvases with Permission '2'. They use the same "canvas" id
				// prefix rule as drawing canvases.
				selectQueryVid = "SELECT * FROM Canvases"
						+ " WHERE IsDeleted='false'"
						+ " AND UserId=?"
						+ " AND Permission='2'";
				cursorVid = db.rawQuery(selectQueryVid,
						new String[] { String.valueOf(sessionManager.getUserId()) });
				if (cursorVid.moveToFirst()) {
					do {
						id = cursorVid.getString(cursorVid
								.getColumnIndex("CanvasId"));
						String isShared = cursorVid
								.getString(cursorVid
										.getColumnIndex("IsShared"));
						if (isShared == null || isShared.length() == 0) {
							isShared = "false";
						}

						boolean isVidstationSync;
						if (id.length() > 6
								&& id.substring(0, 6)
										.equalsIgnoreCase("canvas")) {
							isVidstationSync = false;
						} else {
							isVidstationSync = true;
						}

						String title = cursorVid.getString(cursorVid
								.getColumnIndex("CanvasTitle"));
						boolean isVidsDrawExists = false;
						// Only unsynced video files of this station are counted. As above, the id
						// must start with "file" and the row must not be deleted.
						String selectQueryImages = "SELECT * FROM CanvasFiles"
								+ " WHERE FileType = 'video'"
								+ " AND IsDeleted = 'false'"
								+ " AND CanvasId = ?"
								+ " AND CanvasFileId LIKE 'file%'";
						Cursor cursorImage = db.rawQuery(selectQueryImages,
								new String[] { id });
						if (cursorImage.getCount() > 0) {
							isVidsDrawExists = true;
							if (cursorImage.moveToFirst()) {
								do {
									final UnSyncListContent content = new UnSyncListContent();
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

									try {
										// Station videos share the external LyfeBucketVideos
										// folder with note videos.
										File file = new File(
												Environment
														.getExternalStorageDirectory()
														+ "/LyfeBucket/.Media/LyfeBucketVideos/"
														+ filename);
										if (file != null && file.exists()) {
											totalDataSizeUsed += file.length();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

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
									long createdDate = Long.parseLong(cr);
									if (up.equals("")) {
										up = "0";
									}
									long updatedDate = Long.parseLong(up);
									if (fup.equals("")) {
										fup = "0";
									}
									long fileupdatedDate = Long.parseLong(fup);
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

						// The cover image is counted and the station listed on the same condition
						// as for drawing canvases: the station is local-only or holds unsynced
						// videos.
						if (isVidstationSync == false || isVidsDrawExists) {
							CanvasGetSet canvasgetsetDB = new CanvasGetSet();
							String coverImage = cursorVid
									.getString(cursorVid
											.getColumnIndex("CanvasCoverImage"));
							try {
								File file = new File(getFilesDir() + "/"
										+ coverImage);
								if (file != null && file.exists()) {
									totalDataSizeUsed += file.length();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							String up = cursorVid.getString(cursorVid
									.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorVid.getString(cursorVid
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
					} while (cursorVid.moveToNext());
				}

				cursorVid.close();

				// BUCKET
				String selectBucketQuery;
				Cursor cursorBucket;
				// Buckets: every row for this user is selected. There is no IsDeleted filter on
				// this table.
				selectBucketQuery = "SELECT * FROM BucketList"
						+ " WHERE UserId=?";
				cursorBucket = db.rawQuery(selectBucketQuery,
						new String[] { String.valueOf(sessionManager.getUserId()) });
				if (cursorBucket.moveToFirst()) {
					do {
						id = cursorBucket.getString(cursorBucket
								.getColumnIndex("BucketId"));
						// Only buckets whose id starts with "bucket" and has more than six
						// characters are local-only. Only their cover image size is added.
						if (id.length() > 6
								&& id.substring(0, 6)
										.equalsIgnoreCase("bucket")) {
							String name = cursorBucket
									.getString(cursorBucket
											.getColumnIndex("Name"));
							BucketGetSet bucketgetsetDB = new BucketGetSet();
							String createLyfelet = cursorBucket
									.getString(cursorBucket
											.getColumnIndex("AddLyfelet"));
							// A null, literal "null" or empty AddLyfelet value defaults to
							// "false".
							if (createLyfelet == null
									|| createLyfelet.equals("null")
									|| createLyfelet.length() == 0) {
								createLyfelet = "false";
							}
							bucketgetsetDB.setCreateLyfelet(createLyfelet);
							String desc = cursorBucket.getString(cursorBucket
									.getColumnIndex("Desc"));
							String isDone = cursorBucket.getString(cursorBucket
									.getColumnIndex("IsDone"));
							String coverImage = cursorBucket
									.getString(cursorBucket
											.getColumnIndex("BucketCoverImage"));
							try {
								File file = new File(getFilesDir() + "/"
										+ coverImage);
								if (file != null && file.exists()) {
									totalDataSizeUsed += file.length();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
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
							// A missing description becomes empty and a missing done state becomes
							// "false", where missing means null or the literal text "null".
							if (desc == null || desc.equals("null")) {
								desc = "";
							}
							if (isDone == null || isDone.equals("null")) {
								isDone = "false";
							}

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
				// Any exception ends the scan at that point. The total reached so far is still
				// passed on by onPostExecute.
				e.printStackTrace();
			} finally {
				// The database is closed here whether the scan finished or threw.
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			try {
				// The total is stored in the session as a float before getServerData runs. The
				// order matters because the server task's fallback path reads this stored local
				// value back from the session.
				float limit = (float)totalDataSizeUsed;
				Log.e("LOCAL DATA LIMIT", "in bytes = " + totalDataSizeUsed + 
						" & in human readable = " + LyfeBucketUtils.bytesToHuman((long)totalDataSizeUsed));
				sessionManager.setLocalDataLimit(limit);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				// Chains the second stage, passing the exact double total rather than the float
				// copy stored in the session.
				getServerData(totalDataSizeUsed);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
	}
	
}
