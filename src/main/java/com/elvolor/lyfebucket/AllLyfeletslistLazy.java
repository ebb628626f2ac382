/*
 * Binds a list of AllBookGetSet records to recycled list rows. Each row shows the upper-cased
 * name, the formatted creation date, a progress bar, a cover image from app-private storage and,
 * for shared books, the owner's name. Tapping a row stores the book id and name in SessionManager,
 * opens NoteListFragment and finishes the current activity. The more button opens a dialog to
 * edit, delete or remove, or share the book. Sharing first counts undeleted notes in the local
 * NoteInformation table; removing a shared book calls a web service off the main thread and drops
 * the row only on success.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import com.elvolor.lyfebucket.circlemenu.MyFriendListFragment;
import com.elvolor.lyfebucket.pojo.AllBookGetSet;
import com.elvolor.lyfebucket.services.Time;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class AllLyfeletslistLazy extends BaseAdapter {

	private Activity activity;
	/**
	 * Holds the caller's list itself rather than a copy, so removeLyfelet changes the list the
	 * caller passed in.
	 */
	List<AllBookGetSet> booklist;
	boolean flag = false;
	/**
	 * Static, so each new adapter replaces the inflater that every instance uses in getView.
	 */
	private static LayoutInflater inflater = null;
	private SessionManager sessionManager;
	/**
	 * Reassigned by the share handler and by getBookDetailByBookId, and closed after each use, so
	 * it never stays open between calls.
	 */
	private SQLiteDatabase db;
	Button buttonEditBook;
	FragmentManager fragmentManager;
	private DatabaseHandler dbHandler;
	public static boolean flag_backForbookList = false;
	/**
	 * Set to the acted-on row index when a row is tapped, when the more button is tapped and when
	 * Create is chosen in the share dialog.
	 */
	public static int poss = 0;

	/**
	 * Builds a DatabaseHandler and a SessionManager on the given activity; the activity is also
	 * the context for every toast, dialog and intent here.
	 */
	public AllLyfeletslistLazy(Activity a, List<AllBookGetSet> allbookgetset) {
		activity = a;
		booklist = allbookgetset;
		dbHandler = new DatabaseHandler(a);
		sessionManager = new SessionManager(a);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// The delete flow relies on this count reaching zero to trigger a reload of all books.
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

	/**
	 * Removes the first element equal to the one at pos. If pos is out of range, the exception is
	 * printed and both the toast and the refresh are skipped.
	 */
	public void removeLyfelet(int pos) {
		try {
			booklist.remove(booklist.get(pos));
			Toast.makeText(activity, "Lyfelet deleted successfully.",
					Toast.LENGTH_SHORT).show();
			notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * View holder stored as the row's tag, so a recycled row reuses its looked-up child views
	 * instead of calling findViewById again.
	 */
	private class ChildView {

		private TextView textViewDate;
		private TextView textViewName;
		private TextView textViewNoteCount;
		private TextView textViewBookOwner;
		private ImageView imgAppLogo1, btnMore;
		private View viewLineLyfelet;
		private LinearLayout llAlbum;
		private LinearLayout llAlbumImage;
		private RelativeLayout rlProgress;
		private TextView txtProgress;
		private ProgressBar mProgress;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		final AllBookGetSet bookGetSet = booklist.get(position);
		final boolean isSharedFlag;
		// Only the exact lowercase string "true" marks a book as shared; "True" or any other value
		// counts as not shared.
		if (bookGetSet.getIsShared().equals("true")) {
			isSharedFlag = true;
		} else {
			isSharedFlag = false;
		}
		View vi = convertView;
		final ChildView holder;
		if (convertView == null) {
			holder = new ChildView();
			// Inflated with a null parent and tagged with its holder; later binds take the else
			// branch and read the holder back from the tag.
			vi = inflater.inflate(
					R.layout.rowview_album_gallery_singlephotogrid_vertical,
					null);
			holder.textViewDate = (TextView) vi.findViewById(R.id.albumDate);
			holder.textViewName = (TextView) vi.findViewById(R.id.albumText);
			holder.textViewNoteCount = (TextView) vi
					.findViewById(R.id.albumTextCount);
			holder.imgAppLogo1 = (ImageView) vi.findViewById(R.id.albumPicture);
			holder.viewLineLyfelet = vi
					.findViewById(R.id.viewLineLyfelet);
			holder.llAlbum = (LinearLayout) vi.findViewById(R.id.llAlbum);
			holder.llAlbumImage = (LinearLayout) vi
					.findViewById(R.id.llAlbumImage);
			holder.btnMore = (ImageView) vi.findViewById(R.id.btnMore);
			holder.textViewBookOwner = (TextView) vi
					.findViewById(R.id.txtBookOwnerName);

			holder.rlProgress = (RelativeLayout) vi
					.findViewById(R.id.rlProgress);
			holder.txtProgress = (TextView) vi.findViewById(R.id.txtProgress);
			holder.mProgress = (ProgressBar) vi
					.findViewById(R.id.circle_progress_bar);
			vi.setTag(holder);
		} else
			holder = (ChildView) vi.getTag();

		// Reset on every bind because a recycled row may still carry visibility and progress from
		// the book it showed before.
		holder.rlProgress.setVisibility(View.VISIBLE);
		holder.txtProgress.setVisibility(View.GONE);
		holder.mProgress.setProgress(bookGetSet.getProgress());

		// A lone book fills the screen width. Dividing by density and then multiplying by it
		// cancels out: 1080 px at density 3.0 gives 360 dp, then 1080 px again.
		if (booklist.size() == 1) {
			WindowManager wm = activity
					.getWindowManager();
			Display display = wm.getDefaultDisplay();

			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);

			float density = activity.getResources().getDisplayMetrics().density;
			float dpWidth = outMetrics.widthPixels / density;
			dpWidth = dpWidth * activity.getResources().getDisplayMetrics().density;
			int finalWidth = (int) dpWidth;
			holder.llAlbumImage.getLayoutParams().width = finalWidth;
			holder.llAlbum.getLayoutParams().width = finalWidth;
		} else {
			// With more than one book, each row is 200 dp wide, which is 600 px at density 3.0.
			int finalWidth = (int) (200 * activity.getResources()
					.getDisplayMetrics().density);
			holder.llAlbumImage.getLayoutParams().width = finalWidth;
			holder.llAlbum.getLayoutParams().width = finalWidth;
		}

		try {
			// The divider is hidden only under the last row and turned back on for the others,
			// since a recycled last row may move to the middle.
			if (position == booklist.size() - 1) {
				holder.viewLineLyfelet.setVisibility(View.GONE);
			} else {
				holder.viewLineLyfelet.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.textViewName.setText(bookGetSet.getMyBookName().toUpperCase());
		// Formats the stored creation time in milliseconds through convertDateToString.
		String convertDate = convertDateToString(bookGetSet.getCreatedDate());
		holder.textViewDate.setText(convertDate);

		if (!isSharedFlag) {
			holder.textViewBookOwner.setVisibility(View.GONE);
		} else {
			String bookOwnerName = bookGetSet.getOwnerName();
			holder.textViewBookOwner.setVisibility(View.VISIBLE);
			holder.textViewBookOwner.setText("Shared By "
					+ Time.toDisplayCase(bookOwnerName));
		}

		// The cover file name is resolved against the app's private files directory.
		File imgFile = new File(activity.getFilesDir() + "/"
				+ bookGetSet.getBookCoverImage());
		Log.v("filepath", "" + imgFile.getAbsolutePath());
		// Picasso loads an existing cover, scaled to fit and center-cropped, with a blank
		// placeholder. Otherwise any pending Picasso request for this ImageView is cancelled, so
		// an earlier load for a recycled row cannot replace the blank image set here.
		if (imgFile != null && imgFile.exists()) {
			Picasso.with(activity).load(imgFile).placeholder(R.drawable.blank)
					.error(R.drawable.blank).fit().centerCrop()
					.into(holder.imgAppLogo1);
		} else {
			Picasso.with(activity).cancelRequest(holder.imgAppLogo1);
			holder.imgAppLogo1.setImageBitmap(BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.blank));
		}

		holder.textViewDate.setVisibility(View.VISIBLE);
		// The note count is always hidden and the date always shown in this list.
		holder.textViewNoteCount.setVisibility(View.GONE);

		// Listeners are set again on every bind, so each one captures the current position and
		// book rather than those of the view's earlier use.
		vi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				poss = position;
				try {

					// Both static flags are cleared before the note list is opened.
					NoteListLazy.flag_backForNoteList = false;
					NoteListFragment.flag_noteLoadFirstTime = false;

					// The book id and name are saved in the session before the activity starts.
					sessionManager.saveCurrentBookId(bookGetSet.getMyBookId());
					sessionManager.saveCurrentBookName(bookGetSet
							.getMyBookName());

					Intent intent = new Intent(activity,NoteListFragment.class);
					intent.putExtra("tabpos", 0);
					intent.putExtra("isShared", isSharedFlag);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.push_left_in_tab,
							R.anim.push_left_out_tab);
					activity.finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		holder.btnMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A translucent, untitled dialog built anew on each tap; the handlers below
				// dismiss it before acting.
				final Dialog dialog = new Dialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar);
				dialog.setContentView(R.layout.book_click_dialog_new);
				dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;

				dialog.setCancelable(true);

				LinearLayout ll_edit = (LinearLayout) dialog
						.findViewById(R.id.ll_edit);
				LinearLayout ll_delete = (LinearLayout) dialog
						.findViewById(R.id.ll_delete);
				LinearLayout ll_share = (LinearLayout) dialog
						.findViewById(R.id.ll_share);

				TextView txtDelete = (TextView) dialog
						.findViewById(R.id.txtDelete);

				// For shared books the delete label becomes "Remove" and the share row and its
				// separator are hidden. Edit stays visible but only shows a toast.
				if (isSharedFlag) {
					txtDelete.setText("Remove");
					ll_share.setVisibility(View.GONE);
					dialog.findViewById(R.id.llViewSecond).setVisibility(View.GONE);
				} else {
					txtDelete.setText("Delete");
				}

				dialog.show();

				poss = position;
				
				ll_edit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (isSharedFlag) {
							Toast.makeText(activity,
									"You cannot edit shared Lyfelet.",
									Toast.LENGTH_SHORT).show();
						} else {
							sessionManager.saveCurrentBookId(bookGetSet
									.getMyBookId());

							sessionManager.saveCurrentBookName(bookGetSet
									.getMyBookName());

							Intent intent = new Intent(activity,
									BookFirstPage.class);
							// Opens BookFirstPage in edit mode for the book saved in the session
							// just above.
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

				ll_delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Removing a shared book needs a network connection and goes through
						// deleteSharedBook's confirmation. Owned books go to
						// AllLyfeletsListFragment.deleteBook with the row position and no network
						// check.
						if (isSharedFlag) {
							if (sessionManager.isNetworkAvailable()) {
								deleteSharedBook(position);
							} else {
								Toast.makeText(activity,
										"No internet connection!",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							AllLyfeletsListFragment.deleteBook(position);
						}
					}
				});

				ll_share.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							dialog.dismiss();
							// The network check comes first, so offline users see only the
							// connection toast, even for shared books.
							if (sessionManager.isNetworkAvailable()) {
								if (isSharedFlag) {
									Toast.makeText(
											activity,
											"You do not have permission to share this Lyfelet.",
											Toast.LENGTH_LONG).show();
								} else {
									String bookId = booklist.get(position)
											.getMyBookId();
									int count = 0;
									boolean dberror = false;
									// Counts the book's notes whose IsDeleted column holds the
									// text 'false', binding the book id as a parameter. Any
									// failure sets dberror.
									try {
										db = dbHandler.getReadableDatabase();
										String selectQueryImages = "SELECT NoteId FROM NoteInformation WHERE IsDeleted = 'false' AND BookId = ?";
										Cursor cursorImage = db.rawQuery(
												selectQueryImages, new String[] { bookId });
										count = cursorImage.getCount();
										cursorImage.close();
										db.close();
									} catch (Exception e) {
										dberror = true;
										e.printStackTrace();
									} finally {
										// Closes the database if an exception left it open after
										// the query.
										if (db != null && db.isOpen()) {
											db.close();
										}
									}

									// ids starting with "book" have not been synced to the server yet
									if (bookId.length() > 4
											&& bookId.substring(0, 4)
													.equalsIgnoreCase("book")) {
										// This branch needs an id longer than four characters, so
										// an id of exactly "book" skips it and goes on to the note
										// check.
										Toast.makeText(
												activity,
												"Please wait a while, lyfelet is not sync yet.",
												Toast.LENGTH_LONG).show();
									} else if (!dberror) {

										// If the count query failed, neither dialog is shown and
										// the tap does nothing visible.
										if (count > 0) {

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Do you want to share this Lyfelet?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Share",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int id) {
														dialog.cancel();
												
														// Opens the friend picker with type "lyfelet" and
														// the book id. Unlike the other paths, the current
														// activity is not finished.
														Intent intent = new Intent(activity,MyFriendListFragment.class);
														intent.putExtra("type", "lyfelet");
														intent.putExtra("id",booklist.get(position).getMyBookId());
														activity.startActivity(intent);
														activity.overridePendingTransition(R.anim.push_left_in_tab,R.anim.push_left_out_tab);

													}
												}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int id) {
																
																dialog.cancel();
															}
														});

											AlertDialog alertDialog = alertDialogBuilder.create();
											 // The title feature is requested after create() and
											 // before show(), because a window feature cannot be
											 // requested once content is shown.
											 alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();

										} else {

											AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
											alertDialogBuilder.setCancelable(true);
											alertDialogBuilder.setMessage("Cannot share this Lyfelet as it does not have any note.\nDo you want to create a note for this Lyfelet?");
											alertDialogBuilder.setCancelable(true).setPositiveButton("Create",new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int id) {
														dialog.cancel();
														poss = position;

														NoteListLazy.flag_backForNoteList = false;
														NoteListFragment.flag_noteLoadFirstTime = false;

														sessionManager.saveCurrentBookId(bookGetSet.getMyBookId());
														sessionManager.saveCurrentBookName(bookGetSet.getMyBookName());

														Intent intent = new Intent(activity, NoteListFragment.class);
														intent.putExtra("tabpos", 0);
														// Opens the note list like a row tap, with
														// "createNote" set to true.
														intent.putExtra("createNote", true);
														intent.putExtra("isShared", isSharedFlag);
														activity.startActivity(intent);
														activity.overridePendingTransition(R.anim.push_left_in_tab,R.anim.push_left_out_tab);
														activity.finish();
													}
												}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,int id) {
																dialog.cancel();
															}
														});

											AlertDialog alertDialog = alertDialogBuilder.create();
											alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
											alertDialog.show();
										}
									}
								}
							} else {
								Toast.makeText(activity,
										"No internet connection!",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}
		});

		return vi;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuinfo) {
	}

	/**
	 * Formats epoch milliseconds in the default locale and time zone with no space after the
	 * comma. For example, 86400000 gives "02 Jan,1970" in UTC.
	 */
	public static String convertDateToString(long createdDate) {
		Date date = new Date(createdDate);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM,yyyy");
		return dateFormat.format(date);
	}

	/**
	 * Loads the name, the creation time and the last-update time of the undeleted book at pos. If
	 * several rows match, the last one wins. If none match, an empty AllBookGetSet is returned.
	 */
	protected AllBookGetSet getBookDetailByBookId(int pos) {

		String bookId = "" + booklist.get(pos).getMyBookId();
		String selectQuery = "SELECT * FROM BookInformation WHERE BookId=? AND IsDeleted='false'";
		db = dbHandler.getReadableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, new String[] { bookId });
		AllBookGetSet bookDetail = new AllBookGetSet();
		if (cursor.moveToFirst()) {
			do {
				bookDetail
						.setMyBookName(cursor.getString(cursor
								.getColumnIndex("Name")));
				bookDetail
						.setCreatedDate(cursor.getLong(cursor
								.getColumnIndex("CreatedDatetime")));
				bookDetail
						.setUpdatedDate(cursor.getLong(cursor
								.getColumnIndex("LastUpdatedDatetime")));
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return bookDetail;
	}

	public void deleteSharedBook(final int position) {
		// The book is captured when the dialog is built, so the request uses that book's id even
		// if positions shift before the user confirms.
		final AllBookGetSet book = booklist.get(position);

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder
				.setMessage("Are you sure you want to remove this shared Lyfelet?");
		alertDialogBuilder.setCancelable(true).setPositiveButton("Remove",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();

						// Runs on the thread pool executor, so it does not queue behind other
						// AsyncTasks running in serial order.
						new AsyncTask<Void, Void, Void>() {

							private ProgressDialog pd;
							AllWebServiceReader aws;
							boolean isSuccess = false;

							@Override
							protected void onPreExecute() {
								try {
									// A failure creating or showing the progress dialog is
									// printed, and the request still runs.
									pd = new ProgressDialog(activity);
									pd.setMessage("Removing...");
									pd.setCancelable(true);
									pd.show();
								} catch (Exception e) {
									e.printStackTrace();
								}

								aws = new AllWebServiceReader();
								super.onPreExecute();
							}

							@Override
							protected Void doInBackground(Void... params) {

								try {
									String bookId = book.getMyBookId();
									// Appends the book id and the user id to the delete endpoint.
									// Only spaces are percent-encoded; other characters pass
									// through as they are.
									String url = LyfeBucketUtils.DELETE_SHARED_BOOK+ bookId + "&UserAccountId="+ sessionManager.getUserId();
									Log.i("url", url.replaceAll(" ", "%20"));
									String strcreateBook = aws.ReadService(url.replaceAll(" ", "%20"));
									// The reply must be JSON with a "status" field. Only
									// "Success", in any letter case, sets isSuccess; a parse
									// error, a missing field or any other status leaves it false.
									JSONObject jobjectCreatebook = new JSONObject(strcreateBook);
									String strResponseCreatebook = jobjectCreatebook.getString("status");

									try {
										Log.i("SubscribeRes",strResponseCreatebook);
										if (strResponseCreatebook.equalsIgnoreCase("Success")) {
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

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);

								try {
									if (pd != null) {
										pd.dismiss();
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// On success the row is looked up by its book id, because an
								// earlier removal may have shifted every later position by one.
								if (isSuccess) {

									try {

										String bookId = book.getMyBookId();
										// Deletes the book from the private database and clears
										// the session's book-synced flag before updating the list.
										AllLyfeletsListFragment
												.deleteFromPrivateDB(bookId);
										sessionManager.setBookSynced(false);
										int pos = LyfeBucketUtils.indexOfBook(booklist, bookId);
										if (pos >= 0)
											removeLyfelet(pos);

										try {
											// Once the last row is gone, isNotified is set and all
											// books are reloaded from the database.
											if (getCount() < 1) {
												AllLyfeletsListFragment.isNotified = true;
												AllLyfeletsListFragment
														.asynctaskGetAllBookFromDB();
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									} catch (Exception e) {
										e.printStackTrace();
									}

								}

								else {
									// Shown for any failure, including network and parse errors;
									// the row stays in the list.
									Toast.makeText(activity,
											"Problem removing lyfelet! Please try again...",
											Toast.LENGTH_SHORT).show();
								}
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								new Void[] { null });

					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

		// The confirmation is titleless and cancelable, and Cancel only closes it without sending
		// any request.
		AlertDialog alertDialog = alertDialogBuilder.create();
		 alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.show();

	}

}
