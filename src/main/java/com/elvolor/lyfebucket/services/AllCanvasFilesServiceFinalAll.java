/*
 * Keeps the signed-in user's canvas files in step between the local CanvasFiles table, the stored
 * media files and the server. onHandleIntent collects each non-deleted canvas of the user and, one
 * canvas at a time, calls asynctaskGetAllCanvasFromDB. That method first pushes local changes: it
 * uploads new rows, sends deletions and resolves date conflicts. It then calls
 * asynctaskGetAllCanvasFileOnline, which fetches the server list and passes it to saveAllToDB to
 * insert missing rows, fetch or rename their files and remove rows the server no longer lists. The
 * shared db field is opened and closed by nearly every helper. canvasidOnlineList gathers every
 * server id seen in the run, and only the canvas marked by isLast triggers the gallery
 * notification, the broadcast and the clearing of shared state.
 */
package com.elvolor.lyfebucket.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore.Images.Thumbnails;
import android.util.Base64;
import android.util.Log;

import com.elvolor.lyfebucket.AllImageCanvasGalleryActivity;
import com.elvolor.lyfebucket.AllVideoLibraryGalleryActivity;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.CompressImage;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.CanvasFile;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An IntentService, so onHandleIntent runs on a worker thread and the whole per-canvas sync runs
 * on it in sequence.
 */
public class AllCanvasFilesServiceFinalAll extends IntentService {

	private FileOutputStream fileOutputStream;
	private DatabaseHandler handler;
	private SQLiteDatabase db;
	private AllWebServiceReader aws;
	private InputStream inputStream;
	/**
	 * Entries here are matched by created date in saveAllToDB so that an existing local file can
	 * be renamed instead of downloaded again; the list is cleared after the last canvas.
	 */
	private List<CanvasFile> canvasFilesDBList;
	/**
	 * Collects server content ids from both JSON readers for every canvas handled in this run, so
	 * it can hold duplicates and ids of other canvases; saveAllToDB deletes a local row only when
	 * its id is absent from this list.
	 */
	private List<String> canvasidOnlineList;
	private SessionManager sessionManager;
	/**
	 * Read buffer for downloadImagetoPath, allocated per download and released at its end.
	 */
	private byte byteBuffer[];
	/**
	 * Content length reported by the connection, used as the divisor of the download progress
	 * percentage.
	 */
	private int lenghtOfFile;
	private String TAG = "AllCanvasFilesServiceFinalAll";
	/**
	 * Set when a server list cannot be parsed; while true, saveAllToDB removes no local rows.
	 */
	private boolean isJSONexception = false;
	/**
	 * Set whenever a row is inserted, updated, uploaded or deleted; read after the last canvas to
	 * decide whether a gallery screen is told to reload.
	 */
	private boolean isDatabaseChanged = false;

	public AllCanvasFilesServiceFinalAll() {
		super("AllCanvasFilesServiceFinalAll");
	}

