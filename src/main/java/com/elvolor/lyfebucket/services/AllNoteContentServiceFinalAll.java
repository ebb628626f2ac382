/*
 * Syncs the signed-in user's note contents between the local SQLite NoteContent table and a web
 * service, as an IntentService running on its worker thread. onHandleIntent gathers the notes of
 * the user's books that are not marked deleted. For each note, asynctaskGetAllNoteFromDB pushes
 * local uploads, edits and deletions and pulls newer server edits, then asynctaskGetAllNoteOnline
 * inserts server contents with no local row, and saveAllToDB removes local rows the server no
 * longer lists. Files are downloaded, renamed or deleted in a per-type location chosen by
 * getFileToUpload. The db field is one handle that nearly every helper reassigns and closes, so
 * callers reopen it before reuse; after the last note a broadcast ends the run and the accumulated
 * lists are cleared.
 */
package com.elvolor.lyfebucket.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Base64;
import android.util.Log;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.CompressImage;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.ImageItem;
import com.elvolor.lyfebucket.pojo.Note;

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

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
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
 * Each started intent is handled in turn on one worker thread, and fields set in onCreate carry
 * over to every intent handled before the service is destroyed.
 */
public class AllNoteContentServiceFinalAll extends IntentService {

	/**
	 * Server content ids seen by asynctaskGetAllNoteOnline. They are gathered across every note of
	 * the run and cleared only after the last note; saveAllToDB deletes local rows whose id is
	 * absent from this list.
	 */
	private List<String> noteidOnlineList;
	/**
	 * Set when an online list fails to parse. It stays set until the next intent resets it, and
	 * while it is set saveAllToDB deletes nothing.
	 */
	private boolean isJSONexception = false;
	/**
	 * Local items that saveAllToDB matches by creation time, so it can rename an existing file
	 * instead of downloading one. Cleared at the end of a run.
	 */
	private List<ImageItem> noteContentsDBList;

	/**
	 * Download stream state kept in fields; downloadImagetoPath resets it at each call and nulls
	 * the streams in its finally block.
	 */
	private FileOutputStream fos;
	private InputStream is;
	private byte[] buffer;
	private int lenghtOfFile;
	private int count = 0;
	private long total = 0;
	private int progress = 0;

	/**
	 * One handle shared by all methods. Helpers such as getIdFromDB and deleteFromPrivateDB
	 * reassign and close it, so code that goes on after calling them checks isOpen and reopens it.
	 */
	private SQLiteDatabase db;
	private DatabaseHandler handler;

	private AllWebServiceReader aws;

	private SessionManager sessionManager;

	private String TAG = "AllNoteContentServiceFinalAll";

	public AllNoteContentServiceFinalAll() {
		super("AllNoteContentServiceFinalAll");
	}

	/**
	 * Returned from onBind so a bound client can reach this instance through
	 * ServiceBinder.getService.
	 */
	private final IBinder mBinder = new ServiceBinder();

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopSelf();
		Date date = new Date();
		// Clears the shared running flag that onCreate set, so other code sees that no note
		// content sync is in progress.
		LyfeBucketUtils.isNoteContentSyncRunning = false;
		Log.v(TAG + " stop", date.getTime() + "");
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		sessionManager = new SessionManager(this);

		handler = new DatabaseHandler(this);
		aws = new AllWebServiceReader();

