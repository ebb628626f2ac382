/*
 * Runs one pass of book sync between the local BookInformation table and the server for the user
 * held by SessionManager. onHandleIntent calls asynctaskGetAllBookFromDB, which walks the local
 * rows: it uploads local-only books, sends server deletions, and reconciles rows the server also
 * lists by comparing their update times. It then calls asynctaskGetAllBookOnline, which hands
 * books the database lacks to saveAllToDB for insertion and cover download, and removes local
 * server-id rows the server no longer returns. The fields bookidOnlineList, booksDBListduplicate,
 * isJSONexception and isBookDatabaseChanged carry state between these steps, and the shared db
 * field is opened and closed by each helper in turn. UI screens are told to reload through static
 * handlers, and onDestroy marks the sync finished and starts AllNoteSyncService.
 */
package com.elvolor.lyfebucket.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;
import android.util.Log;

import com.elvolor.lyfebucket.AllLyfeletsListFragment;
import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.DashboardActivity;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.MyLyfeletsListFragment;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.SharedLyfeletsListFragment;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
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
 * As an IntentService, onHandleIntent runs on one worker thread and the service stops itself once
 * queued intents are handled, which leads to onDestroy below.
 */
public class BookBackgroundService extends IntentService {

    /**
     * Runs after the sync pass is over, whether it succeeded or threw, and is where the book sync
     * is recorded as done and note sync is started.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        stopSelf();
        isBookDatabaseChanged = false;
        // These session flags tell other parts of the app that book sync has completed and is no
        // longer running.
        sessionManager.setBookSynced(true);
        sessionManager.isLyfeletSyncRunningFinished(true);
        Date date=new Date();
        Log.v(TAG+" stop",""+date.getTime());
        // After any finished pass the next run is no longer treated as the first sync.
        sessionManager.setIsFirstSync(false);
        // AllNoteSyncService is started only after book rows are settled, so notes sync against
        // books that already carry their server ids.
        Intent serviceintent = new Intent(BookBackgroundService.this,
                AllNoteSyncService.class);
        startService(serviceintent);
    }

    private AllWebServiceReader aws;
    /**
     * Ids of every book in the latest server response, filled by asynctaskGetAllBookOnline and
     * read by saveAllToDB to find local rows the server no longer lists; cleared at the end of
     * saveAllToDB.
     */
    private List<String> bookidOnlineList;
    private DatabaseHandler handler;
    private String TAG="BookBackgroundService";
    private SessionManager sessionManager;
    /**
     * Set when the server's book list cannot be parsed; saveAllToDB then skips its delete step, so
     * a partial or empty list does not remove local books.
     */
    private boolean isJSONexception=false;
    /**
     * Set whenever a pass inserts, updates or deletes a book row; callHandlerForRefresh reads it
     * to send one what=11 message and then clears it.
     */
    private boolean isBookDatabaseChanged=false;
    /**
     * The system DownloadManager, obtained in onCreate and used by addToDownloadQueue to fetch
     * cover images.
     */
    private DownloadManager dm;
    /**
     * Each local row read in asynctaskGetAllBookFromDB is added here before any branching, so
     * saveAllToDB can match a new server book to an existing local cover by creation time.
     */
    private List<AllBookGetSet> booksDBListduplicate;
    /**
     * Shared handle reassigned by every helper; deleteFromPrivateDB, getIdFromDB and saveAllToDB
     * close it, so a caller that keeps working afterwards must reopen it, as
     * asynctaskGetAllBookFromDB does after a delete.
     */
    private SQLiteDatabase db;

    // Must create a default constructor
    public BookBackgroundService() {
        // Used to name the worker thread, important only for debugging.
        super("BookBackgroundService");
    }

