/*
 * Runs a two-way sync of the signed-in user's notes between the local SQLite tables and the web
 * service, on the IntentService worker thread. onHandleIntent collects the user's non-deleted book
 * ids, and for each book asynctaskGetAllNoteFromDB pushes local changes (new notes, deletions,
 * newer edits) and pulls newer server edits. It then hands off to asynctaskGetAllNoteOnline, which
 * fetches the server list, inserts notes missing locally through saveAllToDB, removes local
 * server-id notes the server no longer lists, and signals the UI handlers. The helpers share the
 * db field: each one opens it from the DatabaseHandler and closes it again. onDestroy records in
 * SessionManager that the sync has finished and may start LyfeBucketService.
 */
package com.elvolor.lyfebucket.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LoginActivity;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.NoteListFragment;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.pojo.NoteGetSet;

import java.io.File;
import java.io.IOException;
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

public class AllNoteSyncService extends IntentService {

    /**
     * Performs the GET-style web calls (note lists and deletes); the create and update uploads use
     * their own HttpClient instead.
     */
    private AllWebServiceReader aws;
    private DatabaseHandler handler;
    private SessionManager sessionManager;
    /**
     * Shared handle that each helper reassigns from handler and closes itself, so a caller must
     * finish with its cursor before calling another helper that reopens the database.
     */
    private SQLiteDatabase db;
    /**
     * Local notes used by saveAllToDB to find a cover file to rename; matching is by identical
     * created date.
     */
    private List<NoteGetSet> notesDBList;
    /**
     * Every NoteId seen in server responses; it is only appended to, so it holds ids from every
     * book fetched so far by this service instance, and saveAllToDB deletes local server-id notes
     * that are absent from it.
     */
    private List<String> noteidOnlineList;
    private final IBinder mBinder = new ServiceBinder();
    private String TAG = "AllNoteService";
    /**
     * Set when the last server note list could not be parsed, so saveAllToDB skips its deletion
     * pass rather than treat an incomplete list as authoritative.
     */
    private boolean isJSONexception = false;
    /**
     * Becomes true on any local insert, update or delete during the sync, and decides whether
     * NoteListFragment gets message 13.
     */
    private boolean isNoteDatabaseChanged = false;

    public AllNoteSyncService() {
        super("AllNoteSyncService");

    }

    /**
     * Runs after the worker has drained its intents; it publishes the finished state that other
     * screens read from SessionManager and the static flags.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        Date date = new Date();
        isNoteDatabaseChanged = false;
        sessionManager.setNoteSynced(true);
        sessionManager.isNoteSyncRunningFinished(true);
        LyfeBucketUtils.isLoginSyncRunning = false;
        Log.v(TAG + " stop", date.getTime()+"");

        // Only the first sync after a login click chains into LyfeBucketService, and the flag is
        // cleared first so later runs do not start it again.
        if(LoginActivity.isFirstLoginClick){
            LoginActivity.isFirstLoginClick = false;
            Intent it = new Intent(this, LyfeBucketService.class);
            startService(it);
        }
        stopSelf();
    }

    /**
     * Returns a binder so a client in the same process can reach this service instance directly.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    /**
     * Builds the helpers used by every sync step; onHandleIntent depends on sessionManager and
     * handler being ready here.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        isNoteDatabaseChanged = false;
        sessionManager = new SessionManager(this);
        handler = new DatabaseHandler(this);
        aws = new AllWebServiceReader();
        notesDBList = new ArrayList<NoteGetSet>();
        noteidOnlineList = new ArrayList<String>();

        Date date = new Date();
        Log.e(TAG + " start", date.getTime()+"");
    }

    /**
     * Hands the running service object to bound clients.
     */
    public class ServiceBinder extends Binder {
        AllNoteSyncService getService() {
            return AllNoteSyncService.this;
        }
    }

