/*
 * Runs a two-way sync between the local BucketList table and the server for the signed-in user,
 * one pass per intent. onHandleIntent first walks every local row in asynctaskGetAllBucketFromDB:
 * it uploads rows whose ids still carry the local "bucket" prefix, deletes flagged rows, and
 * pushes or pulls edits by comparing update timestamps against a map fetched from the server. That
 * method then calls asynctaskGetAllBucketOnline, which fetches the server list again and hands
 * buckets missing locally to saveAllToDB. saveAllToDB inserts them, renames or queues their cover
 * images, deletes local rows the server no longer lists, and posts messages to
 * BucketListActivity.handler. The passes share state through instance fields: the local-row
 * snapshot, the online id list, the JSON-failure flag, the changed flag and the db handle, which
 * the helpers repeatedly open and close.
 */
package com.elvolor.lyfebucket.services;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.ContentValues;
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
import android.webkit.MimeTypeMap;

import com.elvolor.lyfebucket.AllWebServiceReader;
import com.elvolor.lyfebucket.CompressImage;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.LyfeBucketUtils;
import com.elvolor.lyfebucket.R;
import com.elvolor.lyfebucket.SessionManager;
import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.pojo.BucketGetSet;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, each start intent is handled on one background worker thread, one at a
 * time. The fields below therefore live across passes for as long as this service instance exists.
 */
public class BucketBackgroundService extends IntentService
{
	/**
	 * Returned from onBind so that a client in the same process can reach this instance through
	 * ServiceBinder.getService.
	 */
	private final IBinder mBinder = new ServiceBinder();
	/**
	 * Shared handle that most helpers open and then close themselves. Any code that keeps using it
	 * after calling getIdFromDB or deleteFromPrivateDB must reopen it first.
	 */
	private SQLiteDatabase db;
	/**
	 * is, b and fos hold the stream state of the byte-copy loop in downloadImagetoPaths.
	 */
	private InputStream is;
	private byte[] b;
	private FileOutputStream fos;
	private DatabaseHandler handler;
	
	private SessionManager sessionManager;
	private AllWebServiceReader aws;
	/**
	 * Snapshot of every local row parsed in asynctaskGetAllBucketFromDB. saveAllToDB reads it to
	 * match new server buckets by created date, then clears it at the end of the pass.
	 */
	private List<BucketGetSet> bucketDBListduplicate;
	/**
	 * Every id in the server response is added here, whether or not it exists locally. saveAllToDB
	 * deletes local ids that are absent from this list.
	 */
	private List<String> bucketidOnlineList;
	private String TAG="BucketBackgroundService";
	
	/**
	 * Set when the server list cannot be parsed. While set, saveAllToDB skips deletions; otherwise
	 * an empty or partial online list would mark local rows for removal.
	 */
	private boolean isJSONexception = false;
	/**
	 * Set whenever a pass inserts, changes or deletes rows. saveAllToDB sends message 11 to the
	 * activity only when it is true, then resets it.
	 */
	private boolean isBUCKETDatabaseChanged = false;
	
	/**
	 * Obtained once in onCreate and used by addToDownloadQueue to enqueue cover image downloads.
	 */
	private DownloadManager dm;
	/**
	 * lenghtOfFile, count, total and progress are the size and progress counters of
	 * downloadImagetoPaths, reset at the start of each download.
	 */
	private int lenghtOfFile;
	private int count = 0;
	private long total=0;
	private int progress=0;
	
	/**
	 * The string passed to the IntentService constructor names the worker thread.
	 */
	public BucketBackgroundService() {
		super("BucketBackgroundService");
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Besides stopping, this publishes the finished state: the static flag and the session
		// flag are what other code reads to see that the bucket sync has ended.
		stopSelf();
		
		// Reset isBUCKETDatabaseChanged so the service starts with a fresh value next time
		isBUCKETDatabaseChanged = false;
		
		// Set LyfeBucketUtils.isBucketSyncRunning false when Bucket service is finished.
		LyfeBucketUtils.isBucketSyncRunning = false;
		
		// boolean value of bucket sync running finished.
		sessionManager.isBucketSyncRunningFinished(true);
		
		Date date = new Date();
		Log.v("service stop", ""+date.getTime());
	}
	
	@Override
	public IBinder onBind(Intent arg0)
	{
		return mBinder;
	}
	
	/**
	 * Collaborators and the two shared lists are created once per service instance. The lists are
	 * emptied at the end of each saveAllToDB, so the next intent starts from empty lists.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		dm = (DownloadManager)getSystemService(DOWNLOAD_SERVICE); // Download Manager Service
		isBUCKETDatabaseChanged = false;
		sessionManager = new SessionManager(BucketBackgroundService.this);
		handler = new DatabaseHandler(BucketBackgroundService.this);
		aws = new AllWebServiceReader();
		bucketidOnlineList = new ArrayList<String>();
		Date date = new Date();
		bucketDBListduplicate = new ArrayList<BucketGetSet>();
		Log.v("BucketBackgroundService start", ""+date.getTime());
	}
	
	/**
	 * Entry point for each intent, run on the worker thread. Any exception from the whole sync is
	 * printed and swallowed. The order is local-to-server first, and asynctaskGetAllBucketFromDB
	 * ends by calling the server-to-local pass.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		System.out.println("RUN Bucket SERVICE");
		try {
			asynctaskGetAllBucketFromDB(); // function call
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*-----------------get all from online-----------*/
	private void asynctaskGetAllBucketOnline() {			
		List<BucketGetSet> listAllBucket = new ArrayList<BucketGetSet>();		
		// The request URL is the list endpoint with the session user id appended. The response is
		// expected to be a JSON object holding a "Users" array of buckets.
		String response = aws.ReadService(LyfeBucketUtils.GET_ALL_BUCKET_BY_USERID + sessionManager.getUserId());
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Users");
			Log.v("json size", ""+jsonArray.length());
			
			for (int j = 0; j < jsonArray.length(); j++) 
			{
				BucketGetSet allBucketGetSet = new BucketGetSet();
				JSONObject jsonObject2 = jsonArray.getJSONObject(j);
					String id = jsonObject2.getString("BucketListId");					
					// The id is recorded before the local-existence check. Ids already stored
					// locally must still count as online, or saveAllToDB would delete those rows.
					bucketidOnlineList.add(id);
					allBucketGetSet.setBucketId(id);
						
					String bookName = jsonObject2.getString("BucketListName");
					String bookDesc = jsonObject2.getString("BucketListDesc");
					String url = jsonObject2.getString("BucketListCoverImage");
					String isDone = jsonObject2.getString("IsDone");
					String cr= jsonObject2.getString("CreateDate");
					String up = jsonObject2.getString("UpdateDate");
					String fup = jsonObject2.getString("FileUpdateDate");
					String cm= jsonObject2.getString("CompletedDate");
					// Missing dates arrive as "null" or "" and are normalised to "0", so every
					// date reaches Time.convertToLong as a non-empty string. A completed date of 0
					// is later stored as an empty CompletedDatetime.
					if(cm==null || cm.equals("null"))
						cm="";
					
					if(cr.equals(""))
						cr="0";
					long createdate = Time.convertToLong(cr);
					if(cm.equals(""))
						cm="0";
					long completedDate = Time.convertToLong(cm);
					
					if(up.equals(""))
						up="0";
					long updatedate = Time.convertToLong(up);
					
					if(fup.equals(""))
						fup="0";
					long fileupdatedate = Time.convertToLong(fup);
					
					allBucketGetSet.setCoverImage(url);
					allBucketGetSet.setBucketName(bookName);
					
					if(bookDesc==null || bookDesc.equals("null"))
						bookDesc="";
					
					if(isDone==null || isDone.equals("null"))
						isDone="false";
					
					allBucketGetSet.setIsDone(isDone);
					allBucketGetSet.setBucketDesc(bookDesc);
					allBucketGetSet.setCreatedDate(createdate);
					allBucketGetSet.setCompletedDate(completedDate);
					allBucketGetSet.setUpdatedDate(updatedate);
					allBucketGetSet.setFileupadateDate(fileupdatedate);
					allBucketGetSet.setUid(sessionManager.getUserId());
					// getIdFromDB counts only rows whose IsDeleted is not "true". An id that is
					// missing, or present only as a row flagged deleted, is queued for insert.
					if(!getIdFromDB(id)){
						
						/* Set isBUCKETDatabaseChanged to true when content is added into database, 
						 * so the ui is notified to update.*/
						isBUCKETDatabaseChanged = true;
						
						Log.v("id", "id to insert into db :"+id);
						listAllBucket.add(allBucketGetSet);
					}
			
			}
		}
		catch (JSONException e) {
			isJSONexception = true;
			e.printStackTrace();
		}