    /**
     * Hands out a ServiceBinder so a bound client can reach this instance directly.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    public class ServiceBinder extends Binder {
        BookBackgroundService getService() {
            return BookBackgroundService.this;
        }
    }

    private final IBinder mBinder = new ServiceBinder();

    /**
     * Builds the helpers the sync pass depends on; it runs before onHandleIntent.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        dm = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        isBookDatabaseChanged = false;
        sessionManager = new SessionManager(this);
        handler = new DatabaseHandler(this);
        aws = new AllWebServiceReader();
        bookidOnlineList = new ArrayList<String>();
        Date date=new Date();
        booksDBListduplicate=new ArrayList<AllBookGetSet>();
        // The download queue is a static list shared across the app; creating it here when absent
        // lets the membership loops in saveAllToDB and the update branch iterate it without null
        // checks.
        if(LyfeBucketUtils.listLyfeletDownloadQueue == null)
        {
            LyfeBucketUtils.listLyfeletDownloadQueue= new ArrayList<AllBookGetSet>();
        }
        Log.v(TAG+" start", "" + date.getTime());
    }

    /**
     * Any exception from the pass is printed and swallowed, so a failure ends the pass quietly and
     * onDestroy still starts the note sync.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            asynctaskGetAllBookFromDB();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Enqueues a hidden download of a cover into the .lyfelets folder on external storage and
     * records it in the Download table with Status "queue" and Type "1", tying the DownloadManager
     * id to the book's ContentId and ContentUpdatedTime. FileName takes getSet's cover value,
     * which for server books is the cover URL as received.
     */
    private void addToDownloadQueue(String imgUrl, String fileName, SQLiteDatabase db, AllBookGetSet getSet){
        File audiofolder = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/");
        // The destination folder is created first so the request's file Uri points into an
        // existing directory.
        if (!audiofolder.exists()) {
            audiofolder.mkdirs();
        }
        File file = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/"+fileName);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imgUrl));
        request.setDestinationUri(Uri.fromFile(file));
        request.setVisibleInDownloadsUi(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        // enqueue returns an id at once while the download proceeds in the background; that id is
        // the key written to the Download row.
        long queueid=dm.enqueue(request);
        Log.e(TAG+" lyfelet request id",""+queueid);
        ContentValues cv=new ContentValues();
        cv.put("DownloadId", queueid);
        cv.put("Status", "queue");
        cv.put("Type", "1");
        cv.put("ContentId", getSet.getMyBookId());
        cv.put("FileName", getSet.getBookCoverImage());
        cv.put("ContentUpdatedTime", getSet.getFileupadateDate());
        db.insert("Download", null, cv);

    }
    /**
     * Fetches the user's books from the server, records every id in bookidOnlineList, and keeps in
     * listAllBook only those getIdFromDB does not find as a live local row. It runs after
     * asynctaskGetAllBookFromDB, so books uploaded earlier in the pass already carry their server
     * ids locally and are not inserted again.
     */
    private void asynctaskGetAllBookOnline()
    {
        List<AllBookGetSet> listAllBook=new ArrayList<AllBookGetSet>();
        // Reset on each call so an earlier failed parse does not suppress this pass's delete step.
        isJSONexception=false;
        String response = aws.ReadService(LyfeBucketUtils.GET_ALL_BOOK_BY_USERID+ sessionManager.getUserId());
        try {
            JSONObject jsonObject=new JSONObject(response);
            JSONArray jsonArray=jsonObject.getJSONArray("Users");
            Log.v(TAG+" json size", ""+jsonArray.length());
            for (int j = 0; j < jsonArray.length(); j++) {
                AllBookGetSet allbookGetSet=new AllBookGetSet();
                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                String id=jsonObject2.getString("MyBookId");
                // The id is recorded before the remaining fields are read; if one of them throws,
                // isJSONexception is set and the delete step is skipped anyway.
                bookidOnlineList.add(id);
                allbookGetSet.setMyBookId(id);

                String bookName=jsonObject2.getString("MyBookName");
                String bookDesc=jsonObject2.getString("MyBookDesc");
                // org.json's getString turns a JSON null into the text "null", which is mapped to
                // an empty description here.
                if(bookDesc==null||bookDesc.equals("null")||bookDesc==null)
                    bookDesc="";
                String url=jsonObject2.getString("MyBookCoverImage");
                String cr=jsonObject2.getString("CreateDate");
                String up=jsonObject2.getString("UpdateDate");
                String fup=jsonObject2.getString("FileUpdateDate");
                String isShared=jsonObject2.getString("IsSharedBook");
                String ownerName=jsonObject2.getString("FirstName");
                // Empty date strings become "0" before conversion, so a missing date is stored as
                // 0.
                if(cr.equals(""))
                    cr="0";
                long createdate=Time.convertToLong(cr);
                if(up.equals(""))
                    up="0";
                long updatedate=Time.convertToLong(up);
                if(fup.equals(""))
                    fup="0";
                long fileupdatedate=Time.convertToLong(fup);
                String isEdit=jsonObject2.getString("EditPermission");
                // A missing or null edit permission defaults to "false".
                if(isEdit==null||isEdit.equals("null")||isEdit==null||isEdit.length()==0)
                    isEdit="false";
                allbookGetSet.setIsEdit(isEdit);
                allbookGetSet.setBookCoverImage(url);
                allbookGetSet.setMyBookName(bookName);
                allbookGetSet.setMybookDesc(bookDesc);
                allbookGetSet.setCreatedDate(createdate);
                allbookGetSet.setUpdatedDate(updatedate);
                allbookGetSet.setFileupadateDate(fileupdatedate);
                allbookGetSet.setIsShared(isShared);
                allbookGetSet.setUid(sessionManager.getUserId());
                allbookGetSet.setOwnerName(ownerName);
                // getIdFromDB returns false when no row has this id or every such row has
                // IsDeleted "true", so only those books are queued for insertion.
                if(!getIdFromDB(id))
                {
                    isBookDatabaseChanged=true;
                    Log.v(TAG+" id", "id to insert into db :"+id);
                    listAllBook.add(allbookGetSet);
                }
            }
        } catch (JSONException e) {
            isJSONexception=true;
            e.printStackTrace();
        }
        // Runs even after a parse failure, with the books parsed up to that point; isJSONexception
        // then stops the delete step inside saveAllToDB.
        saveAllToDB(listAllBook);
    }
    /**
     * Inserts each new server book into BookInformation, reusing a matching local cover file or
     * queuing a download, then deletes local server-id books missing from bookidOnlineList. It
     * opens db itself and closes it before the deletes, since deleteFromPrivateDB opens its own
     * handle.
     */
    private void saveAllToDB(List<AllBookGetSet> listAllBook)
    {
        List<String> bookidDBList=new ArrayList<String>();
        List<String> bookidDeleteList=new ArrayList<String>();
        List<String> renamedFileList=new ArrayList<String>();
        Cursor cursor=null;
        db=handler.getWritableDatabase();
        Log.v(TAG+" list size DB", "list size to insert into DB"+listAllBook.size());
        // The sync-running flag brackets the insert loop only when there is something to insert.
        if (listAllBook.size() > 0) {
            LyfeBucketUtils.setLyfebucketSyncRunning(true);
        }
        for(int i=0;i<listAllBook.size();i++)
        {
            isBookDatabaseChanged=true;
            AllBookGetSet getSet=listAllBook.get(i);

            String url= getSet.getBookCoverImage();
            String coverName="";
            if(url!=null&&url.length()>0&&!url.equals("null"))
            {
                // The cover file name is the last path segment of the URL, so a URL ending in
                // /covers/abc.jpg yields abc.jpg.
                String[] pathArray = url.split("/");
                String name=pathArray[pathArray.length -1];
                System.out.println("name: "+name);
                System.out.println("url: "+url);
                // A local book created at the same time already has this cover; rename it instead of downloading
                boolean flname=false;
                for(int j=0;j<booksDBListduplicate.size();j++)
                {

                    // A local book matches when its CreatedDatetime equals the server book's
                    // create date and it is not yet in renamedFileList, which keeps one local
                    // cover from being claimed by two server books.
                    if(!renamedFileList.contains(booksDBListduplicate.get(j).getMyBookId())&&booksDBListduplicate.get(j).getCreatedDate()==getSet.getCreatedDate())
                    {
                        renameFile(booksDBListduplicate.get(j).getBookCoverImage(), name);
                        ContentValues cvCover=new ContentValues();
                        cvCover.put("BookCoverImage", name);
                        // The matched local row is pointed at the renamed file so it keeps finding
                        // its cover under the server's file name.
                        db.update("BookInformation", cvCover, "BookId=?", new String[]{booksDBListduplicate.get(j).getMyBookId()});
                        // The inserted row below reuses the renamed file, so no download is
                        // needed.
                        coverName=name;
                        renamedFileList.add(booksDBListduplicate.get(j).getMyBookId());
                        flname=true;
                        break;
                    }
                }
                if(!flname)
                {
                    boolean flag = false;
                    // flag is reset on each mismatch but the loop breaks on the first match, so it
                    // ends true only when some queued entry already has this book id.
                    for(int k = 0; k < LyfeBucketUtils.listLyfeletDownloadQueue.size(); k++)
                    {
                        if(LyfeBucketUtils.listLyfeletDownloadQueue.get(k).getMyBookId().equals(getSet.getMyBookId()))
                        {
                            flag = true;
                            break;
                        }
                        else
                        {
                            flag = false;
                        }
                    }
                    if(!flag)
                    {
                        // When a download is queued instead of a rename, coverName stays "" and
                        // the inserted row starts with an empty BookCoverImage.
                        addToDownloadQueue(url, name, db, getSet);
                    }
                }
            }
            ContentValues cv=new ContentValues();
            cv.put("BookId", getSet.getMyBookId());
            cv.put("Name", getSet.getMyBookName());
            cv.put("Desc", getSet.getMybookDesc());
            cv.put("CreatedDatetime", getSet.getCreatedDate());
            cv.put("LastUpdatedDatetime", getSet.getUpdatedDate());
            cv.put("ContentUpdatedTime", getSet.getFileupadateDate());
            cv.put("BookCoverImage", coverName);
            // Rows inserted from the server start with IsSync "false" and IsDeleted "false".
            cv.put("IsSync", "false");
            cv.put("IsEdit", getSet.getIsEdit());
            cv.put("IsShared",getSet.getIsShared()+"");
            cv.put("IsDeleted", "false");
            cv.put("OwnerName", getSet.getOwnerName());
            cv.put("UserId", sessionManager.getUserId());
            db.insert("BookInformation", null, cv);
            // The screens are told to reload after each insert, so the list fills in book by book.
            callHandlerForRefresh();
        }
        if (listAllBook.size() > 0) {
            LyfeBucketUtils.setLyfebucketSyncRunning(false);
        }
        // Collects the user's local ids to compare against the server list for deletion.
        String selectQuery = "SELECT BookId FROM BookInformation WHERE UserId=?";
        cursor = db.rawQuery(selectQuery, new String[]{sessionManager.getUserId()});
        if (cursor.moveToFirst()) {
            do {
                String id=cursor.getString(cursor.getColumnIndex("BookId"));
                // Ids beginning with "book" never reached the server, so they are left out; for
                // example "book12" is skipped while "42" is kept, and an id of exactly "book" is
                // kept because the length check requires more than four characters.
                if(!((id.length()>4)&&(id.substring(0, 4).equalsIgnoreCase("book"))))
                    bookidDBList.add(id);
            } while (cursor.moveToNext());
        }
        Log.v(TAG + "", "bookidonline size: " + bookidOnlineList.size());
        Log.v(TAG + "", "bookiddb size: " + bookidDBList.size());
            cursor.close();

        // Only a fully parsed server list is trusted for deletion.
        if(!isJSONexception)
            for(String sid:bookidDBList)
            {
                // For example, local ids 10 and 11 with a server list of only 10 put 11 on the
                // delete list.
                if(!bookidOnlineList.contains(sid))
                    bookidDeleteList.add(sid);
            }
        Log.v(TAG + "", "bookiddelete size: " + bookidDeleteList.size());
        // Closed before the deletes because deleteFromPrivateDB reassigns and closes db on its
        // own.
        db.close();
        for(String id:bookidDeleteList)
        {
            isBookDatabaseChanged=true;
            deleteFromPrivateDB(id);
        }
        // One final refresh after the deletes, which also delivers what=11 if any change is still
        // flagged.
        callHandlerForRefresh();
        // The lists are cleared so a later intent handled by the same instance starts from empty
        // state.
        bookidOnlineList.clear();
        booksDBListduplicate.clear();
        bookidDBList.clear();
        bookidDeleteList.clear();
        renamedFileList.clear();
    }
    /**
     * Stores the empty-list text in LyfeBucketUtils.strEmptyLyfelet, then sends what=1 to every
     * screen handler that is set. If isBookDatabaseChanged is true it sends what=11 only to the
     * first non-null handler among All, My and Shared, because each of those blocks clears the
     * flag. A fresh Message is obtained per send because one Message cannot be queued twice.
     */
    private void callHandlerForRefresh()
    {
        try {
            LyfeBucketUtils.strEmptyLyfelet = getResources().getString(R.string.empty_lyfeletlist);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        if(DashboardActivity.handlerDashboard!=null)
        {
            Message message=Message.obtain();
            message.what=1;
            DashboardActivity.handlerDashboard.sendMessage(message);
        }
        if(AllLyfeletsListFragment.handler!=null)
        {
            Message message=Message.obtain();
            message.what=1;
            AllLyfeletsListFragment.handler.sendMessage(message);
        }
        if(MyLyfeletsListFragment.handler!=null)
        {
            Message message=Message.obtain();
            message.what=1;
            MyLyfeletsListFragment.handler.sendMessage(message);
        }
        if(SharedLyfeletsListFragment.handler!=null)
        {
            Message message=Message.obtain();
            message.what=1;
            SharedLyfeletsListFragment.handler.sendMessage(message);
        }
        if(AllLyfeletsListFragment.handler!=null&&isBookDatabaseChanged)
        {
            isBookDatabaseChanged=false;
            Message message=Message.obtain();
            message.what=11;
            AllLyfeletsListFragment.handler.sendMessage(message);
        }
        if(MyLyfeletsListFragment.handler!=null&&isBookDatabaseChanged)
        {
            isBookDatabaseChanged=false;
            Message message=Message.obtain();
            message.what=11;
            MyLyfeletsListFragment.handler.sendMessage(message);
        }
        if(SharedLyfeletsListFragment.handler!=null&&isBookDatabaseChanged)
        {
            isBookDatabaseChanged=false;
            Message message=Message.obtain();
            message.what=11;
            SharedLyfeletsListFragment.handler.sendMessage(message);
        }
    }
    /**
     * Removes a book locally: its cover file, its BookInformation row, its NoteInformation rows,
     * and its NoteContent files and rows. File names are read before their rows are deleted,
     * because the names come from those rows. It opens and closes db itself, and an SQLException
     * is printed and swallowed.
     */
    private void deleteFromPrivateDB(String id)
    {
        Log.e(TAG, "id to delete:"+id);
        try {
            String selectQuery;
            Cursor cursor;
            selectQuery = "SELECT BookCoverImage FROM BookInformation WHERE BookId=?";
            db = handler.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, new String[]{id});
            if (cursor.moveToFirst()) {
                do {
                    String name=cursor.getString(cursor.getColumnIndex("BookCoverImage"));
                    File f = new File(getFilesDir()+"/" + name);
                    // The isDirectory check keeps a stored name that resolves to a folder under
                    // the files directory from being deleted.
                    if (!f.isDirectory())
                    {
                        if (f.exists())
                        {
                            f.delete();
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
            db.execSQL("DELETE FROM BookInformation WHERE BookId=?", new Object[]{id});
            // Note rows are removed by BookId alongside the book; the NoteContent file names are
            // queried separately below.
            db.execSQL("DELETE FROM NoteInformation WHERE BookId=?", new Object[]{id});

            String selectQueryNoteContent;
            Cursor cursorNoteContent;
            selectQueryNoteContent = "SELECT Filename FROM NoteContent WHERE BookId=?";
            cursorNoteContent=db.rawQuery(selectQueryNoteContent, new String[]{id});
            if (cursorNoteContent.moveToFirst()) {
                do {
                    String name=cursorNoteContent.getString(cursorNoteContent.getColumnIndex("Filename"));
                    File f = new File(getFilesDir()+"/" + name);
                    if (!f.isDirectory())
                    {
                        if (f.exists())
                        {
                            f.delete();
                        }
                    }
                } while (cursorNoteContent.moveToNext());
            }
            cursorNoteContent.close();
            db.execSQL("DELETE FROM NoteContent WHERE BookId=?", new Object[]{id});
            // This closes the shared db, so callers that continue must reopen it.
            db.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true only if at least one row with this id has IsDeleted other than "true"; a row
     * marked deleted counts as absent. It opens a readable handle and closes it before returning.
     */
    private boolean getIdFromDB(String id)
    {
        boolean hasId=false;
        String selectQuery="SELECT * FROM BookInformation WHERE BookId=?";
        db = handler.getReadableDatabase();
        Cursor cursor=db.rawQuery(selectQuery, new String[]{id});
        if(cursor.moveToFirst())
        {
            do
            {
                if(!cursor.getString(cursor.getColumnIndex("IsDeleted")).equalsIgnoreCase("true"))
                    hasId=true;
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();
        return hasId;
    }
    /**
     * Fetches the same server list as asynctaskGetAllBookOnline but keys each book by id for
     * lookup during the local pass. On a parse error it returns an empty map, discarding any
     * entries already added, so no local row is compared with the server in that pass. A duplicate
     * id in the response keeps the later entry.
     */
    private HashMap<String, AllBookGetSet> asynctaskGetAllBookOnlineToCompare() {
        HashMap<String, AllBookGetSet> hashMap= new HashMap<String, AllBookGetSet>();
        String response = aws.ReadService(LyfeBucketUtils.GET_ALL_BOOK_BY_USERID+ sessionManager.getUserId());
        try {
            JSONObject jsonObject=new JSONObject(response);
            JSONArray jsonArray=jsonObject.getJSONArray("Users");
            Log.v(TAG+" comparejson size", ""+jsonArray.length());
            for (int j = 0; j < jsonArray.length(); j++) {
                AllBookGetSet allbookGetSet=new AllBookGetSet();
                JSONObject jsonObject2 = jsonArray.getJSONObject(j);
                String id=jsonObject2.getString("MyBookId");
                allbookGetSet.setMyBookId(id);

                String bookName=jsonObject2.getString("MyBookName");
                String bookDesc=jsonObject2.getString("MyBookDesc");
                if(bookDesc==null||bookDesc.equals("null")||bookDesc==null)
                    bookDesc="";
                String url=jsonObject2.getString("MyBookCoverImage");
                String cr=jsonObject2.getString("CreateDate");
                String up=jsonObject2.getString("UpdateDate");
                String fup=jsonObject2.getString("FileUpdateDate");
                String isShared=jsonObject2.getString("IsSharedBook");
                String ownerName=jsonObject2.getString("FirstName");
                if(cr.equals(""))
                    cr="0";
                long createdate=Time.convertToLong(cr);
                if(up.equals(""))
                    up="0";
                long updatedate=Time.convertToLong(up);
                if(fup.equals(""))
                    fup="0";
                long fileupdatedate=Time.convertToLong(fup);
                String isEdit=jsonObject2.getString("EditPermission");
                if(isEdit==null||isEdit.equals("null")||isEdit==null||isEdit.length()==0)
                    isEdit="false";
                allbookGetSet.setIsEdit(isEdit);
                allbookGetSet.setBookCoverImage(url);
                allbookGetSet.setMyBookName(bookName);
                allbookGetSet.setMybookDesc(bookDesc);
                allbookGetSet.setCreatedDate(createdate);
                allbookGetSet.setUpdatedDate(updatedate);
                allbookGetSet.setFileupadateDate(fileupdatedate);
                allbookGetSet.setIsShared(isShared);
                allbookGetSet.setUid(sessionManager.getUserId());
                allbookGetSet.setOwnerName(ownerName);

                hashMap.put(id,allbookGetSet);
            }
        } catch (JSONException e) {
            hashMap=new HashMap<String, AllBookGetSet>();
            e.printStackTrace();
        }
        return hashMap;
    }
    /**
     * Walks every local book of the user and reconciles it with the server, then calls
     * asynctaskGetAllBookOnline. Each row is handled in its own try, so an exception on one row is
     * printed and the loop moves on to the next.
     */
    private void asynctaskGetAllBookFromDB() throws Exception
    {
        List<AllBookGetSet> listAllBook=new ArrayList<AllBookGetSet>();
        HashMap<String, AllBookGetSet> hashmap = new HashMap<String, AllBookGetSet>();
        String selectQuery;
        Cursor cursor;
        selectQuery="SELECT * FROM BookInformation WHERE UserId=?";
        db = handler.getWritableDatabase();
        cursor=db.rawQuery(selectQuery, new String[]{sessionManager.getUserId()});
        Log.v(TAG + " getallFromDB", "cursor size :" + cursor.getCount());
        // The server list is fetched only when local rows exist; with none, hashmap stays empty
        // and nothing needs comparing.
        if (cursor.getCount() > 0) {
            hashmap = asynctaskGetAllBookOnlineToCompare();
        }
        if(cursor.moveToFirst())
        {
            do
            {
                try
                {
                    AllBookGetSet allbookgetsetDB=new AllBookGetSet();

                    String id=cursor.getString(cursor.getColumnIndex("BookId"));
                    Log.v(TAG+" DB bookId", id);
                    String name=cursor.getString(cursor.getColumnIndex("Name"));
                    String desc=cursor.getString(cursor.getColumnIndex("Desc"));
                    String isSync=cursor.getString(cursor.getColumnIndex("IsSync"));
                    // FieldOne holds the book's original file size, sent as origFileSize and
                    // passed to removeDataFromTotalUnsync; a null or blank value becomes "0".
                    String oldFileSize=cursor.getString(cursor.getColumnIndex("FieldOne"));
                    if(oldFileSize==null||oldFileSize.trim().length()==0)
                        oldFileSize="0";
                    String coverImage=cursor.getString(cursor.getColumnIndex("BookCoverImage"));
                    String cr=cursor.getString(cursor.getColumnIndex("CreatedDatetime"));
                    String up=cursor.getString(cursor.getColumnIndex("LastUpdatedDatetime"));
                    String fup=cursor.getString(cursor.getColumnIndex("ContentUpdatedTime"));
                    String isShared=cursor.getString(cursor.getColumnIndex("IsShared"));
                    // A null date column makes equals throw, which the per-row catch absorbs,
                    // skipping that row.
                    if(cr.equals(""))
                        cr="0";
                    long createdDate=Long.parseLong(cr);
                    if(up.equals(""))
                        up="0";
                    long updatedDate=Long.parseLong(up);
                    if(fup.equals(""))
                        fup="0";
                    long fileupdateDate=Long.parseLong(fup);
                    String isDeleted=cursor.getString(cursor.getColumnIndex("IsDeleted"));
                    allbookgetsetDB.setMyBookId(id);
                    allbookgetsetDB.setBookCoverImage(coverImage);
                    allbookgetsetDB.setMyBookName(name);
                    allbookgetsetDB.setMybookDesc(desc);
                    allbookgetsetDB.setUpdatedDate(updatedDate);
                    allbookgetsetDB.setCreatedDate(createdDate);
                    allbookgetsetDB.setFileupadateDate(fileupdateDate);
                    allbookgetsetDB.setIsShared(isShared);
                    allbookgetsetDB.setIsEdit(cursor.getString(cursor.getColumnIndex("IsEdit")));
                    // Every readable row joins the snapshot here, before any branch, so
                    // saveAllToDB can match against it later in the pass.
                    booksDBListduplicate.add(allbookgetsetDB);
                    // Ids starting with "book" are local books not yet known to the server
                    if(((id.length()>4)&&(id.substring(0, 4).equalsIgnoreCase("book"))))
                    {
                        // A deleted local-only book has nothing on the server, so it is removed
                        // locally and its size taken off the unsynced total.
                        if(isDeleted.equalsIgnoreCase("true"))
                        {
                            LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
                            deleteFromPrivateDB(id);
                            // deleteFromPrivateDB closed db, so it is reopened before the next row
                            // is processed.
                            db = handler.getWritableDatabase();
                        }
                        else
                        {
                            // A null IsSync skips the upload.
                            if(isSync!=null&&!isSync.equalsIgnoreCase("true"))
                            {
                                LyfeBucketUtils.setLyfebucketSyncRunning(true);
                                Log.v(TAG+" add bookId", id);
                                // uploadNewBook returns the status in msg[0] and the new server id
                                // in msg[1].
                                String[] msg= uploadNewBook(coverImage, name, Time.convertDateToString(createdDate),
                                        Time.convertDateToString(updatedDate), Time.convertDateToString(fileupdateDate), desc, oldFileSize);
                                Log.v(TAG+" add book msg", msg[0]+msg[1]);
                                // On success the upload's size is removed from the unsynced total
                                // and the row is moved to its server id.
                                if(msg!=null&&msg.length==2&&msg[0].equalsIgnoreCase("Success"))
                                {
                                    LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
                                    isBookDatabaseChanged=true;
                                    ContentValues cvsync=new ContentValues();
                                    cvsync.put("IsSync", "true");
                                    // The row is updated by its old local id, and BookId is
                                    // rewritten to the server id in the same update.
                                    cvsync.put("BookId", msg[1]+"");
                                    db.update("BookInformation", cvsync, "BookId=?", new String[]{id});
                                    // If the session's current book is this one, it is switched to
                                    // the new id so it still resolves.
                                    if(sessionManager.getBookId().equals(id))
                                        sessionManager.saveCurrentBookId(msg[1]);
                                    // Notes and note content are moved to the new id as well,
                                    // keeping them attached to the renamed book row.
                                    ContentValues cvNote=new ContentValues();
                                    cvNote.put("BookId", msg[1]);
                                    db.update("NoteInformation", cvNote, "BookId=?", new String[]{id});
                                    db.update("NoteContent", cvNote, "BookId=?", new String[]{id});
                                }
                                LyfeBucketUtils.setLyfebucketSyncRunning(false);
                            }
                        }
                    }
                    else
                    {
                        // A server book marked deleted locally triggers a delete request; the
                        // local row is left as it is in this branch.
                        if(isDeleted.equalsIgnoreCase("true"))
                        {
                            try {
                                // Shared books go to DELETE_SHARED_BOOK with the user's id
                                // appended, while other books go to DELETE_BOOK; spaces in the URL
                                // are encoded as %20.
                                if(isShared!=null&&isShared.equals("true"))
                                {
                                    Log.v(TAG+" delete book ISSHARED", isShared+"");
                                    String url=LyfeBucketUtils.DELETE_SHARED_BOOK+id+"&UserAccountId="+ sessionManager.getUserId();
                                    String strdeleteBook = aws.ReadService(url.replaceAll(" ", "%20"));
                                    Log.v(TAG+" delete sharedbook url", url);
                                    Log.v(TAG+" delete sharedbook response", strdeleteBook);
                                }
                                else
                                {
                                    String url=LyfeBucketUtils.DELETE_BOOK+id;
                                    String strcreateBook = aws.ReadService(url.replaceAll(" ", "%20"));
                                    Log.v(TAG+" delete book url", url);
                                    Log.v(TAG+" delete book response", strcreateBook);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        else if(hashmap.containsKey(id))
                        {
                            // Only books the server also lists are compared; local ones it lacks
                            // are dealt with by the delete step in saveAllToDB.
                            AllBookGetSet bookGetSetOnline=hashmap.get(id);
                            // Unequal update times decide the direction: the newer side wins, and
                            // equal times only reconcile the edit permission.
                            if(bookGetSetOnline.getUpdatedDate()!=allbookgetsetDB.getUpdatedDate())
                            {
                                // Server newer, for example 2000 against a local 1500: the local
                                // row takes the server's name, description, permission and dates.
                                if(bookGetSetOnline.getUpdatedDate()>allbookgetsetDB.getUpdatedDate())
                                {
                                    ContentValues cv=new ContentValues();
                                    String url=bookGetSetOnline.getBookCoverImage();
                                    String nm="";
                                    if(url!=null&&url.length()>0&&!url.equals("null"))
                                    {
                                        String[] pathArray = url.split("/");
                                        nm=pathArray[pathArray.length -1];
                                    }
                                    // The cover is fetched again only when the server's file
                                    // update time is newer; the current local cover name is kept
                                    // on the object before queuing.
                                    if(bookGetSetOnline.getFileupadateDate()>allbookgetsetDB.getFileupadateDate())
                                    {
                                        boolean flag = false;
                                        for(int i = 0; i < LyfeBucketUtils.listLyfeletDownloadQueue.size(); i++)
                                        {
                                            if(LyfeBucketUtils.listLyfeletDownloadQueue.get(i).getMyBookId().equals(bookGetSetOnline.getMyBookId()))
                                            {
                                                flag = true;
                                                break;
                                            }
                                            else
                                            {
                                                flag = false;
                                            }
                                        }
                                        // A book without a cover URL has nothing to download.
                                        if(!flag && nm.length()>0)
                                        {
                                            bookGetSetOnline.setOldCOverImage(coverImage);
                                            addToDownloadQueue(url, nm, db, bookGetSetOnline);
                                        }
                                        // ContentUpdatedTime advances whenever the server's file
                                        // time is newer, even if a download was already queued or
                                        // the book has no cover URL.
                                        cv.put("ContentUpdatedTime", bookGetSetOnline.getFileupadateDate());
                                    }
                                    cv.put("Name", bookGetSetOnline.getMyBookName());
                                    cv.put("Desc", bookGetSetOnline.getMybookDesc());
                                    // Rows pulled from the server are marked IsSync "false".
                                    cv.put("IsSync", "false");
                                    cv.put("IsEdit", bookGetSetOnline.getIsEdit());
                                    cv.put("LastUpdatedDatetime", bookGetSetOnline.getUpdatedDate());
                                    cv.put("CreatedDatetime", bookGetSetOnline.getCreatedDate());
                                    // SQLiteDatabase.update returns the number of rows changed,
                                    // which is the value logged as the new id.
                                    long newid=db.update("BookInformation", cv, "BookId=?", new String[]{id});
                                    isBookDatabaseChanged=true;
                                    Log.v(TAG+" updated", "update DB old id:"+id+"  new id:"+newid);
                                }
                                else
                                {
                                    // Local newer: the local values are pushed to the server while
                                    // the sync-running flag is set.
                                    LyfeBucketUtils.setLyfebucketSyncRunning(true);
                                    // A newer local file time sends the local cover and original
                                    // size, and on success that size is removed from the unsynced
                                    // total.
                                    if(bookGetSetOnline.getFileupadateDate()<allbookgetsetDB.getFileupadateDate())
                                    {
                                        String msg= uploadBookUpdate(allbookgetsetDB.getBookCoverImage(), "false", allbookgetsetDB.getMyBookId()
                                                ,allbookgetsetDB.getMyBookName(),Time.convertDateToString(allbookgetsetDB.getCreatedDate())
                                                ,Time.convertDateToString(allbookgetsetDB.getUpdatedDate())
                                                ,Time.convertDateToString(allbookgetsetDB.getFileupadateDate()), allbookgetsetDB.getMybookDesc(), oldFileSize);
                                        Log.v(TAG+" update book msg", msg);
                                        if(msg!=null&&msg.equalsIgnoreCase("Success"))
                                            LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
                                    }
                                    else
                                    {
                                        // Otherwise an empty path sends blank cover fields
                                        // together with the server's own file update time and a
                                        // size of "0", so only the details are updated.
                                        String msg= uploadBookUpdate("", "false", allbookgetsetDB.getMyBookId()
                                                ,allbookgetsetDB.getMyBookName(),Time.convertDateToString(allbookgetsetDB.getCreatedDate())
                                                ,Time.convertDateToString(allbookgetsetDB.getUpdatedDate())
                                                ,Time.convertDateToString(bookGetSetOnline.getFileupadateDate()), allbookgetsetDB.getMybookDesc(), "0");
                                        Log.v(TAG+" update book msg", msg);
                                    }
                                    LyfeBucketUtils.setLyfebucketSyncRunning(false);
                                }
                            }
                            else
                            {
                                // With equal update times, only a changed edit permission is
                                // copied from the server.
                                if(!bookGetSetOnline.getIsEdit().equals(allbookgetsetDB.getIsEdit()))
                                {
                                    try {
                                        isBookDatabaseChanged=true;
                                        ContentValues cv=new ContentValues();
                                        cv.put("IsEdit", bookGetSetOnline.getIsEdit());
                                        db.update("BookInformation", cv, "BookId=?", new String[]{id});
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    listAllBook.add(allbookgetsetDB);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        // Closed before the online step, which opens its own handles through getIdFromDB and
        // saveAllToDB.
        cursor.close();
        db.close();
        // Runs after the local pass, so uploads and id changes are already in place when the
        // server list is merged.
        asynctaskGetAllBookOnline();
    }
    /**
     * Posts a new book to CREATE_BOOK with its cover read from the files directory and Base64
     * encoded. If the file cannot be read, the drawable blank compressed as JPEG at quality 100 is
     * sent instead. It returns {status, MyBookId}, or two empty strings when the request or
     * parsing fails.
     */
    private String[] uploadNewBook(String path, String bookname, String createddate
            , String updatedDate, String fileupdateDate, String bookdesc, String origFileSize)
    {
        String[] responsearray=new String[2];
        responsearray[0]="";
        responsearray[1]="";
        String URL=LyfeBucketUtils.CREATE_BOOK;
        String msg="";
        byte[] byteArray = null;
        File fl=new File(getFilesDir() + "/" + path);
        try {
            byteArray = FileUtils.readFileToByteArray(fl);
        } catch (IOException e1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
            e1.printStackTrace();
        }
        String stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
        String[] mediafile = fl.getAbsolutePath().split("/");
        String name = mediafile[mediafile.length - 1];
        // For example, a path of "cover one.png" gives the name "cover-one" after spaces are
        // swapped for hyphens, and the extension "png".
        String t = FilenameUtils.getExtension(FilenameUtils.getName(path));
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);
        try {
            List<NameValuePair> nameValuePairs = null;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("MyBookName", bookname));
            nameValuePairs.add(new BasicNameValuePair("MyBookDesc", bookdesc));
            nameValuePairs.add(new BasicNameValuePair("MyBookCoverImage",stringToStore));
            nameValuePairs.add(new BasicNameValuePair("MyBookCoverImageName", FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
            nameValuePairs.add(new BasicNameValuePair("MyBookCoverImageExtention", t));
            nameValuePairs.add(new BasicNameValuePair("Location", sessionManager.getCurrentLocation()));
            nameValuePairs.add(new BasicNameValuePair("origFileSize", origFileSize));
            nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
            nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
            nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", fileupdateDate));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            nameValuePairs.clear();

            System.gc();
            String serverResponse = EntityUtils.toString(httpclient.execute(
                    httppost).getEntity());
            Log.i(TAG + " ServerResponse", serverResponse + "");
            if (serverResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(serverResponse);
                    msg = jsonObject.getString("status");
                    // The status is stored before MyBookId is read, so a reply lacking MyBookId
                    // still returns its status with an empty id.
                    responsearray[0]=msg;
                    responsearray[1]=jsonObject.getString("MyBookId");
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
    /**
     * Posts an update for an existing book to UPDATE_BOOK and returns the reply's status, or "" on
     * any failure. The cover is encoded the same way as in uploadNewBook, but it is sent only when
     * path is non-empty. IsDeleteImage carries the isDeleted argument, which both callers pass as
     * "false".
     */
    private String uploadBookUpdate(String path, String isDeleted ,String bookid, String bookname, String createddate
            , String updatedDate, String fileupdateDate,  String bookdesc, String origFileSize) {
        String URL=LyfeBucketUtils.UPDATE_BOOK;
        String msg="";
        byte[] byteArray = null;
        // With an empty path this names the files directory itself, whose read fails; the blank
        // fallback is then built but not sent.
        File fl=new File(getFilesDir() + "/" + path);
        try {
            byteArray = FileUtils.readFileToByteArray(fl);
        } catch (IOException e1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blank);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byteArray = stream.toByteArray();
            e1.printStackTrace();
        }
        String stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
        String[] mediafile = fl.getAbsolutePath().split("/");
        String name = mediafile[mediafile.length - 1];
        String t = FilenameUtils.getExtension(FilenameUtils.getName(path));
        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);
        try {
            List<NameValuePair> nameValuePairs = null;
            nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("MyBookId", bookid));
            nameValuePairs.add(new BasicNameValuePair("MyBookName", bookname));
            nameValuePairs.add(new BasicNameValuePair("MyBookDesc", bookdesc));
            if(!path.equals("")){
                nameValuePairs.add(new BasicNameValuePair("MyBookCoverImage",stringToStore));
                nameValuePairs.add(new BasicNameValuePair("MyBookCoverImageName", FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
                nameValuePairs.add(new BasicNameValuePair("MyBookCoverImageExtention", t));
            }
            else{
                nameValuePairs.add(new BasicNameValuePair("MyBookCoverImage",""));
                nameValuePairs.add(new BasicNameValuePair("MyBookCoverImageName", ""));
                nameValuePairs.add(new BasicNameValuePair("MyBookCoverImageExtention", ""));
            }
            nameValuePairs.add(new BasicNameValuePair("origFileSize", origFileSize));
            nameValuePairs.add(new BasicNameValuePair("IsDeleteImage", isDeleted));
            nameValuePairs.add(new BasicNameValuePair("Location", sessionManager.getCurrentLocation()));
            nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
            nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
            nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", fileupdateDate));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            nameValuePairs.clear();

            System.gc();
            String serverResponse = EntityUtils.toString(httpclient.execute(
                    httppost).getEntity());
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
    /**
     * Renames a file within the files directory; nothing happens when the source is missing or is
     * a directory, and the outcome of renameTo is only logged.
     */
    private void renameFile(String file1name, String file2name)
    {
        File file1 = new File(getFilesDir()+"/"+file1name);
        File file2 = new File(getFilesDir()+"/"+file2name);
        if (!file1.isDirectory())
        {
            if (file1.exists())
            {
                boolean flname=file1.renameTo(file2);
                Log.v(TAG+" file rename", "file renamed "+flname+". Filename:"+file2name);
            }
        }
    }
}
