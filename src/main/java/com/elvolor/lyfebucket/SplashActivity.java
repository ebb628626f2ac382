/*
 * Runs the launch screen. On first start it shows a six-page intro list, whose last page's button
 * records that the intro was seen; on later starts it shows the splash layout and, after a
 * four-second timer, opens the passcode, dashboard or login screen. During onCreate it resets
 * shared utility state, opens the local database once, creates the profile and group folders, and
 * starts background tasks on the thread pool: a version check whenever the network is up and, for
 * a logged-in user, a server usage query and a local scan that sums the byte sizes of files behind
 * entries whose ids carry local prefixes. The two usage totals reach SessionManager as floats when
 * each task ends, independently of the timer, so navigation never waits for them. A location path
 * (getLocation, saveLocation, isAirplaneModeOn) can turn the last network fix into a "city, state"
 * string and start the same timer.
 */
package com.elvolor.lyfebucket;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.pojo.BucketGetSet;
import com.elvolor.lyfebucket.pojo.CanvasGetSet;
import com.elvolor.lyfebucket.pojo.NoteGetSet;
import com.elvolor.lyfebucket.pojo.UnSyncListContent;
import com.elvolor.lyfebucket.services.GPSTracker;
import com.elvolor.lyfebucket.services.Time;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@TargetApi(17)
public class SplashActivity extends Activity
{
	/**
	 * Self reference used as the Context by the inner AsyncTasks, the adapter and the anonymous
	 * timer and click listeners, where "this" would mean the inner object.
	 */
	private Activity activity;
	private SessionManager sessionManager;
	private CountDownTimer timer;
	/**
	 * mSharedPreferences reads the "NeverShow" file, whose "splash" key chooses between intro and
	 * splash; preferences points at the login file.
	 */
	private SharedPreferences preferences,mSharedPreferences;
	/**
	 * Created only on the intro path, so it stays null when the splash layout is shown.
	 */
	private Lazyclass lazyclass;
	private Typeface font;
	private ListView listView;
	private LinearLayout llMain;
	/**
	 * Public static flags; isVersionMismatch is written from the version check's worker thread and
	 * keeps its prior value if that check never runs, e.g. with no network.
	 */
	public static boolean isLyfeBucketRunning = false,isVersionMismatch = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android throws if a window feature is requested after
		// content has been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		isLyfeBucketRunning = true;
		setContentView(R.layout.splash);

		activity = this;

		sessionManager = new SessionManager(activity);
		preferences = activity.getSharedPreferences("LoginPref_LyfeBucket", 0);
		mSharedPreferences = activity.getSharedPreferences("NeverShow", 0);
		font = Typeface.createFromAsset(activity.getAssets(),"fonts/Caviar Dreams Bold.ttf");

