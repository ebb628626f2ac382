/*
 * Shows the signed-in user's shared books in a horizontal list, reading them from the local SQLite
 * database and deleting them from it. onCreateView fills the static fields that the static methods
 * use, starts the first load and installs a handler whose message 11 starts a refresh.
 * asynctaskGetAllBookFromDB copies the shared lists and rebuilds the copies on a pool thread. A
 * refresh first re-reads the books already shown and then adds new shared ones. The result is
 * swapped in on the UI thread, where sort orders it by last update, newest first.
 * deleteFromPrivateDB and the background pass lock on the same class object, so a delete never
 * runs alongside a load.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvolor.horizontallistview.HListView;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.pojo.NoteSyncCount;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * All state is static, so every instance of this fragment shares the same views, lists, adapter
 * and database handle, and the latest onCreateView overwrites them.
 */
public class SharedLyfeletsListFragment extends Fragment {

	public static DatabaseHandler dbHandler;
	public static SQLiteDatabase db;
	public static SessionManager sessionManager;
	public static Activity activity;
	public static HListView hlvList;
	/**
	 * Books the adapter shows; each load's onPostExecute replaces its contents while keeping the
	 * same list object.
	 */
	public static ArrayList<AllBookGetSet> listAllBook;
	/**
	 * Null until the first load that is not a refresh finishes; message 11 checks it before
	 * starting a refresh.
	 */
	public static SharedLyfeletslistLazy lazy;
	public static Handler handler;
	public static LinearLayout llCenterLayout;
	public static TextView textViewEmptyLyfelet;
	static ProgressBar progressBar;
	public static AllWebServiceReader aws;

	public static boolean flag_bookLoadFirstTime = false;
	/**
	 * Set by message 11 to make the next load a refresh that updates the adapter in place; cleared
	 * after the adapter is notified.
	 */
	public static boolean isNotified = false;
	
	/**
	 * Creation times of the books in listAllBook; the full pass uses them as the key that stops a
	 * book being added twice.
	 */
	public static ArrayList<Long> listCreatedTime ;

