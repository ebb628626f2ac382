/*
 * Keeps the signed-in user's Vidstation (type 2) and canvas (type 3) records in the local Canvases
 * table in step with the web service. Each intent runs one pass per type. The pass first walks the
 * local rows: it uploads items created offline, sends deletions, and settles differences in
 * timestamp, edit permission and cover image against a map built from the server. It then fetches
 * the server list again, inserts items missing locally, queues their cover downloads, and deletes
 * local rows the server no longer lists. The passes share the db handle, which several methods
 * reopen and close, along with the online id list and the per-type change flags. Open views are
 * told of changes through static handlers on the dashboard and fragments.
 */
package com.elvolor.lyfebucket.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.CompressImage;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.circlemenu.MyCanvasesFragment;
import com.elvolor.lyfebucket.circlemenu.MyVidstationFragment;
import com.elvolor.lyfebucket.pojo.CanvasGetSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService it handles each intent on a worker thread and stops itself once that intent
 * is done, which is when onDestroy hands over to the content-file sync.
 */
public class CanvasBackgroundService extends IntentService {

	/**
	 * Returned from onBind so a bound client can reach this instance through
	 * ServiceBinder.getService.
	 */
	private final IBinder mBinder = new ServiceBinder();
	private DatabaseHandler handler;
	private SQLiteDatabase db;

	private AllWebServiceReader aws;
	/**
	 * Ids flagged "C" in the most recent server response. saveAllToDB compares local ids against
	 * it to choose deletions and then clears it, so each type pass starts empty.
	 */
	private List<String> canvasidOnlineList;
	/**
	 * Set when the server response cannot be parsed. It stops saveAllToDB from deleting local
	 * rows, since a partial or empty online list would otherwise mark every local id as gone.
	 */
	private boolean isJSONexception = false;
	/**
	 * Local entries that saveAllToDB matches by created date, so it can rename an existing cover
	 * file instead of downloading it again. The list is cleared at the end of each pass.
	 */
	private List<CanvasGetSet> canvasDBList;
	private SessionManager sessionManager;
	/**
	 * Per-type "data changed" flags, written only through setDBFlag. callHandlerForREfresh clears
	 * a flag once it has sent the change message (11) to the matching fragment.
	 */
	private boolean isCanvasDatabaseChanged = false, isVidStationDatabaseChanged = false;
	private FileOutputStream fos;
	private InputStream inputStream;
	private byte[] buffer;
	/**
	 * Key of the JSON array in the server response. onHandleIntent sets it before each pass, so
	 * both parsing methods rely on being called from inside that loop.
	 */
	private String ARRAYNAME = "Vidstationdata";
	private final String TAG = "CanvasBackgroundService";
	/**
	 * Download state for downloadImagetoPath. It is reset at the start of every download.
	 */
	private int count = 0, lenghtOfFile;
	private long total = 0;
	private int progress = 0;
	/**
	 * Running total, in KB, of downloaded files big enough to be passed to CompressImage.
	 */
	private double kiloByte = 0;
	/**
	 * Obtained in onCreate and used by addToDownloadQueue to enqueue cover image downloads.
	 */
	private DownloadManager dm;