		//initiating static variables of LyfeBucketUtils.java
		LyfeBucketUtils.initAllParameters();
		// Set after initAllParameters, so whatever that call assigns to this flag is overwritten
		// here.
		LyfeBucketUtils.isAppRunning = true;
		// notificationmanager may still be null on a cold start; when present, every notification
		// the app has posted is cleared at launch.
		if(LyfeBucketUtils.notificationmanager != null)
		{
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		//calling the local sqlite database for creating & writing database
		SQLiteDatabase db = null;
		try 
		{
			// Only the side effect of opening the database is wanted; the handle is closed
			// straight away in the finally block.
			db = new DatabaseHandler(activity).getWritableDatabase();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally
		{
			// db stays null if the open threw, hence the null check before closing.
			if ( db != null && db.isOpen())
				db.close();
		}
		LyfeBucketUtils.makeAllDirectories();
		// Folders are made under the app's internal files directory; mkdirs also creates missing
		// parents, and a failed mkdirs is silent since only success is logged.
		File directFiles = new File(getFilesDir()+"/profile/");
		if (!directFiles.exists()) 
		{
			if (directFiles.mkdirs()) 
			{
				Log.i("PROFILE DIRECTORY", "Created");
			} 
		}

		File directFilesGroup = new File(getFilesDir()+"/group/");
		if (!directFilesGroup.exists()) 
		{
			if (directFilesGroup.mkdirs()) 
			{
				Log.i("GROUP DIRECTORY", "Created");
			} 
		}

		llMain = (LinearLayout) findViewById(R.id.llMain);
		listView = (ListView) findViewById(R.id.listMain);

		//checking app version....
		try
		{
			// The check runs only when the network is up; executeOnExecutor with
			// THREAD_POOL_EXECUTOR lets this task and the usage tasks run in parallel instead of
			// one after another on the default serial executor.
			if(sessionManager.isNetworkAvailable())
			{
				ValidateAppVersionAsync validateAppVersionAsync = new ValidateAppVersionAsync();
				validateAppVersionAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}

		// The key is missing on first run, so the "" default sends control to the intro list; the
		// intro's final button writes "splash" so later starts take this branch.
		if (mSharedPreferences.getString("splash", "").equals("splash")) 
		{
			llMain.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			
			// Usage totals are gathered only for a logged-in user: the server total needs the
			// network, while the local scan reads the database and files and runs either way.
			if(sessionManager.isLoggedIn())
			{
				//get server dirs data limit
				try
				{
					if(sessionManager.isNetworkAvailable())
					{
						GetServerDataLimit getServerDataLimit = new GetServerDataLimit();
						getServerDataLimit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
					}
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}

				//get local data limit

				try
				{
					GetLocalDataLimit getLocalDataLimit = new GetLocalDataLimit();
					getLocalDataLimit.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void)null);
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}

			// The timer starts at once, so the activity may be finished before the usage tasks
			// complete; their onPostExecute still writes to sessionManager.
			goThrough();
		}
		else 
		{
			// The intro list replaces the splash layout; no timer is started here, so leaving
			// depends on the button on the last intro page.
			listView.setVisibility(View.VISIBLE);
			llMain.setVisibility(View.GONE);
			lazyclass = new Lazyclass();
			listView.setEnabled(true);
			listView.setAdapter(lazyclass);
		}
	}
	
	/**
	 * Fetches the user's server storage usage and stores it in SessionManager only when the reply
	 * reports success.
	 */
	private class GetServerDataLimit extends AsyncTask<Void, Void, Void>
	{
		private AllWebServiceReader aws = null;
		/**
		 * Starts as "fail" so that any network or parse error leaves it unchanged and
		 * onPostExecute stores nothing.
		 */
		private String status = "fail";
		private double totalDataSizeUsed = 0;
		
		@Override
		protected void onPreExecute()
		{
			aws = new AllWebServiceReader();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try 
			{
				// The request URL is CHECK_DATA_LIMIT with the user id appended directly.
				String response = aws.ReadService(LyfeBucketUtils.CHECK_DATA_LIMIT+sessionManager.getUserId());
				Log.e("server data response", ""+response);
				JSONObject jsonObject = new JSONObject(response);
				
				status = jsonObject.getString("status");
				// If "status" parses but "totalUsage" is missing, status is already set before the
				// throw, so a "Success" reply then stores 0.
				totalDataSizeUsed = jsonObject.getDouble("totalUsage");
				
			} catch (JSONException jse) {
				jse.printStackTrace();
			}catch (Exception jse) {
				jse.printStackTrace();
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			try 
			{
				// Matched ignoring case, so "success" and "SUCCESS" also pass.
				if(status.equalsIgnoreCase("Success"))
				{
					// Narrowing to float keeps whole numbers exact only up to 16,777,216; e.g.
					// 16,777,217 becomes 16,777,216.
					float limit = (float) totalDataSizeUsed;
					sessionManager.setServerDataLimit(limit);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * Walks the local tables for books, notes, canvases, vidstation canvases and buckets, adds up
	 * the byte sizes of the files they reference, and stores the total in SessionManager as the
	 * local usage.
	 */
	private class GetLocalDataLimit extends AsyncTask<Void, Void, Void>
	{
		private DatabaseHandler dbHandler;
		private SQLiteDatabase db;

		private ArrayList<BucketGetSet> bucketList;
		private ArrayList<AllBookGetSet> bookList;
		private ArrayList<NoteGetSet> noteList;
		private ArrayList<CanvasGetSet> canvasList,vidstationList;
		private ArrayList<UnSyncListContent> noteContentList,canvasContentlist,vidStationContentlist;
		
		/**
		 * Running sum in bytes across all five sections; a missing file adds nothing, so the total
		 * counts only files present on the device.
		 */
		private double totalDataSizeUsed = 0;
		
		@Override
		protected void onPreExecute()
		{
			// Runs on the UI thread before doInBackground, so the lists exist before the worker
			// thread fills them.
			dbHandler = new DatabaseHandler(activity);
			bucketList  = new ArrayList<BucketGetSet>();
			bookList = new ArrayList<AllBookGetSet>();
			noteList = new ArrayList<NoteGetSet>();
			canvasList = new ArrayList<CanvasGetSet>();
			vidstationList = new ArrayList<CanvasGetSet>();
			noteContentList = new ArrayList<UnSyncListContent>();
			canvasContentlist = new ArrayList<UnSyncListContent>();
			vidStationContentlist = new ArrayList<UnSyncListContent>();
			super.onPreExecute();
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			try
			{

				/**********************************************************
				 * 
				 * BOOK
				 * 
				 */

				db = dbHandler.getReadableDatabase();
				// Books of the current user that are not deleted; IsDeleted is stored as the text
				// 'false'.
				String selectQueryBook = "SELECT * FROM BookInformation WHERE UserId='" + sessionManager.getUserId()+"' AND IsDeleted='false'";
				Cursor cursorBook = db.rawQuery(selectQueryBook, null);
				if (cursorBook.moveToFirst()) 
				{
					do 
					{
						boolean isShared;
						String id = cursorBook.getString(cursorBook.getColumnIndex("BookId"));
						String isShared1 = cursorBook.getString(cursorBook.getColumnIndex("IsShared"));
						// A null or empty IsShared counts as not shared, and only the exact
						// lowercase "true" counts as shared, so "TRUE" is treated as not shared.
						if (isShared1 == null || isShared1.length() == 0)
							isShared1 = "false";
						if (isShared1.equals("true"))
							isShared = true;
						else
							isShared = false;

						if (!isShared) 
						{
							// Only unshared books whose id starts with "book" (any case) and has
							// more characters after it are counted; e.g. "book17" qualifies, while
							// "book" alone fails the length test.
							if(id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("book"))
							{
								String name = cursorBook.getString(cursorBook.getColumnIndex("Name"));
								AllBookGetSet allbookgetsetDB = new AllBookGetSet();
								String desc = cursorBook.getString(cursorBook.getColumnIndex("Desc"));
								String coverImage = cursorBook.getString(cursorBook.getColumnIndex("BookCoverImage"));

								try 
								{
									// Cover images live under the internal files directory, named
									// by the path stored in the row.
									File file = new File(activity.getFilesDir()+"/"+coverImage);
									if(file != null && file.exists())
									{
										totalDataSizeUsed+=file.length();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}


								String cr = cursorBook.getString(cursorBook.getColumnIndex("CreatedDatetime"));
								String up = cursorBook.getString(cursorBook.getColumnIndex("LastUpdatedDatetime"));
								String fup = cursorBook.getString(cursorBook.getColumnIndex("ContentUpdatedTime"));
								// An empty timestamp becomes 0; a null column makes equals throw,
								// the outer catch ends the whole scan, and onPostExecute still
								// stores whatever sum was reached.
								if(cr.equals("")){cr = "0";}
								long createdDate = Long.parseLong(cr);
								if(up.equals("")){up = "0";}
								long updatedDate = Long.parseLong(up);
								if(fup.equals("")){fup = "0";}
								long fileupdateDate = Long.parseLong(fup);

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

				/**********************************************************
				 * 
				 * NOTE
				 * 
				 */

				String selectQueryNote = "SELECT * FROM NoteInformation WHERE IsDeleted='false'";
				Cursor cursorNote = db.rawQuery(selectQueryNote, null);
				if (cursorNote.moveToFirst()) {
					do {
						String id = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));
						String parentid = cursorNote.getString(cursorNote.getColumnIndex("BookId"));
						boolean isNoteSync;
						boolean isHaveUnsyncContents;
						// A note id starting with "note" and longer than four characters marks the
						// note as local, i.e. isNoteSync false.
						if(id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("note"))
						{
							isNoteSync = false;
						}
						else
						{
							isNoteSync = true;
						}
						String name = cursorNote.getString(cursorNote.getColumnIndex("Name"));
						
						//to get all contents to an arraylist all notes to an arraylist
						String selectQueryContent = "SELECT * FROM NoteContent WHERE IsDeleted = 'false' AND NoteContentId LIKE 'note%' AND NoteId='"+ id+"'";
						// LIKE 'note%' matches the prefix without regard to ASCII case in SQLite,
						// so only contents with local-style ids are selected for this note.
						Cursor cursorContent = db.rawQuery(selectQueryContent, null);
						// Any matching content marks the note for listing even when the note's own
						// id is a server id.
						if(cursorContent.getCount() > 0)
						{
							isHaveUnsyncContents = true;
							if (cursorContent.moveToFirst()) {
								do {
									UnSyncListContent content = new UnSyncListContent();

									String contentid = cursorContent.getString(cursorContent.getColumnIndex("NoteContentId"));
									String parentnoteid = cursorContent.getString(cursorContent.getColumnIndex("NoteId"));
									String caption = cursorContent.getString(cursorContent.getColumnIndex("Title"));
									String desc = cursorContent.getString(cursorContent.getColumnIndex("Desc"));
									String filename = cursorContent.getString(cursorContent.getColumnIndex("Filename"));
									String filetype = cursorContent.getString(cursorContent.getColumnIndex("Filetype"));
									String up = cursorContent.getString(cursorContent.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorContent.getString(cursorContent.getColumnIndex("CreatedDatetime"));
									String fup = cursorContent.getString(cursorContent.getColumnIndex("ContentUpdatedTime"));
									if (desc == null)
										desc = "";
									if (caption == null)
										caption = "";
									
									// The file type picks the folder: image and canvas files are
									// internal, video, audio and generic files sit in folders
									// under external storage, and any other type adds no bytes.
									if(filetype.equals("image") || filetype.equals("canvas"))
									{
										try 
										{
											File file = new File(activity.getFilesDir()+"/"+filename);
											if(file != null && file.exists())
											{
												totalDataSizeUsed+=file.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									else if(filetype.equals("video"))
									{
										try 
										{
											File file = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketVideos/"+filename);
											if(file != null && file.exists())
											{
												totalDataSizeUsed+=file.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									else if(filetype.equals("audio") || filetype.equals("audio_record"))
									{
										try 
										{
											File file = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketAudios/"+filename);
											if(file != null && file.exists())
											{
												totalDataSizeUsed+=file.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									else if(filetype.equals("file"))
									{
										try 
										{
											File file = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketFiles/"+filename);
											if(file != null && file.exists())
											{
												totalDataSizeUsed+=file.length();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}

									// Same rule as for books: "" becomes 0 before parsing, and a
									// non-numeric value throws and ends the scan.
									if(cr.equals("")){cr = "0";}
									long createdDate = Long.parseLong(cr);
									if(up.equals("")){up = "0";}
									long updatedDate = Long.parseLong(up);
									if(fup.equals("")){fup = "0";}
									long fileupdateDate = Long.parseLong(fup);

									content.setContentId(contentid);
									content.setParentId(parentnoteid);
									content.setDesc(desc);
									content.setCaption(caption);
									content.setFilePath(filename);
									content.setContentType(filetype);
									content.setCreatedDate(Time.convertDateToString(createdDate));
									content.setUpdatedDate(Time.convertDateToString(updatedDate));
									content.setFileUpdatedDate(Time.convertDateToString(fileupdateDate));
									noteContentList.add(content);

								} while (cursorContent.moveToNext());
							}
						}
						else
						{
							isHaveUnsyncContents = false;
						}
						cursorContent.close();

						// A note is listed if its own id is local or it has local contents; e.g. a
						// server note holding one new photo is listed, while its file size was
						// already counted above.
						if (!(isNoteSync) || isHaveUnsyncContents) 
						{
							NoteGetSet notegetsetDB = new NoteGetSet();
							String desc = cursorNote.getString(cursorNote.getColumnIndex("Desc"));
							String coverImage = cursorNote.getString(cursorNote.getColumnIndex("NoteCoverImage"));
							String up = cursorNote.getString(cursorNote.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorNote.getString(cursorNote.getColumnIndex("CreatedDatetime"));
							String fup = cursorNote.getString(cursorNote.getColumnIndex("ContentUpdatedTime"));

							if(cr.equals("")){cr = "0";}
							long createdDate = Long.parseLong(cr);
							if(up.equals("")){up = "0";}
							long updatedDate = Long.parseLong(up);
							if(fup.equals("")){fup = "0";}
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

				/**********************************************************
				 * 
				 * CANVAS
				 * 
				 */

				String selectQueryCanvas = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"+ sessionManager.getUserId()+ "' AND Permission='3'";
				// Canvases with Permission '3' are scanned here; their files are images in
				// internal storage, while Permission '2' rows are handled by the vidstation
				// section.
				Cursor cursorCanvas = db.rawQuery(selectQueryCanvas, null);
				if (cursorCanvas.moveToFirst()) 
				{
					do 
					{
						boolean isCanvasSync, isHaveUnsyncContents;
						String id = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasId"));
						String isShared1 = cursorCanvas.getString(cursorCanvas.getColumnIndex("IsShared"));
						if (isShared1 != null && isShared1.length() == 0) {}

						// Same prefix rule as notes, with the six-character "canvas" prefix.
						if(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("canvas"))
						{
							isCanvasSync = false;
						}
						else
						{
							isCanvasSync = true;
						}
						String title = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasTitle"));

						//to get images as an arraylist from local database
						String selectQueryImages = "SELECT * FROM CanvasFiles WHERE FileType = 'image' AND IsDeleted = 'false' AND CanvasId = '"+id+"' AND CanvasFileId LIKE 'file%'";
						// Only image files of this canvas whose ids start with "file" are counted
						// here.
						Cursor cursorImage = db.rawQuery(selectQueryImages, null);
						if(cursorImage.getCount() > 0)
						{
							isHaveUnsyncContents = true;
							if (cursorImage.moveToFirst()) {
								do {
									UnSyncListContent content = new UnSyncListContent();

									String contentid = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
									String canvasId = cursorImage.getString(cursorImage.getColumnIndex("CanvasId"));
									String caption = cursorImage.getString(cursorImage.getColumnIndex("Title"));
									String filename = cursorImage.getString(cursorImage.getColumnIndex("FileName"));
									try 
									{
										File file = new File(activity.getFilesDir()+"/"+filename);
										if(file != null && file.exists())
										{
											totalDataSizeUsed+=file.length();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									String filetype = cursorImage.getString(cursorImage.getColumnIndex("FileType"));
									// Captions stored as the text "null" are cleared the same way
									// as real nulls.
									if (caption == null || caption.equals("null"))
										caption = "";
									String up = cursorImage.getString(cursorImage.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorImage.getString(cursorImage.getColumnIndex("CreatedDatetime"));
									String fup = cursorImage.getString(cursorImage.getColumnIndex("ContentUpdatedTime"));

									if(cr.equals("")){cr = "0";}
									long createdDate = Long.parseLong(cr);
									if(up.equals("")){up = "0";}
									long updatedDate = Long.parseLong(up);
									if(fup.equals("")){fup = "0";}
									long fileupdatedDate = Long.parseLong(fup);

									
									content.setContentId(contentid);
									content.setParentId(canvasId);
									content.setCaption(caption);
									content.setFilePath(filename);
									content.setContentType(filetype);
									content.setCreatedDate(Time.convertDateToString(createdDate));
									content.setUpdatedDate(Time.convertDateToString(updatedDate));
									content.setFileUpdatedDate(Time.convertDateToString(fileupdatedDate));
									canvasContentlist.add(content);

								} while (cursorImage.moveToNext());
							}
						}
						else
						{
							isHaveUnsyncContents = false;
						}
						cursorImage.close();

						// The canvas cover image is counted only when the canvas itself is listed,
						// i.e. local id or local images.
						if (!(isCanvasSync) || isHaveUnsyncContents) 
						{
							CanvasGetSet canvasgetsetDB = new CanvasGetSet();
							String coverImage = cursorCanvas.getString(cursorCanvas.getColumnIndex("CanvasCoverImage"));
							try 
							{
								File file = new File(activity.getFilesDir()+"/"+coverImage);
								if(file != null && file.exists())
								{
									totalDataSizeUsed+=file.length();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							String up = cursorCanvas.getString(cursorCanvas.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorCanvas.getString(cursorCanvas.getColumnIndex("CreatedDatetime"));

							if(cr.equals("")){cr = "0";}
							long createdDate = Long.parseLong(cr);
							if(up.equals("")){up = "0";}
							long updatedDate = Long.parseLong(up);
							if (coverImage == null)
								coverImage = "";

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

				/**********************************************************
				 * 
				 * VIDSTATION
				 * 
				 */

				String selectQueryVid = "SELECT * FROM Canvases WHERE IsDeleted='false' AND UserId='"+ sessionManager.getUserId()+ "' AND Permission='2'";
				// Same structure as the canvas section, but for Permission '2' rows, whose 'video'
				// files are read from the external videos folder.
				Cursor cursorVid = db.rawQuery(selectQueryVid, null);
				if (cursorVid.moveToFirst()) 
				{
					do 
					{
						boolean isVidstationSync, isHaveUnsyncContents;
						String id = cursorVid.getString(cursorVid.getColumnIndex("CanvasId"));
						String isShared1 = cursorVid.getString(cursorVid.getColumnIndex("IsShared"));
						if (isShared1 != null && isShared1.length() == 0) {}

						if(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("canvas"))
						{
							isVidstationSync = false;
						}
						else
						{
							isVidstationSync = true;
						}
						String title = cursorVid.getString(cursorVid.getColumnIndex("CanvasTitle"));

						//to get videos as an arraylist from local database
						String selectQueryImages = "SELECT * FROM CanvasFiles WHERE FileType = 'video' AND IsDeleted = 'false' AND CanvasId = '"+id+"' AND CanvasFileId LIKE 'file%'";
						// Videos rather than images, with the same "file" id prefix rule.
						Cursor cursorImage = db.rawQuery(selectQueryImages, null);
						if(cursorImage.getCount() > 0)
						{
							isHaveUnsyncContents = true;
							if (cursorImage.moveToFirst()) {
								do {
									UnSyncListContent content = new UnSyncListContent();

									String contentid = cursorImage.getString(cursorImage.getColumnIndex("CanvasFileId"));
									String canvasId = cursorImage.getString(cursorImage.getColumnIndex("CanvasId"));
									String caption = cursorImage.getString(cursorImage.getColumnIndex("Title"));
									String filename = cursorImage.getString(cursorImage.getColumnIndex("FileName"));
									try 
									{
										// Video sizes come from external storage, unlike canvas
										// images, which are internal.
										File file = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketVideos/"+filename);
										if(file != null && file.exists())
										{
											totalDataSizeUsed+=file.length();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

									String filetype = cursorImage.getString(cursorImage.getColumnIndex("FileType"));
									if (caption == null || caption.equals("null"))
										caption = "";
									String up = cursorImage.getString(cursorImage.getColumnIndex("LastUpdatedDatetime"));
									String cr = cursorImage.getString(cursorImage.getColumnIndex("CreatedDatetime"));
									String fup = cursorImage.getString(cursorImage.getColumnIndex("ContentUpdatedTime"));

									if(cr.equals("")){cr = "0";}
									long createdDate = Long.parseLong(cr);
									if(up.equals("")){up = "0";}
									long updatedDate = Long.parseLong(up);
									if(fup.equals("")){fup = "0";}
									long fileupdatedDate = Long.parseLong(fup);

									
									content.setContentId(contentid);
									content.setParentId(canvasId);
									content.setCaption(caption);
									content.setFilePath(filename);
									content.setContentType(filetype);
									content.setCreatedDate(Time.convertDateToString(createdDate));
									content.setUpdatedDate(Time.convertDateToString(updatedDate));
									content.setFileUpdatedDate(Time.convertDateToString(fileupdatedDate));
									vidStationContentlist.add(content);

								} while (cursorImage.moveToNext());
							}
						}
						else
						{
							isHaveUnsyncContents = false;
						}
						cursorImage.close();

						if (!(isVidstationSync) || isHaveUnsyncContents) 
						{
							CanvasGetSet canvasgetsetDB = new CanvasGetSet();
							String coverImage = cursorVid.getString(cursorVid.getColumnIndex("CanvasCoverImage"));
							try 
							{
								File file = new File(activity.getFilesDir()+"/"+coverImage);
								if(file != null && file.exists())
								{
									totalDataSizeUsed+=file.length();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							String up = cursorVid.getString(cursorVid.getColumnIndex("LastUpdatedDatetime"));
							String cr = cursorVid.getString(cursorVid.getColumnIndex("CreatedDatetime"));

							if(cr.equals("")){cr = "0";}
							long createdDate = Long.parseLong(cr);
							if(up.equals("")){up = "0";}
							long updatedDate = Long.parseLong(up);
							if (coverImage == null)
								coverImage = "";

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
				
				/**********************************************************
				 * 
				 * BUCKET
				 * 
				 */

				String selectBucketQuery = "SELECT * FROM BucketList WHERE UserId='"+ sessionManager.getUserId()+ "'";
				// Bucket rows are filtered only by user; which ones count is decided by the id
				// prefix below.
				Cursor cursorBucket = db.rawQuery(selectBucketQuery, null);
				if (cursorBucket.moveToFirst()) {
					do {
						String id = cursorBucket.getString(cursorBucket.getColumnIndex("BucketId"));
						// Buckets count only when their id starts with "bucket" and is longer than
						// six characters, e.g. "bucket9".
						if(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("bucket"))
						{
							String name = cursorBucket.getString(cursorBucket.getColumnIndex("Name"));
							BucketGetSet bucketgetsetDB = new BucketGetSet();
							String createLyfelet = cursorBucket.getString(cursorBucket.getColumnIndex("AddLyfelet"));
							// Null, the text "null" and "" all normalise to "false".
							if (createLyfelet == null || createLyfelet.equals("null")|| createLyfelet.length() == 0)
								createLyfelet = "false";
							bucketgetsetDB.setCreateLyfelet(createLyfelet);
							String desc = cursorBucket.getString(cursorBucket.getColumnIndex("Desc"));
							String isDone = cursorBucket.getString(cursorBucket.getColumnIndex("IsDone"));
							String coverImage = cursorBucket.getString(cursorBucket.getColumnIndex("BucketCoverImage"));
							try 
							{
								File file = new File(activity.getFilesDir()+"/"+coverImage);
								if(file != null && file.exists())
								{
									// Bucket cover bytes are the only file size this section adds.
									totalDataSizeUsed+=file.length();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							String cr = cursorBucket.getString(cursorBucket.getColumnIndex("CreatedDatetime"));
							String cm = cursorBucket.getString(cursorBucket.getColumnIndex("CompletedDatetime"));
							String up = cursorBucket.getString(cursorBucket.getColumnIndex("LastUpdatedDatetime"));
							String fup = cursorBucket.getString(cursorBucket.getColumnIndex("ContentUpdatedTime"));

							if(cr.equals("")){cr = "0";}
							long createdDate = Long.parseLong(cr);
							if(cm.equals("")){cm = "0";}
							long completedDate = Long.parseLong(cm);
							if(up.equals("")){up = "0";}
							long updatedDate = Long.parseLong(up);
							if(fup.equals("")){fup = "0";}
							long fileupdateDate = Long.parseLong(fup);

							// Text "null" values are normalised here too, as the columns may hold
							// that literal string.
							if (desc == null || desc.equals("null"))
								desc = "";
							if (isDone == null || isDone.equals("null"))
								isDone = "false";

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
			} 
			catch (Exception e)
			{
				e.printStackTrace();
			} 
			finally
			{
				// Closed in finally so the handle is released even when a row throws part way
				// through.
				if ( db != null && db.isOpen())
					db.close();
			}

			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			try 
			{
				// Converted to float for SessionManager, with the same precision limit as the
				// server total; the log shows both bytes and the bytesToHuman form.
				float limit = (float) totalDataSizeUsed;
				Log.e("LOCAL DATA LIMIT", "in bytes = "+totalDataSizeUsed+" & in human readable = "+LyfeBucketUtils.bytesToHuman((long)totalDataSizeUsed));
				sessionManager.setLocalDataLimit(limit);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	/**
	 * Starts a four-second countdown whose only work is in onFinish; the 1000 ms ticks do nothing.
	 * The timer is kept in a field so onDestroy can cancel it.
	 */
	private void goThrough() 
	{
		timer = new CountDownTimer(4000, 1000)
		{
			public void onTick(long millisUntilFinished) 
			{
			}

			public void onFinish() 
			{
				// A set passcode wins over login state, so a logged-in user with a passcode still
				// sees the passcode screen first.
				if (sessionManager.isPasscodeSet()) 
				{
					Intent intent_passcode = new Intent(activity,PassCodeActivity.class);
					startActivity(intent_passcode);
					activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					// finish removes the splash from the back stack, so Back from the next screen
					// does not return here.
					finish();
				}
				else if (sessionManager.isLoggedIn()) 
				{

					Intent intent_booklist = new Intent(activity,DashboardActivity.class);
					startActivity(intent_booklist);
					activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					finish();
				}
				else 
				{
					Intent intent_login = new Intent(activity,LoginActivity.class);
					startActivity(intent_login);
					activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
					finish();
				}
			}
		}.start();
	}

	/**
	 * Returns false when no provider is enabled, when airplane mode is on, or on any exception;
	 * otherwise it registers GPS updates, tries the last network fix and returns true.
	 */
	public boolean getLocation() 
	{
		Log.v("GET", "Get Location");
		GPSTracker gps = new GPSTracker(SplashActivity.this);
		try 
		{
			LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
			boolean gps_enabled = false, network_enabled = false;
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			Log.d("enabled", "gps:" + gps_enabled + " n/w:" + network_enabled);
			if(!gps_enabled && !network_enabled)
			{
				return false;
			} 
			else 
			{

				// Updates go to the GPSTracker at most every 60,000 ms with no minimum distance; a
				// missing location permission raises SecurityException, which the catch turns into
				// false.
				lm.requestLocationUpdates( LocationManager.GPS_PROVIDER, 60*1000, 0, gps);
				if (network_enabled)
				{ 
					// With airplane mode on it returns false even though GPS updates were already
					// requested above.
					if(isAirplaneModeOn(activity))
					{
						return false;
					}
					else
					{

						// A null last-known fix means no location is saved and, on this path,
						// goThrough is not called.
						Location net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (net_loc != null) 
						{
							double latitude = net_loc.getLatitude();
							double longitude = net_loc.getLongitude();
							saveLocation(latitude, longitude);
						}
					}
				} 
				else 
				{
					// With only GPS enabled the timer starts directly, without waiting for a fix.
					goThrough();
				}
				return true;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			Log.e("App", "could not get user location");
			// The inner try only returns false, so the user simply continues without a location.
			try
			{
				return false;
			}
			catch (Exception e1) 
			{
				e1.printStackTrace();
				return false;
			}
		}
	}


	/**
	 * Reads the system airplane-mode setting; a missing value defaults to 0 and counts as off, any
	 * nonzero value as on.
	 */
	private static boolean isAirplaneModeOn(Context context)
	{

		return Settings.System.getInt(context.getContentResolver(),Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
				Settings.System.AIRPLANE_MODE_ON : Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}


	private void saveLocation(double latitude, double longitude)
	{
		List<Address> addresses;
		Log.i(""+latitude, ""+longitude);
		// The device locale decides the language of the returned place names; at most one address
		// is requested.
		Geocoder gcd = new Geocoder(getBaseContext(), Locale.getDefault());
		try 
		{
			addresses = gcd.getFromLocation(latitude,longitude, 1);
			if (addresses.size() > 0)
			{
				System.out.println("locality ="+ addresses.get(0).getLocality());
			}
			// Locality and admin area may each be null, in which case string concatenation stores
			// the text "null", e.g. "null, Y".
			String cityName = addresses.get(0).getLocality();
			String stateName = addresses.get(0).getAdminArea();
			System.out.println("City =" + cityName+",state:"+stateName);
			// Stored as "city, state"; e.g. locality "X" and admin area "Y" give "X, Y".
			sessionManager.saveCurrentLocation(cityName+", "+stateName);
			// The timer starts only after a successful lookup; an IOException from the geocoder
			// skips both saving and goThrough.
			goThrough();
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume()
	{
		// Marks the app as in the foreground and clears its notifications each time the splash
		// returns to the front.
		LyfeBucketUtils.isAppRunning = true;
		if(LyfeBucketUtils.notificationmanager != null)
		{
			Log.v("inside","clear");
			LyfeBucketUtils.notificationmanager.cancelAll();
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Cleared on pause so code reading isAppRunning sees the app as in the background.
		LyfeBucketUtils.isAppRunning = false;
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling stops onFinish from starting the next activity after this one has been
		// destroyed.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}


	/*
	 * Following adapter is for implementing intro screen.
	 * 
	 */

	private class Lazyclass extends BaseAdapter
	{

		/**
		 * Initialised when the adapter is built in onCreate, after the activity field has been
		 * set.
		 */
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		public Lazyclass() {
			super();
		}

		@Override
		public int getCount() {
			// Exactly six intro pages, one per list row.
			return 6;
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
		 * This Function Defines the number of cases possible for "List" data
		 */

		@Override
		public int getViewTypeCount() {
			return 6;
		}

		/**
		 * This function defines the condition, which layout should be inflated.
		 */

		@Override
		public int getItemViewType(int position) {
			// Each position is its own view type, so ListView only hands back a recycled view
			// inflated for the same page, which is why inflating by position only when view is
			// null is enough.
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {

			final ViewHolder holder;

			View vi = view;
			// A non-null view already holds the right layout and sizing, so nothing is re-inflated
			// or resized.
			if (view == null) 
			{
				holder = new ViewHolder();
				
				
				if(position == 0)
				{
					vi = inflater.inflate(R.layout.main_intro_screen1, parent, false);
					vi.setTag(holder);
				}
				else if(position == 1)
				{
					vi = inflater.inflate(R.layout.main_intro_screen2, parent, false);
					holder.imgLyfeletScreen3 = (ImageView) vi.findViewById(R.id.imgLyfeletScreen3);
					ViewGroup.LayoutParams params1 = holder.imgLyfeletScreen3.getLayoutParams();
					DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
					// Image height is set to half the screen; e.g. heightPixels 1920 gives 960.
					params1.height = metrics.heightPixels/2;
					holder.imgLyfeletScreen3.setLayoutParams(params1);
					holder.imgLyfeletScreen3.requestLayout();
					vi.setTag(holder);
				}
				else if(position == 2)
				{
					vi = inflater.inflate(R.layout.main_intro_screen3, parent, false);
					holder.imgLyfeletScreen1 = (ImageView) vi.findViewById(R.id.imgLyfeletScreen1);
					ViewGroup.LayoutParams params1 = holder.imgLyfeletScreen1.getLayoutParams();
					DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
					// This page uses a quarter of the screen height; e.g. 1920 gives 480.
					params1.height = metrics.heightPixels/4;
					holder.imgLyfeletScreen1.setLayoutParams(params1);
					holder.imgLyfeletScreen1.requestLayout();
					vi.setTag(holder);
				}
				else if(position == 3)
				{
					vi = inflater.inflate(R.layout.main_intro_screen4, parent, false);
					holder.imgLyfeletScreen4 = (ImageView) vi.findViewById(R.id.imgLyfeletScreen3);
					ViewGroup.LayoutParams params1 = holder.imgLyfeletScreen4.getLayoutParams();
					DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
					params1.height = metrics.heightPixels/2;
					holder.imgLyfeletScreen4.setLayoutParams(params1);
					holder.imgLyfeletScreen4.requestLayout();
					vi.setTag(holder);
				}
				else if(position == 4)
				{
					vi = inflater.inflate(R.layout.main_intro_screen5, parent, false);
					holder.imgLyfeletScreen5 = (ImageView) vi.findViewById(R.id.imgLyfeletScreen5);
					ViewGroup.LayoutParams params1 = holder.imgLyfeletScreen5.getLayoutParams();
					DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
					params1.height = metrics.heightPixels/2;
					holder.imgLyfeletScreen5.setLayoutParams(params1);
					holder.imgLyfeletScreen5.requestLayout();
					vi.setTag(holder);
				}
				else
				{
					vi = inflater.inflate(R.layout.main_intro_screen6, parent, false);
					holder.imgLyfeletScreen6 = (ImageView) vi.findViewById(R.id.imgLyfeletScreen6);
					holder.imgLyfeletScreen7 = (ImageView) vi.findViewById(R.id.imgLyfeletScreen7);
					// Only the last page has the button that ends the intro.
					holder.btnOkayIntro = (Button) vi.findViewById(R.id.btnOkayIntro);
					holder.btnOkayIntro.setTypeface(font);

					holder.btnOkayIntro.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// commit writes synchronously before navigation, so the next launch
							// reads "splash" and skips the intro.
							SharedPreferences.Editor ed = mSharedPreferences.edit();
							ed.putString("splash", "splash");
							ed.commit();
							// Same routing order as goThrough's onFinish, passcode then login
							// state, but without the four-second delay.
							if (sessionManager.isPasscodeSet()) 
							{
								Intent intent = new Intent(activity,PassCodeActivity.class);
								startActivity(intent);
								activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
								finish();
							}
							else if (sessionManager.isLoggedIn()) 
							{
								Intent intent = new Intent(activity,DashboardActivity.class);
								startActivity(intent);
								activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
								finish();
							}
							else
							{
								Intent intent = new Intent(activity,LoginActivity.class);
								startActivity(intent);
								activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
								finish();
							}
						}
					});
					vi.setTag(holder);
				}
			} 
			else 
			{
				holder = (ViewHolder) vi.getTag();
			}
			return vi;
		}


		/**
		 * Holds the per-page views; each page fills only the fields its layout has.
		 */
		private class ViewHolder {
			private ImageView imgLyfeletScreen1,imgLyfeletScreen2,imgLyfeletScreen3,imgLyfeletScreen4,
			imgLyfeletScreen5,imgLyfeletScreen6,imgLyfeletScreen7;
			private Button btnOkayIntro;
		}

	}
	
	/**
	 * Compares the installed versionName with the version reported by the server and sets the
	 * static isVersionMismatch flag.
	 */
	private class ValidateAppVersionAsync extends AsyncTask<Void, Void, Void>
	{
		private AllWebServiceReader aws = null;
		/**
		 * Starts as "fail"; a reply without "Success" sets the flag to false, while exceptions
		 * leave the flag unchanged.
		 */
		private String status = "fail";

		@Override
		protected void onPreExecute()
		{
			aws = new AllWebServiceReader();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			try 
			{
				String version = "";
				try 
				{
					// versionName comes from the installed package; if lookup fails it stays "",
					// which has fewer than three parts and throws in the loop below.
					PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					version = pInfo.versionName;
				} catch (Exception e) {
					e.printStackTrace();
				}
				String response = aws.ReadService(LyfeBucketUtils.GET_ANDROID_APP_VERSION);
				Log.d("VALIDATE VERSION RESPONSE", ""+response);
				JSONObject jsonObject = new JSONObject(response);

				status = jsonObject.getString("status");
				// Both "status" and "appVersion" must be present, or getString throws
				// JSONException and the flag is left as it was.
				String appVersion = jsonObject.getString("appVersion");

				// status is rechecked for null, though getString has already returned a value or
				// thrown by this point.
				if(status!=null && status.equalsIgnoreCase("Success"))
				{
					// split takes a regex, so the dot is escaped; a bare "." would match every
					// character and produce an empty array.
					String[] arrVersionApp = version.split("\\.");
					String[] arrVersionLive = appVersion.split("\\.");

					// The first three dot-separated parts of both are read as numbers and compared
					// from the first on, the first part that differs deciding, e.g. "2.1.4" is
					// older than "2.10.0". A version with fewer than three parts, or a non-numeric
					// part, throws here.
					// The outer catch swallows it and leaves isVersionMismatch at its previous
					// value.
					int verApp = 0, verLive = 0;
					// Tracing "2.1.4" against "2.10.0": i=2 sets 4 and 0, i=1 overwrites with 1
					// and 10, i=0 is equal, so 1 < 10 marks a mismatch.
					for (int i = 2; i >= 0; i--) {
						int partApp = Integer.parseInt(arrVersionApp[i]);
						int partLive = Integer.parseInt(arrVersionLive[i]);
						if (partApp != partLive) {
							verApp = partApp;
							verLive = partLive;
						}
					}
					// Identical versions leave both at 0, so 0 < 0 is false and no mismatch is
					// set; a newer installed version also gives false.
					if(verApp < verLive){
						System.out.println("app needs to be upgraded");
						isVersionMismatch = true;
					}
					else
					{
						isVersionMismatch = false;
						System.out.println("app is upgraded");
					}
				}
				else
				{
					// Any non-success status clears the flag, so a failing server never forces an
					// upgrade.
					isVersionMismatch = false;
				}
			} catch (JSONException jse) {
				jse.printStackTrace();
			}catch (Exception jse) {
				jse.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			// Nothing is done on the UI thread; the result is exposed only through the static
			// isVersionMismatch flag.
			super.onPostExecute(result);
		}

	}
}