    /**
     * Worker-thread entry point. It reads the ids first and closes the database before syncing,
     * because each per-book sync reopens and closes the shared db handle.
     */
    @Override
    protected void onHandleIntent(Intent arg0) {
        List<String> arrayListId = new ArrayList<String>();
        try {
            // Only books belonging to the session user and not marked deleted are synced;
            // IsDeleted is stored as the text 'false'/'true'.
            String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false'";
            db = handler.getReadableDatabase();

            Cursor cursor = db.rawQuery(selectQuery, new String[]{sessionManager.getUserId()});
            Log.e(TAG + " book count", "count = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                do {
                    String id = cursor.getString(cursor.getColumnIndex("BookId"));
                    arrayListId.add(id);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
            db.close();

            // Each book gets its own try, so a failure in one book is logged and the remaining
            // books still sync.
            for (String bookid : arrayListId) {
                try{
                    asynctaskGetAllNoteFromDB(bookid);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {

            // Closes the handle only if the failure happened while it was still open.
            if (db != null && db.isOpen()) {
                db.close();
            }
            e.printStackTrace();
        }
    }

    /**
     * Pull phase for one book. It downloads the server note list, records every id in
     * noteidOnlineList and builds NoteGetSet objects for notes with no live local row, then always
     * calls saveAllToDB, even after a parse error, so that the UI messages still go out.
     */
    private void asynctaskGetAllNoteOnline(String bookid) {

        List<NoteGetSet> listAllBook = new ArrayList<NoteGetSet>();
        // Reset for each book so that one book's parse failure does not block deletions for the
        // next book.
        isJSONexception = false;
        String response = aws.ReadService(LyfeBucketUtils.GET_ALL_NOTE_BY_BOOKID + sessionManager.getUserId() + "&MyBookId=" + bookid);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray removeDuplicateArray = jsonObject.getJSONArray("AllNotes");
            JSONArray jsonArray;

            Log.v(TAG + " json size", removeDuplicateArray.length() + "");
            jsonArray = removeDuplicateArray;

            for (int j = 0; j < jsonArray.length(); j++) {
                NoteGetSet noteGetSet = new NoteGetSet();
                JSONObject jsonObject_inner = jsonArray.getJSONObject(j);

                String id = jsonObject_inner.getString("NoteId");

                String UserAccountId = jsonObject_inner.getString("UserAccountId");
                // A missing owner, given as empty or the literal text "null", is stored as an
                // empty string.
                if (UserAccountId != null && !UserAccountId.equals("null") && UserAccountId.length() != 0)
                    UserAccountId = UserAccountId;
                else
                    UserAccountId = "";

                noteGetSet.setOwnerId(UserAccountId);
                // The id is recorded before the local-existence check, so notes that already exist
                // locally still count as present online for the deletion pass.
                noteidOnlineList.add(id);
                noteGetSet.setNoteId(id);

                String url = jsonObject_inner.getString("NoteCoverImage");
                String cr = jsonObject_inner.getString("CreateDate");
                String up = jsonObject_inner.getString("UpdateDate");
                String fup = jsonObject_inner.getString("FileUpdateDate");
                // Empty date strings become "0" before conversion, so a note with no dates gets 0
                // rather than a parse failure.
                if (cr.equals("")) {
                    cr = "0";
                }
                long createdate = Time.convertToLong(cr);
                if (up.equals("")) {
                    up = "0";
                }
                long updatedate = Time.convertToLong(up);

                if (fup.equals("")) {
                    fup = "0";
                }
                long fileupdatedate = Time.convertToLong(fup);

                String isEdit = jsonObject_inner.getString("EditPermission");
                // The server can send the text "null"; it is normalised to "false" so the stored
                // flag is always a literal string.
                if (isEdit == null || isEdit.equals("null")) {
                    isEdit = "false";
                }

                String IsSharedLyfelet = jsonObject_inner.getString("IsSharedLyfelet");
                if (IsSharedLyfelet==null || IsSharedLyfelet.equals("null")) {
                    IsSharedLyfelet = "false";
                }
                noteGetSet.setIsShared(IsSharedLyfelet);


                noteGetSet.setIsEdit(isEdit);
                noteGetSet.setNoteCoverImage(url);
                noteGetSet.setNoteName(jsonObject_inner.getString("NoteName"));
                noteGetSet.setNoteDesc(jsonObject_inner.getString("Notedesc"));
                noteGetSet.setNoteLocation(jsonObject_inner.getString("Location"));
                noteGetSet.setBookId(jsonObject_inner.getString("MyBookId"));
                noteGetSet.setCreatedDate(createdate);
                noteGetSet.setUpdatedDate(updatedate);
                noteGetSet.setFileupadateDate(fileupdatedate);

                // Only notes without a live local row are queued for insertion; a note whose local
                // rows are all marked deleted counts as missing.
                if(!getIdFromDB(id)){
                    isNoteDatabaseChanged = true;
                    Log.v(TAG+" id", "id to insert into db :"+ id);
                    listAllBook.add(noteGetSet);
                }


            }
        } catch (JSONException e) {
            isJSONexception = true;
            e.printStackTrace();
        }
        saveAllToDB(listAllBook, bookid);
    }

    /**
     * Inserts the new server notes for a book, then deletes local rows with server ids that the
     * server no longer lists, and finally notifies DashboardActivity and NoteListFragment through
     * their static handlers.
     */
    private void saveAllToDB(List<NoteGetSet> listAllNote, String bookid) {

        List<String> noteidDBList = new ArrayList<String>();
        List<String> noteidDeleteList = new ArrayList<String>();
        List<String> renamedFileList = new ArrayList<String>();

        db = handler.getWritableDatabase();

        Log.v(TAG + " list size DB", "list size to insert into DB: "+listAllNote.size());

        // The global sync-running flag is raised only while there are rows to insert, and it is
        // lowered after the insert loop.
        if (listAllNote.size() > 0) {
            LyfeBucketUtils.setLyfebucketSyncRunning(true);
        }


        for (int i=0; i<listAllNote.size(); i++) {
            NoteGetSet getSet = listAllNote.get(i);

            String url = getSet.getNoteCoverImage();
            String name = "";
            // Only the last path segment of the cover URL is stored, e.g. "dir/sub/a.jpg" gives
            // "a.jpg"; an empty or "null" URL stores "".
            if (url != null && url.length() > 0 && !url.equals("null")) {
                String[] pathArray = url.split("/");
                name = pathArray[pathArray.length - 1];


                // Looks for a local note with the same created date whose cover file has not been
                // renamed yet in this call, and renames that file to the new name; renamedFileList
                // ensures one local file is reused at most once.
                for(int j=0; j< notesDBList.size(); j++){
                    if(!renamedFileList.contains(notesDBList.get(j).getNoteId())){
                        if(notesDBList.get(j).getCreatedDate() == getSet.getCreatedDate()){
                            String oldFilename = notesDBList.get(j).getNoteCoverImage();
                            String newFileName = name;
                            //rename old to new

                            renameFile(oldFilename, newFileName);

                            renamedFileList.add(notesDBList.get(j).getNoteId());
                            break;
                        }
                    }
                }
            }
            // New rows start with IsSync "false" and IsDeleted "false", and keep the server's
            // NoteId as the key.
            ContentValues cv = new ContentValues();
            cv.put("BookId", getSet.getBookId());
            cv.put("NoteId", getSet.getNoteId());
            cv.put("OwnerId", getSet.getOwnerId());
            cv.put("Desc", getSet.getNoteDesc());
            cv.put("NoteCoverImage", name);
            cv.put("CreatedDatetime", getSet.getCreatedDate());
            cv.put("LastUpdatedDatetime", getSet.getUpdatedDate());
            cv.put("ContentUpdatedTime", getSet.getFileupadateDate());
            cv.put("Name", getSet.getNoteName());
            cv.put("IsSync", "false");
            cv.put("IsEdit", getSet.getIsEdit());
            cv.put("IsShared", getSet.getIsShared());
            cv.put("IsDeleted", "false");
            cv.put("Location", getSet.getNoteLocation());

            db.insert("NoteInformation", null, cv);

        }
        if (listAllNote.size() > 0) {
            LyfeBucketUtils.setLyfebucketSyncRunning(false);
        }


        // Reads every local NoteId for this book, including rows marked deleted, to compare
        // against the server list.
        String selectQuery = "SELECT NoteId FROM NoteInformation WHERE BookId=?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{bookid});

        if (cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("NoteId"));
                // Ids with the "note" prefix belong to notes not yet created on the server, so
                // they are never deleted here; e.g. "note12" is skipped, while "123" and the bare
                // "note" (length 4) are kept as server ids.
                if (id.length() <= 4 || !id.substring(0, 4).equalsIgnoreCase("note")) {
                    noteidDBList.add(id);
                }
            }
            while (cursor.moveToNext());
        }
        Log.e(TAG + " service", "noteidonline size: " + noteidOnlineList.size());
        Log.e(TAG + " service", "noteiddb size: " + noteidDBList.size());

        cursor.close();


        // Example: the local ids are 10, 11 and note5 and the server listed 10, so only 11 is
        // queued for deletion; nothing is queued if parsing failed.
        if (!isJSONexception) {
            for(String id:noteidDBList){
                if(!noteidOnlineList.contains(id)){
                    noteidDeleteList.add(id);
                }
            }

        }
        Log.e(TAG + " service", "noteiddelete size: " + noteidDeleteList.size());

        // Closed before the deletions because deleteFromPrivateDB reopens and closes the shared db
        // handle for each id.
        db.close();


        for (String id : noteidDeleteList) {
            isNoteDatabaseChanged = true;
            deleteFromPrivateDB(id);
        }

        try {
            // Refreshes the empty-list text that the note list shows when a book has no notes.
            LyfeBucketUtils.strEmptyNote = getResources().getString(
                    R.string.empty_notelist);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        // Message 4 goes to the dashboard after every book, whether or not anything changed.
        if (DashboardActivity.handlerDashboard != null) {
            Message message = Message.obtain();
            message.what = 4;
            DashboardActivity.handlerDashboard.sendMessage(message);
        }

        if (NoteListFragment.handler != null) {
            Message message = Message.obtain();
            message.what = 1;
            NoteListFragment.handler.sendMessage(message);
        }

        // Message 13 is sent only when this service changed the note table; the flag is not reset
        // between books, so once set it stays set for later books in the run.
        if (NoteListFragment.handler != null && isNoteDatabaseChanged) {
            Message message = Message.obtain();
            message.what = 13;
            NoteListFragment.handler.sendMessage(message);
        }

    }

    /**
     * Removes one note locally, first deleting each cover file named by its rows under the app
     * files directory and then deleting the rows; it opens and closes its own handle.
     */
    private void deleteFromPrivateDB(String id) {
        Log.e(TAG+"", "id to delete:"+ id);
        String selectQuery = "SELECT NoteCoverImage FROM NoteInformation WHERE NoteId=?";
        db = handler.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
        if (cursor.moveToFirst()) {
            do {
                String name = cursor.getString(cursor.getColumnIndex("NoteCoverImage"));
                File f = new File(getFilesDir() + "/" + name);
                // Directories and missing files are skipped, so a row with an empty cover name,
                // which points at the files directory itself, deletes nothing.
                if (f.isDirectory() == false) {
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.execSQL("DELETE FROM NoteInformation WHERE NoteId=?", new Object[]{id});
        db.close();

    }

    /**
     * Returns true when at least one NoteInformation row with this NoteId, in any book, is not
     * marked deleted; it returns false when there are no rows or every row has IsDeleted "true".
     */
    private boolean getIdFromDB(String id){
        String selectQuery = "SELECT * FROM NoteInformation WHERE NoteId=?";
        db = handler.getReadableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
        boolean flag=false;

        if (cursor.moveToFirst()) {
            do {
                if(!cursor.getString(cursor.getColumnIndex("IsDeleted")).equalsIgnoreCase("true"))
                    flag = true;

            }
            while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return flag;
    }

    /**
     * Returns true only when the first BookInformation row for this book has IsShared exactly
     * "true"; a null, empty or other value gives false. It uses the db field as it is, so it is
     * called only while asynctaskGetAllNoteFromDB has the database open.
     */
    private boolean getSharedFlagFromDB(String id){

        String selectQuery = "SELECT * FROM BookInformation WHERE BookId=?";


        Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
        boolean flag=false;

        if (cursor.moveToFirst()) {

            String shared = cursor.getString(cursor.getColumnIndex("IsShared"));

            if(shared != null && shared.length() != 0  ){
                if(shared.equals("true") ){
                    flag = true;
                }else {
                    flag =false;
                }
            }else {
                flag = false;
            }


        }
        cursor.close();

        return flag;
    }

    /**
     * Downloads the server notes for a book into a map keyed by NoteId, for comparison against the
     * local rows; it normalises fields the same way as asynctaskGetAllNoteOnline but records
     * nothing in noteidOnlineList.
     */
    private HashMap<String, NoteGetSet> asynctaskGetAllNoteOnlineToCompare(String bookid) {

        HashMap<String, NoteGetSet> hashMap = new HashMap<String, NoteGetSet>();
        String response = aws.ReadService(LyfeBucketUtils.GET_ALL_NOTE_BY_BOOKID + sessionManager.getUserId() + "&MyBookId=" + bookid);
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("AllNotes");

            for (int j = 0; j < jsonArray.length(); j++) {
                NoteGetSet noteGetSet = new NoteGetSet();
                JSONObject jsonObject_inner = jsonArray.getJSONObject(j);
                String id = jsonObject_inner.getString("NoteId");
                noteGetSet.setNoteId(id);
                String UserAccountId = jsonObject_inner.getString("UserAccountId");
                if (UserAccountId != null && !UserAccountId.equals("null") && UserAccountId.length() != 0)
                    UserAccountId = UserAccountId;
                else
                    UserAccountId = "";
                noteGetSet.setOwnerId(UserAccountId);

                String url = jsonObject_inner.getString("NoteCoverImage");
                String cr = jsonObject_inner.getString("CreateDate");
                String up = jsonObject_inner.getString("UpdateDate");
                String fup = jsonObject_inner.getString("FileUpdateDate");

                if (cr.equals("")) {
                    cr = "0";
                }
                long createdate = Time.convertToLong(cr);
                if (up.equals("")) {
                    up = "0";
                }
                long updatedate = Time.convertToLong(up);

                if (fup.equals("")) {
                    fup = "0";
                }
                long fileupdatedate = Time.convertToLong(fup);

                noteGetSet.setNoteCoverImage(url);

                String isEdit = jsonObject_inner.getString("EditPermission");
                if (isEdit == null || isEdit.equals("null")) {
                    isEdit = "false";
                }

                String IsSharedLyfelet = jsonObject_inner.getString("IsSharedLyfelet");
                if (IsSharedLyfelet==null || IsSharedLyfelet.equals("null")) {
                    IsSharedLyfelet = "false";
                }
                noteGetSet.setIsShared(IsSharedLyfelet);

                noteGetSet.setIsEdit(isEdit);
                noteGetSet.setNoteName(jsonObject_inner.getString("NoteName"));
                noteGetSet.setNoteDesc(jsonObject_inner.getString("Notedesc"));
                noteGetSet.setNoteLocation(jsonObject_inner.getString("Location"));
                noteGetSet.setBookId(jsonObject_inner.getString("MyBookId"));
                noteGetSet.setCreatedDate(createdate);
                noteGetSet.setUpdatedDate(updatedate);
                noteGetSet.setFileupadateDate(fileupdatedate);

                hashMap.put(id, noteGetSet);

            }
        } catch (JSONException e) {
            // A parse failure returns an empty map rather than a partial one, so no local note is
            // compared against an incomplete server list.
            hashMap = new HashMap<String, NoteGetSet>();
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Push phase for one book. It walks the local rows, uploads or deletes per row, applies newer
     * server edits, removes rows queued locally, and then calls asynctaskGetAllNoteOnline for the
     * pull phase.
     */
    private void asynctaskGetAllNoteFromDB(final String bookid) {

        List<NoteGetSet> listAllBook = new ArrayList<NoteGetSet>();

        String selectQuery = "SELECT * FROM NoteInformation WHERE BookId=?";
        db = handler.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{bookid});
        Log.v(TAG + " getallFromDB", "cursor size :" + cursor.getCount());

        HashMap<String, NoteGetSet> hashmap = new HashMap<String, NoteGetSet>();
        List<String> localDeleteList = new ArrayList<String>();
        // The server list is fetched only when the book has local rows; otherwise the map stays
        // empty and no row takes the compare branch.
        if (cursor.getCount() > 0) {
            hashmap = asynctaskGetAllNoteOnlineToCompare(bookid);
        }
        if (cursor.moveToFirst()) {
            do {
                // Per-row try, so a row whose stored dates are null or not numeric is logged and
                // skipped without stopping the loop.
                try {
                    NoteGetSet notegetsetDB = new NoteGetSet();

                    String id = cursor.getString(cursor.getColumnIndex("NoteId"));
                    String name = cursor.getString(cursor.getColumnIndex("Name"));


                    String owner_id = cursor.getString(cursor.getColumnIndex("OwnerId"));
                    if (owner_id != null && !owner_id.equals("null") && owner_id.length() != 0)
                        owner_id = owner_id;
                    else
                        owner_id = "";

                    String isSync = cursor.getString(cursor.getColumnIndex("IsSync"));

                    String desc = cursor.getString(cursor.getColumnIndex("Desc"));
                    String coverImage = cursor.getString(cursor.getColumnIndex("NoteCoverImage"));
                    String bookId = cursor.getString(cursor.getColumnIndex("BookId"));

                    String up = cursor.getString(cursor.getColumnIndex("LastUpdatedDatetime"));
                    String cr = cursor.getString(cursor.getColumnIndex("CreatedDatetime"));
                    String fup = cursor.getString(cursor.getColumnIndex("ContentUpdatedTime"));

                    // Local dates are stored as numeric text; an empty value is read as 0 by
                    // Long.parseLong.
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

                    String isDeleted = cursor.getString(cursor.getColumnIndex("IsDeleted"));
                    String location = cursor.getString(cursor.getColumnIndex("Location"));

                    notegetsetDB.setNoteId(id);
                    notegetsetDB.setNoteName(name);
                    notegetsetDB.setCreatedDate(createdDate);
                    notegetsetDB.setNoteDesc(desc);
                    notegetsetDB.setBookId(bookId);
                    notegetsetDB.setNoteCoverImage(coverImage);
                    notegetsetDB.setUpdatedDate(updatedDate);
                    notegetsetDB.setFileupadateDate(fileupdateDate);
                    notegetsetDB.setNoteLocation(location);
                    notegetsetDB.setIsEdit(cursor.getString(cursor.getColumnIndex("IsEdit")));

                    // A "note" prefix longer than four characters marks a note created offline
                    // that has no server id yet.
                    if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("note")) {

                        // Offline notes deleted before they were ever uploaded only need local
                        // removal, which happens after the cursor is closed.
                        if (isDeleted.equalsIgnoreCase("true")) {
                            localDeleteList.add(id);
                        } else {

                            // Unsynced offline notes are created on the server; a null IsSync
                            // value skips the upload.
                            if (isSync != null && !isSync.equalsIgnoreCase("true")) {

                                LyfeBucketUtils.setLyfebucketSyncRunning(true);

                                Log.v(TAG + " add noteId", id);

                                String msg[] = uploadNewNote(coverImage, bookId, name, desc, Time.convertDateToString(createdDate), Time.convertDateToString(updatedDate));

                                Log.v(TAG + " add note msg", msg[0]+msg[1]);
                                // On success the server's NoteId replaces the temporary id in
                                // NoteInformation and NoteContent, and in the saved current-note
                                // id if it was this note, so all references follow the new key.
                                if (msg != null && msg.length == 2 && msg[0].equalsIgnoreCase("Success")) {
                                    isNoteDatabaseChanged = true;
                                    ContentValues cvsync = new ContentValues();
                                    cvsync.put("IsSync", "true");
                                    cvsync.put("NoteId", msg[1]);

                                    db.update("NoteInformation", cvsync, "NoteId=?", new String[]{id});
                                    if (sessionManager.getNoteId().equals(id)) {
                                        sessionManager.saveCurrentNoteId(msg[1]);
                                    }

                                    ContentValues cvNote = new ContentValues();
                                    cvNote.put("NoteId", msg[1]);

                                    db.update("NoteContent", cvNote, "NoteId=?", new String[]{id});

                                }
                                LyfeBucketUtils.setLyfebucketSyncRunning(false);

                            }
                        }

                    } else {


                        // A deleted note with a server id is deleted on the server; the local row
                        // stays and is handled by later passes.
                        if (isDeleted.equalsIgnoreCase("true")) {

                            try {
                                // In a shared book, a note the user does not own is removed
                                // through the shared-note endpoint with the user's account id;
                                // otherwise the note itself is deleted.
                                if(getSharedFlagFromDB(bookid) && !owner_id.equals(sessionManager.getUserId())){      // Check DB for IsShared Flag(true) & Owner id

                                    Log.v(TAG + " delete note ISSHARED", "true");
                                    String URL = LyfeBucketUtils.DELETE_SHARED_NOTE + id + "&UserAccountId=" + sessionManager.getUserId();
                                    // Spaces in the id or user id are encoded as %20 before the
                                    // request.
                                    String strdeleteBook = aws.ReadService(URL.replaceAll(" ", "%20"));
                                    Log.v(TAG + " delete shared note url", URL);
                                    Log.v(TAG + " delete shared note response", strdeleteBook);
                                }else {
                                    String URL = LyfeBucketUtils.DELETE_NOTE + id;
                                    String strcreateBook = aws.ReadService(URL.replaceAll(" ", "%20"));
                                    Log.v(TAG + " delete note url", URL);
                                    Log.v(TAG + " delete note response", strcreateBook);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (hashmap.containsKey(id)) {
                            NoteGetSet noteGetSetOnline = hashmap.get(id);

                            Log.v(TAG + " updatedTime", "online " + noteGetSetOnline.getUpdatedDate() + "\nDBline " + notegetsetDB.getUpdatedDate());

                            //update note
                            if (noteGetSetOnline.getUpdatedDate() != notegetsetDB.getUpdatedDate()) {

                                LyfeBucketUtils.setLyfebucketSyncRunning(true);

                                if (noteGetSetOnline.getUpdatedDate() > notegetsetDB.getUpdatedDate()) {

                                    ContentValues cv = new ContentValues();
                                    String url = noteGetSetOnline.getNoteCoverImage();
                                    String nm = "";
                                    if (url != null && url.length() > 0 && !url.equals("null")) {
                                        String[] pathArray = url.split("/");
                                        nm = pathArray[pathArray.length - 1];
                                        System.out.println("name: "+nm);
                                        System.out.println("url: "+url);
                                    }


                                    // Overwrites the local fields with the server's values,
                                    // including LastUpdatedDatetime, so both sides have equal
                                    // update times on the next pass.
                                    cv.put("NoteCoverImage", nm);
                                    cv.put("Name", noteGetSetOnline.getNoteName());
                                    cv.put("LastUpdatedDatetime", noteGetSetOnline.getUpdatedDate());
                                    cv.put("CreatedDatetime", noteGetSetOnline.getCreatedDate());
                                    cv.put("IsSync", "false");
                                    cv.put("IsEdit", noteGetSetOnline.getIsEdit());
                                    cv.put("Desc", noteGetSetOnline.getNoteDesc());
                                    db.update("NoteInformation", cv, "NoteId=?", new String[]{id});
                                    isNoteDatabaseChanged = true;
                                    Log.v(TAG + " updated", "update DB old id:"+id);
                                } else {
                                    // When the local file time is newer, the local cover name is
                                    // passed and the local file time is sent; otherwise the cover
                                    // path is empty and the server's file time is sent back
                                    // unchanged.
                                    if (noteGetSetOnline.getFileupadateDate() < notegetsetDB.getFileupadateDate()) {
                                        String msg = uploadNoteUpdate(bookid, coverImage, notegetsetDB.getNoteId(), "false", notegetsetDB.getNoteName(), notegetsetDB.getNoteDesc(), Time.convertDateToString(notegetsetDB.getCreatedDate()), Time.convertDateToString(notegetsetDB.getUpdatedDate()), Time.convertDateToString(notegetsetDB.getFileupadateDate()));
                                        Log.v(TAG + " update note msg", msg);
                                    } else {
                                        String msg = uploadNoteUpdate(bookid, "", notegetsetDB.getNoteId(), "false", notegetsetDB.getNoteName(), notegetsetDB.getNoteDesc(), Time.convertDateToString(notegetsetDB.getCreatedDate()), Time.convertDateToString(notegetsetDB.getUpdatedDate()), Time.convertDateToString(noteGetSetOnline.getFileupadateDate()));
                                        Log.v(TAG + " update note msg", msg);
                                    }


                                }
                                LyfeBucketUtils.setLyfebucketSyncRunning(false);
                            } else if (!noteGetSetOnline.getIsEdit().equals(notegetsetDB.getIsEdit())) {
                                try {

                                    ContentValues cv = new ContentValues();
                                    cv.put("IsEdit", noteGetSetOnline.getIsEdit());
                                    db.update("NoteInformation", cv, "NoteId=?", new String[]{id});
                                    isNoteDatabaseChanged = true;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    }
                    // Each row that was read without an exception is collected in listAllBook.
                    listAllBook.add(notegetsetDB);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (cursor.moveToNext());
        }
        cursor.close();
        // Closed before the local deletions and the pull phase, since both reopen and close the
        // shared handle.
        db.close();

        for (String localId : localDeleteList) {
            deleteFromPrivateDB(localId);
        }

        asynctaskGetAllNoteOnline(bookid);
    }

    /**
     * Creates a note on the server with a form POST. It returns {status, NoteId} when the reply is
     * JSON with both keys, and {"", ""} on a network failure. The cover fields are always sent
     * empty, and the path argument is not used in the request.
     */
    private String[] uploadNewNote(String path, String bookid, String notename, String notedesc, String createddate, String updatedDate) {
        String[] responsearray = {"", ""};
        String URL = LyfeBucketUtils.CREATE_NOTE;
        String msg = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);


        try {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("NoteName", notename));
            nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("NoteDesc", notedesc));
            nameValuePairs.add(new BasicNameValuePair("NoteCoverImage", ""));
            nameValuePairs.add(new BasicNameValuePair("NoteCoverImageName", ""));
            nameValuePairs.add(new BasicNameValuePair("NoteCoverImageExtention", ""));
            // The location sent is the device's current location from the session, not the note's
            // stored Location column.
            nameValuePairs.add(new BasicNameValuePair("Location", sessionManager.getCurrentLocation()));
            nameValuePairs.add(new BasicNameValuePair("MyBookId", bookid));
            nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
            nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
            // A new note reports its file update time as its update time.
            nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", updatedDate));


            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            nameValuePairs.clear();
            System.gc();
            HttpResponse response = httpclient.execute(httppost);

            String serverResponse = EntityUtils.toString(response.getEntity());
            Log.i(TAG + " ServerResponse", serverResponse + "");
            if (serverResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    msg = jsonObject.getString("status");
                    responsearray[0] = msg;
                    // If the status key parses but NoteId is missing, the status is kept with an
                    // empty id, and the caller's length-2 check still passes.
                    responsearray[1] = jsonObject.getString("NoteId");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG + " msg", msg + "");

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
     * Posts local edits of an existing note and returns the reply's status, or "" when the request
     * or the JSON parsing fails; callers only log the result.
     */
    private String uploadNoteUpdate(String bookid, String path, String noteid, String isDeleted, String notename, String notedesc, String createddate, String updatedDate, String fileupdateDate) {

        String URL = LyfeBucketUtils.UPDATE_NOTE;
        String msg = "";
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);

        try {

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("NoteId", noteid));
            nameValuePairs.add(new BasicNameValuePair("NoteName", notename));
            nameValuePairs.add(new BasicNameValuePair("NoteDesc", notedesc));

            // Either branch sends the three cover fields empty; the path only decides which branch
            // runs.
            if (!path.equals("")) {
                nameValuePairs.add(new BasicNameValuePair("NoteCoverImage", ""));
                nameValuePairs.add(new BasicNameValuePair("NoteCoverImageName", ""));
                nameValuePairs.add(new BasicNameValuePair("NoteCoverImageExtention", ""));

            } else {
                nameValuePairs.add(new BasicNameValuePair("NoteCoverImage", ""));
                nameValuePairs.add(new BasicNameValuePair("NoteCoverImageName", ""));
                nameValuePairs.add(new BasicNameValuePair("NoteCoverImageExtention", ""));
            }
            // Passed through as the IsDeleteImage flag; the callers always pass "false".
            nameValuePairs.add(new BasicNameValuePair("IsDeleteImage", isDeleted));
            nameValuePairs.add(new BasicNameValuePair("Location", sessionManager.getCurrentLocation()));
            nameValuePairs.add(new BasicNameValuePair("MyBookId", bookid));
            nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
            nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
            nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", fileupdateDate));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            nameValuePairs.clear();
            System.gc();
            HttpResponse response = httpclient.execute(httppost);

            String serverResponse = EntityUtils.toString(response.getEntity());
            Log.i(TAG + " ServerResponse", serverResponse + "");
            if (serverResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    msg = jsonObject.getString("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i(TAG + " msg", msg + "");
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
     * Renames a cover file inside the app files directory; a missing source or a directory is left
     * untouched, and the result of the rename is only logged.
     */
    private void renameFile(String file1name, String file2name) {

        File file1 = new File(getFilesDir() + "/" + file1name);
        File file2 = new File(getFilesDir() + "/" + file2name);
        if (file1.isDirectory() == false) {
            if (file1.exists()) {
                boolean ok = file1.renameTo(file2);
                Log.v(TAG + " file rename", "file renamed "+ ok +". Filename:"+file2name);
            }
        }

    }



}