	public CanvasBackgroundService() {
		super("CanvasBackgroundService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// Vidstation runs first, then canvas. Each pass reads and writes only the rows whose
		// Permission column equals its type.
		int videoarray[] = { 2, 3 };
		// 2 - Vidstation
		// 3 - Canvas

		for (int i = 0; i < videoarray.length; i++) {

			if (videoarray[i] == 2) {
				ARRAYNAME = "Vidstationdata";
			} else {
				ARRAYNAME = "Canvadata";
			}

			// An exception in one pass is only logged, so the other type still syncs.
			try {

				asynctaskGetAllCanvasFromDB(videoarray[i]);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Every collaborator is created here, before any intent is handled. The change flags start
		// false for each service instance.
		dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		isCanvasDatabaseChanged = false;
		isVidStationDatabaseChanged = false;
		sessionManager = new SessionManager(this);
		handler = new DatabaseHandler(this);
		aws = new AllWebServiceReader();
		canvasidOnlineList = new ArrayList<String>();
		Date date = new Date();
		canvasDBList = new ArrayList<CanvasGetSet>();

		Log.e("CanvasBackgroundService start", date.getTime() + "");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isCanvasDatabaseChanged = false;
		isVidStationDatabaseChanged = false;
		Date date = new Date();
		Log.v("service stop", date.getTime() + "");

		// Clears the global running flag and marks both syncs finished in the session before the
		// follow-up service is considered.
		LyfeBucketUtils.isCanvasSyncRunning = false;
		sessionManager.isCanvasSyncRunningFinished(true);
		sessionManager.isVidstationSyncRunningFinished(true);
		// The content-file sync starts only with a network, a logged-in user, no content sync
		// already running, and not on the first sync.
		if (sessionManager.isNetworkAvailable() && sessionManager.isLoggedIn() && !LyfeBucketUtils.isCanvasContentSyncRunning && !sessionManager.getIsFirstSync()) {

			Intent contentService = new Intent(this, AllCanvasFilesServiceFinalAll.class);
			startService(contentService);
		}

		stopSelf();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	/**
	 * Runs on the calling thread. It parses the server list, records live ids, builds the list of
	 * items to insert, then always passes control to saveAllToDB, even when parsing fails.
	 */
	private void asynctaskGetAllCanvasOnline(int type) {

		List<CanvasGetSet> listAllCanvas = new ArrayList<CanvasGetSet>();
		isJSONexception = false;

		// Same request as asynctaskGetAllCanvasOnlineToCompare: the session user id plus the
		// content type id.
		String response = aws.ReadService(LyfeBucketUtils.GET_ALL_CANVASES + "UserAccountId=" + sessionManager.getUserId() + "&ContentTypeId=" + type);
		try {

			Log.e("url", LyfeBucketUtils.GET_ALL_CANVASES + "UserAccountId=" + sessionManager.getUserId() + "&ContentTypeId=" + type);
			
			JSONObject jsonObject = new JSONObject(response);

			JSONArray jsonArray = jsonObject.getJSONArray(ARRAYNAME);
			Log.v("json size", jsonArray.length() + "");
			for (int i = 0; i < jsonArray.length(); i++) {
				CanvasGetSet allCanvasGetSet = new CanvasGetSet();
				JSONObject jsnobject = jsonArray.getJSONObject(i);
				String id = jsnobject.getString("id");
				String flag = jsnobject.getString("flag");

				// Every "C" id counts as live on the server, whether or not it is new locally. Ids
				// with other flags are not counted, so saveAllToDB deletes any local copy of them.
				if (flag.equals("C")) {
					canvasidOnlineList.add(id);
				}

				String title = jsnobject.getString("name");
				String url = "";

				// Vidstation entries give their picture in "Thumbnail"; canvases give it in
				// "CoverImage".
				if (type == 2) {
					url = jsnobject.getString("Thumbnail");
					allCanvasGetSet.setCoverImage(url);
				} else {

					url = jsnobject.getString("CoverImage");
					allCanvasGetSet.setCoverImage(url);
				}

				String isEdit = jsnobject.getString("EditPermission");
				// A JSON null read with getString comes back as the text "null", which is stored
				// as "false".
				if (isEdit == null || isEdit.equals("null")) {
					isEdit = "false";
				}
				allCanvasGetSet.setIsEdit(isEdit);

				String cr = jsnobject.getString("CreateDate");
				String up = jsnobject.getString("updateddate");
				int count = jsnobject.getInt("count");
				boolean isShared = jsnobject.getBoolean("isShared");
				// Empty date strings become "0" before conversion, so missing dates compare as
				// zero.
				if (cr.equals("")) {
					cr = "0";
				}
				long createdate = Time.convertToLong(cr);

				if (up.equals("")) {
					up = "0";
				}

				long updatedate = Time.convertToLong(up);

				allCanvasGetSet.setCanvasId(id);

				allCanvasGetSet.setCanvasTitle(title);
				allCanvasGetSet.setCreatedDate(createdate);
				allCanvasGetSet.setUpdatedDate(updatedate);
				allCanvasGetSet.setFlag(flag);
				allCanvasGetSet.setCount(count);
				allCanvasGetSet.setShared(isShared);

				// An item is queued only when it has flag "C" and getIdFromDB finds no undeleted
				// local row for that id and type. A row that exists only with IsDeleted "true"
				// counts as absent.
				if (!getIdFromDB(id, type)) {

					if (flag.equals("C")) {

						// when ever setting isDB changed to true call setDBFlag
						// method
						setDBFlag(type, true);
						Log.v("id", "id to insert into db :" + id);
						listAllCanvas.add(allCanvasGetSet);
					}

				}

			}

		} catch (JSONException e) {
			// Items parsed before the failure stay in listAllCanvas and are still inserted. Only
			// the deletion step is suppressed.
			isJSONexception = true;
			e.printStackTrace();
		}

		saveAllToDB(listAllCanvas, type);

	}

	/**
	 * Inserts the new server items, reuses or downloads their covers, then removes local rows for
	 * this user and type whose ids the server did not list. It refreshes the UI after each insert
	 * and once at the end.
	 */
	private void saveAllToDB(List<CanvasGetSet> listAllCanvas, int type) {
		List<String> canvasidDBList = new ArrayList<String>();
		List<String> canvasidDeleteList = new ArrayList<String>();
		List<String> renamedFileList = new ArrayList<String>();

		db = handler.getWritableDatabase();

		Log.v("list size DB", "list size to insert into DB" + listAllCanvas.size());

		// The global sync flag is raised only when there is something to insert, and it is lowered
		// at the end of the loop either way.
		if (listAllCanvas.size() > 0) {
			LyfeBucketUtils.setLyfebucketSyncRunning(true);
		}

		for (int i = 0; i < listAllCanvas.size(); i++) {
			// when ever setting isDB changed to true call setDBFlag method
			setDBFlag(type, true);
			CanvasGetSet getSet = listAllCanvas.get(i);
			String url = getSet.getCoverImage();

			String name = "";
			// The cover file name is the last URL segment: ".../img/abc.jpg" gives "abc.jpg". An
			// empty or "null" URL leaves the name empty, so no download is queued and the column
			// stores "".
			if (url != null && url.length() > 0 && !url.equals("null")) {
				String[] pathArray = url.split("/");
				name = pathArray[pathArray.length - 1];
				System.out.println("name: " + name);
				System.out.println("url: " + url);
				boolean fileexists = false;
				Log.v("createdDate", "online createdDate: " + getSet.getCreatedDate());
				// A local entry with exactly the same created date is taken as the same item. Its
				// cover file is renamed to the server name. renamedFileList stops one local entry
				// from matching two server items.
				for (int j = 0; j < canvasDBList.size(); j++) {

					if (!renamedFileList.contains(canvasDBList.get(j).getCanvasId())) {
						if (canvasDBList.get(j).getCreatedDate() == getSet.getCreatedDate()) {

							Log.v("rename file", "noteId: " + getSet.getCanvasId());

							String imgName = canvasDBList.get(j).getCoverImage();

							renameFile(imgName, name);
							renamedFileList.add(canvasDBList.get(j).getCanvasId());
							fileexists = true;

							break;
						}
					}
				}

				Log.v("file exists?", fileexists + "");

				if (!fileexists) {
					addToDownloadQueue(url, name, db, getSet, type);

				}

			}

			Log.v("online cr date", getSet.getCreatedDate() + "");

			// The new row gets IsSync "false" and IsDeleted "false". Permission holds the content
			// type, and the cover column holds only the file name.
			ContentValues cv = new ContentValues();
			cv.put("CanvasId", getSet.getCanvasId());
			cv.put("CanvasTitle", getSet.getCanvasTitle());
			cv.put("CanvasCoverImage", name);
			cv.put("CreatedDatetime", getSet.getCreatedDate());
			cv.put("LastUpdatedDatetime", getSet.getUpdatedDate());
			cv.put("IsSync", "false");
			cv.put("IsShared", getSet.isShared() + "");
			cv.put("IsEdit", getSet.getIsEdit());
			cv.put("IsDeleted", "false");
			cv.put("Permission", type + "");
			cv.put("UserId", sessionManager.getUserId());

			db.insert("Canvases", null, cv);
			Log.v("online createdTime", getSet.getCreatedDate() + "");

			callHandlerForREfresh(type);
		}

		LyfeBucketUtils.setLyfebucketSyncRunning(false);
		
		
		// Gathers local ids for this user and type to check against the online list.
		String selectQuery = "SELECT CanvasId FROM Canvases WHERE UserId=? AND Permission=?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(sessionManager.getUserId()), String.valueOf(type) });

		if (cursor.moveToFirst()) {
			do {

				String id = cursor.getString(cursor.getColumnIndex("CanvasId"));

				// Ids longer than six characters that start with "canvas" belong to items not yet
				// uploaded, so they are kept out of deletion. "canvas12" is skipped, while exactly
				// "canvas" is not.
				if (!(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("canvas"))) {
					canvasidDBList.add(id);
				}
			} while (cursor.moveToNext());

		}

		Log.v("service", "canvasidonline size: " + canvasidOnlineList.size());
		Log.v("service", "canvasiddb size: " + canvasidDBList.size());

		cursor.close();
		// Deletion runs only when parsing succeeded, so a failed fetch removes nothing.
		if (!isJSONexception) {
			for (String sid : canvasidDBList) {

				if (!canvasidOnlineList.contains(sid)) {
					canvasidDeleteList.add(sid);
				}
			}
		}

		Log.v("service", "canvasiddelete size: " + canvasidDeleteList.size());

		// Closed before the delete loop because deleteFromPrivateDB opens and closes its own
		// handle in the shared field.
		db.close();
		for (String id : canvasidDeleteList) {
			// when ever setting isDB changed to true call setDBFlag method
			setDBFlag(type, true);
			deleteFromPrivateDB(id);
		}

		// These lists are fields or locals reused across passes, and are emptied so the next type
		// starts fresh.
		canvasidOnlineList.clear();

		canvasDBList.clear();

		canvasidDBList.clear();
		canvasidDeleteList.clear();
		renamedFileList.clear();

		// The final refresh also sends change message 11 if any insert or delete set this type's
		// flag.
		callHandlerForREfresh(type);
	}

	/**
	 * Sends message what = type to the dashboard, then 1 to the fragment for the type, then 11 if
	 * that type's change flag is set, resetting the flag. Each handler is null-checked, so with no
	 * fragment attached the flag stays set for a later refresh.
	 */
	private void callHandlerForREfresh(int type) {

		try {
			// Empty-list texts are cached in LyfeBucketUtils. A missing resource is logged and the
			// messages are still sent.
			LyfeBucketUtils.strEmptyCanvas = getResources().getString(R.string.empty_canvaslist);
			LyfeBucketUtils.strEmptyVidStation = getResources().getString(R.string.empty_vidstationlist);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}

		if (DashboardActivity.handlerDashboard != null) {

			Message message = Message.obtain();
			message.what = type;
			DashboardActivity.handlerDashboard.sendMessage(message);

		}

		// my canvas view update
		if (type == 3 && MyCanvasesFragment.handler != null) {

			Message message = Message.obtain();
			message.what = 1;
			MyCanvasesFragment.handler.sendMessage(message);

		} else if (type == 2 && MyVidstationFragment.handler != null) {

			Message message = Message.obtain();
			message.what = 1;
			MyVidstationFragment.handler.sendMessage(message);

		}

		if (type == 3 && MyCanvasesFragment.handler != null && isCanvasDatabaseChanged) {

			Message message = Message.obtain();
			message.what = 11;
			setDBFlag(type, false);
			MyCanvasesFragment.handler.sendMessage(message);

		} else if (type == 2 && MyVidstationFragment.handler != null && isVidStationDatabaseChanged) {

			Message message = Message.obtain();
			message.what = 11;
			setDBFlag(type, false);
			MyVidstationFragment.handler.sendMessage(message);

		}

	}

	/**
	 * Deletes every row with this id whatever its type. It reassigns and closes the shared db
	 * field, so callers must reopen the handle before using it again.
	 */
	private void deleteFromPrivateDB(String id) {

		Log.e("service", "id to delete:" + id);

		db = handler.getWritableDatabase();

		db.execSQL("DELETE FROM Canvases WHERE CanvasId=?", new Object[] { id });

		db.close();
	}

	/**
	 * Returns true if any row for this id and type has IsDeleted other than "true". With one
	 * deleted and one live row it returns true; with only deleted rows it returns false. It closes
	 * the shared handle.
	 */
	private boolean getIdFromDB(String id, int type) {

		boolean hasId = false;

		String selectQuery = "SELECT * FROM Canvases WHERE CanvasId=? AND Permission=?";

		db = handler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id, String.valueOf(type) });

		if (cursor.moveToFirst()) {
			do {

				String isdelete = cursor.getString(cursor.getColumnIndex("IsDeleted"));

				if (!isdelete.equalsIgnoreCase("true")) {
					Log.v("hasId", "DB has ID :" + id);
					hasId = true;
				}

			} while (cursor.moveToNext());

		}

		cursor.close();

		db.close();

		return hasId;

	}

	/**
	 * Builds a map from id to server entry, holding only "C" items. On a parse error it returns an
	 * empty map, so no local row finds a server match and all reconciliation is skipped.
	 */
	private HashMap<String, CanvasGetSet> asynctaskGetAllCanvasOnlineToCompare(int type) {

		HashMap<String, CanvasGetSet> hashMap = new HashMap<String, CanvasGetSet>();

		String response = aws.ReadService(LyfeBucketUtils.GET_ALL_CANVASES + "UserAccountId=" + sessionManager.getUserId() + "&ContentTypeId=" + type);
		try {

			Log.e("url", LyfeBucketUtils.GET_ALL_CANVASES + "UserAccountId=" + sessionManager.getUserId() + "&ContentTypeId=" + type);
			Log.e("response length", response.length() + "");

			JSONObject jsonObject = new JSONObject(response);

			JSONArray jsonArray = jsonObject.getJSONArray(ARRAYNAME);
			Log.v("json size", jsonArray.length() + "");
			for (int i = 0; i < jsonArray.length(); i++) {
				CanvasGetSet allCanvasGetSet = new CanvasGetSet();
				JSONObject jsnobject = jsonArray.getJSONObject(i);
				String id = jsnobject.getString("id");
				String flag = jsnobject.getString("flag");

				String title = jsnobject.getString("name");
				String url = "";

				if (type == 2) {
					url = jsnobject.getString("Thumbnail");
					allCanvasGetSet.setCoverImage(url);
				} else {

					url = jsnobject.getString("CoverImage");
					allCanvasGetSet.setCoverImage(url);
				}

				String cr = jsnobject.getString("CreateDate");
				String up = jsnobject.getString("updateddate");
				int count = jsnobject.getInt("count");
				boolean isShared = jsnobject.getBoolean("isShared");
				if (cr.equals("")) {
					cr = "0";
				}
				long createdate = Time.convertToLong(cr);

				if (up.equals("")) {
					up = "0";
				}

				long updatedate = Time.convertToLong(up);

				String isEdit = jsnobject.getString("EditPermission");

				if (isEdit == null || isEdit.equals("null")) {
					isEdit = "false";
				}

				allCanvasGetSet.setIsEdit(isEdit);

				allCanvasGetSet.setCanvasId(id);

				allCanvasGetSet.setCanvasTitle(title);
				allCanvasGetSet.setCreatedDate(createdate);
				allCanvasGetSet.setUpdatedDate(updatedate);
				allCanvasGetSet.setFlag(flag);
				allCanvasGetSet.setCount(count);
				allCanvasGetSet.setShared(isShared);

				if (flag.equals("C")) {
					hashMap.put(id, allCanvasGetSet);
				}

			}

			return hashMap;
		} catch (JSONException e) {
			hashMap = new HashMap<String, CanvasGetSet>();
			e.printStackTrace();
		}

		return hashMap;
	}

	/**
	 * The main local pass. The server map is fetched only when the user has local rows of this
	 * type. Each row is handled in its own try, so one bad row doesn't end the loop. The online
	 * pass runs at the end.
	 */
	private void asynctaskGetAllCanvasFromDB(int type) throws Exception {

		List<CanvasGetSet> listAllBook = new ArrayList<CanvasGetSet>();
		HashMap<String, CanvasGetSet> hashmap = new HashMap<String, CanvasGetSet>();

		String selectQuery = "SELECT * FROM Canvases WHERE UserId=? AND Permission=?";

		db = handler.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(sessionManager.getUserId()), String.valueOf(type) });
		Log.v("getallFromDB", "cursor size :" + cursor.getCount());
		// Avoids the network call when there are no local rows to compare.
		if (cursor.getCount() > 0) {
			hashmap = asynctaskGetAllCanvasOnlineToCompare(type);
		}

		if (cursor.moveToFirst()) {
			do {

				try {
					CanvasGetSet canvasgetsetDB = new CanvasGetSet();
					String id = cursor.getString(cursor.getColumnIndex("CanvasId"));

					String title = cursor.getString(cursor.getColumnIndex("CanvasTitle"));
					String permission = cursor.getString(cursor.getColumnIndex("Permission"));
					String coverImage = cursor.getString(cursor.getColumnIndex("CanvasCoverImage"));

					String up = cursor.getString(cursor.getColumnIndex("LastUpdatedDatetime"));
					String cr = cursor.getString(cursor.getColumnIndex("CreatedDatetime"));

					String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));

					if (cr.equals("")) {
						cr = "0";
					}
					// Dates are stored as numbers by the insert paths and read back here as text
					// for parsing. Empty text counts as zero.
					long createdDate = Long.parseLong(cr);

					if (up.equals("")) {
						up = "0";
					}

					long updatedDate = Long.parseLong(up);

					String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));
					if (isSync == null) {
						isSync = "false";
					}
					String isDeleted = cursor.getString(cursor.getColumnIndex("IsDeleted"));

