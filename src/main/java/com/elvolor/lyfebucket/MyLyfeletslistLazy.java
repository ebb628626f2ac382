/*
 * Renders a list of book records (AllBookGetSet) as rows that show a cover image, an upper-cased
 * name, a creation date and a progress circle. getView inflates a row once, caches its views in a
 * ChildView holder and rebinds that holder every time the row is reused. Tapping a row saves the
 * book's id and name in SessionManager, opens the note list screen and finishes the host activity.
 * The row's more button opens a dialog with edit, delete and share actions; share counts the
 * book's undeleted notes in the local SQLite database before it offers anything. The static poss
 * field records the last row acted on, and other classes can read it.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyLyfeletslistLazy extends BaseAdapter {
	/**
	 * The caller's list is kept by reference, so removeLyfelet changes the same list object the
	 * caller passed in.
	 */
	List<AllBookGetSet> booklist;
	private Activity activity;
	private DatabaseHandler dbHandler;
	/**
	 * Shared by the share handler and getBookDetailByBookId; each one opens a readable database
	 * here and closes it again.
	 */
	private SQLiteDatabase db;
	private SessionManager sessionManager;

	/**
	 * Static, so every new adapter overwrites the inflater with one from its own activity.
	 */
	private static LayoutInflater inflater = null;
	Button buttonEditBook;
	FragmentManager fragmentManager;
	boolean flag = false;
	public static boolean flag_backForbookList = false;
	/**
	 * Position of the row most recently tapped or whose menu was opened; set before any screen
	 * change, so other screens can read it afterwards.
	 */
	public static int poss = 0;

	public MyLyfeletslistLazy(Activity a, List<AllBookGetSet> allbookgetset) {
		activity = a;
		booklist = allbookgetset;
		dbHandler = new DatabaseHandler(a);
		sessionManager = new SessionManager(a);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return booklist.size();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void removeLyfelet(int pos) {
		// Removal goes through remove(Object), so the first element equal to the one at pos is
		// removed. An out-of-range pos throws inside the try, so no toast appears and the list is
		// left unchanged.
		try {
			booklist.remove(booklist.get(pos));
			Toast.makeText(activity, "Lyfelet deleted successfully.", Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChildView holder;
		final AllBookGetSet bookGetSet = booklist.get(position);
		// Shared state is stored as a string, and only the exact value "true" counts; a null value
		// would throw here, before the row is bound.
		final boolean isSharedFlag = (bookGetSet.getIsShared().equals("true"));

		// View-holder pattern: lookups by id happen only on first inflation, and reused rows fetch
		// the holder back from their tag.
		if (convertView == null) {

			holder = new ChildView();
			convertView = inflater.inflate(R.layout.rowview_album_gallery_singlephotogrid_vertical, null);
			holder.textViewDate = (TextView) convertView.findViewById(R.id.albumDate);
			holder.textViewName = (TextView) convertView.findViewById(R.id.albumText);
			holder.textViewNoteCount = (TextView) convertView.findViewById(R.id.albumTextCount);
			holder.imgAppLogo1 = (ImageView) convertView.findViewById(R.id.albumPicture);
			holder.viewLineLyfelet = convertView.findViewById(R.id.viewLineLyfelet);
			holder.llAlbum = (LinearLayout) convertView.findViewById(R.id.llAlbum);
			holder.llAlbumImage = (LinearLayout) convertView.findViewById(R.id.llAlbumImage);
			holder.btnMore = (ImageView) convertView.findViewById(R.id.btnMore);
			holder.rlProgress = (RelativeLayout) convertView.findViewById(R.id.rlProgress);
			holder.txtProgress = (TextView) convertView.findViewById(R.id.txtProgress);
			holder.mProgress = (ProgressBar) convertView.findViewById(R.id.circle_progress_bar);
			convertView.setTag(holder);

		} else {

			holder = (ChildView) convertView.getTag();
		}

		// Reset on every bind because rows are recycled, so a reused row must not keep an earlier
		// row's visibility or progress.
		holder.rlProgress.setVisibility(View.VISIBLE);
		holder.txtProgress.setVisibility(View.GONE);
		holder.mProgress.setProgress(bookGetSet.getProgress());

		// With one book the row spans the screen. Pixels are divided by density and multiplied
		// back, giving about widthPixels, for example 1080 px / 3.0 = 360 dp, then back to 1080
		// px. With more books each row is fixed at 200 dp, which is 400 px at density 2.0.
		if (booklist.size() == 1) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float density = activity.getResources().getDisplayMetrics().density;
			float dpWidth = outMetrics.widthPixels / density;

			int width = (int) (dpWidth * activity.getResources().getDisplayMetrics().density);

			holder.llAlbumImage.getLayoutParams().width = width;
			holder.llAlbum.getLayoutParams().width = width;
		} else {

			int width = (int) (200 * activity.getResources().getDisplayMetrics().density);

			holder.llAlbumImage.getLayoutParams().width = width;
			holder.llAlbum.getLayoutParams().width = width;
		}
		try {
			// The divider is hidden only under the last row. It must be shown again explicitly,
			// because a recycled last row can be reused at another position.
			if (position == booklist.size() - 1) {
				holder.viewLineLyfelet.setVisibility(View.GONE);
			} else {
				holder.viewLineLyfelet.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// toUpperCase uses the default locale.
		holder.textViewName.setText(bookGetSet.getMyBookName().toUpperCase());
		holder.textViewDate.setText(convertDateToString(booklist.get(position).getCreatedDate()));

		// Cover names are resolved against the app's private files directory.
		File file = new File(activity.getFilesDir() + "/" + bookGetSet.getBookCoverImage());
		Log.v("filepath", file.getAbsolutePath() + "");

		if (file != null && file.exists()) {
			Picasso.with(activity).load(file).placeholder(R.drawable.blank).error(R.drawable.blank).fit().centerCrop().into(holder.imgAppLogo1);

		} else {
			// Cancelling first stops an earlier Picasso load meant for a recycled row from landing
			// on this row later.
			Picasso.with(activity).cancelRequest(holder.imgAppLogo1);
			holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.drawable.blank));
		}

		holder.textViewDate.setVisibility(View.VISIBLE);
		holder.textViewNoteCount.setVisibility(View.GONE);

		// Captured as a final so the click listeners below see this row's shared state.
		final boolean shared = isSharedFlag;
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Both static flags are cleared before the note screen starts, which tells that
				// screen to treat this as a fresh entry. The host activity is finished, so back
				// does not return to this list.
				poss = position;
				NoteListLazy.flag_backForNoteList = false;
				NoteListFragment.flag_noteLoadFirstTime = false;
				sessionManager.saveCurrentBookId(booklist.get(position).getMyBookId());
				sessionManager.saveCurrentBookName(booklist.get(position).getMyBookName());

				Intent NoteList = new Intent(activity, NoteListFragment.class);
				NoteList.putExtra("tabpos", 1);
				NoteList.putExtra("isShared", shared);
				activity.startActivity(NoteList);
				activity.overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
				activity.finish();
			}
		});

		holder.btnMore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A translucent, title-less theme, so the menu layout decides what the dialog
				// looks like on screen.
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.book_click_dialog_new);
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
				dialog.setCancelable(true);

				LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
				LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
				LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);

				dialog.show();
				poss = position;

				ll_edit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Shared books are read-only here: editing is refused with a toast, and
						// nothing is saved to the session.
						if (shared) {
							Toast.makeText(activity, "You cannot edit shared Lyfelet.", Toast.LENGTH_SHORT).show();
						} else {
							sessionManager.saveCurrentBookId(bookGetSet.getMyBookId());
							sessionManager.saveCurrentBookName(bookGetSet.getMyBookName());
							Intent editlyfelet = new Intent(activity, BookFirstPage.class);
							editlyfelet.putExtra("isForEdit", true);
							editlyfelet.putExtra("isFromNoteList", false);
							activity.startActivity(editlyfelet);
							activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
							activity.finish();
						}
					}
				});

				ll_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (shared) {
							Toast.makeText(activity, "You do not have permission to delete this Lyfelet.", Toast.LENGTH_LONG).show();
						} else {
							// Deletion is handed to the fragment's static method with the row
							// position; this adapter does not remove the item itself on this path.
							MyLyfeletsListFragment.deleteBook(position);
						}
					}
				});

				ll_share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
							// A network check comes first; without a connection neither the note
							// count nor the sync check runs.
							if (sessionManager.isNetworkAvailable()) {
								
								final String id = booklist.get(position).getMyBookId();
								int noteCount = 0;
								// Set when the count query throws; in that case neither share
								// dialog is shown and the user gets no message.
								boolean dberror = false;
								try {
									db = dbHandler.getReadableDatabase();
									String selectQueryImages = "SELECT NoteId FROM NoteInformation WHERE IsDeleted = 'false' AND BookId = ?";

									Cursor cursorImage = db.rawQuery(selectQueryImages, new String[] { id });
									noteCount = cursorImage.getCount();
									cursorImage.close();
									db.close();

								} catch (Exception e) {
									e.printStackTrace();
									dberror = true;
								} finally {
									// Closes the database only when an exception skipped the close
									// inside the try.
									if (db != null && db.isOpen()) {
										db.close();
									}
								}

								// ids starting with "book" have not been synced yet
								if (id.length()>4 && id.substring(0, 4).equalsIgnoreCase("book")) {
									Toast.makeText(activity, "Please wait a while, lyfelet is not sync yet.", Toast.LENGTH_LONG).show();
								}else if (!dberror) {
									// A book can be shared only when it has at least one undeleted
									// note; with zero notes the user is offered note creation
									// instead.
									if (noteCount > 0) {
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setCancelable(true);
										alertDialogBuilder.setMessage("Do you want to share this Lyfelet?");
										alertDialogBuilder.setCancelable(true).setPositiveButton("Share", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												Intent intent = new Intent(activity, MyFriendListFragment.class);
												intent.putExtra("type", "lyfelet");
												// The id is read from booklist when Share is
												// pressed, not when the menu was opened.
												intent.putExtra("id", booklist.get(position).getMyBookId());
												activity.startActivity(intent);
												activity.overridePendingTransition(R.anim.slide_in_top, R.anim.slide_out_top);
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										AlertDialog alertDialog = alertDialogBuilder.create();
										// Must come before show(), because window features cannot
										// be requested once the dialog's content exists.
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();
										
									}else{
										AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
										alertDialogBuilder.setCancelable(true);
										alertDialogBuilder.setMessage("Cannot share this Lyfelet as it does not have any note.\nDo you want to create a note for this Lyfelet?");
										alertDialogBuilder.setCancelable(true).setPositiveButton("Create", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
												
												poss = position;
												NoteListLazy.flag_backForNoteList = false;
												NoteListFragment.flag_noteLoadFirstTime = false;
												sessionManager.saveCurrentBookId(bookGetSet.getMyBookId());
												sessionManager.saveCurrentBookName(bookGetSet.getMyBookName());
												Intent intent = new Intent(activity, NoteListFragment.class);
												intent.putExtra("tabpos", 1);
												// Tells the note list screen to start note creation
												// as soon as it opens; the other extras match a
												// plain row tap.
												intent.putExtra("createNote", true);
												intent.putExtra("isShared", shared);
												activity.startActivity(intent);
												activity.overridePendingTransition(R.anim.push_left_in_tab, R.anim.push_left_out_tab);
												activity.finish();
											}
										}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										AlertDialog alertDialog = alertDialogBuilder.create();
										alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										alertDialog.show();
									}
									
									
								}
							} else {
								Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});
		return convertView;

	}

	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {

	}

	public static String convertDateToString(long createdDate) {
		// Uses the default locale and time zone: two-digit day, abbreviated month name, a comma
		// with no space after it, then a four-digit year. A new formatter is built on every call.
		Date date = new Date(createdDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM,yyyy");
		return dateFormat.format(date);
	}

	protected AllBookGetSet getBookDetailByBookId(int idPos) {

		// Appending "" turns a null id into the text "null" instead of throwing.
		String bookId = booklist.get(idPos).getMyBookId() + "";
		String selectQuery = "SELECT * FROM BookInformation WHERE BookId=? AND IsDeleted='false'";
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { bookId });
		AllBookGetSet allBookGetSet = new AllBookGetSet();
		// Only name, created date and updated date are filled in. If several rows match, the last
		// one wins; if none match, an empty AllBookGetSet is returned.
		if (cursor.moveToFirst()) {
			do {
				allBookGetSet.setMyBookName(cursor.getString(cursor.getColumnIndex("Name")));
				allBookGetSet.setCreatedDate(cursor.getLong(cursor.getColumnIndex("CreatedDatetime")));
				allBookGetSet.setUpdatedDate(cursor.getLong(cursor.getColumnIndex("LastUpdatedDatetime")));
			} while (cursor.moveToNext());
		}
		// Closed only on the normal path; an exception from the query leaves the cursor and the
		// database open.
		cursor.close();
		db.close();
		return allBookGetSet;
	}

	/**
	 * Caches one row's child views so getView can rebind without calling findViewById again.
	 */
	private class ChildView {
		private LinearLayout llAlbum, llAlbumImage;
		private TextView textViewName, textViewDate, txtProgress, textViewNoteCount;
		private ProgressBar mProgress;
		private ImageView imgAppLogo1, btnMore;
		private RelativeLayout rlProgress;
		private View viewLineLyfelet;
	}

}
