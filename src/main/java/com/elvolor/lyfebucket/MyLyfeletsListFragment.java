/*
 * Shows the signed-in user's books as a horizontal list built from the local SQLite database, and
 * lets the user delete one after a confirmation. All state lives in static fields that
 * onCreateView fills, so the static methods and the handler depend on that call having run first.
 * asynctaskGetAllBookFromDB reads BookInformation, NoteInformation and NoteContent on a pool
 * thread and computes each book's sync progress. Back on the main thread it sorts the books newest
 * update first and either builds the adapter or, when isNotified is set, refreshes the existing
 * one. deleteBook either removes a local-only book with its files or flags it as deleted, then
 * updates the adapter.
 */
package com.elvolor.lyfebucket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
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

public class MyLyfeletsListFragment extends Fragment {

	/**
	 * View and data state is static so the static methods and the handler can reach it; each
	 * onCreateView call replaces it with new objects.
	 */
	public static LinearLayout llCenterLayout;
	public static TextView textViewEmptyLyfelet;
	public static DatabaseHandler dbHandler;
	public static Handler handler;
	static ProgressBar progressBar;
	static String strResponseCreatebook = "";
	public static Activity activity;
	public static SessionManager sessionManager;
	public static SQLiteDatabase db;
	public static ArrayList<AllBookGetSet> listAllBook;
	public static ArrayList<Long> listCreatedTime;
	public static boolean flag_bookLoadFirstTime = false;
	public static MyLyfeletslistLazy lazy;
	public static AllWebServiceReader aws;
	public static HListView hlvList;
	/**
	 * When true, the next load refreshes the entries already listed and notifies lazy instead of
	 * building a new adapter; onPostExecute sets it back to false.
	 */
	public static boolean isNotified = false;
	static boolean isNotifLoad = false;

