/*
 * Shows the signed-in user's books from the local SQLite database in a horizontal list, and
 * deletes them on request. onCreateView fills the shared static state (database handler, session,
 * book list, views) and starts the first load. asynctaskGetAllBookFromDB reads BookInformation on
 * a pool thread, works out a sync percentage for each book from its notes and note contents, and
 * hands a sorted list to the adapter on the main thread. deleteBook asks for confirmation, then
 * either removes an unsynced book with its files and rows or marks a synced one IsDeleted, and
 * reloads once the adapter is empty. Every field is static, so onCreateView must run before the
 * other static methods, and database work in the background tasks is serialized on the class lock.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import android.view.Window;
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

public class AllLyfeletsListFragment extends Fragment {
	
	public static HListView hlvList;
	public static DatabaseHandler dbHandler;
	public static SQLiteDatabase db;
	/**
	 * List shared with the adapter; each load refills it in place instead of replacing it, so an
	 * adapter built over it keeps seeing current data.
	 */
	public static ArrayList<AllBookGetSet> listAllBook;
	public static AllWebServiceReader aws;
	public static SessionManager sessionManager;
	static ProgressBar progressBar;
	public static Activity activity;
	public static AllLyfeletslistLazy lazy;
	public static LinearLayout llCenterLayout;
	public static TextView textViewEmptyLyfelet;
	/**
	 * The delete task declares its own field with this name, so its onPostExecute never reads this
	 * static one.
	 */
	static String strResponseCreatebook = "";
	/**
	 * Accepts message 11 to refresh the list in place and message 1 to hide the sync spinner and
	 * show the empty-list text.
	 */
	public static Handler handler;
	public static ArrayList<Long> listCreatedTime;
	public static boolean flag_bookLoadFirstTime = false;
	/**
	 * When true, the next load refreshes the existing entries and calls notifyDataSetChanged
	 * instead of building a new adapter; it is cleared on the main thread after that notify.
	 */
	public static boolean isNotified = false;
	/**
	 * Passed into LyfeBucketNotificationUtils and set true just before a notification load from
	 * the database is started.
	 */
	static boolean isNotifLoad = false;

	/**
	 * Drops the list, adapter, database references and handler; views, activity and session are
	 * kept. Until onCreateView runs again the handler is null, so no messages can be posted to it.
	 */
	public static void resetAll() {
		try {
			listAllBook = null;
			listCreatedTime = null;
			lazy	= null;
			dbHandler = null;
			db	= null;
			handler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Inflates the layout, fills the static state that every other method relies on and starts the
	 * first load. The load is started before the handler exists, which works because the loader
	 * never uses the handler.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.horizontal_list_temp, container,
				false);
		activity = getActivity();
		dbHandler = new DatabaseHandler(activity);
		listAllBook = new ArrayList<AllBookGetSet>();
		listCreatedTime = new ArrayList<Long>();
		SplashActivity.isLyfeBucketRunning	= true;
		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();

		hlvList = (HListView) view.findViewById(R.id.hlvList);
		llCenterLayout = (LinearLayout) view
				.findViewById(R.id.llCenterLayout);
		textViewEmptyLyfelet = (TextView) view
				.findViewById(R.id.textViewEmptyLyfelet);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarSync);
		// With isNotified false, this load ends by creating a new adapter over listAllBook.
		asynctaskGetAllBookFromDB();

		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				Log.e("msg","msg code:  "+msg.what);
				switch (msg.what) {
				// Ignored until an adapter exists, because the in-place refresh ends by calling
				// lazy.notifyDataSetChanged.
				case 11:
					if(lazy != null){
						Log.e("HANDLER","notified");
						isNotified = true;
						asynctaskGetAllBookFromDB();
					}
					break;
				// Sync finished: hides the spinner and shows the empty-list message, in case the
				// list view is still empty.
				case 1:
					progressBar.setVisibility(View.GONE);
					if (textViewEmptyLyfelet != null)
						textViewEmptyLyfelet.setText(LyfeBucketUtils.strEmptyLyfelet);
					break;
				}
				super.handleMessage(msg);
			}
		};
		return view;
	}

	/**
	 * Removes a book locally: its cover file, its BookInformation row, its NoteInformation rows,
	 * and its NoteContent files and rows, then marks book and note sync as not done. Being static
	 * synchronized, it takes the same class lock as the delete task, which already holds it when
	 * calling here, so the nested call re-enters rather than blocking.
	 */
	public static synchronized void deleteFromPrivateDB(String id){
		Log.e("booklist","id to delete:"+id);
		Cursor cur;
		try {

			// delete book
			String query = "SELECT BookCoverImage FROM BookInformation WHERE BookId=?";
			db = dbHandler.getWritableDatabase();
			cur = db.rawQuery(query, new String[]{String.valueOf(id)});

			// Files are deleted before the rows because the file names are only known from those
			// rows; only paths that exist and are not directories are removed.
			if (cur.moveToFirst()) {
				do {

					String name 	= cur.getString(cur.getColumnIndex("BookCoverImage"));
					Log.e("booklist","file to delete : " + name);
					File f = new File(activity.getFilesDir() + "/"+name);
					if (f.isDirectory() == false)
						if(f.exists())
							f.delete();

				} while (cur.moveToNext());
			}
			cur.close();

			db.execSQL("DELETE FROM BookInformation WHERE BookId=?", new Object[]{String.valueOf(id)});
			Log.e("booklist",id+" is deleted.");

			// delete note
			db.execSQL("DELETE FROM NoteInformation WHERE BookId=?", new Object[]{String.valueOf(id)});
			Log.e("booklist",id+" is deleted from note.");

			// delete note content
			String selectQueryNoteContent = "SELECT Filename FROM NoteContent WHERE BookId=?";
			Cursor cursorNoteContent = db.rawQuery(selectQueryNoteContent, new String[]{String.valueOf(id)});

			if (cursorNoteContent.moveToFirst()) {
				do {

					String name 	= cursorNoteContent.getString(cursorNoteContent.getColumnIndex("Filename"));
					Log.e("booklist","contentfile to delete : " + name);
					File f = new File(activity.getFilesDir() + "/"+name);
					if (f.isDirectory() == false)
						if(f.exists())
							f.delete();

				} while (cursorNoteContent.moveToNext());
			}
			cursorNoteContent.close();

			db.execSQL("DELETE FROM NoteContent WHERE BookId=?", new Object[]{String.valueOf(id)});
			Log.e("booklist",id+" is deleted from note content.");

			db.close();

			// Reached only if no SQLException was thrown; the flags are cleared even when no rows
			// matched the id.
			sessionManager.setBookSynced(false);
			sessionManager.setNoteSynced(false);

		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Captures the book at this position when the dialog opens; the list may change before the
	 * user confirms, so the result handler looks the book up again by id.
	 */
	public static void deleteBook(final int position) {
		final AllBookGetSet book = listAllBook.get(position);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);

		// set dialog message
		alertDialogBuilder.setMessage("Are you sure you want to delete this Lyfelet?");

		alertDialogBuilder
		.setCancelable(true)
		.setPositiveButton("Delete",
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();

				new AsyncTask<Void, Void, Void>() {
					// Each delete keeps its own result, so a later delete cannot change it
					// before this one's onPostExecute reads it.
					String strResponseCreatebook = "";

					@Override
					protected void onPreExecute() {
						super.onPreExecute();

					}

					@Override
					protected Void doInBackground(Void... params) {
						synchronized (AllLyfeletsListFragment.class) {
						try {
							String id		= book.getMyBookId();
							db				=	dbHandler.getWritableDatabase();

							// ids still prefixed with "book" were never synced, so they are removed locally
							if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("book")) {

								LyfeBucketUtils.removeDataFromTotalUnsync(book.getOrigFileSize(), sessionManager);

								Log.v("id to delete",id);
								deleteFromPrivateDB(id);

								strResponseCreatebook ="Success";

							} else{

								// Soft delete: the row stays with IsDeleted "true", which the
								// loader's IsDeleted='false' filter then leaves out.
								ContentValues cvdelete = new ContentValues();
								cvdelete.put("IsDeleted", "true");

								db.update("BookInformation", cvdelete, "BookId=?", new String[]{id});
								strResponseCreatebook ="Success";


							}
							db.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
						}

						return null;
					}

					@Override
					protected void onPostExecute(Void result) {
						super.onPostExecute(result);
						// An exception in doInBackground leaves the result empty, so the list is
						// not touched.
						if (strResponseCreatebook.equalsIgnoreCase("Success")) {
							sessionManager.setBookSynced(false);

							// The adapter entry is found again by the book id captured when the
							// dialog opened.
							int pos = LyfeBucketUtils.indexOfBook(listAllBook, book.getMyBookId());
							// A negative index means a reload already dropped this book, so
							// nothing is removed from the adapter.
							if (pos >= 0)
								lazy.removeLyfelet(pos);
							try {
								// When the last book is gone, a refresh with isNotified true ends
								// with an empty list, which shows the empty-state layout.
								if(lazy.getCount()<1){
									isNotified	= true;
									asynctaskGetAllBookFromDB();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							
						} 
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						new Void[]{null});
			}

		})
.setNegativeButton("Cancel",
		new DialogInterface.OnClickListener() {
	public void onClick(DialogInterface dialog, int id) {
		dialog.cancel();
	}
});

AlertDialog alertDialog = alertDialogBuilder.create();
// The title feature is requested between create and show, as window features must be set before
// the dialog's content is installed.
alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
alertDialog.show();
	}

	/**
	 * Loads books on the thread pool in two passes: an optional refresh of the books already
	 * listed, then a full pass that appends any book not yet listed. Either pass works on the copy
	 * below, and only onPostExecute touches the shared list.
	 */
	public static void asynctaskGetAllBookFromDB() {
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
			}

			// Works on a copy so the adapter's list is only changed on the main thread. The
			// creation times are taken from the same copy, so books added by a load that finished
			// after this copy was taken are not skipped as already listed.
			ArrayList<AllBookGetSet> listAllBook = new ArrayList<AllBookGetSet>(AllLyfeletsListFragment.listAllBook);
			ArrayList<Long> listCreatedTime = new ArrayList<Long>();
			{
				for (AllBookGetSet book : listAllBook)
					listCreatedTime.add(book.getCreatedDate());
			}

			@Override
			protected Void doInBackground(Void... query) {
				synchronized (AllLyfeletsListFragment.class) {
				try {
					db	= dbHandler.getReadableDatabase();

					// Refresh pass: each listed book is read again by user and creation time. A
					// match replaces slot i; no match removes it and steps i back so the next book
					// is not skipped. With [A,B,C] and B's row gone, i=1 removes B and i returns
					// to 1 for C.
					if(isNotified){
						
						for(int i=0;i<listAllBook.size();i++)
						{
							String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false' AND CreatedDatetime=?";
							Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sessionManager.getUserId()), String.valueOf(listAllBook.get(i).getCreatedDate())});

							Log.e("BOOK COunt",cursor.getCount()+"");

							if (cursor.getCount() > 0 && cursor.moveToFirst()) {

								do {
									AllBookGetSet allbookgetset = new AllBookGetSet();

									String bookid = cursor.getString(cursor
											.getColumnIndex("BookId"));
									allbookgetset.setMyBookId(bookid);


									String selectNoteQuery = "SELECT NoteId FROM NoteInformation WHERE BookId=? AND IsDeleted='false'";
									Cursor cursorNote = db.rawQuery(selectNoteQuery, new String[]{String.valueOf(bookid)});
									ArrayList<NoteSyncCount> listNoteSyncCount	= new ArrayList<NoteSyncCount>();
									NoteSyncCount noteSyncCount;

									if (cursorNote.moveToFirst()) {
										do {
											noteSyncCount = new NoteSyncCount();
											String noteid = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));

											noteSyncCount.setNoteId(noteid);

											String selectNoteContentQuery = "SELECT NoteContentId FROM NoteContent WHERE NoteId=? AND IsDeleted='false'";
											Cursor cursorNoteContent = db.rawQuery(selectNoteContentQuery, new String[]{String.valueOf(noteid)});
											ArrayList<String> listContentIds		= new ArrayList<String>();
											if (cursorNoteContent.moveToFirst()) {
												do {
													String notecotentid = cursorNoteContent.getString(cursorNoteContent.getColumnIndex("NoteContentId"));
													listContentIds.add(notecotentid);
												}while (cursorNoteContent.moveToNext());

											}
											cursorNoteContent.close();
											noteSyncCount.setListNoteContentIds(listContentIds);
											listNoteSyncCount.add(noteSyncCount);

										} while (cursorNote.moveToNext());
									}

									cursorNote.close();
									// a note counts as synced when neither it nor any of its contents still has a "note" prefixed id
									int count			= 0;
									int progress		= 0;
									// Notes whose id starts with "note" are not counted. A synced
									// note with no contents counts, and one with contents counts
									// only if none of them has a "note" prefix. With notes
									// "note5", "n1"(c1,c2) and "n2"(c3,note9), count is 1 and
									// progress is 1*100/3 = 33 by integer division.
									for (int m = 0; m < listNoteSyncCount.size(); m++) {
										noteSyncCount	= listNoteSyncCount.get(m);

										String idNote	= noteSyncCount.getNoteId();

										if (idNote.length() > 4 && idNote.substring(0, 4).equalsIgnoreCase("note")) {
										} else {
											ArrayList<String> listContentIds = noteSyncCount.getListNoteContentIds();
											boolean isAllContentSync = false;
											for (int j = 0; j < listContentIds.size(); j++) {

												String contentId = listContentIds.get(j);

												if (contentId.length() > 4 && contentId.substring(0, 4).equalsIgnoreCase("note")) {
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
											} else {
												count++;
											}
										}

									}
									if (listNoteSyncCount.size() > 0) {
										progress = ((count * 100) / listNoteSyncCount.size());
									} else {
										// A book without notes shows as fully synced.
										progress = 100;
									}

									allbookgetset.setProgress(progress);

									// FieldOne is read as the book's original size and becomes "0"
									// when null or blank; deleteBook later passes this value to
									// removeDataFromTotalUnsync.
									String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldOne"));
									if (oldFileSize == null || oldFileSize.trim().length() == 0)
										oldFileSize="0";
									allbookgetset.setOrigFileSize(oldFileSize);

									allbookgetset.setMyBookName(cursor
											.getString(cursor
													.getColumnIndex("Name")));

									long createtime = cursor.getLong(cursor
											.getColumnIndex("CreatedDatetime"));
									allbookgetset.setCreatedDate(createtime);

									long updatetime = cursor
											.getLong(cursor
													.getColumnIndex("LastUpdatedDatetime"));
									allbookgetset.setUpdatedDate(updatetime);

									String coverimage = cursor
											.getString(cursor
													.getColumnIndex("BookCoverImage"));

									allbookgetset.setBookCoverImage(coverimage);

									// Missing or empty IsShared and IsEdit values default to
									// "false".
									String isShared			= cursor.getString(cursor.getColumnIndex("IsShared"));
									if (isShared != null && isShared.length() > 0){
										allbookgetset.setIsShared(isShared);
									}
									else{
										allbookgetset.setIsShared("false");
									}

									String isEdit			= cursor.getString(cursor.getColumnIndex("IsEdit"));
									if (isEdit != null && isEdit.length() > 0){
										allbookgetset.setIsEdit(isEdit);
									}
									else{
										allbookgetset.setIsEdit("false");
									}

									String ownerName		= cursor.getString(cursor.getColumnIndex("OwnerName"));
									allbookgetset.setOwnerName(ownerName);

									String uid				= cursor.getString(cursor.getColumnIndex("UserId"));
									allbookgetset.setUid(uid);

									Log.e("BOOK UPDATED","Book : " + cursor.getString(cursor.getColumnIndex("Name")));

									// If several rows share this creation time, each overwrites
									// slot i and the last row wins.
									listAllBook.set(i, allbookgetset);
									// Recording the time here makes the full pass below skip this
									// book, so it is not listed twice.
									listCreatedTime.add(createtime);

								} while (cursor.moveToNext());
							}
							else
							{
								listAllBook.remove(i);
								i--;
							}
							cursor.close();
						}

					}
					// Full pass: every non-deleted book of the user is read, but only those whose
					// creation time is not yet in listCreatedTime are appended; books already
					// listed without a refresh keep their old values.
					String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false'";
					Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(sessionManager.getUserId())});

					if (cursor.moveToFirst()) {
						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();

							String bookid = cursor.getString(cursor
									.getColumnIndex("BookId"));
							allbookgetset.setMyBookId(bookid);

							String selectNoteQuery = "SELECT NoteId FROM NoteInformation WHERE BookId=? AND IsDeleted='false'";
							Cursor cursorNote = db.rawQuery(selectNoteQuery, new String[]{String.valueOf(bookid)});
							ArrayList<NoteSyncCount> listNoteSyncCount	= new ArrayList<NoteSyncCount>();
							NoteSyncCount noteSyncCount;

							if (cursorNote.moveToFirst()) {
								do {
									noteSyncCount = new NoteSyncCount();
									String noteid = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));

									noteSyncCount.setNoteId(noteid);

									String selectNoteContentQuery = "SELECT NoteContentId FROM NoteContent WHERE NoteId=? AND IsDeleted='false'";
									Cursor cursorNoteContent = db.rawQuery(selectNoteContentQuery, new String[]{String.valueOf(noteid)});
									ArrayList<String> listContentIds		= new ArrayList<String>();
									if (cursorNoteContent.moveToFirst()) {
										do {
											String notecotentid = cursorNoteContent.getString(cursorNoteContent.getColumnIndex("NoteContentId"));
											listContentIds.add(notecotentid);
										}while (cursorNoteContent.moveToNext());

									}
									cursorNoteContent.close();
									noteSyncCount.setListNoteContentIds(listContentIds);
									listNoteSyncCount.add(noteSyncCount);

								} while (cursorNote.moveToNext());
							}

							cursorNote.close();
							int count			= 0;
							int progress		= 0;
							for (int m = 0; m < listNoteSyncCount.size(); m++) {
								noteSyncCount	= listNoteSyncCount.get(m);

								String idNote	= noteSyncCount.getNoteId();

								if (idNote.length() > 4 && idNote.substring(0, 4).equalsIgnoreCase("note")) {
								} else {
									ArrayList<String> listContentIds = noteSyncCount.getListNoteContentIds();
									boolean isAllContentSync = false;
									for (int j = 0; j < listContentIds.size(); j++) {

										String contentId = listContentIds.get(j);

										if (contentId.length() > 4 && contentId.substring(0, 4).equalsIgnoreCase("note")) {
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
									} else {
										count++;
									}
								}

							}
							if (listNoteSyncCount.size() > 0) {
								progress = ((count * 100) / listNoteSyncCount.size());
							} else {
								progress = 100;
							}

							allbookgetset.setProgress(progress);

							String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldOne"));
							if (oldFileSize == null || oldFileSize.trim().length() == 0)
								oldFileSize="0";
							allbookgetset.setOrigFileSize(oldFileSize);

							allbookgetset.setMyBookName(cursor
									.getString(cursor
											.getColumnIndex("Name")));

							long createtime = cursor.getLong(cursor
									.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime);

							long updatetime = cursor
									.getLong(cursor
											.getColumnIndex("LastUpdatedDatetime"));
							allbookgetset.setUpdatedDate(updatetime);

							String coverimage = cursor
									.getString(cursor
											.getColumnIndex("BookCoverImage"));

							allbookgetset.setBookCoverImage(coverimage);

							String isShared			= cursor.getString(cursor.getColumnIndex("IsShared"));
							if (isShared != null && isShared.length() > 0){
								allbookgetset.setIsShared(isShared);
							}
							else{
								allbookgetset.setIsShared("false");
							}

							String isEdit			= cursor.getString(cursor.getColumnIndex("IsEdit"));
							if (isEdit != null && isEdit.length() > 0){
								allbookgetset.setIsEdit(isEdit);
							}
							else{
								allbookgetset.setIsEdit("false");
							}

							String ownerName		= cursor.getString(cursor.getColumnIndex("OwnerName"));
							allbookgetset.setOwnerName(ownerName);

							String uid				= cursor.getString(cursor.getColumnIndex("UserId"));
							allbookgetset.setUid(uid);
							// Creation time is the identity check, so of two books with the same
							// CreatedDatetime only the first one read is added.
							if(!listCreatedTime.contains(createtime))
							{
								listAllBook.add(allbookgetset);	
								listCreatedTime.add(createtime);
							}
						} while (cursor.moveToNext());
					}

					cursor.close();

				} catch (Exception e) {
					e.printStackTrace();
				} finally {

					// Closed here because the next task to take the class lock opens its own
					// connection.
					if (db != null && db.isOpen()) {
						db.close();
					}
				}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// The sorted copy is written back into the shared list, so listAllBook stays
					// the list passed to the adapter.
					AllLyfeletsListFragment.listAllBook.clear();
					AllLyfeletsListFragment.listAllBook.addAll(sort(listAllBook));
					listAllBook	= AllLyfeletsListFragment.listAllBook;
					hlvList.setVisibility(View.VISIBLE);
					// The fade-in layout animation is attached only on the first load in which the
					// flag is still false.
					if(!LyfeBucketUtils.isBookLoaded)
					{
						LayoutAnimationController animation_controller = AnimationUtils
								.loadLayoutAnimation(activity,
										R.anim.book_layout_animation_fadein);

						hlvList.setLayoutAnimation(animation_controller);
						LyfeBucketUtils.isBookLoaded	= true;
					}

					if(isNotified){
						// onPostExecute already runs on the main thread, so this block runs at
						// once and clears isNotified before the method continues.
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								lazy.notifyDataSetChanged();
								isNotified = false;
								
							}
						});
					}
					else{
						// Without a refresh, a new adapter is built over the shared list and the
						// position stored in AllLyfeletsListFragment's adapter class is restored.
						lazy = new AllLyfeletslistLazy(activity, listAllBook);
						hlvList.setAdapter(lazy);
						hlvList.setSelection(AllLyfeletslistLazy.poss);
					}

					if (listAllBook.size() == 0) {
						hlvList.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
						textViewEmptyLyfelet
						.setText(LyfeBucketUtils.strEmptyLyfelet);
						// The spinner is hidden here only for that exact message; otherwise it
						// stays visible until handler message 1.
						if (LyfeBucketUtils.strEmptyLyfelet
								.equals("No lyfelet found!")) {
							progressBar.setVisibility(View.GONE);
						}

					} else {
						hlvList.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);
					}
					try {
						LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(activity, isNotifLoad);
						// The notification load starts only with network available and while the
						// utils report it has not been loaded yet.
						if(sessionManager.isNetworkAvailable()){
							if(!lyfeBucketNotificationUtils.getBooleanNotifLoad()){
								isNotifLoad	= true;
								lyfeBucketNotificationUtils.getNotifFromDB();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				new Void[]{null});
	}

	/**
	 * Sorts the given list in place, most recently updated first, and returns that same list.
	 * Updated times 5, 9, 7 become 9, 7, 5; Collections.sort is stable, so books with equal times
	 * keep their order.
	 */
	public static ArrayList<AllBookGetSet> sort(final ArrayList<AllBookGetSet> result) {
		// newest update first
		Collections.sort(result, new Comparator<AllBookGetSet>() {
			public int compare(AllBookGetSet o1, AllBookGetSet o2) {
				return (o1.getUpdatedDate() < (o2.getUpdatedDate())) ? 1
						: (o1.getUpdatedDate() > (o2.getUpdatedDate())) ? -1 : 0;
			}

		});
		return result;

	}

}