					Log.v("isDeleted", isDeleted);

					// Normalised to "" so the later cover comparison can call equals without a
					// null check.
					if (coverImage == null) {
						coverImage = "";
					}

					canvasgetsetDB.setCanvasId(id);
					canvasgetsetDB.setCanvasTitle(title);
					canvasgetsetDB.setCreatedDate(createdDate);

					canvasgetsetDB.setCoverImage(coverImage);

					canvasgetsetDB.setUpdatedDate(updatedDate);
					canvasgetsetDB.setPermission(permission);

					canvasgetsetDB.setIsDeleted(isDeleted);
					canvasgetsetDB.setIsSync(isSync);
					canvasgetsetDB.setIsEdit(cursor.getString(cursor.getColumnIndex("IsEdit")));

					Log.v("IsSync", isSync + "");

					// Rows with a "canvas" prefix exist only on the device. They are removed if
					// marked deleted, and otherwise uploaded if not yet synced.
					if (id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("canvas")) {

						if (isDeleted.equalsIgnoreCase("true")) {
							deleteFromPrivateDB(id);
							// Reopened because deleteFromPrivateDB closed the shared handle, and
							// later rows in this loop update through it.
							db = handler.getWritableDatabase();
						} else if (isSync != null && !isSync.equalsIgnoreCase("true")) {

							// upload new canvas
							LyfeBucketUtils.setLyfebucketSyncRunning(true);

							Log.v("add canvasId", id);

							// The upload returns {status, server CanvasId}. Both stay empty when
							// the request or parsing fails.
							String[] msg = uploadNewCanvas(type, title, Time.convertDateToString(createdDate), Time.convertDateToString(updatedDate));

							Log.v("add canvas msg", msg[0] + "" + msg[1]);

							// put values in DB
							if (msg != null && msg.length == 2 && msg[0].equalsIgnoreCase("Success")) {

								// when ever setting isDB changed to true call
								// setDBFlag method
								setDBFlag(type, true);

								ContentValues cvsync = new ContentValues();
								cvsync.put("IsSync", "true");
								cvsync.put("CanvasId", msg[1]);
								// deleteFromPrivateDB reassigns and closes the shared db field, so
								// the handle is checked before use.
								if (!db.isOpen()) {
									Log.e("DB opened", "reopened");
									db = handler.getWritableDatabase();
								}
								db.update("Canvases", cvsync, "CanvasId=?", new String[] { id });

								// If the upload changed the current canvas's id, the session is
								// moved to the server id so the current selection stays valid.
								if (sessionManager.getCanvasId().equals(id)) {
									sessionManager.saveCurrentCanvasId(msg[1]);
								}

								// update canvas id in files
								ContentValues cvNote = new ContentValues();
								// CanvasFiles rows are repointed from the temporary id to the
								// server id, so the files stay linked after the change.
								cvNote.put("CanvasId", msg[1]);
								db.update("CanvasFiles", cvNote, "CanvasId=?", new String[] { id });

							}

							LyfeBucketUtils.setLyfebucketSyncRunning(false);
						}
					} else {

						// A server-known row marked deleted is sent as a delete request: shared
						// ones with the user id, others by id only, with spaces encoded as %20.
						// The local row stays until saveAllToDB finds the id missing from the
						// server list.
						if (isDeleted.equalsIgnoreCase("true")) {
							try {
								if (isShared != null && isShared.equals("true")) {

									Log.v("delete canvas ISSHARED", isShared + "");

									String url = LyfeBucketUtils.DELETE_SHARED_CANVAS + "CanvasId=" + id + "&UserAccountId=" + sessionManager.getUserId();

									String strdeleteCanvas = aws.ReadService(url.replaceAll(" ", "%20"));
									Log.v("delete shared canvas url", url);
									Log.v("delete shared canvas response", strdeleteCanvas);

								} else {

									String url = LyfeBucketUtils.DELETE_CANVAS + id;
									String strDeleteCanvasContent = aws.ReadService(url.replaceAll(" ", "%20"));
									Log.v("delete canvas url", url);
									Log.v("delete canvas response", strDeleteCanvasContent);

								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						} else {
							// Only rows the server still lists as "C" are reconciled.
							if (hashmap.containsKey(id)) {

								CanvasGetSet canvasGetSetOnline = hashmap.get(id);

								// The newer timestamp wins. With server 200 and local 150, the
								// local title, dates and edit permission are overwritten and
								// IsSync becomes "false". With local 200 and server 150, the local
								// title and dates are posted through uploadCanvasUpdate.
								if (canvasGetSetOnline.getUpdatedDate() != canvasgetsetDB.getUpdatedDate()) {
									LyfeBucketUtils.setLyfebucketSyncRunning(true);

									if (canvasGetSetOnline.getUpdatedDate() > canvasgetsetDB.getUpdatedDate()) {
										// update in db
										ContentValues cv = new ContentValues();
										cv.put("LastUpdatedDatetime", canvasGetSetOnline.getUpdatedDate());
										cv.put("CreatedDatetime", canvasGetSetOnline.getCreatedDate());
										cv.put("IsSync", "false");
										cv.put("IsEdit", canvasGetSetOnline.getIsEdit());
										cv.put("CanvasTitle", canvasGetSetOnline.getCanvasTitle());
										db.update("Canvases", cv, "CanvasId=?", new String[] { id });

										// when ever setting isDB changed to true
										// call setDBFlag method
										setDBFlag(type, true);
										Log.v("updated", "update DB old id:" + id);
									} else {
										String msg = uploadCanvasUpdate(type, title, Time.convertDateToString(canvasgetsetDB.getCreatedDate()), Time.convertDateToString(canvasgetsetDB.getUpdatedDate()), id);

										Log.v("update canvas url", msg);
									}

									LyfeBucketUtils.setLyfebucketSyncRunning(false);

								} else if (!canvasGetSetOnline.getIsEdit().equals(canvasgetsetDB.getIsEdit())) {

									try {

										// when ever setting isDB changed to
										// true call setDBFlag method
										setDBFlag(type, true);
										ContentValues cv = new ContentValues();
										cv.put("IsEdit", canvasGetSetOnline.getIsEdit());
										db.update("Canvases", cv, "CanvasId=?", new String[] { id });
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								// The server cover's file name is compared with the stored one. If
								// they differ, a download is queued and the column is set to the
								// new name.
								String nm = "";
								String url = canvasGetSetOnline.getCoverImage();

								if (url != null && url.length() > 0 && !url.equals("null")) {
									String[] pathArray = url.split("/");
									nm = pathArray[pathArray.length - 1];
								}

								// update if image is updated
								if (nm.length() > 0) {

									if (!canvasgetsetDB.getCoverImage().equals(nm)) {

										// when ever setting isDB changed to
										// true call setDBFlag method
										setDBFlag(type, true);

										LyfeBucketUtils.setLyfebucketSyncRunning(true);

										addToDownloadQueue(url, nm, db, canvasGetSetOnline, type);
										
										// update db

										ContentValues cv = new ContentValues();
										cv.put("CanvasCoverImage", nm);
										db.update("Canvases", cv, "CanvasId=?", new String[] { id });
										LyfeBucketUtils.setLyfebucketSyncRunning(false);

									}
								}

							}
						}

					}

					listAllBook.add(canvasgetsetDB);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());

		}

		cursor.close();

		db.close();

		// get online canvasList
		asynctaskGetAllCanvasOnline(type);

	}

	/**
	 * Enqueues the cover on DownloadManager into a folder on external storage. It then records a
	 * Download row with the queue id, status "queue", type, content id and update time. The db
	 * passed in must be open, and FileName stores the full URL from getCoverImage.
	 */
	private void addToDownloadQueue(String url, String name, SQLiteDatabase db, CanvasGetSet getSet, int type) {

		File dir = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/");

		if (!dir.exists()) {
			// The directory has to exist before DownloadManager can write the file into it.
			dir.mkdirs();
		}

		File file = new File(Environment.getExternalStorageDirectory() + "/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/" + name);

		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setDestinationUri(Uri.fromFile(file));
		// The download is hidden from the Downloads UI and shows no notification.
		request.setVisibleInDownloadsUi(false);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

		long queueid = dm.enqueue(request);

		Log.e("canvas request id", queueid + "");

		// insert into download DB
		ContentValues cv = new ContentValues();

		cv.put("DownloadId", queueid);
		cv.put("Status", "queue");
		cv.put("Type", type);
		cv.put("ContentId", getSet.getCanvasId());
		cv.put("FileName", getSet.getCoverImage());
		cv.put("ContentUpdatedTime", getSet.getUpdatedDate());
		db.insert("Download", null, cv);

	}

	/**
	 * Posts the new canvas as a form with permission fixed at "rw" and returns {status, CanvasId}.
	 * Any network or JSON failure leaves both values as "", and the caller acts only when the
	 * status is "Success".
	 */
	private String[] uploadNewCanvas(int type, String title, String createddate, String updatedDate) {
		String[] responsearray = { "", "" };
		String URL = LyfeBucketUtils.CREATE_CANVAS;
		String msg = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId", type + ""));
			nameValuePairs.add(new BasicNameValuePair("CanvasTitle", title));
			nameValuePairs.add(new BasicNameValuePair("Permission", "rw"));
			nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
			nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			nameValuePairs.clear();
			System.gc();
			HttpResponse response = httpclient.execute(httppost);
			String serverResponse = EntityUtils.toString(response.getEntity());
			Log.i("ServerResponse", serverResponse + "");

			if (serverResponse != null) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject.getString("CanvasId");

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
	 * Posts the local title and dates for an existing id and returns the server's "status" text,
	 * or "" if the request or parsing fails.
	 */
	private String uploadCanvasUpdate(int type, String title, String createddate, String updatedDate, String canvasId) {
		String URL = LyfeBucketUtils.UPDATE_CANVAS;
		String msg = "";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("CanvasId", canvasId));
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId", type + ""));
			nameValuePairs.add(new BasicNameValuePair("CanvasTitle", title));
			nameValuePairs.add(new BasicNameValuePair("Permission", "rw"));
			nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
			nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			nameValuePairs.clear();
			System.gc();
			HttpResponse response = httpclient.execute(httppost);
			String serverResponse = EntityUtils.toString(response.getEntity());
			Log.i("ServerResponse", serverResponse + "");

			if (serverResponse != null) {

				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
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
		return msg;
	}

	/**
	 * Both names are resolved in the app's internal files directory. The rename is tried only when
	 * the source exists and is not a directory, and its result is logged.
	 */
	private void renameFile(String file1name, String file2name) {

		File file1 = new File(getFilesDir() + "/" + file1name);

		File file2 = new File(getFilesDir() + "/" + file2name);

		if (!file1.isDirectory() && file1.exists()) {
			boolean rename = file1.renameTo(file2);
			Log.v("file rename", "file renamed " + rename + ". Filename:" + file2name);
		}

	}

	/**
	 * Streams the URL into an internal file and compresses files over 179200 bytes (51200 × 3.5).
	 * A size of 2500000 bytes logs as 2.5 MB, with parts of 0.125 MB. Any Throwable is logged and
	 * the method returns.
	 */
	private void downloadImagetoPath(String url, String imgName) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			System.out.println("URL [" + url + "] - Name [" + imgName + "]");
			URLConnection con = new URL(url).openConnection();
			con.connect();
			lenghtOfFile = con.getContentLength();
			Log.v(TAG, "lenghtOfFile = " + lenghtOfFile);

			File f = new File(getFilesDir() + "/" + imgName);
			// The old copy is deleted first because MODE_APPEND would otherwise add the new bytes
			// to the end of it.
			if (f.exists()) {
				f.delete();
			}

			fos = openFileOutput(imgName, Context.MODE_APPEND);
			inputStream = con.getInputStream();
			buffer = new byte[1024];
			count = 0;
			total = 0;
			progress = 0;

			double totalsize = lenghtOfFile;
			totalsize = totalsize / 1000000;
			totalsize = Math.round(totalsize * 100.0) / 100.0;
			double downloadedSize = totalsize / 20;

			Log.v(TAG, "total size = " + totalsize);
			Log.v(TAG, "download part = " + downloadedSize);

			while ((count = inputStream.read(buffer)) != -1) {

				total += count;

				// The cast applies to total alone before the multiply. With a length of 2000,
				// after 100 bytes the progress is 5, which logs part 1, and each 5% step logs
				// once.
				int progress_temp = (int) total * 100 / lenghtOfFile;
				if (progress_temp % 5 == 0 && progress != progress_temp) {
					progress = progress_temp;
					Log.e(TAG, "part = " + progress_temp / 5);
				}

				// writing buffer to file
				fos.write(buffer, 0, count);
				baos.write(buffer, 0, count);

			}

			inputStream.close();
			fos.close();
			baos.close();
			File file = new File(getFilesDir() + "/" + imgName);
			double bytes = file.length();
			if (file.length() > 51200 * 3.5) {
				kiloByte += bytes / 1024;

				new CompressImage(CanvasBackgroundService.this, file.getAbsolutePath(), imgName);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		buffer = null;
		System.gc();
	}

	/**
	 * Type 3 sets the canvas flag, and any other type sets the Vidstation flag.
	 */
	private void setDBFlag(int type, boolean flag) {
		if (type == 3) {
			isCanvasDatabaseChanged = flag;
		} else {
			isVidStationDatabaseChanged = flag;
		}

	}

	/**
	 * Handed out by onBind. getService returns the running instance to a bound client in the same
	 * process.
	 */
	public class ServiceBinder extends Binder {
		CanvasBackgroundService getService() {
			// return this service to the activity, allowing use of service's api
			return CanvasBackgroundService.this;
		}
	}

}