		// Marks the sync as running before any intent is handled; onDestroy and the end-of-run
		// branch in saveAllToDB clear it again.
		LyfeBucketUtils.isNoteContentSyncRunning = true;
		isDatabaseChanged = false;
		isJSONexception = false;
		noteContentsDBList = new ArrayList<ImageItem>();
		noteidOnlineList = new ArrayList<String>();
		LyfeBucketUtils.makeAllDirectories();
	}

	@Override
	protected void onHandleIntent(Intent arg0) {
		Log.d(TAG, "show");
		// Both flags are reset for each intent, so end-of-run cleanup and the blocking of
		// deletions depend only on this run.
		isLast = false;
		isJSONexception = false;

		ArrayList<String> arrayListBookId = new ArrayList<String>();
		try {

			// Reads only the signed-in user's books that are not marked deleted.
			String selectQuery = "SELECT * FROM BookInformation WHERE UserId='"
					+ sessionManager.getUserId() + "' AND IsDeleted='false'";
			db = handler.getReadableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, null);
			String id;
			if (cursor.moveToFirst()) {
				do {
					id = cursor.getString(cursor
							.getColumnIndex("BookId"));
					// Book ids containing "book" are left out, so none of their notes is synced.
					if (!id.contains("book")) {
						arrayListBookId.add(id);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();

			ArrayList<Note> arrayListNoteId = new ArrayList<Note>();
			id = "";
			String bookid, selectNoteQuery;
			// Notes are gathered for all books first and the handle is closed before any per-note
			// work, because that work opens and closes the shared handle itself.
			for (int i = 0; i < arrayListBookId.size(); i++) {
				bookid = arrayListBookId.get(i);
				selectNoteQuery = "SELECT * FROM NoteInformation WHERE BookId=?"
						+ " AND IsDeleted='false'";
				Cursor cursorNote = db.rawQuery(selectNoteQuery, new String[] { bookid });
				if (cursorNote.moveToFirst()) {
					do {
						Note note = new Note();
						id = cursorNote
								.getString(cursorNote
										.getColumnIndex("NoteId"));

						note.setNoteid(id);
						note.setBookid(bookid);

						// The last row of the last book is flagged last and the first row of the
						// first book first. Example with two books of three notes each: note 3 of
						// book 2 is last and note 1 of book 1 is first.
						if (i == arrayListBookId.size() - 1
								&& cursorNote.isLast()) {
							note.setLast(true);
						} else {
							note.setLast(false);
						}
						if (i == 0 && cursorNote.isFirst()) {
							note.setFirst(true);
						} else {
							note.setFirst(false);
						}
						// Note ids containing "note" are skipped, and so are their contents.
						if (!id.contains("note")) {
							arrayListNoteId.add(note);
						}

					} while (cursorNote.moveToNext());
				}
				cursorNote.close();
			}
			db.close();

			// isLast becomes true on reaching the final note in the list and stays true for the
			// rest of the loop.
			for (Note note : arrayListNoteId) {
				// The comparison is by reference, so only the list's final object sets isLast,
				// even if two notes carry the same id.
				if (note == arrayListNoteId.get(arrayListNoteId.size() - 1)) {
					isLast = true;
				}
				if (note.isFirst()) {
					isFirst = true;
				}

				// Each note is synced in its own try, so one failing note does not stop the rest.
				// asynctaskGetAllNoteFromDB runs push, pull and insert for that note in that
				// order.
				try {
					asynctaskGetAllNoteFromDB(note.getNoteid(), note.getBookid());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// A failure while building the lists can leave the handle open, so it is closed here.
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
			e.printStackTrace();
		}

	}

	/**
	 * Fetches the note's contents from the server, records every returned id in noteidOnlineList,
	 * and queues for insertion those with no local row whose NoteId matches the requested note.
	 * saveAllToDB runs even when parsing failed, using whatever was queued before the failure.
	 */
	private void asynctaskGetAllNoteOnline(String noteid, String bookid) {
		Log.e(TAG + " ALL FROM WEB", "noteid = " + noteid + " & bookid = "
				+ bookid);

		List<ImageItem> listAllNoteContent = new ArrayList<ImageItem>();

		// Always a fresh request; unlike the compare method, this one never reads the cached
		// response.
		String response = aws.ReadService(LyfeBucketUtils.GET_ALL_NOTE_CONTENTS_BY_NOTEID
				+ sessionManager.getUserId() + "&NoteId=" + noteid);

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Users");
			Log.v(TAG + " json size", jsonArray.length() + "");
			for (int j = 0; j < jsonArray.length(); j++) {
				ImageItem noteContentGetSet = new ImageItem();

				JSONObject jsonObject2 = jsonArray.getJSONObject(j);
				String id = jsonObject2.getString("NoteContentId");

				// The id is recorded before any filtering, so contents already stored locally also
				// count as present online.
				noteidOnlineList.add(id);

				// The JSON library returns a JSON null as the text "null", so such values are
				// normalized to empty strings or to "false".
				String ownerId = jsonObject2.getString("UserAccountId");
				if (ownerId == null || ownerId.equals("null")
						|| ownerId.length() == 0) {
					ownerId = "";
				}
				noteContentGetSet.setOwnerId(ownerId);
				noteContentGetSet.setNoteContentId(id);
				String url = jsonObject2.getString("CanvasUrl");
				String contentType = jsonObject2.getString("ContentTypeId");

				String cr = jsonObject2.getString("CreateDate");
				String up = jsonObject2.getString("UpdateDate");
				String fup = jsonObject2.getString("FileUpdateDate");

				// An empty date becomes "0" before conversion, so Time.convertToLong is never
				// handed an empty string.
				if (cr.equals(""))
					cr = "0";
				long createdate = Time.convertToLong(cr);
				if (up.equals(""))
					up = "0";
				long updatedate = Time.convertToLong(up);
				if (fup.equals(""))
					fup = "0";
				long fileupdatedate = Time.convertToLong(fup);

				String isNoteShared = jsonObject2.getString("IsNoteShared");
				if (isNoteShared == null || isNoteShared.equals("null")) {
					isNoteShared = "false";
				}
				noteContentGetSet.setIsNoteShared(isNoteShared);
				String isOwnerItem = jsonObject2.getString("IsOwnerItem");
				if (isOwnerItem == null || isOwnerItem.equals("null")) {
					isOwnerItem = "false";
				}
				noteContentGetSet.setIsOwnerItem(isOwnerItem);

				noteContentGetSet.setContentUrl(url);
				noteContentGetSet.setContentTypeId(contentType);

				String title = jsonObject2.getString("NoteName");
				String desc = jsonObject2.getString("NoteContentDescription");
				if (title == null || title.equals("null")) {
					title = "";
				}
				if (desc == null || desc.equals("null")) {
					desc = "";
				}
				noteContentGetSet.setNoteTitle(title);
				noteContentGetSet.setEdittextBottom(desc);

				String noteIdweb = jsonObject2.getString("NoteId");
				noteContentGetSet.setNoteId(noteIdweb);

				noteContentGetSet.setCreatedDate(createdate);
				noteContentGetSet.setUpdatedDate(updatedate);
				noteContentGetSet.setFileupadateDate(fileupdatedate);
				// Only contents with no local row that belong to the requested note are
				// queued for insertion. A row marked deleted locally still counts as present.
				if (!getIdFromDB(id)) {
					if (noteIdweb != null) {
						if (noteIdweb.equals(noteid)) {
							listAllNoteContent.add(noteContentGetSet);
						}
					}
				}
			}
		} catch (JSONException e1) {
			// The remaining items are not parsed, but items queued earlier stay queued.
			isJSONexception = true;
			e1.printStackTrace();
		}

		saveAllToDB(listAllNoteContent, noteid, bookid);

	}

	/**
	 * isFirst is set once a note flagged first is reached. isLast, once true, makes saveAllToDB
	 * run the end-of-run cleanup after the current note.
	 */
	private boolean isFirst;
	private boolean isLast;

	/**
	 * Inserts the queued server contents of one note, getting each file by renaming a matching
	 * local file or by downloading it. Then it deletes this note's server-id rows that the online
	 * list lacks, and on the last note it announces the end of sync.
	 */
	private void saveAllToDB(List<ImageItem> listAllNoteContent, String noteid,
			String bookid) {

		// isDatabaseChanged records that this run altered rows; it is set here and wherever rows
		// are updated or deleted.
		if (listAllNoteContent.size() > 0) {
			isDatabaseChanged = true;
		}

		List<String> noteidDBList = new ArrayList<String>();
		List<String> noteidDeleteList = new ArrayList<String>();

		List<String> renamedFileList = new ArrayList<String>();

		db = handler.getWritableDatabase();

		ImageItem getSet;
		String url;
		String name = "";
		Log.v(TAG + " list size DB", "list size to insert into DB: "
				+ listAllNoteContent.size());

		// The global sync-running flag brackets only the insert loop, and only when something is
		// inserted.
		if (listAllNoteContent.size() > 0) {
			LyfeBucketUtils.setLyfebucketSyncRunning(true);
		}

		for (int i = 0; i < listAllNoteContent.size(); i++) {
			getSet = listAllNoteContent.get(i);
			url = getSet.getContentUrl();
			name = "";
			if (url != null && url.length() > 0 && !url.equals("null")) {
				// The local file name is the URL's last path segment. Example: "media/x/photo
				// 1.jpg" gives "photo 1.jpg", stored as is, while the download uses
				// "media/x/photo%201.jpg".
				String[] pathArray = url.split("/");
				name = pathArray[pathArray.length - 1];

				System.out.println("name: " + name);
				System.out.println("url: " + url);

				boolean fileexists = false;
				// A local item with the same creation time that has not been renamed yet is taken
				// as the same content, and its file is renamed to the server name instead of
				// downloaded. The first date match ends the search; for text type "6" nothing is
				// renamed.
				for (int j = 0; j < noteContentsDBList.size(); j++) {
					if (!renamedFileList.contains(noteContentsDBList.get(j)
							.getNoteContentId())) {
						if (noteContentsDBList.get(j).getCreatedDate() == getSet
								.getCreatedDate()) {
							if (!getSet.getContentTypeId().equals("6")) {
								renameFile(
										noteContentsDBList.get(j)
												.getContentUrl(), name,
										getSet.getContentTypeId());
								renamedFileList.add(noteContentsDBList.get(j)
										.getNoteContentId());
								fileexists = true;
							}
							break;
						}
					}
				}
				if (!fileexists) {
					downloadImagetoPath(url.replaceAll(" ", "%20"), name,
							getSet.getContentTypeId());
				}

			}

			// Rows are stored as synced and not deleted, with Filetype as the lowercase name from
			// getContentTypeString. Filename stays empty when the item had no usable URL.
			ContentValues cv = new ContentValues();

			cv.put("NoteContentId",
					getSet.getNoteContentId());
			cv.put("OwnerId", getSet.getOwnerId());
			cv.put("Title", getSet.getNoteTitle());
			cv.put("Desc", getSet.getEdittextBottom());

			cv.put("NoteId", getSet.getNoteId());

			cv.put("CreatedDatetime", getSet.getCreatedDate());
			cv.put("LastUpdatedDatetime",
					getSet.getUpdatedDate());
			cv.put("ContentUpdatedTime",
					getSet.getFileupadateDate());

			cv.put("Filename", name);
			cv.put("IsDeleted", "false");
			cv.put("IsShared", getSet.getIsNoteShared());
			cv.put("IsOwnerItem", getSet.getIsOwnerItem());
			cv.put("IsSync", "true");
			cv.put("BookId", bookid);
			cv.put("Filetype",
					getContentTypeString(getSet.getContentTypeId()));
			db.insert("NoteContent", null, cv);

		}

		if (listAllNoteContent.size() > 0) {
			LyfeBucketUtils.setLyfebucketSyncRunning(false);
		}

		// Collects this note's local ids, including the rows just inserted, to compare them with
		// the online list.
		String selectQuery = "SELECT NoteContentId FROM NoteContent WHERE NoteId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { noteid });
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor
						.getColumnIndex("NoteContentId"));
				// ids starting with "note" are local-only and not yet on the server
				if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("note")) {

				} else {
					noteidDBList.add(id);
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		// A failed parse of any note's online list sets isJSONexception for the rest of this
		// run, and after that no local row is deleted. An empty or partial online
		// list would otherwise look like a server-side deletion.
		if (!isJSONexception) {
			for (String id : noteidDBList) {
				if (!noteidOnlineList.contains(id)) {
					noteidDeleteList.add(id);
				}
			}
		}

		// The handle is closed before the deletions because deleteFromPrivateDB opens and closes
		// its own.
		db.close();
		for (String id : noteidDeleteList) {
			// isDatabaseChanged is set only when at least one id is deleted.
			isDatabaseChanged = true;
			deleteFromPrivateDB(id);
		}

		// After the final note: the cached server responses are dropped so the next run fetches
		// fresh ones, receivers of the "MyBroadcast" action learn that sync ended, the lists built
		// up across notes are emptied, and the running flag is cleared.
		if (isLast) {
			Time.noteContentResponse = null;
			Intent intent = new Intent();
			intent.setAction("MyBroadcast");
			intent.putExtra("finish", "endSync");
			sendBroadcast(intent);
			noteContentsDBList.clear();
			noteidOnlineList.clear();
			noteidDBList.clear();
			noteidDeleteList.clear();
			renamedFileList.clear();
			LyfeBucketUtils.isNoteContentSyncRunning = false;
		}
	}

	/**
	 * Deletes a content's local file, found from the row's Filename and Filetype, and then the row
	 * itself; it opens and closes its own handle.
	 */
	private void deleteFromPrivateDB(String id) {
		String name;
		Log.e(TAG + " DeleteFromDB", "db boolean " + true);
		String selectQuery = "SELECT Filename, Filetype FROM NoteContent WHERE NoteContentId=?";

		db = handler.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		if (cursor.moveToFirst()) {
			do {
				name = cursor.getString(cursor
						.getColumnIndex("Filename"));

				String type = cursor.getString(cursor
						.getColumnIndex("Filetype"));
				// Filetype is stored as a name, so it is mapped back to an id first. Example:
				// "image" gives "3", and the file is looked up in the app's files directory. Text,
				// unknown or null types give no location, so the files directory is tried instead.
				File f = getFileToUpload(type == null ? "" : getContentTypeId(type), name);
				if (f == null) {
					f = new File(getFilesDir() + "/" + name);
				}
				// Only a plain file in the location for its type, or else in the internal files
				// directory, is deleted. The row is removed whether or not a file was found.
				if(!f.isDirectory()&&f.exists()){
					f.delete();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		// The row is removed by its bound id after all matching files are handled.
		db.execSQL("DELETE FROM NoteContent WHERE NoteContentId=?",
				new Object[] { id });
		db.close();

	}

	/**
	 * Returns true when at least one row with this id exists, including one marked deleted.
	 */
	private boolean getIdFromDB(String id) {
		boolean flag = false;
		String selectQuery = "SELECT * FROM NoteContent WHERE NoteContentId=?";

		// Opens its own handle and closes it before returning, so callers that hold the shared db
		// must reopen it.
		db = handler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		if (cursor.moveToFirst()) {
			do {
				if (cursor.getString(
						cursor.getColumnIndex("IsDeleted"))
						.equalsIgnoreCase("true")) {
					flag = true;
				} else {
					flag = true;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();

		db.close();
		return flag;
	}

	/**
	 * Reads the book's IsShared flag through the shared db as it stands, without opening it, so
	 * the caller must have it open. Only the first matching row counts, and anything other than
	 * exactly "true", including a missing book, gives false.
	 */
	private boolean getSharedFlagFromDB(String id) {
		boolean flag = false;
		String selectQuery = "SELECT * FROM BookInformation WHERE BookId=?";

		Cursor cursor = db.rawQuery(selectQuery, new String[] { id });
		if (cursor.moveToFirst()) {
			String isShared = cursor.getString(cursor
					.getColumnIndex("IsShared"));
			if (isShared == null || isShared.length() == 0) {
				isShared = "false";
				flag = false;
			} else if (isShared.equals("true")) {
				flag = true;
			}
			cursor.close();

		} else {
			cursor.close();
		}

		return flag;
	}

	/**
	 * Builds a map from content id to the server's copy of one note's contents, for comparing with
	 * local rows. It reuses the cached Time.noteContentResponse entry when that map exists and
	 * asks the server otherwise. A later entry with a repeated id replaces the earlier one.
	 */
	private HashMap<String, ImageItem> asynctaskGetAllNoteContentOnlineToCompare(
			String noteid) {
		HashMap<String, ImageItem> hashMap = new HashMap<String, ImageItem>();
		String response;
		if (Time.noteContentResponse != null) {
			response = Time.noteContentResponse.get(noteid);
		} else {
			response = aws.ReadService(LyfeBucketUtils.GET_ALL_NOTE_CONTENTS_BY_NOTEID
					+ sessionManager.getUserId() + "&NoteId=" + noteid);
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Users");
			Log.v(TAG + " compare json size", jsonArray.length() + "");
			for (int j = 0; j < jsonArray.length(); j++) {
				ImageItem noteContentGetSet = new ImageItem();

				JSONObject jsonObject2 = jsonArray.getJSONObject(j);
				String id = jsonObject2.getString("NoteContentId");
				noteContentGetSet.setNoteContentId(id);

				String ownerId = jsonObject2.getString("UserAccountId");
				if (ownerId == null || ownerId.equals("null")
						|| ownerId.length() == 0) {
					ownerId = "";
				}
				noteContentGetSet.setOwnerId(ownerId);
				String url = jsonObject2.getString("CanvasUrl");
				String contentType = jsonObject2.getString("ContentTypeId");

				String cr = jsonObject2.getString("CreateDate");
				String up = jsonObject2.getString("UpdateDate");
				String fup = jsonObject2.getString("FileUpdateDate");

				if (cr.equals(""))
					cr = "0";
				long createdate = Time.convertToLong(cr);
				if (up.equals(""))
					up = "0";
				long updatedate = Time.convertToLong(up);
				if (fup.equals(""))
					fup = "0";
				long fileupdatedate = Time.convertToLong(fup);

				String isNoteShared = jsonObject2.getString("IsNoteShared");
				if (isNoteShared == null || isNoteShared.equals("null")) {
					isNoteShared = "false";
				}
				noteContentGetSet.setIsNoteShared(isNoteShared);
				String isOwnerItem = jsonObject2.getString("IsOwnerItem");
				if (isOwnerItem == null || isOwnerItem.equals("null")) {
					isOwnerItem = "false";
				}
				noteContentGetSet.setIsOwnerItem(isOwnerItem);

				noteContentGetSet.setContentUrl(url);
				noteContentGetSet.setContentTypeId(contentType);

				String title = jsonObject2.getString("NoteName");
				String desc = jsonObject2.getString("NoteContentDescription");
				if (title == null || title.equals("null")) {
					title = "";
				}
				if (desc == null || desc.equals("null")) {
					desc = "";
				}
				noteContentGetSet.setNoteTitle(title);
				noteContentGetSet.setEdittextBottom(desc);

				noteContentGetSet
						.setNoteId(jsonObject2.getString("NoteId"));

				noteContentGetSet.setCreatedDate(createdate);
				noteContentGetSet.setUpdatedDate(updatedate);
				noteContentGetSet.setFileupadateDate(fileupdatedate);
				hashMap.put(id, noteContentGetSet);
			}
		} catch (JSONException e) {

			// A parse failure discards all entries, so in this run no local row of this note is
			// compared, pulled or pushed as an edit.
			hashMap = new HashMap<String, ImageItem>();
			e.printStackTrace();
		}

		return hashMap;
	}

	/**
	 * Pushes one note's local changes and pulls newer server edits row by row, then calls
	 * asynctaskGetAllNoteOnline for contents that exist only on the server. Rows whose id starts
	 * with "note" were created offline; all others carry a server id.
	 */
	private void asynctaskGetAllNoteFromDB(String noteid, String bookid)
			throws Exception {
		Log.e(TAG + " ALL FROM DB", "noteid = " + noteid + " & bookid = "
				+ bookid);
		List<ImageItem> listAllBook = new ArrayList<ImageItem>();
		HashMap<String, ImageItem> hashMap = new HashMap<String, ImageItem>();

		String selectQuery = "SELECT * FROM NoteContent WHERE NoteId=?";

		db = handler.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { noteid });

		Log.v(TAG + " getallFromDB", "cursor size :" + cursor.getCount());
		// The server is queried only when the note has local rows. With none, the map stays empty
		// and only the insert step does any work.
		if (cursor.getCount() > 0) {
			hashMap = asynctaskGetAllNoteContentOnlineToCompare(noteid);
		}

		if (cursor.moveToFirst()) {
			do {
				// Each row has its own try, so a bad row, such as one with an unparsable date,
				// skips only that row.
				try {
					ImageItem noteContentgetsetDB = new ImageItem();

					String id = cursor
							.getString(cursor
									.getColumnIndex("NoteContentId"));

					String ownerId = cursor
							.getString(cursor
									.getColumnIndex("OwnerId"));
					if (ownerId == null || ownerId.equals("null")
							|| ownerId.length() == 0) {
						ownerId = "";
					}

					String desc = cursor.getString(cursor
							.getColumnIndex("Desc"));
					String isSync = cursor.getString(cursor
							.getColumnIndex("IsSync"));
					// A missing IsSync counts as unsynced, so the row is uploaded.
					if (isSync == null) {
						isSync = "false";
					}

					// FieldOne holds a size that is sent as origFileSize on upload and passed to
					// removeDataFromTotalUnsync; a blank value becomes "0".
					String oldFileSize = cursor.getString(cursor
							.getColumnIndex("FieldOne"));

					if (oldFileSize == null || oldFileSize.trim().length() == 0) {
						oldFileSize = "0";
					}

					String filename = cursor.getString(cursor
							.getColumnIndex("Filename"));
					String filetype = cursor.getString(cursor
							.getColumnIndex("Filetype"));
					String title = cursor.getString(cursor
							.getColumnIndex("Title"));

					String noteId = cursor.getString(cursor
							.getColumnIndex("NoteId"));
					String up = cursor
							.getString(cursor
									.getColumnIndex("LastUpdatedDatetime"));
					String cr = cursor.getString(cursor
							.getColumnIndex("CreatedDatetime"));
					String fup = cursor
							.getString(cursor
									.getColumnIndex("ContentUpdatedTime"));

					// Local dates are stored as numbers and parsed with Long.parseLong; empty text
					// becomes 0.
					if (cr.equals(""))
						cr = "0";
					long createdDate = Long.parseLong(cr);
					if (up.equals(""))
						up = "0";
					long updatedDate = Long.parseLong(up);
					if (fup.equals(""))
						fup = "0";
					long fileupdateDate = Long.parseLong(fup);
					String isOwnerItem = cursor.getString(cursor
							.getColumnIndex("IsOwnerItem"));
					String isDeleted = cursor.getString(cursor
							.getColumnIndex("IsDeleted"));

					noteContentgetsetDB.setNoteContentId(id);
					noteContentgetsetDB.setNoteId(noteId);
					noteContentgetsetDB.setEdittextBottom(desc);
					noteContentgetsetDB.setCreatedDate(createdDate);
					noteContentgetsetDB.setUpdatedDate(updatedDate);
					noteContentgetsetDB.setFileupadateDate(fileupdateDate);
					// Here ContentUrl holds the local file name, not a URL, and ContentTypeId
					// holds the stored type name.
					noteContentgetsetDB.setContentUrl(filename);
					noteContentgetsetDB.setContentTypeId(filetype);
					noteContentgetsetDB.setNoteTitle(title);

					// Offline-created row. If it is deleted locally it never reached the server,
					// so only the local row and file are removed; otherwise it is uploaded unless
					// IsSync says it already was.
					if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("note")) {
						if (isDeleted.equalsIgnoreCase("true")) {
							LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize,
									sessionManager);
							deleteFromPrivateDB(id);
						} else {
							if (isSync == null || isSync.equalsIgnoreCase("true")) {

							} else {
								LyfeBucketUtils.setLyfebucketSyncRunning(true);
								Log.v(TAG + " add contentId", id);
								String msg[] = uploadNewNoteContent(
										filename,
										getContentTypeId(filetype),
										noteId,
										desc,
										title,
										Time.convertDateToString(createdDate),
										Time.convertDateToString(updatedDate),
										Time.convertDateToString(fileupdateDate),
										oldFileSize);

								Log.v(TAG + " add content msg", msg[0] + msg[1]);
								// On "Success" the local row takes the id the server returned in
								// msg[1] and is marked synced, so later runs treat it as a server
								// row. On any other answer it stays unsynced and is tried again
								// next run.
								if (msg != null && msg.length == 2) {
									if (msg[0].equalsIgnoreCase("Success")) {
										LyfeBucketUtils.removeDataFromTotalUnsync(
												oldFileSize, sessionManager);
										isDatabaseChanged = true;
										ContentValues cvsync = new ContentValues();
										cvsync.put("IsSync", "true");
										cvsync.put("NoteContentId",
												msg[1]);
										// deleteFromPrivateDB, called for an earlier row, may have
										// closed the shared handle, so it is reopened before
										// writing.
										if (!db.isOpen()) {
											db = handler.getWritableDatabase();
										}
										db.update("NoteContent",
												cvsync, "NoteContentId=?", new String[] { id });

									}
								}
								LyfeBucketUtils.setLyfebucketSyncRunning(false);
							}
						}
					} else {
						Log.v(TAG + " id to get", id + "");

						// Server row deleted locally: only the server is asked to delete it here.
						// The local row stays until saveAllToDB finds its id missing from the
						// online list.
						if (isDeleted.equalsIgnoreCase("true")) {
							try {

								// getSharedFlagFromDB reads through the shared handle without
								// opening it, so the handle is reopened first.
								if (!db.isOpen()) {
									db = handler.getWritableDatabase();
								}
								// In a shared book, content owned by someone else is removed
								// through the shared-content endpoint with this user's id;
								// otherwise the content itself is deleted by id. The responses are
								// only logged.
								if (getSharedFlagFromDB(bookid)
										&& !ownerId.equals(sessionManager
										.getUserId())) {

									Log.v(TAG + " delete content ISSHARED",
											"true");
									String url = LyfeBucketUtils.DELETE_SHARED_NOTE_CONTENT
											+ "NoteContentId="
											+ id
											+ "&UserAccountId="
											+ sessionManager.getUserId();

									String strdeleteCanvasFile = aws
											.ReadService(url.replaceAll(" ", "%20"));
									Log.v(TAG + " delete shared content url", url);
									Log.v(TAG + " delete shared content response",
											strdeleteCanvasFile);

								} else {
									String url = LyfeBucketUtils.DELETE_NOTE_CONTENT
											+ id;
									String strDeleteNoteContent = aws
											.ReadService(url.replaceAll(" ", "%20"));
									Log.v(TAG + " delete content url", url);
									Log.v(TAG + " delete content response",
											strDeleteNoteContent);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
							}
						} else {
							// Rows the server did not return are left alone here, and only a
							// differing LastUpdatedDatetime triggers any work.
							if (hashMap.containsKey(id)) {
								ImageItem noteGetSetOnline = hashMap.get(id);
								if (noteGetSetOnline.getUpdatedDate() != noteContentgetsetDB
										.getUpdatedDate()) {
									LyfeBucketUtils.setLyfebucketSyncRunning(true);
									// The server copy is newer, so the row takes the server's
									// name, dates, text and type, and the file is downloaded only
									// when the server's file date is also newer. Example: update
									// dates 200 online and 100 local, with file dates 150 and 150,
									// update the fields but keep the file.
									if (noteGetSetOnline.getUpdatedDate() > noteContentgetsetDB
											.getUpdatedDate()) {
										ContentValues cv = new ContentValues();
										String url = noteGetSetOnline
												.getContentUrl();
										String name = "";
										if (url != null && url.length() > 0
												&& !url.equals("null")) {
											String[] pathArray = url.split("/");
											name = pathArray[pathArray.length - 1];

											System.out.println("name: " + name);
											System.out.println("url: " + url);
										}

										if (noteGetSetOnline
												.getFileupadateDate() > noteContentgetsetDB
												.getFileupadateDate()) {
											downloadImagetoPath(url.replaceAll(
													" ", "%20"), name,
													noteGetSetOnline
															.getContentTypeId());
											cv.put("ContentUpdatedTime",
													noteGetSetOnline
															.getFileupadateDate());
										}

										cv.put("Filename", name);

										cv.put("LastUpdatedDatetime",
												noteGetSetOnline.getUpdatedDate());
										cv.put("IsSync", "true");
										cv.put("Desc",
												noteGetSetOnline
														.getEdittextBottom());
										cv.put("Filetype",
												getContentTypeString(noteGetSetOnline
														.getContentTypeId()));
										cv.put("Title",
												noteGetSetOnline.getNoteTitle());

										if (!db.isOpen()) {
											db = handler.getWritableDatabase();
										}
										db.update("NoteContent",
												cv, "NoteContentId=?", new String[] { id });

										isDatabaseChanged = true;
										Log.v(TAG + " updated", "update DB old id:"
												+ id);

									} else if (noteGetSetOnline.getFileupadateDate() < noteContentgetsetDB
											.getFileupadateDate()) {
										// The local copy is newer, because the update dates differ
										// and the server's is not greater. If the local file date
										// is also newer, metadata and file are sent; otherwise the
										// else branch sends metadata only.
										String msg = uploadNoteUpdate(
												noteContentgetsetDB
														.getNoteContentId(),
												filename,
												getContentTypeId(filetype),
												noteContentgetsetDB.getNoteId(),
												noteContentgetsetDB.getNoteTitle(),
												noteContentgetsetDB
														.getEdittextBottom(),
												"false",
												Time.convertDateToString(noteContentgetsetDB
														.getCreatedDate()),
												Time.convertDateToString(noteContentgetsetDB
														.getUpdatedDate()),
												Time.convertDateToString(noteContentgetsetDB
														.getFileupadateDate()));
										Log.v(TAG + " update content url", msg);

										if (msg.equalsIgnoreCase("Success")) {
											ContentValues cvsync = new ContentValues();
											cvsync.put("IsSync", "true");
											if (!db.isOpen()) {
												db = handler.getWritableDatabase();
											}
											db.update("NoteContent",
													cvsync, "NoteContentId=?",
													new String[] { id });
										}
									} else {
										// An empty path makes uploadNoteUpdate send empty file
										// fields, and the server's own file date is sent back
										// unchanged.
										String msg = uploadNoteUpdate(
												noteContentgetsetDB
														.getNoteContentId(), "",
												getContentTypeId(filetype),
												noteContentgetsetDB.getNoteId(),
												noteContentgetsetDB.getNoteTitle(),
												noteContentgetsetDB
														.getEdittextBottom(),
												"false",
												Time.convertDateToString(noteContentgetsetDB
														.getCreatedDate()),
												Time.convertDateToString(noteContentgetsetDB
														.getUpdatedDate()),
												Time.convertDateToString(noteGetSetOnline
														.getFileupadateDate()));
										Log.v(TAG + " update content url", msg);

										if (msg.equalsIgnoreCase("Success")) {
											ContentValues cvsync = new ContentValues();
											cvsync.put("IsSync", "true");
											if (!db.isOpen()) {
												db = handler.getWritableDatabase();
											}
											db.update("NoteContent",
													cvsync, "NoteContentId=?",
													new String[] { id });
										}
									}
									LyfeBucketUtils.setLyfebucketSyncRunning(false);
								}
							}
						}
					}
					listAllBook.add(noteContentgetsetDB);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		// The cursor and handle are closed before the insert step, which opens its own.
		db.close();

		asynctaskGetAllNoteOnline(noteid, bookid);
	}

	/**
	 * Returns a Base64 JPEG thumbnail of a video; a path containing "///" uses the part after the
	 * first "///". If no thumbnail can be made, including when a null bitmap fails on compress,
	 * the blank drawable is encoded instead.
	 */
	private String getThumbnailString(File file, String filename) {
		String stringToStoreThumb;
		Bitmap bMapThumb;
		ByteArrayOutputStream baosThumb = new ByteArrayOutputStream();
		try {
			if (file.getAbsolutePath().contains("///")) {
				String s = file.getAbsolutePath();
				String[] r = s.split("///");
				bMapThumb = ThumbnailUtils.createVideoThumbnail(r[1], 2);
			} else {
				bMapThumb = ThumbnailUtils.createVideoThumbnail(
						file.getAbsolutePath(), 2);
			}

			bMapThumb.compress(Bitmap.CompressFormat.JPEG, 100, baosThumb);
			stringToStoreThumb = Base64.encodeToString(
					baosThumb.toByteArray(), Base64.DEFAULT);

		} catch (Exception e) {
			bMapThumb = BitmapFactory.decodeResource(getResources(),
					R.drawable.blank);
			bMapThumb.compress(Bitmap.CompressFormat.JPEG, 100, baosThumb);
			stringToStoreThumb = Base64.encodeToString(
					baosThumb.toByteArray(), Base64.DEFAULT);
			e.printStackTrace();
		}
		return stringToStoreThumb;
	}

	/**
	 * Creates new content on the server with a form POST and returns {status, new NoteContentId}.
	 * Both stay empty when the request or the parse fails, so the caller's "Success" check fails
	 * and the row stays unsynced.
	 */
	private String[] uploadNewNoteContent(String path, String fileType,
			String noteId, String desc, String title, String createddate,
			String updatedDate, String fileupdatedate, String origFileSize) {
		String responsearray[] = new String[2];
		responsearray[0] = "";
		responsearray[1] = "";

		String URL = LyfeBucketUtils.CREATE_NOTE_CONTENT;

		String msg = "", stringToStore = "", name = "", t = "";
		File fl = null;
		Bitmap bMapImage;
		// Type "6" is text and sends no file. Other types read the file from their type's
		// location, and if reading fails the blank drawable's JPEG bytes are sent instead.
		if (!fileType.equals("6")) {
			fl = getFileToUpload(fileType, path);

			byte[] byteArray;
			try {
				byteArray = FileUtils.readFileToByteArray(fl);
			} catch (IOException e1) {
				bMapImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.blank);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bMapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byteArray = baos.toByteArray();

				e1.printStackTrace();
			}
			Log.v(TAG + " file size", byteArray.length + "");

			stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
			Log.v(TAG + " string size", stringToStore.length() + "");

			// name is the file name on disk, and the extension comes from path. Example: path "my
			// clip.mp4" sends FileName "my-clip" and FileExtention "mp4".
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

			if (!fileType.equals("6")) {
				nameValuePairs
						.add(new BasicNameValuePair("ContentUrl", stringToStore));
				nameValuePairs.add(new BasicNameValuePair("FileName",
						FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
				nameValuePairs.add(new BasicNameValuePair("FileExtention", t));
			} else {
				nameValuePairs.add(new BasicNameValuePair("ContentUrl", ""));
				nameValuePairs.add(new BasicNameValuePair("FileName", ""));
				nameValuePairs.add(new BasicNameValuePair("FileExtention", ""));
			}
			nameValuePairs.add(new BasicNameValuePair("Description", desc));

			// Only video ("2") sends a thumbnail, named after the file plus "_thumb", for example
			// "my-clip_thumb", with extension jpg.
			if (fileType.equals("2")) {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""
						+ getThumbnailString(fl, name)));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileName", FilenameUtils.getBaseName(
						name).replaceAll(" ", "-")
						+ "_thumb"));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", "jpg"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName",
						""));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", ""));
			}

			nameValuePairs.add(new BasicNameValuePair("origFileSize",
					origFileSize));

			nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
			nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
			// An empty file date falls back to the update date.
			if (fileupdatedate != null && fileupdatedate.length() > 0) {
				nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
						fileupdatedate));
			} else {
				nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
						updatedDate));
			}

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// The entity already holds the encoded form, so clearing the list only frees memory
			// before the request.
			nameValuePairs.clear();
			System.gc();
			String serverResponse = EntityUtils.toString(httpclient.execute(
					httppost).getEntity());
			Log.i(TAG + " ServerResponse", serverResponse + "");
			if (serverResponse != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(serverResponse);
					msg = jsonObject.getString("status");
					responsearray[0] = msg;
					responsearray[1] = jsonObject.getString("NoteContentId");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				Log.i(TAG + " msg", msg);
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();

		return responsearray;
	}

	/**
	 * Sends edits of existing content to the server and returns the response's status, or "" when
	 * the request or the parse fails. IsDeleteImage is always sent as "false".
	 */
	private String uploadNoteUpdate(String noteContentId, String path,
			String fileType, String noteid, String title, String desc,
			String isDeleted, String createddate, String updatedDate,
			String fileupdateDate) {
		String URL = LyfeBucketUtils.UPDATE_NOTE_CONTENT;
		String msg = "", stringToStore = "", name = "", t = "";
		File fl = null;
		Bitmap bMapImage;
		if (!fileType.equals("6")) {
			fl = getFileToUpload(fileType, path);

			byte[] byteArray;
			try {
				byteArray = FileUtils.readFileToByteArray(fl);
			} catch (IOException e1) {
				bMapImage = BitmapFactory.decodeResource(getResources(),
						R.drawable.blank);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bMapImage.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				byteArray = baos.toByteArray();

				e1.printStackTrace();
			}
			Log.v(TAG + " file size", byteArray.length + "");

			stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
			Log.v(TAG + " string size", stringToStore.length() + "");

			System.out.println("size: " + byteArray.length);
			String[] mediafile = fl.getAbsolutePath().split("/");
			name = mediafile[mediafile.length - 1];
			t = FilenameUtils.getExtension(FilenameUtils.getName(path));

		}

		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(URL);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("NoteContentId",
					noteContentId));
			nameValuePairs.add(new BasicNameValuePair("NoteId", noteid));
			nameValuePairs.add(new BasicNameValuePair("ContentTypeId",
					fileType));
			nameValuePairs.add(new BasicNameValuePair("Title", title));
			// File fields are filled only for a non-empty path and a non-text type. The
			// metadata-only call from asynctaskGetAllNoteFromDB passes "" so that these stay
			// empty.
			if (!path.equals("") && !fileType.equals("6")) {
				nameValuePairs
						.add(new BasicNameValuePair("ContentUrl", stringToStore));
				nameValuePairs.add(new BasicNameValuePair("FileName",
						FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
				nameValuePairs.add(new BasicNameValuePair("FileExtention", t));
			} else {
				nameValuePairs.add(new BasicNameValuePair("ContentUrl", ""));
				nameValuePairs.add(new BasicNameValuePair("FileName", ""));
				nameValuePairs.add(new BasicNameValuePair("FileExtention", ""));
			}
			nameValuePairs.add(new BasicNameValuePair("Description", desc));

			if (fileType.equals("2")) {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""
						+ getThumbnailString(fl, name)));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileName", FilenameUtils.getBaseName(
						name).replaceAll(" ", "-")
						+ "_thumb"));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", "jpg"));
			} else {
				nameValuePairs.add(new BasicNameValuePair("Thumbnail", ""));
				nameValuePairs.add(new BasicNameValuePair("ThumbnailFileName",
						""));
				nameValuePairs.add(new BasicNameValuePair(
						"ThumbnailFileExtention", ""));
			}

			nameValuePairs.add(new BasicNameValuePair("IsDeleteImage", "false"));
			nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));

			nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
			nameValuePairs.add(new BasicNameValuePair("FileUpdateDate",
					fileupdateDate));

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			Log.i("update note id",
					noteid + "  & createdate = " + createddate
							+ " & updatedate = " + updatedDate
							+ " & filedate = " + fileupdateDate + "");

			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			nameValuePairs.clear();
			System.gc();
			String serverResponse = EntityUtils.toString(httpclient.execute(
					httppost).getEntity());
			Log.i(TAG + " ServerResponse", serverResponse + "");
			if (serverResponse != null) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(serverResponse);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();

		return msg;
	}

	/**
	 * Set when this run inserts, updates or deletes rows; reset in onCreate.
	 */
	private boolean isDatabaseChanged = false;
	/**
	 * Running total, in KB, of the image and canvas files downloaded by this instance.
	 */
	private double kiloByte = 0;

	/**
	 * Streams a URL into its type's location, replacing any existing file. Image and canvas ("3",
	 * "4") go through openFileOutput into the app's files directory, and the rest go to
	 * getFileToUpload's path. Every error is caught and printed, which can leave a partial file or
	 * none.
	 */
	public void downloadImagetoPath(String url, String imgName, String filetype) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			System.out.println("URL [" + url + "] - Name [" + imgName + "]");

			URL urlORIG = new URL(url);
			URLConnection con = urlORIG.openConnection();

			con.connect();

			lenghtOfFile = con.getContentLength();
			Log.v(TAG, "lenghtOfFile = " + lenghtOfFile);
			File f;
			
			f = getFileToUpload(filetype, imgName);
			// Deleted first because image and canvas files are opened in append mode, which would
			// otherwise extend the old file.
			if(f.exists()){
				f.delete();
			}
			if (filetype.equals("3") || filetype.equals("4")) {
				fos = openFileOutput(imgName, Context.MODE_APPEND);
			} else {

				File f1 = getFileToUpload(filetype, imgName);
				fos = new FileOutputStream(f1);
			}

			is = con.getInputStream();

			buffer = new byte[1024];

			count = 0;
			total = 0;
			progress = 0;
			double totalsize = ((double) lenghtOfFile);
			// Size in MB rounded to two places, used only for logging. Example: 2,345,678 bytes
			// gives 2.35, and a twentieth of that is 0.1175.
			totalsize = Math.round(totalsize / 1000000 * 100.0) / 100.0;
			double downloadedSize = totalsize / 20;
			Log.v(TAG, "total size = " + totalsize);
			Log.v(TAG, "download part = " + downloadedSize);

			while ((count = is.read(buffer)) != -1) {
				total += count;

				// The cast applies to total alone, so the percent is total*100/length in int
				// arithmetic. Example: 51,200 of 102,400 bytes gives 50. progress keeps the last
				// multiple of 5 reached.
				int p = (int) total * 100 / lenghtOfFile;
				if (p % 5 == 0) {
					if (progress != p) {
						progress = p;
					}
				}

				fos.write(buffer, 0, count);
				baos.write(buffer, 0, count);
			}

			is.close();
			fos.close();
			baos.close();

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the streams quietly in case the loop threw before the
			// explicit closes, then drops the references.
			IOUtils.closeQuietly(fos);
			IOUtils.closeQuietly(is);
			fos = null;
			is = null;
		}

		buffer = null;
		// Image and canvas files, read back from the files directory where openFileOutput wrote
		// them, add their size in KB to kiloByte and are passed to CompressImage.
		if (filetype.equals("3") || filetype.equals("4")) {
			File f = new File(getFilesDir() + "/" + imgName);
			double bytes = f.length();
			kiloByte = kiloByte + (bytes / 1024);
			new CompressImage(this, f.getAbsolutePath(), imgName);

		}
		System.gc();
	}
	
	/**
	 * Maps a stored type name, ignoring case, to its id: audio or audio_record gives 1, video 2,
	 * image 3, canvas 4, file 5 and text 6. Any other name gives "".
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
	 * The inverse of getContentTypeId, giving lowercase names. Example: "3" gives "image", which
	 * maps back to "3". Unknown ids give "".
	 */
	private String getContentTypeString(String id) {
		String name = "";
		if (id.equalsIgnoreCase("1")) {
			name = "audio";
		} else if (id.equalsIgnoreCase("2")) {
			name = "video";
		} else if (id.equalsIgnoreCase("3")) {
			name = "image";
		} else if (id.equalsIgnoreCase("4")) {
			name = "canvas";
		} else if (id.equalsIgnoreCase("5")) {
			name = "file";
		} else if (id.equalsIgnoreCase("6")) {
			name = "text";
		}

		return name;

	}

	/**
	 * Chooses where a content file lives by type id: audio, video and file types go to media
	 * folders on external storage, image and canvas to the app's files directory. Text "6" and
	 * unknown types give null, which callers must handle.
	 */
	private File getFileToUpload(String type, String name) {
		File fl = null;
		if (type.equalsIgnoreCase("1")) {// audio
			fl = new File(
					Environment.getExternalStorageDirectory()
							+ "/LyfeBucket/.Media/LyfeBucketAudios/"
							+ name);

		} else if (type.equalsIgnoreCase("2")) {// video
			fl = new File(Environment.getExternalStorageDirectory()
					+ "/LyfeBucket/.Media/LyfeBucketVideos/" + name);
		} else if (type.equalsIgnoreCase("3")) {// image
			fl = new File(getFilesDir() + "/" + name);
		} else if (type.equalsIgnoreCase("4")) {// canvas
			fl = new File(getFilesDir() + "/" + name);
		} else if (type.equalsIgnoreCase("5")) {// file
			fl = new File(
					Environment.getExternalStorageDirectory()
							+ "/LyfeBucket/.Media/LyfeBucketFiles/" + name);
		}
		return fl;
	}
	/**
	 * Renames a file within its type's location, only when the source is an existing plain file;
	 * the result is only logged.
	 */
	private void renameFile(String file1name, String file2name, String filetype) {
		File file1 = getFileToUpload(filetype, file1name);
		File file2 = getFileToUpload(filetype, file2name);
		if(!file1.isDirectory()&&file1.exists()){	
			boolean rename = file1.renameTo(file2);
			Log.v(TAG + " file rename", "file renamed " + rename
					+ ". Filename:" + file2name);
		}
	}

	/**
	 * Bound clients call getService to reach this running instance.
	 */
	public class ServiceBinder extends Binder {
		AllNoteContentServiceFinalAll getService() {
			return AllNoteContentServiceFinalAll.this;
		}
	}

}