	@Override
	public void onDestroy() {
		// Lifecycle teardown clears the running flag and the session's pending sync request so
		// that a new sync can be requested.
		super.onDestroy();

		stopSelf();
		isDatabaseChanged = false;
		
		Date date=new Date();
		
		LyfeBucketUtils.isCanvasContentSyncRunning = false;

		Log.v(TAG + " stop", String.valueOf(date.getTime()));

		sessionManager.setCanvasContentSyncRequest(false);
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Each new service instance starts with no recorded change.
		isDatabaseChanged = false;

		sessionManager = new SessionManager(this);
		handler = new DatabaseHandler(this);
		// Raised before any work starts and lowered again in onDestroy, so the flag covers the
		// whole lifetime of this instance.
		LyfeBucketUtils.isCanvasContentSyncRunning = true;

		aws = new AllWebServiceReader();
		
		// Both lists live for the whole service instance because they are shared across canvases
		// within one run.
		canvasFilesDBList = new ArrayList<CanvasFile>();
		canvasidOnlineList = new ArrayList<String>();
		
		Date date=new Date();
		
		Log.e(TAG + " start", String.valueOf(date.getTime()));

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		ArrayList<String> arrayListCanvasId = new ArrayList<String>();
		ArrayList<Integer> arrayListCanvasType = new ArrayList<Integer>();
		// Both flags are reset per intent, so an earlier run's parse failure or last-canvas marker
		// does not carry over.
		isLast = false;
		isJSONexception = false;

		try {

			// IsDeleted is stored as text, so the filter compares against the string 'false'.
			String selectQuery = "SELECT * FROM Canvases WHERE UserId=? AND IsDeleted='false'";

			db = handler.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery,
					new String[] { String.valueOf(sessionManager.getUserId()) });
			Log.e("canvas count", "count = " + cursor.getCount());

			if (cursor.moveToFirst()) {
				do {
					String id = cursor.getString(cursor
							.getColumnIndex("CanvasId"));
					String type = cursor.getString(cursor
							.getColumnIndex("Permission"));
					// The Permission column of Canvases holds the canvas type as a number; 3 is
					// treated as image and any other value as video further on. A non-numeric
					// value throws and ends the whole run in the outer catch.
					int canvastype = Integer.parseInt(type);

					// Canvas ids containing "canvas" are left out of the sync.
					if (!id.contains("canvas")) {
						arrayListCanvasId.add(id);
						arrayListCanvasType.add(canvastype);
					}
				} while (cursor.moveToNext());
			}
			// The cursor and database are closed before the loop because every sync helper opens
			// its own database handle.
			cursor.close();
			db.close();

			for (int i = 0; i < arrayListCanvasId.size(); i++) {

				// Marks the final canvas so that saveAllToDB runs its end-of-run notification
				// once, after all canvases. If that canvas throws before reaching saveAllToDB, the
				// notification is not sent.
				if (i == arrayListCanvasId.size() - 1) {
					isLast = true;
					Log.v("ISLAST", "LAST CANVAS");
				}
				// Each canvas is wrapped separately so an exception in one canvas does not stop
				// the rest.
				try {
					asynctaskGetAllCanvasFromDB(arrayListCanvasId.get(i),
							arrayListCanvasType.get(i));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Closes a handle left open by the failure before logging.
			if (db != null && db.isOpen()) {
				db.close();
			}
			e.printStackTrace();
		}
	}


	// READ ONLINE SERVER
	private void asynctaskGetAllCanvasFileOnline(String canvasid, int canvastype) {

		// Rows to be inserted locally, limited to server entries with no live local row and
		// belonging to this canvas.
		List<CanvasFile> listAllCanvasFiles = new ArrayList<CanvasFile>();
		// The request URL is the base constant followed by the user id and a CanvasId query
		// parameter.
		String response = aws.ReadService(LyfeBucketUtils.GET_ALL_CANVAS_FILE_BY_CANVASID + sessionManager.getUserId() + "&CanvasId=" + canvasid);

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Users");

			Log.v(TAG + " json size", String.valueOf(jsonArray.length()));

			for (int j = 0; j < jsonArray.length(); j++) {

				CanvasFile canvasFileGetSet = new CanvasFile();

				JSONObject jsonObject2 = jsonArray.getJSONObject(j);
				String id = jsonObject2.getString("CanvasContentId");
				// Every server id is recorded, including ones already stored locally, so that
				// saveAllToDB can tell which local rows are still on the server.
				canvasidOnlineList.add(id);

				canvasFileGetSet.setFileid(id);

				String ownerId = jsonObject2.getString("UserAccountId");
				// Missing or "null" owner ids are stored as empty strings.
				if (ownerId == null || ownerId.equals("null")
						|| ownerId.length() == 0) {
					ownerId = "";
				}
				canvasFileGetSet.setOwnerId(ownerId);

				String canvasIdWeb = jsonObject2.getString("CanvasId");
				canvasFileGetSet.setFileCanvasId(canvasIdWeb);

				String url = jsonObject2.getString("CanvasUrl");

				String caption = jsonObject2.getString("Caption");
				if (caption == null || caption.equals("null")) {
					caption = "";
				}

				String fup = jsonObject2.getString("FileUpdateDate");
				String cr = jsonObject2.getString("CreateDate");
				String up = jsonObject2.getString("UpdateDate");

				// Empty date strings become "0" before conversion.
				if (cr.equals("")) {
					cr = "0";
				}
				long createdate = Time.convertToLong(cr);

				if (up.equals("")) {
					up = "0";
				}
				long updatedate = Time.convertToLong(up);

				// A negative update date falls back to the create date, and a negative file-update
				// date falls back to the update date. For example, with CreateDate giving 1000 and
				// both other dates converting to negative values, both become 1000.
				if (updatedate < 0) {
					updatedate = createdate;
				}
				
				
				if (fup.equals("")) {
					fup = "0";
				}
				long fileupdatedate = Time.convertToLong(fup);
				if (fileupdatedate < 0) {
					fileupdatedate = updatedate;
				}

				canvasFileGetSet.setFilename(url);

				String isCanvasShared = jsonObject2.getString("IsCanvasShared");
				if (isCanvasShared == null || isCanvasShared.equals("null")) {
					isCanvasShared = "false";
				}
				canvasFileGetSet.setIsCanvasShared(isCanvasShared);

				// Every row taken from the server is stored with permission "rw".
				canvasFileGetSet.setFilePermission("rw");

				canvasFileGetSet.setCreatedDate(createdate);
				canvasFileGetSet.setUpdatedDate(updatedate);
				canvasFileGetSet.setTitle(caption);
				canvasFileGetSet.setFileupadateDate(fileupdatedate);

				// Only ids with no row marked not deleted are inserted; a row present locally but
				// flagged IsDeleted 'true' does not block a new insert.
				if (!getIdFromDB(id)) {

					// The server entry's own CanvasId must match the canvas being synced; entries
					// for other canvases are not inserted here.
					if (canvasIdWeb != null
							&& canvasIdWeb.equals(canvasid)) {
						isDatabaseChanged = true;
						
						Log.v(TAG + " id", "id to insert into db :" + id);
						
						listAllCanvasFiles.add(canvasFileGetSet);
					}

				}
			}
		} catch (JSONException e) {
			// Stops saveAllToDB from deleting rows, so a bad response cannot remove local files.
			// The flag is cleared only when the next run starts, so it also holds for the
			// canvases processed after this one.
			isJSONexception = true;
			e.printStackTrace();
		}

		// Runs even after a parse failure, with an empty list, so the deletion scan and the
		// last-canvas notification still happen.
		saveAllToDB(listAllCanvasFiles, canvasid, canvastype);

	}

	/**
	 * True only while the last canvas of the current run is being handled.
	 */
	private boolean isLast = false;
	
