/*
 * Finishes downloads started through DownloadManager. When a download-complete broadcast arrives,
 * the matching row in the Download table gives the content type and id. A successful file is moved
 * from its download location into the app's files directory, or into a group subfolder for group
 * items. The Download row is then marked complete, the cover image name and update time go into
 * that type's content table, and the open screen for that type gets a refresh message. All
 * database work shares one writable connection, which onReceive closes.
 */
package com.elvolor.lyfebucket.services;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Message;
import android.util.Log;

import com.elvolor.lyfebucket.AllLyfeletsListFragment;
import com.elvolor.lyfebucket.DatabaseHandler;
import com.elvolor.lyfebucket.MyLyfeletsListFragment;
import com.elvolor.lyfebucket.SharedLyfeletsListFragment;
import com.elvolor.lyfebucket.circlemenu.BucketListActivity;
import com.elvolor.lyfebucket.circlemenu.MyCanvasesFragment;
import com.elvolor.lyfebucket.circlemenu.MyVidstationFragment;
import com.elvolor.lyfebucket.pojo.DownloadGetSet;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class BroadcastReceiverDownload extends BroadcastReceiver {

	private DownloadManager dm;
	private SQLiteDatabase db;
	private DatabaseHandler dbHandler;
	private final String TAG = "BroadcastReceiverDownload";
	/**
	 * Type codes as stored in the Type column of the Download table; they choose the target
	 * folder, the content table and the handler.
	 */
	public static final String TYPE_LYFELET = "1";
	public static final String TYPE_VIDSTATION = "2";
	public static final String TYPE_CANVAS = "3";
	public static final String TYPE_BUCKETLIST = "4";
	public static final String TYPE_NOTIFICATION = "5";
	public static final String TYPE_GROUP = "6";
	@Override
	public void onReceive(Context context, Intent intent) {

		String action = "";
		try {
			action = intent.getAction();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		dbHandler = new DatabaseHandler(context);
		// check if the download has finished
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			
			try{
				db = dbHandler.getWritableDatabase();
				

				dm = (DownloadManager) context
						.getSystemService(Context.DOWNLOAD_SERVICE);
				long downloadId = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, 0); // default is 0

				// If no row has this id, the returned object carries no values and the file is
				// left unhandled.
				DownloadGetSet dgs = getDownloadFromDb(downloadId,db);

				Log.e("BroadcastReceiverDownload receive id", downloadId + " && type = " + dgs.getType());
				DownloadManager.Query query = new DownloadManager.Query();
				
				if (dgs.getDownloadId().equals(String.valueOf(downloadId))) {

					query.setFilterById(downloadId);

					Cursor c = dm.query(query);
					// Only a successful download is moved and recorded; failed or pending ones
					// leave the Download row unchanged.
					if (c.moveToFirst()) {
						int columnIndex = c
								.getColumnIndex(DownloadManager.COLUMN_STATUS);
						if (DownloadManager.STATUS_SUCCESSFUL == c
								.getInt(columnIndex)) {

							String uriString = c
									.getString(c
											.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));

							// The file name is the last path segment with %20 turned into spaces,
							// e.g. /sdcard/Download/My%20Cover.jpg gives My Cover.jpg.
							String[] split = uriString.replace("%20", " ").split("/");
							String fileName = split[split.length - 1];

							// moving file
							File oldFile = new File(uriString);
							File newFile = new File(context.getFilesDir() + "/" + fileName);
							
							// Group files go to files/group/, created on first use; every other
							// type goes directly into files/.
							if(dgs.getType().equals(TYPE_GROUP)){
								try {
									File directFilesGroup = new File(context.getFilesDir() + "/group/");
									if (!directFilesGroup.exists()) {
										directFilesGroup.mkdirs();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								newFile = new File(context.getFilesDir() + "/group/" + fileName);
							}
							
							try {
								// A failed move is only logged; the row is still marked complete
								// below.
								FileUtils.moveFile(oldFile,	newFile);

							} catch (IOException e) {
								e.printStackTrace();
							}
							Log.e("BroadcastReceiverDownload MOVE FILE", "OLD FILE = " + oldFile.getAbsolutePath() + "\nTO FILE = " + newFile.getAbsolutePath());
							// Stores the download path, not the new one. updateConentDb takes only
							// its decoded last segment, which equals the moved file's name.
							dgs.setFileName(uriString);
							dgs.setStatus("complete");
							
							Log.e("BroadcastReceiverDownload DOWNLOAD", "Type = " + dgs.getType() + "  &&  Content Id = " + dgs.getContentId());
							updateDownloadDb(dgs,db);
							updateConentDb(dgs,db);
							// Screens are told to refresh only after both tables are written, so a
							// refresh reads the new cover name.
							notifyHandler(dgs.getType());
						}
					}

				}
				// The connection is closed here on the normal path and in the catch on failure, so
				// it is released either way.
				db.close();
				
			}catch(Exception e){
				if(db != null && db.isOpen()){
					db.close();
				}
				e.printStackTrace();
			}

		}
	}

	private DownloadGetSet getDownloadFromDb(long downloadId, SQLiteDatabase db) {
		DownloadGetSet download = new DownloadGetSet();

		try {
			// The id is compared as text; if several rows match, the loop keeps the values of the
			// last one.
			String selectQuery = "SELECT * FROM " + "Download" + " WHERE " + "DownloadId" + "='" + downloadId + "'";
			Cursor cursor = db.rawQuery(selectQuery, null);
			
	
			if (cursor.moveToFirst()) {
	
				do {
					String downloadid = cursor.getString(cursor.getColumnIndex("DownloadId"));
					String type = cursor.getString(cursor.getColumnIndex("Type"));
					String contentid = cursor.getString(cursor.getColumnIndex("ContentId"));
					String fileUpdatedTime = cursor.getString(cursor.getColumnIndex("ContentUpdatedTime"));

					download.setDownloadId(downloadid);
					download.setType(type);
					download.setContentId(contentid);
					download.setContentUpdatedTime(fileUpdatedTime);
	
				} while (cursor.moveToNext());
	
			}
	
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return download;
	}

	private void updateDownloadDb(DownloadGetSet downLoad, SQLiteDatabase db) {
		try {
			
			ContentValues cv = new ContentValues();
			cv.put("Status", downLoad.getStatus());

			db.update("Download", cv, "DownloadId" + "=?", new String[] { downLoad.getDownloadId() });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateConentDb(DownloadGetSet downLoad, SQLiteDatabase db) {

		try {
			String[] split = downLoad.getFileName().replace("%20", " ").split("/");
			String fileName = split[split.length - 1];

			ContentValues cv = new ContentValues();

			// Each type writes its cover name and update time to its own table, keyed by content
			// id. Canvas and vidstation share the Canvases table, and group or notification
			// downloads change no content row.
			if (downLoad.getType().equals(TYPE_LYFELET)) {
				cv.put("ContentUpdatedTime", downLoad.getContentUpdatedTime());
				cv.put("BookCoverImage", fileName);

				db.update("BookInformation", cv, "BookId" + "=?", new String[] { downLoad.getContentId() });
			} else if (downLoad.getType().equals(TYPE_CANVAS) || downLoad.getType().equals(TYPE_VIDSTATION)) {
				cv.put("LastUpdatedDatetime", downLoad.getContentUpdatedTime());
				cv.put("CanvasCoverImage", fileName);
				db.update("Canvases", cv, "CanvasId" + "=?", new String[] { downLoad.getContentId() });
			} else if (downLoad.getType().equals(TYPE_BUCKETLIST)) {
				cv.put("ContentUpdatedTime", downLoad.getContentUpdatedTime());
				cv.put("BucketCoverImage", fileName);
				db.update("BucketList", cv, "BucketId" + "=?", new String[] { downLoad.getContentId() });
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * All messages use what 11. Group and notification types notify no one, and a lyfelet download
	 * goes to each of the three lyfelet list fragments that is open, each with a copy of the
	 * message, since one message can be queued only once.
	 */
	private void notifyHandler (String type){
		
		try {
			
			Message message = Message.obtain();
			message.what = 11;
			
			if (type.equals(TYPE_LYFELET)){
				if(AllLyfeletsListFragment.handler != null){
					AllLyfeletsListFragment.handler.sendMessage(Message.obtain(message));
				}
				
				if(MyLyfeletsListFragment.handler != null){
					MyLyfeletsListFragment.handler.sendMessage(Message.obtain(message));
				}
				
				if(SharedLyfeletsListFragment.handler != null){
					SharedLyfeletsListFragment.handler.sendMessage(Message.obtain(message));
				}
				
			}else if (type.equals(TYPE_VIDSTATION)){
				if(MyVidstationFragment.handler != null){
					MyVidstationFragment.handler.sendMessage(message);
				}
				
			}else if (type.equals(TYPE_CANVAS)){
				if(MyCanvasesFragment.handler != null){
					MyCanvasesFragment.handler.sendMessage(message);
				}
			}else if (type.equals(TYPE_BUCKETLIST)){
				if(BucketListActivity.handler != null){
					BucketListActivity.handler.sendMessage(message);
				}
			}

		}catch (Exception e) {
			e.printStackTrace();
		}	
		
	}

}