		// Runs even after a JSON failure, with whatever was collected up to that point. An empty
		// list still performs the deletion check and the activity notification.
		saveAllToDB(listAllBucket); // function call
	}
	
	/*	|=====================================================================================================================
  		|=========================save bucket list contents from online to private DB===================
  		|=====================================================================================================================
* 																												*/
	
	
	private void saveAllToDB(List<BucketGetSet> listAllBucket) {
		List<String> bucketidDBList = new ArrayList<String>();
		List<String> bucketidDeleteList = new ArrayList<String>();
		List<String> renamedFileList = new ArrayList<String>();
				
		// This writable handle stays open through the insert loop and the id query. It is closed
		// before the delete loop because deleteFromPrivateDB reopens and closes the database for
		// each id.
		db = handler.getWritableDatabase();
		Log.v("list size DB", "list size to insert into DB" + listAllBucket.size());
		// The running flag is raised only when there is something to insert, but it is reset to
		// false after the loop in every case.
		if(listAllBucket.size()>0)
			LyfeBucketUtils.setLyfebucketSyncRunning(true);
		
		for(int i=0;i<listAllBucket.size();i++){
			String name="";
			BucketGetSet getSet = listAllBucket.get(i);		
			String url=getSet.getCoverImage();
			if(url!=null && url.length() > 0 && !url.equals("null"))
			{		
				// The file name is the last "/" segment of the URL; for example "a/b/cover 1.jpg"
				// gives "cover 1.jpg". When the URL is null, empty or "null", name stays "" and
				// the row is stored with no cover.
				String urlmatch[] = url.split("/");
				name = urlmatch[urlmatch.length-1];
				System.out.println("name: "+name);
                System.out.println("url: "+url);
                
                boolean fileexists=false;
    			Log.v("createdDate", "online createdDate: "+ getSet.getCreatedDate());
    			// A local row with exactly the same CreatedDatetime is taken to be the same
    			// bucket. Its file is renamed to the server's file name and its row updated, so
    			// nothing is downloaded. renamedFileList stops one local row from matching two
    			// server buckets.
    			for(int j=0;j<bucketDBListduplicate.size();j++){
    				Log.v("id", "contentId: "+bucketDBListduplicate.get(j).getBucketId());
    				Log.v("createddate", "DB createdDate: "+bucketDBListduplicate.get(j).getCreatedDate());
    				if(!renamedFileList.contains(bucketDBListduplicate.get(j).getBucketId())){
	    				// This is exact equality on milliseconds. A local row and a server bucket
	    				// whose dates both parsed to 0 also match each other.
	    				if(bucketDBListduplicate.get(j).getCreatedDate() == getSet.getCreatedDate()){
	    					Log.v("rename file", "noteId: "+getSet.getBucketId());
	    					renameFile(bucketDBListduplicate.get(j).getCoverImage(), name);
	    					ContentValues cvCover = new ContentValues();
	    					cvCover.put("BucketCoverImage", name);
	    					db.update("BucketList", cvCover, "BucketId=?", new String[]{bucketDBListduplicate.get(j).getBucketId()});
	    					renamedFileList.add(bucketDBListduplicate.get(j).getBucketId());
	    					fileexists=true;
	    					break;
	    				}
    				}
    			}
    			Log.v("file exists?", ""+fileexists);
    			
    			
    			// queue the image for download when the file does not exist
    			if(!fileexists){
	    			/* Replace spaces in the image name and append the current time
					 * before storing it in the database.
					 */
					try {
						String nameString = FilenameUtils.getBaseName(name).replaceAll(" ", "-");
						String t = FilenameUtils.getExtension(FilenameUtils.getName(name)); // add extensions for image card name
						name = nameString+"_"+ Calendar.getInstance().getTimeInMillis()+"."+t;
					} catch (Exception e) {
						e.printStackTrace();
					}
					
	    			// function call to download image into Local MediaFile...
	    			addToDownloadQueue(url, name, db, getSet);
    			}
                
                
			}
			
			Log.v("online cr date", ""+getSet.getCreatedDate());
			// The row is stored with the server id, so the next local-to-server pass treats it as
			// a server bucket and IsSync is never consulted for it. A zero completed date is
			// written as "" and read back as 0 by asynctaskGetAllBucketFromDB.
			ContentValues cv = new ContentValues();
			cv.put("BucketId", getSet.getBucketId());
			cv.put("AddLyfelet", "false");
			cv.put("FieldOne", "false");
			cv.put("Name", getSet.getBucketName());
			cv.put("Desc", getSet.getBucketDesc());
			cv.put("CreatedDatetime", getSet.getCreatedDate());
			if(getSet.getCompletedDate()==0){
				cv.put("CompletedDatetime", "");
			}
			else
				cv.put("CompletedDatetime", getSet.getCompletedDate());
			
			cv.put("LastUpdatedDatetime", getSet.getUpdatedDate());
			cv.put("ContentUpdatedTime", getSet.getFileupadateDate());
			cv.put("BucketCoverImage", name);
			cv.put("IsSync", "false");
			cv.put("IsDone", getSet.getIsDone());
			cv.put("IsShared", "false");
			cv.put("IsDeleted", "false");
			cv.put("OwnerName", "");
			cv.put("UserId", sessionManager.getUserId());
			db.insert("BucketList", null, cv);

			Log.v("online createdTime", ""+getSet.getCreatedDate());
		}
		
		LyfeBucketUtils.setLyfebucketSyncRunning(false);
		
		/*----------query to select bucket ids from private database table------*/
		String selectQuery = "SELECT BucketId FROM BucketList WHERE UserId=?"; // query to select bucket ids from private database table
		Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sessionManager.getUserId())});
		
		if (cursor.moveToFirst()) {
			do{
				String id = cursor.getString(cursor.getColumnIndex("BucketId"));
				bucketidDBList.add(id);				
			}while(cursor.moveToNext());
		}
		
		/*----------end query to select bucket ids from private database table------*/
		Log.v("service", "BucketIdonline size: "+bucketidOnlineList.size());
		Log.v("service", "BucketIddb size: "+bucketidDBList.size());
		cursor.close();
		// Computes local ids minus server ids, for example local {A,B,C} and online {A,B} gives
		// {C}. It is skipped entirely when the server list failed to parse.
		if(!isJSONexception){	
			for(String sid:bucketidDBList){
				if(!bucketidOnlineList.contains(sid))
					bucketidDeleteList.add(sid);
			}
		}
		
		Log.v("service", "BucketIddelete size: "+bucketidDeleteList.size());
		// Closed here because each deleteFromPrivateDB call opens and closes its own handle.
		db.close();
		for(String id : bucketidDeleteList){
			/* Set isBUCKETDatabaseChanged to true when content is removed from database, 
			 * so the ui is notified to update.*/
			isBUCKETDatabaseChanged = true;
			
			deleteFromPrivateDB(id);// delete bucket from private database
		}
		
		try {
			// Caches the localized empty-list text in a static field for other code to read. A
			// missing resource is only printed.
			LyfeBucketUtils.strEmptyBucketList = getResources().getString(R.string.empty_bucketlist);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		}
		
		// Message 1 is sent whenever the activity handler is set, even if nothing changed. Message
		// 11 below is sent only when this pass changed the table.
		if(BucketListActivity.handler != null){
			Message message = Message.obtain();
			message.what = 1;
			BucketListActivity.handler.sendMessage(message);
		}
		
		/******************************************
         * if isBUCKETDatabaseChanged is true then *
         * notify BucketListActivity to update ui *
         *****************************************/
		if(BucketListActivity.handler != null && isBUCKETDatabaseChanged){
				
			// Reset isBUCKETDatabaseChanged value
			isBUCKETDatabaseChanged = false;
				
			Message message = Message.obtain();
			message.what = 11;
			BucketListActivity.handler.sendMessage(message);
		}
		/*---------------end update ui from activity--------------------------*/
		
		bucketidOnlineList.clear();
		isJSONexception = false;
		bucketDBListduplicate.clear();
		bucketidDBList.clear();
		bucketidDeleteList.clear();
		renamedFileList.clear();
		
	}
	
	/*	|=====================================================================================================================
  		|=========================delete bucket from private DB===================
  		|=====================================================================================================================
* 																												*/
	private void deleteFromPrivateDB(final String id) {
		Log.e("service", "id to delete:"+ id);
		try {
			
			/*----------query to select the cover image name from private database table with bucketid------*/
			String selectQuery = "SELECT BucketCoverImage FROM BucketList WHERE BucketId=?"; // query to select the cover image name from private database table with bucketid
			// Reopens the handle because callers reach this method with db already closed, by
			// saveAllToDB or by earlier calls.
			if(db==null || !db.isOpen())
				db = handler.getWritableDatabase();
			Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
			
			// looping through all rows and delete the cover images from local files
			if (cursor.moveToFirst()) {
				do{					
					String name = cursor.getString(cursor.getColumnIndex("BucketCoverImage"));
					File f = new File(getFilesDir()+"/"+name);
		             // With an empty cover name the path is the files directory itself. The
		             // isDirectory check skips it, so only real files are removed.
		             if (!f.isDirectory()) {
		            	 if(f.exists())
		            		 f.delete();
		             }					
				}while(cursor.moveToNext());
			}
			cursor.close();
			
			/*------delete bucket from database--------------*/
			db.execSQL("DELETE FROM BucketList WHERE BucketId=?", new Object[]{String.valueOf(id)});// delete bucket from private database table with bucketid
			
			db.close();
			/*------------------------------end delete-----------------------------*/
		} catch (final SQLException e1) {
			e1.printStackTrace();
		}
	}
	
	
	/**
	 * Returns true when at least one row with this id is not flagged deleted. It opens a readable
	 * handle and closes it, leaving db closed for the caller.
	 */
	private boolean getIdFromDB(String id)
	{
		String selectQuery = "SELECT * FROM BucketList WHERE BucketId=?";
		db=handler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[]{id});
		boolean hasId = false;
		
		if (cursor.moveToFirst()) {
			do{
				String isDeleted = cursor.getString(cursor.getColumnIndex("IsDeleted"));
				if(!isDeleted.equalsIgnoreCase("true")) // check content flag is deleted, if deleted value is true then not return id exists.
				{
					Log.v("hasId", "DB has ID :"+id);
					hasId = true;
				}
			}while(cursor.moveToNext());
			
		}
		cursor.close();
		db.close();
		return hasId;
	}
	
	/*  |======================================================================================================================
 		* =======================end get bucket data from online===========================================	
		*=====================================================================================================================*/
	
	
	
	
	/*   |=====================================================================================================================
 		 |=========================read contents from private DB and sync to web-server===================
 		 |=====================================================================================================================
   */
	
	/*------------get all buckets from online, keyed by bucket id----------------------*/
	private HashMap<String,BucketGetSet> asynctaskGetAllBookOnlineToCompare() {			
				
		HashMap<String,BucketGetSet> hashMap = new HashMap<String, BucketGetSet>();
		String response = aws.ReadService(LyfeBucketUtils.GET_ALL_BUCKET_BY_USERID + sessionManager.getUserId());
		try
		{
			JSONObject jsonObject = new JSONObject(response);
			JSONArray jsonArray = jsonObject.getJSONArray("Users");
			Log.v("json size", ""+jsonArray.length());
			
			for (int j = 0; j < jsonArray.length(); j++) 
			{
				BucketGetSet allBucketGetSet = new BucketGetSet();
				JSONObject jsonObject2 = jsonArray.getJSONObject(j);
				String id = jsonObject2.getString("BucketListId");
				
				allBucketGetSet.setBucketId(id);
					
					String bookName = jsonObject2.getString("BucketListName");
					String bookDesc = jsonObject2.getString("BucketListDesc");
					String url = jsonObject2.getString("BucketListCoverImage");
					String cr= jsonObject2.getString("CreateDate");
					String isDone = jsonObject2.getString("IsDone");
					String up = jsonObject2.getString("UpdateDate");
					String fup = jsonObject2.getString("FileUpdateDate");
					String cm= jsonObject2.getString("CompletedDate");
					
					if(cm==null || cm.equals("null"))
						cm="";
					
					if(cr.equals(""))
						cr="0";
					long createdate = Time.convertToLong(cr);
					
					if(cm.equals(""))
						cm="0";
					long completedDate = Time.convertToLong(cm);
					
					if(up.equals(""))
						up="0";
					long updatedate = Time.convertToLong(up);
					
					if(fup.equals(""))
						fup="0";
					long fileupdatedate = Time.convertToLong(fup);
					
					allBucketGetSet.setCoverImage(url);
					allBucketGetSet.setBucketName(bookName);
					if(bookDesc==null || bookDesc.equals("null"))
						bookDesc="";
					if(isDone==null || isDone.equals("null"))
						isDone="false";
					
					allBucketGetSet.setIsDone(isDone);
					allBucketGetSet.setBucketDesc(bookDesc);
					allBucketGetSet.setCreatedDate(createdate);
					allBucketGetSet.setCompletedDate(completedDate);
					allBucketGetSet.setUpdatedDate(updatedate);
					allBucketGetSet.setFileupadateDate(fileupdatedate);
					allBucketGetSet.setUid(sessionManager.getUserId());
					hashMap.put(id, allBucketGetSet);					
			
			}
		}
		catch (JSONException e) {
			 hashMap = new HashMap<String,BucketGetSet>();
			e.printStackTrace();
		}
		
		return hashMap;
	}

	/**
	 * Walks every local row for the user. Rows with the local "bucket" prefix are deleted locally
	 * if flagged, or uploaded if unsynced. Other rows are deleted on the server if flagged, or
	 * reconciled with the server copy by update time. It finishes by running the server-to-local
	 * pass.
	 */
	private void asynctaskGetAllBucketFromDB() throws Exception {
		
		List<BucketGetSet> listAllBook =  new ArrayList<BucketGetSet>();
		HashMap<String,BucketGetSet> hashmap = new HashMap<String, BucketGetSet>();
		
		db=handler.getWritableDatabase();
			
			/*-----to read all data from table and put to online database----------*/
			
			String selectBucketQuery = "SELECT * FROM BucketList WHERE UserId=?"; //query to read all data from table
			Cursor cursorBucket = db.rawQuery(selectBucketQuery, new String[]{String.valueOf(sessionManager.getUserId())});
			
			Log.v("getallFromDB", "cursor size :"+ cursorBucket.getCount());
			// The server map is fetched only when local rows exist. With no rows, the map stays
			// empty and the loop below does nothing.
			if(cursorBucket.getCount()>0)
			{
				hashmap = asynctaskGetAllBookOnlineToCompare(); // function call for all online bucket id to compare with db
			}
			
			// Looping through db to compare with online server... check id availability in server, then sync updates from db to online and online to db...
			if (cursorBucket.moveToFirst()) {
				do{
					// Each row has its own try, so one bad row does not stop the loop. For
					// example, a null or non-numeric date throws before the row reaches the
					// snapshot, and the row is skipped.
					try
					{
						BucketGetSet allbucketgetsetDB = new BucketGetSet();
						
						/*Bucket List DB reading*/
						
						String id = cursorBucket.getString(cursorBucket.getColumnIndex("BucketId"));
						Log.v("DB bucketId", id);
						String name = cursorBucket.getString(cursorBucket.getColumnIndex("Name"));					
						
						String createLyfelet = cursorBucket.getString(cursorBucket.getColumnIndex("AddLyfelet"));
						if(createLyfelet==null || createLyfelet.equals("null") || createLyfelet.length()==0)
						{
							createLyfelet = "false";
						}
						
						
						String fieldOne = cursorBucket.getString(cursorBucket.getColumnIndex("FieldOne"));
						if(fieldOne == null || fieldOne.equals("null") || fieldOne.length() == 0)
							fieldOne = "false";
						
						/*Original file size of the cover image, stored in FieldTwo*/
						String oldFileSize = cursorBucket.getString(cursorBucket.getColumnIndex("FieldTwo"));
						// FieldTwo holds the original size of the cover image. It is sent as
						// origFileSize and subtracted from the unsynced total once the row is
						// uploaded or discarded; it defaults to "0".
						if(oldFileSize == null || oldFileSize.trim().length() == 0)
							oldFileSize = "0";
						allbucketgetsetDB.setOrigFileSize(oldFileSize);
						
						
						String desc = cursorBucket.getString(cursorBucket.getColumnIndex("Desc"));
						String isDone = cursorBucket.getString(cursorBucket.getColumnIndex("IsDone"));
						
						String isSync = cursorBucket.getString(cursorBucket.getColumnIndex("IsSync"));
						
						String coverImage = cursorBucket.getString(cursorBucket.getColumnIndex("BucketCoverImage"));
						String cr = cursorBucket.getString(cursorBucket.getColumnIndex("CreatedDatetime"));
						String cm = cursorBucket.getString(cursorBucket.getColumnIndex("CompletedDatetime"));
						String up = cursorBucket.getString(cursorBucket.getColumnIndex("LastUpdatedDatetime"));
						String fup = cursorBucket.getString(cursorBucket.getColumnIndex("ContentUpdatedTime"));
						String isShared = cursorBucket.getString(cursorBucket.getColumnIndex("IsShared"));// IsShared
						
						// Local dates are stored as plain millisecond numbers, so they are parsed
						// directly. An empty value means 0.
						if(cr.equals(""))
							cr="0";	
						long createdDate = Long.parseLong(cr);
						
						if(cm.equals(""))
							cm="0";
						long completedDate = Long.parseLong(cm);
						
						if(up.equals(""))
							up="0";
						long updatedDate = Long.parseLong(up);
						
						if(fup.equals(""))
							fup="0";
						long fileupdateDate = Long.parseLong(fup);
						
						if(desc==null || desc.equals("null"))
							desc="";
						if(isDone==null || isDone.equals("null"))
							isDone="false";
						
						String isDeleted = cursorBucket.getString(cursorBucket.getColumnIndex("IsDeleted"));
						Log.v("isDeleted", isDeleted);
						
						allbucketgetsetDB.setBucketId(id);
						allbucketgetsetDB.setCoverImage(coverImage);
						allbucketgetsetDB.setBucketName(name);
						allbucketgetsetDB.setIsDone(isDone);
						allbucketgetsetDB.setBucketDesc(desc);
						allbucketgetsetDB.setUpdatedDate(updatedDate);
						allbucketgetsetDB.setCreatedDate(createdDate);
						allbucketgetsetDB.setCompletedDate(completedDate);
						allbucketgetsetDB.setFileupadateDate(fileupdateDate);
						allbucketgetsetDB.setIsShared(isShared);
						// The snapshot is taken before branching, so deleted and just-uploaded
						// rows are also available to the created-date match in saveAllToDB. It
						// carries the id the row had before any upload.
						bucketDBListduplicate.add(allbucketgetsetDB);
						
						Log.v("IsSync", ""+isSync);
						
						/*Bucket List online creating & updating*/	
						
						if(id.length() > 6 && id.substring(0, 6).equalsIgnoreCase("bucket")){ // not in server, have to add to bucket....
									
									//delete bucket and all contents inside this bucket
									if(isDeleted.equalsIgnoreCase("true"))
									{
										// The row will never be uploaded, so its image size is
										// removed from the unsynced total before the row is
										// deleted.
										LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
										deleteFromPrivateDB(id);
										// deleteFromPrivateDB closed db, and later iterations
										// still update through it, so the handle is reopened here.
										db = handler.getWritableDatabase();
									}
									else
									{
										// Only rows whose IsSync is present and not "true" are
										// uploaded. A null IsSync skips the row.
										if(isSync!=null && !isSync.equalsIgnoreCase("true")){//sync to server if bucket not sync with server
											
											LyfeBucketUtils.setLyfebucketSyncRunning(true);
		
											Log.v("add bucketid", id);							
											// For a done bucket, the created date is sent as the
											// update date.
											if(isDone.equals("true"))
												updatedDate = createdDate;
		                                    /*
		                                     * Function "uploadNewBucket" returns a string array of 2 values.
		                                     * First value for response msg from server
		                                     * Second value for the bucketId generated by the server
		                                     */
											String msg[] = uploadNewBucket(coverImage, name,createLyfelet,Time.convertDateToString(createdDate),Time.convertDateToString(updatedDate),Time.convertDateToString(fileupdateDate), desc,oldFileSize);
		                                    // uploadNewBucket always returns two strings
		                                    // defaulting to "", so this log cannot fail even when
		                                    // the request did.
		                                    Log.v("add bucket msg", msg[0] +msg[1]);
		                                    // Success means a status of "Success", ignoring case.
		                                    // Only then is the row switched to the server's id and
		                                    // marked synced. Otherwise it keeps its local id and
		                                    // is retried on the next pass.
		                                    if(msg!=null && msg.length==2 && msg[0].equalsIgnoreCase("Success"))
											{
		                                    	LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
		                                    	/* Set isBUCKETDatabaseChanged to true when content is changed in database, 
												 * so the ui is notified to update.*/
												isBUCKETDatabaseChanged = true;
												// if sync, replace local bucket id with server bucketId 
												ContentValues cvsync = new ContentValues();
												cvsync.put("IsSync", "true");
												cvsync.put("BucketId", msg[1]);
												
												// The update is matched on the old local id, because
												// the row still carries it at this point.
												db.update("BucketList", cvsync, "BucketId=?", new String[]{id});
												
												
												// if the session's current bucket id is this bucket, switch it to the server bucketId
												if(sessionManager.getBucketId().equals(id))
												{
													sessionManager.saveCurrentBucketId(msg[1]);
												}
												
												
												// The done state is posted separately, using the new
												// server id. A failure here is only printed and does
												// not undo the id switch.
												try{
		                                            if(isDone.equals("true")){
		                                                String response = doneBucketList(msg[1], Time.convertDateToString(allbucketgetsetDB.getCompletedDate()));
		                                                Log.e("DONE BUCKET", response);
		                                            }
		                                        }
		                                        catch (Exception e) {
		                                            e.printStackTrace();
		                                        }
											}
											
											LyfeBucketUtils.setLyfebucketSyncRunning(false);
										}
									}
									
								
						}
									
						else{
							
							//delete bucket and all contents inside this bucket
							if(isDeleted.equalsIgnoreCase("true"))
							{
								// A server bucket flagged deleted is only reported to the delete
								// endpoint, with spaces encoded as %20. The local row stays until
								// the server-to-local pass finds the id gone from the server list
								// and deletes it.
								String url = LyfeBucketUtils.DELETE_BUCKET+id;
					        	String strdeleteBucket = aws.ReadService(url.replaceAll(" ", "%20"));
					        	Log.v("delete bucket url", url);
					        	Log.v("delete bucket response", strdeleteBucket);
								
							}
							else
							{
								/*-----------------compare DB with json--------*/
								if(!hashmap.containsKey(id))
									continue;
								
								
								BucketGetSet bucketGetSetOnline = hashmap.get(id);						
									
								// Update timestamps pick the direction. For example, server 2000
								// and local 1500 pulls the server copy, while local 2500 pushes.
								// Equal times only reconcile the done flag.
								if(bucketGetSetOnline.getUpdatedDate()!=allbucketgetsetDB.getUpdatedDate())
								{		
									LyfeBucketUtils.setLyfebucketSyncRunning(true);
		
									if(bucketGetSetOnline.getUpdatedDate() > allbucketgetsetDB.getUpdatedDate()) // save online to DB
									{
										String nm ="";
										ContentValues cv = new ContentValues();
										
										String url=bucketGetSetOnline.getCoverImage();
									
										if(url!=null && url.length() > 0 && !url.equals("null"))
										{	
											String urlmatch[] = url.split("/");
											nm = urlmatch[urlmatch.length-1];
											System.out.println("name: "+nm);
									        System.out.println("url: "+url);
										}
										
										// The cover is replaced only when the server's file date
										// is newer. A new unique name is queued for download, or
										// the cover is cleared to "" when the server has no URL.
										// Otherwise the cover fields stay as they are.
										if(bucketGetSetOnline.getFileupadateDate() > allbucketgetsetDB.getFileupadateDate())
										{
		                                    /* Replace spaces in the image name and append the current time
	                                         * before storing it in the database.
	                                         */
		                                    try {
		                                        String nameString = FilenameUtils.getBaseName(nm).replaceAll(" ", "-");
		                                        String t = FilenameUtils.getExtension(FilenameUtils.getName(nm)); // add extensions for image card name
		                                        nm = nameString+"_"+ Calendar.getInstance().getTimeInMillis()+"."+t;
		                                    } catch (Exception e) {
		                                        e.printStackTrace();
		                                    }
		                                    
		                                    // function call to download image into Local MediaFile...
		                                    if(url!=null && url.length() > 0 && !url.equals("null"))
		                                        addToDownloadQueue(url, nm, db, bucketGetSetOnline);
		                                    else
		                                        nm = "";
		                                    cv.put("ContentUpdatedTime",bucketGetSetOnline.getFileupadateDate());
		                                    cv.put("BucketCoverImage", nm);
		                                }
										
										
										
										cv.put("Name",  bucketGetSetOnline.getBucketName());
										cv.put("Desc",  bucketGetSetOnline.getBucketDesc());
										cv.put("IsDone", bucketGetSetOnline.getIsDone());
										
										long complDate = bucketGetSetOnline.getCompletedDate();
			                            if(complDate==0){
			                                cv.put("CompletedDatetime","");
			                            }
			                            else
			                                cv.put("CompletedDatetime",complDate);
		
										
										// LastUpdatedDatetime is copied from the server, so on the
										// next pass both timestamps match and the row is left
										// alone.
										cv.put("IsSync", "false");
										cv.put("LastUpdatedDatetime", bucketGetSetOnline.getUpdatedDate());
										
										// SQLiteDatabase.update returns the number of rows
										// changed, so newid holds a count, not an id.
										long newid = db.update("BucketList", cv, "BucketId=?", new String[]{id});
										
										/* Set isBUCKETDatabaseChanged to true when content is changed in database, 
										 * so the ui is notified to update.*/
										isBUCKETDatabaseChanged = true;
										
										Log.v("updated", "update DB old id:"+id+"  new id:"+newid);	
									}
									else // save DB to online
									{
										// The done state is pushed when the local row is done but
										// the server copy is not, or when the local completed date
										// is later.
										if(allbucketgetsetDB.getIsDone().equals("true") && bucketGetSetOnline.getIsDone().equals("false")){
		                                    String response = doneBucketList(id, Time.convertDateToString(allbucketgetsetDB.getCompletedDate()));
		                                    Log.e("DONE BUCKET", response);
		                                }
		                                else if(allbucketgetsetDB.getCompletedDate() > bucketGetSetOnline.getCompletedDate()){
		                                    String response = doneBucketList(id, Time.convertDateToString(allbucketgetsetDB.getCompletedDate()));
		                                    Log.e("DONE BUCKET", response);
		                                }
										
										String msg = "";
										
										/* if the local file update time is newer, upload the cover image too,
										 * otherwise upload the bucket details only
										 */
										if(bucketGetSetOnline.getFileupadateDate() < allbucketgetsetDB.getFileupadateDate())
										{
											msg = uploadBucketUpdate(coverImage,"false",allbucketgetsetDB.getBucketId(),allbucketgetsetDB.getBucketName(),Time.convertDateToString(allbucketgetsetDB.getCreatedDate()),
		                            				Time.convertDateToString(allbucketgetsetDB.getUpdatedDate()),Time.convertDateToString(allbucketgetsetDB.getFileupadateDate()), allbucketgetsetDB.getBucketDesc(),fieldOne,oldFileSize);
											  Log.d("UPDATE BUCKET MSG", msg);
										      if(msg!=null && msg.equalsIgnoreCase("Success")){
										    	  LyfeBucketUtils.removeDataFromTotalUnsync(oldFileSize, sessionManager);
										    	  ContentValues cvsync = new ContentValues();
													cvsync.put("FieldOne", "false");
		                                            db.update("BucketList", cvsync, "BucketId=?", new String[]{id});
										      }
										}
										else
										{
											msg = uploadBucketUpdate("","false",allbucketgetsetDB.getBucketId(),allbucketgetsetDB.getBucketName(),Time.convertDateToString(allbucketgetsetDB.getCreatedDate()),
		                            				Time.convertDateToString(allbucketgetsetDB.getUpdatedDate()),Time.convertDateToString(bucketGetSetOnline.getFileupadateDate()), allbucketgetsetDB.getBucketDesc(),fieldOne,"0");
											Log.d("UPDATE BUCKET MSG", msg);
										      if(msg!=null && msg.equalsIgnoreCase("Success")){
										    	  ContentValues cvsync = new ContentValues();
													cvsync.put("FieldOne", "false");
		                                            db.update("BucketList", cvsync, "BucketId=?", new String[]{id});
										      }
										}
									}
									
									LyfeBucketUtils.setLyfebucketSyncRunning(false);
								}
								else{
		                            
		                            // With equal update times, only done "true" on the server is
		                            // copied down. A local done state is not pushed in this
		                            // branch.
		                            if(allbucketgetsetDB.getIsDone().equals("false") && bucketGetSetOnline.getIsDone().equals("true")){
		                                ContentValues cv = new ContentValues();
		                                cv.put("IsDone", "true");
		                                db.update("BucketList", cv, "BucketId=?", new String[]{id});
		                                
		                                /* Set isBUCKETDatabaseChanged to true when content is changed in database, 
										 * so the ui is notified to update.*/
										isBUCKETDatabaseChanged = true;
		                            }
								}			
								
								
							}
						}					
						
							
						listAllBook.add(allbucketgetsetDB);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}while(cursorBucket.moveToNext());
			} 
		
			// Closed before the next pass, which opens its own handles.
			cursorBucket.close();
			db.close();
				
		asynctaskGetAllBucketOnline(); //function call to fetch online buckets and save new ones to db
	}	
	
	/**
	 * function is used for update done status
	 * @param BucketListId
	 * @param CompletedDate
	 * @return status returned by the server, or an empty string
	 */
	private String doneBucketList(String BucketListId, String CompletedDate) {
		String URL =LyfeBucketUtils.DONE_BUCKET_NEW;
        String msg = "";
        HttpClient httpclient = new DefaultHttpClient();

        
        HttpPost httppost = new HttpPost(URL);
        try {
                                        
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("BucketListId", BucketListId));
            nameValuePairs.add(new BasicNameValuePair("CompletedDate", CompletedDate));
          
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // Clearing the list after building the entity does not affect the request, since
            // UrlEncodedFormEntity encodes the pairs when it is constructed.
            nameValuePairs.clear();

            System.gc();
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            String serverResponse = EntityUtils.toString(response.getEntity());
            
            Log.i("ServerResponse", "" + serverResponse);
            if (serverResponse != null)
            {
            	try {
            		JSONObject jsonObject=new JSONObject(serverResponse);
                    msg = jsonObject.getString("status");
                    Log.i("msg", "" + msg);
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
	 * function is used for upload updated bucket list
	 * @param path
	 * @param isDeleted
	 * @param bookid
	 * @param bookname
	 * @param createddate
	 * @param updatedDate
	 * @param fileupdateDate
	 * @param bookdesc
	 * @param createLyfelet
	 * @param origFileSize
	 * @return status returned by the server, or an empty string
	 */
	private String uploadBucketUpdate(String path,String isDeleted,String bookid,String bookname, String createddate, String updatedDate, String fileupdateDate, String bookdesc,String createLyfelet,String origFileSize) {
		  String URL;
		  if(createLyfelet.equals("true"))
			  URL = LyfeBucketUtils.UPDATE_BUCKETLIST_WITH_LYFELET_STATUS;
		  else
			  URL = LyfeBucketUtils.UPDATE_BUCKET; 
		  
			String msg = "";
            /*
	 		 * extract file name from file path contained path name
	 		 * 
	 		 */
            
            File fl = new File(getFilesDir()+"/"+path);
            // The file is resolved inside the app files directory. With path "" it resolves to the
            // directory itself, the read below fails, and the image fields are sent empty anyway.
            System.out.println(fl.getAbsolutePath());
           
            /*
	 		 * Extract mime type (extension) from image file path.
	 		 */
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(fl.getAbsolutePath());
	        // The MIME type is looked up only for logging; nothing below uses it.
	        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension);
	        
	        if(mimeType!=null)
	        {
		        String[] types = mimeType.split("/");
		        String typeFinal = types[types.length-1];
		        Log.d("mime", mimeType);
		        Log.d("extension", typeFinal);
	        }
            
            byte[] byteArray = null;
            try
            {
               byteArray = FileUtils.readFileToByteArray(fl);
            }catch(IOException e1)
            {
                // When the file cannot be read, a bundled blank drawable is encoded as JPEG at
                // quality 100 and sent in its place, so a bucket with a missing cover still
                // uploads an image.
                Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.blank);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                 byteArray = stream.toByteArray();
                 e1.printStackTrace();
            }
            // Base64.DEFAULT inserts line breaks into the encoded string. The form encoding
            // carries them as part of the value.
            String stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
            System.out.println("size: "+byteArray.length);
            System.out.println("base64str: "+stringToStore.length());
            
	    	// The name sent is the path's base name with spaces turned to dashes, and the
	    	// extension goes separately. For example "cover-1_<millis>.jpg" is sent as
	    	// "cover-1_<millis>" and "jpg".
	    	String mediafile[]=fl.getAbsolutePath().split("/");
	    	String name = mediafile[mediafile.length-1];
	    	
	    	String t = FilenameUtils.getExtension(FilenameUtils.getName(path)); // add extensions for image card name

            HttpClient httpclient = new DefaultHttpClient();

            
            HttpPost httppost = new HttpPost(URL);
            try {
                                            
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("BucketListId", bookid));
                nameValuePairs.add(new BasicNameValuePair("BucketListName", bookname));
                nameValuePairs.add(new BasicNameValuePair("BucketListDesc", bookdesc));
                if(!path.equals(""))
                {
                    nameValuePairs.add(new BasicNameValuePair("BucketListCoverImage", stringToStore));
                    nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageName", FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
                    nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageExtention", t));
                }
                else
                {
                    nameValuePairs.add(new BasicNameValuePair("BucketListCoverImage", ""));
                    nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageName", ""));
                    nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageExtention", ""));    
                }
                
                //to manage original filesize of image
                nameValuePairs.add(new BasicNameValuePair("origFileSize", origFileSize));
                // Both callers pass "false" for IsDeleteImage.
                nameValuePairs.add(new BasicNameValuePair("IsDeleteImage", isDeleted));
                nameValuePairs.add(new BasicNameValuePair("Location", sessionManager.getCurrentLocation()));
                nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
                nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
                nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
                nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", fileupdateDate));
                if(createLyfelet.equals("true"))
                	nameValuePairs.add(new BasicNameValuePair("createLyfelet", createLyfelet));
  
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                nameValuePairs.clear();

                System.gc();
                // Execute HTTP Post Request
                HttpResponse response = httpclient.execute(httppost);
                String serverResponse = EntityUtils.toString(response.getEntity());
                
                Log.i("ServerResponse", "" + serverResponse);
                // msg stays "" if the reply is not JSON or has no "status".
                if (serverResponse != null)
                {
                	try {
                		JSONObject jsonObject=new JSONObject(serverResponse);
	                    msg = jsonObject.getString("status");
                	} catch (JSONException e) {
	                    e.printStackTrace();
	                }
                	Log.i("msg", "" + msg);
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
	 * @param path
	 * @param bucketname
	 * @param createddate
	 * @param bucketdesc
	 * @return string array of 2 values.
	 *  First value for returning string msg[0]
	 *  Second value for the bucketListId generated by the server
	*/
	 
	private String[] uploadNewBucket(String path,String bucketname,String createLyfelet,String createddate,String updatedDate,String fileupdatedDate, String bucketdesc,String origFileSize) {
	   /**
	     * responsearray[] 
	     * responsearray[0] => msg
	     */
		String[] responsearray=new String[2];
		responsearray[0]="";
		responsearray[1]="";
		String URL = LyfeBucketUtils.CREATE_BUCKET; //will pass the web service url 
		String msg = "";
        
        /*
         * extract file name from file path contained path name
         * 
         */
        File fl = new File(getFilesDir()+"/"+path);
        // Same image fallback as uploadBucketUpdate: an unreadable or empty path is replaced by
        // the blank drawable. It is only sent when path is not empty.
        byte[] byteArray = null;
        try
        {
           byteArray = FileUtils.readFileToByteArray(fl);
        }catch(IOException e1)
        {
         Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),R.drawable.blank);
         ByteArrayOutputStream stream = new ByteArrayOutputStream();
         bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
         byteArray = stream.toByteArray();
         e1.printStackTrace();
        }
        String stringToStore = Base64.encodeToString(byteArray, Base64.DEFAULT);
    	String mediafile[]=fl.getAbsolutePath().split("/");
    	String name = mediafile[mediafile.length-1];
    	String t = FilenameUtils.getExtension(FilenameUtils.getName(path)); // add extensions for image card name
        Log.v("filename", name+" && path="+path);
        Log.v("string length", ""+stringToStore.length());
    	Log.v("ext",t);

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httppost = new HttpPost(URL);
        try {
                                        
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("BucketListName", bucketname));
            nameValuePairs.add(new BasicNameValuePair("createLyfelet", createLyfelet));
            nameValuePairs.add(new BasicNameValuePair("BucketListDesc", bucketdesc));
            if(!path.equals(""))
            {
                nameValuePairs.add(new BasicNameValuePair("BucketListCoverImage", stringToStore));
                nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageName", FilenameUtils.getBaseName(name).replaceAll(" ", "-")));
                nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageExtention", t));
            }
            else
            {
                nameValuePairs.add(new BasicNameValuePair("BucketListCoverImage", ""));
                nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageName", ""));
                nameValuePairs.add(new BasicNameValuePair("BucketListCoverImageExtention", ""));    
            }
            
            //to manage original filesize of image
            nameValuePairs.add(new BasicNameValuePair("origFileSize", origFileSize));
            nameValuePairs.add(new BasicNameValuePair("Location", sessionManager.getCurrentLocation()));
            nameValuePairs.add(new BasicNameValuePair("UserAccountId", sessionManager.getUserId()));
            nameValuePairs.add(new BasicNameValuePair("CreateDate", createddate));
            nameValuePairs.add(new BasicNameValuePair("UpdateDate", updatedDate));
            nameValuePairs.add(new BasicNameValuePair("FileUpdateDate", fileupdatedDate));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            nameValuePairs.clear();

            System.gc();
            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);
            String serverResponse = EntityUtils.toString(response.getEntity());
            
            Log.i("ServerResponse", "" + serverResponse);
            if (serverResponse != null)
            {
            	try {
            		JSONObject jsonObject=new JSONObject(serverResponse);
                    msg = jsonObject.getString("status");
                    responsearray[0]=msg;
                    // Reading the server-assigned id may throw; responsearray[0] has already been
                    // set by then.
                    responsearray[1]=jsonObject.getString("BucketListId");  // newly added bucketListId
            	} catch (JSONException e) {
                    e.printStackTrace();
                }
            	Log.i("msg", "" + msg);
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
	 * function is used for add download queue
	 * @param url
	 * @param name
	 * @param db
	 * @param getSet
	 */
	private void addToDownloadQueue(String url,String name,SQLiteDatabase db,BucketGetSet getSet) {
	    File dir = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/");
	    if(!dir.exists())
	        dir.mkdirs();
	    
	    File file = new File(Environment.getExternalStorageDirectory()+"/LyfeBucket/.Media/LyfeBucketImages/.lyfelets/"+name);
	    
	    DownloadManager.Request request = new  DownloadManager.Request(Uri.parse(url));
	    request.setDestinationUri(Uri.fromFile(file));
	    request.setVisibleInDownloadsUi(false);
	    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
	    
	    // DownloadManager returns an id for the queued request. That id is the key stored in the
	    // DownloadId column.
	    long queueid = dm.enqueue(request);
	    
	    Log.e("bucketlist request id", ""+queueid);
	    
	    ContentValues cv = new ContentValues();
	    cv.put("DownloadId", queueid);
	    cv.put("Status", "queue");
	    cv.put("Type", "4");
	    cv.put("ContentId", getSet.getBucketId());
	    // FileName stores the server URL of the cover, not the generated local name. ContentId
	    // ties the download to its bucket.
	    cv.put("FileName", getSet.getCoverImage()); // cover image url from the server
	    cv.put("ContentUpdatedTime", getSet.getFileupadateDate());
	    
	    db.insert("Download", null, cv);
	    
	}

	
	/**
	 * Downloads a URL into the app files directory under a unique dashed-and-timestamped name.
	 * Progress is logged in 5% steps, and files over 175 KB are passed to CompressImage. Any file
	 * with the original name is then removed. The generated name is returned even if the download
	 * fails, because it is set before connecting.
	 */
	private String downloadImagetoPaths(String url, String imgName){
		String name = "";
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			String name_temp= imgName;
			try {
				// If imgName is null, getBaseName returns null and replaceAll throws. imgName
				// becomes null and the method returns "".
				name = FilenameUtils.getBaseName(imgName).replaceAll(" ", "-");
				String t = FilenameUtils.getExtension(FilenameUtils.getName(imgName)); // add extensions for image card name
				imgName = name+"_"+ Calendar.getInstance().getTimeInMillis()+"."+t;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		     System.out.println("name: "+imgName);
		     System.out.println("url: "+url);
		     System.out.println("URL ["+url+"] - Name ["+imgName+"]");
		     // Get connection
		    URLConnection con = new URL (url).openConnection();
		    con.connect();
		    lenghtOfFile = con.getContentLength();
		    Log.v(TAG, "lenghtOfFile = "+ lenghtOfFile);

		     File f = new File(getFilesDir()+"/"+imgName);
		     if(f.exists())
		    	 f.delete();
		     File fileToStore = new File(getFilesDir()+"/"+imgName);
		     fos=new FileOutputStream(fileToStore);
		     is = con.getInputStream();
		     b = new byte[1024];
		     count = 0;
		     total = 0;
		     progress=0;
		     double totalsize = lenghtOfFile;
		     // Converts bytes to megabytes rounded to two places. For example 2,345,678 bytes
		     // gives 2.35, and each of the 20 parts is 0.1175.
		     totalsize = (double) Math.round(totalsize / (1000*1000) * 100) / 100;
		     
		     /*File part = totalsize / 20*/
		     double downloadedSize = (totalsize / 20);
		     Log.v(TAG, "total size = "+ totalsize);
		     Log.v(TAG, "download part = "+ downloadedSize);
		     
		     // read bytes from stream
		     while((count = is.read(b))!=-1){
		    	 total += count;
		    	 /* log progress at every 5 percent */
                 int progress_temp = (int) total * 100 / lenghtOfFile;
                 
                 // Logs only on a new multiple of 5. For example, length 200,000 and total 10,240
                 // gives 5%, which is logged once as part 1. The starting 0% is never logged
                 // because progress starts at 0.
                 if ((progress_temp % 5 == 0) && (progress != progress_temp)) {
                     double part=progress_temp/5;
                     progress = progress_temp;
                     
	                 Log.v(TAG, "part = "+ part +" && progress = "+ progress_temp +"%");
                    double downloadedSizeProgress = (downloadedSize * part); 
                 }
	    		 fos.write(b, 0, count);
	    		 baos.write(b, 0, count);
		     }
			is.close();
			fos.close();

			baos.close();
			
			File file = new File(getFilesDir()+"/"+imgName);
			// 175*1024 = 179,200 bytes is the size above which the stored copy is handed to
			// CompressImage.
			if(file.length()>(175*1024))
			{
				new CompressImage(BucketBackgroundService.this,file.getAbsolutePath(),imgName);
			}
			
			try {
				// Removes a file carrying the original, un-timestamped name, so only the new
				// unique copy remains. This is skipped for an empty name.
				if(name_temp!=null && !name_temp.equals("")){ // delete the file with the original name
					File file_temp = new File(getFilesDir()+"/"+name_temp);
					if(file_temp.exists() && !file_temp.isDirectory())
						file_temp.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.gc();
		return (imgName!=null)?imgName:"";
		} 
	
	/* |==============================================================================================================================
 	   |==================rename local cover image to the name of the matching online bucket=================================
 	* =============================================================================================================================
	 ===============================================================================================================================*/
	 private void renameFile(String file1name,String file2name)
	 {
		 File file1 = new File(getFilesDir()+"/"+file1name);
		 File file2 = new File(getFilesDir()+"/"+file2name);


	       if(!file1.isDirectory()){
	              if (file1.exists()) {
	                  boolean rename = file1.renameTo(file2);
	                  Log.v("file rename", "file renamed "+rename+". Filename:"+file2name);
	              }
	       }
	 }
	 
	
	/**
	 * Lets a client bound in the same process call getService to reach this running instance
	 * directly.
	 */
	public class ServiceBinder extends Binder
	{
		BucketBackgroundService getService()
		{
			return BucketBackgroundService.this;
		}
	}
}