	// WRITE INTO DB
	private void saveAllToDB(List<CanvasFile> listAllCanvasFiles,
			String canvasid, int canvastype) {
		// renamedFileList holds ids of local entries already given a new name during this call, so
		// one local file is never renamed for two server rows.
		List<String> canvasfileidDBList = new ArrayList<String>();
		List<String> canvasfileidDeleteList = new ArrayList<String>();
		List<String> renamedFileList = new ArrayList<String>();

		db = handler.getWritableDatabase();
		Log.v(TAG + " list size DB", "list size to insert into DB: "
				+ listAllCanvasFiles.size());
		
		// The global sync-running flag is raised only when there is something to insert and is
		// lowered after the insert loop.
		if (listAllCanvasFiles.size() > 0) {
			LyfeBucketUtils.setLyfebucketSyncRunning(true); 
		}

		for (int i = 0; i < listAllCanvasFiles.size(); i++) {

			isDatabaseChanged = true;
			CanvasFile getSet = listAllCanvasFiles.get(i);
			String url = getSet.getFilename();
			String name = "";
			// The local file name is the last path segment of the server URL; a URL ending in
			// "/pics/my photo.jpg" gives "my photo.jpg". An empty or "null" URL leaves the name
			// empty and skips any file work.
			if (url != null && url.length() > 0 && !url.equals("null")) {
				String[] pathArray = url.split("/");
				name = pathArray[pathArray.length - 1];
				
				 System.out.println(new StringBuilder("name: ").append(name).toString());
				 System.out.println(new StringBuilder("url: ").append(url).toString());
				boolean fileexists=false;
				// A local entry with the same created date as the server row counts as the same
				// file, so the existing file is renamed to the server name and no download is
				// made.
				for (int j = 0; j < canvasFilesDBList.size(); j++) {
					
					if (!renamedFileList.contains(canvasFilesDBList.get(j).getFileid())
							&& canvasFilesDBList.get(j).getCreatedDate()==(getSet.getCreatedDate())) {
						renameFile(canvasFilesDBList.get(j).getFilename(), name, canvastype);
						renamedFileList.add(canvasFilesDBList.get(j).getFileid());
						fileexists=true;
						break;
					}
				}
				if(!fileexists){
				
					// Spaces in the URL are encoded as %20 for the request, while the stored name
					// keeps its spaces.
					downloadImagetoPath(url.replaceAll(" ", "%20"), name, canvastype);
			
				}

			}

			ContentValues cv = new ContentValues();
			cv.put("CanvasFileId", getSet.getFileid());
			cv.put("OwnerId", getSet.getOwnerId());
			cv.put("CanvasId", getSet.getFileCanvasId());
			cv.put("CreatedDatetime", getSet.getCreatedDate());
			cv.put("LastUpdatedDatetime", getSet.getUpdatedDate());
			cv.put("ContentUpdatedTime", getSet.getFileupadateDate());
			cv.put("Title", getSet.getTitle());
			cv.put("FileName", name);
			cv.put("Permission", getSet.getFilePermission());
			cv.put("IsShared", getSet.getIsCanvasShared());
			cv.put("IsDeleted", "false");
			cv.put("IsSync", "false");
			
			// Canvas type 3 marks image files; every other type is stored as video.
			if(canvastype==3){
			cv.put("FileType", "image");
			}else{
				cv.put("FileType", "video");
			}
			db.insert("CanvasFiles", null, cv);

		}
		
		if (listAllCanvasFiles.size() > 0) {
			LyfeBucketUtils.setLyfebucketSyncRunning(false);
		}
		
		// Reads every local file id of this canvas to find rows the server no longer lists.
		String selectQuery = "SELECT CanvasFileId FROM CanvasFiles WHERE CanvasId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { canvasid });
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor
						.getColumnIndex("CanvasFileId"));

				// Ids starting with "file" belong to rows not yet uploaded, so they are never
				// deleted for being absent online; an id that is exactly "file" is still checked.
				if (!(id.length() > 4 && id.substring(0, 4).equalsIgnoreCase(
						"file"))) {

					canvasfileidDBList.add(id);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		Log.e(TAG, "canvasfileidonline size: " + canvasidOnlineList.size());
		Log.e(TAG, "canvasfileiddb size: " + canvasfileidDBList.size());

		// After any JSON failure in this run, no rows are removed, since an unreadable list would
		// otherwise delete every local file.
		if (!isJSONexception) {
			for (String sid : canvasfileidDBList) {
				if (!canvasidOnlineList.contains(sid)) {
					canvasfileidDeleteList.add(sid);
				}
			}
		}
		
		Log.e(TAG, "canvasfileiddelete size: " + canvasfileidDeleteList.size());

		// Closed before the delete loop because deleteFromPrivateDB opens and closes its own
		// handle on the shared field.
		db.close();
		for (String id : canvasfileidDeleteList) {
			isDatabaseChanged = true;
			deleteFromPrivateDB(id);
		}
		
		// Runs once per run, after the last canvas, to refresh the empty-list texts, notify the
		// galleries and reset shared state.
		if (isLast) {
			try {
				LyfeBucketUtils.strEmptyImage = getResources().getString(
						R.string.empty_imagelist);
				LyfeBucketUtils.strEmptyVideo = getResources().getString(
						R.string.empty_videolist);
			} catch (Resources.NotFoundException e3) {
				e3.printStackTrace();
			}
			
			// isDatabaseChanged is cleared inside this block, so when both gallery handlers exist
			// only the image gallery receives the message. arg1 carries the accumulated kilobytes
			// of large downloaded images, truncated to an int.
			if (AllImageCanvasGalleryActivity.handler != null && isDatabaseChanged) {

				Message message = Message.obtain();
				
				isDatabaseChanged = false;

				message.what = 19;
				message.arg1 = (int) kiloByte;

				AllImageCanvasGalleryActivity.handler.sendMessage(message);
			}

			if (AllVideoLibraryGalleryActivity.handler != null && isDatabaseChanged) {

				isDatabaseChanged = false;

				Message message = Message.obtain();
				message.what = 19;
				message.arg1 = (int) kiloByte;

				AllVideoLibraryGalleryActivity.handler.sendMessage(message);
			}
			
			// Drops the cached server responses so that the next run's compare step fetches fresh
			// lists.
			Time.canvasFileResponse = null;

			Intent intent = new Intent();
			intent.setAction("MyBroadcast");
			intent.putExtra("finish", "endSync");
			sendBroadcast(intent);

			// Clearing the fields here resets the run-wide state; the local lists are cleared as
			// well, although they are discarded on return.
			canvasFilesDBList.clear();
			canvasidOnlineList.clear();
			canvasfileidDBList.clear();
			canvasfileidDeleteList.clear();
			renamedFileList.clear();
		}
	}