	/**
	 * Reset all data of this fragment
	 * */
	public static void resetAll() 
	{
		// Drops only the lists, adapter, database objects and handler; views, activity and session
		// stay. A later load needs onCreateView to have rebuilt dbHandler and the lists first.
		try			
		{
			listAllBook = null;
			listCreatedTime =null;
			lazy = null;
			dbHandler = null;
			db = null;
			handler = null;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	

	
	
	/**
	 * Passed to LyfeBucketNotificationUtils and set true once a load has started reading
	 * notifications.
	 */
	static boolean isNotifLoad = false;

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.horizontal_list_temp, container,
				false);

		// Everything stored below goes into statics that the static methods read later, some of
		// them from a pool thread.
		activity = getActivity();

		dbHandler = new DatabaseHandler(activity);

		listAllBook = new ArrayList<AllBookGetSet>();
		listCreatedTime = new ArrayList<Long>();
		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();

		hlvList = (HListView) view.findViewById(R.id.hlvList);
		llCenterLayout = (LinearLayout) view.findViewById(R.id.llCenterLayout);
		textViewEmptyLyfelet = (TextView) view
				.findViewById(R.id.textViewEmptyLyfelet);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarSync);

		
			// The load does not use the handler, so starting it before the handler is built is
			// harmless.
			asynctaskGetAllBookFromDB();
		
		
		// A no-argument Handler binds to the looper of the calling thread, which is the UI thread
		// for onCreateView, so its cases may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				Log.e("msg", "msg code:  " + msg.what);
				switch (msg.what) {

				// Message 1 hides the progress bar and shows the empty-list text.
				case 1:
					// Hide progress and show the empty-list text
					progressBar.setVisibility(View.GONE);
					if (textViewEmptyLyfelet != null)
						textViewEmptyLyfelet
								.setText(LyfeBucketUtils.strEmptyLyfelet);
					break;

				// Ignored while lazy is null, so a refresh always has an adapter to notify in
				// onPostExecute.
				case 11:
					// Refresh the loaded books from the database
					if (lazy != null) {
						Log.e("HANDLER", "notified");
						isNotified = true;
						asynctaskGetAllBookFromDB();
					}
					break;

				}
				super.handleMessage(msg);
			}

		};

		return view;
	}


	/******************* Delete Book - LOCAL DATABASE ************************/
	
	public static synchronized void deleteFromPrivateDB(String id) {
	    // Being static synchronized, this takes the class lock that the background load also
	    // holds, so rows and files are never removed while a load is reading them.
	    Log.e("booklist", "id to delete:" + id);
	    
	    try {
	        // Select book cover image from database
	        String query = "SELECT BookCoverImage FROM BookInformation WHERE BookId=?";

	        // Reuses the shared static db field, which the load also assigns under the same lock.
	        db = dbHandler.getWritableDatabase();
	        Cursor cur = db.rawQuery(query, new String[] { String.valueOf(id) });

	        // Delete book cover image from storage
	        if (cur.moveToFirst()) {
	            do {
	                String name = cur.getString(cur.getColumnIndex("BookCoverImage"));
	                Log.e("booklist", "file to delete : " + name);

	                // Stored names are relative to the app's files directory; directories and
	                // missing files are skipped and a failed delete is not reported.
	                File f = new File(activity.getFilesDir() + "/" + name);
	                if (!f.isDirectory()) {
	                    if (f.exists()) {
	                        f.delete();
	                    }
	                }
	            } while (cur.moveToNext());
	        }
	        cur.close();

	        // Delete all book data from database
	        // 1. Book information
	        db.execSQL("DELETE FROM BookInformation WHERE BookId=?", new Object[] { String.valueOf(id) });
	        Log.e("booklist", id + " is deleted.");

	        // 2. Note information
	        db.execSQL("DELETE FROM NoteInformation WHERE BookId=?", new Object[] { String.valueOf(id) });
	        Log.e("booklist", id + " is deleted from note.");

	        // 3. Note content information
	        String selectQueryNoteContent = "SELECT Filename FROM NoteContent WHERE BookId=?";
	        // Content files are looked up by BookId, so deleting the NoteInformation rows first
	        // does not lose their names.
	        Cursor cursorNoteContent = db.rawQuery(selectQueryNoteContent, new String[] { String.valueOf(id) });

	        if (cursorNoteContent.moveToFirst()) {
	            do {
	                String name = cursorNoteContent.getString(cursorNoteContent.getColumnIndex("Filename"));
	                Log.e("booklist", "contentfile to delete : " + name);

	                File f = new File(activity.getFilesDir() + "/" + name);
	                if (!f.isDirectory()) {
	                    if (f.exists()) {
	                        f.delete();
	                    }
	                }
	            } while (cursorNoteContent.moveToNext());
	        }
	        cursorNoteContent.close();

	        // Content rows are removed only after their files, because the file names are read
	        // from these rows.
	        db.execSQL("DELETE FROM NoteContent WHERE BookId=?", new Object[] { String.valueOf(id) });
	        Log.e("booklist", id + " is deleted from note content.");

	        // Closed while the lock is still held, so the next load reopens the database itself.
	        db.close();

	        // Mark books and notes as not synced
	        sessionManager.setBookSynced(false);
	        // Both flags are cleared even when the id matched no rows.
	        sessionManager.setNoteSynced(false);

	    } catch (SQLException e) {
	        // Only SQLException is caught; if one occurs, the sync flags are left unchanged.
	        e.printStackTrace();
	    }
	}

	
	/**
	 * AsyncTask must be built and started on the UI thread; here the copies are taken at that
	 * moment and onPostExecute touches views. Tasks run on the thread pool, so calls can overlap:
	 * background passes take turns on the class lock, each starts from the snapshot taken at its
	 * own call, and the last to finish sets the lists.
	 */
	public static void asynctaskGetAllBookFromDB() {

		
		  new AsyncTask<Void, Void, Void>() {
		  
		  // The pass works on copies taken here, on the calling thread, and hands them back to the
		  // shared lists in onPostExecute.
		  final ArrayList<AllBookGetSet> loadedBooks = listAllBook != null ? new ArrayList<AllBookGetSet>(listAllBook) : null;
		  // loadedTimes tracks loadedBooks by creation time; both start empty on the first load
		  // from onCreateView.
		  final ArrayList<Long> loadedTimes = listCreatedTime != null ? new ArrayList<Long>(listCreatedTime) : null;
		  // Every cursor from query() is kept here so the finally block can close any still open
		  // if an exception cuts a loop short.
		  final ArrayList<Cursor> openCursors = new ArrayList<Cursor>();
		  
		  private Cursor query(String sql, String[] args) {
			  Cursor c = db.rawQuery(sql, args);
			  openCursors.add(c);
			  return c;
		  }
		  
		  @Override protected void onPreExecute() {									
		  super.onPreExecute();
		  
		  }
		  
		  // The whole pass holds the class lock that deleteFromPrivateDB uses, so a delete cannot
		  // close db or remove rows midway.
		  @Override protected Void doInBackground(Void... params) { synchronized (SharedLyfeletsListFragment.class) {
			  try { 
			 db = dbHandler.getReadableDatabase(); 
			 // A refresh re-reads each listed book by user and creation time, so changed rows
			 // update in place and unshared or vanished books drop out.
			 if(isNotified){
				
				// Reload the books already in the list
				for(int i=0; i <loadedBooks.size();i++){
				
				String selectQuery = "SELECT * FROM BookInformation WHERE UserId=?"
			    					+ " AND IsDeleted='false'"
			    					+ " AND CreatedDatetime=?";
			    				Cursor cursor = query(selectQuery, new String[] {
			    						String.valueOf(sessionManager.getUserId()),
			    						String.valueOf(loadedBooks.get(i).getCreatedDate()) });
			    				Log.e("BOOK COunt", cursor.getCount()+"");
			    				if (cursor.getCount() > 0) {
			    					if (cursor.moveToFirst()) {
			    						do {
			    							AllBookGetSet allbookgetset = new AllBookGetSet();

			    							// Book details
			    							String bookid = cursor.getString(cursor.getColumnIndex("BookId"));
			    							allbookgetset.setMyBookId(bookid);
			    							// Select all notes for book
			    							String selectNoteQuery = "SELECT NoteId FROM NoteInformation WHERE BookId=?"
			    									+ " AND IsDeleted='false'";

			    							Cursor cursorNote = query(selectNoteQuery, new String[] { String.valueOf(bookid) });

			    							ArrayList<NoteSyncCount> listNoteSyncCount = new ArrayList<NoteSyncCount>();
			    							if (cursorNote.moveToFirst()) {
			    								do {
			    									NoteSyncCount noteSyncCount = new NoteSyncCount();
			    									String noteid = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));
			    									noteSyncCount.setNoteId(noteid);

			    									// Select all note contents for particular note
			    									String selectNoteContentQuery = "SELECT NoteContentId FROM NoteContent WHERE NoteId=?"
			    											+ " AND IsDeleted='false'";

			    									Cursor cursorNoteContent = query(selectNoteContentQuery, new String[] { String.valueOf(noteid) });

			    									ArrayList<String> listContentIds = new ArrayList<String>();
			    									if (cursorNoteContent.moveToFirst()) {
			    										do {
			    											String notecotentid = cursorNoteContent.getString(cursorNoteContent.getColumnIndex("NoteContentId"));
			    											listContentIds.add(notecotentid);

			    										} while (cursorNoteContent.moveToNext());
			    									}
			    									cursorNoteContent.close();
			    									noteSyncCount.setListNoteContentIds(listContentIds);
			    									listNoteSyncCount.add(noteSyncCount);

			    								} while (cursorNote.moveToNext());
			    							}
			    							cursorNote.close();
			    							// Count synced notes: ids starting with "note" are not synced yet
			    							int count = 0;
			    							// A note counts as synced when its id does not start
			    							// with note (case-insensitive, only for ids longer
			    							// than four characters) and none of its content ids
			    							// do. For example, notes note7, 45 with contents 88
			    							// and note9, and 46 with no contents give count 1 and
			    							// progress 1*100/3 = 33 by integer division.
			    							for (int m = 0; m < listNoteSyncCount.size(); m++) {
			    								boolean isAllContentSync = false;
			    								NoteSyncCount noteSyncCount = listNoteSyncCount.get(m);
			    								String idNote = noteSyncCount.getNoteId();
			    								if ((idNote.length() > 4) && (idNote.substring(0, 4)
			    										.equalsIgnoreCase("note"))) {

			    								} else {
			    									ArrayList<String> listContentIds = noteSyncCount
			    											.getListNoteContentIds();
			    									// The first unsynced content id breaks out with
			    									// false, so the flag ends true only when every id
			    									// passed.
			    									for (int j = 0; j < listContentIds.size(); j++) {
			    										String contentId = listContentIds.get(j);
			    										if ((contentId.length() > 4)&& (contentId
			    															.substring(0, 4)
			    															.equalsIgnoreCase("note"))) {
			    											isAllContentSync = false;
			    											break;
			    										} else {
			    											isAllContentSync = true;
			    										}

			    									}
			    									// With no contents the flag stays false, so this
			    									// branch counts such a note directly.
			    									if (listContentIds.size() > 0) {
			    										if (isAllContentSync) {
			    											count++;
			    										}
			    									} else
			    										count++;
			    								}
			    							}
			    							int progress = 0;
			    							// A book with no notes shows 100, fully synced.
			    							if (listNoteSyncCount.size() > 0)
			    								progress = count * 100/ listNoteSyncCount.size();
			    							else
			    								progress = 100;
			    							allbookgetset.setProgress(progress);

			    							// Original file size
			    							String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldOne"));
			    							// A missing or blank size becomes 0, so the setter
			    							// never gets null.
			    							if (oldFileSize == null || oldFileSize.trim().length() == 0)
			    								oldFileSize = "0";
			    							allbookgetset.setOrigFileSize(oldFileSize);

			    							// Book name
			    							allbookgetset.setMyBookName(cursor.getString(cursor.getColumnIndex("Name")));

			    							// Book created date
			    							long createtime = cursor.getLong(cursor.getColumnIndex("CreatedDatetime"));
			    							allbookgetset.setCreatedDate(createtime);

			    							// Book updated date
			    							long updatetime = cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime"));
			    							allbookgetset.setUpdatedDate(updatetime);

			    							// Book cover image
			    							String coverimage = cursor.getString(cursor.getColumnIndex("BookCoverImage"));
			    							allbookgetset.setBookCoverImage(coverimage);

			    							// Book is shared or not
			    							String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));

			    							// The stored flag falls back to false, but the
			    							// keep-or-drop test below uses the raw column value.
			    							if (isShared != null && isShared.length() > 0)
			    								allbookgetset.setIsShared(isShared);
			    							else
			    								allbookgetset.setIsShared("false");

			    							// Book is edit or not
			    							String isEdit = cursor.getString(cursor.getColumnIndex("IsEdit"));

			    							if (isEdit != null && isEdit.length() > 0)
			    								allbookgetset.setIsEdit(isEdit);
			    							else
			    								allbookgetset.setIsEdit("false");

			    							String ownerName = cursor.getString(cursor.getColumnIndex("OwnerName"));
			    							allbookgetset.setOwnerName(ownerName);

			    							String uid = cursor.getString(cursor.getColumnIndex("UserId"));
			    							allbookgetset.setUid(uid);

			    							Log.e("BOOK UPDATED","Book : "+ cursor.getString(cursor.getColumnIndex("Name")));
			    							
			    							
			    							// Only a row still marked shared replaces the entry. A
			    							// matching row that is no longer shared removes the
			    							// entry and its creation time.
			    							if(isShared!=null && isShared.equals("true")){
			    								loadedBooks.set(i, allbookgetset);
			    								loadedTimes.add(createtime);
			    							} else {
			    								// Removing slot i and stepping back makes the loop
			    								// revisit the element that slid into i; the break
			    								// leaves the rest of this cursor unread.
			    								loadedBooks.remove(i);
			    								loadedTimes.removeAll(Collections.singleton(createtime));
			    								i--;
			    								break;
			    							}

			    							

			    						} while (cursor.moveToNext());
			    					}
			    					
			    				}else{
			    					// No matching row means the book is gone or marked deleted, so
			    					// it is removed and i stepped back; its time is left in
			    					// loadedTimes.
			    					loadedBooks.remove(i);
			    					i--;
			    				}
			    							// Closing here leaves the cursor in openCursors, where
			    							// the isClosed check in finally skips it.
			    							cursor.close();
			    		
				}
				
				}					
			
			
			 // Both paths end with a full pass over every non-deleted book of the user. On a first
			 // load it adds every shared book; on a refresh it adds only shares whose creation
			 // time is not yet listed.
			 String selectQuery =
			 				"SELECT * FROM BookInformation WHERE UserId=?"
			 				+ " AND IsDeleted='false'";
			 			Cursor cursor = query(selectQuery, new String[] { String.valueOf(sessionManager.getUserId()) });

			 			// Looping through all rows and adding to list
			 			if (cursor.moveToFirst()) {
			 				do {
			 					AllBookGetSet allbookgetset = new AllBookGetSet();

			 					// Book details
			 					String bookid = cursor.getString(cursor.getColumnIndex("BookId"));
			 					allbookgetset.setMyBookId(bookid);
			 					// Select all notes for book
			 					String selectNoteQuery = "SELECT NoteId FROM NoteInformation WHERE BookId=?"
			 							+ " AND IsDeleted='false'";

			 					Cursor cursorNote = query(selectNoteQuery, new String[] { String.valueOf(bookid) });

			 					ArrayList<NoteSyncCount> listNoteSyncCount = new ArrayList<NoteSyncCount>();
			 					if (cursorNote.moveToFirst()) {
			 						do {
			 							NoteSyncCount noteSyncCount = new NoteSyncCount();
			 							String noteid = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));
			 							noteSyncCount.setNoteId(noteid);

			 							// Select all note contents for particular note
			 							String selectNoteContentQuery = "SELECT NoteContentId FROM NoteContent WHERE NoteId=?"
			 									+ " AND IsDeleted='false'";

			 							Cursor cursorNoteContent = query(selectNoteContentQuery, new String[] { String.valueOf(noteid) });

			 							ArrayList<String> listContentIds = new ArrayList<String>();
			 							if (cursorNoteContent.moveToFirst()) {
			 								do {
			 									String notecotentid = cursorNoteContent.getString(cursorNoteContent.getColumnIndex("NoteContentId"));
			 									listContentIds.add(notecotentid);

			 								} while (cursorNoteContent.moveToNext());
			 							}
			 							cursorNoteContent.close();
			 							noteSyncCount.setListNoteContentIds(listContentIds);
			 							listNoteSyncCount.add(noteSyncCount);

			 						} while (cursorNote.moveToNext());
			 					}
			 					cursorNote.close();
			 					// Count synced notes: ids starting with "note" are not synced yet
			 					int count = 0;
			 					// Same counting rule as the refresh pass; an id of exactly four
			 					// characters, such as note, fails the length test and counts as
			 					// synced.
			 					for (int m = 0; m < listNoteSyncCount.size(); m++) {
			 						boolean isAllContentSync = false;
			 						NoteSyncCount noteSyncCount = listNoteSyncCount.get(m);
			 						String idNote = noteSyncCount.getNoteId();
			 						if ((idNote.length() > 4) && (idNote.substring(0, 4)
			 								.equalsIgnoreCase("note"))) {

			 						} else {
			 							ArrayList<String> listContentIds = noteSyncCount
			 									.getListNoteContentIds();
			 							for (int j = 0; j < listContentIds.size(); j++) {
			 								String contentId = listContentIds.get(j);
			 								if ((contentId.length() > 4)&& (contentId
			 													.substring(0, 4)
			 													.equalsIgnoreCase("note"))) {
			 									isAllContentSync = false;
			 									break;
			 								} else {
			 									isAllContentSync = true;
			 								}

			 							}
			 							if (listContentIds.size() > 0) {
			 								if (isAllContentSync) {
			 									count++;
			 								}
			 							} else
			 								count++;
			 						}
			 					}
			 					int progress = 0;
			 					if (listNoteSyncCount.size() > 0)
			 						progress = count * 100/ listNoteSyncCount.size();
			 					else
			 						progress = 100;
			 					allbookgetset.setProgress(progress);

			 					// Original file size
			 					String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldOne"));
			 					if (oldFileSize == null || oldFileSize.trim().length() == 0)
			 						oldFileSize = "0";
			 					allbookgetset.setOrigFileSize(oldFileSize);

			 					// Book name
			 					allbookgetset.setMyBookName(cursor.getString(cursor.getColumnIndex("Name")));

			 					// Book created date
			 					long createtime = cursor.getLong(cursor.getColumnIndex("CreatedDatetime"));
			 					allbookgetset.setCreatedDate(createtime);

			 					// Book updated date
			 					long updatetime = cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime"));
			 					allbookgetset.setUpdatedDate(updatetime);

			 					// Book cover image
			 					allbookgetset.setBookCoverImage(cursor.getString(cursor.getColumnIndex("BookCoverImage")));

			 					// Book is shared or not
			 					String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));

			 					if (isShared != null && isShared.length() > 0)
			 						allbookgetset.setIsShared(isShared);
			 					else
			 						allbookgetset.setIsShared("false");

			 					// Book is edit or not
			 					String isEdit = cursor.getString(cursor.getColumnIndex("IsEdit"));

			 					if (isEdit != null && isEdit.length() > 0)
			 						allbookgetset.setIsEdit(isEdit);
			 					else
			 						allbookgetset.setIsEdit("false");

			 					String ownerName = cursor.getString(cursor.getColumnIndex("OwnerName"));
			 					allbookgetset.setOwnerName(ownerName);

			 					String uid = cursor.getString(cursor.getColumnIndex("UserId"));
			 					allbookgetset.setUid(uid);

			 					// Creation time, not BookId, is the duplicate key, and the equals
			 					// test is case-sensitive, so a value of TRUE is not listed.
			 					if(isShared!=null && isShared.equals("true") && !(loadedTimes.contains(createtime))){
			 						loadedBooks.add(allbookgetset);
			 						loadedTimes.add(createtime);
			 					}

			 					

			 				} while (cursor.moveToNext());
			 			}
			 			cursor.close();
			 			// db is closed here and checked again in finally, where isOpen prevents a
			 			// second close.
			 			db.close(); 
			 			
			  }catch (Exception e) { e.printStackTrace(); 
			  
			  }
			  
			  finally {
				  // Runs on success and on failure alike; cursors already closed inside the loops
				  // are skipped.
				  for (Cursor c : openCursors) {
					  if (!c.isClosed())
						  c.close();
				  }
				  if (db != null && db.isOpen())
					  db.close();
			  }
			  
			  return null; } }
		  
		  // Runs on the UI thread once the background pass returns, even if that pass failed, in
		  // which case the copies hold whatever was built before the exception.
		  @Override protected void onPostExecute(Void result) {
		  super.onPostExecute(result);
		  
		  try 
		  { 
			  // The loaded books are copied into the list and sorted on the UI thread after the
			  // background pass has finished.
			  listAllBook.clear();
			  listAllBook.addAll(loadedBooks);
			  listCreatedTime.clear();
			  listCreatedTime.addAll(loadedTimes);
			  // sort orders in place and returns the same list, so listAllBook stays the object
			  // the adapter was built with and a refresh needs only notifyDataSetChanged.
			  listAllBook = sort(listAllBook);
		  
		  hlvList.setVisibility(View.VISIBLE); 
		  // The fade-in animation is applied only while LyfeBucketUtils.isBookLoaded is false;
		  // setting it stops later loads from replaying it.
		  if (!LyfeBucketUtils.isBookLoaded) 
		  { 
			  LayoutAnimationController layoutAnimationController =
			  AnimationUtils.loadLayoutAnimation(activity,
			  R.anim.book_layout_animation_fadein);
			  hlvList.setLayoutAnimation(layoutAnimationController);
			  LyfeBucketUtils.isBookLoaded = true; }
		  
			  // onPostExecute already runs on the UI thread, so runOnUiThread runs this at once;
			  // clearing isNotified only after notifying makes the next load a normal one.
			  if (isNotified){
				  activity.runOnUiThread(new Runnable() {			
					@Override
					public void run() {
						lazy.notifyDataSetChanged();
						isNotified= false;
					}
				  });}
			  else{
			  // A normal load builds a new adapter over listAllBook and scrolls to the position
			  // held in SharedLyfeletsListLazy.poss.
			  lazy = new SharedLyfeletslistLazy(activity,listAllBook);
			  hlvList.setAdapter(lazy);
			  hlvList.setSelection(SharedLyfeletslistLazy.poss);}
		  
		  // An empty result swaps the list for the centre message; the progress bar is hidden only
		  // when the text is the no-lyfelet message, so any other text leaves it visible.
		  if (listAllBook.size() == 0) { 
		  hlvList.setVisibility(View.GONE);
		  llCenterLayout.setVisibility(View.VISIBLE);
		  textViewEmptyLyfelet.setText(LyfeBucketUtils.strEmptyLyfelet);
		  
		  if(LyfeBucketUtils.strEmptyLyfelet.equals("No lyfelet found!")) {
		  progressBar.setVisibility(View.GONE); }
		  
		  } else { hlvList.setVisibility(View.VISIBLE);
		  llCenterLayout.setVisibility(View.GONE); }
		  
		  // ---------------- Notification -----------------
		  
		  try { 
			  // Its own try means a notification failure is only logged. Notifications are read
			  // only when the network is up and the utilities report no earlier load, and
			  // isNotifLoad then stays true.
			  LyfeBucketNotificationUtils lyfeBucketNotificationUtils =
		  new LyfeBucketNotificationUtils(activity, isNotifLoad);
		  
		  if (sessionManager.isNetworkAvailable() &&!
		  lyfeBucketNotificationUtils.getBooleanNotifLoad()) {
		  isNotifLoad = true; lyfeBucketNotificationUtils.getNotifFromDB(); }	  
			  
		  } catch (Exception e) { e.printStackTrace(); } 
			  
		  } catch (Exception e) { e.printStackTrace(); } 
		  
		  }	 
		  
		  }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null
		  });

	}
	
	/**
	 * Sorts in place by updated date, newest first: updated times 100, 300, 200 become 300, 200,
	 * 100. Ties return 0, and Collections.sort is stable, so equal times keep their loaded order.
	 */
	public static ArrayList<AllBookGetSet> sort(ArrayList<AllBookGetSet> result)
	{

		Collections.sort(result, new Comparator<AllBookGetSet>() {
			@Override
			public int compare(AllBookGetSet o1, AllBookGetSet o2) { 
				

				// Comparing the longs directly avoids the overflow that subtracting them and
				// casting to int could give.
				if (o1.getUpdatedDate() < o2.getUpdatedDate())
					return 1;
				else if (o1.getUpdatedDate() > o2.getUpdatedDate())
					return -1;
				else
					return 0;

			}

		});

		return result;

	}
}
