/*
 * Lists the shared books (AllBookGetSet items) as cards, each showing its name, creation date,
 * owner, a progress value and a cover image from the app's files directory, plus a note count read
 * from the local NoteInformation table. All adapter state sits in static fields that the
 * constructor overwrites, so every instance uses the activity, list and helpers of the most
 * recently built adapter. Tapping a card stores the book id and name in the session and opens the
 * note list. The overflow button opens a dialog: its edit entry is refused for shared books, and
 * its remove entry, when the network is up, confirms and then calls a web service in the
 * background. On a success status the book is deleted locally and removed from the list by id, and
 * the fragment reloads once the list is empty.
 */
package com.elvolor.lyfebucket;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class SharedLyfeletslistLazy extends BaseAdapter {
	/**
	 * The list that getCount, getView and removeLyfelet all read; because it is static, each new
	 * constructor call replaces it, and the removal path reads it again after the background
	 * request returns.
	 */
	public static List<AllBookGetSet> booklist;
	private static LayoutInflater inflater = null;
	public static AllWebServiceReader aws;
	private static SessionManager sessionManager;
	public static boolean flag_backForbookList = false;
	private static Activity activity;
	private static DatabaseHandler dbHandler;
	private static SQLiteDatabase db;
	/**
	 * Keeps the last status string returned by the delete service; it is written on the background
	 * thread.
	 */
	private static String strResponseCreatebook = "";
	FragmentManager fragmentManager;
	Button buttonEditBook;
	boolean flag = false;
	/**
	 * Position of the card last tapped or whose overflow button was last pressed; both click
	 * listeners write it on the main thread.
	 */
	public static int poss = 0;
	
	/**
	 * View holder kept in the row's tag, so a recycled row skips the findViewById lookups.
	 */
	private class ChildView {
		private ImageView imgAppLogo1;
		private TextView textViewName;
		private TextView textViewDate, textViewNoteCount, textViewBookOwner;
		private View viewLineLyfelet;
		private LinearLayout llAlbum, llAlbumImage;
		private ImageView btnMore;
		private RelativeLayout rlProgress;
		private TextView txtProgress;
		private ProgressBar mProgress;	
	}
	
	/**
	 * Overwrites the static activity, list, database handler, session manager, web service reader
	 * and inflater, so these always follow the latest adapter built.
	 */
	public SharedLyfeletslistLazy(Activity activity, List<AllBookGetSet> allbookgetset) {

		SharedLyfeletslistLazy.activity = activity;
		booklist = allbookgetset;
		dbHandler = new DatabaseHandler(activity);
		sessionManager = new SessionManager(activity);
		aws = new AllWebServiceReader();
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// Returns the position itself, not the book; code that needs the book reads booklist
		// directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Looks up the element and then removes it by object, which removes the first element equal to
	 * it. An out-of-range position throws inside the try and is only logged, so the list is left
	 * unchanged and no toast appears.
	 */
	public void removeLyfelet(int pos){
		try {
			booklist.remove(booklist.get(pos));
			Toast.makeText(activity, "Lyfelet removed successfully.", Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final AllBookGetSet bookGetSet = booklist.get(position);
		final boolean shared;
		String isShared = bookGetSet.getIsShared();
		// The comparison with "true" is case-sensitive, so any other value, including "True",
		// counts as not shared.
		if(isShared.equals("true")){
			shared = true;
		} else {
			shared = false;
		}
		ChildView holder;
		// A new row inflates the layout and caches its child views in a ChildView tag; a recycled
		// row reuses that holder, so every view state below is set again to overwrite what the
		// previous book left.
		if (convertView == null) {
			holder = new ChildView();
			convertView = inflater.inflate(
					R.layout.rowview_album_gallery_singlephotogrid_vertical,
					null);
			holder.textViewDate = (TextView) convertView
					.findViewById(R.id.albumDate);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.albumText);
			holder.textViewNoteCount = (TextView) convertView
					.findViewById(R.id.albumTextCount);
			holder.imgAppLogo1 = (ImageView) convertView
					.findViewById(R.id.albumPicture);
			holder.textViewBookOwner = (TextView) convertView
					.findViewById(R.id.txtBookOwnerName);
			holder.viewLineLyfelet = convertView .findViewById(R.id.viewLineLyfelet);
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
		
		// Shows the progress overlay with its text hidden and sets the bar from the book's stored
		// progress value.
		holder.rlProgress.setVisibility(View.VISIBLE);
		holder.txtProgress.setVisibility(View.GONE);
		holder.mProgress.setProgress(bookGetSet.getProgress());
		
		// A single card takes the full screen width: widthPixels divided by density and multiplied
		// back gives the pixel width again, e.g. 1080 px at density 3 gives 360 dp and then 1080
		// px. With more cards, each is 200 dp wide, which is 600 px at density 3.
		if (booklist.size() == 1) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			final DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			final float density = activity.getResources().getDisplayMetrics().density;
			final float dpWidth = outMetrics.widthPixels / density;
			final float d = activity.getResources().getDisplayMetrics().density;
			final int width = (int) (dpWidth * d);
			holder.llAlbumImage.getLayoutParams().width = width;
			holder.llAlbum.getLayoutParams().width = width;
		} else {
			final float d = activity.getResources().getDisplayMetrics().density;
			final int width = (int) (200 * d);
			holder.llAlbumImage.getLayoutParams().width = width;
			holder.llAlbum.getLayoutParams().width = width;
		}
		try {
			// Hides the divider only under the last card.
			if (position == booklist.size() - 1) {
				holder.viewLineLyfelet.setVisibility(View.GONE);
			} else {
				holder.viewLineLyfelet.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		holder.textViewName.setText(bookGetSet.getMyBookName().toUpperCase());
		holder.textViewDate.setText(convertDateToString(booklist.get(position)
				.getCreatedDate()));
		holder.textViewBookOwner.setVisibility(View.VISIBLE);
		holder.textViewBookOwner.setText("Shared By "+ Time.toDisplayCase(bookGetSet.getOwnerName()));

		// Cover images are stored by file name under the app's private files directory.
		File file = new File(
				activity.getFilesDir()
						+ "/"
						+ bookGetSet.getBookCoverImage());

		Log.v("filepath", "" + file.getAbsolutePath());
		if (file != null && file.exists()) {
			Picasso.with(activity).load(file).placeholder(R.drawable.blank)
					.error(R.drawable.blank).fit().centerCrop()
					.into(holder.imgAppLogo1);
		} else {
			// Cancels any pending Picasso load for this recycled ImageView, so an earlier row's
			// image cannot land in it, and then sets the blank drawable directly.
			Picasso.with(activity).cancelRequest(holder.imgAppLogo1);
			holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.blank));
		}

		// for note count
		String selectQueryImages = "SELECT NoteId FROM NoteInformation"
				+ " WHERE IsDeleted = 'false'"
				+ " AND BookId = ?";
		// Counts this book's notes that are not marked deleted by counting the NoteId rows; the
		// cursor is closed right after counting. The count text is set, but its view stays GONE
		// while the date is shown.
		db = dbHandler.getReadableDatabase();
		Cursor cursorImages = db.rawQuery(selectQueryImages,
				new String[] { String.valueOf(booklist.get(position).getMyBookId()) });
		int cnt = cursorImages.getCount();
		cursorImages.close();
		holder.textViewDate.setVisibility(View.VISIBLE);
		holder.textViewNoteCount.setVisibility(View.GONE);
		// Zero and one both use the singular, e.g. "0 note", "1 note", "2 notes".
		if (cnt > 1) {
			holder.textViewNoteCount.setText(cnt + " notes");
		} else {
			holder.textViewNoteCount.setText(cnt + " note");
		}
		
		// The listener captures this call's position, book and shared flag, so it is rebound on
		// every getView call to follow the book the recycled row now shows.
		holder.btnMore.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				poss = position;
				// Builds a translucent action dialog with the share entry and the second section
				// hidden and the delete entry relabelled "Remove".
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.book_click_dialog_new);
				WindowManager.LayoutParams wmlp = dialog.getWindow()
						.getAttributes();
				wmlp.windowAnimations = R.style.PauseDialogAnimation;
				dialog.setCancelable(true);
				
				LinearLayout ll_edit = (LinearLayout) dialog.findViewById(R.id.ll_edit);
				LinearLayout ll_delete = (LinearLayout) dialog.findViewById(R.id.ll_delete);
				LinearLayout ll_share = (LinearLayout) dialog.findViewById(R.id.ll_share);
				ll_share.setVisibility(View.GONE);
				dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
				((TextView)dialog.findViewById(R.id.txtDelete)).setText("Remove");
				dialog.show();
				
				ll_edit.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Shared books cannot be edited. Otherwise the book id and name go into
						// the session, BookFirstPage opens in edit mode, and the current activity
						// is finished.
						if (shared) {
							Toast.makeText(activity, "You cannot edit shared Lyfelet.", Toast.LENGTH_SHORT).show();
						} else {
							sessionManager.saveCurrentBookId(bookGetSet
									.getMyBookId());
							sessionManager.saveCurrentBookName(bookGetSet
									.getMyBookName());
							Intent intent = new Intent(activity, BookFirstPage.class);
							intent.putExtra("isForEdit", true);
							intent.putExtra("isFromNoteList", false);
							activity.startActivity(intent);
							activity.overridePendingTransition(
									R.anim.push_left_in_tab,
									R.anim.push_left_out_tab);
							activity.finish();
						}
					}
				});
				
				ll_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Removal is done by the server, so it needs the network; offline, only a
						// toast is shown.
						if(sessionManager.isNetworkAvailable()){
							deleteSharedBook(position);
						} else {
							Toast.makeText(activity, "No internet connection!", Toast.LENGTH_SHORT).show();
						}
					}
				});

			}
		});
		
		// Opening a book resets the note list's back flag and first-load flag, stores the book id
		// and name in the session, and starts NoteListFragment with tab position 2 and the shared
		// flag, finishing this activity.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				poss = position;
				NoteListLazy.flag_backForNoteList = false;
				NoteListFragment.flag_noteLoadFirstTime = false;
				sessionManager.saveCurrentBookId(booklist.get(position)
						.getMyBookId());
				sessionManager.saveCurrentBookName(booklist.get(position)
						.getMyBookName());
				Intent intent = new Intent(activity, NoteListFragment.class);
				intent.putExtra("tabpos", 2);
				intent.putExtra("isShared", shared);
				activity.startActivity(intent);
				activity.overridePendingTransition(
						R.anim.activity_open_enter,
						R.anim.activity_open_exit);
				activity.finish();
			}
		});

		return convertView;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	/**
	 * Formats milliseconds since the epoch with the pattern "dd MMM,yyyy" in the default locale
	 * and time zone, building a new formatter on each call so no SimpleDateFormat instance is
	 * shared.
	 */
	public static String convertDateToString(long createdDate) {
		Date date = new Date(createdDate);
		SimpleDateFormat formatter = new SimpleDateFormat("dd MMM,yyyy");
		return formatter.format(date);
	}

	/**
	 * Reads the name and the created and updated times of the book at the given position from
	 * BookInformation, skipping rows marked deleted. If several rows match, the last row's values
	 * win; if none match, an empty AllBookGetSet is returned. The database handle is closed
	 * afterwards.
	 */
	protected AllBookGetSet getBookDetailByBookId(int position) {

		String bookId = booklist.get(position).getMyBookId() + "";
		String selectQuery = "SELECT * FROM BookInformation"
				+ " WHERE BookId=?"
				+ " AND IsDeleted='false'";
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { bookId });
		AllBookGetSet allBookGetSet = new AllBookGetSet();
		if (cursor.moveToFirst()) {
			do {
				allBookGetSet
						.setMyBookName(cursor.getString(cursor
								.getColumnIndex("Name")));
				allBookGetSet
						.setCreatedDate(cursor.getLong(cursor
								.getColumnIndex("CreatedDatetime")));
				allBookGetSet
						.setUpdatedDate(cursor.getLong(cursor
								.getColumnIndex("LastUpdatedDatetime")));

			} while (cursor.moveToNext());
		}

		cursor.close();
		db.close();
		return allBookGetSet;
	}
	
	public void deleteSharedBook(final int position) {
		// The book object is captured before the confirmation, so the background request and the
		// later removal refer to that book even if positions shift in the meantime.
		final AllBookGetSet book = booklist.get(position);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setMessage("Are you sure you want to remove this shared Lyfelet?");
		alertDialogBuilder
			.setCancelable(true)
			.setPositiveButton("Remove",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
						AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
							private ProgressDialog pd;
							private boolean isSuccess = false;
							
							@Override
							protected void onPreExecute() {
								try {
									pd = new ProgressDialog(activity);
									pd.setMessage("Removing...");
									// The progress dialog is cancelable, but dismissing it does
									// not stop the request.
									pd.setCancelable(true);
									pd.show();
								} catch (Exception e) {
									e.printStackTrace();
								}
								super.onPreExecute();
							}
							@Override
							protected Void doInBackground(Void... params) {
								try {
									String id = book.getMyBookId();
									// Builds the URL from the service base, the book id and the
									// user account id, encoding only spaces as %20. The reply must
									// be JSON with a "status" field, and only a case-insensitive
									// "Success" marks success; any exception, including a reply
									// that is not JSON, leaves isSuccess false.
									String url = LyfeBucketUtils.DELETE_SHARED_BOOK + id +
											"&UserAccountId=" + sessionManager.getUserId();
									Log.i("url", url.replaceAll(" ", "%20"));
									String strcreateBook = aws.ReadService(url.replaceAll(" ", "%20"));
									 JSONObject json = new JSONObject(strcreateBook);
									strResponseCreatebook = json.getString("status");
									try {
										Log.i("SubscribeRes", strResponseCreatebook);
										if(strResponseCreatebook.equalsIgnoreCase("Success")){
											isSuccess = true;
										} else {
											isSuccess = false;
										}
									} catch (Exception e) {
										isSuccess = false;
										e.printStackTrace();
									}
									 
								} catch (Exception e) {
									isSuccess = false;
									e.printStackTrace();
								}
								return null;
							}
							
							// Runs on the main thread: it dismisses the progress dialog, then
							// either removes the book or shows a retry toast.
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								try {
									if (pd != null) {
										pd.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								if(isSuccess){
									try {
										// The row is looked up by the book's id, because an
										// earlier removal may have shifted the later items.
										String id = book.getMyBookId();
										SharedLyfeletsListFragment.deleteFromPrivateDB(id);
										// Clears the synced flag in the session after the local
										// delete.
										sessionManager.setBookSynced(false);
										int pos = LyfeBucketUtils.indexOfBook(booklist, id);
										// A negative index is skipped, so no removal is attempted
										// for it.
										if (pos >= 0)
											removeLyfelet(pos);
										try {
											// When the last shared book is gone, the fragment is
											// flagged and reloads its books from the database.
											if(getCount() < 1){
												SharedLyfeletsListFragment.isNotified = true;
												SharedLyfeletsListFragment.asynctaskGetAllBookFromDB();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(activity, "Problem removing lyfelet! Please try again...", Toast.LENGTH_SHORT).show();
								}
							}
							
						};
						// Runs on the thread pool executor rather than the serial default, so the
						// request is not queued behind other AsyncTasks.
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[] { null });
					}
				})
				.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// show alert
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.show();
	}

	

}