	// DELETE FROM DB
	private void deleteFromPrivateDB(String id) {
		Log.e(TAG, "id to delete:" + id);
		// Removes the stored file before the row, looking it up in the app's internal files
		// directory by its stored FileName.
		String selectQuery = "SELECT FileName FROM CanvasFiles WHERE CanvasFileId=?";
		db = handler.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		if (cursor.moveToFirst()) {
			do {
				String name = cursor.getString(cursor
						.getColumnIndex("FileName"));
				File f = new File(getFilesDir() + "/" + name);
				if (!(f.isDirectory())) {
					if (f.exists()) {
						f.delete();
					}
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		// Removes every row with this id. The shared db field is closed afterwards, so callers
		// that keep using it must reopen it.
		db.execSQL("DELETE FROM CanvasFiles WHERE CanvasFileId=?",
				new Object[] { id });
		db.close();
	}

	// CHECK IF A NOT DELETED FILE WITH THIS ID EXISTS IN DB
	private boolean getIdFromDB(String id) {
		// Returns true if any row with this id has IsDeleted other than "true", compared without
		// regard to case; deleted-only or missing ids give false.
		boolean flag = false;
		String selectQuery = "SELECT * FROM CanvasFiles WHERE CanvasFileId=?";
		// Replaces and then closes the shared db field, so callers must not rely on an earlier
		// handle staying open.
		db = handler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		if (cursor.moveToFirst()) {
			do {
				if (!cursor.getString(cursor.getColumnIndex("IsDeleted"))
						.equalsIgnoreCase("true")) {
					flag = true;
				}

			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return flag;
	}

	// GET ALL CANVAS FILE LIST AS HASHMAP ONLINE TO CHECK CANVAS UPDATED DATE
	private HashMap<String, CanvasFile> asynctaskGetAllCanvasFilesOnlineToCompare(
			String canvasid) {
		String response;
		// When a cached map of responses by canvas id exists, it is used instead of a network
		// call; otherwise the same list request as the download step is made.
		if(Time.canvasFileResponse!=null){
			response=Time.canvasFileResponse.get(canvasid);
		}else{
			response = aws.ReadService(LyfeBucketUtils.GET_ALL_CANVAS_FILE_BY_CANVASID + sessionManager.getUserId() + "&CanvasId=" + canvasid);
		}
		HashMap<String, CanvasFile> hashMap = new HashMap<String, CanvasFile>();

		try {
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Users");

			Log.v(TAG + " compare json size", String.valueOf(jsonArray.length()));
			
			for (int j = 0; j < jsonArray.length(); j++) {

				JSONObject jsonObject2 = jsonArray.getJSONObject(j);
				String id = jsonObject2.getString("CanvasContentId");
				// Also adds to the run-wide online id list, so each server id is normally recorded
				// twice per canvas.
				canvasidOnlineList.add(id);

				CanvasFile canvasFileGetSet = new CanvasFile();

				canvasFileGetSet.setFileid(id);

				String ownerId = jsonObject2.getString("UserAccountId");
				if (ownerId == null || ownerId.equals("null")
						|| ownerId.length() == 0) {
					ownerId = "";
				}
				canvasFileGetSet.setOwnerId(ownerId);

				canvasFileGetSet.setFileCanvasId(jsonObject2.getString("CanvasId"));

				String url = jsonObject2.getString("CanvasUrl");

				String caption = jsonObject2.getString("Caption");
				if (caption == null || caption.equals("null")) {
					caption = "";
				}

				String fup = jsonObject2.getString("FileUpdateDate");
				String cr = jsonObject2.getString("CreateDate");
				String up = jsonObject2.getString("UpdateDate");

				// Applies the same empty-date and negative-date fallbacks as the download step, so
				// the two readers give equal dates for the same entry.
				if (cr.equals("")) {
					cr = "0";
				}
				long createdate = Time.convertToLong(cr);

				if (up.equals("")) {
					up = "0";
				}
				long updatedate = Time.convertToLong(up);

				if (updatedate < 0) {
					updatedate = createdate;
				}

				if (fup.equals("")) {
					fup = "0";
				}
				long fileupdatedate = Time.convertToLong(fup);
				if (fileupdatedate < 0) {
					fileupdatedate = updatedate;
				}

				canvasFileGetSet.setFilename(url);

				String isCanvasShared = jsonObject2.getString("IsCanvasShared");
				if (isCanvasShared == null || isCanvasShared.equals("null")) {
					isCanvasShared = "false";
				}
				canvasFileGetSet.setIsCanvasShared(isCanvasShared);

				canvasFileGetSet.setFilePermission("rw");

				canvasFileGetSet.setCreatedDate(createdate);
				canvasFileGetSet.setUpdatedDate(updatedate);
				canvasFileGetSet.setTitle(caption);
				canvasFileGetSet.setFileupadateDate(fileupdatedate);

				hashMap.put(id, canvasFileGetSet);
			}
			
		} catch (JSONException e) {
			// On a parse failure an empty map is returned, so no local row finds an online match
			// and no update is pushed for this canvas.
			hashMap = new HashMap<String, CanvasFile>();
			e.printStackTrace();
		}

		return hashMap;
	}

	// GET SHARED FLAG FROM DB
	private boolean getSharedFlagFromDB(String id) {
		// Uses the shared db field without opening it, so it must be called while that handle is
		// open. Only the first matching canvas row is read, and only the exact text "true" counts
		// as shared.
		boolean flag = false;
		String selectQuery = "SELECT * FROM Canvases WHERE CanvasId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		if (cursor.moveToFirst()) {
			String isShared = cursor.getString(cursor
					.getColumnIndex("IsShared"));
			if (isShared == null || isShared.length() == 0) {
				flag = false;
			} else {
				if (isShared.equals("true")) {
					flag = true;
				} else {
					flag = false;
				}
			}
		}
		cursor.close();
		return flag;
	}

	/**
	 * Running total, in kilobytes, of images over 175 KB downloaded by this service instance; sent
	 * to the galleries as the message argument.
	 */
	private double kiloByte=0;
	// READ DB AND SYNC WITH ONLINE SERVER
	private void asynctaskGetAllCanvasFromDB(String canvasid, int canvastype)
			throws Exception {
		// Builds a model of each local row and acts on it: uploads new rows, sends deletions or
		// resolves differences against the server list, then starts the download step.
		List<CanvasFile> listAllCanvas = new ArrayList<CanvasFile>();
		String url;

		HashMap<String, CanvasFile> hashMap = new HashMap<String, CanvasFile>();

		String selectQuery = "SELECT * FROM CanvasFiles WHERE CanvasId=?";
		// Opened writable because rows are updated while the cursor is still being read.
		db = handler.getWritableDatabase();

		Cursor cursor = db.rawQuery(selectQuery, new String[] { canvasid });

		Log.v(TAG + " getallFromDB", "cursor size :" + cursor.getCount());

		// The server list is fetched only when the canvas has local rows; with none, the map stays
		// empty and only the download step does work.
		if (cursor.getCount() > 0) {
			hashMap = asynctaskGetAllCanvasFilesOnlineToCompare(canvasid);

		}

		if (cursor.moveToFirst()) {
			do {
				try {
					
					CanvasFile canvasFilegetsetDB = new CanvasFile();
					
					String id = cursor.getString(cursor.getColumnIndex("CanvasFileId"));
					
					String ownerId = cursor.getString(cursor.getColumnIndex("OwnerId"));
					if (ownerId == null || ownerId.equals("null")
							|| ownerId.length() == 0) {
						ownerId = "";
					}
					
					// FieldOne holds the size recorded for the file, used to adjust the
					// unsynced-data total; a missing value counts as "0".
					String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldOne"));
					if (oldFileSize == null || oldFileSize.trim().length() == 0) {
						oldFileSize = "0";
					}

					String canvasId = cursor.getString(cursor.getColumnIndex("CanvasId"));
					
					String filename = cursor.getString(cursor.getColumnIndex("FileName"));
					
					String filetype = cursor.getString(cursor.getColumnIndex("FileType"));
					
					String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
					
					String permission = cursor.getString(cursor.getColumnIndex("Permission"));
				
					
					String caption = cursor.getString(cursor.getColumnIndex("Title"));
					if (caption == null || caption.equals("null")) {
						caption = "";
					}
					
					String up = cursor.getString(cursor.getColumnIndex("LastUpdatedDatetime"));
					
					String cr = cursor.getString(cursor.getColumnIndex("CreatedDatetime"));

					String fup = cursor.getString(cursor.getColumnIndex("ContentUpdatedTime"));
					
					// Local dates are stored as plain numbers, so they are parsed directly; a
					// non-numeric value throws and only this row is skipped by the catch below.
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

					String isDeleted = cursor.getString(cursor.getColumnIndex("IsDeleted"));
					

					canvasFilegetsetDB.setFileid(id);
					canvasFilegetsetDB.setFileCanvasId(canvasId);

					canvasFilegetsetDB.setCreatedDate(createdDate);
					canvasFilegetsetDB.setUpdatedDate(updatedDate);
					canvasFilegetsetDB.setFileupadateDate(fileupdatedDate);

					canvasFilegetsetDB.setFilename(filename);
					canvasFilegetsetDB.setTitle(caption);
					canvasFilegetsetDB.setContentTypeId(filetype);

					canvasFilegetsetDB.setFilePermission(permission);
					canvasFilegetsetDB.setFileIsSync(isSync);
					canvasFilegetsetDB.setFileIsDeleted(isDeleted);

					// Ids starting with "file" (and longer than four characters) mark rows created
					// locally and not yet known to the server.
					if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("file")) {
						
						// A local-only row marked deleted has nothing to delete online, so its
						// size is taken off the unsynced total and it is removed locally.
						if (isDeleted.equalsIgnoreCase("true")) { 
							LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
							 
							// deleteFromPrivateDB closes the shared db, so it is reopened at once
							// for the rows that follow.
							deleteFromPrivateDB(id);
							db = handler.getWritableDatabase();
							
						} else if (isSync != null && !isSync.equalsIgnoreCase("true")) {

							// Unsynced local rows are uploaded as new content, with the
							// sync-running flag raised for the upload.
							LyfeBucketUtils.setLyfebucketSyncRunning(true); 
							
							Log.v(TAG + " add canvasfileId", id);
							
							String msg[] = uploadNewCanvas(filename,
									getContentTypeId(filetype),
									canvasId,
									permission,
									Time.convertDateToString(createdDate),
									Time.convertDateToString(updatedDate),
									canvastype,
									caption,
									Time.convertDateToString(fileupdatedDate),
									oldFileSize); 

							Log.v(TAG + " add canvasfile msg", msg[0] + msg[1]);
							if (msg != null && msg.length == 2) {
								// On "Success" the row is re-keyed to the id returned by the
								// server and marked synced, so later runs treat it as a server
								// row.
								if (msg[0].equalsIgnoreCase("Success")) {

									LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
									  
									
									ContentValues cvsync = new ContentValues();
									cvsync.put("IsSync", "true");
									cvsync.put("CanvasFileId", msg[1]);
									// getSharedFlagFromDB or deleteFromPrivateDB may leave the
									// shared handle closed, so it is reopened before writing.
									if (db.isOpen()) {

									} else {
										db = handler.getWritableDatabase();
									}
									db.update("CanvasFiles", cvsync,"CanvasFileId=?", new String[] { id });
								}

							}
							
							isDatabaseChanged = true;
							 
							
							LyfeBucketUtils.setLyfebucketSyncRunning(false);

						}

					} 
					else {

						// A server row marked deleted is deleted online; the local row is left as
						// it is here.
						if (isDeleted.equalsIgnoreCase("true")) {

							try {

								// On a shared canvas, a file owned by another user goes through
								// the shared-file delete request with the current user's id; every
								// other file uses the plain delete request keyed by content id.
								if (getSharedFlagFromDB(canvasid)
										&& !ownerId.equals(sessionManager
												.getUserId())) {
									url = LyfeBucketUtils.DELETE_SHARED_CANVAS_FILE
											+ "CanvasContentId=" + id
											+ "&UserAccountId="
											+ sessionManager.getUserId();

									String strdeleteCanvasFile = aws
											.ReadService(url.replaceAll(" ",
													"%20"));

									Log.v(TAG + " delete sharedfile url", url);
									Log.v(TAG + " delete sharedfile response",
											strdeleteCanvasFile);

								} else {

									url = LyfeBucketUtils.DELETE_CANVAS_FILE
											+ id;
									String strDeleteCanvasFile = aws
											.ReadService(url.replaceAll(" ",
													"%20"));

									Log.v(TAG + " delete file url", url);
									Log.v(TAG + " delete file response",
											strDeleteCanvasFile);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// Only rows also present in the server list are compared; rows missing
							// online are handled by the deletion scan in saveAllToDB.
							if (hashMap.containsKey(id)) {
								CanvasFile canvasFileGetSetOnline = hashMap
										.get(id);

								Log.v(TAG + " updatedTime", "online "
										+ canvasFileGetSetOnline
												.getUpdatedDate() + "\nDBline "
										+ canvasFilegetsetDB.getUpdatedDate());
								// Equal update dates mean nothing to do. Otherwise the newer side
								// wins: with an online update date of 2000 against a local 1500,
								// the server copy is applied locally.
								if (canvasFileGetSetOnline.getUpdatedDate() != canvasFilegetsetDB
										.getUpdatedDate()) { 
									
									LyfeBucketUtils
									.setLyfebucketSyncRunning(true); 

									if (canvasFileGetSetOnline.getUpdatedDate() > canvasFilegetsetDB
											.getUpdatedDate()) {
										ContentValues cv = new ContentValues();

										url = canvasFileGetSetOnline.getFilename();
										String name = "";
										if(url!=null && url.length()>0 && !url.equals("null")){
											String[] pathArray = url.split("/");
											 name = pathArray[pathArray.length-1];
											 System.out.println("name: "+name);
											 System.out.println("url: "+url);
										}
										// The file is downloaded again only when the server's
										// file-update date is newer; otherwise only the name and
										// update date are refreshed. The row is left unsynced in
										// both cases.
										if(canvasFileGetSetOnline.getFileupadateDate()>canvasFilegetsetDB.getFileupadateDate()){
												downloadImagetoPath(url.replaceAll(" ", "%20"), name, canvastype);
												cv.put("ContentUpdatedTime", canvasFileGetSetOnline.getFileupadateDate());
										}
										cv.put("FileName", name);
										cv.put("LastUpdatedDatetime", canvasFileGetSetOnline.getUpdatedDate());
										cv.put("IsSync", "false");

										db.update("CanvasFiles", cv, "CanvasFileId=?", new String[] { id });
										
										isDatabaseChanged = true;
 
										
										Log.v(TAG + " updated", "update DB old id:" + id);

									} else if(canvasFileGetSetOnline.getFileupadateDate()< canvasFilegetsetDB.getFileupadateDate()){

										String msg = uploadCanvasUpdate(canvasFilegetsetDB
												.getFileid(),
												canvasFilegetsetDB.getFilename(),
												getContentTypeId(filetype),
												canvasFilegetsetDB.getFileCanvasId(),
												canvasFilegetsetDB
														.getFilePermission(),
												"false",
												Time.convertDateToString(canvasFilegetsetDB
														.getCreatedDate()),
												Time.convertDateToString(canvasFilegetsetDB
														.getUpdatedDate()),
												canvastype, caption,Time.convertDateToString(canvasFilegetsetDB
														.getFileupadateDate()));
										
										Log.v(TAG + " update canvasfile url",msg);

										if (msg.equalsIgnoreCase("Success")) {
											ContentValues cvsync = new ContentValues();
											cvsync.put("IsSync", "true");
											if (db.isOpen()) {

											} else {
												db = handler.getWritableDatabase();
											}
											db.update("CanvasFiles", cvsync,
													"CanvasFileId=?",
													new String[] { id });
										}
									} else {

										// The local copy is newer but its file is not, so only the
										// fields are sent: the empty path makes uploadCanvasUpdate
										// send empty file fields, and the server's own file-update
										// date is sent back unchanged.
										String msg = uploadCanvasUpdate(
												canvasFilegetsetDB.getFileid(),
												"",
												getContentTypeId(filetype),
												canvasFilegetsetDB.getFileCanvasId(),
												canvasFilegetsetDB.getFilePermission(),
												"false",
												Time.convertDateToString(canvasFilegetsetDB.getCreatedDate()),
												Time.convertDateToString(canvasFilegetsetDB.getUpdatedDate()),
												canvastype,
												caption,
												Time.convertDateToString(canvasFileGetSetOnline.getFileupadateDate()));
										
										Log.v(TAG + " update canvasfile url",
												msg);

										if (msg.equalsIgnoreCase("Success")) {
											ContentValues cvsync = new ContentValues();
											cvsync.put("IsSync", "true");
											if (db.isOpen()) {

											} else {
												db = handler.getWritableDatabase();
											}
											db.update("CanvasFiles", cvsync,
													"CanvasFileId=?",
													new String[] { id });
										}

									}
									
									LyfeBucketUtils.setLyfebucketSyncRunning(false);

								}
							}
						}
					}
					listAllCanvas.add(canvasFilegetsetDB);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			while (cursor.moveToNext());
		}

		// Closes the handle before the download step, which opens its own.
		cursor.close();
		db.close();

		// The download step runs after local changes are pushed, so the ids it sees online include
		// any just uploaded.
		asynctaskGetAllCanvasFileOnline(canvasid, canvastype);
	}

	// GET BASE64 STRING OF THUMBNAIL
	private String getThumbnailString(File file, String filename) {
		// Builds a JPEG frame of a video and returns it as Base64 text.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		Bitmap thumbnail;
		String stringToStoreThumb;
		try {
			// When the path contains "///", only the part after it is passed to the thumbnail
			// call.
			if (file.getAbsolutePath().contains("///")) {
				thumbnail = ThumbnailUtils
						.createVideoThumbnail(file.getAbsolutePath().split(
								"///")[1], Thumbnails.FULL_SCREEN_KIND);
			} else {
				thumbnail = ThumbnailUtils.createVideoThumbnail(
						file.getAbsolutePath(), Thumbnails.FULL_SCREEN_KIND);
			}
			// A null thumbnail makes compress throw, which sends control to the catch; there the
			// blank drawable is encoded instead, so a string is always returned.
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stringToStoreThumb = Base64.encodeToString(stream.toByteArray(),
					Base64.DEFAULT);
		} catch (Exception e) {
			thumbnail = BitmapFactory.decodeResource(getResources(),
					R.drawable.blank);
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);
			stringToStoreThumb = Base64.encodeToString(stream.toByteArray(),
					Base64.DEFAULT);
			e.printStackTrace();
		}
		return stringToStoreThumb; 
	}

	// UPLOAD NEW CANVAS TO ONLINE SERVER
	private String[] uploadNewCanvas(String path, String fileType,
			String canvasId, String permission, String createddate,
			String updatedDate, int canvastype, String caption,
			String fileupdatedate, String origFileSize) {

		// Both slots start empty, so a failed request or unreadable reply returns two empty
		// strings; on success it holds the status and the server's new content id.
		String responsearray[] = new String[2];
		responsearray[0] = "";
		responsearray[1] = "";
		final String URL = LyfeBucketUtils.CREATE_CANVAS_FILE;
		String msg = "";

		File fl;

		// Images are read from the app's internal files directory and every other type from the
		// external video folder.
		if (canvastype == 3) {
			fl =new File(getFilesDir() + "/" + path);
		} else {
			fl = new File(Environment.getExternalStorageDirectory()+ "/LyfeBucket/.Media/LyfeBucketVideos/" + path);
		}
		byte byteArray[];
		try {
			// The whole file is read into memory and Base64-encoded into the form body. If reading
			// fails, the blank drawable as JPEG is uploaded instead.
			byteArray = FileUtils.readFileToByteArray(fl);
		} catch (IOException e1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byteArray = baos.toByteArray();
			e1.printStackTrace();
		}
		String stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);

		System.out.println(TAG + " size: " + byteArray.length);
		System.out.println(TAG + " base64str size: " + stringToStore.length());

		String mediafile[] = fl.getAbsolutePath().split("/");
		String name = mediafile[mediafile.length - 1];

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);

		String t = FilenameUtils.getExtension(FilenameUtils.getName(path));

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("UserAccountId",
					sessionManager.getUserId()));
			nameValuePairs.add(new BasicNameValuePair("CanvasId", canvasId));
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId",
					fileType));
			nameValuePairs
					.add(new BasicNameValuePair("Permission", permission));
			nameValuePairs.add(new BasicNameValuePair("CanvasUrl",
					stringToStore));
			nameValuePairs.add(new BasicNameValuePair("CanvasCaption", caption));
			// Spaces in the base name become hyphens; "my clip.mp4" is sent as name "my-clip" with
			// extension "mp4".
			nameValuePairs.add(new BasicNameValuePair("CanvasImageName",
					FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
			nameValuePairs.add(new BasicNameValuePair("CanvasImagesExtention",
					t));

			// Only type 2 sends a thumbnail, named after the file with "_thumb" and extension
			// "jpg"; other types send empty thumbnail fields.
			if (canvastype == 2) {
				nameValuePairs
						.add(new BasicNameValuePair("Thumbnail", ""
								+ getThumbnailString(fl, name)));

				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName",
						"" + FilenameUtils.getBaseName(name).replaceAll(" ", "-") + "_thumb"));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", "jpg"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""));

				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName",
						""));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", ""));
			}
			