	/**
	 * Drops the list, adapter, database and handler references; calls that use these fields fail
	 * until onCreateView runs again and refills them.
	 */
	public static void resetAll() {
		try {
			listAllBook = null;
			listCreatedTime = null;
			lazy = null;
			dbHandler = null;
			db = null;
			handler = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.horizontal_list_temp, container, false);

		// The activity, a new DatabaseHandler, the lists, the session and the view references
		// replace whatever an earlier fragment left in the statics.
		activity = getActivity();
		dbHandler = new DatabaseHandler(activity);
		listAllBook = new ArrayList<AllBookGetSet>();
		listCreatedTime = new ArrayList<Long>();
		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();
		hlvList = (HListView) view.findViewById(R.id.hlvList);
		llCenterLayout = (LinearLayout) view.findViewById(R.id.llCenterLayout);
		textViewEmptyLyfelet = (TextView) view.findViewById(R.id.textViewEmptyLyfelet);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBarSync);
		// The load is queued before the handler exists. Its onPostExecute is posted to the main
		// thread, which is busy running this method, so it cannot run before the views above are
		// set and this method returns.
		asynctaskGetAllBookFromDB();

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Log.e("msg", "msg code:  " + msg.what);
				switch (msg.what) {

				// Code 1 stops the sync spinner and shows the current empty-list text, if the text
				// view exists.
				case 1:

					progressBar.setVisibility(View.GONE);
					if (textViewEmptyLyfelet != null) {
						textViewEmptyLyfelet.setText(LyfeBucketUtils.strEmptyLyfelet);
					}

					break;

				// Code 11 reloads only when an adapter exists, because the isNotified path in
				// onPostExecute calls notifyDataSetChanged on lazy instead of creating one.
				case 11:
					if (lazy != null) {
						Log.e("HANDLER", "notified");
						isNotified = true;
						asynctaskGetAllBookFromDB();
					}
					break;
				default:
					break;

				}
				super.handleMessage(msg);
			}
		};

		return view;
	}

	/**
	 * Removes a local-only book completely. For BookInformation, NoteInformation and NoteContent
	 * in turn, it reads the file names stored in the rows for this BookId, deletes those files
	 * from the app's files directory, and then deletes the rows. The names must be read before the
	 * DELETE because those rows are where they are recorded.
	 */
	public static synchronized void deleteFromPrivateDB(String id) {
		Log.e("booklist", "id to delete:" + id);
		String query = "SELECT BookCoverImage FROM BookInformation WHERE BookId=?";
		db = dbHandler.getWritableDatabase();
		Cursor cur = db.rawQuery(query, new String[] { String.valueOf(id) });
		if (cur.moveToFirst()) {
			do {
				String Name = cur.getString(cur.getColumnIndex("BookCoverImage")); // Name of file
				Log.e("booklist", "file to delete : " + Name);

				File f = new File(activity.getFilesDir() + "/" + Name);

				// A name that resolves to a directory or to nothing on disk is skipped, so a
				// missing file does not stop the row deletion that follows.
				if (!f.isDirectory() && f.exists()) {
					f.delete();
				}
			} while (cur.moveToNext());

		}

		cur.close();

		db.execSQL("DELETE FROM BookInformation WHERE BookId=?", new Object[] { String.valueOf(id) });
		Log.e("booklist", id + " is deleted.");
		String selectQuery = "SELECT NoteCoverImage FROM NoteInformation WHERE BookId=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(id) });
		if (cursor.moveToFirst()) {
			do {
				String Name = cursor.getString(cursor.getColumnIndex("NoteCoverImage")); // Name of file
				Log.e("booklist", "notefile to delete : " + Name);
				File f = new File(activity.getFilesDir() + "/" + Name);
				if (!f.isDirectory() && f.exists()) {
					f.delete();
				}
			} while (cursor.moveToNext());

		}
		cursor.close();

		db.execSQL("DELETE FROM NoteInformation WHERE BookId=?", new Object[] { String.valueOf(id) });
		Log.e("booklist", id + " is deleted from note.");
		String selectQueryNoteContent = "SELECT Filename FROM NoteContent WHERE BookId=?";
		Cursor cursorNoteContent = db.rawQuery(selectQueryNoteContent, new String[] { String.valueOf(id) });
		if (cursorNoteContent.moveToFirst()) {
			do {
				String Name = cursorNoteContent.getString(cursorNoteContent.getColumnIndex("Filename")); // Name of file
				Log.e("booklist", "contentfile to delete : " + Name);
				File f = new File(activity.getFilesDir() + "/" + Name);
				if (!f.isDirectory() && f.exists()) {
					f.delete();
				}
			} while (cursorNoteContent.moveToNext());

		}
		cursorNoteContent.close();

		db.execSQL("DELETE FROM NoteContent WHERE BookId=?", new Object[] { String.valueOf(id) });
		Log.e("booklist", id + " is deleted from note content.");
		db.close();

		sessionManager.setBookSynced(false);
		sessionManager.setNoteSynced(false);
	}

	/**
	 * Shows a confirmation dialog. Only Delete starts the background work, and Cancel just closes
	 * the dialog, leaving the database and list unchanged.
	 */
	public static void deleteBook(final int position) {
		final AllBookGetSet book = listAllBook.get(position);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage("Are you sure you want to delete this Lyfelet?");
		alertDialogBuilder.setCancelable(true).setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
				// code for deleting the selected book from database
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
						// deleteFromPrivateDB is static synchronized on this same class object, so
						// calling it inside this block re-enters the lock the task already holds.
						synchronized (MyLyfeletsListFragment.class) {
						try {
							// The book was taken from the list when the dialog was built.
							String id = book.getMyBookId();
							db = dbHandler.getWritableDatabase();

							// An id longer than four characters that starts with "book" takes the
							// local path: its size is taken off the unsynced total, and its rows
							// and files are removed. Any other id is only flagged
							// IsDeleted='true', which hides it from the load queries because they
							// filter on IsDeleted='false'.
							if (id.length() > 4 && id.substring(0, 4).equalsIgnoreCase("book")) {
								LyfeBucketUtils.removeDataFromTotalUnsync(book.getOrigFileSize(),
										sessionManager);
								Log.v("id to delete", id);
								deleteFromPrivateDB(id);
								strResponseCreatebook = "Success";
							} else {
								ContentValues cvdelete = new ContentValues();
								cvdelete.put("IsDeleted", "true");
								db.update("BookInformation", cvdelete, "BookId=?", new String[] { id });
								strResponseCreatebook = "Success";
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
						// Only a successful pass changes the UI. If an exception was caught, the
						// string stays empty and the list is left as it was.
						if (strResponseCreatebook.equalsIgnoreCase("Success")) {

							// Set here as well because the IsDeleted path does not go through
							// deleteFromPrivateDB, which clears this flag itself.
							sessionManager.setBookSynced(false);
							// The adapter entry is found again by the book id captured when the
							// dialog opened.
							int pos = LyfeBucketUtils.indexOfBook(listAllBook, book.getMyBookId());
							if (pos >= 0)
								lazy.removeLyfelet(pos);

							// refresh list
							try {
								// When the last book is gone, a refresh load runs so that its
								// onPostExecute switches to the empty-list layout.
								if (lazy.getCount() < 1) {
									isNotified = true;
									asynctaskGetAllBookFromDB();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
			}
		}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		final AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();
	}

	/**
	 * Gets an asynctask which fetches info from DB and passes the result to
	 * list adapter
	 */
	public static void asynctaskGetAllBookFromDB() {

		// Runs off the UI thread on the shared pool. A reload waits for a delete task that uses
		// the same static db field, and the other way round.
		AsyncTask<Void, Void, Void> asynctask = new AsyncTask<Void, Void, Void>() {

			// Works on a copy so the adapter's list is only changed on the main thread. The
			// creation times are taken from the same copy, so books added by a load that finished
			// after this copy was taken are not skipped as already listed.
			ArrayList<AllBookGetSet> listAllBook = new ArrayList<AllBookGetSet>(MyLyfeletsListFragment.listAllBook);
			ArrayList<Long> listCreatedTime = new ArrayList<Long>();
			{
				// The instance initializer runs when the task object is built, on the calling
				// thread, so the copy and its times reflect the shared list at the moment the load
				// was requested.
				for (AllBookGetSet book : listAllBook)
					listCreatedTime.add(book.getCreatedDate());
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... query) {
				// Holds the class lock for the whole database pass, nested queries included, so a
				// delete cannot reassign or close db partway through.
				synchronized (MyLyfeletsListFragment.class) {
				try {

					db = dbHandler.getReadableDatabase();

					// check for notified and refresh
					if (isNotified) {
						// Refresh pass, run only when isNotified is set. Each listed book is
						// looked up again by its CreatedDatetime, which acts as its key, and is
						// either replaced with fresh values or removed when no undeleted row of
						// this user has that time. After a removal, i is decremented so the
						// element that moved into slot i is not skipped.
						for (int i = 0; i < listAllBook.size(); i++) {
							String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false' AND CreatedDatetime=?";

							Cursor cursor = db.rawQuery(selectQuery, new String[] {
									String.valueOf(sessionManager.getUserId()),
									String.valueOf(listAllBook.get(i).getCreatedDate()) });
							Log.e("BOOK COunt", cursor.getCount() + "");
							if (cursor.getCount() > 0) {
								if (cursor.moveToFirst()) {

									do {
										AllBookGetSet allbookgetset = new AllBookGetSet();

										String bookid = cursor.getString(cursor.getColumnIndex("BookId"));
										allbookgetset.setMyBookId(bookid);

										// For each book, its undeleted notes and their undeleted
										// content ids are collected to measure how much of the
										// book is synced.
										String selectNoteQuery = "SELECT NoteId FROM NoteInformation WHERE BookId=? AND IsDeleted='false'";
										Cursor cursorNote = db.rawQuery(selectNoteQuery,
												new String[] { String.valueOf(bookid) });

										ArrayList<NoteSyncCount> listNoteSyncCount = new ArrayList<NoteSyncCount>();
										if (cursorNote.moveToFirst()) {

											do {
												NoteSyncCount noteSyncCount = new NoteSyncCount();

												String noteid = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));
												noteSyncCount.setNoteId(noteid);

												String selectNoteContentQuery = "SELECT NoteContentId FROM NoteContent WHERE NoteId=? AND IsDeleted='false'";
												Cursor cursorNoteContent = db.rawQuery(selectNoteContentQuery,
														new String[] { String.valueOf(noteid) });

												ArrayList<String> listContentIds = new ArrayList<String>();
												if (cursorNoteContent.moveToFirst()) {
													do {
														String notecotentid = cursorNoteContent.getString(cursorNoteContent
																.getColumnIndex("NoteContentId"));
														listContentIds.add(notecotentid);
													} while (cursorNoteContent.moveToNext());
												}
												cursorNoteContent.close();
												noteSyncCount.setListNoteContentIds(listContentIds);

												listNoteSyncCount.add(noteSyncCount);
											} while (cursorNote.moveToNext());
										}
										cursorNote.close();
										// A note counts as synced when its id does not start with
										// "note" and it has either no content or no content id
										// starting with "note". Example: four notes, where one id
										// starts with "note", one has only synced content, one has
										// no content and one has a content id starting with
										// "note", give count 2 and progress 2 * 100 / 4 = 50.
										int count = 0;
										for (int m = 0; m < listNoteSyncCount.size(); m++) {
											NoteSyncCount noteSyncCount = listNoteSyncCount.get(m);
											String idNote = noteSyncCount.getNoteId();
											// ids still starting with "note" are not synced yet
											if ((idNote.length() > 4
													&& idNote.substring(0, 4).equalsIgnoreCase("note"))) {
											} else {
												ArrayList<String> listContentIds = noteSyncCount
														.getListNoteContentIds();
												boolean isAllContentSync = false;
												for (int j = 0; j < listContentIds.size(); j++) {
													String contentId = listContentIds.get(j);
													if ((contentId.length() > 4
															&& contentId.substring(0, 4).equalsIgnoreCase("note"))) {
														isAllContentSync = false;
														break;
													}
													isAllContentSync = true;
												}

												if (listContentIds.size() > 0) {
													if (isAllContentSync) {
														count = count + 1;
													}

												} else {
													count = count + 1;
												}
											}

										}
										int progress;
										// Integer division rounds down, so 1 of 3 synced notes
										// gives 33; a book with no notes counts as fully synced at
										// 100.
										if (listNoteSyncCount.size() > 0) {
											progress = count * 100 / listNoteSyncCount.size();
										} else {
											progress = 100;
										}
										allbookgetset.setProgress(progress);
										// A null or blank FieldOne becomes "0", so the stored
										// original size is never null or blank.
										String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldOne"));
										if (oldFileSize == null || oldFileSize.trim().length() == 0) {
											oldFileSize = "0";
										}
										allbookgetset.setOrigFileSize(oldFileSize);
										allbookgetset.setMyBookName(cursor.getString(cursor.getColumnIndex("Name")));
										long createtime = cursor.getLong(cursor.getColumnIndex("CreatedDatetime"));
										allbookgetset.setCreatedDate(createtime);

										long updatetime = cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime"));
										allbookgetset.setUpdatedDate(updatetime);

										String coverimage = cursor.getString(cursor.getColumnIndex("BookCoverImage"));
										allbookgetset.setBookCoverImage(coverimage);

										// A null or empty IsShared or IsEdit is stored on the
										// object as "false", but the skip test further down uses
										// the raw column, so a null IsShared still keeps the book
										// out of the list.
										String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));
										if (isShared != null && isShared.length() > 0) {
											allbookgetset.setIsShared(isShared);
										} else {
											allbookgetset.setIsShared("false");
										}
										String isEdit = cursor.getString(cursor.getColumnIndex("IsEdit"));
										if (isEdit != null && isEdit.length() > 0) {
											allbookgetset.setIsEdit(isEdit);
										} else {
											allbookgetset.setIsEdit("false");
										}
										String ownerName = cursor.getString(cursor.getColumnIndex("OwnerName"));
										allbookgetset.setOwnerName(ownerName);
										String uid = cursor.getString(cursor.getColumnIndex("UserId"));
										allbookgetset.setUid(uid);
										Log.e("BOOK UPDATED", "Book : "
												+ cursor.getString(cursor.getColumnIndex("Name")));
										// A row whose IsShared is null or "true" leaves the old
										// entry at slot i untouched; any other row overwrites slot
										// i and records its time. If several rows share the same
										// creation time, the last one read wins.
										if (isShared == null || isShared.equals("true")) {

										} else {
											listAllBook.set(i, allbookgetset);
											listCreatedTime.add(createtime);
										}

									} while (cursor.moveToNext());
								}
							} else {
								listAllBook.remove(i);
								i--;
							}
							cursor.close();
						}
					}
					// Main pass: every undeleted book of the user goes through the same note and
					// progress logic. A book is appended only if its creation time is not already
					// in listCreatedTime, so books kept or refreshed above are not added twice.
					String selectQuery = "SELECT * FROM BookInformation WHERE UserId=? AND IsDeleted='false'";
					Cursor cursor = db.rawQuery(selectQuery,
							new String[] { String.valueOf(sessionManager.getUserId()) });

					if (cursor.moveToFirst()) {

						do {
							AllBookGetSet allbookgetset = new AllBookGetSet();

							String bookid = cursor.getString(cursor.getColumnIndex("BookId"));
							allbookgetset.setMyBookId(bookid);

							String selectNoteQuery = "SELECT NoteId FROM NoteInformation WHERE BookId=? AND IsDeleted='false'";
							Cursor cursorNote = db.rawQuery(selectNoteQuery, new String[] { String.valueOf(bookid) });

							ArrayList<NoteSyncCount> listNoteSyncCount = new ArrayList<NoteSyncCount>();
							if (cursorNote.moveToFirst()) {

								do {
									NoteSyncCount noteSyncCount = new NoteSyncCount();

									String noteid = cursorNote.getString(cursorNote.getColumnIndex("NoteId"));
									noteSyncCount.setNoteId(noteid);

									String selectNoteContentQuery = "SELECT NoteContentId FROM NoteContent WHERE NoteId=? AND IsDeleted='false'";
									Cursor cursorNoteContent = db.rawQuery(selectNoteContentQuery,
											new String[] { String.valueOf(noteid) });

									ArrayList<String> listContentIds = new ArrayList<String>();
									if (cursorNoteContent.moveToFirst()) {
										do {
											String notecotentid = cursorNoteContent.getString(
													cursorNoteContent.getColumnIndex("NoteContentId"));
											listContentIds.add(notecotentid);
										} while (cursorNoteContent.moveToNext());
									}
									cursorNoteContent.close();
									noteSyncCount.setListNoteContentIds(listContentIds);

									listNoteSyncCount.add(noteSyncCount);
								} while (cursorNote.moveToNext());
							}
							cursorNote.close();
							// Same sync-progress rule as in the refresh pass above.
							int count = 0;
							for (int m = 0; m < listNoteSyncCount.size(); m++) {
								NoteSyncCount noteSyncCount = listNoteSyncCount.get(m);
								String idNote = noteSyncCount.getNoteId();
								// ids still starting with "note" are not synced yet
								if ((idNote.length() > 4 && idNote.substring(0, 4).equalsIgnoreCase("note"))) {
								} else {
									ArrayList<String> listContentIds = noteSyncCount.getListNoteContentIds();
									boolean isAllContentSync = false;
									for (int j = 0; j < listContentIds.size(); j++) {
										String contentId = listContentIds.get(j);
										if ((contentId.length() > 4
												&& contentId.substring(0, 4).equalsIgnoreCase("note"))) {
											isAllContentSync = false;
											break;
										}
										isAllContentSync = true;
									}

									if (listContentIds.size() > 0) {
										if (isAllContentSync) {
											count = count + 1;
										}

									} else {
										count = count + 1;
									}
								}

							}
							int progress;
							if (listNoteSyncCount.size() > 0) {
								progress = count * 100 / listNoteSyncCount.size();
							} else {
								progress = 100;
							}
							allbookgetset.setProgress(progress);
							String oldFileSize = cursor.getString(cursor.getColumnIndex("FieldOne"));
							if (oldFileSize == null || oldFileSize.trim().length() == 0) {
								oldFileSize = "0";
							}
							allbookgetset.setOrigFileSize(oldFileSize);
							allbookgetset.setMyBookName(cursor.getString(cursor.getColumnIndex("Name")));
							long createtime = cursor.getLong(cursor.getColumnIndex("CreatedDatetime"));
							allbookgetset.setCreatedDate(createtime);

							long updatetime = cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime"));
							allbookgetset.setUpdatedDate(updatetime);

							String coverimage = cursor.getString(cursor.getColumnIndex("BookCoverImage"));
							allbookgetset.setBookCoverImage(coverimage);

							String isShared = cursor.getString(cursor.getColumnIndex("IsShared"));
							if (isShared != null && isShared.length() > 0) {
								allbookgetset.setIsShared(isShared);
							} else {
								allbookgetset.setIsShared("false");
							}
							String isEdit = cursor.getString(cursor.getColumnIndex("IsEdit"));
							if (isEdit != null && isEdit.length() > 0) {
								allbookgetset.setIsEdit(isEdit);
							} else {
								allbookgetset.setIsEdit("false");
							}
							String ownerName = cursor.getString(cursor.getColumnIndex("OwnerName"));
							allbookgetset.setOwnerName(ownerName);
							String uid = cursor.getString(cursor.getColumnIndex("UserId"));
							allbookgetset.setUid(uid);
							// Shared books, and books with a null IsShared, are never appended
							// here.
							if (isShared == null || isShared.equals("true")) {

							} else {
								if (!listCreatedTime.contains(createtime)) {
									listAllBook.add(allbookgetset);
									listCreatedTime.add(createtime);
								}

							}

						} while (cursor.moveToNext());
					}
					cursor.close();
					// The connection is closed while the lock is still held, before onPostExecute
					// touches the UI.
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
				try {

					// Books are sorted newest update first after every load, so books appended by
					// the pass above do not stay at the end. The sorted copy is written back into
					// the shared list, so listAllBook stays the list passed to the adapter.
					MyLyfeletsListFragment.listAllBook.clear();
					MyLyfeletsListFragment.listAllBook.addAll(sort(listAllBook));
					listAllBook = MyLyfeletsListFragment.listAllBook;
					hlvList.setVisibility(View.VISIBLE);

					// The fade-in layout animation is attached only while
					// LyfeBucketUtils.isBookLoaded is false, and this block sets that flag.
					if (!LyfeBucketUtils.isBookLoaded) {
						LayoutAnimationController layoutAnimationController = AnimationUtils.loadLayoutAnimation(activity,
								R.anim.book_layout_animation_fadein);
						hlvList.setLayoutAnimation(layoutAnimationController);
						LyfeBucketUtils.isBookLoaded = true;
					}

					// The refresh path keeps the existing adapter, which was created from this
					// same list instance, and only notifies it. runOnUiThread runs the block at
					// once, since onPostExecute is already on the main thread. Otherwise a new
					// adapter is built over the shared list.
					if (isNotified) {

						activity.runOnUiThread(new Runnable() {
							public void run() {
								lazy.notifyDataSetChanged();
								isNotified = false;
							}
						});
					} else {
						lazy = new MyLyfeletslistLazy(activity, listAllBook);
						hlvList.setAdapter(lazy);
						hlvList.setSelection(MyLyfeletslistLazy.poss);
					}

					// An empty result swaps the list for the centre layout with the current empty
					// text. The spinner is hidden only when that text is "No lyfelet found!", so
					// it stays visible for any other message.
					if (listAllBook.size() == 0) {
						hlvList.setVisibility(View.GONE);
						llCenterLayout.setVisibility(View.VISIBLE);
						textViewEmptyLyfelet.setText(LyfeBucketUtils.strEmptyLyfelet);
						if (LyfeBucketUtils.strEmptyLyfelet.equals("No lyfelet found!")) {
							progressBar.setVisibility(View.GONE);
						}
					} else {
						hlvList.setVisibility(View.VISIBLE);
						llCenterLayout.setVisibility(View.GONE);
					}

					// Start - check for notifications
					try {
						// isNotifLoad becomes true once a notification fetch starts and is passed
						// to every later LyfeBucketNotificationUtils. Whether a fetch starts
						// depends on network availability and on getBooleanNotifLoad.
						LyfeBucketNotificationUtils lyfeBucketNotificationUtils = new LyfeBucketNotificationUtils(
								activity, isNotifLoad);
						if (sessionManager.isNetworkAvailable() && !lyfeBucketNotificationUtils.getBooleanNotifLoad()) {
							isNotifLoad = true;
							lyfeBucketNotificationUtils.getNotifFromDB();

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// End - check for notifications
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		asynctask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
	}

	/**
	 * Sorts the list descending order based on updatedDate
	 */
	public static ArrayList<AllBookGetSet> sort(ArrayList<AllBookGetSet> result) {
		// Sorts by updated time, newest first: the book with the larger updatedDate compares as -1
		// and goes first, so times 300, 100, 200 end up as 300, 200, 100. Equal times give 0, and
		// Collections.sort is stable, so such books keep their relative order. The list is sorted
		// in place, and the same instance is returned.
		Collections.sort(result, new Comparator<AllBookGetSet>() {

			@Override
			public int compare(AllBookGetSet o1, AllBookGetSet o2) {
				return o1.getUpdatedDate() < o2.getUpdatedDate() ? 1 : o1.getUpdatedDate() > o2.getUpdatedDate() ? -1 : 0;
			}
		});
		return result;
	}

}