			nameValuePairs.add(new BasicNameValuePair("origFileSize", origFileSize));
			nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
			nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", fileupdatedate));
			
			// The list is encoded into the entity here, so clearing it afterwards does not change
			// the request body.
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			final HttpResponse res = httpclient.execute(httppost);
			String serverResponse = EntityUtils.toString(res.getEntity());
			Log.i(TAG + " ServerResponse", serverResponse + "");

			if (serverResponse != null) {

				try {
					// A reply that is not JSON, or that lacks either field, leaves whatever was
					// parsed before the failure.
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");

					responsearray[0] = msg;
					responsearray[1] = jsonObject.getString("CanvasContentId");

				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG + " msg", msg);

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

		return responsearray;
	}

	// UPLOAD CANVAS TO UPDATE IN ONLINE
	private String uploadCanvasUpdate(String canvasFileId, String path,
			String fileType, String canvasId, String permission,
			String isDeleted, String createddate, String updatedDate,
			int canvastype, String caption, String fileupdatedate) {
		// Returns the server's status text, or an empty string when the request fails or the reply
		// cannot be read.
		final String URL = LyfeBucketUtils.UPDATE_CANVAS_FILE;
		File fl;
		String msg = "";

		if (canvastype == 3) {
			fl = new File(getFilesDir() + "/" + path);
		} else {
			fl = new File(
					Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketVideos/" + path);
		}
		byte byteArray[];
		// With an empty path the name points at the base directory, so reading fails and the
		// placeholder image is encoded; it is not sent, because file fields are left empty for an
		// empty path.
		try {
			byteArray = FileUtils.readFileToByteArray(fl);
		} catch (IOException e1) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.empty_photo);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			byteArray = baos.toByteArray();
			e1.printStackTrace();
		}
		String stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);

		System.out.println(TAG + " size: " + byteArray.length);
		System.out.println(TAG + " base64str size: " + stringToStore.length());

		String mediafile[] = fl.getAbsolutePath().split("/");
		String name = mediafile[mediafile.length - 1];

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		
		String t = FilenameUtils.getExtension(FilenameUtils.getName(path));

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("CanvasContentId",
					canvasFileId));
			nameValuePairs.add(new BasicNameValuePair("CanvasId", canvasId));
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId",
					fileType));
			nameValuePairs
					.add(new BasicNameValuePair("Permission", permission));
			nameValuePairs.add(new BasicNameValuePair("CanvasCaption", caption));

			// A non-empty path sends the file's Base64 content with its hyphenated base name and
			// extension; an empty path sends only the other fields.
			if (!path.equals("")) {

				nameValuePairs.add(new BasicNameValuePair("CanvasUrl",
						stringToStore));
				nameValuePairs.add(new BasicNameValuePair("CanvasImageName",
						FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
				nameValuePairs.add(new BasicNameValuePair(
						"CanvasImagesExtention", t));

			} else {

				nameValuePairs.add(new BasicNameValuePair("CanvasUrl", ""));
				nameValuePairs.add(new BasicNameValuePair("CanvasImageName", ""));
				nameValuePairs.add(new BasicNameValuePair(
						"CanvasImagesExtention", ""));

			}

			if (canvastype == 2) {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail",
						"" + getThumbnailString(fl, name)));

				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName",
						"" + FilenameUtils.getBaseName(name).replaceAll(" ", "-") + "_thumb"));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", "jpg"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""));

				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName",
						""));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", ""));
			}

			nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
			nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", fileupdatedate));
			// Every update is sent with IsDeleteImage set to "false".
			nameValuePairs.add(new BasicNameValuePair("IsDeleteImage", "false"));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();

			System.gc();

			final HttpResponse res = httpclient.execute(httppost);
			String serverResponse = EntityUtils.toString(res.getEntity());
			Log.i(TAG + " ServerResponse", serverResponse + "");

			if (serverResponse != null) {

				try {
					JSONObject jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.i(TAG + " msg", msg);

			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		System.gc();

		return msg;
	}

	// DOWNLOAD FILES FROM URL ONLINE
	public void downloadImagetoPath(String url, String imgName, int canvastype) {
		// Streams the file at url to local storage: images go to internal storage, replacing any
		// file of the same name, and videos go to the external video folder, keeping any existing
		// copy.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Points at the file being written until the copy finishes, so the catch can remove a
		// partly written file.
		File partFile = null;

		try {
			System.out.println(new StringBuilder("URL [").append(url)
					.append("] - Name [").append(imgName).append("]")
					.toString());

			URL imageUrl = new URL(url);
			URLConnection con = imageUrl.openConnection();
			con.connect();
			lenghtOfFile = con.getContentLength();
			Log.v(TAG, "lenghtOfFile = " + lenghtOfFile);
			// The old image is deleted first, so opening in append mode still starts an empty
			// file.
			if (canvastype == 3) {
				File f = new File(getFilesDir() + "/" + imgName);
				if (f.exists()) {
					f.delete();
				}
				fileOutputStream  = openFileOutput(imgName,
						MODE_APPEND);
				partFile = f;
			} else {
				File directVideo = new File(Environment.getExternalStorageDirectory() + 
						"/LyfeBucket/.Media/LyfeBucketVideos/");
				if(!directVideo.exists()){
					directVideo.mkdirs();
				}
								
				File f = new File(Environment.getExternalStorageDirectory()+ "/LyfeBucket/.Media/LyfeBucketVideos/" + imgName);
				// An existing video is kept as is and nothing is downloaded; the connection is
				// dropped before returning.
				if(f.exists()){
					if (con instanceof HttpURLConnection) {
						((HttpURLConnection) con).disconnect();
					}
					baos.close();
					System.gc();
					return;
				}
				fileOutputStream = new FileOutputStream(f);
				partFile = f;
			}

			inputStream = con.getInputStream();
			byteBuffer = new byte[1024];
			int count = 0;
			long total = 0;
			int progress = 0;
			// The size in megabytes, rounded to two decimals, is only logged.
			double totalsize = (double) lenghtOfFile;
			totalsize = totalsize / 1E06;
			totalsize = Math.round(totalsize * 100.0) / 100.0;
			double step=totalsize/20.0d; 
			Log.v(TAG, "total size = " + totalsize);

			while ((count = inputStream.read(byteBuffer)) != -1) {
				total += count;
				int progress_temp = (int) total * 100 / lenghtOfFile;
				// Logs once each time progress reaches a new multiple of five percent; at 45
				// percent it logs part 9.
				if (progress_temp % 5 == 0 && progress != progress_temp) {
					progress = progress_temp;
					Log.e(TAG, "part = " + progress_temp / 5);
				
				}
				fileOutputStream.write(byteBuffer, 0, count);
				baos.write(byteBuffer, 0, count);
			}
			inputStream.close();
			fileOutputStream.close();
			// Cleared after a clean close so the catch below does not delete a finished file.
			partFile = null;
			baos.close();
			
			if (canvastype == 3) {
				File f = new File(getFilesDir() + "/" + imgName);
				// get file length
				double bytes = f.length();
				// Only images larger than 175 KB (179200 bytes) are counted and passed to
				// CompressImage; a 358400-byte image adds 350.0 to kiloByte.
				if(f.length()>175*1024){
					kiloByte = kiloByte+(bytes / (1024));		
					// call compress class
					new CompressImage(AllCanvasFilesServiceFinalAll.this, f.getAbsolutePath(), imgName);
				}
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
			if (partFile != null) {
				IOUtils.closeQuietly(inputStream);
				IOUtils.closeQuietly(fileOutputStream);
				partFile.delete();
			}
		}
		byteBuffer = null;
		System.gc();
		
	}

	/**
	 * Maps a stored file type name to the server's content type id, ignoring case: audio or
	 * audio_record is 1, video 2, image 3, canvas 4, file 5, text 6. Any other name gives an empty
	 * string.
	 */
	private String getContentTypeId(String name) {
		String id = "";
		if (name.equalsIgnoreCase("Audio")
				|| name.equalsIgnoreCase("audio_record"))
			id = "1";
		else if (name.equalsIgnoreCase("Video"))
			id = "2";
		else if (name.equalsIgnoreCase("Image"))
			id = "3";
		else if (name.equalsIgnoreCase("Canvas"))
			id = "4";
		else if (name.equalsIgnoreCase("File"))
			id = "5";
		else if (name.equalsIgnoreCase("Text"))
			id = "6";
		return id;
	}

	/**
	 * Reverse of getContentTypeId, giving lowercase names for ids 1 to 6 and an empty string
	 * otherwise; id 1 always maps to "audio", never to "audio_record".
	 */
	private String getContentTypeString(String id) {
		String name = "";
		if (id.equalsIgnoreCase("1"))
			name = "audio";
		else if (id.equalsIgnoreCase("2"))
			name = "video";
		else if (id.equalsIgnoreCase("3"))
			name = "image";
		else if (id.equalsIgnoreCase("4"))
			name = "canvas";
		else if (id.equalsIgnoreCase("5"))
			name = "file";
		else if (id.equalsIgnoreCase("6"))
			name = "text";
		return name;
	}

	/**
	 * Renames a file within the same storage area chosen by canvas type: internal files for
	 * images, the external video folder for other types.
	 */
	private void renameFile(String file1name, String file2name, int canvastype) {
		
		File file1;
		File file2;
		
		if (canvastype == 3) {
			file1 = new File(getFilesDir() + "/" + file1name);
			file2 = new File(getFilesDir() + "/" + file2name);
		} else {
			file1 = new File(Environment.getExternalStorageDirectory()+
					"/LyfeBucket/.Media/LyfeBucketVideos/" + file1name);
			file2 = new File(Environment.getExternalStorageDirectory()+ 
					"/LyfeBucket/.Media/LyfeBucketVideos/" + file2name);
		} 

		// Missing files and directories are skipped; the result of the rename is only logged.
		if (!(file1.isDirectory())) {
			if (file1.exists()) {
				boolean rename = file1.renameTo(file2);
				Log.v(TAG + " file rename", "file renamed " + rename + ". Filename:" + file2name);
			}
		}
	}

	// BINDER
	private final IBinder mBinder = new ServiceBinder();

	/**
	 * Returned by onBind, so a bound client can reach this service instance directly through
	 * getService.
	 */
	public class ServiceBinder extends Binder {
		AllCanvasFilesServiceFinalAll getService() {
			return AllCanvasFilesServiceFinalAll.this;
		}
	}
}
